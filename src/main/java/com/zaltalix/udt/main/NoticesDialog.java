/*
 * A drop-down context menu that previews up to three notices, plus a "more" entry, whenever it is
 * shown. show first fills the menu from the local database, then starts one asynchronous portal
 * request through ApiManager, and the Retrofit callback redraws the menu on the FX thread. A
 * successful response is also written back to the database. The isRefresh flag, which is only read
 * and written on the FX thread, keeps a second request from starting while one is in flight.
 * Clicks are forwarded to an OnNoticeDialogClickListener, either for a single notice or for the
 * full list.
 */
package com.zaltalix.udt.main;

import com.zaltalix.udt.App;
import com.zaltalix.udt.api.ApiManager;
import com.zaltalix.udt.api.BaseRequest;
import com.zaltalix.udt.api.GetNoticeListRes;
import com.zaltalix.udt.api.Notice;
import com.zaltalix.udt.database.DBManager;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javafx.application.Platform;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.geometry.Side;
import javafx.scene.Node;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.Label;
import javafx.scene.control.MenuItem;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 公告下拉菜单
 */
public class NoticesDialog {
    /**
     * Minimum width in pixels given to every row node, so rows of different content line up in the
     * menu.
     */
    public static final int ITEM_WIDTH = 240;

    private ContextMenu mMenu;

    /**
     * True from the moment a portal request is sent until its callback runs on the FX thread,
     * whether it succeeds or fails.
     */
    private boolean isRefresh;

    public NoticesDialog() {
        mMenu = new ContextMenu();
    }

    private void getDataFromDatabase() {
        // Placeholder row. refreshData clears the menu before filling it, so the cached list
        // replaces this label within the same call.
        final Label label = new Label("正在更新...");
        label.setMinWidth(ITEM_WIDTH);
        label.setAlignment(Pos.CENTER);

        MenuItem item = new MenuItem(null, label);
        mMenu.getItems().add(item);

        // This database read runs on the calling thread, which is the FX thread when it is reached
        // through show.
        List<Notice> data = DBManager.getInstance().getNoticeList();

        // Cached data is always shown as a success, so an empty or null cache displays the
        // empty-list message and not the failure message.
        refreshData(data, true);

        getDataFromPortal();
    }

    private void getDataFromPortal() {
        // While a request is still pending, showing the menu again reuses the cached data and
        // skips a new network call.
        if (isRefresh) {
            return;
        }

        isRefresh = true;

        ApiManager.getInstance().getNoticeList(new BaseRequest()).enqueue(new Callback<GetNoticeListRes>() {
            @Override
            public void onResponse(Call<GetNoticeListRes> call, final Response<GetNoticeListRes> response) {
                // Retrofit's callback thread is not the FX thread, so both the menu and isRefresh
                // are updated inside runLater.
                Platform.runLater(new Runnable() {
                    @Override
                    public void run() {
                        isRefresh = false;

                        GetNoticeListRes res = response.body();

                        // Retrofit returns a null body for a non-2xx HTTP response, and that case
                        // is shown the same way as a network failure.
                        if (res == null) {
                            refreshData(null, false);
                        } else if (res.isSessionOut()) {
                            // On an expired session the menu is closed instead of redrawn, and
                            // App.sessionOut handles what follows.
                            App.sessionOut();
                            mMenu.hide();
                        } else if (!res.isSuccessful()) {
                            refreshData(null, false);
                        } else {
                            refreshData(res.getData(), true);

                            // refreshData sorts res.getData() in place, so the list stored in the
                            // database is already in display order.
                            DBManager.getInstance().updateNoticeList(res.getData());
                        }
                    }
                });
            }

            @Override
            public void onFailure(Call<GetNoticeListRes> call, Throwable throwable) {
                Platform.runLater(new Runnable() {
                    @Override
                    public void run() {
                        isRefresh = false;
                        refreshData(null, false);
                    }
                });
            }
        });
    }

    private void refreshData(final List<Notice> data, boolean success) {
        // Every redraw starts from an empty menu, so rows from an earlier load never pile up.
        mMenu.getItems().clear();

        if (success) {
            // A successful but empty or null list shows the empty-list message and gives no "more"
            // entry.
            if (data == null || data.size() == 0) {
                Label label = new Label("当前公告列表为空");
                label.setMinWidth(ITEM_WIDTH);

                MenuItem item = new MenuItem(null, label);
                mMenu.getItems().add(item);
            } else {
                sortData(data);

                // At most three notices are previewed. For example, five notices give three notice
                // rows plus the "more" row, four entries in all.
                int count = data.size() > 3 ? 3 : data.size();
                for (int i = 0; i < count; i++) {
                    final Notice notice = data.get(i);

                    NoticeCellView item = new NoticeCellView(notice);
                    item.setMinWidth(ITEM_WIDTH);

                    MenuItem menu = new MenuItem(null, item);
                    menu.setOnAction(new EventHandler<ActionEvent>() {
                        @Override
                        public void handle(ActionEvent event) {
                            if (mListener != null) {
                                mListener.clickItem(notice);
                            }
                        }
                    });
                    mMenu.getItems().add(menu);
                }

                // The "more" entry is added only when at least one notice exists, and it triggers
                // clickMore instead of opening a single notice.
                Label label = new Label("查看更多");
                label.setMinWidth(ITEM_WIDTH);
                label.setAlignment(Pos.CENTER);
                label.setStyle("-fx-text-fill: #5F92E3; -fx-font-size: 14; -fx-background-color: transparent");
                label.setPadding(new Insets(12, 0, 4, 0));
                MenuItem menu = new MenuItem(null, label);
                menu.setOnAction(new EventHandler<ActionEvent>() {
                    @Override
                    public void handle(ActionEvent event) {
                        if (mListener != null) {
                            mListener.clickMore();
                        }
                    }
                });
                mMenu.getItems().add(menu);
            }
        } else {
            // The failure branch is taken for a null body, a response that is not successful, or a
            // network failure.
            Label label = new Label("数据获取失败");
            label.setMinWidth(ITEM_WIDTH);

            MenuItem menu = new MenuItem(null, label);
            mMenu.getItems().add(menu);
        }
    }

    /**
     * 重新排序数据
     */
    private void sortData(List<Notice> data) {
        // The list is sorted in place, so the caller's list changes order.
        if (data == null) {
            return;
        }

        // Descending order of the date string, compared as plain text.
        Collections.sort(data, new Comparator<Notice>() {
            @Override
            public int compare(Notice o1, Notice o2) {
                return o2.getShowDateStr().compareTo(o1.getShowDateStr());
            }
        });

        // Collections.sort is stable, so this second pass by isTop keeps the date order inside
        // each group. Pinned (1) notices come first because, for isTop values 0 and 1, o2 minus o1
        // gives 1 and pushes the unpinned one later.
        Collections.sort(data, new Comparator<Notice>() {
            @Override
            public int compare(Notice o1, Notice o2) {
                return o2.getIsTop() - o1.getIsTop();
            }
        });
    }

    public void show(Node node, Side side, double dX, double dY) {
        if (mMenu != null) {
            // Contents are rebuilt before the menu opens, so each showing reflects the cache and
            // then the latest portal result.
            getDataFromDatabase();
            // The menu is shifted 20 pixels to the right of the requested offset.
            mMenu.show(node, side, dX + 20, dY);
        }
    }

    public void hide() {
        if (mMenu != null) {
            mMenu.hide();
        }
    }

    public boolean isShowing() {
        return (mMenu != null && mMenu.isShowing());
    }

    /**
     * Read only when a row is clicked, so setting the listener after the menu is built still takes
     * effect.
     */
    private OnNoticeDialogClickListener mListener;

    public void setListener(OnNoticeDialogClickListener listener) {
        mListener = listener;
    }

    public interface OnNoticeDialogClickListener {
        void clickItem(Notice notice);

        void clickMore();
    }
}
