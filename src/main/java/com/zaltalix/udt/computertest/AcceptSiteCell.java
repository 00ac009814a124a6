/*
 * Builds a fixed-width 500 px row with a label on the left and a right-aligned state label, laid
 * out in a two-column grid. Only the state label changes after construction. The constructor
 * routes its initial state through updateState with the checking type, and later calls recolour
 * and retext that label by state type.
 */
package com.zaltalix.udt.computertest;

import com.zaltalix.udt.Config.CheckType;

import javafx.geometry.HPos;
import javafx.scene.control.Label;
import javafx.scene.layout.ColumnConstraints;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;

public class AcceptSiteCell extends VBox {

    private Label mLeftLabel;

    private Label mRightLabel;

    private Label mResultLabel;

    /**
     * Each label's text is set only when its argument is non-null, so a null leaves that label
     * empty.
     */
    public AcceptSiteCell(String left, String state) {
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
        // Letting the left label grow pushes the spare width into column 0, so the state label
        // sits at the right edge.
        GridPane.setHgrow(mLeftLabel, Priority.ALWAYS);

        this.getChildren().add(gridPane);

        mResultLabel = new Label();
        mResultLabel.setStyle("-fx-text-fill: black");
        updateState(state, CheckType.STATE_CHECKING, "检测中...");
    }

    // the state type selects the text colour of the state label
    public void updateState(String state, int type, String result) {
        // A null state leaves the label's text and style untouched. A type that matches none of
        // the four constants keeps the previous style but still replaces the text.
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
    }
}
