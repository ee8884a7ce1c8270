/*
 * Shows the question HTML in a WebView borrowed from a shared pool and collects a fill-in answer
 * in a text box. The text goes to a static callback set by jumpToWrite. Done sends the text and
 * closes. Back and the back icon compare the trimmed text with the starting answer and either
 * close or ask whether to save. If the screen is destroyed before any of these user actions,
 * onDestroy sends the current text anyway, and it always returns the WebView to the pool.
 */
package com.zenreren.ai.test.question.bank.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

import com.zenreren.ai.test.base.base.BaseUiActivity;
import com.zenreren.ai.test.base.lib.SoftInput;
import com.zenreren.ai.test.base.lib.SoftKeyBoard;
import com.zenreren.ai.test.base.lib.UiManager;
import com.zenreren.ai.test.base.lib.WebBrowser;
import com.zenreren.ai.test.base.net.OnSucceedCallback;
import com.zenreren.ai.test.base.view.SplitLayout;
import com.zenreren.ai.test.base.widget.EnsureDialog;
import com.zenreren.ai.test.question.bank.R;
import com.zenreren.ai.test.question.bank.util.PublicContent;
import com.zenreren.ai.test.question.bank.util.SoftInputState;

/**
 * Title：填空题
 */

public class WriteActivity extends BaseUiActivity implements SoftKeyBoard.OnSoftKeyBoardStateChangeListener {

    /**
     * Static because an Intent cannot carry the callback. Each jumpToWrite call replaces it, so
     * only the latest caller is answered.
     */
    private static OnSucceedCallback<String> sCallback;

    public static void jumpToWrite(Context context, String title, String html, String answer, OnSucceedCallback<String> callback) {
        sCallback = callback;
        Intent intent = new Intent(context, WriteActivity.class);
        intent.putExtra("Title", title);
        intent.putExtra("Html", html);
        intent.putExtra("Answer", answer);
        context.startActivity(intent);
    }

    private SplitLayout mSplit;
    private EditText mInputEt;
    private String mTitle, mHtml, mAnswer;
    private EnsureDialog mEnsureDialog;
    private WebBrowser mWebBrowser;
    private SoftKeyBoard mSoftKeyBoard;
    /**
     * True once the user pressed back, the back icon or done. onDestroy then sends nothing, so
     * "not needed" stays silent and done is not repeated.
     */
    private boolean mIsUserSaved;
    private SoftInputState mSoftInputState;

    @Override
    protected void initData() {
        UiManager.addUi(this);
        Intent intent = getIntent();
        mTitle = intent.getStringExtra("Title");
        mHtml = intent.getStringExtra("Html");
        mAnswer = intent.getStringExtra("Answer");
        mSoftInputState = new SoftInputState();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.ai_question_activity_write;
    }

    @Override
    protected void findView() {
        super.findView();
        mSplit = findViewById(R.id.split);
        mInputEt = findViewById(R.id.et_input);
    }

    @Override
    protected void initView() {
        super.initView();
        setTitleTv(mTitle);
        setRightTv("完成");
        // Borrowed from the shared pool and handed back in onDestroy. It is inserted as the first
        // child before the split layout inflates its children.
        WebView webView = PublicContent.sWebViewCachePool.acquireInternal(this);
        mSplit.addView(webView, 0);
        mSplit.inflateChild();
        mWebBrowser = new WebBrowser(webView);
        mSplit.setMaxSplitFactor(0.5f);
        mInputEt.setText(mAnswer);
        mInputEt.setFilters(new InputFilter[]{SoftInput.getEmojiFilter()});
        SoftInput.disableCopyAndPaste(mInputEt);
        mSoftKeyBoard = SoftKeyBoard.assistActivity(mActivity);
        mSoftKeyBoard.setOnSoftKeyBoardStateChangeListener(this);
        mEnsureDialog = new EnsureDialog.Builder(mActivity).setMsg("是否需要保存作答？").setLeft("不需要").setRight("保存").build();
    }

    @Override
    protected void setListener() {
        super.setListener();
        mEnsureDialog.setOnEnsureListener(new EnsureDialog.OnEnsureListener() {
            @Override
            public void onRight() {
                onRightClick();
            }

            @Override
            public void onLeft() {
                finish();
            }
        });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_back) {
            checkAnswer();
            // Set right after checkAnswer, even while the save dialog is still open. Choosing "not
            // needed" later therefore sends nothing from onDestroy.
            mIsUserSaved = true;
        } else if (id == R.id.tv_right) {
            onRightClick();
            mIsUserSaved = true;
        }
    }

    private void checkAnswer() {
        String str = mInputEt.getText().toString().trim();
        if (TextUtils.equals(str, mAnswer)) {
            finish();
        } else {
            mEnsureDialog.show();
        }
    }

    @Override
    protected void onRightClick() {
        if (sCallback != null) {
            String str = mInputEt.getText().toString();
            sCallback.onSuccess(str, null);
        }
        finish();
    }

    @Override
    protected void loadData() {
        // The question is drawn from the HTML string passed by the caller, not loaded from a URL.
        mWebBrowser.loadUrlData(mHtml);
    }

    @Override
    public void onBackPressed() {
        checkAnswer();
        mIsUserSaved = true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        UiManager.removeUi(this);
        if (mSoftKeyBoard != null) {
            mSoftKeyBoard.release();
        }
        if (mWebBrowser != null) {
            WebView webView = mWebBrowser.getWebView();
            // The view goes back to the pool before the browser wrapper is destroyed.
            PublicContent.sWebViewCachePool.cacheAndRecycle(webView);
            mWebBrowser.destroy();
        }
        // Covers a screen that closes without back, the back icon or done: the text in the box is
        // still delivered.
        if (!mIsUserSaved && sCallback != null) {
            String str = mInputEt.getText().toString();
            sCallback.onSuccess(str, null);
        }
        // A screen recreated by a configuration change keeps the callback.
        if (!isChangingConfigurations()) {
            sCallback = null;
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The input-state helper may consume the touch before normal dispatch runs.
        if (mSoftInputState.dispatchTouchEvent(ev, this, mInputEt)) {
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onSoftKeyBoardOpen(int height) {
        // Opening passes the keyboard height, while closing passes the layout's own height.
        mSplit.changeState(height);
        mSoftInputState.setFocusable(mInputEt, true);
    }

    @Override
    public void onSoftKeyBoardClose() {
        mSplit.changeState(mSplit.getHeight());
        mSoftInputState.setFocusable(mInputEt, false);
    }
}
