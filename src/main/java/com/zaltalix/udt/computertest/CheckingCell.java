/*
 * Shows one check item as a 500 px row, with its name on the left and a coloured state on the
 * right. A result line can be added below the row. updateState is the single place that changes
 * the row after construction. It sets the state label's style and text, then adds or removes the
 * result label depending on the type and result. The constructor calls it with the checking type,
 * so a new cell starts without the result line.
 */
package com.zaltalix.udt.computertest;

import com.zaltalix.udt.Config.CheckType;

import javafx.geometry.HPos;
import javafx.scene.control.Label;
import javafx.scene.layout.ColumnConstraints;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;

public class CheckingCell extends VBox {

    private Label mLeftLabel;

    private Label mRightLabel;

    private Label mResultLabel;

    public CheckingCell(String left, String state) {
        mLeftLabel = new Label();
        mLeftLabel.setStyle("-fx-text-fill: black; -fx-font-size: 14");

        mRightLabel = new Label();

        if (left != null) {
            mLeftLabel.setText(left);
        }
        if (state != null) {
            mRightLabel.setText(state);
        }
        this.setPrefWidth(500);
        this.setMinWidth(500);

        GridPane gridPane = new GridPane();
        ColumnConstraints column1 = new ColumnConstraints();
        column1.setHalignment(HPos.LEFT);


        ColumnConstraints column2 = new ColumnConstraints();
        column2.setHalignment(HPos.RIGHT);

        gridPane.getColumnConstraints().addAll(column1, column2);
        gridPane.add(mLeftLabel, 0, 0);
        gridPane.add(mRightLabel, 1, 0);
        GridPane.setHgrow(mLeftLabel, Priority.ALWAYS);

        this.getChildren().add(gridPane);

        mResultLabel = new Label();
        mResultLabel.setStyle("-fx-text-fill: black");
        updateState(state, CheckType.STATE_CHECKING, "检测中...");
    }

    // the state type selects the text colour; the result line is shown for every type except 1
    public void updateState(String state, int type, String result) {
        // A null state skips only the state label. The result line below is still shown or hidden.
        if (state != null) {
            if (type == CheckType.STATE_CHECKING) {
                mRightLabel.setStyle("-fx-text-fill: black; -fx-font-size: 14");
            } else if(type == CheckType.STATE_WARN) {
                mRightLabel.setStyle("-fx-text-fill: #F9B161; -fx-font-size: 14");
            } else if(type == CheckType.STATE_DANGEROUS){
                mRightLabel.setStyle("-fx-text-fill: red; -fx-font-size: 14");
            } else if(type == CheckType.STATE_NORMAL){
                mRightLabel.setStyle("-fx-text-fill: black; -fx-font-size: 14");
            }
            mRightLabel.setText(state);

        }
        // The contains check stops the same label from being added twice when updateState is
        // called repeatedly with results. The else branch removes the line when the result is null
        // or the type returns to checking.
        if (result != null && type != CheckType.STATE_CHECKING) {
            mResultLabel.setText(result);
            if (!this.getChildren().contains(mResultLabel)) {
                this.getChildren().add(mResultLabel);
            }
        } else {
            if (mResultLabel != null && this.getChildren().contains(mResultLabel)) {
                this.getChildren().remove(mResultLabel);

            }
        }
    }
}
