/*
 * Runs a desktop scan of up to three checks and shows each as a table of rows that update as
 * results arrive. The three checks are trusted sites fetched from the remote API and tested with
 * IECheckUtil, a network check against the host part of Config.PORTAL, and two Citrix component
 * checks. startCheck lays out the chosen sections, seeds observable row lists and launches each
 * check on a cached thread pool; results come back through listeners and are applied on the FX
 * thread with Platform.runLater. Three finished flags gate checkFinished, which calls stopCheck to
 * swap the buttons and save a ScanData record once every chosen section has ended. fixError then
 * repairs the rows the scan flagged and reports progress by comparing mFixedCount with mErrCount.
 */
package com.zaltalix.udt.computertest;

import com.zaltalix.udt.Config;
import com.zaltalix.udt.Config.CheckType;
import com.zaltalix.udt.api.ApiManager;
import com.zaltalix.udt.api.BaseRequest;
import com.zaltalix.udt.api.GetTrustedSitesRes;
import com.zaltalix.udt.api.ListForRecommend;
import com.zaltalix.udt.bean.ScanData;
import com.zaltalix.udt.database.DBManager;
import com.zaltalix.udt.listener.OnCitrixCheckListener;
import com.zaltalix.udt.main.MainView;
import com.zaltalix.udt.netcheck.NetCheckUtil;
import com.zaltalix.udt.shell.ShellUtil;
import com.zaltalix.udt.util.CitrixCheckUtil;
import com.zaltalix.udt.util.DateUtil;
import com.zaltalix.udt.util.IECheckUtil;
import com.zaltalix.udt.util.LogUtil;
import com.zaltalix.udt.util.WinCitrixCheckUtil;

import java.awt.Desktop;
import java.net.URI;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javafx.application.Platform;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.Separator;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;
import javafx.util.Callback;

import org.apache.log4j.Logger;

import retrofit2.Call;
import retrofit2.Response;

/**
 * A BorderPane whose top holds the state image, status labels and action controls, and whose
 * center scrolls a grid of section views; getInstance serves one shared view, though the
 * constructor is public as well.
 */
public class CheckingView extends BorderPane{

    //每一项高度
    private static final int ACCEPT_SITE_ITEM_HEIGHT = 30;
    /**
     * Per-row heights are multiplied by a table's row count to set its height; the Citrix table
     * always has two rows, so it gets 2 × 80 = 160.
     */
    private static final int NET_ITEM_HEIGHT = 70;
    private static final int CITRIX_ITEM_HEIGHT = 80;

    /**
     * Log4j logger used for debug traces of the trusted-site check.
     */
    Logger log=Logger.getLogger(CheckingView.class);

    /*** top nodes ***/
    private Label mTopStateLabel;
    private ImageView mTopStateImg;
    private HBox mTopStateTipBox;
    private Label mFixResultLabel;
    private Label mTimeLabel;
    private Label mScanCountLabel;
    private Label mErrCountLabel;

    /**
     * Holds the action controls for the current phase: the cancel button while scanning, and the
     * fix button and rescan label afterwards; they are added and removed rather than hidden.
     */
    private VBox mTopRightBox;
    private Button mCancelButton;
    private Button mFixButton;
    private Label mRescanButton;
    /*** top nodes ***/

    /*** 用时控制 ***/
    private TimerUtil mTimerUtil;
    /*** 用时控制 ***/

    /*** content nodes~ ***/
    private GridPane mCheckAcceptSiteView;
    private GridPane mCheckNetView;
    private GridPane mCheckCitrixView;
    /**
     * Both Citrix hint labels stay hidden until checkCitrix receives a recommendation that carries
     * a download URL.
     */
    private Label mCitrixNewVersionTip; //推荐版本
    private Label mDownloadCitrix; //Citrix下载链接提示
    private HBox mResetIEBox;
    private Label mResetIEButton;
    private TableView<AcceptSiteState> mAcceptSiteTableView; //受信站点列表
    private TableView<NetCheckState> mNetCheckTableView; //网络连接检测列表
    private TableView<CitrixCheckState> mCitrixCheckTableView; //CITRIX组件检测列表
    /*** content nodes~ ***/

    private boolean isCheckIE;
    /**
     * Keep the selection passed to the last startCheck; stopCheck and fixError read them to decide
     * what to save, show and repair.
     */
    private boolean isCheckNet;
    private boolean isCheckCitrix;

    /**
     * The chosen section views fill rows from 0 in a fixed order, so a section left out leaves no
     * empty row.
     */
    private GridPane mContentPane;

    /**
     * getCheckData builds a new list for each chosen section and only clears the list of a section
     * that was not chosen, so after a scan an unchosen section has an empty list or null, never
     * stale rows.
     */
    private ObservableList<AcceptSiteState> mAcceptSiteStates;
    private ObservableList<NetCheckState> mNetCheckStates;
    private ObservableList<CitrixCheckState> mCitrixCheckStates;

    /**
     * Rebuilt by each startCheck after the previous pool is shut down; every check body is
     * submitted here, and stopCheck shuts it down.
     */
    private ExecutorService mExecutor;

    /**
     * True while a scan runs; the network chain and the trusted-site loop test it before touching
     * rows, so their results are dropped after a cancel or once fixError starts.
     */
    private boolean isChecking;

    /**
     * mScanTotal is recomputed from the list sizes on each tip update; mErrCount is raised only by
     * the trusted-site and Citrix callbacks, never by the network check.
     */
    private int mScanTotal;
    private int mErrCount;

    //检测工具
    private IECheckUtil mIECheckUtil;
    /**
     * A new instance of each utility is made per run: mIECheckUtil on a pool thread in checkIE,
     * the others in checkNet and checkCitrix.
     */
    private NetCheckUtil mNetCheckUtil;
    private CitrixCheckUtil mCitrixCheckUtil;

    /**
     * Each becomes true when its section ends, or at once when the section was not chosen;
     * checkFinished waits for all three.
     */
    private boolean mNetCheckFinished;
    private boolean mCitrixCheckFinished;
    private boolean mIECheckFinished; //信任站点检测结束

    //一键修复点击后citrix组件是否已经处理
    private boolean mCitrixFixed;

    //一键修复时，记录是否全部修复成功
    private boolean mFixSuccess = true;

    /**
     * Field initializers run in order, so this starts as 0 (mErrCount is still 0), and fixError
     * resets it to 0 before each repair.
     */
    int mFixedCount = mErrCount;

    private static CheckingView INSTANCE;
    /**
     * Creates the shared view on the first call, checking the field again under the class lock
     * before constructing it.
     */
    public static CheckingView getInstance() {
        if (INSTANCE == null) {
            synchronized (CheckingView.class) {
                if (INSTANCE == null) {
                    INSTANCE = new CheckingView();
                }
            }
        }
        return INSTANCE;
    }

    /**
     * Builds the top bar and the empty scrolling content, then a TimerUtil whose tick callback
     * shows elapsed time; the timer starts only when startCheck calls startTimeUpdate.
     */
    public CheckingView() {
        this.setId("checking");
        this.getStylesheets().add("com/zaltalix/udt/computertest/checking.css");
        this.setPadding(new Insets(30, 8, 30, 8));

        initTopView();

        initContentView();

        mTimerUtil = new TimerUtil(new TimerUtil.OnTimerCallback() {
            @Override
            public void update(int minute, int second) {
                String minuteStr;
                // Pads to two digits, e.g. 1 minute 5 seconds shows as "01:05".
                if (minute >= 10) {
                    minuteStr = minute + "";
                } else {
                    minuteStr = "0" + minute;
                }
                String secondStr;
                if (second >= 10) {
                    secondStr = second + "";
                } else {
                    secondStr = "0" + second;
                }

                // The label may only be changed on the FX thread, so each tick posts its update
                // there; the null test covers a tick that arrives while the view is still being
                // built.
                Platform.runLater(new Runnable() {
                    @Override
                    public void run() {
                        if (mTimeLabel != null) {
                            mTimeLabel.setText("用时: " + minuteStr + ":" + secondStr);
                        }
                    }
                });

            }
        });

    }

    /**
     * Lays out the state image, a tip column (status label over the time, scan and error counts)
     * and a right-hand control column; the controls are created here, but mTopRightBox starts
     * empty until startCheck or stopCheck inserts them.
     */
    private void initTopView() {
        VBox topView = new VBox();
        topView.setAlignment(Pos.CENTER);
        topView.setPadding(new Insets(6, 20, 6, 20));

        HBox box = new HBox();
        box.setAlignment(Pos.CENTER);
        box.setSpacing(40);
        mTopStateImg = new ImageView();
        box.getChildren().add(mTopStateImg);
        VBox tipBox = new VBox();
        tipBox.setAlignment(Pos.CENTER_LEFT);
        mTopStateLabel = new Label();

        mTopStateLabel.setId("tip");
        mTopStateLabel.setPadding(new Insets(8, 0, 8, 0));
        tipBox.getChildren().add(mTopStateLabel);
        mTopStateTipBox = new HBox();
        mTopStateTipBox.setSpacing(12);
        mTopStateTipBox.setAlignment(Pos.CENTER_LEFT);
        mTimeLabel = new Label();
        mTimeLabel.setId("timeLabel");
        HBox.setHgrow(mTimeLabel, Priority.ALWAYS);

        mTopStateTipBox.getChildren().add(mTimeLabel);
        mScanCountLabel = new Label();
        mScanCountLabel.setId("scanCountLabel");

        mTopStateTipBox.getChildren().add(mScanCountLabel);
        mErrCountLabel = new Label();
        mErrCountLabel.setId("errCountLabel");
        mTopStateTipBox.getChildren().add(mErrCountLabel);
        tipBox.getChildren().add(mTopStateTipBox);

        box.getChildren().add(tipBox);
        mTopRightBox = new VBox();
        mTopRightBox.setAlignment(Pos.CENTER);
        mTopRightBox.setSpacing(6);
        mCancelButton = new Button("取消扫描");
        mCancelButton.setId("cancelScan");
        mCancelButton.setPadding(new Insets(6, 16, 6, 16));
        // Cancel ends the scan through stopCheck, which also saves a record of the partial
        // results, and then asks the listener to go home.
        mCancelButton.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent event) {
                stopCheck();
                if (mListener != null) {
                    mListener.goHome();
                }
            }
        });
        mFixButton = new Button("一键修复");
        mFixButton.setId("one_fix");
        mFixButton.setPadding(new Insets(6, 16, 6, 16));
        mFixButton.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent event) {
                fixError();
            }
        });
        mRescanButton = new Label("重新扫描");
        mRescanButton.setId("rescan");
        mRescanButton.setPadding(new Insets(6, 16, 6, 16));
        // Rescan only navigates home; a new scan begins when startCheck is called again.
        mRescanButton.setOnMouseClicked(new EventHandler<MouseEvent>() {
            @Override
            public void handle(MouseEvent event) {
                if (mListener != null) {
                    mListener.goHome();
                }
            }
        });
        box.getChildren().add(mTopRightBox);

        topView.getChildren().add(box);

        Separator separator = new Separator();
        separator.setPadding(new Insets(20, 90, 20, 90));
        topView.getChildren().add(separator);

        this.setTop(topView);

    }

    /**
     * fitToWidth stretches the grid to the viewport width, so only the vertical direction scrolls
     * when the sections are tall.
     */
    private void initContentView() {
        mContentPane = new GridPane();
        mContentPane.setPadding(new Insets(0, 90, 0, 90));
        mContentPane.setVgap(10);
        mContentPane.setAlignment(Pos.CENTER);

        ScrollPane scrollPane = new ScrollPane();
        scrollPane.setFitToWidth(true);

        scrollPane.setContent(mContentPane);

        this.setCenter(scrollPane);
    }

    /**
     * 初始化受信站点view
     */
    private void initAcceptSiteView() {
        // Builds a new trusted-site section for each scan: icon in column 0, title and separator
        // in column 1 row 0, table in column 1 row 1; any list from an earlier scan is emptied
        // first.
        if (mAcceptSiteStates != null) {
            mAcceptSiteStates.clear();
        }
        mCheckAcceptSiteView = new GridPane();
        mCheckAcceptSiteView.setMinWidth(600);
        mCheckAcceptSiteView.setPrefWidth(600);
        mCheckAcceptSiteView.setHgap(10);

        ImageView imageView = new ImageView(new Image("com/zaltalix/udt/computertest/checking_ie.png"));
        mCheckAcceptSiteView.add(imageView, 0, 0);
        VBox vBox = new VBox();
        vBox.setAlignment(Pos.CENTER_LEFT);
        vBox.setSpacing(4);
        HBox hBox = new HBox();
        hBox.setAlignment(Pos.CENTER_LEFT);

        Label label = new Label("受信站点");
        label.setId("check_accept_site_label");

        mResetIEBox = new HBox();
        mResetIEBox.setAlignment(Pos.CENTER_RIGHT);
        mResetIEBox.setPadding(new Insets(0, 24, 0, 0));
        mResetIEButton = new Label("IE重置");
        mResetIEButton.setId("resetIE-button");
        mResetIEButton.setPadding(new Insets(0, 12, 0, 12));
        // The IE reset runs a shell command on its own thread so the FX thread is not blocked
        // while it executes.
        mResetIEButton.setOnMouseClicked(new EventHandler<MouseEvent>() {
            @Override
            public void handle(MouseEvent event) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        ShellUtil.cmd("RunDll32.exe InetCpl.cpl,ResetIEtoDefaults");
                    }
                }).start();
            }
        });
        mResetIEBox.getChildren().add(mResetIEButton);
        HBox.setHgrow(mResetIEBox, Priority.ALWAYS);
        hBox.getChildren().addAll(label, mResetIEBox);

        // Hidden during the scan; stopCheck shows it when the trusted-site section was chosen.
        mResetIEBox.setVisible(false);

        vBox.getChildren().add(hBox);

        Separator separator = new Separator();
        vBox.getChildren().add(separator);

        mCheckAcceptSiteView.add(vBox, 1, 0);

        mAcceptSiteTableView = new TableView<AcceptSiteState>();
        mAcceptSiteTableView.setPlaceholder(new Label("空"));
        hideTableViewHeader(mAcceptSiteTableView);
        TableColumn<AcceptSiteState, AcceptSiteCell> column = new TableColumn<AcceptSiteState,AcceptSiteCell>("label");
        column.setPrefWidth(mAcceptSiteTableView.getPrefWidth() -2 );
        // The constrained policy makes the single column fill the table width, so the header-less
        // table reads as a plain list.
        mAcceptSiteTableView.setColumnResizePolicy(TableView.CONSTRAINED_RESIZE_POLICY);
        // Each row's value is a new cell node wrapped in a property; its listener watches only the
        // state text, and it reads stateType inside a later runLater, so a stateType set just
        // after state on the same FX pass is still shown.
        column.setCellValueFactory(
                new Callback<TableColumn.CellDataFeatures<AcceptSiteState, AcceptSiteCell>, ObservableValue<AcceptSiteCell>>() {
                    @Override
                    public ObservableValue<AcceptSiteCell> call(TableColumn.CellDataFeatures<AcceptSiteState, AcceptSiteCell> param) {
                        final AcceptSiteState item = param.getValue();
                        final AcceptSiteCell cell = new AcceptSiteCell(item.getSite(), item.getState());
                        param.getValue().stateProperty().addListener(new ChangeListener<String>() {
                            @Override
                            public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
                                Platform.runLater(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Trusted-site cells have no detail line, so an empty
                                        // result is passed.
                                        cell.updateState(item.getState(), item.getStateType(), "");
                                    }
                                });
                            }
                        });
                        return new SimpleObjectProperty<>(cell);
                    }
                }
        );
        mAcceptSiteTableView.setEditable(false);
        mAcceptSiteTableView.getColumns().addAll(column);
        GridPane.setHgrow(mAcceptSiteTableView, Priority.ALWAYS);
        mCheckAcceptSiteView.add(mAcceptSiteTableView, 1, 1);
    }

    /**
     * 初始化网络检测view
     */
    private void initNetCheckView() {
        // Same layout as the trusted-site section, without the reset control; each scan replaces
        // the grid and empties the previous row list.
        if (mNetCheckStates != null) {
            mNetCheckStates.clear();
        }
        mCheckNetView = new GridPane();
        mCheckNetView.setMinWidth(600);
        mCheckNetView.setPrefWidth(600);
        mCheckNetView.setHgap(10);

        ImageView imageView = new ImageView(new Image("com/zaltalix/udt/computertest/checking_net.png"));
        mCheckNetView.add(imageView, 0, 0);
        VBox vBox = new VBox();
        vBox.setAlignment(Pos.CENTER_LEFT);
        vBox.setSpacing(4);
        Label label = new Label("网络连通检测");
        label.setId("check_net_label");
        vBox.getChildren().add(label);

        Separator separator = new Separator();
        vBox.getChildren().add(separator);

        mCheckNetView.add(vBox, 1, 0);

        mNetCheckTableView = new TableView<NetCheckState>();
        mNetCheckTableView.setPlaceholder(new Label("空"));
        hideTableViewHeader(mNetCheckTableView);
        // Network cells pass the row's result text, so the loss and delay detail written by
        // doNetChecking appears under the state.
        TableColumn<NetCheckState, CheckingCell> column = new TableColumn<NetCheckState, CheckingCell>("label");
        column.setCellValueFactory(
                new Callback<TableColumn.CellDataFeatures<NetCheckState, CheckingCell>, ObservableValue<CheckingCell>>() {
                    @Override
                    public ObservableValue<CheckingCell> call(TableColumn.CellDataFeatures<NetCheckState, CheckingCell> param) {
                        final NetCheckState item = param.getValue();
                        final CheckingCell cell = new CheckingCell(item.getNet(), item.getState());
                        param.getValue().stateProperty().addListener(new ChangeListener<String>() {
                            @Override
                            public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
                                Platform.runLater(new Runnable() {
                                    @Override
                                    public void run() {
                                        cell.updateState(item.getState(), item.getStateType(), item.getResult());
                                    }
                                });
                            }
                        });
                        return new SimpleObjectProperty<>(cell);
                    }
                }
        );
        mNetCheckTableView.getColumns().addAll(column);
        GridPane.setHgrow(mNetCheckTableView, Priority.ALWAYS);
        mCheckNetView.add(mNetCheckTableView, 1, 1);
    }

    /**
     * 初始化citrix组件检测view
     */
    private void initCitrixCheckView() {
        // Same layout again, with the recommended-version tip and download link placed beside the
        // title in row 0.
        if (mCitrixCheckStates != null) {
            mCitrixCheckStates.clear();
        }
        mCheckCitrixView = new GridPane();
        mCheckCitrixView.setMinWidth(600);
        mCheckCitrixView.setPrefWidth(600);
        mCheckCitrixView.setHgap(10);

        ImageView imageView = new ImageView(new Image("com/zaltalix/udt/computertest/checking_citrix.png"));
        mCheckCitrixView.add(imageView, 0, 0);
        VBox vBox = new VBox();
        vBox.setAlignment(Pos.CENTER_LEFT);
        vBox.setSpacing(4);

        HBox hBox = new HBox();
        hBox.setAlignment(Pos.CENTER_LEFT);
        hBox.setSpacing(6);
        mCitrixNewVersionTip = new Label("检测到推荐版本");
        mCitrixNewVersionTip.setStyle("-fx-text-fill: #1B68C2");
        mCitrixNewVersionTip.setVisible(false);
        mDownloadCitrix = new Label("点击下载");

        mDownloadCitrix.setVisible(false);

        Label label = new Label("Citrix组件");
        label.setId("check_citrix_label");
        hBox.getChildren().add(label);

        hBox.getChildren().add(mCitrixNewVersionTip);
        hBox.getChildren().add(mDownloadCitrix);
        vBox.getChildren().add(hBox);

        Separator separator = new Separator();
        vBox.getChildren().add(separator);

        mCheckCitrixView.add(vBox, 1, 0);

        // No placeholder is set here, since getCheckData always seeds two Citrix rows.
        mCitrixCheckTableView = new TableView<CitrixCheckState>();
        hideTableViewHeader(mCitrixCheckTableView);
        TableColumn<CitrixCheckState, CheckingCell> column = new TableColumn<CitrixCheckState, CheckingCell>("label");
        column.setCellValueFactory(
                new Callback<TableColumn.CellDataFeatures<CitrixCheckState, CheckingCell>, ObservableValue<CheckingCell>>() {
                    @Override
                    public ObservableValue<CheckingCell> call(TableColumn.CellDataFeatures<CitrixCheckState, CheckingCell> param) {
                        final CitrixCheckState item = param.getValue();
                        final CheckingCell cell = new CheckingCell(item.getPlug(), item.getState());
                        param.getValue().stateProperty().addListener(new ChangeListener<String>() {
                            @Override
                            public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
                                Platform.runLater(new Runnable() {
                                    @Override
                                    public void run() {
                                        cell.updateState(item.getState(), item.getStateType(), item.getResult());
                                    }
                                });
                            }
                        });
                        return new SimpleObjectProperty<>(cell);
                    }
                }
        );
        mCitrixCheckTableView.setEditable(false);
        mCitrixCheckTableView.getColumns().addAll(column);
        GridPane.setHgrow(mCitrixCheckTableView, Priority.ALWAYS);
        mCheckCitrixView.add(mCitrixCheckTableView, 1, 1);
    }

    /**
     * The header row exists only after the table skin is built, so this waits for a width change,
     * finds the header with the TableHeaderRow selector and forces its height to 0 so no space is
     * left; once hidden, later width changes skip the work because isVisible is false.
     */
    private void hideTableViewHeader(final TableView tableView) {
        tableView.widthProperty().addListener(new ChangeListener<Number>() {
            @Override
            public void changed(ObservableValue<? extends Number> observable, Number oldValue, Number newValue) {
                Pane header = (Pane)tableView.lookup("TableHeaderRow");
                if(header.isVisible())
                {
                    header.setMinHeight(0);
                    header.setPrefHeight(0);
                    header.setMaxHeight(0);
                    header.setVisible(false);
                }
            }
        });
    }

    /**
     * Entry point for a scan, expected on the FX thread because it rebuilds nodes. It resets the
     * top bar to the scanning look, replaces the section views and pool, seeds the rows and
     * launches each chosen check.
     */
    public void startCheck(boolean checkIE, boolean checkNet, boolean checkCitrix) {
        isChecking = true;
        isCheckIE = checkIE;
        isCheckNet = checkNet;
        isCheckCitrix = checkCitrix;

        mIECheckFinished = false;
        mNetCheckFinished = false;
        mCitrixCheckFinished = false;

        // Puts back the time and count labels and the cancel button that fixError and stopCheck
        // removed, without adding a second copy.
        if (!mTopStateTipBox.getChildren().contains(mTimeLabel)) {
            mTopStateTipBox.getChildren().add(mTimeLabel);
        }
        if (!mTopStateTipBox.getChildren().contains(mScanCountLabel)) {
            mTopStateTipBox.getChildren().add(mScanCountLabel);
        }
        if (!mTopStateTipBox.getChildren().contains(mErrCountLabel)) {
            mTopStateTipBox.getChildren().add(mErrCountLabel);
        }
        if (!mTopRightBox.getChildren().contains(mCancelButton)) {
            mTopRightBox.getChildren().add(mCancelButton);
        }
        // Removes the result label, fix button and rescan label left over from a previous scan or
        // repair.
        mTopStateTipBox.getChildren().remove(mFixResultLabel);
        mTopRightBox.getChildren().remove(mFixButton);
        mTopRightBox.getChildren().remove(mRescanButton);

        // Old section views are removed before the init methods build new ones, so the grid never
        // holds two copies of a section.
        mContentPane.getChildren().remove(mCheckAcceptSiteView);
        mContentPane.getChildren().remove(mCheckNetView);
        mContentPane.getChildren().remove(mCheckCitrixView);
        mTopStateImg.setImage(new Image("com/zaltalix/udt/computertest/scan.gif"));
        mTopStateLabel.setText("正在扫描,请耐心等候");

        // A pool left from an earlier scan is stopped with interrupts so its tasks do not write
        // into the new scan's state.
        if (mExecutor != null && !mExecutor.isShutdown()) {
            mExecutor.shutdownNow();
        }
        mExecutor = Executors.newCachedThreadPool();

        // Places the sections in the order trusted sites, network, Citrix, moving each up when an
        // earlier one is left out; with only network and Citrix chosen, network takes row 0 and
        // Citrix row 1.
        if (checkIE) {
            initAcceptSiteView();
            mContentPane.add(mCheckAcceptSiteView, 0, 0);

            if (checkNet) {
                initNetCheckView();
                mContentPane.add(mCheckNetView, 0, 1);

                if (checkCitrix) {
                    initCitrixCheckView();
                    mContentPane.add(mCheckCitrixView, 0, 2);
                }
            } else {
                if (checkCitrix) {
                    initCitrixCheckView();
                    mContentPane.add(mCheckCitrixView, 0, 1);
                }
            }

        } else {
            if (checkNet) {
                initNetCheckView();
                mContentPane.add(mCheckNetView, 0, 0);

                if (checkCitrix) {
                    initCitrixCheckView();
                    mContentPane.add(mCheckCitrixView, 0, 1);
                }
            } else {
                if (checkCitrix) {
                    initCitrixCheckView();
                    mContentPane.add(mCheckCitrixView, 0, 0);
                }
            }
        }

        mScanTotal = 0;
        mErrCount = 0;

        // A section that was not chosen counts as finished from the start, so checkFinished only
        // waits for the chosen ones.
        if (checkIE) {
            mIECheckFinished = false;
        } else {
            mIECheckFinished = true;
        }
        if (checkNet) {
            mNetCheckFinished = false;
        } else {
            mNetCheckFinished = true;
        }
        if (checkCitrix) {
            mCitrixCheckFinished = false;
        } else {
            mCitrixCheckFinished = true;
        }

        // getCheckData returns before the trusted sites arrive, so the first count covers only the
        // seeded rows: network and Citrix together give 1 + 2 = 3, and later tip updates add the
        // sites as they are listed.
        getCheckData(checkIE, checkNet, checkCitrix);
        getScanCount();
        startTimeUpdate();
        updateCheckTip();
    }

    /**
     * 生成检测项并开始检测
     */
    private void getCheckData(boolean checkIE, boolean checkNet, boolean checkCitrix) {
        // Empties the lists from the previous scan, then builds a new list for each chosen section
        // and starts its check.
        if (mAcceptSiteStates != null) {
            mAcceptSiteStates.clear();
        }
        if (checkIE) {
            mAcceptSiteStates = FXCollections.observableArrayList();
            // The site list is fetched asynchronously; only an HTTP success whose body reports
            // success and has data adds rows, each starting in the checking state.
            ApiManager.getInstance().getTrustedSites(new BaseRequest())
                    .enqueue(new retrofit2.Callback<GetTrustedSitesRes>() {
                        @Override
                        public void onResponse(Call<GetTrustedSitesRes> call, Response<GetTrustedSitesRes> response) {
                            synchronized (this) {
                                if (response.isSuccessful()) {
                                    final GetTrustedSitesRes res = response.body();
                                    if (res != null && res.isSuccessful()) {
                                        if (res.getData() != null && res.getData().size() > 0) {
                                            for (String item : res.getData()) {
                                                mAcceptSiteStates.add(new AcceptSiteState(item, "检测中...", CheckType.STATE_CHECKING));
                                            }
                                        }
                                    } else {
                                        // A reply whose error code is 301 makes the main view run
                                        // its session-out handling, posted to the FX thread.
                                        if (res != null && res.getErrCode() == 301) {
                                            Platform.runLater(new Runnable() {
                                                @Override
                                                public void run() {
                                                    MainView.getInstance().onSessionOut();
                                                }
                                            });
                                        }
                                    }
                                }
                                // With no rows (an empty list or an unsuccessful reply) checkIE
                                // marks the section finished at once.
                                Platform.runLater(new Runnable() {
                                    @Override
                                    public void run() {
                                        updateCheckTip();
                                        checkIE();
                                    }
                                });
                            }
                        }

                        @Override
                        public void onFailure(Call<GetTrustedSitesRes> call, Throwable throwable) {
                            // A failed site request still marks the IE section finished, so the
                            // other sections can complete the scan. stopCheck touches the view, so
                            // it runs on the FX thread.
                            Platform.runLater(new Runnable() {
                                @Override
                                public void run() {
                                    mIECheckFinished = true;
                                    checkFinished();
                                }
                            });
                            LogUtil.logToFile("受信站点获取失败: " + throwable.getMessage());
                        }
                    });
        }
        if (mNetCheckStates != null) {
            mNetCheckStates.clear();
        }
        if (checkNet) {
            mNetCheckStates = FXCollections.observableArrayList();
            String url = "";
            if (Config.PORTAL != null) {
                int index = Config.PORTAL.lastIndexOf(":");
                if (index > 0) {
                    url = Config.PORTAL.substring(0, index);
                }
            }
            // A single network row is seeded, though loopNetItemChecking would work through any
            // number in order.
            mNetCheckStates.add(new NetCheckState(url, "检测中...", CheckType.STATE_CHECKING, ""));
            checkNet();
        }

        if (mCitrixCheckStates != null) {
            mCitrixCheckStates.clear();
        }
        // Two rows in fixed positions: index 0 for the receiver and index 1 for the ICA file
        // association; checkCitrix and fixError rely on these positions.
        if (checkCitrix) {

            mCitrixCheckStates = FXCollections.observableArrayList();
            mCitrixCheckStates.add(new CitrixCheckState("Citrix互联网组件", "检测中...", CheckType.STATE_CHECKING, null));
            mCitrixCheckStates.add(new CitrixCheckState("ICA文件打开方式", "检测中...", CheckType.STATE_CHECKING, null));

            checkCitrix();
        }
    }

    /**
     * Sums the row counts of all three lists; a section that was not chosen contributes 0 because
     * its list is emptied or null.
     */
    private void getScanCount() {
        int temp = 0;
        if (mAcceptSiteStates != null) {
            temp += mAcceptSiteStates.size();
        }
        if (mNetCheckStates != null) {
            temp += mNetCheckStates.size();
        }
        if (mCitrixCheckStates != null) {
            temp += mCitrixCheckStates.size();
        }
        mScanTotal = temp;
    }

    /**
     * Ends a scan, either from the cancel button or from checkFinished once every section is done.
     * It restores the idle controls, stops the pool and network utility, and stores one ScanData
     * record.
     */
    private void stopCheck() {
        isChecking = false;
        stopTimeUpdate();
        mTopStateImg.setImage(new Image("com/zaltalix/udt/computertest/search_finish.png"));
        mTopStateLabel.setText("扫描完成!");

        mTopRightBox.getChildren().remove(mCancelButton);

        if (mErrCount > 0) {
            //仅检测网络时，不允许一键修复
            if (!mTopRightBox.getChildren().contains(mFixButton) && (!isCheckNet || isCheckCitrix || isCheckIE)) {
                mTopRightBox.getChildren().add(mFixButton);
            }
        }
        if (!mTopRightBox.getChildren().contains(mRescanButton)) {
            mTopRightBox.getChildren().add(mRescanButton);
        }

        mExecutor.shutdown();
        mExecutor.shutdownNow();

        if (mNetCheckUtil != null) {
            mNetCheckUtil.stop();
        }

        //保存检测数据
        ScanData data = new ScanData();
        // Scan type 1 marks this record as coming from this scan screen; the user id is the name
        // held by DBManager.
        data.setUserId(DBManager.getInstance().getName());
        data.setScanType(1);
        if (isCheckIE) {

            mResetIEBox.setVisible(true);

            if (mIECheckUtil != null) {
                // Local trusted sites are joined with a trailing comma, so sites a and b are saved
                // as "a,b,".
                List<String> list = mIECheckUtil.getLocalAcceptSites();
                if (list != null) {
                    StringBuffer sb = new StringBuffer();
                    for (String site : list) {
                        sb.append(site).append(",");
                    }

                    data.setListStation(sb.toString());
                }
            }
        }
        // Only the first network row is saved: its state text and its detail result.
        if (isCheckNet && mNetCheckStates != null && mNetCheckStates.size() > 0) {
            data.setNetworkState(mNetCheckStates.get(0).getState());
            data.setNetworkDetail(mNetCheckStates.get(0).getResult());
        }
        if (isCheckCitrix && mCitrixCheckStates != null && mCitrixCheckStates.size() > 0) {
            CitrixCheckState item = mCitrixCheckStates.get(0);
            // Booleans are stored as 2 for true and 1 for false, so a receiver that is installed
            // but not running saves running 1 and installed 2.
            data.setReceiverIsRunning(item.isRunning() ? 2 : 1);
            data.setReceiverIsInstall(item.isInstall() ? 2 : 1);
            data.setReceiverVersion(item.getVersion());
        }
        // The record gets both a portal-formatted date stamp and the raw epoch milliseconds.
        data.setDateStamp(DateUtil.getTimeStampForPortal(System.currentTimeMillis()));
        data.setTime(System.currentTimeMillis());
        DBManager.getInstance().addScanData(data);
    }

    /**
     * Runs on the FX thread from the site-list response. With no rows it marks the section
     * finished at once; otherwise it sizes the table and starts checking the rows.
     */
    private void checkIE() {
        mAcceptSiteTableView.getItems().clear();
        if (mAcceptSiteStates == null || mAcceptSiteStates.size() == 0) {
            mIECheckFinished = true;
            checkFinished();
            return;
        }
        mAcceptSiteTableView.setItems(mAcceptSiteStates);
        mAcceptSiteTableView.setPrefHeight(mAcceptSiteStates.size() * ACCEPT_SITE_ITEM_HEIGHT);

        log.debug("IECheck start~");
        // IECheckUtil is constructed on a pool thread, and the row checks are then posted back to
        // the FX thread, where the table rows live.
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                mIECheckUtil = new IECheckUtil();
                log.debug("After mIECheckUtil.");
                Platform.runLater(new Runnable() {
                    @Override
                    public void run() {
                        // Starts a check for every row in index order; a cancel or a fix clears
                        // isChecking and stops starting further rows.
                        for (int i = 0; i < mAcceptSiteStates.size(); i ++) {
                            final int pos = i;
                            if (!isChecking) {
                                break;
                            }
                            final AcceptSiteState item = mAcceptSiteStates.get(i);
                            log.debug("item"+i+":"+item);
                            // The callback sets stateType before state, so the cell listener that
                            // reacts to the state text reads the new type; each missing site adds
                            // one to mErrCount.
                            mIECheckUtil.check(item.getSite(), new IECheckUtil.OnIECheckListener() {
                                @Override
                                public void callback(boolean success, int stateType) {
                                    item.setStateType(stateType);
                                    if (success) {
                                        item.setState("受信站点存在");
                                    } else {
                                        mErrCount ++;
                                        item.setState("该受信站点不存在");
                                    }
                                    updateCheckTip();
                                    // The section is marked finished when the callback for the
                                    // last row index fires, not after a count of callbacks.
                                    // Anything after that callback sees mIECheckFinished as true.
                                    if (pos == mAcceptSiteStates.size() - 1) {
                                        mIECheckFinished = true;
                                        checkFinished();
                                    }
                                }
                            });
                        }
                        LogUtil.logToFile("after mCitrixIEPlugin");
                    }
                    });

            }
        });
    }

    /**
     * Stops any utility left from an earlier run before making a new one, binds the table to the
     * new rows and starts the first pending row.
     */
    private void checkNet() {
        if (mNetCheckUtil != null) {
            mNetCheckUtil.stop();
        }
        mNetCheckUtil = new NetCheckUtil();
        mNetCheckTableView.getItems().clear();
        mNetCheckTableView.setItems(mNetCheckStates);
        mNetCheckTableView.setPrefHeight(mNetCheckStates.size() * NET_ITEM_HEIGHT);
        loopNetItemChecking();
    }

    private void loopNetItemChecking() {
        NetCheckState item;
        boolean hasItem = false;
        for (int i = 0; i < mNetCheckStates.size(); i ++) {
            item = mNetCheckStates.get(i);
            // Only rows still in the checking state are picked, and only the first of them, so
            // rows are checked one at a time and each completion calls this method again for the
            // next.
            if (item.getStateType() == CheckType.STATE_CHECKING) { //未检测
                doNetChecking(item);
                hasItem = true;
                break;
            }
        }
        // With no pending row left the network section is done; this runs after the last row's
        // completion posts its result.
        if (!hasItem) {
            mNetCheckFinished = true;
            checkFinished();
        }
    }

    /**
     * Runs one row's check chain on a pool thread: connection, then ping, then stability, then
     * speed, with the row's state decided at the step where the chain stops.
     */
    public void doNetChecking(final NetCheckState data) {
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                mNetCheckUtil.checkConnection(new NetCheckUtil.OnCheckConnectionListener() {
                    @Override
                    public void callback(final boolean connected, final boolean ping) {
                        // Results that arrive after a cancel or fix are ignored, and the row keeps
                        // its last state.
                        if (isChecking) {
                            if (connected) {
                                // When connected but the ping check fails, loss and delay cannot
                                // be measured, so the row is marked dangerous without the
                                // stability and speed steps.
                                if (mNetCheckUtil.checkPing()) {
                                    mNetCheckUtil.checkStability(data.getNet(), new NetCheckUtil.OnStabilityListener() {
                                        @Override
                                        public void callback(boolean connected, final float loss, final float delayOver, final float avgDelay) {
                                            if (isChecking) {
                                                // Speed is measured only after stability; its
                                                // average is used in the slow and abnormal result
                                                // texts, while max and min are only logged.
                                                mNetCheckUtil.checkSpeed(new NetCheckUtil.OnCalculateSpeedListener() {
                                                    @Override
                                                    public void callback(boolean connected, final float average, final float max, final float min) {
                                                        // Classification runs on the FX thread because it
                                                        // writes row properties bound to the table cells.
                                                        Platform.runLater(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                LogUtil.log("speed: " + connected);
                                                                if (isChecking) {
                                                                    String result = "";
                                                                    // loss is a percentage and delayOver a packet count.
                                                                    // The branches are tried in order: loss 10 with
                                                                    // delayOver exactly 5 fails the first test (5 is not
                                                                    // < 5) and is taken by the second as unstable.
                                                                    if (loss < 30 && delayOver < 5) {

                                                                        result = "网络良好";
                                                                        data.setState("网络连接正常");
                                                                        data.setStateType(CheckType.STATE_NORMAL);
                                                                    } else if ((loss >= 30 && loss < 70) || (delayOver >= 5 && delayOver <= 15)) {
                                                                        result = "网络连接不稳定，无法达到使用要求";
                                                                        data.setState("网络不稳定");
                                                                        data.setStateType(CheckType.STATE_WARN);
                                                                    } else if (loss >= 70 || delayOver > 15) {
                                                                        result = "持续访问速度平均为" + String.format("%.2f", average) + "，无法达到使用要求";
                                                                        data.setState("网络缓慢");
                                                                        data.setStateType(CheckType.STATE_BUSY);
                                                                    } else {
                                                                        result = "持续访问速度平均为" + String.format("%.2f", average) + "，无法达到使用要求";
                                                                        data.setState("网络异常");
                                                                        data.setStateType(CheckType.STATE_WARN);
                                                                    }
                                                                    // Detail text appends the total loss percent, the
                                                                    // average delay to two decimals, and the count of
                                                                    // packets delayed over 200 ms.
                                                                    data.setResult(result + ":\n1.总丢包率为" + loss
                                                                            + "% 2.平均延迟" + String.format("%.2f", avgDelay) +
                                                                            "ms 3.延迟大于200ms的数据包为" + delayOver);
                                                                    LogUtil.log("===="+loss+"\t"+delayOver+"\t"+avgDelay+"\t"+average+"\t"+max+"\t"+min+"\t"+data.getNet());
                                                                    loopNetItemChecking();
                                                                }
                                                            }
                                                        });
                                                    }
                                                });
                                            }
                                        }
                                    });
                                } else {
                                    // Not guarded by isChecking, unlike the other branches, so
                                    // this state is applied even after a cancel.
                                    Platform.runLater(new Runnable() {
                                        @Override
                                        public void run() {
                                            data.setState("外网无法测试丢包率和网络延迟");
                                            data.setStateType(CheckType.STATE_DANGEROUS);
                                            updateCheckTip();
                                            loopNetItemChecking();
                                        }
                                    });
                                }
                            } else {
                                Platform.runLater(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (isChecking) {
                                            // When not connected, the ping flag picks between an
                                            // unreachable target and a fully disconnected network;
                                            // both are dangerous, and neither adds to mErrCount.
                                            if (ping) {
                                                data.setState("无法连接目标地址，建议联系客服人员");
                                                data.setStateType(CheckType.STATE_DANGEROUS);
                                            } else {
                                                data.setState("网络断开");
                                                data.setStateType(CheckType.STATE_DANGEROUS);
                                                LogUtil.log("dd网络断开\t"+data.getNet());
                                            }
                                            updateCheckTip();
                                            loopNetItemChecking();
                                        }
                                    }
                                });
                            }
                            LogUtil.logToFile("网络检测： " + data.getState());
                        }
                    }
                });
            }
        });
    }

    private void checkCitrix() {
        // The Windows checker is used; its single callback reports running, installed, ICA
        // association, version and any recommended download for both rows at once.
        mCitrixCheckUtil = new WinCitrixCheckUtil();

        mCitrixCheckTableView.setItems(mCitrixCheckStates);
        mCitrixCheckTableView.setPrefHeight(mCitrixCheckStates.size() * CITRIX_ITEM_HEIGHT);
        // The minimum height keeps both rows visible when the scroll pane shrinks the grid.
        mCitrixCheckTableView.setMinHeight(mCitrixCheckStates.size() * CITRIX_ITEM_HEIGHT);
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                mCitrixCheckUtil.check(new OnCitrixCheckListener() {
                    @Override
                    public void onCallback(final boolean running, final boolean install, final boolean openIca,
                                           final String version, final ListForRecommend recommend) {
                        Platform.runLater(new Runnable() {
                            @Override
                            public void run() {
                                // Both rows are filled in one FX pass, after which the section is
                                // marked finished whatever the outcome.
                                if (mCitrixCheckStates != null) {
                                    if (mCitrixCheckStates.get(0) != null) {
                                        CitrixCheckState data = mCitrixCheckStates.get(0);
                                        String state;
                                        int stateType;
                                        // Row 0: running is normal and shows the version,
                                        // installed but not running is a warning, not installed is
                                        // dangerous.
                                        if (running) {
                                            state = "正常\tv." + version;
                                            stateType = CheckType.STATE_NORMAL;
                                        } else {
                                            if (install) {
                                                state = "未启动\nCitrix组件版本：\t" + version;
                                                stateType = CheckType.STATE_WARN;
                                            } else {
                                                state = "未安装";
                                                stateType = CheckType.STATE_DANGEROUS;
                                            }
                                        }
                                        data.setState(state);
                                        data.setStateType(stateType);
                                        data.setRunning(running);
                                        data.setInstall(install);
                                        data.setVersion(version);
                                        //错误状态加一
                                        if (!running && install) {
                                            // Only the installed-but-not-running warning counts as
                                            // fixable; not installed is dangerous but adds
                                            // nothing, so fixError skips it.
                                            mErrCount ++;
                                        }
                                        updateCheckTip();

                                        // A recommendation counts only when it has a download URL;
                                        // clicking the link opens that URL in the default browser,
                                        // and a failure is logged.
                                        if (recommend != null && recommend.getDownloadUrl() != null) {
                                            mCitrixNewVersionTip.setVisible(true);
                                            mCitrixNewVersionTip.setText("检测到推荐版本：" + recommend.getReceiverVersion());
                                            mDownloadCitrix.setVisible(true);
                                            mDownloadCitrix.setOnMouseClicked(new EventHandler<MouseEvent>() {
                                                @Override
                                                public void handle(MouseEvent event) {
                                                    try {
                                                        Desktop.getDesktop().browse(new URI(recommend.getDownloadUrl()));
                                                    } catch(Exception e) {
                                                        e.printStackTrace();

                                                        LogUtil.logToFile("Citrix检测，获取下载链接：" + e.getMessage());
                                                    }
                                                }
                                            });
                                        }
                                    }
                                    // Row 1: with the receiver installed, a lost ICA association
                                    // is a fixable warning; without it the row repeats the
                                    // not-installed state.
                                    if (mCitrixCheckStates.get(1) != null) {
                                        CitrixCheckState data = mCitrixCheckStates.get(1);
                                        String state;
                                        int stateType;
                                        // Installed, not running and with the ICA association lost
                                        // gives two fixable issues, raising mErrCount by 2.
                                        if (install) {

                                            if (!openIca) {
                                                mErrCount ++;
                                                state = "ICA的打开方式被篡改";
                                                stateType = CheckType.STATE_WARN;
                                            } else {
                                                state = "正常";
                                                stateType = CheckType.STATE_NORMAL;
                                            }
                                        } else {
                                            state = "未安装";
                                            stateType = CheckType.STATE_DANGEROUS;
                                        }
                                        data.setState(state);
                                        data.setStateType(stateType);
                                        data.setOpenIca(openIca);
                                    }
                                }

                                // Marking finished here lets checkFinished end the scan once the
                                // other sections are also done.
                                updateCheckTip();
                                mCitrixCheckFinished = true;
                                checkFinished();
                            }
                        });

                    }
                });
            }
        });
    }

    private void startTimeUpdate() {
        mTimerUtil.start();
    }

    private void stopTimeUpdate() {
        mTimerUtil.stop();
    }

    /**
     * Recomputes the total on each call, so trusted sites listed after the scan starts are counted
     * the next time a tip update runs.
     */
    private void updateCheckTip(){
        getScanCount();
        mScanCountLabel.setText("扫描: " + mScanTotal + "个");
        mErrCountLabel.setText("可修复问题: " + mErrCount + "个");
    }

    /**
     * Called as each section ends; only the call that finds all three flags true stops the scan.
     */
    private void checkFinished() {
        LogUtil.log("check finished: "+mIECheckFinished+"\t"+mNetCheckFinished+"\t"+mCitrixCheckFinished);
        if (mIECheckFinished && mNetCheckFinished && mCitrixCheckFinished) {
            stopCheck();
        }
    }

    /**
     * 一键修复
     */
    private void fixError() {
        // Clearing isChecking first makes any network callback still in flight drop its result
        // instead of overwriting repaired rows.
        int threadNum = 0;
        isChecking = false;
        // Counts successful fixes in this run only, and so does the success flag.
        mFixedCount = 0;
        mFixSuccess = true;
        // Replaces the counts with a single result label created once and reused by later repairs.
        mTopStateImg.setImage(new Image("com/zaltalix/udt/computertest/scan.gif"));
        mTopStateLabel.setText("正在修复...");
        mTopRightBox.getChildren().remove(mCancelButton);

        mTopRightBox.getChildren().remove(mFixButton);
        mTopRightBox.getChildren().remove(mRescanButton);

        // startCheck puts these labels back at the next scan.
        mTopStateTipBox.getChildren().remove(mTimeLabel);
        mTopStateTipBox.getChildren().remove(mScanCountLabel);
        mTopStateTipBox.getChildren().remove(mErrCountLabel);

        if (mFixResultLabel == null) {
            mFixResultLabel = new Label();
            mFixResultLabel.setId("fixResultLabel");
        }
        // mErrCount is the count from the scan. It is not lowered by fixes; progress is tracked in
        // mFixedCount.
        mFixResultLabel.setText("存在" + mErrCount + "个问题，正在修复...");
        mTopStateTipBox.getChildren().add(mFixResultLabel);

        // Trusted-site repairs run one after another on the FX thread, and only rows in the
        // dangerous state are tried, which is the state the site check gave missing sites.
        if (isCheckIE) {
            for (AcceptSiteState item : mAcceptSiteStates) {
                if (item.getStateType() == CheckType.STATE_DANGEROUS) {
                    // Each outcome updates the row and the result label at once, so the label
                    // shows progress as the loop runs.
                    if(mIECheckUtil.fix(item.getSite())){
                        item.setState("修复成功");
                        item.setStateType(CheckType.STATE_NORMAL);
                        mFixedCount++;
                    }else{
                        // A failed trusted-site fix also clears mFixSuccess, so the final
                        // top label covers both sections.
                        mFixSuccess = false;
                        item.setState("修复失败");
                        item.setStateType(CheckType.STATE_DANGEROUS);
                    }
                    updateFixResultLabel();
                }
            }
        }

        // Citrix repairs start asynchronously and only for warning rows, the two states counted as
        // fixable; not-installed rows are left alone.
        if (isCheckCitrix) {
            for (CitrixCheckState item : mCitrixCheckStates) {
                if (item.getStateType() == CheckType.STATE_WARN) {
                    // Row 0 is fixed by starting the receiver and row 1 by restoring the ICA
                    // association; both report back through citrixFixEnds on the FX thread.
                    if(item == mCitrixCheckStates.get(0)){
                        mCitrixFixed = mCitrixCheckUtil.startRun(new OnFixingListener() {
                            @Override
                            public void callback(final boolean finish) {
                                Platform.runLater(new Runnable() {
                                    @Override
                                    public void run() {
                                        citrixFixEnds(finish,item);
                                    }
                                });
                            }
                        });
                    }else{
                        mCitrixFixed = mCitrixCheckUtil.fixICAOpenMethod(new OnFixingListener() {
                            @Override
                            public void callback(final boolean finish) {
                                Platform.runLater(new Runnable() {
                                    @Override
                                    public void run() {
                                        citrixFixEnds(finish,item);
                                    }
                                });
                            }
                        });
                    }
                }
            }
        }
        // Set as soon as the Citrix repairs have been started, so at this point it reflects only
        // the trusted-site outcomes.
        mTopStateImg.setImage(new Image("com/zaltalix/udt/computertest/fix_finish.png"));
        mTopStateLabel.setText(mFixSuccess?"修复成功":"部分功能修复失败");
        // Rescan is the only control offered after a repair; fix and cancel stay removed until the
        // next scan.
        mTopRightBox.getChildren().add(mRescanButton);
    }

    /**
     * Applies one Citrix repair outcome on the FX thread: success marks the row normal and counts
     * it, failure marks it dangerous and clears mFixSuccess.
     */
    private void citrixFixEnds(boolean finish,CitrixCheckState item){
        if (finish) {
            item.setState("修复成功");
            item.setStateType(CheckType.STATE_NORMAL);
            mFixedCount++;
        } else {
            mFixSuccess = false;
            // This outcome arrives after fixError has set the top label, so the label follows it.
            mTopStateLabel.setText("部分功能修复失败");
            item.setState("修复失败");
            item.setStateType(CheckType.STATE_DANGEROUS);
        }
        updateFixResultLabel();
    }

    private void updateFixResultLabel(){
        // mFixedCount counts successful fixes. With mErrCount 3 and mFixedCount 2, the label
        // reports 2 fixed and 1 failed. The all-fixed text appears only when the two are equal.
        if(mFixedCount == mErrCount){
            mFixResultLabel.setText("当前修复了" + mErrCount + "个问题，记得经常检测哟!");
        }else{
            mFixResultLabel.setText("当前修复了" + mFixedCount + "个问题，还存在" + (mErrCount - mFixedCount) + "个问题修复失败");
        }
    }

    public void resetUI() {}

    /**
     * Navigation callbacks for the hosting view; goHome is what the cancel button and the rescan
     * label call.
     */
    public interface OnCheckingListener {
        public void goHome();
        public void goFinish();
    }

    /**
     * May be null, in which case cancel and rescan only change this view.
     */
    private OnCheckingListener mListener;
    public void setListener(final OnCheckingListener listener) {
        mListener = listener;
    }

    /**
     * Reported by the Citrix repair methods: true when the repair succeeded; fixError posts each
     * report to the FX thread before applying it.
     */
    public interface OnFixingListener{
        public void callback(boolean finish);
    }
}
