/*
 * Sends GET and POST requests through one shared OkHttp client and hands the outcome to a
 * HttpResponseCallback as a body string or error text. Each helper turns its name/value arrays
 * into query parameters, a form body or headers, adds a form Content-Type header when none is
 * given, and ends in postRequest, which runs the call in place or enqueues it; the POST helpers
 * also log the body and headers. The mode stays set on the thread afterwards, so a later
 * getInstance() without the flag resets it to asynchronous. Each helper returns the Call, which
 * can be cancelled.
 */
package com.zenreren.ai.test.base.net.http;

import android.util.Log;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import okio.Buffer;

/**
 * Singleton around one OkHttpClient. The GET and POST helpers are either blocking or enqueued,
 * depending on the last getInstance flag given on the calling thread.
 */
public class OkHttpUtils {
    private static final String TAG = OkHttpUtils.class.getName();
    /**
     * Created lazily with double-checked locking; volatile makes the fully built instance visible
     * to other threads.
     */
    private static volatile OkHttpUtils sInstance;
    /**
     * Kept per thread: each getInstance(isSync) call switches the mode for the later requests
     * made on the same thread.
     */
    private static final ThreadLocal<Boolean> sIsSync = new ThreadLocal<>();
    /**
     * Seconds, used for the connect, read and write timeouts.
     */
    private static final int TIME_OUT = 15;
    /**
     * Text given to onFailed for asynchronous network errors; the status code is appended to
     * ERROR_CODE.
     */
    private static final String ERROR = "网络异常";
    private static final String ERROR_CODE = "错误的HTTP状态码：";
    /**
     * Replaced by a rebuilt copy on every getClient call.
     */
    private OkHttpClient sClient;

    /**
     * Builds the client on first use, then on each call replaces it with a copy made by
     * newBuilder().build(), which keeps the same timeouts and shares the original's connection
     * pool and dispatcher.
     */
    private OkHttpClient getClient() {
        if (sClient == null) {
            sClient = new OkHttpClient.Builder().connectTimeout(TIME_OUT, TimeUnit.SECONDS)
                    .readTimeout(TIME_OUT, TimeUnit.SECONDS)
                    .writeTimeout(TIME_OUT, TimeUnit.SECONDS).build();
        }
        OkHttpClient.Builder builder = sClient.newBuilder();
        sClient = builder.build();
        return sClient;
    }

    private OkHttpUtils() {
    }

    /**
     * Always selects asynchronous mode for the calling thread.
     */
    public static OkHttpUtils getInstance() {
        return getInstance(false);
    }

    /**
     * The flag is written on every call, before the null check, so it affects the existing
     * instance too, on the calling thread.
     */
    public static OkHttpUtils getInstance(boolean isSync) {
        sIsSync.set(isSync);
        if (sInstance == null) {
            synchronized (OkHttpUtils.class) {
                if (sInstance == null) {
                    sInstance = new OkHttpUtils();
                }
            }
        }
        return sInstance;
    }

    /**
     * GET with headers only; the url is used as given.
     */
    public Call doGet(String url, String[] headerNames, String[] headerValues,
                      HttpResponseCallback callback) {
        return doGet(url, headerNames, headerValues, null, null, callback);
    }

    /**
     * Params are used only when hasParams accepts them; otherwise the url is sent unchanged.
     */
    public Call doGet(String url, String[] headerNames, String[] headerValues, String[] paramNames,
                      String[] paramValues, HttpResponseCallback callback) {
        String urlGet = url;
        if (hasParams(paramNames, paramValues)) {
            urlGet = buildParam(url, paramNames, paramValues);
        }
        Request.Builder builder = new Request.Builder().url(urlGet);
        addHeader(builder, headerNames, headerValues);
        Request request = builder.build();
        return postRequest(request, callback);
    }

    /**
     * POST of an empty form body, with only the given headers.
     */
    public Call doPost(String url, String[] headerNames, String[] headerValues,
                       HttpResponseCallback callback) {
        return doPost(url, headerNames, headerValues, null, null, callback);
    }

    /**
     * Sends the params as an x-www-form-urlencoded body rather than in the URL; mismatched or
     * empty arrays give an empty form.
     */
    public Call doPost(String url, String[] headerNames, String[] headerValues,
                       String[] paramNames, String[] paramValues, HttpResponseCallback callback) {
        FormBody.Builder builderForm = new FormBody.Builder();
        if (hasParams(paramNames, paramValues)) {
            for (int i = 0; i < paramNames.length; i++) {
                builderForm.add(paramNames[i], paramValues[i]);
            }
        }
        FormBody body = builderForm.build();
        Request.Builder builderPost = new Request.Builder().url(url).post(body);
        addHeader(builderPost, headerNames, headerValues);
        Request request = builderPost.build();

        // Writes the body into a scratch buffer only to log it as text, decoded with the body's
        // charset or UTF-8.
        if (request.body() != null) {
            RequestBody copy = request.body();
            try {
                Buffer buffer = new Buffer();
                copy.writeTo(buffer);
                Charset charset = Charset.forName("UTF-8");
                MediaType textType = copy.contentType();
                if (textType != null) {
                    charset = textType.charset(charset);
                }
                String bodyJsonStr = buffer.readString(charset);
                Log.e(TAG, "body:" + bodyJsonStr);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Logs every header at error level, including the Content-Type that addHeader may have
        // added.
        for (int i = 0; i < request.headers().size(); i++) {
            Log.e(TAG, "header:" + request.headers().name(i) + ":" + request.headers().value(i));
        }

        return postRequest(request, callback);
    }

    /**
     * JSON body with headers and no query params.
     */
    public Call doPost(String url, String[] headerNames, String[] headerValues, String bodyJsonStr,
                       HttpResponseCallback callback) {
        return doPost(url, headerNames, headerValues, null, null, bodyJsonStr, callback);
    }

    /**
     * Here the params go into the query string, while bodyJsonStr, if given, is the JSON body.
     */
    public Call doPost(String url, String[] headerNames, String[] headerValues, String[] paramNames,
                       String[] paramValues, String bodyJsonStr, HttpResponseCallback callback) {
        String urlPost = url;
        if (hasParams(paramNames, paramValues)) {
            urlPost = buildParam(url, paramNames, paramValues);
        }
        Request.Builder builderPost;
        if (bodyJsonStr != null) {
            MediaType mediaType = MediaType.parse("application/json;charset=utf-8");
            RequestBody body = RequestBody.create(mediaType, bodyJsonStr);
            builderPost = new Request.Builder().url(urlPost).post(body);
        } else {
            // A null bodyJsonStr still sends a POST, with an empty body and no media type.
            builderPost = new Request.Builder().url(urlPost).post(RequestBody.create(null, ""));
        }
        addHeader(builderPost, headerNames, headerValues);
        Request request = builderPost.build();
        // Same logging as the form doPost: the JSON case decodes with its utf-8 media type, the
        // empty body with the UTF-8 default.
        if (request.body() != null) {
            RequestBody copy = request.body();
            Buffer buffer = new Buffer();
            try {
                copy.writeTo(buffer);
                Charset charset = Charset.forName("UTF-8");
                MediaType textType = copy.contentType();
                if (textType != null) {
                    charset = textType.charset(charset);
                }
                String bodyJson2 = buffer.readString(charset);
                Log.e(TAG, "body:" + bodyJson2);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        for (int i = 0; i < request.headers().size(); i++) {
            Log.e(TAG, "header:" + request.headers().name(i) + ":" + request.headers().value(i));
        }
        return postRequest(request, callback);
    }

    /**
     * Shared check: both arrays present, of equal length and non-empty. E.g. names of length 2
     * with values of length 1 fail, and the params are dropped with no error.
     */
    public boolean hasParams(String[] paramNames, String[] paramValues) {
        return paramNames != null && paramValues != null && paramNames.length == paramValues.length
                && paramNames.length > 0;
    }

    /**
     * Names and values are URL-encoded and added after any query the url already has. For
     * example, (a,b) and (1,2) give url?a=1&b=2.
     */
    private String buildParam(String url, String[] paramNames, String[] paramValues) {
        // HttpUrl.get needs an absolute http or https url and throws IllegalArgumentException
        // otherwise.
        HttpUrl.Builder builder = HttpUrl.get(url).newBuilder();
        for (int i = 0; i < paramNames.length; i++) {
            builder.addQueryParameter(paramNames[i], paramValues[i]);
        }
        return builder.toString();
    }

    private void addHeader(Request.Builder builder, String[] headerNames, String[] headerValues) {
        boolean hasContentTypeKey = false;
        // Headers are added only when both arrays are present and equal in length; otherwise all
        // are skipped, but the default Content-Type still goes in.
        if (headerNames != null && headerValues != null && headerNames.length == headerValues.length) {
            for (int i = 0; i < headerNames.length; i++) {
                String headerName = headerNames[i];
                // Matched case-insensitively, so content-type also counts.
                if ("Content-Type".equalsIgnoreCase(headerName)) {
                    hasContentTypeKey = true;
                }
                // addHeader appends, so a name listed twice is sent twice.
                builder.addHeader(headerName, headerValues[i]);
            }
        }
        // 未指定 Content-Type 时使用表单类型
        if (!hasContentTypeKey) {
            builder.addHeader("Content-Type", "application/x-www-form-urlencoded");
        }
    }

    /**
     * Routes on the calling thread's flag: only an explicit true runs the call synchronously;
     * false or never set enqueues it.
     */
    private Call postRequest(Request request, final HttpResponseCallback callback) {
        Call call = getClient().newCall(request);
        if (Boolean.TRUE.equals(sIsSync.get())) {
            // The response is closed whatever the code, and with no callback to read it.
            try (Response response = call.execute()) {
                if (callback != null) {
                    int code = response.code();
                    if (code == 200) {
                        // Only 200 counts as success; other 2xx codes such as 201 or 204 are
                        // reported as failures.
                        callback.onSucceed(response.body().string());
                    } else {
                        callback.onFailed(ERROR_CODE + code);
                    }
                }
            } catch (IOException e) {
                // The synchronous path hands onFailed the raw exception message, unlike the
                // asynchronous path.
                e.printStackTrace();
                if (callback != null) {
                    String msg = e.getMessage();
                    callback.onFailed(msg);
                }
            }
        } else {
            // Callbacks run on OkHttp's dispatcher threads, so callers that need the main thread
            // must switch to it themselves.
            call.enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    // The original message is trimmed and only logged; the callback always gets
                    // the fixed ERROR text.
                    if (callback != null) {
                        String msg = e.getMessage();
                        if (msg == null || msg.length() == 0) {
                            msg = "未知异常";
                        }
                        msg = msg.trim();
                        Log.e(TAG, msg);
                        String errorMsg = ERROR;
                        callback.onFailed(errorMsg);
                    }
                    e.printStackTrace();
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    if (callback != null) {
                        int code = response.code();
                        if (code == 200) {
                            String result = response.body().string();
                            callback.onSucceed(result);
                        } else {
                            // The error body is read only for logging; onFailed gets just the
                            // status code, e.g. 404 gives ERROR_CODE followed by 404.
                            String body = response.body().string();
                            Log.e(TAG, body);
                            String errorCode = ERROR_CODE + code;
                            callback.onFailed(errorCode);
                        }
                    }
                }
            });
        }
        // Returned in both modes; in synchronous mode it has already finished by then.
        return call;
    }

}
