/*
 * Builds the start screen. It has a scan button and three clickable tiles for IE, network and
 * Citrix checks. Each tile click flips its own boolean flag, swaps the tile image between the
 * selected and unselected versions, and then calls checkCanScan. checkCanScan disables the scan
 * button whenever all three flags are off. When the scan button is pressed, the current three
 * flags go to the registered OnHomeListener, which starts the checking screen.
 */
package com.zaltalix.udt.computertest;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.Separator;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;

public class HomeView extends VBox {

    /**
     * All three flags start true to match the "_selected" images each tile is created with. The
     * click handlers keep each flag and its image in step.
     */
    private boolean mIECheckSelected = true;
    private boolean mNetCheckSelected = true;
    private boolean mCitrixCheckSelected = true;

    private Button mStartScanButton;

    private OnHomeListener mListener;


    /**
     * The id and stylesheet are set before initView builds the children, so the ids given there
     * are styled by home.css.
     */
    public HomeView() {
        setAlignment(Pos.CENTER);
        setPadding(new Insets(30, 10, 30, 10));

        setId("computer_test");

        getStylesheets().add("com/zaltalix/udt/computertest/home.css");

        initView();
    }

    private void initView() {

        HBox box = new HBox();
        box.setAlignment(Pos.CENTER);
        ImageView searchImg = new ImageView(new Image("com/zaltalix/udt/computertest/search.png"));
        box.getChildren().add(searchImg);

        VBox vBox = new VBox();
        vBox.setAlignment(Pos.CENTER_LEFT);
        vBox.setPadding(new Insets(6, 12, 12, 12));
        final Label label = new Label("立即检测，对计算机各项环境进行检测");
        label.setId("tip");
        label.setPadding(new Insets(8, 0, 8, 0));
        final Label label1 = new Label("定期检测电脑环境，保持电脑运行健康");
        label1.setId("tip1");
        vBox.getChildren().add(label);
        vBox.getChildren().add(label1);
        box.getChildren().add(vBox);

        this.getChildren().add(box);

        mStartScanButton = new Button("开始扫描");
        mStartScanButton.setId("startScan");
        // The flags are read when the button is clicked, not when the handler is built, so the
        // latest tile selection is passed.
        mStartScanButton.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent event) {
                if (mListener != null) {
                    mListener.goChecking(mIECheckSelected, mNetCheckSelected, mCitrixCheckSelected);
                }
            }
        });
        this.getChildren().add(mStartScanButton);

        //分割线
        Separator separator = new Separator();
        separator.setPadding(new Insets(30, 90, 40, 90));
        this.getChildren().add(separator);

        HBox hBox = new HBox();
        hBox.setSpacing(100);
        hBox.setAlignment(Pos.CENTER);


        VBox ieBox = new VBox();
        ieBox.setAlignment(Pos.CENTER);
        ieBox.setPadding(new Insets(0, 20, 10, 20));
        // It is final because the anonymous click handler below refers to it.
        final ImageView ieCheckImg = new ImageView();
        // The IE, network and Citrix images all use the id tab_net_check_img, so one CSS rule
        // styles all three.
        ieCheckImg.setId("tab_net_check_img");
        ieCheckImg.setStyle("-fx-image: url('com/zaltalix/udt/computertest/tab_ie_test_selected.png')");
        Label ieCheckLabel = new Label("IE检测");
        ieCheckLabel.setPadding(new Insets(10, 2, 10, 2));
        // The IE label reuses the network label's id, while the Citrix label has its own.
        ieCheckLabel.setId("tab_net_check_label");
        ieBox.getChildren().add(ieCheckImg);
        ieBox.getChildren().add(ieCheckLabel);
        ieBox.setOnMouseClicked(new EventHandler<MouseEvent>() {
            @Override
            public void handle(MouseEvent event) {
                // The image is chosen from the flag before it flips. A selected tile switches to
                // the plain image and then becomes unselected.
                if (mIECheckSelected) {
                    ieCheckImg.setStyle("-fx-image: url(\"com/zaltalix/udt/computertest/tab_ie_test.png\")");
                } else {
                    ieCheckImg.setStyle("-fx-image: url(\"com/zaltalix/udt/computertest/tab_ie_test_selected.png\")");
                }
                mIECheckSelected = !mIECheckSelected;
                // Calling checkCanScan after every toggle keeps the button state in line with the
                // three flags.
                checkCanScan();
            }
        });
        hBox.getChildren().add(ieBox);

        VBox netBox = new VBox();
        netBox.setAlignment(Pos.CENTER);
        netBox.setPadding(new Insets(0, 20, 10, 20));
        final ImageView netCheckImg = new ImageView();
        netCheckImg.setId("tab_net_check_img");
        netCheckImg.setStyle("-fx-image: url('com/zaltalix/udt/computertest/tab_net_test_selected.png')");
        Label netCheckLabel = new Label("网络连通性检测");
        netCheckLabel.setPadding(new Insets(10, 2, 10, 2));
        netCheckLabel.setId("tab_net_check_label");
        netBox.getChildren().add(netCheckImg);
        netBox.getChildren().add(netCheckLabel);
        netBox.setOnMouseClicked(new EventHandler<MouseEvent>() {
            @Override
            public void handle(MouseEvent event) {
                // This works the same way as the IE tile, reading the old value of
                // mNetCheckSelected before inverting it.
                if (mNetCheckSelected) {
                    netCheckImg.setStyle("-fx-image: url(\"com/zaltalix/udt/computertest/tab_net_test.png\")");
                } else {
                    netCheckImg.setStyle("-fx-image: url(\"com/zaltalix/udt/computertest/tab_net_test_selected.png\")");

                }
                mNetCheckSelected = !mNetCheckSelected;
                checkCanScan();
            }
        });
        hBox.getChildren().add(netBox);

        VBox citrixBox = new VBox();
        citrixBox.setAlignment(Pos.CENTER);
        citrixBox.setPadding(new Insets(0, 20, 10, 20));
        final ImageView citrixCheckImg = new ImageView();
        citrixCheckImg.setId("tab_net_check_img");
        citrixCheckImg.setStyle("-fx-image: url(\"com/zaltalix/udt/computertest/tab_citrix_check_selected.png\")");
        Label citrixCheckLabel = new Label("Citrix检测");
        citrixCheckLabel.setPadding(new Insets(10, 2, 10, 2));
        citrixCheckLabel.setId("tab_citrix_check_label");
        citrixBox.getChildren().add(citrixCheckImg);
        citrixBox.getChildren().add(citrixCheckLabel);
        citrixBox.setOnMouseClicked(new EventHandler<MouseEvent>() {
            @Override
            public void handle(MouseEvent event) {
                // This works the same way as the IE tile, for mCitrixCheckSelected.
                if (mCitrixCheckSelected) {
                    citrixCheckImg.setStyle("-fx-image: url(\"com/zaltalix/udt/computertest/tab_citrix_check.png\")");
                } else {
                    citrixCheckImg.setStyle("-fx-image: url(\"com/zaltalix/udt/computertest/tab_citrix_check_selected.png\")");
                }
                mCitrixCheckSelected = !mCitrixCheckSelected;
                checkCanScan();
            }
        });
        hBox.getChildren().add(citrixBox);


        this.getChildren().add(hBox);
    }

    /**
     * For example, turning off IE and then the network tile leaves the button enabled. Turning off
     * Citrix as well disables it, and turning any one tile back on enables it again.
     */
    private void checkCanScan() {
        if (!mIECheckSelected && !mNetCheckSelected && !mCitrixCheckSelected) {
            mStartScanButton.setDisable(true);
        } else {
            mStartScanButton.setDisable(false);
        }
    }

    public interface OnHomeListener {
        void goChecking(boolean checkIE, boolean checkNet, boolean checkCitrix);
    }

    /**
     * Only one listener is kept. Without one, the scan button does nothing.
     */
    public void setListener(OnHomeListener listener) {
        this.mListener = listener;
    }
}
