/*
 * A Pane holding one ImageView whose maximum size follows the image, so layouts do not stretch it
 * beyond the picture.
 */
package com.zaltalix.udt.view;

import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.Pane;

public class ImageButton extends Pane {
    private ImageView mImageView;

    public ImageButton() {
        init();
    }

    public ImageButton(String url) {
        init();
        setImage(url);
    }

    public ImageButton(Image image) {
        init();
        setImage(image);
    }

    private void init() {
        mImageView = new ImageView();
        this.getChildren().add(mImageView);
        // ImageView fit sizes default to 0, so the maximum size is 0 by 0 until an image is set.
        this.setMaxHeight(mImageView.getFitHeight());
        this.setMaxWidth(mImageView.getFitWidth());
    }

    public void setImage(String url) {
        if (url != null) {
            setImage(new Image(url));
        }
    }

    public void setImage(Image image) {
        // Null input is ignored and the current image stays.
        if (image != null) {
            mImageView.setImage(image);
            this.setMaxHeight(image.getHeight());
            this.setMaxWidth(image.getWidth());
        }
    }
}
