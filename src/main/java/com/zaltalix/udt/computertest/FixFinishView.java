/*
 * Shows a success screen: an image and a message in a centred row, with a back button below.
 * Pressing the button calls the single registered listener's goHome, and ComputerTestView uses
 * that call to return to the home card.
 */
package com.zaltalix.udt.computertest;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;

public class FixFinishView extends VBox {

    private ImageView mImageView;

    private Label mLabel;

    private Button mButton;

    private OnCheckFinishListener mListener;


    public FixFinishView() {
        setId("check_finish");
        setAlignment(Pos.CENTER);
        // The ids check_finish, check_finish_label and back, set in this constructor, are the
        // hooks for this stylesheet.
        getStylesheets().add("com/zaltalix/udt/computertest/fix_finish.css");

        HBox box = new HBox();
        box.setAlignment(Pos.CENTER);
        box.setPadding(new Insets(0, 0, 10, 0));
        box.setSpacing(20);

        mImageView = new ImageView(new Image("com/zaltalix/udt/computertest/fix_finish.png"));
        box.getChildren().add(mImageView);

        mLabel = new Label("修复成功!");
        mLabel.setId("check_finish_label");
        box.getChildren().add(mLabel);

        this.getChildren().add(box);


        mButton = new Button("返回");
        mButton.setId("back");
        mButton.setPadding(new Insets(6, 20, 6, 20));
        mButton.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent event) {
                // If no listener has been set, the button does nothing.
                if (mListener != null) {
                    mListener.goHome();
                }
            }
        });
        this.getChildren().add(mButton);
    }

    /**
     * Only one listener is kept, so a second call replaces the first.
     */
    public void setListener(OnCheckFinishListener listener) {
        this.mListener = listener;
    }

    public interface OnCheckFinishListener {
        void goHome();
    }
}
