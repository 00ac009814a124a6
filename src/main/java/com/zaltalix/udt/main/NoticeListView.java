/*
 * A scrollable, header-less table of notices that loads its rows from the local database on a
 * background thread and reports row clicks to an optional listener. The constructor builds one
 * full-width column whose cell values are NoticeCellView nodes created per row. It then starts
 * getData, which reads DBManager off the FX thread and posts the result back through
 * Platform.runLater into refreshUI. The listener can be set after construction because each click
 * handler reads mListener only when the click happens.
 */
package com.zaltalix.udt.main;

import com.zaltalix.udt.api.Notice;
import com.zaltalix.udt.database.DBManager;

import java.util.List;

import javafx.application.Platform;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.event.EventHandler;
import javafx.geometry.Insets;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;
import javafx.util.Callback;

/**
 * 公告列表界面
 */
public class NoticeListView extends VBox {
    private TableView<Notice> mTableView;
    /**
     * Stays null until setOnItemClickListener is called, and row clicks are ignored while it is
     * null.
     */
    private OnItemClickListener mListener;

    public NoticeListView() {
        setPadding(new Insets(0, 2, 0, 2));
        mTableView = new TableView<Notice>();
        // The header is hidden by a width listener rather than at once, because the header row can
        // only be looked up after the table has been laid out.
        hideTableViewHeader(mTableView);
        TableColumn<Notice, NoticeCellView> c = new TableColumn<>();
        // Each call wraps a newly built NoticeCellView in a read-only property, so the table shows
        // the node itself as the cell value.
        c.setCellValueFactory(new Callback<TableColumn.CellDataFeatures<Notice, NoticeCellView>, ObservableValue<NoticeCellView>>() {
            @Override
            public ObservableValue<NoticeCellView> call(TableColumn.CellDataFeatures<Notice, NoticeCellView> param) {
                final Notice item = param.getValue();
                // Only an isTop value of exactly 1 marks the notice as pinned, so any other value
                // renders as a normal row.
                NoticeCellView cell = new NoticeCellView(item.getTitle(),
                        item.getShowDateStr(), item.getIsTop() == 1);
                cell.setOnMouseClicked(new EventHandler<MouseEvent>() {
                    @Override
                    public void handle(MouseEvent event) {
                        // The click handler captures the row's Notice, so the listener receives
                        // the notice for the row that was clicked.
                        if (mListener != null) {
                            mListener.onClickItem(item);
                        }
                    }
                });
                cell.setPrefWidth(590);
                return new SimpleObjectProperty<>(cell);
            }
        });

        mTableView.setEditable(false);
        mTableView.getColumns().addAll(c);

        // The column tracks the table width less 4 pixels to leave room for the table's own
        // borders. For example, a 600-pixel table gives a 596-pixel column.
        c.prefWidthProperty().bind(mTableView.widthProperty().subtract(4));
        c.setResizable(false);

        getChildren().add(mTableView);
        VBox.setVgrow(mTableView, Priority.ALWAYS);

        // Rows are filled in asynchronously, so the table is empty until the database read
        // finishes.
        getData();
    }

    /**
     * 隐藏TableView的标题头
     */
    private void hideTableViewHeader(final TableView tableView) {
        // Width changes keep firing, but the isVisible check makes every change after the first a
        // no-op once the header has been collapsed.
        tableView.widthProperty().addListener(new ChangeListener<Number>() {
            @Override
            public void changed(ObservableValue<? extends Number> observable, Number oldValue, Number newValue) {
                Pane header = (Pane) tableView.lookup("TableHeaderRow");
                if (header.isVisible()) {
                    // Setting min, pref and max height to 0 collapses the space the header takes
                    // up, while setVisible(false) only stops it being drawn.
                    header.setMinHeight(0);
                    header.setPrefHeight(0);
                    header.setMaxHeight(0);
                    header.setVisible(false);
                }
            }
        });
    }

    private void getData() {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                // The database read runs on this plain thread so the FX application thread is not
                // blocked while it waits.
                final List<Notice> data = DBManager.getInstance().getNoticeList();
                // Scene-graph changes have to happen on the FX application thread, so the result
                // is handed back through runLater.
                Platform.runLater(new Runnable() {
                    @Override
                    public void run() {
                        refreshUI(data);
                    }
                });
            }
        });
        thread.start();
    }

    private void refreshUI(List<Notice> data) {
        // A null result clears the table's items, while an empty list sets an empty item list.
        if (data != null) {
            if (mTableView != null) {
                mTableView.setItems(FXCollections.observableList(data));
            }
        } else {
            if (mTableView != null) {
                mTableView.setItems(null);
            }
        }
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mListener = listener;
    }

    public interface OnItemClickListener {
        void onClickItem(Notice notice);
    }
}
