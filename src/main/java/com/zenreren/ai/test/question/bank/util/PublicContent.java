/*
 * Holds question-bank helpers used app-wide: a formatter for a question's total score and one
 * static pool of WebViews. The pool lends out a WebView whose MutableContextWrapper points at the
 * calling screen. On return the view is detached and pointed back at the application context, and
 * up to three are kept; anything beyond that is destroyed.
 */
package com.zenreren.ai.test.question.bank.util;

import android.content.Context;
import android.content.MutableContextWrapper;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.WebView;

import com.zenreren.ai.test.base.lib.Util;

import java.util.ArrayList;

/**
 * 题库公用内容
 */
public class PublicContent {

    /**
     * 可复用的WebView缓存池
     */
    public static final WebViewCachePool sWebViewCachePool = new WebViewCachePool();

    /**
     * 题目总分的显示文本（html），例如 5 分显示为 "（5.00分）"
     *
     * @param totalScore 总分
     * @return 总分文本
     */
    public static String getTotalScore(double totalScore) {
        return "<font color=\"#999999\">（" + Util.format2point(totalScore) + "分）</font>";
    }

    /**
     * WebView缓存池：回收的WebView保留在池中，下次获取时复用，避免反复创建。
     */
    public static class WebViewCachePool {

        private static final int MAX_SIZE = 3;

        /**
         * Every entry was created with a MutableContextWrapper, because cacheAndRecycle only keeps
         * such views; this makes the cast in acquireInternal valid.
         */
        private final ArrayList<WebView> mCache = new ArrayList<>(MAX_SIZE);

        /**
         * 获取WebView，池中有可用的则复用，否则新建
         *
         * @param context 使用WebView的界面
         */
        public synchronized WebView acquireInternal(Context context) {
            WebView webView;
            if (mCache.isEmpty()) {
                webView = new WebView(new MutableContextWrapper(context));
            } else {
                // Takes the most recently cached view, then retargets its context at the caller's
                // screen.
                webView = mCache.remove(mCache.size() - 1);
                ((MutableContextWrapper) webView.getContext()).setBaseContext(context);
            }
            return webView;
        }

        /**
         * 回收WebView到池中，池满时销毁
         */
        public synchronized void cacheAndRecycle(WebView webView) {
            if (webView == null) {
                return;
            }
            ViewParent parent = webView.getParent();
            // A WebView still in a layout is removed from it before it is cached or destroyed.
            if (parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeView(webView);
            }
            // A view already in the pool is neither added twice nor destroyed while it is still
            // pooled.
            if (mCache.contains(webView)) {
                return;
            }
            if (mCache.size() < MAX_SIZE && webView.getContext() instanceof MutableContextWrapper) {
                // 与界面解除关联，避免持有已关闭的界面
                MutableContextWrapper wrapper = (MutableContextWrapper) webView.getContext();
                wrapper.setBaseContext(wrapper.getApplicationContext());
                webView.clearHistory();
                mCache.add(webView);
            } else {
                webView.destroy();
            }
        }

        /**
         * 销毁池中所有的WebView
         */
        public synchronized void release() {
            for (WebView webView : mCache) {
                webView.destroy();
            }
            // After release the pool is empty, so the next acquireInternal builds a new WebView.
            mCache.clear();
        }
    }
}
