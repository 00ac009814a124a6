/*
 * Shows one notice: a title label above a WebView whose HTML is fetched from the server by notice
 * id. show() clears the page, records the id and asks for the detail; replies are handled on the
 * JavaFX thread and dropped if a newer notice was asked for in the meantime. After each page
 * loads, a bridge object is attached to the page and every link is rerouted so its click goes to
 * the bridge rather than loading inside the WebView. openUrl opens a given address in the system
 * browser.
 */
package com.zaltalix.udt.main;

import com.zaltalix.udt.api.ApiManager;
import com.zaltalix.udt.api.GetNoticeDetailReq;
import com.zaltalix.udt.api.GetNoticeDetailRes;
import com.zaltalix.udt.api.NoticeDetail;
import com.zaltalix.udt.util.JSBridgeUtil;
import com.zaltalix.udt.util.PictureUtil;

import java.awt.Desktop;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;

import javafx.application.Platform;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.concurrent.Worker;
import javafx.event.EventHandler;
import javafx.geometry.Insets;
import javafx.scene.control.Label;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;
import javafx.scene.web.WebEngine;
import javafx.scene.web.WebErrorEvent;
import javafx.scene.web.WebView;

import netscape.javascript.JSObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class NoticeDetailView extends VBox {

    private Label mTitleLabel;
    private WebView mWebView;
    private WebEngine mWebEngine;
    /**
     * One bridge instance is reused across all page loads and is attached again after each one.
     */
    private JSBridgeUtil mBridge = new JSBridgeUtil();
    private long mNoticeId; // the notice last asked for; an older notice's reply is dropped

    public NoticeDetailView() {
        setPadding(new Insets(0, 2, 0, 2));
        mTitleLabel = new Label();
        mTitleLabel.setStyle("-fx-font-size: 18px");
        mTitleLabel.setPadding(new Insets(6, 0, 4, 6));
        mWebView = new WebView();
        mWebEngine = mWebView.getEngine();
        mWebEngine.setJavaScriptEnabled(true);
        Worker<Void> worker = mWebEngine.getLoadWorker();
        // The load worker reaches SUCCEEDED once for every completed load, so the bridge and link
        // handlers are set up again on each new page.
        worker.stateProperty().addListener(new ChangeListener<Worker.State>() {
            @Override
            public void changed(ObservableValue<? extends Worker.State> observable, Worker.State oldValue, Worker.State newValue) {
                if (newValue == Worker.State.SUCCEEDED) {
                    JSObject window = (JSObject) mWebEngine.executeScript("window");
                    // The bridge is exposed to the page's scripts as the global name UDT.
                    window.setMember("UDT", mBridge);
                    // 拦截页面中所有链接的点击，交给 UDT 桥接对象处理
                    String js = "var openURI = function(data) {UDT.openUrl(data)};" +
                            "var matchURI = function(data) {UDT.matchUrl(data)};" +
                            "var links = document.querySelectorAll('a')\n" +
                            "\u00a0 \u00a0 Array.prototype.forEach.call(links, function (link) {\n" +
                            "var udtP = link.href;" +
                            "link.href = 'javascript::';" +
                            "\u00a0 \u00a0 \u00a0 \u00a0 link.addEventListener('click', function () {\n" +
                            "\u00a0 \u00a0 \u00a0 \u00a0 \u00a0 \u00a0 UDT.matchUrl(udtP)" +
                            "\u00a0 \u00a0 \u00a0 \u00a0 })\n" +
                            "\u00a0 \u00a0 })";

                    // The script stores each link's original href, replaces it with a no-op so
                    // clicking does not navigate, and adds a click handler that passes the stored
                    // address to UDT.matchUrl.
                    mWebEngine.executeScript(js);
                }
            }
        });
        // Page errors are accepted and ignored, so a bad page just stays as it loaded.
        mWebEngine.setOnError(new EventHandler<WebErrorEvent>() {
            @Override
            public void handle(WebErrorEvent event) {

            }
        });
        getChildren().addAll(mTitleLabel, mWebView);
        VBox.setVgrow(mWebView, Priority.ALWAYS);
    }

    /**
     * Clears the old page at once so stale content is not shown while the new detail loads;
     * mNoticeId is set before the request so the reply check compares against this call.
     */
    public void show(final long noticeId, String title) {
        if (title != null) {
            mTitleLabel.setText(title);
        }
        mWebEngine.load(null);
        mNoticeId = noticeId;
        // The new thread only posts back to the JavaFX thread, so the request itself is enqueued
        // from the JavaFX thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Platform.runLater(new Runnable() {
                    @Override
                    public void run() {
                        GetNoticeDetailReq req = new GetNoticeDetailReq();
                        req.setNoticeId(noticeId);
                        ApiManager.getInstance().getNoticeDetail(req).enqueue(new Callback<GetNoticeDetailRes>() {
                            @Override
                            public void onResponse(Call<GetNoticeDetailRes> call, Response<GetNoticeDetailRes> response) {
                                Platform.runLater(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Example: show(5) then show(7) before 5's reply arrives;
                                        // that reply sees mNoticeId 7, not 5, and is dropped.
                                        if (noticeId != mNoticeId) {
                                            return;
                                        }
                                        String content = null;
                                        if (response.isSuccessful()) {
                                            GetNoticeDetailRes res = response.body();
                                            if (res != null) {
                                                NoticeDetail d = res.getData();
                                                if (d != null) {
                                                    // HTML that markMatch accepts is rewritten by
                                                    // formatContent; other HTML is used as sent.
                                                    if (PictureUtil.markMatch(d.getHtmlBody())) {
                                                        content = PictureUtil.formatContent(d.getHtmlBody());
                                                        System.out.println("content: " + content);
                                                    } else {
                                                        content = d.getHtmlBody();
                                                        System.out.println("content: " + content);
                                                    }
                                                    // The processed HTML is written back into the
                                                    // response object, which is not used again
                                                    // afterwards.
                                                    d.setHtmlBody(content);
                                                }
                                            }
                                        }
                                        // A failed status, an empty body or missing data leaves
                                        // content null, which blanks the page.
                                        loadContent(content);
                                    }
                                });

                            }

                            @Override
                            public void onFailure(Call<GetNoticeDetailRes> call, Throwable throwable) {
                                Platform.runLater(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (noticeId != mNoticeId) {
                                            return;
                                        }
                                        // On a network failure a fixed message is shown as the
                                        // page content, unless a newer notice was asked for.
                                        loadContent("无法获取公告信息");
                                    }
                                });

                            }
                        });
                    }
                });
            }
        }).start();
    }

    /**
     * Null content loads a blank page; any other string is rendered as HTML.
     */
    private void loadContent(String content) {
        if (content != null) {
            mWebEngine.loadContent(content);
        } else {
            mWebEngine.load(null);
        }
    }

    /**
     * Runs on the JavaFX thread; a malformed address or a browser launch failure is printed and
     * the call simply returns.
     */
    public void openUrl(String url) {
        Platform.runLater(new Runnable() {
            @Override
            public void run() {
                URI uri = null;
                try {
                    uri = new URI(url);
                    Desktop.getDesktop().browse(uri);
                } catch (URISyntaxException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });
    }

}
