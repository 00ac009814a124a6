package com.zaltalix.udt.netcheck;

import com.zaltalix.udt.util.LogUtil;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * A download's callback: onLoading is told the bytes read so far, onSuccess gets the response.
 */
public abstract class DownloadCallback<T> implements Callback<T> {

    @Override
    public void onResponse(Call<T> call, Response<T> response) {
        onSuccess(call, response);
    }

    @Override
    public void onFailure(Call<T> call, Throwable throwable) {
        LogUtil.logToFile("下载失败：" + throwable.getMessage());
    }

    public abstract void onSuccess(Call<T> call, Response<T> response);

    public abstract void onLoading(long total, long progress);
}
