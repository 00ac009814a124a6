/*
 * Runs three network checks, each reporting through a listener: a portal request that falls back
 * to a ping when it fails, a 20-echo ping that measures stability, and a download speed test. The
 * speed test keeps its state in instance fields. The download callback writes the byte count into
 * mProgress, and a one-second Timer turns the change into samples in mSpeedList. stopTimer then
 * summarises the samples, reports them once, and cancels both the call and the timer. BASE_URL and
 * DOWN_LOAD_PATH must be set before checkSpeed runs, because the Retrofit client and the download
 * request are built from them.
 */
package com.zaltalix.udt.netstate.util;

import com.zaltalix.udt.Config;
import com.zaltalix.udt.netcheck.DownloadCallback;
import com.zaltalix.udt.netcheck.DownloadResponseBody;
import com.zaltalix.udt.netcheck.NetCheckService;
import com.zaltalix.udt.netcheck.NetCheckUtil;
import com.zaltalix.udt.netcheck.RetrofitService;
import com.zaltalix.udt.shell.ShellUtil;
import com.zaltalix.udt.util.LogUtil;
import com.zaltalix.udt.util.RegexUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * 网络状态检查类
 */
public class NetStateCheckUtil {

    /** 定时器实例 */
    private Timer mTimer;
    /** 定时器任务 */
    private TimerTask mTimerTask;
    /** 请求实例 */
    private Call<ResponseBody> mCall;
    /** 请求回调 */
    private DownloadCallback<ResponseBody> mCallback;
    /** checkSpeed动作的监听器 */
    private NetCheckUtil.OnCalculateSpeedListener mSpeedListener;
    /** 当前秒下载下载进度 */
    private long mProgress;
    /** 上一秒钟下载下载进度 */
    private long mCurrentProgress;
    /** 计算次数 */
    private int mCalculateCount;
    /** 速度计算结果集合 */
    private List<Float> mSpeedList;
    /** 单个接口地址 */
    public String BASE_URL;
    /** 用于计算网速的下载目标文件 */
    public String DOWN_LOAD_PATH;
    /**
     * Result flag for the speed test: startTimer sets it true, the download's onFailure sets it
     * false, and stopTimer passes it to the listener as connected.
     */
    private boolean speedConnected;

    public String getBASE_URL() {
        return BASE_URL;
    }

    /**
     * Retrofit requires a base URL that ends with a slash; getService reads this value on every
     * checkSpeed.
     */
    public void setBASE_URL(String BASE_URL) {
        this.BASE_URL = BASE_URL;
    }

    public String getDOWN_LOAD_PATH() {
        return DOWN_LOAD_PATH;
    }

    public void setDOWN_LOAD_PATH(String DOWN_LOAD_PATH) {
        this.DOWN_LOAD_PATH = DOWN_LOAD_PATH;
    }

    /**
     * @Description 检查网络连接
     *
     * @param listener : 动作监测器，见 NetCheckUtil.OnCheckConnectionListener 描述
     *
     * @return void
     */
    public synchronized void checkConnection(NetCheckUtil.OnCheckConnectionListener listener) {
        // Synchronized only covers building and enqueuing the request; the result arrives later on
        // a callback thread, so several checks can be in flight at once.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(Config.PORTAL)
                .build();
        NetCheckService service = retrofit.create(NetCheckService.class);
        Call<ResponseBody> call = service.checkConnection();
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // An HTTP response with a non-2xx status reports (false, false) without falling
                // back to ping.
                if (response.isSuccessful()) {
                    if (listener != null) {
                        listener.callback(true, true);
                    }
                } else {
                    if (listener != null) {
                        listener.callback(false, false);
                    }
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable throwable) {
                // Only a transport failure runs the four-echo ping. Output containing TTL, which
                // ping prints on each reply line, reports the network reachable but the portal
                // unavailable.
                String info = ShellUtil.cmd("ping -n 4 www.baidu.com");
                if (info.length() > 0 && info.toLowerCase().contains("ttl")) {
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

    /**
     * @Description 检查网络稳定性
     *
     * @param ip : 目标地址
     *
     * @param listener : 动作监测器，见 NetCheckUtil.OnStabilityListener 描述
     *
     * @return void
     */
    public synchronized void checkStability(String ip, NetCheckUtil.OnStabilityListener listener) {
        // A null or empty target reports not connected with zero loss and delay, and ping is never
        // run.
        if (ip == null || ip.length() == 0) {
            if (listener != null) {
                listener.callback(false, 0f, 0f, 0f);
            }
            return;
        }
        if (ip.toLowerCase().startsWith("http://")) {
            ip = ip.substring(7);
        }
        if (ip.toLowerCase().startsWith("https://")) {
            ip = ip.substring(8);
        }
        int portSplitIndex = ip.lastIndexOf(":");
        if (portSplitIndex > 0) {
            ip = ip.substring(0, portSplitIndex);
        }
        // The pattern admits only letters, digits, dot, underscore, colon and hyphen, and no
        // leading dot, colon or hyphen. The text appended to the ping command therefore cannot
        // hold spaces or shell symbols.
        if (!isValidHost(ip)) {
            if (listener != null) {
                listener.callback(false, 0f, 0f, 0f);
            }
            return;
        }

        // Runs synchronously, blocking the caller for the whole 20-echo ping and holding this
        // instance's lock, so the other synchronized checks wait.
        String info = ShellUtil.cmd("ping -n 20 "+ip);
        String[] data = ShellUtil.cleanData(info);

        float loss = 0f;
        float overDel = 0f;
        float avgDel = 0f;
        float sumDel = 0f;
        // Each output line containing TTL counts as one reply.
        boolean connected = data.length > 0 && info.toLowerCase().contains("ttl");
        int pNum = 0;
        for(String temp : data) {
            if (!temp.toLowerCase().contains("ttl")) {
                continue;
            }
            pNum++;
            // Splitting on =, < and > isolates the time field. For "time=23ms" one piece starts
            // with "23ms", its leading number 23 is added to sumDel, and because 23 is not over
            // 200 it adds nothing to overDel. Pieces without "ms" are ignored.
            String[] temp1 = temp.split("=|<|>");
            for (String temp2 : temp1) {
                if (temp2.contains("ms")) {
                    float tempdel = Float.parseFloat(RegexUtil.match("^[0-9]*(\\.)?[0-9]*",temp2));
                    if (tempdel > 200) {
                        overDel += 1;
                    }
                    sumDel += tempdel;
                }
            }
        }
        // 统计丢包率
        loss = (float) (20-pNum)/20 * 100;

        // 网络稳定度
        if (loss == 100) {
            // With no replies, delay is set to a fixed 1e9 ms and overDel to all 20 echoes, so
            // nothing is divided by a zero reply count.
            avgDel = 1000*1000*1000;
            overDel = 20;
        } else {
            // With 17 replies, loss is (20-17)/20*100 = 15 and the average is the summed times
            // divided by 17.
            avgDel = sumDel / pNum;
        }

        if (listener != null) {
            listener.callback(connected, loss, overDel, avgDel);
        }
    }

    /**
     * 判断目标地址是否为合法的主机名或 IP 地址
     */
    private static boolean isValidHost(String host) {
        return host != null && host.matches("[A-Za-z0-9_][A-Za-z0-9._:-]*");
    }

    /**
     * @Description 检查网络速度
     *
     * @param listener : 动作监测器，见 NetCheckUtil.OnCalculateSpeedListener 描述
     *
     * @return void
     */
    public synchronized void checkSpeed(NetCheckUtil.OnCalculateSpeedListener listener) {
        // Stored in a field because the result comes later, from stopTimer on the timer thread or
        // on the download's callback thread.
        mSpeedListener = listener;
        mCallback = new DownloadCallback<ResponseBody>() {
            @Override
            public void onSuccess(Call<ResponseBody> call, Response<ResponseBody> response) {
                System.out.println("net speed check success");
            }

            @Override
            public void onLoading(long total, long progress) {
                // calculateSpeed treats this as a running total of bytes and subtracts the
                // previous second's value.
                mProgress = progress;
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable throwable) {
                super.onFailure(call, throwable);
                LogUtil.log("check speed error: " + throwable.getMessage());
                speedConnected = false;
                // A failure before the 30th tick ends the test at once and reports the samples so
                // far with connected false. After 30 ticks the timer has already stopped.
                if (mCalculateCount < 30) {
                    stopTimer();
                }
            }
        };

        mCall = getService(mCallback).downloadFile(DOWN_LOAD_PATH);
        mSpeedList = new ArrayList<>();
        mCall.enqueue(mCallback);

        // Counters are reset before the timer starts, so each run samples from zero.
        mSpeedList.clear();
        mProgress = 0L;
        mCurrentProgress = 0L;
        mCalculateCount = 0;

        startTimer();
    }

    /**
     * @Description 定时任务
     *
     * @return void
     */
    private void startTimer() {
        speedConnected = true;
        mTimer = new Timer();
        mTimerTask = new TimerTask() {
            @Override
            public void run() {
                // Ticks count even while no bytes have arrived, so the test ends on the 30th tick
                // (the first is immediate) whether or not the download started.
                mCalculateCount++;
                if (mProgress == 0 && mCalculateCount < 30) {
                    return;
                }
                float speed = calculateSpeed();
                mSpeedList.add(speed);
                // Saving the total after each sample makes the next tick measure only the latest
                // second.
                mCurrentProgress = mProgress;

                if (mCalculateCount >= 30) {
                    stopTimer();
                }
            }
        };
        mTimer.schedule(mTimerTask, new Date(),1000);
    }

    /**
     * @Description 计算当前秒钟下载速度
     *
     * @return float 当前秒下载速度，单位KB/s
     */
    private float calculateSpeed() {
        if (mCalculateCount == 0) {
            return 0;
        }
        // New bytes divided by 1024, read as KB/s because ticks are one second apart; 102400 new
        // bytes give 100.
        return ((float) (mProgress - mCurrentProgress)) / 1024f;
    }

    /**
     * @Description 停止定时任务
     *
     * @return void
     */
    private void stopTimer() {
        // Cancelling a Timer from inside its own task lets the current run finish but stops any
        // further runs.
        mCall.cancel();
        mTimer.cancel();

        // The sum is divided by the number of samples; 31 samples summing 3100 KB/s give 100.
        float avgSpeed = 0f;
        float max = 0f;
        // With no samples, max and min are 0.
        float min = Integer.MAX_VALUE;
        for (float f : mSpeedList) {
            avgSpeed += f;
            if (max < f) {
                max = f;
            }
            if (min > f) {
                min = f;
            }
        }
        // 算平均
        avgSpeed = mSpeedList.isEmpty() ? 0 : avgSpeed / mSpeedList.size();
        min = mSpeedList.isEmpty() ? 0 : min;

        if (mSpeedListener != null) {
            mSpeedListener.callback(speedConnected, avgSpeed, max, min);
        }

        // Clearing the listener makes any later stopTimer call in the same run report nothing, so
        // each checkSpeed produces at most one result.
        if (mSpeedListener != null) {
            mSpeedListener = null;
        }

        stop();
    }

    /**
     * @Description 停止网速计算
     */
    public void stop() {
        // Public way to abort a speed test; unlike stopTimer it sends no result, and its null
        // checks let it run before any checkSpeed.
        if (mCall != null) {
            mCall.cancel();
        }
        if (mTimer != null) {
            mTimer.cancel();
        }
    }

    /**
     * @Description 返回一个下载网络请求接口的实例
     *
     * @param callback ：接口执行的回调
     *
     * @return com.zaltalix.udt.netcheck.RetrofitService 下载网络请求接口的实例
     */
    private RetrofitService getService(DownloadCallback<ResponseBody> callback) {
        OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
        // Every response body is wrapped in DownloadResponseBody with the given callback, whose
        // onLoading is the only place mProgress changes.
        clientBuilder.addInterceptor(new Interceptor() {
            @Override
            public okhttp3.Response intercept(Chain chain) throws IOException {
                okhttp3.Response originalResponse = chain.proceed(chain.request());
                return originalResponse.newBuilder()
                        .body(new DownloadResponseBody(originalResponse.body(), callback))
                        .build();
            }
        });
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(BASE_URL)
                .client(clientBuilder.build())
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        return retrofit.create(RetrofitService.class);
    }

    /**
     * 网络稳定度的检查结果收集器
     */
    public interface OnStabilityListener {
        /**
         * 结果收集器回调
         *
         * @param connected : 联通情况
         * @param loss ： 丢包率，取值范围 [0,100]
         * @param overDel ： 超出 200ms 的链接采样数量
         * @param avgDel : 平均每次链接的延迟，单位 ms
         */
        public void callback(boolean connected, float loss, float overDel, float avgDel);
    }

    /**
     * 网络连接检测
     */
    public interface OnCheckConnectionListener {
        /**
         * 检测回调
         *
         * @param available : 接口请求是否成功
         * @param ping ： 网络是否可达
         */
        public void callback(boolean available, boolean ping);
    }

    /**
     * 网络速度检测回调
     */
    public interface OnCalculateSpeedListener {
        /**
         * 回调函数
         *
         * @param connected : 是否网络通畅
         * @param aspd ： 平均下载速度，单位 KB/s
         * @param maxv : 记录中最大的速度，单位 KB/s
         * @param minv : 记录中最小的速度，单位 KB/s
         */
        public void callback(boolean connected, float aspd, float maxv, float minv);
    }
}
