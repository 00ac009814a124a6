/*
 * Shows the system patch list in a read-only table, first from the local database and then from
 * the server. The constructor builds the table and immediately starts a load. getDataAndRefreshUI
 * shows the stored list at once and sends an asynchronous request. On the JavaFX thread it then
 * either stores and shows the fresh list, hands an expired session to the main view, or clears the
 * table. Every table change goes through refreshUI, which also gives the table focus. Each row
 * carries two buttons: one opens a detail dialog for its patch, the other opens its download link
 * in the system browser.
 */
package com.zaltalix.udt.knowledgelibrary;

import com.zaltalix.udt.api.ApiManager;
import com.zaltalix.udt.api.BaseRequest;
import com.zaltalix.udt.api.GetPatchsRes;
import com.zaltalix.udt.api.Patch;
import com.zaltalix.udt.database.DBManager;
import com.zaltalix.udt.main.MainView;
import javafx.scene.control.skin.TableHeaderRow;

import java.awt.Desktop;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.List;

import javafx.application.Platform;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.geometry.Pos;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;
import javafx.util.Callback;

import retrofit2.Call;
import retrofit2.Response;

public class SystemPatchView extends VBox {

    /**
     * The one table this view owns. It is created in initView, so initView must run before
     * refreshUI touches it.
     */
    private TableView<Patch> mTableView;

    public SystemPatchView() {
        getStylesheets().add("com/zaltalix/udt/knowledgelibrary/system_patch.css");
        setAlignment(Pos.CENTER);
        // initView must come first, because getDataAndRefreshUI calls refreshUI, which uses
        // mTableView.
        initView();
        getDataAndRefreshUI();

    }

    private void initView() {
        mTableView = new TableView<>();
        mTableView.setEditable(false);
        mTableView.setPlaceholder(new Label("当前系统补丁列表为空"));
        // Keep the user from dragging columns into a different order
        mTableView.widthProperty().addListener(new ChangeListener<Number>() {
            @Override
            public void changed(ObservableValue<? extends Number> source, Number oldWidth, Number newWidth) {
                // The header row exists only once the table's skin is built, so the lookup waits
                // for the first width change instead of running during construction.
                TableHeaderRow header = (TableHeaderRow) mTableView.lookup("TableHeaderRow");
                header.reorderingProperty().addListener(new ChangeListener<Boolean>() {
                    @Override
                    public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
                        // Any attempt to start a column drag sets reordering straight back to
                        // false.
                        header.setReordering(false);
                    }
                });
                // One reordering listener is enough; later width changes add no more.
                mTableView.widthProperty().removeListener(this);
            }
        });
        // Five columns each ask for a quarter of the width, and the constrained policy scales them
        // to fill the table exactly. For an 800-pixel table, 5 × 200 = 1000 preferred pixels
        // shrink to 800.
        mTableView.setColumnResizePolicy(TableView.CONSTRAINED_RESIZE_POLICY);
        TableColumn<Patch, String> name = new TableColumn<>("名称");
        name.setSortable(false);
        name.prefWidthProperty().bind(mTableView.widthProperty().divide(4));
        // PropertyValueFactory finds the value by property name, so Patch needs a matching
        // accessor for PatchName, Grade and PostedTime or those cells stay empty.
        name.setCellValueFactory(new PropertyValueFactory<>("PatchName"));
        TableColumn<Patch, String> grade = new TableColumn<>("级别");
        grade.setSortable(false);
        grade.prefWidthProperty().bind(mTableView.widthProperty().divide(4));
        grade.setCellValueFactory(new PropertyValueFactory<>("Grade"));
        TableColumn<Patch, String> postTime = new TableColumn<>("生效时间");
        postTime.setSortable(false);
        postTime.prefWidthProperty().bind(mTableView.widthProperty().divide(4));
        postTime.setCellValueFactory(new PropertyValueFactory<>("PostedTime"));
        TableColumn detail = new TableColumn("详情");
        detail.setSortable(false);
        // Each cell value is a new Button wrapped in a property, and the cell shows that node as
        // its graphic. When clicked, the handler reads the row's Patch from the captured cell
        // data.
        detail.setCellValueFactory(new Callback<TableColumn.CellDataFeatures, ObservableValue>() {
            @Override
            public ObservableValue call(final TableColumn.CellDataFeatures param) {
                Button bt = new Button("查看详情");
                bt.setStyle("-fx-border-width: 0; -fx-background-color:transparent; -fx-text-fill: blue");
                bt.setOnAction(new EventHandler<ActionEvent>() {
                    @Override
                    public void handle(ActionEvent event) {
                        Patch patch = (Patch) param.getValue();
                        new SystemPatchDetailDialog(patch).show();
                    }
                });
                return new SimpleObjectProperty(bt);
            }
        });
        detail.prefWidthProperty().bind(mTableView.widthProperty().divide(4));
        TableColumn download = new TableColumn("下载");
        download.setSortable(false);
        download.prefWidthProperty().bind(mTableView.widthProperty().divide(4));
        download.setCellValueFactory(new Callback<TableColumn.CellDataFeatures, ObservableValue>() {
            @Override
            public ObservableValue call(final TableColumn.CellDataFeatures param) {
                Button bt = new Button("点击下载");
                bt.setStyle("-fx-border-width: 0; -fx-background-color:transparent; -fx-text-fill: red");
                bt.setOnAction(new EventHandler<ActionEvent>() {
                    @Override
                    public void handle(ActionEvent event) {
                        Patch patch = (Patch) param.getValue();
                        // Nothing happens for a null or empty link, or where java.awt.Desktop is
                        // not supported. A malformed link or a failed browser launch only prints a
                        // stack trace.
                        String urlStr = patch.getDownloadUrl();
                        try {
                            if(urlStr != null && urlStr.length() > 0 && Desktop.isDesktopSupported()) {
                                Desktop.getDesktop().browse(new URI(urlStr));
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        } catch (URISyntaxException e) {
                            e.printStackTrace();
                        }
                    }
                });
                return new SimpleObjectProperty(bt);
            }
        });
        mTableView.getColumns().addAll(name, grade, postTime, detail, download);
        // Fix the header row height at 30
        mTableView.widthProperty().addListener(new ChangeListener<Number>() {
            @Override
            public void changed(ObservableValue<? extends Number> observable, Number oldValue, Number newValue) {
                Pane header = (Pane) mTableView.lookup("TableHeaderRow");
                if (header.isVisible()) {
                    header.setMinHeight(30);
                    header.setPrefHeight(30);
                    header.setMaxHeight(30);
                    header.setVisible(true);
                }
            }
        });
        getChildren().add(mTableView);
        // Lets the table take all the vertical space the VBox gives it.
        VBox.setVgrow(mTableView, Priority.ALWAYS);
    }

    public void getDataAndRefreshUI() {
        // The stored list is shown before the request goes out, so the table has rows even while
        // the server is slow.
        List<Patch> patchList = DBManager.getInstance().getSystemPatch();
        refreshUI(patchList);
        Call<GetPatchsRes> call = ApiManager.getInstance().getPatches(new BaseRequest());
        // enqueue returns at once and the callbacks may run off the JavaFX thread. Both callbacks
        // therefore hand their work to Platform.runLater before touching the table.
        call.enqueue(new retrofit2.Callback<GetPatchsRes>() {
            @Override
            public void onResponse(Call<GetPatchsRes> call, final Response<GetPatchsRes> response) {
                Platform.runLater(new Runnable() {
                    @Override
                    public void run() {
                        if(response.isSuccessful()) {
                            GetPatchsRes res = response.body();
                            if(res != null && res.isSuccessful()) {
                                // A good reply replaces the stored list first, so the next load
                                // starts from the fresh data.
                                DBManager.getInstance().updateSystemPatch(res.getData());
                                refreshUI(res.getData());
                            } else {
                                // Only error code 301 together with this exact message ends the
                                // session. Any other failure, including a null body, clears the
                                // table.
                                if(res != null && res.getErrCode() == 301 && "登录过期，请重新登录".equals(res.getErrMsg())) {
                                    MainView.getInstance().onSessionOut();
                                } else {
                                    refreshUI(null);
                                }
                            }
                        } else {
                            refreshUI(null);
                        }
                    }

                });
            }

            @Override
            public void onFailure(Call<GetPatchsRes> call, Throwable throwable) {
                Platform.runLater(new Runnable() {
                    @Override
                    public void run() {
                        // A network failure also clears the table, dropping the stored rows shown
                        // earlier.
                        refreshUI(null);
                    }
                });
            }
        });
    }

    private void refreshUI(List<Patch> data) {
        if(data != null) {
            // observableList wraps the given list rather than copying it, so the table is backed
            // by that same list object.
            mTableView.setItems(FXCollections.observableList(data));
        } else {
            // With no items, the table shows its placeholder label.
            mTableView.setItems(null);
        }
        mTableView.requestFocus();
    }

}
