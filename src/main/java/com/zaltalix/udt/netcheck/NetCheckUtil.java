/*
 * Checks network quality in three ways: whether the portal answers, ping loss and delay to a host,
 * and download speed. checkConnection and checkPing use Config.PORTAL. The speed test downloads a
 * fixed file from BASE_URL, through a client whose interceptor wraps each body with a
 * DownloadCallback. The download callback, a one-second Timer and stopTimer share the speed
 * fields, and stopTimer averages the samples and reports once. Ping results come from running the
 * system ping command through ShellUtil and matching its text output.
 */
package com.zaltalix.udt.netcheck;

import com.zaltalix.udt.Config;
import com.zaltalix.udt.shell.ShellUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class NetCheckUtil {
    /**
     * Base for the speed-test download only; the other checks use Config.PORTAL.
     */
    public static final String BASE_URL = "https://portal.example/";

    public interface OnCheckConnectionListener {
        /**
         * connect is true only when the portal answered with a successful HTTP status; otherwise
         * ping is filled from a fallback ping run.
         */
        void callback(boolean connect, boolean ping);
    }

    public void checkConnection(OnCheckConnectionListener listener) {
        Retrofit retrofit = new Retrofit.Builder().baseUrl(Config.PORTAL).build();
        NetCheckService service = retrofit.create(NetCheckService.class);
        service.checkConnection().enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // On a non-2xx reply, a Windows-style ping (-n 4) sets ping to true only when its
                // output contains a timeout message in Chinese or English.
                if (!response.isSuccessful()) {
                    String result = ShellUtil.cmd("ping -n 4 www.baidu.com");
                    if (result.length() > 0 && (result.toLowerCase().contains("请求超时")
                            || result.toLowerCase().contains("request timed out"))) {
                        if (listener != null) {
                            listener.callback(false, true);
                        }
                    } else {
                        if (listener != null) {
                            listener.callback(false, false);
                        }
                    }
                } else {
                    if (listener != null) {
                        listener.callback(true, false);
                    }
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable throwable) {
                // On a transport failure, a Unix-style ping (-c 4) runs instead, and ping is true
                // for any non-empty output.
                String result = ShellUtil.shell("ping -c 4 www.baidu.com");
                if (result.length() > 0) {
                    if (listener != null) {
                        listener.callback(false, true);
                    }
                } else {
                    if (listener != null) {
                        listener.callback(false, false);
                    }
                }
            }
        });
    }

    public boolean checkPing() {
        String url = toPingUrl(Config.PORTAL);
        // No count flag, so the system's default number of echo requests is sent.
        String result = ShellUtil.cmd("ping " + url);
        // Only an explicit timeout message counts as failure, and the English check here is
        // case-sensitive; empty output returns true.
        if (result.contains("请求超时") || result.contains("Request timed out")) {
            return false;
        }

        return true;
    }

    public String toPingUrl(String url) {
        int startIndex = url.indexOf("//");
        int endIndex = url.lastIndexOf(":");
        startIndex = startIndex > 0 ? startIndex + 2 : 0;
        if (startIndex < endIndex) {
            endIndex = endIndex > 0 ? endIndex : url.length() - 1;
        } else {
            endIndex = url.endsWith("/") ? url.length() - 1 : url.length();
        }

        return url.substring(startIndex, endIndex);
    }

    public interface OnStabilityListener {
        /**
         * delayOver is a count of slow replies, passed as a float.
         */
        void callback(boolean connect, float lossRate, float delayOver, float avgDelay);
    }

    public void checkStability(String url, OnStabilityListener listener) {
        // With a null url the listener gets a disconnected, all-zero result.
        if (url == null && listener != null) {
            listener.callback(false, 0, 0, 0);
            return;
        }

        url = toPingUrl(url);
        // Sends twenty echo requests with the Unix -c flag. The whole output is parsed after
        // ShellUtil.shell returns, so nothing is reported before then.
        String result = ShellUtil.shell("ping -c 20 " + url);
        boolean connected;
        float loss = 0, avgDelay = 0;
        int delayOver = 0;
        if (listener != null) {
            // Any output counts as connected; empty output reports false with zeros.
            if (result.length() > 0) {
                connected = true;

                // Counts reply lines ending in "=<time> ms" whose time starts with 2-9 and is
                // followed by at least two more digits. For example, "time=245.3 ms" counts but
                // "time=85.1 ms" does not.
                Pattern delayPattern = Pattern.compile("=[2-9][0-9]{2,}(\\.\\d*)?(\\sms)$", Pattern.MULTILINE);
                Matcher delayMatcher = delayPattern.matcher(result);
                while (delayMatcher.find()) {
                    delayOver++;
                }

                System.out.println("delay over: " + delayOver);

                // Matches four slash-separated decimals, as in ping's round-trip summary, and
                // keeps the second; "10.1/20.2/30.3/4.4" gives 20.2.
                String avgDelayString = "\\d*\\.\\d*/\\d*\\.\\d*/\\d*\\.\\d*/\\d*\\.\\d*";
                Pattern avgDelayPattern = Pattern.compile(avgDelayString);
                Matcher avgDelayMatcher = avgDelayPattern.matcher(result);
                if (avgDelayMatcher.find()) {
                    String s = avgDelayMatcher.group();
                    String[] ss = s.split("/");
                    avgDelay = Float.parseFloat(ss[1]);
                }

                System.out.println("avg delay: " + avgDelay);

                // Takes the first number followed by '%' and drops the sign, so "5.0% packet loss"
                // gives 5.0.
                Pattern lossPattern = Pattern.compile("\\d+(\\.\\d+)?%");
                Matcher lossMatcher = lossPattern.matcher(result);
                if (lossMatcher.find()) {
                    System.out.println(lossMatcher.group());
                    loss = Float.parseFloat(lossMatcher.group().substring(0, lossMatcher.group().length() - 1));
                }

                System.out.println("loss: " + loss);
            } else {
                connected = false;
            }

            listener.callback(connected, loss, delayOver, avgDelay);
        }
    }

    public interface OnCalculateSpeedListener {
        /**
         * speed, maxSpeed and minSpeed are KB per one-second sample.
         */
        void callback(boolean connect, float speed, float maxSpeed, float minSpeed);
    }

    private Call<ResponseBody> mCall;
    private DownloadCallback<ResponseBody> mCallback;
    private Timer mTimer;
    private TimerTask mTimerTask;
    /**
     * mProgress is the cumulative byte count written by the download callback; mCurrentProgress
     * holds its value at the previous sample.
     */
    private long mProgress, mCurrentProgress;
    /**
     * Timer ticks since checkSpeed started; reaching 30 ends the test.
     */
    private int mCalculateCount;
    private OnCalculateSpeedListener mSpeedListener;
    private List<Float> mSpeedList;
    /**
     * Set true in startTimer and cleared by onFailure; it is reported as connect.
     */
    private boolean speedConnected;

    public void checkSpeed(OnCalculateSpeedListener listener) {
        mSpeedListener = listener;
        // Relative path resolved against BASE_URL.
        String url = "vpn/CitrixReceiver_mac.dmg";
        mCallback = new DownloadCallback<ResponseBody>() {
            @Override
            public void onSuccess(Call<ResponseBody> call, Response<ResponseBody> response) {
                System.out.println("netcheck success");
                // Finishing before 30 ticks ends the test early, using the samples collected so
                // far.
                stopTimer();
            }

            @Override
            public void onLoading(long total, long progress) {
                // progress is cumulative, so only the latest value is kept for the timer to
                // difference.
                mProgress = progress;
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable throwable) {
                super.onFailure(call, throwable);
                System.out.println("error: " + throwable.getMessage());
                speedConnected = false;
                // At 30 ticks the timer has already stopped and reported, so only earlier failures
                // stop it here.
                if (mCalculateCount < 30) {
                    stopTimer();
                }
            }
        };

        mCall = getService(mCallback).downloadFile(url);
        mSpeedList = new ArrayList<>();
        mCall.enqueue(mCallback);
        mSpeedList.clear();
        mProgress = 0;
        mCurrentProgress = 0;
        mCalculateCount = 0;

        // Sampling starts right after the download is enqueued.
        startTimer();
    }


    private void startTimer() {
        speedConnected = true;
        mTimer = new Timer();
        mTimerTask = new TimerTask() {
            @Override
            public void run() {
                // Ticks before the first bytes arrive are skipped, but they still count toward the
                // 30-tick limit.
                mCalculateCount++;
                if (mProgress == 0 && mCalculateCount < 30) {
                    return;
                }

                // For example, 204800 bytes at the last sample and 307200 now give (307200 -
                // 204800) / 1024 = 100 KB for this tick.
                float speed = calculateSpeed();
                mSpeedList.add(speed);
                mCurrentProgress = mProgress;

                if (mCalculateCount >= 30) {
                    stopTimer();
                }
            }
        };

        // First run immediately, then every 1000 ms.
        mTimer.schedule(mTimerTask, new Date(), 1000);
    }

    private float calculateSpeed() {
        // True only before the first tick, because the timer increments the count before calling
        // here.
        if (mCalculateCount == 0) {
            return 0;
        }

        return (mProgress - mCurrentProgress) / 1024F;
    }

    public void stopTimer() {
        // Cancelling may re-enter through onFailure, which can call stopTimer again. Clearing
        // mSpeedListener below keeps the listener from being told twice.
        mCall.cancel();
        mTimer.cancel();

        float speed = 0;
        float max = 0;
        // Mean, maximum and minimum of the samples; 100, 300 and 200 give 200, 300 and 100. With
        // no samples, all three are reported as 0.
        float min = Integer.MAX_VALUE;
        for (float f : mSpeedList) {
            speed += f;
            max = max < f ? f : max;
            min = min > f ? f : min;
        }

        speed = mSpeedList.isEmpty() ? 0 : speed / mSpeedList.size();
        min = mSpeedList.isEmpty() ? 0 : min;
        if (mSpeedListener != null) {
            mSpeedListener.callback(speedConnected, speed, max, min);
            mSpeedListener = null;
        }
    }

    /**
     * Stops the download and the timer without notifying the listener; the null checks let it run
     * before any checkSpeed.
     */
    public void stop() {
        if (mCall != null) {
            mCall.cancel();
        }

        if (mTimer != null) {
            mTimer.cancel();
        }
    }

    public void ping(String url, int count) {
        // Runs ping with a Unix-style count flag and waits for the process to exit. It then reads
        // the output as GBK text and only prints it; nothing is returned.
        String ping = "ping " + url + " -c " + count;
        try {
            Process ps = Runtime.getRuntime().exec(ping);
            ps.waitFor();

            BufferedReader br = new BufferedReader(new InputStreamReader(ps.getInputStream(), "GBK"));
            StringBuffer sb = new StringBuffer();
            String line;
            while ((line = br.readLine()) != null) {
                sb.append(line).append("\n");
            }
            System.out.println(sb.toString());
        } catch (IOException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

    }

    private RetrofitService getService(DownloadCallback<ResponseBody> callback) {
        OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
        clientBuilder.addInterceptor(new Interceptor() {
            @Override
            public okhttp3.Response intercept(Chain chain) throws IOException {
                // The body Retrofit hands back is a DownloadResponseBody built with the given
                // callback, so reads of the download go through that wrapper.
                okhttp3.Response response = chain.proceed(chain.request());
                return response.newBuilder().body(new DownloadResponseBody<ResponseBody>(response.body(), callback)).build();
            }
        });
        Retrofit retrofit = new Retrofit.Builder().baseUrl(BASE_URL).client(clientBuilder.build()).addConverterFactory(GsonConverterFactory.create()).build();
        return retrofit.create(RetrofitService.class);
    }
}
