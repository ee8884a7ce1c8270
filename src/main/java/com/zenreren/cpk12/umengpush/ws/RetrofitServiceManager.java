/*
 * Builds a new Retrofit on every call for one base URL. Each one gets a new OkHttpClient with 15 s
 * connect, read and write timeouts, Gson conversion and RxJava2 call adapters, and nothing is
 * cached or shared between calls.
 */
package com.zenreren.cpk12.umengpush.ws;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * 消息管家接口的Retrofit（Gson解析，RxJava2调用）
 */
public class RetrofitServiceManager {

    private static final int TIME_OUT = 15;

    /**
     * baseUrl须以"/"结尾
     */
    public static Retrofit getGsonRetrofit(String baseUrl) {
        // Retrofit.Builder.baseUrl throws IllegalArgumentException for a URL whose path lacks the
        // trailing slash.
        return build(baseUrl, new OkHttpClient.Builder());
    }

    /**
     * 每个请求带上平台Token（请求头Authorization: X-Token=token）
     */
    public static Retrofit getGsonTokenRetrofit(String baseUrl, final String token) {
        // header replaces any Authorization that a service method set. The token is captured once,
        // so a new token needs a new Retrofit.
        OkHttpClient.Builder builder = new OkHttpClient.Builder().addInterceptor(new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Request request = chain.request().newBuilder()
                        .header("Authorization", "X-Token=" + token)
                        .build();
                return chain.proceed(request);
            }
        });
        return build(baseUrl, builder);
    }

    private static Retrofit build(String baseUrl, OkHttpClient.Builder builder) {
        // Both public builders end here, so the timeouts and converters are the same with or
        // without the token.
        OkHttpClient client = builder.connectTimeout(TIME_OUT, TimeUnit.SECONDS)
                .readTimeout(TIME_OUT, TimeUnit.SECONDS)
                .writeTimeout(TIME_OUT, TimeUnit.SECONDS)
                .build();
        return new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build();
    }
}
