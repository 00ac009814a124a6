/*
 * Shows one patch's name and detail text in a fixed-size modal window with a single close button.
 * The constructor builds the whole scene from the given Patch. show then blocks in showAndWait
 * until the window is closed by the button or by the window frame.
 */
package com.zaltalix.udt.knowledgelibrary;

import com.zaltalix.udt.api.Patch;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.image.Image;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.stage.Modality;
import javafx.stage.Stage;
import javafx.stage.StageStyle;

public class SystemPatchDetailDialog {
	private Stage mWindow;
	private VBox mContentBox;
	private Label mTitleLabel;
	private Label mContentLabel;
	private HBox mButtonBox;
	private Button mCancelBtn;

	public SystemPatchDetailDialog(Patch patch) {
		mWindow = new Stage();
		mWindow.setTitle("UDT");
		mWindow.initStyle(StageStyle.DECORATED);
		// Application modality blocks input to the application's other windows while the dialog is
		// open.
		mWindow.initModality(Modality.APPLICATION_MODAL);
		mWindow.getIcons().add(new Image("com/zaltalix/udt/login/UDT.png"));

		mWindow.setWidth(300);
		mWindow.setHeight(210);

		mContentBox = new VBox();
		mContentBox.setAlignment(Pos.CENTER_LEFT);
		mTitleLabel = new Label();
		mTitleLabel.setId("titleLabel");
		// The patch is read only here, so later changes to it do not update the dialog.
		mTitleLabel.setText(patch.getPatchName() + " : ");
		mTitleLabel.setPadding(new Insets(4, 0, 4, 0));
		mContentLabel = new Label();
		mContentLabel.setId("contentLabel");
		mContentLabel.setText(patch.getPatchDetail());
		// Wrapping lets long detail text break across lines instead of being cut off on a single
		// line.
		mContentLabel.setWrapText(true);
		mContentLabel.setPrefWidth(1600);
		mContentLabel.setPadding(new Insets(10, 0, 10, 0));
		mContentBox.getChildren().addAll(mTitleLabel, mContentLabel);
		VBox.setVgrow(mContentLabel, Priority.ALWAYS);

		VBox layout = new VBox(10);
		layout.setId("root");
		layout.setAlignment(Pos.CENTER);

		mButtonBox = new HBox();
		mButtonBox.setAlignment(Pos.CENTER_RIGHT);
		mButtonBox.setPadding(new Insets(6, 8, 6, 8));
		mCancelBtn = new Button("关闭");
		mCancelBtn.setId("cancelButton");
		mCancelBtn.setOnAction(new EventHandler<ActionEvent>() {
			@Override
			public void handle(ActionEvent event) {
				mWindow.close();
			}
		});
		mButtonBox.getChildren().add(mCancelBtn);

		layout.getChildren().addAll(mContentBox, mButtonBox);
		// The content box takes all spare height, which keeps the button row at the bottom.
		VBox.setVgrow(mContentBox, Priority.ALWAYS);

		final Scene scene = new Scene(layout);
		// The ids titleLabel, contentLabel, root and cancelButton are the hooks through which
		// alert.css can style these nodes.
		scene.getStylesheets().add("com/zaltalix/udt/view/alert.css");
		scene.setFill(Color.TRANSPARENT);
		mWindow.setScene(scene);
	}

	/**
	 * Must be called on the FX application thread; it returns only after the window closes.
	 */
	public void show() {
		mWindow.showAndWait();
	}
}
