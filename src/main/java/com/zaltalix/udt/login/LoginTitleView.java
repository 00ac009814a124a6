/*
 * Draws a 300-wide white title strip holding minimize and close icons, and forwards presses on
 * them to a single listener set through addActionListener.
 */
package com.zaltalix.udt.login;

import javafx.event.EventHandler;
import javafx.geometry.Insets;
import javafx.scene.image.ImageView;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;

public class LoginTitleView extends HBox {

    private ImageView mCloseButton;
    private ImageView mMinButton;
    /**
     * Only one listener is kept: a later addActionListener replaces it, and while it is null
     * presses do nothing.
     */
    private TitleViewActionListener mListener;

    public LoginTitleView() {
        setWidth(300);
        setPrefHeight(120);
        setId("title");
        getStylesheets().add("com/zaltalix/udt/login/title.css");
        setStyle("-fx-background-color:#FFFFFFFF");
        // The 232-pixel left inset plus the 8-pixel right inset leave 60 of the 300 pixels for the
        // two icons, pushing them to the right edge.
        setPadding(new Insets(6, 8, 6, 232));
        setSpacing(4);
        // Both icons must exist before setHgrow and addAll read the fields.
        createCloseButton();
        createMinButton();
        setHgrow(mCloseButton, Priority.ALWAYS);
        setHgrow(mMinButton, Priority.ALWAYS);
        getChildren().addAll(mMinButton, mCloseButton);
        // Overrides the earlier spacing of 4, so the icons sit side by side with no gap.
        setSpacing(0);
    }

    public void createCloseButton() {
        mCloseButton = new ImageView();
        mCloseButton.setId("close");
        // Reacts on mouse press, not on release or click.
        mCloseButton.setOnMousePressed(new EventHandler<MouseEvent>() {
            @Override
            public void handle(MouseEvent event) {
                if (null != mListener) mListener.closeClick();
            }
        });
    }


    public void createMinButton() {
        mMinButton = new ImageView();
        mMinButton.setId("min");
        mMinButton.setOnMousePressed(new EventHandler<MouseEvent>() {
            @Override
            public void handle(MouseEvent event) {
                if (null != mListener) mListener.minClick();
            }
        });
    }

    public void addActionListener(TitleViewActionListener listener) {
        this.mListener = listener;
    }

    public static interface TitleViewActionListener {
        public void closeClick();

        public void minClick();
    }

}
