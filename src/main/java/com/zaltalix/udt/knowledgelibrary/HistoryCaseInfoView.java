/*
 * Detail screen with a back row, a title, an optional subtitle and a WebView that renders HTML
 * passed to show. The back icon and the back label both invoke the same registered callback, so
 * the owner decides what going back does. Every time a page finishes loading, the load-state
 * listener exposes a bridge object as window.UDT and rewrites every anchor so that clicks go to
 * the bridge instead of navigating. show adds the subtitle label to the children or removes it,
 * depending on whether subtitle text is given.
 */
package com.zaltalix.udt.knowledgelibrary;

import com.zaltalix.udt.util.JSBridgeUtil;
import com.zaltalix.udt.view.ImageButton;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.concurrent.Worker;
import javafx.event.EventHandler;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.control.Label;
import javafx.scene.image.Image;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;
import javafx.scene.web.WebEngine;
import javafx.scene.web.WebErrorEvent;
import javafx.scene.web.WebView;

import netscape.javascript.JSObject;

public class HistoryCaseInfoView extends VBox {
    private ImageButton mBackImg;
    private Label mTitleLabel;
    private Label mSubTitleLabel;
    private OnCallback mOnCallback;
    private WebView mWebView;
    private WebEngine mWebEngine;
    /**
     * Kept in a field so the single bridge instance stays reachable for every page loaded into
     * this view.
     */
    private JSBridgeUtil mBridge = new JSBridgeUtil();

    /**
     * Called with no arguments when either back element is clicked. When nothing is registered,
     * clicks do nothing.
     */
    public interface OnCallback {
        void callback();
    }

    public HistoryCaseInfoView() {
        setPadding(new Insets(8, 12, 8, 12));
        HBox box = new HBox();
        box.setAlignment(Pos.CENTER_LEFT);
        mBackImg = new ImageButton(new Image(getClass().getResource("back.png").toExternalForm()));
        mBackImg.setOnMouseClicked(new EventHandler<MouseEvent>() {
            @Override
            public void handle(MouseEvent event) {
                // The null check covers clicks that happen before setOnCallback is called.
                if (mOnCallback != null)
                    mOnCallback.callback();
            }
        });
        Label label = new Label("返回");
        label.setOnMouseClicked(new EventHandler<MouseEvent>() {
            @Override
            public void handle(MouseEvent event) {
                if (mOnCallback != null)
                    mOnCallback.callback();
            }
        });
        label.setStyle("-fx-font-size: 15");
        label.setPadding(new Insets(0, 6, 0, 2));
        box.getChildren().add(mBackImg);
        box.getChildren().add(label);
        getChildren().add(box);

        mTitleLabel = new Label();
        mTitleLabel.setId("title");
        mTitleLabel.setWrapText(true);
        // The fixed preferred width makes long titles wrap at 680 px instead of widening the view.
        mTitleLabel.setPrefWidth(680);
        mTitleLabel.setStyle("-fx-font-size: 20; -fx-text-fill: black");

        mSubTitleLabel = new Label();
        mSubTitleLabel.setId("sub-title");
        mSubTitleLabel.setWrapText(true);
        mSubTitleLabel.setPrefWidth(680);
        mSubTitleLabel.setStyle("-fx-font-size: 16; -fx-text-fill: #515151");

        mWebView = new WebView();
        mWebEngine = mWebView.getEngine();
        mWebEngine.setJavaScriptEnabled(true);
        Worker<Void> worker = mWebEngine.getLoadWorker();
        worker.stateProperty().addListener(new ChangeListener<Worker.State>() {
            @Override
            public void changed(ObservableValue<? extends Worker.State> observable, Worker.State oldValue, Worker.State newValue) {
                // Fires after each successful load, including every loadContent from show, so each
                // new page gets the bridge and the link rewriting again.
                if (newValue == Worker.State.SUCCEEDED) {
                    // Expose the bridge to the page and route every link click through it
                    JSObject window = (JSObject) mWebEngine.executeScript("window");
                    window.setMember("UDT", mBridge);
                    // Each link's href is captured in a closure before being replaced, so a click
                    // hands the link's address to matchUrl. openURI and matchURI are also defined
                    // as page globals that forward to the bridge.
                    String js = "var openURI = function(data) {UDT.openUrl(data)};var matchURI = function(data) {UDT.matchUrl(data)};var links = document.querySelectorAll('a')\n" +
                            "\u00a0 \u00a0 Array.prototype.forEach.call(links, function (link) {\n" +
                            "var udtP = link.href;link.href = 'javascript::';\u00a0 \u00a0 \u00a0 \u00a0 link.addEventListener('click', function () {\n" +
                            "\u00a0 \u00a0 \u00a0 \u00a0 \u00a0 \u00a0 UDT.matchUrl(udtP)\u00a0 \u00a0 \u00a0 \u00a0 })\n" +
                            "\u00a0 \u00a0 })";
                    mWebEngine.executeScript(js);
                }
            }
        });

        mWebEngine.setOnError(new EventHandler<WebErrorEvent>() {
            @Override
            public void handle(WebErrorEvent event) {

            }
        });

        // Child order is back row (0), title (1), subtitle (2), web view (3). show relies on index
        // 2 when it re-inserts the subtitle.
        getChildren().addAll(mTitleLabel, mSubTitleLabel, mWebView);
        // The web view takes all remaining vertical space.
        VBox.setVgrow(mWebView, Priority.ALWAYS);
    }

    public void show(String title, String subTitle, String content) {
        if (title != null)
            mTitleLabel.setText(title.trim());
        // A null or empty subtitle removes the label. Removing a node that is already absent does
        // nothing.
        if (subTitle != null && subTitle.length() > 0) {
            // The guard matters because adding the same node twice to a parent's children throws.
            if (!getChildren().contains(mSubTitleLabel)) {
                getChildren().add(2, mSubTitleLabel);
                VBox.setMargin(mSubTitleLabel, new Insets(2, 0, 0, 0));
            }
            // Trimmed and wrapped in brackets, so " note " is shown as "(note)".
            mSubTitleLabel.setText("(" + subTitle.trim() + ")");

        } else {
            getChildren().remove(mSubTitleLabel);
        }
        // Null content keeps the page that is currently loaded.
        if (content != null) {
            mWebEngine.loadContent(content.trim());
        }
    }

    public void setOnCallback(OnCallback callback) {
        this.mOnCallback = callback;
    }
}
