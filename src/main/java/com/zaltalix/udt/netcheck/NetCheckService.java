/*
 * Retrofit endpoint that POSTs, with no body, to the portal's connection-check path.
 */
package com.zaltalix.udt.netcheck;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.POST;

public interface NetCheckService {
    @POST("/Certification/CheckConnection")
    Call<ResponseBody> checkConnection();
}
