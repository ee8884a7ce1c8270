/*
 * Plain-string outcome of a request, as OkHttpUtils delivers it.
 */
package com.zenreren.ai.test.base.net.http;

public interface HttpResponseCallback {
    void onFailed(String message);

    void onSucceed(String result);
}
