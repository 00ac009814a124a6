/*
 * Builds and runs the main window: a transparent, fixed-size 900 by 600 stage with a tab bar over
 * a card pane, plus an optional system tray icon that can show, hide or exit the app. start()
 * registers this object as the global callback, builds the UI, shows it, sets up the tray and the
 * net-state check when the platform has a tray, and then fires background calls that fetch trusted
 * sites, upload computer data and check for a forced upgrade. The close, logout and session-out
 * paths all end by either exiting the process or hiding this stage and opening a login window. The
 * saved close choice in the database decides whether the close button asks the user, exits or
 * hides to the tray.
 */
package com.zaltalix.udt.main;

import com.zaltalix.udt.App;
import com.zaltalix.udt.Config;
import com.zaltalix.udt.OnGlobalCallback;
import com.zaltalix.udt.api.ApiManager;
import com.zaltalix.udt.api.BaseRequest;
import com.zaltalix.udt.api.BaseResponse;
import com.zaltalix.udt.api.GetTrustedSitesRes;
import com.zaltalix.udt.api.GetUpgradeReq;
import com.zaltalix.udt.api.GetUpgradeRes;
import com.zaltalix.udt.api.UpgradeInfo;
import com.zaltalix.udt.api.UploadComputerDataReq;
import com.zaltalix.udt.bean.SystemTrayTable;
import com.zaltalix.udt.cardpane.CardPane;
import com.zaltalix.udt.computerinfo.ComputerInfoView;
import com.zaltalix.udt.computertest.ComputerTestView;
import com.zaltalix.udt.database.DBManager;
import com.zaltalix.udt.knowledgelibrary.KnowledgeLibraryView;
import com.zaltalix.udt.login.LoginView;
import com.zaltalix.udt.netstate.NetStateDisplayContext;
import com.zaltalix.udt.util.AppUtil;
import com.zaltalix.udt.util.DateUtil;
import com.zaltalix.udt.util.DragUtil;
import com.zaltalix.udt.util.IECheckUtil;
import com.zaltalix.udt.util.WinComputerInfoUtil;
import com.zaltalix.udt.view.AlertBox;
import com.zaltalix.udt.view.CloseChoiceView;

import java.awt.MenuItem;
import java.awt.PopupMenu;
import java.awt.SystemTray;
import java.awt.TrayIcon;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.image.BufferedImage;
import java.lang.module.ModuleDescriptor;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javafx.application.Application;
import javafx.application.Platform;
import javafx.scene.Scene;
import javafx.scene.image.Image;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.stage.Stage;
import javafx.stage.StageStyle;

import javax.imageio.ImageIO;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Also serves as the application's global callback, so onSessionOut is routed here once start()
 * has run.
 */
public class MainView extends Application implements OnGlobalCallback {

    private Stage mStage;
    private TabPane mTabPane;
    private CardPane mContentPane;
    private ComputerInfoView mComputerInfoView;
    private ComputerTestView mComputerTestView;
    private KnowledgeLibraryView mKnowledgeLibraryView;
    private ExecutorService mExecutor;
    /**
     * Stays null until enableTray adds it to the tray, and also if that step throws.
     */
    private TrayIcon trayIcon;

    public TrayIcon getTrayIcon() {
        return trayIcon;
    }

    private MainView() {
    }

    private static MainView instance;

    /**
     * Lazily creates one shared instance under a class lock on the first call; later calls return
     * that same object.
     */
    public static MainView getInstance() {
        if (instance == null) {
            synchronized (MainView.class) {
                if (instance == null) {
                    instance = new MainView();
                }
            }
        }
        return instance;
    }

    @Override
    public void start(Stage primaryStage) throws Exception {
        // Registered before any UI is built, so a session-out raised during startup already
        // reaches this view.
        App.setOnGlobalCallback(this);
        mStage = primaryStage;
        primaryStage.setResizable(false);
        // A transparent style has no native title bar, so closing, minimizing and dragging are
        // handled through the tab pane's own controls.
        primaryStage.initStyle(StageStyle.TRANSPARENT);
        primaryStage.getIcons().add(new Image(MainView.class.getResourceAsStream("UDT.png")));
        primaryStage.setTitle("UDT");

        VBox pane = new VBox();
        pane.setId("root");
        // Both panes must exist before they are added below; initTopPane's click listener refers
        // to mContentPane, which initContentPane sets right after.
        initTopPane(primaryStage);
        initContentPane();
        pane.getChildren().add(mTabPane);
        pane.getChildren().add(mContentPane);
        // The content pane takes all height left under the tab bar.
        VBox.setVgrow(mContentPane, Priority.ALWAYS);

        Scene scene = new Scene(pane, 900, 600);
        scene.getStylesheets().add("com/zaltalix/udt/main/main.css");
        scene.setFill(Color.TRANSPARENT);
        primaryStage.setScene(scene);

        new DragUtil(primaryStage, mTabPane);

        mContentPane.setStyle("-fx-font-family: 'Microsoft YaHei'");
        primaryStage.show();
        // The tray icon and the net-state check against Config.PORTAL are only set up when the
        // platform reports tray support, but the background tasks below run either way.
        if (SystemTray.isSupported()){
            enableTray(primaryStage);
            NetStateDisplayContext.getInstance().getNetCheckState().setNet(Config.PORTAL);
            NetStateDisplayContext.getInstance().netCheckTask();
        }
        doBackgroundTask();
    }

    /**
     * 启用托盘图标
     *
     * @param stage
     */
    private void enableTray(Stage stage) {
        // Builds a three-item tray menu whose items share one listener that tells them apart by
        // their label text, so each label constant must match the item it was built with.
        final String show = "显示";
        final String reset = "重置";
        final String exit = "退出";
        PopupMenu popupMenu = new PopupMenu();
        MenuItem openItem = new MenuItem(show);
        MenuItem resetItem = new MenuItem(reset);
        MenuItem quitItem = new MenuItem(exit);

        /**
         * 托盘事件监听：
         * 1、显示(显示主窗口)。
         * 2、重置(重新选择关闭方式)。
         * 3、退出。
         */
        ActionListener acl = (e) -> {
            MenuItem item = (MenuItem) e.getSource();
            // Turning off implicit exit keeps the JavaFX runtime alive when the stage is hidden,
            // so the app can live on in the tray.
            Platform.setImplicitExit(false);
            // AWT delivers tray events on its own thread, so every stage change is posted to the
            // JavaFX thread with runLater.
            if (item.getLabel().equals(exit)) {
                Platform.runLater(new Runnable() {
                    @Override
                    public void run() {
                        // The icon is removed before exiting so it does not linger in the tray;
                        // System.exit then ends any non-daemon threads, such as the background
                        // executor.
                        SystemTray.getSystemTray().remove(trayIcon);
                        Platform.exit();
                        System.exit(0);
                    }
                });
            }
            if (item.getLabel().equals(show)) {
                Platform.runLater(new Runnable() {
                    @Override
                    public void run() {
                        if (stage.isIconified()) {
                            stage.setIconified(false);
                        }
                        stage.show();
                    }
                });
            }
            if (item.getLabel().equals(reset)) {
                Platform.runLater(new Runnable() {
                    @Override
                    public void run() {
                        if (stage.isIconified()) {
                            stage.setIconified(false);
                        }
                        showCloseView(stage);
                    }
                });
            }
        };
        openItem.addActionListener(acl);
        quitItem.addActionListener(acl);
        resetItem.addActionListener(acl);
        popupMenu.add(openItem);
        popupMenu.add(resetItem);
        popupMenu.add(quitItem);
        try {
            // Failing to read the icon image or add it to the tray is printed and ignored; the
            // window keeps working without a tray icon.
            SystemTray tray = SystemTray.getSystemTray();
            BufferedImage image = ImageIO.read(MainView.class.getResourceAsStream("U16.png"));
            trayIcon = new TrayIcon(image, "UDT", popupMenu);
            trayIcon.setToolTip("UDT");
            tray.add(trayIcon);
            /**
             * 托盘图标鼠标事件监听
             *  左单击：显示 | 隐藏主窗口
             */
            trayIcon.addMouseListener(new MouseListener() {
                @Override
                public void mouseClicked(MouseEvent e) {
                    Platform.setImplicitExit(false);
                    // Any left click, single or double, toggles the window: a showing stage is
                    // hidden, a hidden one is shown.
                    if (e.getButton() == MouseEvent.BUTTON1 && e.getClickCount() > 0) {
                        // A minimized stage still counts as showing, so a left click on the tray
                        // icon while minimized restores it and then hides it.
                        if (stage.isShowing()) {
                            Platform.runLater(new Runnable() {
                                @Override
                                public void run() {
                                    if (stage.isIconified()) {
                                        stage.setIconified(false);
                                    }
                                    stage.hide();
                                }
                            });
                        } else {
                            Platform.runLater(new Runnable() {
                                @Override
                                public void run() {
                                    if (stage.isIconified()) {
                                        stage.setIconified(false);
                                    }
                                    stage.show();
                                }
                            });
                        }
                    }
                }

                @Override
                public void mousePressed(MouseEvent e) {

                }

                @Override
                public void mouseReleased(MouseEvent e) {

                }

                @Override
                public void mouseEntered(MouseEvent e) {

                }

                @Override
                public void mouseExited(MouseEvent e) {

                }
            });
        } catch (Exception e) {
            // Errors from reading the image or adding the icon end here, so trayIcon may still be
            // null afterwards.
            e.printStackTrace();
        }
    }

    /**
     * Shows the close-choice dialog, passing the saved row (possibly null) so the dialog can
     * preset its choices.
     */
    private void showCloseView(Stage stage) {
        SystemTrayTable table = DBManager.getInstance().getSystemTray();
        CloseChoiceView closeChoiceView = new CloseChoiceView();
        closeChoiceView.initView(new CloseChoiceView.OnButtonClickListener() {
            @Override
            public void onConfirm(int userChoice, int rememberChoice) {
                // Keeps the runtime alive in case the window is hidden to the tray below.
                Platform.setImplicitExit(false);
                //保存数据
                SystemTrayTable tray = new SystemTrayTable();
                tray.setUserChoice(userChoice);
                tray.setRememberChoice(rememberChoice);
                // Each confirm stores a new row with both choices; closeClick later reads whatever
                // getSystemTray returns to decide whether to ask again.
                DBManager.getInstance().addSystemTray(tray);
                /**
                 * 窗口变化
                 * 0、退出应用
                 * 其他、最小化至系统托盘
                 */
                if (userChoice == 0) {
                    // A choice of 0 means exit: App.close runs its cleanup first, then JavaFX and
                    // the JVM stop; any other value hides the window to the tray.
                    App.close();
                    Platform.exit();
                    System.exit(0);
                } else {
                    stage.hide();
                }
            }

            // Cancel does nothing, so the window stays as it was.
            @Override
            public void onCancel() {
            }
        }, table);
    }

    /**
     * Wires the tab bar: tab clicks switch cards, and the menu actions cover close, minimize and
     * logout.
     */
    private void initTopPane(Stage stage) {
        mTabPane = new TabPane();
        // Set here as well so that hiding or minimizing through these controls never ends the
        // runtime.
        Platform.setImplicitExit(false);
        mTabPane.setOnItemClickListener(new TabPane.OnItemClickListener() {
            @Override
            public void itemClick(int position) {
                // The tab position goes straight to showCard, so the order of the cards in
                // initContentPane must match the tab order.
                mContentPane.showCard(position);
            }
        });
        mTabPane.addMenuActionListener(new TabPane.OnMenuActionListener() {

            @Override
            public void closeClick() {
                // With no saved row, the user is asked; with one, rememberChoice 0 also means ask.
                SystemTrayTable table = DBManager.getInstance().getSystemTray();
                if (table != null) {
                    // Example: a row with rememberChoice 1 and userChoice 0 exits at once, while
                    // rememberChoice 1 and userChoice 2 hides to the tray without a prompt.
                    if (table.getRememberChoice() == 0) {
                        showCloseView(stage);
                    } else {
                        if (table.getUserChoice() == 0) {
                            App.close();
                            Platform.exit();
                            System.exit(0);
                        } else {
                            Platform.setImplicitExit(false);
                            stage.hide();
                        }
                    }

                } else {
                    showCloseView(stage);
                }
            }

            @Override
            public void minClick() {
                Platform.setImplicitExit(false);
                // Only minimizes; the tray icon and runtime are untouched.
                stage.setIconified(true);
            }

            @Override
            public void logout() {
                BaseRequest req = new BaseRequest();
                // The logout request is asynchronous; its result is handled on the JavaFX thread
                // through runLater.
                ApiManager.getInstance().logout(req).enqueue(new Callback<BaseResponse>() {
                    @Override
                    public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
                        Platform.runLater(new Runnable() {
                            @Override
                            public void run() {
                                // An unsuccessful HTTP status shows nothing; only a successful
                                // status with a failed or empty body shows an alert.
                                if (response.isSuccessful()) {
                                    BaseResponse res = response.body();
                                    if (res != null && res.isSuccessful()) {
                                        try {
                                            // Auto-login is cleared first so the next start shows
                                            // the login screen, then the tray icon is removed,
                                            // App.close runs, and a new login window opens on a
                                            // fresh Stage.
                                            DBManager.getInstance().setNotAutoLogin();
                                            //移除托盘
                                            if (SystemTray.isSupported()) {
                                                SystemTray.getSystemTray().remove(trayIcon);
                                            }
                                            App.close();
                                            stage.hide();
                                            new LoginView().start(new Stage());
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    } else {
                                        // Shows the server's error text, or a fixed message when
                                        // the body or its message is null.
                                        new AlertBox().display("提示", res == null || res.getErrMsg() == null ? "注销失败" : res.getErrMsg());
                                    }
                                }
                            }
                        });
                    }

                    @Override
                    public void onFailure(Call<BaseResponse> call, Throwable throwable) {
                        Platform.runLater(new Runnable() {
                            @Override
                            public void run() {
                                // A network failure always gets the fixed failure message.
                                new AlertBox().display("提示", "注销失败");
                            }
                        });
                    }
                });
            }
        });
    }

    /**
     * Cards are added in a fixed order (computer info, computer test, knowledge library) that tab
     * positions 0, 1 and 2 select.
     */
    private void initContentPane() {
        mContentPane = new CardPane();
        mComputerInfoView = new ComputerInfoView();
        mComputerTestView = new ComputerTestView();
        mKnowledgeLibraryView = new KnowledgeLibraryView();
        mContentPane.addCard(mComputerInfoView);
        mContentPane.addCard(mComputerTestView);
        mContentPane.addCard(mKnowledgeLibraryView);
    }

    /**
     * Starts three independent async jobs whose results never block the UI: the trusted-site list
     * is saved to the database, computer data is uploaded on a worker thread, and a forced upgrade
     * is offered if the server has a newer version.
     */
    private void doBackgroundTask() {
        // 获取白名单
        BaseRequest baseRequest = new BaseRequest();
        ApiManager.getInstance().getTrustedSites(baseRequest).enqueue(new Callback<GetTrustedSitesRes>() {
            @Override
            public void onResponse(Call<GetTrustedSitesRes> call, Response<GetTrustedSitesRes> response) {
                if (response.isSuccessful()) {
                    GetTrustedSitesRes res = response.body();
                    if (res != null && res.isSuccessful()) {
                        // Only a successful status with a successful body replaces the stored
                        // sites; failures are ignored.
                        DBManager.getInstance().updateAcceptedSites(res.getData());
                    }
                }
            }

            @Override
            public void onFailure(Call<GetTrustedSitesRes> call, Throwable throwable) {

            }
        });

        // 上报电脑信息
        if (mExecutor == null) {
            // Created only once, on the first call, and reused if this method runs again.
            mExecutor = Executors.newCachedThreadPool();
        }
        // Collecting the system details and building the request happen on the pool thread, not
        // the JavaFX thread.
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                UploadComputerDataReq req = new UploadComputerDataReq();
                Calendar calendar = Calendar.getInstance();
                // The zone and daylight offsets are subtracted to get UTC: in a zone eight hours
                // ahead with no daylight offset, offset is 28,800,000 ms, so timeUTC is eight
                // hours earlier than timeLocal.
                int offset = calendar.get(Calendar.ZONE_OFFSET) + calendar.get(Calendar.DST_OFFSET);
                calendar.add(Calendar.MILLISECOND, -offset);
                long timeUTC = calendar.getTimeInMillis();
                long timeLocal = System.currentTimeMillis();

                req.setOSVersion(WinComputerInfoUtil.getOSVersion());
                List<String> sites = new IECheckUtil().getLocalAcceptSites();
                // Sites are joined with a comma after each item, so ["a", "b"] becomes "a,b," and
                // a null list becomes an empty string.
                StringBuffer sb = new StringBuffer();
                if (sites != null) {
                    for (String item : sites) {
                        sb.append(item).append(",");
                    }
                }
                req.setListStation(sb.toString());
                String appVersion = AppUtil.getAppVersion();
                req.setSubLoginTime(DateUtil.getTimeStampForPortal(timeLocal));
                req.setMacAddress(WinComputerInfoUtil.getMacAddress());
                req.setIEVersion(WinComputerInfoUtil.getIEVersion());
                // Only the first element of the returned pair is sent as the IP address.
                req.setIpAddress(WinComputerInfoUtil.getIpAndGateway()[0]);
                req.setUDTVersion(appVersion);
                req.setClientType("UDT");
                req.setUserId(DBManager.getInstance().getName());
                req.setUTCTime(DateUtil.getTimeStampForPortal(timeUTC));
                // The upload result is ignored on both success and failure.
                ApiManager.getInstance().uploadComputerData(req).enqueue(new Callback<BaseResponse>() {
                    @Override
                    public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {

                    }

                    @Override
                    public void onFailure(Call<BaseResponse> call, Throwable throwable) {

                    }
                });

            }
        });

        // The reply is handled on the JavaFX thread because it may open dialogs.
        ApiManager.getInstance().getUpgrade(new GetUpgradeReq()).enqueue(new Callback<GetUpgradeRes>() {
            @Override
            public void onResponse(Call<GetUpgradeRes> call, Response<GetUpgradeRes> response) {
                Platform.runLater(new Runnable() {
                    @Override
                    public void run() {
                        if (response.isSuccessful()) {
                            GetUpgradeRes res = response.body();
                            if (res != null && res.isSuccessful()) {
                                UpgradeInfo info = res.getData();
                                if (info != null) {
                                    // Only a forced upgrade is offered; a response without the
                                    // coercion flag does nothing here.
                                    if (info.isCoercion()) {
                                        String currentVersion = AppUtil.getAppVersion();
                                        // Versions are compared part by part, so "1.2.9" is lower
                                        // than "1.2.10" and the alert is shown; Version.parse
                                        // throws on a string it cannot read, and then no alert
                                        // appears.
                                        if (ModuleDescriptor.Version.parse(currentVersion).compareTo(ModuleDescriptor.Version.parse(info.getUDTVersion())) < 0) {
                                            AlertBox alertBox = new AlertBox();
                                            alertBox.display("升级", "新版本: " + info.getUDTVersion() + "\n版本说明: " + info.getUpdateDetail(), AlertBox.TYPE_ALERT, new AlertBox.OnAlertClickListener() {
                                                @Override
                                                public void onConfirm() {
                                                    // Confirm opens the download dialog for the server's
                                                    // URL; cancel leaves the current version running.
                                                    new UpgradeAppDialog(info.getDownloadUrl(), true).show();
                                                }

                                                @Override
                                                public void onCancel() {

                                                }
                                            });
                                        }
                                    }
                                }
                            }
                        }

                    }
                });
            }

            @Override
            public void onFailure(Call<GetUpgradeRes> call, Throwable throwable) {

            }
        });
    }

    // session 过期，强制跳到登录界面
    @Override
    public void onSessionOut() {
        // Once confirmed, the app cleans up, drops the tray icon, hides the main stage and opens a
        // new login window; cancel leaves everything as is.
        new AlertBox().display("警告", "登录过期，请重新登录", AlertBox.TYPE_ALERT, new AlertBox.OnAlertClickListener() {
            @Override
            public void onConfirm() {
                App.close();
                if (SystemTray.isSupported()) {
                    SystemTray.getSystemTray().remove(trayIcon);
                }
                // mStage is null until start() has run, so the hide is skipped in that case.
                if (mStage != null) {
                    mStage.hide();
                }
                try {
                    new LoginView().start(new Stage());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onCancel() {

            }
        });

    }

    /**
     * Can be called from any thread because the work is posted to the JavaFX thread; it relies on
     * mStage, so start() must have run first.
     */
    public void showMainView() {
        Platform.setImplicitExit(false);
        // The stage is restored from minimized before show so it comes back at normal size.
        Platform.runLater(new Runnable() {
            @Override
            public void run() {
                if (mStage.isIconified()) {
                    mStage.setIconified(false);
                }
                mStage.show();
            }
        });
    }
}
