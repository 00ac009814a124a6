/*
 * Draws one notice entry as a two-row cell: a pinned or normal icon next to the title, and a
 * right-aligned time line below it. Its style comes from a shared stylesheet and the ids set on
 * its nodes.
 */
package com.zaltalix.udt.main;

import com.zaltalix.udt.api.Notice;

import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.control.Label;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;

public class NoticeCellView extends VBox {

    public NoticeCellView(String title, String time, boolean isTop) {
        init(title, time, isTop);
    }

    /**
     * A null notice yields an empty cell with no children, stylesheet or padding; a notice whose
     * top flag equals 1 gets the pinned icon.
     */
    public NoticeCellView(Notice notice) {
        if (notice != null) {
            init(notice.getTitle(), notice.getShowDateStr(), notice.getIsTop() == 1);
        }
    }

    /**
     * A null title or time leaves that label blank instead of failing.
     */
    private void init(String title, String time, boolean isTop) {
        setId("notice_cell");
        getStylesheets().add("com/zaltalix/udt/main/notice_cell_view.css");
        setPadding(new Insets(8, 6, 0, 6));


        HBox box = new HBox();
        box.setSpacing(4);
        ImageView imageView = new ImageView();
        if (isTop) {
            imageView.setImage(new Image("com/zaltalix/udt/main/notice_top.png"));
        } else {
            imageView.setImage(new Image("com/zaltalix/udt/main/notice_normal.png"));
        }

        Label titleLabel = new Label();
        if (title != null) {
            titleLabel.setText(title);
        }
        box.getChildren().addAll(imageView, titleLabel);
        titleLabel.setId("notice_title");

        HBox hBox = new HBox();
        hBox.setAlignment(Pos.BASELINE_RIGHT);
        Label timeLabel = new Label();
        if (time != null) {
            timeLabel.setText(time);
        }
        timeLabel.setId("notice_time");
        hBox.getChildren().add(timeLabel);
        VBox.setMargin(hBox, new Insets(6, 0, 6, 0));
        getChildren().addAll(box, hBox);
    }


}
