/*
 * Builds and shows a modal JavaFX dialog with a title label, a message label and a right-aligned
 * button row, blocking the caller until the dialog closes. Each display call first runs
 * initWindow, which discards any stage held in mWindow and creates a fresh one, then assembles the
 * scene and calls showAndWait. Button handlers notify an optional OnAlertClickListener and then
 * close the stage, while hide and isShowing act on the same mWindow field.
 */
package com.zaltalix.udt.view;

import javafx.event.EventHandler;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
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
import javafx.stage.WindowEvent;

public class AlertBox {
    public static final int TYPE_CONFIRM = 1; // 确认框，包括取消和确定按钮
    public static final int TYPE_ALERT = 2; // 警告框，只有确定按钮
    public static final int TYPE_LOADING = 3;

    /**
     * Replaced on every display call and set to null by hide, so isShowing reports false after
     * hide.
     */
    private Stage mWindow;

    /**
     * 显示警告对话框
     *
     * @param title    标题
     * @param msg      内容
     * @param type     类型
     * @param listener 按键监听
     */
    public void display(String title, String msg, int type, final OnAlertClickListener listener) {
        initWindow();


        VBox vBox = new VBox();
        vBox.setAlignment(Pos.CENTER_LEFT);
        Label titleLabel = new Label();
        titleLabel.setId("titleLabel");
        if (title != null) {
            titleLabel.setText(title);
        }
        Label contentLabel = new Label();
        contentLabel.setId("contentLabel");
        if (msg != null) {
            contentLabel.setText(msg);
        }
        vBox.getChildren().addAll(titleLabel, contentLabel);

        VBox layout = new VBox(10);
        layout.setId("root");
        layout.setAlignment(Pos.CENTER);
        HBox hBox = new HBox();
        hBox.setAlignment(Pos.CENTER_RIGHT);
        hBox.setPadding(new Insets(6, 8, 6, 8));

        // Only TYPE_CONFIRM adds a cancel button; TYPE_ALERT, TYPE_LOADING and any other value get
        // just the confirm button.
        if (type == TYPE_CONFIRM) {
            Button cancelButton = new Button("取消");
            cancelButton.setId("cancelButton");
            cancelButton.setOnAction(e -> {
                if (listener != null) {
                    listener.onCancel();
                }
                // The handler reads the mWindow field at click time, so it closes whichever stage
                // the field then holds.
                mWindow.close();
            });
            HBox.setMargin(cancelButton, new Insets(0, 8, 0, 0));
            hBox.getChildren().add(cancelButton);
        }

        Button confirmButton = new Button("确定");
        confirmButton.setId("confirmButton");
        confirmButton.setOnAction(e -> {
            if (listener != null) {
                listener.onConfirm();
            }
            mWindow.close();
        });
        // Fires only for external close requests such as the title-bar close button, and reports
        // them as onConfirm; the mWindow.close calls in the button handlers do not trigger it, so
        // one click never notifies the listener twice.
        mWindow.setOnCloseRequest(new EventHandler<WindowEvent>() {
            @Override
            public void handle(WindowEvent event) {
                if (listener != null) {
                    listener.onConfirm();
                }
            }
        });
        hBox.getChildren().add(confirmButton);
        layout.getChildren().addAll(vBox, hBox);
        // Giving the label box all extra height keeps the button row at the bottom of the
        // 210-pixel-high stage.
        VBox.setVgrow(vBox, Priority.ALWAYS);

        Scene scene = new Scene(layout);
        scene.getStylesheets().add("com/zaltalix/udt/view/alert.css");
        scene.setFill(Color.TRANSPARENT);
        mWindow.setScene(scene);
        // Blocks until the stage closes, so it must run on the JavaFX Application Thread, and
        // listener callbacks finish before display returns.
        mWindow.showAndWait();
    }

    /**
     * 初始化窗口
     */
    private void initWindow() {
        if (mWindow != null) {
            mWindow.setScene(null);
            mWindow.close();
            mWindow = null;
        }

        // A new stage is needed each time because initStyle and initModality may only be called
        // before a stage is first shown.
        mWindow = new Stage();
        mWindow.setTitle("UDT");
        mWindow.initStyle(StageStyle.UTILITY);
        mWindow.initModality(Modality.APPLICATION_MODAL);
        mWindow.getIcons().add(new Image("com/zaltalix/udt/login/UDT.png"));
        mWindow.setWidth(300);
        mWindow.setHeight(210);
    }

    /**
     * 显示警告对话框
     *
     * @param title 标题
     * @param msg   消息
     */
    public void display(String title, String msg) {
        // Same layout as the four-argument display, but with only a confirm button, no listener
        // and no close-request handler.
        initWindow();

        VBox vBox = new VBox();
        vBox.setAlignment(Pos.CENTER_LEFT);
        Label titleLabel = new Label();
        titleLabel.setId("titleLabel");
        if (title != null) {
            titleLabel.setText(title);
        }
        Label contentLabel = new Label();
        contentLabel.setId("contentLabel");
        if (msg != null) {
            contentLabel.setText(msg);
        }
        vBox.getChildren().addAll(titleLabel, contentLabel);

        VBox layout = new VBox(10);
        layout.setId("root");
        layout.setAlignment(Pos.CENTER);
        HBox hBox = new HBox();
        hBox.setAlignment(Pos.CENTER_RIGHT);
        hBox.setPadding(new Insets(6, 8, 6, 8));

        Button confirmButton = new Button("确定");
        confirmButton.setId("confirmButton");
        confirmButton.setOnAction(e -> mWindow.close());
        hBox.getChildren().add(confirmButton);
        layout.getChildren().addAll(vBox, hBox);
        VBox.setVgrow(vBox, Priority.ALWAYS);

        Scene scene = new Scene(layout);
        scene.getStylesheets().add("com/zaltalix/udt/view/alert.css");
        scene.setFill(Color.TRANSPARENT);
        mWindow.setScene(scene);
        mWindow.showAndWait();
    }


    /**
     * 对话框是否正在显示
     */
    public boolean isShowing() {
        return mWindow != null && mWindow.isShowing();
    }

    /**
     * 关闭对话框
     */
    public void hide() {
        if (mWindow != null) {
            // Closing before clearing the field ends a pending showAndWait in display.
            mWindow.close();
            mWindow = null;
        }
    }

    /**
     * onConfirm comes from the confirm button and the title-bar close, and onCancel only from the
     * cancel button of TYPE_CONFIRM dialogs.
     */
    public interface OnAlertClickListener {
        void onConfirm();

        void onCancel();
    }

}
