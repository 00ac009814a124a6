/*
 * Runs the single-instance desktop login window: main takes a process-wide lock and launches
 * JavaFX, start sets up an undecorated transparent stage, and initView builds the account,
 * password and portal fields plus the remember and auto-login boxes. Each field listener updates
 * its empty flag, and refreshLoginState enables the login button only when all three flags are
 * clear. initAccount then restores the saved portal and account and may call doLogin at once.
 * doLogin normalises the portal into Config.PORTAL and sends the request asynchronously. On
 * success it stores the credentials and token, hides this stage and opens the main view; otherwise
 * loginError restores the controls.
 */
package com.zaltalix.udt.login;

import com.zaltalix.udt.App;
import com.zaltalix.udt.Config;
import com.zaltalix.udt.api.ApiManager;
import com.zaltalix.udt.api.LoginReq;
import com.zaltalix.udt.api.LoginRes;
import com.zaltalix.udt.api.UserInfo;
import com.zaltalix.udt.database.DBManager;
import com.zaltalix.udt.main.MainView;
import com.zaltalix.udt.util.ConfigUtil;
import com.zaltalix.udt.util.DragUtil;
import com.zaltalix.udt.util.LogUtil;
import com.zaltalix.udt.util.RegexUtil;
import com.zaltalix.udt.view.AlertBox;

import it.sauronsoftware.junique.AlreadyLockedException;
import it.sauronsoftware.junique.JUnique;

import javafx.application.Application;
import javafx.application.Platform;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.Label;
import javafx.scene.control.PasswordField;
import javafx.scene.control.TextField;
import javafx.scene.image.Image;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.stage.Stage;
import javafx.stage.StageStyle;
import javafx.stage.WindowEvent;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LoginView extends Application {

    /**
     * Set in start and kept static so getStage gives other classes the login window; doLogin hides
     * it on success and shows it again if the main view fails to open.
     */
    private static Stage mStage;
    public static Stage getStage() {
        return mStage;
    }

    private TextField mNameField;
    private PasswordField mPasswordField;
    private TextField mPortalUrlField;
    private Button mLoginButton;

    // select
    private CheckBox mRememberCheck; // 记住密码
    private CheckBox mAutoLoginCheck; // 自动登录

    // 检查输入框有无内容
    private boolean isNameEmpty = true;
    /**
     * These flags start true because the fields start blank; the text listeners and initAccount
     * change them, and refreshLoginState reads all three together.
     */
    private boolean isPasswordEmpty = true;
    private boolean isPortalUrlEmpty = true;

    @Override
    public void start(final Stage primaryStage) throws Exception {

        mStage = primaryStage;
        primaryStage.setTitle("UDT");
        primaryStage.setResizable(false);
        // The transparent style removes the native title bar and border, so closing, minimising
        // and dragging are handled by the title view and DragUtil set up in initView.
        primaryStage.initStyle(StageStyle.TRANSPARENT);
        primaryStage.getIcons().add(new Image(LoginView.class.getResourceAsStream("UDT.png")));

        primaryStage.setOnCloseRequest(new EventHandler<WindowEvent>() {
            @Override
            public void handle(WindowEvent event) {
                // Any close request from the system ends the whole JVM instead of only hiding this
                // stage.
                System.exit(0);
            }
        });

        initView(primaryStage);
    }

    /**
     * 初始化界面
     */
    private void initView(final Stage stage) {

        VBox root = new VBox();
        root.setId("root");

        // 添加标题栏
        LoginTitleView1 loginTitleView = new LoginTitleView1();
        // The custom close button hides the stage, lets App.close run, stops the JavaFX toolkit
        // and then exits the process; minimising just iconifies the undecorated stage.
        loginTitleView.addActionListener(new LoginTitleView1.TitleViewActionListener() {
            @Override
            public void closeClick() {
                stage.hide();
                App.close();
                Platform.exit();
                System.exit(0);
            }

            @Override
            public void minClick() {
                stage.setIconified(true);
            }
        });
        root.getChildren().add(loginTitleView);

        // 组装GridPane布局：用户名，密码，对接地址，登录
        GridPane gridPane = new GridPane();
        gridPane.setAlignment(Pos.CENTER);
        gridPane.setVgap(20);
        gridPane.setHgap(12);
        gridPane.setPadding(new Insets(40, 1, 10, 1));

        mLoginButton = new Button("登录");
        mLoginButton.setPrefWidth(240);
        mLoginButton.setPrefHeight(30);
        mLoginButton.setOnAction(new EventHandler<ActionEvent>() {
            /**
             * 响应登录按钮事件
             */
            @Override
            public void handle(ActionEvent event) {
                doLogin();
            }
        });

        // Row 3 puts the button below the three label and input rows added further down.
        gridPane.add(mLoginButton,0,3,2,1); // 列连续跨度为2

        Label nameLabel = new Label("账号");
        Label pwdLabel = new Label("密码");
        Label urlLabel = new Label("对接地址");

        mNameField = new TextField();
        mNameField.setPromptText("请输入账号");
        mNameField.textProperty().addListener(new ChangeListener<String>() {
            @Override public void changed(ObservableValue<? extends String> observable, String oldValue,
                                          String newValue) { // 设置新的内容
                // A null or zero-length value marks the field empty; a value of only spaces still
                // counts as filled.
                if(newValue == null || newValue.length() == 0) {
                    isNameEmpty = true;
                } else {
                    isNameEmpty = false;
                }
                refreshLoginState(); // 刷新登录按钮状态
            }
        });

        mPasswordField = new PasswordField();
        mPasswordField.setPromptText("请输入密码");
        mPasswordField.textProperty().addListener(new ChangeListener<String>() {
            @Override public void changed(ObservableValue<? extends String> observable, String oldValue,
                                          String newValue) { // 设置新的内容
                // Same rule as the account field; the password is not trimmed here, nor when it is
                // sent.
                if(newValue == null || newValue.length() == 0) {
                    isPasswordEmpty = true;
                } else {
                    isPasswordEmpty = false;
                }
                refreshLoginState(); // 刷新登录按钮状态
            }
        });

        mPortalUrlField = new TextField();
        mPortalUrlField.setPromptText("请输入对接地址");
        mPortalUrlField.textProperty().addListener(new ChangeListener<String>() {
            @Override public void changed(ObservableValue<? extends String> observable, String oldValue,
                                          String newValue) { // 设置新的内容
                if(newValue == null || newValue.length() == 0) {
                    isPortalUrlEmpty = true;
                } else {
                    isPortalUrlEmpty = false;
                }
                refreshLoginState(); // 刷新登录按钮状态
            }
        });

        gridPane.add(nameLabel, 0, 0);
        gridPane.add(mNameField, 1, 0);

        gridPane.add(pwdLabel, 0, 1);
        gridPane.add(mPasswordField, 1, 1);

        gridPane.add(urlLabel, 0, 2);
        gridPane.add(mPortalUrlField, 1, 2);

        HBox hBox = new HBox();
        hBox.setPadding(new Insets(6, 30,0, 30));
        mRememberCheck = new CheckBox("记住密码");
        mAutoLoginCheck = new CheckBox("自动登录");
        mAutoLoginCheck.selectedProperty().addListener(new ChangeListener<Boolean>() {
            @Override
            public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
                // Turning auto-login on also turns remember-password on, and turning it off leaves
                // remember as it is.
                if(newValue && !mRememberCheck.isSelected()) {
                    mRememberCheck.setSelected(true);
                }
            }
        });

        HBox hBox1 = new HBox(mAutoLoginCheck);
        hBox1.setAlignment(Pos.CENTER_RIGHT);
        HBox.setHgrow(hBox1, Priority.ALWAYS);

        hBox.getChildren().addAll(mRememberCheck, hBox1);

        root.getChildren().addAll(gridPane, hBox);

        // The transparent fill matches the transparent stage style, so only the styled root is
        // visible.
        Scene scene = new Scene(root, 300, 400);
        scene.getStylesheets().add("com/zaltalix/udt/login/login.css");
        scene.setFill(Color.TRANSPARENT);
        stage.setScene(scene);

        // DragUtil is given the stage and the title view, because the stage has no native title
        // bar to drag by.
        new DragUtil(stage, loginTitleView);
        stage.show();

        // 初始化账号配置（按钮状态先刷新，自动登录开始后不再放开）
        refreshLoginState();
        // This must run after the stage is shown and the button state is set, because it may start
        // doLogin at once, which relabels and disables controls.
        initAccount();
    }

    /**
     * 初始化账号配置数据
     * 用户名，密码，记住密码，自动登录，对接地址
     */
    private void initAccount() {
        // A saved portal URL is filled in and marks the portal as present; with none saved, the
        // field stays blank and must be typed before the button enables.
        String url = ConfigUtil.getPortalUrl();
        if (url == null || url.length() == 0) {
            mPortalUrlField.setDisable(false);
        } else {
            mPortalUrlField.setDisable(false);
            mPortalUrlField.setText(url);
            isPortalUrlEmpty = false;
        }

        UserInfo info = DBManager.getInstance().getUserInfo();
        if(info != null) {
            // With remember set, the saved name and password are filled in, and the field
            // listeners then clear their empty flags.
            if(info.isRememberInfo()) {
                mNameField.setText(info.getUserName());
                mPasswordField.setText(info.getPassWord());
                mRememberCheck.setSelected(info.isRememberInfo());
            }

            // Auto-login fills the same fields even if remember was not stored, ticks auto-login
            // (which also ticks remember through its listener) and logs in without a click.
            if(info.isAutoLogin()) {
                mNameField.setText(info.getUserName());
                mPasswordField.setText(info.getPassWord());
                mRememberCheck.setSelected(info.isRememberInfo());
                mAutoLoginCheck.setSelected(true);

                // 执行登录操作
                doLogin();
            }
        }
    }

    /**
     * 刷新登录按钮状态
     */
    private void refreshLoginState() {
        // Example: with name and password filled but the portal blank, isPortalUrlEmpty is still
        // true, so the button stays disabled.
        if (!isNameEmpty && !isPasswordEmpty && !isPortalUrlEmpty) {
            mLoginButton.setDisable(false);
        } else {
            mLoginButton.setDisable(true);
        }
    }

    private void doLogin() {
        try {

            String portal = mPortalUrlField.getText().trim();
            System.out.println("portal_text："+portal);

            if(RegexUtil.match("^http(s)?://", portal.trim().toLowerCase()).length() == 0) { // 地址不包含头
                portal = "http://"+portal; // 手动添加头
            }

            if(!portal.endsWith("/")) { // 需要/结尾
                portal += "/";
            }
            // Set globally before the request is created, and saved with setPortalUrl after a
            // successful login.
            Config.PORTAL = portal;
            System.out.println("Config.Portal:"+Config.PORTAL);

            // The button and credential fields are locked while the request is in flight, so a
            // second click cannot send another one; loginError re-enables them.
            mLoginButton.setText("正在登录...");
            mLoginButton.setDisable(true);
            mNameField.setDisable(true);
            mPasswordField.setDisable(true);

            LoginReq req = new LoginReq();
            // The name is trimmed, but the password is sent and stored exactly as typed.
            final String name = mNameField.getText().trim();
            final String password = mPasswordField.getText();
            req.setUserName(name);
            req.setPassWord(password);

            Call<LoginRes> call = ApiManager.getInstance().login(req);
            // Retrofit runs enqueued calls off the JavaFX thread, so both callbacks switch back
            // with Platform.runLater before touching controls or stages.
            call.enqueue(new Callback<LoginRes>() {
                @Override
                public void onResponse(Call<LoginRes> call, final Response<LoginRes> response) {
                    Platform.runLater(new Runnable() {
                        @Override
                        public void run() {
                            // Retrofit gives a null body for non-2xx replies, so HTTP errors land
                            // in the wrong-credentials branch, the same as a reply whose
                            // isSuccessful is false.
                            LoginRes res = response.body();
                            if (res != null && res.isSuccessful()) { // 账号密码OK
                                UserInfo info = res.getData();
                                // A successful reply without data still opens the main view, but
                                // nothing is saved, so the remember and auto-login choices are not
                                // stored.
                                if(info != null) {
                                    DBManager.getInstance().updateUserInfo(name, password, info.getToken(),
                                            mRememberCheck.isSelected(), mAutoLoginCheck.isSelected()); // 缓存账号密码，是否记住密码，自动登录，token
                                    DBManager.getInstance().setPortalUrl(Config.PORTAL); // 缓存对接地址
                                }

                                // The login stage is hidden first; if MainView cannot start, the
                                // error is logged and the login window is shown again.
                                mStage.hide();
                                try {
                                    MainView.getInstance().start(new Stage());
                                    LogUtil.logToFile("用户"+name+"登录成功");
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    LogUtil.logToFile("开启主界面异常: "+e.getMessage());
                                    mStage.show();
                                }
                            } else {
                                loginError("账号密码错误");
                                LogUtil.logToFile("账号密码错误: ");
                            }
                        }
                    });
                }

                @Override
                public void onFailure(Call<LoginRes> call, Throwable throwable) {
                    Platform.runLater(new Runnable() {
                        @Override
                        public void run() {
                            loginError("无法连接服务器");
                        }
                    });
                    LogUtil.logToFile("无法连接服务器: "+throwable.getMessage());
                }
            });

        } catch (Exception e) {
            // This is reached only by exceptions thrown while preparing or enqueuing the call on
            // the calling thread, so loginError runs directly, without runLater.
            loginError("无法连接服务器");
            LogUtil.logToFile("无法连接服务器: "+e.getMessage());
        }
    }

    /**
     * 登录错误，显示参数
     */
    private void loginError(String msg) {
        // Undoes the locking done by doLogin and restores the original button text, then shows the
        // message in an AlertBox with the failure title.
        mLoginButton.setDisable(false);
        mLoginButton.setText("登录");
        mNameField.setDisable(false);
        mPasswordField.setDisable(false);

        new AlertBox().display("登录失败", msg);
    }

    public static void main(String[] args) {
        String appId = "UDTApplicationId";
        boolean alreadyRunning;
        try {
            // JUnique holds a lock named by appId; a second start gets AlreadyLockedException and
            // returns without opening a window.
            JUnique.acquireLock(appId);
            alreadyRunning = false;
        } catch (AlreadyLockedException e) {
            alreadyRunning = true;
        }
        if (!alreadyRunning) {
            launch(LoginView.class, args);
        }
    }

}
