/*
 * Retrofit GET calls whose target URL is supplied per call through @Url and which return the raw
 * body; downloadIca also sends the given Cookie and a fixed Content-Type header.
 */
package com.zaltalix.udt.netcheck;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.Url;

public interface RetrofitService {
    @GET
    Call<ResponseBody> downloadFile(@Url String fileUrl);

    @Headers("Content-Type: application/x-ica")
    @GET
    Call<ResponseBody> downloadIca(@Header("Cookie") String cookie, @Url String fileUrl);
}
