/*
 * Builds a panel that shows the running app version, starts an asynchronous upgrade check as soon
 * as it is constructed, and rewrites its labels and button when the result arrives. initInfo
 * enqueues the request, and both the response and failure callbacks post their work to the JavaFX
 * application thread before calling refreshUI. The download URL from a successful response is kept
 * in a field and read later by the button handler, which opens an upgrade dialog with it. The
 * button stays disabled until refreshUI sees a server version that differs from the local one.
 */
package com.zaltalix.udt.knowledgelibrary;

import com.zaltalix.udt.api.ApiManager;
import com.zaltalix.udt.api.GetUpgradeReq;
import com.zaltalix.udt.api.GetUpgradeRes;
import com.zaltalix.udt.api.UpgradeInfo;
import com.zaltalix.udt.main.MainView;
import com.zaltalix.udt.main.UpgradeAppDialog;
import com.zaltalix.udt.util.AppUtil;

import javafx.application.Platform;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.geometry.Insets;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.layout.VBox;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AppUpgradeView extends VBox {

    private Label mTitleLabel;
    private Button mUpgradeButton;
    private Label mNewVersionDetailLabel;
    /**
     * Written on the FX thread when the response carries upgrade info, and read by the button
     * handler.
     */
    private String newVersionUrl;

    public AppUpgradeView() {
        getStylesheets().add("com/zaltalix/udt/knowledgelibrary/app_upgrade.css");
        setId("root");

        mTitleLabel = new Label();
        mTitleLabel.setId("title");
        mTitleLabel.setText("当前版本为: v" + AppUtil.getAppVersion());

        mUpgradeButton = new Button();
        mUpgradeButton.setId("upgrade");
        mUpgradeButton.setText("正在检查更新...");
        mUpgradeButton.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent event) {
                // Passes whatever URL the most recent check stored. A disabled JavaFX button fires
                // no action, so clicks cannot reach this handler before refreshUI enables it.
                new UpgradeAppDialog(newVersionUrl, false).show();
            }
        });
        // Stays disabled while the check runs. refreshUI alone decides whether to enable it.
        mUpgradeButton.setDisable(true);

        mNewVersionDetailLabel = new Label();
        mNewVersionDetailLabel.setWrapText(true);
        mNewVersionDetailLabel.setId("detail");

        VBox.setMargin(mTitleLabel, new Insets(0, 0, 12, 0));
        VBox.setMargin(mUpgradeButton, new Insets(0, 0, 12, 0));

        getChildren().add(mTitleLabel);
        getChildren().add(mUpgradeButton);
        getChildren().add(mNewVersionDetailLabel);

        // Each new instance sends its own request, so creating the view always triggers a network
        // call.
        initInfo();
    }

    /**
     * Public, so calling it again re-runs the check and overwrites the labels when the new result
     * lands.
     */
    public void initInfo() {
        ApiManager.getInstance()
                .getUpgrade(new GetUpgradeReq())
                .enqueue(new Callback<GetUpgradeRes>() {
                    @Override
                    public void onResponse(Call<GetUpgradeRes> call, final Response<GetUpgradeRes> response) {
                        // Scene-graph nodes may only be changed on the JavaFX application thread,
                        // so all handling is posted there.
                        Platform.runLater(new Runnable() {
                            @Override
                            public void run() {
                                if (response.isSuccessful()) {
                                    GetUpgradeRes res = response.body();
                                    // Requires both HTTP success and the body's own success flag.
                                    // A successful body with no data is shown as up to date.
                                    if (res != null && res.isSuccessful()) {
                                        UpgradeInfo info = res.getData();
                                        if (info != null) {
                                            newVersionUrl = info.getDownloadUrl();
                                            refreshUI(info.getUDTVersion(), info.getUpdateDetail());
                                        } else {
                                            refreshUI(null, null);
                                        }
                                    } else if (res != null && res.getErrCode() == 301 && "登录过期，请重新登录".equals(res.getErrMsg())) {
                                        MainView.getInstance().onSessionOut();
                                    } else {
                                        // Every other error response falls back to the up-to-date
                                        // display.
                                        refreshUI(null, null);
                                    }
                                } else {
                                    refreshUI(null, null);
                                }
                            }
                        });
                    }

                    @Override
                    public void onFailure(Call<GetUpgradeRes> call, Throwable throwable) {
                        Platform.runLater(new Runnable() {
                            @Override
                            public void run() {
                                // A network failure is also shown as up to date rather than as an
                                // error.
                                refreshUI(null, null);
                            }
                        });
                    }
                });
    }

    /**
     * Any server version that is not string-equal to the local one counts as an upgrade, including
     * an older one, and "1.2" vs "1.2.0" would differ. A null version selects the up-to-date
     * branch.
     */
    private void refreshUI(String newVersion, String content) {
        String currentVersion = AppUtil.getAppVersion();
        if (newVersion != null && !currentVersion.equals(newVersion)) {
            mTitleLabel.setText(String.format("最新版本v%s, 当前版本v%s", newVersion, currentVersion));
            mUpgradeButton.setText("立即更新");
            mUpgradeButton.setDisable(false);
            mNewVersionDetailLabel.setVisible(true);
            // Null content leaves an empty section under the header line.
            mNewVersionDetailLabel.setText(String.format("更新说明:\n%s", content != null ? content : ""));
        } else {
            mTitleLabel.setText(String.format("当前已是最新版本v%s", currentVersion));
            mUpgradeButton.setText("已是最新版本");
            mUpgradeButton.setDisable(true);
            // setVisible(false) hides the label, but the VBox still reserves its layout space.
            mNewVersionDetailLabel.setVisible(false);
        }
    }
}
