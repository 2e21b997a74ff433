/*
 * Declares the Retrofit calls used to reach a server script: a multipart POST, a form-encoded POST
 * and a GET. Each takes the path after the base URL plus query parameters, and returns the raw
 * response body for the caller to parse.
 */
package com.tordabex.connection;

import okhttp3.MultipartBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Path;
import retrofit2.http.QueryMap;

import java.util.Map;

public interface ConnectionApi {

    /**
     * encoded = true inserts the server string into the URL as given, so slashes and already
     * escaped characters in it are not encoded again.
     */
    @POST(value = "/{server}")
    @Multipart
    Call<ResponseBody> postMultipart(@Path(encoded = true, value = "server") String server, @QueryMap Map<String, String> query, @Part MultipartBody.Part... list);

    @POST(value = "/{server}")
    @FormUrlEncoded
    Call<ResponseBody> postForm(@Path(encoded = true, value = "server") String server, @QueryMap Map<String, String> query, @FieldMap Map<String, String> list);

    @GET(value = "/{server}")
    Call<ResponseBody> get(@Path(encoded = true, value = "server") String server, @QueryMap Map<String, String> query);

}
