/*
 * Builds a white title area as a BorderPane, with the minimize and close icons in a right-aligned
 * row at the top and a centered caption label at the bottom. Presses on either icon go to one
 * listener set through addActionListener, and until one is set, presses are ignored.
 */
package com.zaltalix.udt.login;

import javafx.event.EventHandler;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.control.Label;
import javafx.scene.image.ImageView;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;

public class LoginTitleView1 extends BorderPane {

    private ImageView mCloseButton;
    private ImageView mMinButton;
    /**
     * Holds a single listener, and each addActionListener call replaces the previous one.
     */
    private TitleViewActionListener mListener;

    public LoginTitleView1() {
        setWidth(300);
        setPrefHeight(120);
        setId("title");
        getStylesheets().add("com/zaltalix/udt/login/title.css");
        setStyle("-fx-background-color:#FFFFFFFF");
        // Both icons are created before the HBox is filled, since setHgrow and addAll read the
        // fields.
        createCloseButton();
        createMinButton();
        HBox menuBox = new HBox();
        // TOP_RIGHT packs the icons into the top-right corner, with minimize left of close in
        // child order.
        menuBox.setAlignment(Pos.TOP_RIGHT);
        HBox.setHgrow(mCloseButton, Priority.ALWAYS);
        HBox.setHgrow(mMinButton, Priority.ALWAYS);
        menuBox.getChildren().addAll(mMinButton, mCloseButton);
        Label nameLabel = new Label();
        // The 300-pixel width matches the view's width, so centering the text centers it across
        // the whole title.
        nameLabel.setPrefWidth(300);
        nameLabel.setText("桌面云专用客户端工具");
        nameLabel.setStyle("-fx-text-fill: #F5F5F5");
        nameLabel.setAlignment(Pos.CENTER);
        nameLabel.setPadding(new Insets(0,0,10,0));
        setTop(menuBox);
        setBottom(nameLabel);
        // BorderPane.setAlignment positions the label node within the bottom region, while the
        // label's own alignment set above centers its text.
        setAlignment(nameLabel, Pos.CENTER);
    }

    public void createCloseButton() {
        mCloseButton = new ImageView();
        mCloseButton.setId("close");
        // The callback fires on mouse press, so a press that is then dragged off the icon still
        // triggers it.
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
