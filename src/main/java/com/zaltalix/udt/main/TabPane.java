/*
 * Top bar of the main window, laid out as a three-column GridPane taking 15, 70 and 15 percent of
 * the width. The left column holds the notice and account buttons, which toggle their drop-down
 * menus. The middle column holds three tabs whose selection is tracked in mCurrentPosition. The
 * right column holds the minimise and close buttons. Tab clicks go to an OnItemClickListener,
 * while the window buttons and logout go to a separate OnMenuActionListener. Picking a notice, or
 * "more", in the notice menu opens a modal NoticesView.
 */
package com.zaltalix.udt.main;

import com.zaltalix.udt.api.Notice;
import com.zaltalix.udt.view.ImageButton;

import java.util.ArrayList;
import java.util.List;

import javafx.event.EventHandler;
import javafx.geometry.HPos;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.geometry.Side;
import javafx.scene.control.Label;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.ColumnConstraints;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;

/**
 * 顶部栏："电脑信息"，"环境检测"，"使用帮助"的 Tab 页，以及公告、账号菜单和窗口按钮
 */
public class TabPane extends GridPane {
    private ImageView mCloseButton;
    private ImageView mMinButton;
    private ImageButton mNoticeButton;
    private ImageButton mAccountButton;

    private NoticesDialog mNoticeMenu;
    private AccountDialog mAccountMenu;
    private VBox mNoticeMenuView;

    /**
     * Ordered by tab position, so an index passed to selectTab and itemClick is also an index into
     * this list.
     */
    private List<TabView> mTabViews;

    private OnItemClickListener mOnItemClickListener;

    private String[] mImgUrls = new String[]{
            "com/zaltalix/udt/main/tab_computer_info.png",
            "com/zaltalix/udt/main/tab_computer_test.png",
            "com/zaltalix/udt/main/tab_history_record.png",
            "com/zaltalix/udt/main/tab_portal.png"};

    private String[] mLabels = new String[]{"电脑信息", "环境检测", "使用帮助"};

    /**
     * Starts at 0, matching the first tab being marked selected in initTabs.
     */
    private int mCurrentPosition;

    public TabPane() {
        setId("tab_pane");
        getStylesheets().add("com/zaltalix/udt/main/tab_pane.css");

        ColumnConstraints c1 = new ColumnConstraints();
        c1.setHalignment(HPos.LEFT);
        c1.setPercentWidth(15);

        ColumnConstraints c2 = new ColumnConstraints();
        c2.setHalignment(HPos.CENTER);
        c2.setPercentWidth(70);

        ColumnConstraints c3 = new ColumnConstraints();
        c3.setHalignment(HPos.RIGHT);
        c3.setPercentWidth(15);

        // Percentages add up to 100, so the three columns always share the full bar width.
        getColumnConstraints().addAll(c1, c2, c3);

        initMenu();
        initTabs();
        initAccountAndNotice();
    }

    private void initMenu() {
        HBox box = new HBox();
        box.setAlignment(Pos.TOP_RIGHT);
        box.setPadding(new Insets(10, 8, 10, 8));
        box.setSpacing(4);

        mCloseButton = new ImageView();
        mCloseButton.setId("close");
        // Both window buttons react on mouse press rather than click, and do nothing until a menu
        // action listener is set.
        mCloseButton.setOnMousePressed(new EventHandler<MouseEvent>() {
            @Override
            public void handle(MouseEvent event) {
                if (mListener != null) {
                    mListener.closeClick();
                }
            }
        });

        mMinButton = new ImageView();
        mMinButton.setId("min");
        mMinButton.setOnMousePressed(new EventHandler<MouseEvent>() {
            @Override
            public void handle(MouseEvent event) {
                if (mListener != null) {
                    mListener.minClick();
                }
            }
        });

        HBox.setHgrow(mCloseButton, Priority.ALWAYS);
        HBox.setHgrow(mMinButton, Priority.ALWAYS);
        box.getChildren().addAll(mMinButton, mCloseButton);

        // Column 2 is the right-hand 15-percent column, so the window buttons sit at the top-right
        // corner.
        add(box, 2, 0);
    }

    private void initTabs() {
        HBox box = new HBox();
        box.setAlignment(Pos.CENTER);
        box.setSpacing(10);

        setAlignment(Pos.CENTER);

        mTabViews = new ArrayList<>();

        TabView tab1 = new TabView(mImgUrls[0], mLabels[0]);
        // The tab is selected and then the listener is told. The listener is called even when the
        // tab was already selected, because selectTab's early return only skips the restyle.
        tab1.setOnMouseClicked(new EventHandler<MouseEvent>() {
            @Override
            public void handle(MouseEvent event) {
                selectTab(0);
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.itemClick(0);
                }
            }
        });
        // Only the first tab starts selected, to match mCurrentPosition's initial value of 0.
        tab1.setSelect(true);
        mTabViews.add(tab1);

        TabView tab2 = new TabView(mImgUrls[1], mLabels[1]);
        tab2.setOnMouseClicked(new EventHandler<MouseEvent>() {
            @Override
            public void handle(MouseEvent event) {
                selectTab(1);
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.itemClick(1);
                }
            }
        });
        mTabViews.add(tab2);

        TabView tab3 = new TabView(mImgUrls[2], mLabels[2]);
        tab3.setOnMouseClicked(new EventHandler<MouseEvent>() {
            @Override
            public void handle(MouseEvent event) {
                selectTab(2);
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.itemClick(2);
                }
            }
        });
        mTabViews.add(tab3);

        box.getChildren().add(tab1);
        box.getChildren().add(tab2);
        box.getChildren().add(tab3);
        // The bar's background matches TabView's unselected color, so only the selected tab stands
        // out.
        box.setStyle("-fx-background-color: #2A7AD8");


        add(box, 1, 0);
    }

    private void initAccountAndNotice() {
        HBox box = new HBox();
        box.setAlignment(Pos.TOP_LEFT);
        box.setPadding(new Insets(10, 16, 10, 8));
        box.setSpacing(0);

        initNoticeMenu();
        mNoticeButton = new ImageButton(new Image("com/zaltalix/udt/main/notice_menu.png"));
        mNoticeButton.setId("notice");
        mNoticeButton.setOnMousePressed(new EventHandler<MouseEvent>() {
            @Override
            public void handle(MouseEvent event) {
                // A press while the menu is open closes it. Otherwise the menu opens under the
                // button and reloads its data on each opening.
                if (mNoticeMenu.isShowing()) {
                    mNoticeMenu.hide();
                } else {
                    refreshNoticeData();
                    mNoticeMenu.show(mNoticeButton, Side.BOTTOM, 0, 0);
                }
            }
        });

        initAccountMenu();
        mAccountButton = new ImageButton("com/zaltalix/udt/main/account_menu.png");
        mAccountButton.setId("account");
        mAccountButton.setOnMousePressed(new EventHandler<MouseEvent>() {
            @Override
            public void handle(MouseEvent event) {
                if (mAccountMenu.isShowing()) {
                    mAccountMenu.hide();
                } else {
                    // Same toggle as the notice button, without the data refresh step.
                    mAccountMenu.show(mAccountButton, Side.BOTTOM, 0, 0);
                }
            }
        });

        HBox.setHgrow(mNoticeButton, Priority.ALWAYS);
        HBox.setHgrow(mAccountButton, Priority.ALWAYS);
        box.getChildren().addAll(mNoticeButton, mAccountButton);

        // Column 0 is the left 15-percent column.
        add(box, 0, 0);
    }

    private void initAccountMenu() {
        mAccountMenu = new AccountDialog();
        mAccountMenu.setListener(new AccountDialog.OnAccountDialogClickListener() {
            @Override
            public void logout() {
                if (mListener != null) {
                    mListener.logout();
                }
            }
        });
    }

    private void initNoticeMenu() {
        mNoticeMenu = new NoticesDialog();
        mNoticeMenu.setListener(new NoticesDialog.OnNoticeDialogClickListener() {
            @Override
            public void clickItem(Notice notice) {
                // Each pick opens a new modal NoticesView, and showAndWait keeps this handler from
                // returning until that window closes.
                NoticesView view = new NoticesView();
                view.show(notice);
            }

            @Override
            public void clickMore() {
                NoticesView view = new NoticesView();
                view.show();
            }
        });
    }

    private void refreshNoticeData() {

    }

    private void selectTab(int position) {
        // Reselecting the current tab changes nothing.
        if (mCurrentPosition == position) {
            return;
        }

        // The old tab is cleared before the new one is set, so exactly one tab keeps the selected
        // style.
        mTabViews.get(mCurrentPosition).setSelect(false);
        mTabViews.get(position).setSelect(true);

        mCurrentPosition = position;
    }

    private class TabView extends VBox {
        /**
         * Stays empty when imgUrl is null, because no image is set.
         */
        private ImageView mImageView;
        private Label mLabel;

        public TabView(String imgUrl, String label) {
            setPadding(new Insets(20, 30, 10, 30));
            setSpacing(8);
            setAlignment(Pos.CENTER);

            mImageView = new ImageView();
            if (imgUrl != null) {
                mImageView.setImage(new Image(imgUrl));
            }

            mLabel = new Label();
            if (label != null) {
                mLabel.setText(label);
            }
            mLabel.setAlignment(Pos.CENTER);
            mLabel.setStyle("-fx-text-fill: white; -fx-font-size: 14px;");

            getChildren().add(mImageView);
            getChildren().add(mLabel);
        }

        public void setSelect(boolean select) {
            if (select) {
                // Selected tabs get a darker shade of the bar's blue, and unselected tabs return
                // to the bar's own color.
                setStyle("-fx-background-color: #1B68C2");
            } else {
                setStyle("-fx-background-color: #2A7AD8");
            }
        }
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.mOnItemClickListener = onItemClickListener;
    }

    public interface OnItemClickListener {
        void itemClick(int position);
    }

    private OnMenuActionListener mListener;

    /**
     * Only one menu action listener is kept, so each call replaces the one set before.
     */
    public void addMenuActionListener(OnMenuActionListener listener) {
        mListener = listener;
    }

    public interface OnMenuActionListener {
        void closeClick();

        void minClick();

        void logout();
    }
}
