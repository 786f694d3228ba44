/*
 * Builds Retrofit clients on the api_base_url setting whose callbacks run on the main thread and
 * whose bodies become either d0, built from the raw text, or objects parsed by Gson.
 */
package com.example.videodownloader.tik.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tikmate.tiktokvideodownloader.videodownloaderfortiktok.R;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import h.d0;
import okhttp3.OkHttpClient;
import okhttp3.ResponseBody;
import retrofit2.Converter;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class RetrofitProvider {

    // the API server, at the address that the api_base_url setting gives
    public static Retrofit getApiClient(Context context, boolean followRedirects) {
        // Callbacks are posted to the main looper, so they run on the UI thread.
        Handler mainHandler = new Handler(Looper.getMainLooper());
        // followRedirects decides whether 3xx answers are followed or returned as they are; each
        // call builds a new OkHttpClient.
        return new Retrofit.Builder()
                .baseUrl(context.getString(R.string.api_base_url))
                .client(new OkHttpClient.Builder().followRedirects(followRedirects).build())
                .callbackExecutor(mainHandler::post)
                .addConverterFactory(new Converter.Factory() {
                    @Override
                    public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
                        // For a d0 return type the whole body is read as one string; returning
                        // null for every other type lets the Gson factory below take it, which is
                        // why this factory is added first.
                        return type == d0.class ? (Converter<ResponseBody, d0>) body -> new d0(body.string()) : null;
                    }
                })
                .addConverterFactory(GsonConverterFactory.create())
                .build();
    }

    // the video site: its addresses are absolute, so the API's base URL is only Retrofit's default
    public static Retrofit getWebClient(Context context, boolean followRedirects) {
        return getApiClient(context, followRedirects);
    }
}
