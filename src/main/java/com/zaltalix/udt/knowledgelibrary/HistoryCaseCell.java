/*
 * Shows one text entry as a padded, grey, 16-point label inside a horizontal box, with its text
 * fixed at construction.
 */
package com.zaltalix.udt.knowledgelibrary;

import javafx.geometry.Insets;
import javafx.scene.control.Label;
import javafx.scene.layout.HBox;

public class HistoryCaseCell extends HBox {

    private Label mContentLabel = new Label();

    public HistoryCaseCell(String content) {
        mContentLabel.setPadding(new Insets(6, 10, 6, 10));
        mContentLabel.setStyle("-fx-text-fill: #515151; -fx-font-size: 16");
        getChildren().add(mContentLabel);
        // Null content leaves the label blank instead of passing null to setText.
        if (content != null)
            mContentLabel.setText(content);
    }
}
