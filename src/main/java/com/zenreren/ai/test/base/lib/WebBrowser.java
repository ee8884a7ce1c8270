/*
 * Wraps a WebView supplied by the caller. The constructor enables JavaScript, DOM and database
 * storage and zoom, and installs clients that keep navigation inside the view. Those clients route
 * resource requests through an optional WebViewImageAsync and forward progress, page-finish and
 * error events to an optional listener. JavaScript prompt() calls are diverted to a
 * JsPromptHandler, giving the page a one-way channel to native code. destroy detaches and resets
 * the view and nulls it, after which executeJS, loadUrl and loadUrlData do nothing.
 */
package com.zenreren.ai.test.base.lib;

import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.ConsoleMessage;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.File;

public class WebBrowser {
    private static final String TAG = WebBrowser.class.getName();
    public static final String BLANK = "about:blank";
    private WebView mWebView;
    private JsPromptHandler mJsPromptHandler;
    private OnBrowserStateChangeListener mListener;
    private WebViewImageAsync mWebViewImageAsync;
    private WebViewClient mWebViewClient = new WebViewClient() {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Every link, whatever its scheme, loads in this same view; returning true skips the
            // default handling.
            view.loadUrl(url);
            return true;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            // The request-based overload funnels into the string one, so both follow one path.
            return shouldOverrideUrlLoading(view, request.getUrl().toString());
        }
        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            // A null result lets the WebView fetch the resource itself, which is what happens for
            // every request until setWebViewImageAsync is called.
            if (mWebViewImageAsync != null) {
                return mWebViewImageAsync.getAsyncTask(url);
            }
            return null;
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
            return shouldInterceptRequest(view, request.getUrl().toString());
        }



        @Override
        public void onPageFinished(WebView view, String url) {
            WebSettings settings = view.getSettings();
            // Automatic image loading is switched back on after each page if it had been turned
            // off.
            if (!settings.getLoadsImagesAutomatically()) {
                settings.setLoadsImagesAutomatically(true);
            }
            if (mListener != null) {
                mListener.onPageFinished();
            }
        }

        @Override
        public void onReceivedError(final WebView view, final int errorCode, String description, String failingUrl) {
            // The failed page's body is replaced, through a javascript: URL, with a red heading
            // that shows the error code.
            view.loadUrl("javascript:document.body.innerHTML=" +
                    "\"<h1 style='color:red;'>Your Page Not Found, Error Code " + errorCode + "</h1>\"");
            if (mListener != null) {
                mListener.onReceivedError();
            }
        }
    };
    private WebChromeClient mWebChromeClient = new WebChromeClient() {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            if (mListener != null) {
                mListener.onProgressChanged(newProgress);
            }
        }

        @Override
        public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
            String message = consoleMessage.message();
            int line = consoleMessage.lineNumber();
            String source = consoleMessage.sourceId();
            Log.e(TAG, message + " -- From line " + line + " of " + source);
            // Returning true marks the message handled once it has been logged at error level.
            return true;
        }

        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            // Returning false leaves alerts, and confirms below, to the WebView's default
            // handling.
            return false;
        }

        @Override
        public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
            return false;
        }

        @Override
        public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
            if (mJsPromptHandler != null) {
                mJsPromptHandler.onHandler(view, message);
            }
            // Cancelling makes the page's prompt() return null, and returning true keeps any
            // dialog from showing; only the message text reaches the handler.
            result.cancel();
            return true;
        }
    };

    public WebBrowser(WebView webView) {
        mWebView = webView;
        mWebView.setVisibility(View.VISIBLE);
        WebSettings settings = mWebView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setAllowContentAccess(true);
        settings.setDatabaseEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setAppCacheEnabled(true);
        // Passwords and form data are not saved.
        settings.setSavePassword(false);
        settings.setSaveFormData(false);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
        settings.setDisplayZoomControls(false);
        mWebView.setFadingEdgeLength(0);
        mWebView.setWebChromeClient(mWebChromeClient);
        mWebView.setWebViewClient(mWebViewClient);
        mWebView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Long presses are consumed, so the WebView's own long-press handling does not
                // start.
                return true;
            }
        });
    }

    public void setWebViewImageAsync(File cacheDir) {
        // Only the first call creates the interceptor; later cache directories are ignored.
        if (mWebViewImageAsync == null) {
            mWebViewImageAsync = new WebViewImageAsync(cacheDir);
        }
    }

    public void setOnBrowserStateChangeListener(OnBrowserStateChangeListener listener) {
        mListener = listener;
    }

    public void setJsPromptHandler(JsPromptHandler promptHandler) {
        mJsPromptHandler = promptHandler;
    }

    public void executeJS(String js) {
        if (mWebView != null) {
            // The script runs in the current page through a javascript: URL, and no result comes
            // back.
            mWebView.loadUrl("javascript:" + js);
        }
    }

    public void loadUrl(String url) {
        if (mWebView != null) {
            mWebView.loadUrl(url);
        }
    }

    public void loadUrlData(String data) {
        if (mWebView != null) {
            // Both the base URL and the history URL are null, and the string is loaded as UTF-8
            // HTML.
            mWebView.loadDataWithBaseURL(null, data, "text/html", "UTF-8", null);
        }
    }

    public WebView getWebView() {
        return mWebView;
    }

    public void destroy() {
        destroy(false);
    }

    public void destroy(boolean destroy) {
        if (mWebView != null) {
            ViewParent parent = mWebView.getParent();
            // The view is detached from its parent before it is reset.
            if (parent != null) {
                ((ViewGroup) parent).removeView(mWebView);
            }
            // Clearing both clients stops further callbacks into this wrapper and its listeners
            // while the blank page loads.
            mWebView.setWebViewClient(null);
            mWebView.setWebChromeClient(null);
            mWebView.stopLoading();
            mWebView.loadUrl(BLANK);
            mWebView.getSettings().setJavaScriptEnabled(false);
            mWebView.removeAllViews();
            mWebView.setVisibility(View.GONE);
            // WebView.destroy is called only when the flag is true; after destroy(false) the
            // caller still holds a usable view, though this wrapper drops it.
            if (destroy) {
                mWebView.destroy();
            }
            mWebView = null;
        }
    }

    public interface OnBrowserStateChangeListener {
        void onProgressChanged(int progress);

        void onPageFinished();

        void onReceivedError();
    }

    public interface JsPromptHandler {
        void onHandler(WebView view, String message);
    }
}
