/*
 * Builds a vertical panel that shows a computer's details: a top row with a logo image and the
 * computer name, then a two-column grid of caption labels and value labels. The constructor lays
 * out the empty labels first and then calls getInfo. getInfo gathers a ComputerInfo on an RxJava
 * io thread and hands it to setComputerInfo on the JavaFX thread. setComputerInfo fills the name
 * and grid labels from the result, or sets each to UNKNOWN when it gets null after a failure.
 */
package com.zaltalix.udt.computerinfo;

import com.zaltalix.udt.bean.ComputerInfo;
import com.zaltalix.udt.util.LogUtil;
import com.zaltalix.udt.util.WinComputerInfoUtil;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import javafx.application.Platform;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.control.Label;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.ColumnConstraints;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;

public class ComputerInfoView extends VBox {

    /**
     * This text goes into the name label and each value label when no info could be collected.
     */
    public static final String UNKNOWN = "未知";
    private ImageView mLogoImg;
    private Label mComputerName;
    private Label mOSLabel;
    private Label mCPULabel;
    private Label mMemoryLabel;
    private Label mDiskLabel;
    private Label mDisplayLabel;
    private Label mBluetoothLabel;
    private Label mNetLabel;
    private Label mIEVersion;
    private WinComputerInfoUtil mComputerInfoUtil;

    /**
     * initTopView and initInfoView must run before getInfo, because the background result is
     * written into the labels they create.
     */
    public ComputerInfoView() {
        setId("computer_info");
        setAlignment(Pos.CENTER);
        getStylesheets().add("com/zaltalix/udt/computerinfo/computer_info.css");

        setPadding(new Insets(20, 10, 20, 10));
        initTopView();
        initInfoView();
        getInfo();
    }


    private void initTopView() {
        HBox box = new HBox();
        box.setAlignment(Pos.CENTER);
        // A path with no scheme is loaded as a classpath resource.
        mLogoImg = new ImageView(new Image("com/zaltalix/udt/computerinfo/windows_logo.png"));
        mLogoImg.setFitWidth(80);
        mLogoImg.setFitHeight(80);
        box.getChildren().add(mLogoImg);
        // The logo stays hidden until setComputerInfo runs, so it appears only once loading has
        // finished, whether loading succeeded or not.
        mLogoImg.setVisible(false);
        mComputerName = new Label();
        mComputerName.setPadding(new Insets(0, 0, 0, 20));
        mComputerName.setStyle("-fx-font-weight: bold; -fx-font-size: 24px; -fx-font-family: \"Arial Black\";");
        box.getChildren().add(mComputerName);
        getChildren().add(box);
        VBox.setMargin(box, new Insets(30, 0, 0, 0));
    }


    private void initInfoView(){
        GridPane pane = new GridPane();
        pane.setVgap(16);
        pane.setHgap(10);
        pane.setAlignment(Pos.CENTER);

        ColumnConstraints c1 = new ColumnConstraints();
        // Column 0 holds the captions at an 80 px preferred width; column 1 holds the values at
        // 420 px.
        c1.setPrefWidth(80);
        ColumnConstraints c2 = new ColumnConstraints();
        c2.setPrefWidth(420);

        pane.getColumnConstraints().addAll(c1, c2);

        pane.setAlignment(Pos.CENTER);


        Insets insets = new Insets(0, 10, 0, 10);

        Label osTip = new Label("操作系统");
        // Rows start at 1, leaving row 0 empty; each caption goes in column 0 and its value in
        // column 1 of the same row.
        pane.add(osTip, 0, 1);
        mOSLabel = new Label();
        mOSLabel.setPadding(insets);
        pane.add(mOSLabel , 1, 1);

        Label cpuTip = new Label("CPU");
        pane.add(cpuTip, 0, 2);
        mCPULabel = new Label();
        mCPULabel.setPadding(insets);
        // Only the CPU value wraps onto more lines; the other values stay on one line.
        mCPULabel.setWrapText(true);
        pane.add(mCPULabel , 1, 2);

        Label memoryTip = new Label("内存");
        pane.add(memoryTip, 0, 3);
        mMemoryLabel = new Label();
        mMemoryLabel.setPadding(insets);
        pane.add(mMemoryLabel, 1, 3);

        Label diskTip = new Label("磁盘");
        pane.add(diskTip, 0, 4);
        mDiskLabel = new Label();
        mDiskLabel.setPadding(insets);
        pane.add(mDiskLabel, 1, 4);

        Label displayTip = new Label("显示器");
        pane.add(displayTip, 0, 5);
        mDisplayLabel = new Label();
        mDisplayLabel.setPadding(insets);
        pane.add(mDisplayLabel, 1, 5);

        Label ieVersionTip = new Label("IE版本号");
        pane.add(ieVersionTip, 0, 6);
        mIEVersion = new Label();
        mIEVersion.setPadding(insets);
        pane.add(mIEVersion, 1, 6);

        Label netLabel = new Label("网络配置");
        pane.add(netLabel, 0, 7);
        mNetLabel = new Label();
        mNetLabel.setPadding(insets);
        pane.add(mNetLabel, 1, 7);
        getChildren().add(pane);
        // Lets the grid take the VBox's spare height below the top row.
        VBox.setVgrow(pane, Priority.ALWAYS);
    }


    // Collects the info on an io thread and shows it on the FX thread.
    private void getInfo(){
        mComputerInfoUtil = new WinComputerInfoUtil();
        Observable.create(new ObservableOnSubscribe<ComputerInfo>() {

            @Override
            public void subscribe(ObservableEmitter<ComputerInfo> observableEmitter) throws Exception {
                // Runs on an io thread because of subscribeOn; if getComputerInfo throws,
                // Observable.create passes the exception to onError instead of onNext.
                observableEmitter.onNext(WinComputerInfoUtil.getComputerInfo());
                observableEmitter.onComplete();
            }
        }).subscribeOn(Schedulers.io())
                .subscribe(new Observer<ComputerInfo>() {

            @Override
            public void onSubscribe(Disposable disposable) {

            }

            @Override
            public void onNext(final ComputerInfo computerInfo) {
                // onNext is called on the io thread, and JavaFX nodes may only be changed on the
                // FX application thread, so runLater queues the update there.
                Platform.runLater(new Runnable() {

                    @Override
                    public void run() {
                        setComputerInfo(computerInfo);
                    }

                });
            }

            @Override
            public void onError(Throwable throwable) {
                // Errors are logged, and the labels show the unknown text.
                LogUtil.logToFile("error: " + throwable.toString());
                Platform.runLater(new Runnable() {

                    @Override
                    public void run() {
                        setComputerInfo(null);
                    }

                });
            }

            @Override
            public void onComplete() {

            }
        });
    }


    private void setComputerInfo(ComputerInfo info){
        // The logo is shown before the null check so that it appears in both the success and the
        // failure case.
        mLogoImg.setVisible(true);
        if (info == null){
            mComputerName.setText(UNKNOWN);
            mOSLabel.setText(UNKNOWN);
            mCPULabel.setText(UNKNOWN);
            mMemoryLabel.setText(UNKNOWN);
            mDiskLabel.setText(UNKNOWN);
            mDisplayLabel.setText(UNKNOWN);
            mIEVersion.setText(UNKNOWN);
            mNetLabel.setText(UNKNOWN);
            return;
        }
        mComputerName.setText(info.getModelIdentifier());
        // The OS and CPU text is trimmed, so " Windows 10 " becomes "Windows 10". This requires
        // both getters to return non-null values; the other values go to setText as they are.
        mOSLabel.setText(info.getOSVersion().trim());
        mCPULabel.setText(info.getCpu().trim());
        mMemoryLabel.setText(info.getMemory());
        mDiskLabel.setText(info.getHardDisk());
        mDisplayLabel.setText(info.getDisplay());
        mIEVersion.setText(info.getIeVersion());
        mNetLabel.setText(info.getNetConfig());
    }

}
