/*
 * Shows a small modal, transparent window that downloads a file resolved against Config.PORTAL,
 * shows the download's progress, writes the file to the user's Downloads folder and then launches
 * it. The constructor builds the layout and prepares the Retrofit call through initService, but
 * nothing is sent until show() enqueues it. UI changes made from the download callbacks and the
 * timer go through Platform.runLater. A launch whose output lacks the error marker ends the whole
 * process. A failed request, write or launch removes the progress bar and shows a failure message.
 */
package com.zaltalix.udt.main;

import com.zaltalix.udt.Config;
import com.zaltalix.udt.netcheck.DownloadCallback;
import com.zaltalix.udt.netcheck.DownloadResponseBody;
import com.zaltalix.udt.netcheck.RetrofitService;
import com.zaltalix.udt.shell.ShellUtil;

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
import javafx.scene.control.ProgressBar;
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

public class UpgradeAppDialog {
    private Stage mWindow = new Stage();
    private VBox mContentBox;
    private Label mTitleLabel, mContentLabel;
    private HBox mButtonBox;
    private Button mCancelBtn;
    private ProgressBar mProgressBar;
    /**
     * Set by initFilePath just before the body is written, and read again by success() to launch
     * that same file.
     */
    private String mFilePath;
    /**
     * When true, cancelling ends the application instead of only closing the dialog.
     */
    private boolean mForce;

    /**
     * Built in initService and enqueued only in show(); a Retrofit Call can be executed a single
     * time.
     */
    private Call<ResponseBody> mCall;
    /**
     * Read by the interceptor for each response, so it is assigned before the call is created.
     */
    private DownloadCallback<ResponseBody> mCallback;

    public UpgradeAppDialog(String downloadUrl, boolean force) {
        mWindow.setTitle("UDT");
        mWindow.initStyle(StageStyle.TRANSPARENT);
        mWindow.initModality(Modality.APPLICATION_MODAL);
        mWindow.getIcons().add(new Image("com/zaltalix/udt/login/UDT.png"));

        mWindow.setWidth(300);
        mWindow.setHeight(210);

        mForce = force;
        mContentBox = new VBox();
        mContentBox.setAlignment(Pos.CENTER_LEFT);

        mTitleLabel = new Label();
        mTitleLabel.setId("titleLabel");
        mTitleLabel.setText("下载");
        mTitleLabel.setPadding(new Insets(4, 0, 4, 0));

        mProgressBar = new ProgressBar(0);
        mProgressBar.setPrefWidth(180);

        mContentLabel = new Label();
        mContentLabel.setId("contentLabel");
        mContentLabel.setText("下载中...");
        mContentLabel.setPrefWidth(180);
        mContentLabel.setPadding(new Insets(0, 0, 0, 0));

        mContentBox.getChildren().addAll(mTitleLabel, mProgressBar, mContentLabel);
        VBox.setVgrow(mContentLabel, Priority.ALWAYS);
        VBox.setMargin(mProgressBar, new Insets(3, 12, 3, 12));

        VBox layout = new VBox(10);
        layout.setId("root");
        layout.setAlignment(Pos.CENTER);

        mButtonBox = new HBox();
        mButtonBox.setAlignment(Pos.CENTER_RIGHT);
        mButtonBox.setPadding(new Insets(6, 8, 6, 8));

        mCancelBtn = new Button("取消");
        mCancelBtn.setId("cancelButton");
        // The transparent stage has no title bar, so this button is how the user leaves the
        // dialog.
        mCancelBtn.setOnAction(event -> {
            cancel();
        });
        mButtonBox.getChildren().add(mCancelBtn);

        layout.getChildren().addAll(mContentBox, mButtonBox);
        VBox.setVgrow(mContentBox, Priority.ALWAYS);

        Scene scene = new Scene(layout);
        scene.getStylesheets().add("com/zaltalix/udt/view/alert.css");
        scene.setFill(Color.TRANSPARENT);
        mWindow.setScene(scene);

        // The request is only prepared here; show() sends it.
        initService(downloadUrl);
    }

    private void initService(String downloadUrl) {
        // Cancels a call from an earlier preparation so it does not keep running; in the
        // constructor mCall is still null.
        if (mCall != null && !mCall.isCanceled()) {
            mCall.cancel();
        }
        mCallback = new DownloadCallback<ResponseBody>() {
            @Override
            public void onSuccess(Call<ResponseBody> call, Response<ResponseBody> response) {
                // Only a successful HTTP response is written. The copy finishes before the result
                // is posted to the JavaFX thread, where success or error picks the next step.
                if (response.isSuccessful()) {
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
                }
            }

            @Override
            public void onLoading(long total, long progress) {
                // Fraction for the bar, e.g. 512000 of 2048000 bytes gives 0.25.
                updateProgress((double) progress / total);
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable throwable) {
                super.onFailure(call, throwable);
                error();
            }
        };

        OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
        clientBuilder.addInterceptor(new Interceptor() {
            @Override
            public okhttp3.Response intercept(Chain chain) throws IOException {
                // The body handed to Retrofit is a DownloadResponseBody built with mCallback, so
                // the bytes read by writeResponseBodyToDisk pass through that wrapper.
                okhttp3.Response response = chain.proceed(chain.request());
                return response.newBuilder().body(new DownloadResponseBody<ResponseBody>(response.body(), mCallback)).build();
            }
        });
        // A relative download URL resolves against Config.PORTAL, and Retrofit lets an absolute
        // @Url value replace the base.
        Retrofit retrofit = new Retrofit.Builder().baseUrl(Config.PORTAL).client(clientBuilder.build()).build();
        RetrofitService service = retrofit.create(RetrofitService.class);
        mCall = service.downloadFile(downloadUrl);
    }

    private boolean writeResponseBodyToDisk(ResponseBody body) {
        // Fixes the target path and makes sure the Downloads folder exists before the stream is
        // opened.
        initFilePath();
        try {
            File file = new File(mFilePath);

            InputStream inputStream = null;
            OutputStream outputStream = null;

            try {
                byte[] buffer = new byte[4096];

                inputStream = body.byteStream();
                // FileOutputStream replaces any earlier file at this path.
                outputStream = new FileOutputStream(file);

                // Copies in 4 KB chunks until read returns -1 at end of stream. For example, if
                // each read fills the buffer, a 10000-byte body is written as 4096, 4096 and 1808
                // bytes.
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
                return false;
            } finally {
                // Both streams are closed even when the copy fails. A failure while closing
                // escapes to the outer catch, which then returns false even after a complete copy.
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

    public void show() {
        // Must come before showAndWait, which blocks until the window closes.
        mCall.enqueue(mCallback);
        mWindow.showAndWait();
    }

    private void error() {
        Platform.runLater(new Runnable() {
            @Override
            public void run() {
                mContentBox.getChildren().remove(mProgressBar);
                mContentLabel.setText("更新失败");
            }
        });
    }

    private void success() {
        // Launches the downloaded file through ShellUtil with its path in single quotes, then
        // scans the returned text for a "cmd error" marker.
        String end = ShellUtil.cmd("'" + mFilePath + "'");
        if (!end.contains("cmd error")) {
            // Any output without the marker counts as a successful launch and ends this process.
            System.exit(0);
        } else {
            // Otherwise the failure message appears after 30 seconds. The task cancels its own
            // timer, so the timer thread stops after this single run.
            Timer timer = new Timer();
            TimerTask tt = new TimerTask() {
                @Override
                public void run() {
                    timer.cancel();
                    error();
                }
            };
            timer.schedule(tt, 30000);
        }
    }

    private void initFilePath() {
        // Windows-style path in the home Downloads folder; every download reuses the same file
        // name.
        mFilePath = System.getProperty("user.home") + "\\Downloads\\UDT_WIN.exe";
        File file = new File(System.getProperty("user.home") + "\\Downloads\\");
        if (!file.exists()) {
            file.mkdirs();
        }
    }

    private void cancel() {
        // Stops the request before the window closes or the process exits.
        if (mCall != null && !mCall.isCanceled()) {
            mCall.cancel();
        }

        if (mForce) {
            // With a forced upgrade, cancelling exits the whole application.
            System.exit(0);
            return;
        }

        // Closing lets showAndWait in show() return.
        mWindow.close();
    }

    private void updateProgress(double progress) {
        // Called from the download callback, so the bar update is posted to the JavaFX thread.
        Platform.runLater(new Runnable() {
            @Override
            public void run() {
                if (mProgressBar != null) {
                    mProgressBar.setProgress(progress);
                }
            }
        });
    }

}
