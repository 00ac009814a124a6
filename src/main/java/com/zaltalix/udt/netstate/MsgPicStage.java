/*
 * Shows a 320 by 80 always-on-top window in the bottom-right corner of the primary screen's usable
 * area. The window holds a single image loaded from a resource path resolved against this class's
 * package.
 */
package com.zaltalix.udt.netstate;

import javafx.application.Application;
import javafx.geometry.Rectangle2D;
import javafx.scene.Scene;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.HBox;
import javafx.stage.Screen;
import javafx.stage.Stage;

public class MsgPicStage extends Application {

    private String imageName;

    public MsgPicStage(String imageName){
        this.imageName = imageName;
    }

    @Override
    public void start(Stage primaryStage) throws Exception {
        Screen screen = Screen.getPrimary();
        primaryStage.setAlwaysOnTop(true);
        Rectangle2D bounds = screen.getVisualBounds();
        // Example: with visual bounds ending at 1920 by 1040, the window is placed at 1600, 960,
        // flush with that corner.
        primaryStage.setX(bounds.getMaxX() - 320);
        primaryStage.setY(bounds.getMaxY() - 80);
        HBox pane = new HBox(10);
        Scene scene = new Scene(pane, 320, 80);

        ImageView imageView = new ImageView();
        Image image = new Image(MsgPicStage.class.getResource(imageName).toExternalForm());

        imageView.setImage(image);
        pane.getChildren().add(imageView);
        primaryStage.setScene(scene);
        primaryStage.show();
    }
}
