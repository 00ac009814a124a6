/*
 * Shows a small modal JavaFX dialog while an ICA file downloads, then opens the file or switches
 * to a failure message. show builds the request, enqueues it and blocks in showAndWait. The
 * download callback writes the body to disk on the network thread and posts success or error to
 * the JavaFX thread. On success, if WinCitrixCheckUtil.isInstall() returns true, the file is
 * started through the Windows shell and a one-shot Timer closes the dialog a second later. Both
 * buttons lead to cancel, which stops the request and the timer and closes the window.
 */
package com.zaltalix.udt.portal;

import com.zaltalix.udt.netcheck.DownloadCallback;
import com.zaltalix.udt.netcheck.DownloadResponseBody;
import com.zaltalix.udt.netcheck.RetrofitService;
import com.zaltalix.udt.shell.ShellUtil;
import com.zaltalix.udt.util.WinCitrixCheckUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Timer;
import java.util.TimerTask;

import javafx.application.Platform;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.image.Image;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.stage.Modality;
import javafx.stage.Stage;
import javafx.stage.StageStyle;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;

public class DownloadIcaDialog {
    /**
     * Created when the dialog is constructed, so the dialog must be built on the JavaFX
     * application thread, which Stage requires.
     */
    private Stage mWindow = new Stage();
    private VBox mContentBox;
    private Label mTitleLabel;
    private Label mContentLabel;
    private HBox mButtonBox;
    private Button mOkBtn;
    private Button mCancelBtn;
    private String mFilePath;

    private Call<ResponseBody> mCall;
    private DownloadCallback<ResponseBody> mCallback;
    private Timer mTimer;
    private TimerTask mTimerTask;

    public DownloadIcaDialog() {
        mWindow.setTitle("UDT");
        mWindow.initStyle(StageStyle.TRANSPARENT);
        // Application-modal blocks input to other windows. The transparent style has no native
        // frame, so the stylesheet and the transparent scene fill set the whole look.
        mWindow.initModality(Modality.APPLICATION_MODAL);
        mWindow.getIcons().add(new Image("com/zaltalix/udt/login/UDT.png"));

        mWindow.setWidth(200);
        mWindow.setHeight(120);

        mContentBox = new VBox();
        mContentBox.setAlignment(Pos.CENTER_LEFT);
        mTitleLabel = new Label();
        mTitleLabel.setId("titleLabel");
        mTitleLabel.setText("提示");
        mContentLabel = new Label();
        mContentLabel.setId("contentLabel");
        mContentLabel.setText("正在打开应用...");
        mContentLabel.setPadding(new Insets(6, 0, 6, 0));
        mContentBox.getChildren().addAll(mTitleLabel, mContentLabel);
        VBox.setVgrow(mContentLabel, Priority.ALWAYS);

        VBox layout = new VBox(10);
        layout.setId("root");
        layout.setAlignment(Pos.CENTER);
        mButtonBox = new HBox();
        mButtonBox.setAlignment(Pos.CENTER_RIGHT);
        mButtonBox.setPadding(new Insets(6,8,6,8));
        mCancelBtn = new Button("取消");
        mCancelBtn.setId("cancelButton");
        mCancelBtn.setOnAction(e -> cancel());
        HBox.setMargin(mCancelBtn, new Insets(0,8,0,0));
        mButtonBox.getChildren().add(mCancelBtn);
        // Not placed yet: only the cancel button is shown at first, and error() puts this button
        // in its place.
        mOkBtn = new Button("确定");
        mOkBtn.setId("confirmButton");
        mOkBtn.setOnAction(e -> cancel());
        layout.getChildren().addAll(mContentBox, mButtonBox);
        VBox.setVgrow(mContentBox, Priority.ALWAYS);
        Scene scene = new Scene(layout);
        scene.getStylesheets().add("com/zaltalix/udt/view/alert.css");
        scene.setFill(Color.TRANSPARENT);
        mWindow.setScene(scene);
    }

    /**
     * Any request still running from an earlier show is cancelled, so a reused dialog reacts only
     * to the latest download.
     */
    private void initService(String baseUrl, String downloadUrl, String cookie) {
        if (mCall != null) {
            if (!mCall.isCanceled()) {
                mCall.cancel();
            }
        }
        mCallback = new DownloadCallback<ResponseBody>() {
            @Override
            public void onSuccess(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.isSuccessful()) {
                    // The file is written on the callback thread, keeping the JavaFX thread free;
                    // only the outcome is posted back through runLater.
                    boolean flag = writeResponseBodyToDisk(response.body());
                    Platform.runLater(new Runnable() {
                        @Override
                        public void run() {
                            if (flag) {
                                success();
                            } else {
                                error();
                            }
                        }
                    });
                } else {
                    // Closing the error body releases the response before the failure is shown.
                    response.errorBody().close();
                    Platform.runLater(new Runnable() {
                        @Override
                        public void run() {
                            error();
                        }
                    });
                }
            }

            @Override
            public void onLoading(long total, long progress) {

            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable throwable) {
                super.onFailure(call, throwable);
                Platform.runLater(new Runnable() {
                    @Override
                    public void run() {
                        error();
                    }
                });
            }
        };

        OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
        // The interceptor reads mCallback when each response arrives, so it wraps the body with
        // the callback assigned just above.
        clientBuilder.addInterceptor(new Interceptor() {
            @Override
            public okhttp3.Response intercept(Chain chain) throws IOException {
                okhttp3.Response originalResponse = chain.proceed(chain.request());
                return originalResponse.newBuilder()
                        .body(new DownloadResponseBody(originalResponse.body(), mCallback))
                        .build();
            }
        });
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(clientBuilder.build())
                .build();
        RetrofitService service = retrofit.create(RetrofitService.class);
        // The call is only built here; show enqueues it.
        mCall = service.downloadIca(cookie, downloadUrl);
    }

    private boolean writeResponseBodyToDisk(ResponseBody body) {
        // A new timestamped path is chosen on every write, so each download gets its own file.
        initFilePath();
        try {
            File file = new File(mFilePath);

            InputStream inputStream = null;
            OutputStream outputStream = null;

            try {
                byte[] buffer = new byte[4096];

                inputStream = body.byteStream();
                outputStream = new FileOutputStream(file);

                // Copies in 4 KB chunks until read returns -1 at the end of the stream.
                while (true) {
                    int read = inputStream.read(buffer);

                    if (read == -1) {
                        break;
                    }

                    outputStream.write(buffer, 0, read);
                }

                outputStream.flush();

                return true;
            } catch (IOException e) {
                // A read or write failure returns false, which onSuccess turns into error().
                return false;
            } finally {
                // An IOException thrown while closing overrides the earlier return true and is
                // caught by the outer catch, so a failed close also reports false.
                if (inputStream != null) {
                    inputStream.close();
                }

                if (outputStream != null) {
                    outputStream.close();
                }
            }
        } catch (IOException e) {
            return false;
        }
    }

    public void show(String baseUrl, String downloadUrl, String cookie) {
        initService(baseUrl, downloadUrl, cookie);
        // The call is enqueued before showAndWait because showAndWait does not return until the
        // window closes, while callbacks posted with runLater still run during the wait.
        mCall.enqueue(mCallback);
        // showAndWait阻塞所在的线程
        mWindow.showAndWait();
    }

    private void cancel() {
        // Each step is guarded, so this works in any state; closing the window lets showAndWait in
        // show return.
        if (mCall != null && !mCall.isCanceled()) {
            mCall.cancel();
        }
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
            mTimerTask = null;
        }
        mWindow.close();
    }

    private void error() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
            mTimerTask = null;
        }
        // Swaps the cancel button for the OK button. Only the wording changes, because both
        // buttons run cancel().
        mButtonBox.getChildren().remove(mCancelBtn);
        mContentLabel.setText("应用打开失败");
        mButtonBox.getChildren().add(mOkBtn);
    }

    private void success() {
        WinCitrixCheckUtil checkUtil = new WinCitrixCheckUtil();
        // Runs on the JavaFX thread, since success is only posted from onSuccess. A false result
        // shows the same failure message as a download error.
        if (checkUtil.isInstall()) {
            Platform.runLater(new Runnable() {
                @Override
                public void run() {
                    // Opens the saved file through the Windows start command, which uses the
                    // program associated with its extension.
                    ShellUtil.executeCMD(new String[]{"cmd", "/c", "start", "", mFilePath});
                    // Any earlier timer is cancelled first, so only one close is pending.
                    if (mTimer != null) {
                        mTimer.cancel();
                        mTimer = null;
                        mTimerTask = null;
                    }
                    mTimer = new Timer();
                    mTimerTask = new TimerTask() {
                        @Override
                        public void run() {
                            // The timer thread is not the JavaFX thread, so closing is posted back
                            // with Platform.runLater. Closing through cancel() also ends the timer.
                            Platform.runLater(new Runnable() {
                                @Override
                                public void run() {
                                    DownloadIcaDialog.this.cancel();
                                }
                            });
                        }
                    };
                    // One-shot: fires once after 1000 ms.
                    mTimer.schedule(mTimerTask, 1000);
                }
            });
        } else {
            error();
        }
    }

    private void initFilePath() {
        // Windows separators are fixed in the code, giving <home>\ica\<millis>.ica.
        String path = System.getProperty("user.home")+"\\ica";
        File file = new File(path);
        if (!file.exists()) {
            file.mkdirs();
        } else {
            // A plain file named ica is deleted and replaced by a directory.
            if (!file.isDirectory()) {
                file.delete();
                file.mkdirs();
            }
        }
        // Names built from the current millisecond keep successive downloads from replacing one
        // another.
        mFilePath = path + "\\"+System.currentTimeMillis()+".ica";
    }
}
