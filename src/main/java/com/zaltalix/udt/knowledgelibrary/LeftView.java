/*
 * Builds a vertical menu with one clickable row per label, each with an icon loaded from a
 * resource next to this class, and marks the selected row with a grey background. A click on a row
 * that is not already selected tells the listener its index and then moves the highlight.
 */
package com.zaltalix.udt.knowledgelibrary;

import javafx.event.EventHandler;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.control.Label;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.VBox;

public class LeftView extends VBox {
	private String[] mLabels = {"常见问题", "系统补丁", "UDT升级"};
	private String[] mImages = {"history_case.png", "system_patch.png", "app_upgrade.png"};

	private Pane[] mPanes;
	private int mCurrentPosition;


	private OnItemClickListener mOnItemClickListener;

	public LeftView() {

		setStyle("-fx-background-color: white;" + "-fx-border-width: 0px;" + "-fx-stroke-width: 0px;");

		// mImages is read with the same index as mLabels, so both arrays must have the same
		// length.
		mPanes = new Pane[mLabels.length];
		for (int i = 0; i < mLabels.length; i++) {
			HBox box = new HBox();
			box.setPadding(new Insets(14, 4, 14, 4));
			box.setAlignment(Pos.CENTER);

			ImageView imageView = new ImageView(new Image(getClass().getResource(mImages[i]).toExternalForm()));

			Label label = new Label(mLabels[i]);
			label.setPadding(new Insets(0, 10, 0, 10));
			label.setStyle("-fx-font-size: 14");
			box.getChildren().add(imageView);
			box.getChildren().add(label);

			// Copied into a final local so each click handler keeps its own row index.
			final int position = i;
			box.setOnMouseClicked(new EventHandler<MouseEvent>() {
				@Override
				public void handle(MouseEvent event) {
					show(position);
				}
			});
			getChildren().add(box);
			mPanes[i] = box;
		}

		// Row 0 starts highlighted, matching the default mCurrentPosition of 0.
		mPanes[0].setStyle("-fx-background-color: #F5F5F5");
	}

	private void show(int position) {
		// Clicking the selected row again neither calls the listener nor changes any style.
		if (position != mCurrentPosition) {
			if (mOnItemClickListener != null) {
				mOnItemClickListener.onItemClick(position);
			}
			mPanes[mCurrentPosition].setStyle("-fx-background-color: white");
			mPanes[position].setStyle("-fx-background-color: #F5F5F5");
		}
		mCurrentPosition = position;
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		mOnItemClickListener = listener;
	}

	public interface OnItemClickListener {
		void onItemClick(int position);
	}
}
