/*
 * A modal notice window that switches between a notice list and a single notice's detail inside a
 * CardPane. Each show call builds a fresh Stage and scene through initView and then blocks in
 * showAndWait until the window closes. Clicking a row in NoticeListView, or calling show(Notice),
 * moves to the detail card and reveals a back button that returns to the list. The title label,
 * card index and back button visibility are always changed together in showList and showDetail.
 */
package com.zaltalix.udt.main;

import com.zaltalix.udt.api.Notice;
import com.zaltalix.udt.cardpane.CardPane;

import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.Separator;
import javafx.scene.image.Image;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.stage.Modality;
import javafx.stage.Stage;
import javafx.stage.StageStyle;

/**
 * 公告窗口界面
 */
public class NoticesView {
    private Stage mWindow;

    private CardPane mCardPane;
    private NoticeListView mNoticeListView;
    private NoticeDetailView mNoticeDetailView;

    private Label mTitleLabel;
    private Button mCloseButton;
    private Button mBackButton;

    public void show() {
        initView();
        // showAndWait blocks the caller until the window is closed.
        mWindow.showAndWait();
    }

    public void show(Notice notice) {
        // A null notice opens nothing and returns at once.
        if (notice != null) {
            initView();
            // The detail is chosen before the window appears, so it opens straight on the detail
            // card.
            showDetail(notice.getId(), notice.getTitle());
            mWindow.showAndWait();
        }
    }

    private void initView() {
        mWindow = new Stage();
        mWindow.setTitle("UDT");
        // A transparent style gives an undecorated window, so the only way to close it is the
        // close button.
        mWindow.initStyle(StageStyle.TRANSPARENT);
        // Application modality blocks input to every other window of the application until this
        // one closes.
        mWindow.initModality(Modality.APPLICATION_MODAL);
        mWindow.getIcons().add(new Image("com/zaltalix/udt/login/UDT.png"));
        mWindow.setWidth(600);
        mWindow.setHeight(500);

        VBox layout = new VBox();
        layout.setId("root");

        mTitleLabel = new Label("公告消息");
        mTitleLabel.setId("notice-title");
        mTitleLabel.setPadding(new Insets(8, 8, 8, 8));

        Separator separator = new Separator();

        mCardPane = new CardPane();
        mCardPane.setPadding(new Insets(0, 8, 0, 8));

        // A new NoticeListView starts its own database load as soon as it is built, so each
        // opening of the window reloads the list.
        mNoticeListView = new NoticeListView();
        mNoticeListView.setOnItemClickListener(new NoticeListView.OnItemClickListener() {
            @Override
            public void onClickItem(Notice notice) {
                if (notice != null) {
                    showDetail(notice.getId(), notice.getTitle());
                }
            }
        });
        mNoticeDetailView = new NoticeDetailView();

        // Cards are added list first, detail second, and showList and showDetail pick them by
        // these positions, 0 and 1.
        mCardPane.addAllCards(mNoticeListView, mNoticeDetailView);

        HBox hBox = new HBox();
        hBox.setAlignment(Pos.CENTER_RIGHT);
        hBox.setPadding(new Insets(6, 8, 6, 8));

        mCloseButton = new Button("关闭");
        mCloseButton.setId("closeButton");
        mCloseButton.setOnAction(event-> mWindow.close());

        mBackButton = new Button("返回列表");
        mBackButton.setId("backButton");
        // Hidden at first because the window starts on the list card, and only showDetail shows
        // it.
        mBackButton.setVisible(false);
        mBackButton.setOnAction(event-> showList());

        hBox.getChildren().addAll(mBackButton, mCloseButton);

        layout.getChildren().addAll(mTitleLabel, separator, mCardPane, hBox);

        VBox.setVgrow(mCardPane, Priority.ALWAYS);

        Scene scene = new Scene(layout);
        scene.getStylesheets().add("com/zaltalix/udt/main/notices_view.css");
        scene.setFill(Color.TRANSPARENT);
        mWindow.setScene(scene);
    }

    private void showList() {
        mTitleLabel.setText("公告消息");
        mCardPane.showCard(0);
        mBackButton.setVisible(false);
    }

    private void showDetail(long noticeId, String title) {
        mTitleLabel.setText("公告详情");
        mCardPane.showCard(1);
        mBackButton.setVisible(true);
        // The detail view gets the id and title to load.
        mNoticeDetailView.show(noticeId, title);
    }
}
