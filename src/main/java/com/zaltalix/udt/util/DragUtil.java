/*
 * Lets a JavaFX stage be moved by dragging a root node. A press stores the cursor's position
 * within the scene in two fields, and each drag then places the stage so that point stays under
 * the cursor.
 */
package com.zaltalix.udt.util;

import javafx.event.EventHandler;
import javafx.scene.Node;
import javafx.scene.input.MouseEvent;
import javafx.stage.Stage;

public class DragUtil {

    private double xOffset;
    private double yOffset;

    public DragUtil(final Stage stage, Node root) {
        // With a null stage or root no handlers are installed, and the object does nothing.
        if (stage == null || root == null) {
            return;
        }
        // 窗口可拖动
        root.setOnMousePressed(new EventHandler<MouseEvent>() {
            @Override
            public void handle(MouseEvent event) {
                xOffset = event.getSceneX();
                yOffset = event.getSceneY();
            }
        });
        root.setOnMouseDragged(new EventHandler<MouseEvent>() {
            @Override
            public void handle(MouseEvent event) {
                // Example: pressed at scene point (30,10) and dragged to screen point (500,200),
                // the window moves to (470,190).
                stage.setX(event.getScreenX() - xOffset);
                stage.setY(event.getScreenY() - yOffset);
            }
        });
    }
}
