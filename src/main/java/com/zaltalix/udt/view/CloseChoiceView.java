/*
 * Shows a modal dialog asking what closing the main window should do, exit the program or minimize
 * to the tray, and whether to remember that choice. initView seeds the two radio buttons and the
 * checkbox from a SystemTrayTable, which must not be null. It then blocks in showAndWait until a
 * button or the window frame closes the dialog. Confirm passes the choice and remember flag as
 * ints to the OnButtonClickListener, and cancel calls onCancel.
 */
package com.zaltalix.udt.view;

import com.zaltalix.udt.bean.SystemTrayTable;

import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.RadioButton;
import javafx.scene.control.ToggleGroup;
import javafx.scene.image.Image;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.scene.text.Text;
import javafx.stage.Modality;
import javafx.stage.Stage;
import javafx.stage.StageStyle;

public class CloseChoiceView {
    private Stage mWindow;

    public void initView(final OnButtonClickListener listener, SystemTrayTable table) {
        // Any earlier stage is closed and replaced, because style and modality can only be set
        // before a stage is first shown.
        if (mWindow != null) {
            mWindow.setScene(null);
            mWindow.close();
            mWindow = null;
        }

        mWindow = new Stage();
        mWindow.setTitle("关闭窗口");
        mWindow.initStyle(StageStyle.DECORATED);
        mWindow.initModality(Modality.APPLICATION_MODAL);
        mWindow.getIcons().add(new Image("com/zaltalix/udt/login/UDT.png"));
        mWindow.setWidth(300);
        mWindow.setHeight(240);

        VBox layout = new VBox();
        layout.setId("root");
        layout.setAlignment(Pos.CENTER);



        HBox closeBox = new HBox();
        closeBox.setAlignment(Pos.CENTER);
        closeBox.setStyle("-fx-padding: 10;"
                + "-fx-border-style: solid inside;"
                + "-fx-border-width: 1;"
                + "-fx-border-insets: 10;"
                + "-fx-border-radius: 4;"
                + "-fx-border-color: lightgrey;");

        RadioButton rbClose = new RadioButton();
        rbClose.setText("直接退出程序");
        // A userChoice of 0 selects exit and 1 selects tray; any other value leaves both options
        // unselected.
        rbClose.setSelected(table.getUserChoice() == 0);

        RadioButton rbMinTray = new RadioButton();
        rbMinTray.setText("最小化到托盘");
        rbMinTray.setSelected(table.getUserChoice() == 1);

        // Sharing one group keeps at most one of the two options selected.
        ToggleGroup group = new ToggleGroup();
        rbClose.setToggleGroup(group);
        rbMinTray.setToggleGroup(group);

        // The tray option sits left of the exit option, the reverse of their creation order.
        closeBox.getChildren().add(rbMinTray);
        HBox.setMargin(rbMinTray, new Insets(0, 12, 0, 0));
        closeBox.getChildren().add(rbClose);

        HBox hBox = new HBox();
        hBox.setAlignment(Pos.BOTTOM_CENTER);
        hBox.setPadding(new Insets(6, 8, 0, 8));

        HBox bBox = new HBox();
        bBox.setAlignment(Pos.BOTTOM_RIGHT);
        bBox.setPadding(new Insets(0, 8, 8, 8));

        HBox cBox = new HBox();
        cBox.setAlignment(Pos.BOTTOM_LEFT);
        cBox.setPadding(new Insets(0, 8, 10, 8));
        CheckBox checkBox = new CheckBox();
        checkBox.setText("记住用户选择");
        checkBox.setSelected(false);
        checkBox.setSelected(table.getRememberChoice() == 1);
        cBox.getChildren().add(checkBox);

        Button cancelButton = new Button("取消");
        cancelButton.setId("cancelButton");
        cancelButton.setOnAction(e -> {
            if (listener != null) {
                listener.onCancel();
            }
            mWindow.close();
        });
        HBox.setMargin(cancelButton, new Insets(0, 8, 0, 0));
        bBox.getChildren().add(cancelButton);

        Button confirmButton = new Button("确定");
        confirmButton.setId("confirmButton");
        confirmButton.setOnAction(e -> {
            if (listener != null) {
                // Choice starts at 1 and becomes 0 only when exit is selected, so with userChoice
                // 5 and nothing clicked, confirm reports choice 1; remember is 1 only if the box
                // is ticked.
                int close = 1;
                int remember = 0;
                if (rbClose.isSelected()) {
                    close = 0;
                }
                if (checkBox.isSelected()) {
                    remember = 1;
                }

                listener.onConfirm(close, remember);
            }
            // Closing through the window frame fires neither callback, since no close-request
            // handler is set.
            mWindow.close();
        });

        Text text = new Text();
        text.setText("关闭窗口时");


        HBox textBox = new HBox();
        textBox.setAlignment(Pos.BOTTOM_LEFT);
        textBox.setPadding(new Insets(10, 10, 0, 10));
        textBox.getChildren().add(text);

        bBox.getChildren().add(confirmButton);
        hBox.getChildren().addAll(cBox, bBox);

        layout.getChildren().addAll(textBox, closeBox, hBox);
        // The radio row absorbs the extra height, pushing the checkbox and buttons to the bottom.
        VBox.setVgrow(closeBox, Priority.ALWAYS);

        Scene scene = new Scene(layout);
        scene.getStylesheets().add("com/zaltalix/udt/view/closeChoice.css");
        scene.setFill(Color.TRANSPARENT);
        mWindow.setScene(scene);
        mWindow.showAndWait();
    }


    /**
     * choice uses the same codes as getUserChoice (0 exit, 1 tray), and remember uses those of
     * getRememberChoice (1 remembered, 0 not).
     */
    public interface OnButtonClickListener {
        void onConfirm(int choice, int remember);

        void onCancel();
    }
}
