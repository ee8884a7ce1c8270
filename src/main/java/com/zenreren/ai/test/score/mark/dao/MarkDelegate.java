/*
 * Drives the shared marking screen. It shows the question name and total score from Config, fills
 * the ViewPager through PageAdapter, and tracks the selected page in mPosition, which the keyboard
 * and touch forwarding target. A header tap toggles a panel that shows the question content and
 * reference answers in a pooled WebView; the HTML is built via Global.submit and loaded via
 * Global.runOnUiThread. The activity must forward dispatchTouchEvent, onBackPressed and onDestroy:
 * touches reach the page only in state 0, an outside tap or Back closes the panel, and onDestroy
 * frees the keyboard helper and the WebView.
 */
package com.zenreren.ai.test.score.mark.dao;

import android.graphics.Color;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.zenreren.ai.test.base.lib.Constant;
import com.zenreren.ai.test.base.lib.Global;
import com.zenreren.ai.test.base.lib.NumberUtil;
import com.zenreren.ai.test.base.lib.SoftInput;
import com.zenreren.ai.test.base.lib.SoftKeyBoard;
import com.zenreren.ai.test.base.lib.ToastUtil;
import com.zenreren.ai.test.base.lib.Util;
import com.zenreren.ai.test.base.lib.WebBrowser;
import com.zenreren.ai.test.question.bank.util.PublicContent;
import com.zenreren.ai.test.score.mark.R;
import com.zenreren.ai.test.score.mark.api.Config;
import com.zenreren.ai.test.score.mark.bean.QuestionAnswerMark;
import com.zenreren.ai.test.score.mark.ui.adapter.PageAdapter;

import java.util.ArrayList;

/**
 * 打分委托类（公共）
 */
public class MarkDelegate implements SoftKeyBoard.OnSoftKeyBoardStateChangeListener,
        View.OnClickListener {
    private FragmentActivity mActivity;
    private Config mConfig;

    private TextView mSubjectNameTv;// 题目名称
    private TextView mSubjectScoreTv;// 题目总分
    private TextView mSubjectStateTv;// 状态描述
    private ImageView mSubjectStateIv;// 状态指示图标
    private FrameLayout mSubjectContent;// 原题内容及答案

    private ViewPager mViewPager;
    private PageAdapter mPageAdapter;
    /**
     * Index of the selected page. It starts at 0 and is updated in onPageSelected, only after the
     * old page has been told the keyboard closed.
     */
    private int mPosition;

    private WebBrowser mWebBrowser;
    /**
     * True while the content panel is shown. onClick toggles it, and dispatchTouchEvent and
     * onBackPressed close the panel through onClick(null) while it is set.
     */
    private boolean mIsContentOpen;
    private SoftKeyBoard mSoftKeyBoard;

    private Rect mContentRect;

    /**
     * Set to mPosition once a load is submitted. For example, open on page 2, close, then open on
     * page 2 again: the load is skipped and the hidden WebView shows its old page. Opening on page
     * 3 builds the HTML anew.
     */
    private int mLastContentPosition = -1;// 防止打开内容时再次加载

    public MarkDelegate(FragmentActivity activity, Config config) {
        mActivity = activity;
        mConfig = config;
        // Initialises the legacy cookie sync manager, then clears all cookies held by
        // CookieManager before any WebView is set up here.
        CookieSyncManager.createInstance(activity.getApplicationContext());
        CookieManager.getInstance().removeAllCookie();
        // Order matters: initView and setListener use the views looked up here, so calling them
        // first would hit null fields.
        findView();
        initView();
        setListener();
    }

    private void findView() {
        mSubjectNameTv = mActivity.findViewById(R.id.tv_subject_name);
        mSubjectScoreTv = mActivity.findViewById(R.id.tv_subject_score);
        mSubjectStateTv = mActivity.findViewById(R.id.tv_subject_state);
        mSubjectStateIv = mActivity.findViewById(R.id.iv_subject_state);
        mViewPager = mActivity.findViewById(R.id.viewPager);
        mSubjectContent = mActivity.findViewById(R.id.layout_subject_content);
    }

    private void initView() {
        mSoftKeyBoard = SoftKeyBoard.assistActivity(mActivity);
        mSoftKeyBoard.setOnSoftKeyBoardStateChangeListener(this);

        mSubjectNameTv.setText(mConfig.getQuestionName());
        mSubjectScoreTv.setText("（" + Util.format1point(mConfig.getQuestionTotalScore()) + "分）");

        mPageAdapter = new PageAdapter(mActivity.getSupportFragmentManager(), mConfig);
        mViewPager.setAdapter(mPageAdapter);
    }

    private void setListener() {
        mActivity.findViewById(R.id.layout_subject_state).setOnClickListener(this);
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // A non-zero offset means a swipe is in progress, so the keyboard of whichever
                // view holds focus is hidden before the page slides away.
                if (positionOffset != 0) {
                    View view = mActivity.getCurrentFocus();
                    if (view != null) {
                        SoftInput.hideSoftInput(view.getWindowToken(), mActivity.getApplicationContext());
                    }
                }
            }

            @Override
            public void onPageSelected(int position) {
                // This runs before mPosition changes, so the keyboard-closed notice goes to the
                // page being left, not the new one.
                onSoftKeyBoardClose();
                mPosition = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    /**
     * Stores the state on the shared Config and pushes it to the pages. dispatchTouchEvent
     * forwards touches to a page only while this state is 0.
     */
    public void changeState(int state) {
        mConfig.setState(state);
        if (mPageAdapter != null) {
            mPageAdapter.changeState(state);
        }
    }

    public void updateScore() {
        // The pages turn markable here (MarkFragment.updateScore), so touches must reach them too.
        mConfig.setState(0);
        if (mPageAdapter != null) {
            mPageAdapter.updateScore();
        }
    }

    public boolean dispatchTouchEvent(MotionEvent ev) {
        // 展开点击外部收起
        if (mIsContentOpen) {
            if (mContentRect == null) {
                mContentRect = new Rect();
            }
            View contentView = mWebBrowser.getWebView();
            if (contentView != null) {
                contentView.getGlobalVisibleRect(mContentRect);
                int x = (int) ev.getRawX();
                int y = (int) ev.getRawY();
                // A touch outside the WebView's visible area closes the panel and is consumed, so
                // it does not also reach the page beneath.
                if (!mContentRect.contains(x, y)) {// 不在区域内
                    onClick(null);
                    return true;
                }
            }
        }
        // Any state other than 0, or a missing adapter, ends in false here.
        if (mConfig.getState() == 0) {
            if (mPageAdapter != null) {
                return mPageAdapter.dispatchTouchEvent(mPosition, ev);
            }
        }
        return false;
    }

    public boolean onBackPressed() {
        // 返回时收起内容
        if (mIsContentOpen) {
            onClick(null);
            return true;
        }
        return false;
    }

    @Override
    public void onSoftKeyBoardOpen(int height) {
        if (mPageAdapter != null) {
            mPageAdapter.changeSoftKeyBoardState(mPosition, true);
        }
    }

    @Override
    public void onSoftKeyBoardClose() {
        if (mPageAdapter != null) {
            mPageAdapter.changeSoftKeyBoardState(mPosition, false);
        }
    }

    /**
     * Toggles the content panel. v is never read, so onClick(null) serves elsewhere as a plain
     * close.
     */
    @Override
    public void onClick(View v) {
        if (mIsContentOpen) {// 关闭
            mIsContentOpen = false;
            mSubjectStateTv.setText("展开原题内容及答案");
            mSubjectStateTv.setTextColor(Color.parseColor("#5e5e5e"));
            mSubjectStateIv.setImageResource(R.mipmap.ai_score_mark_ic_arrow_round_down);
            // Closing only hides the container. The WebView and its loaded page stay, which lets a
            // later open on the same page skip reloading.
            mSubjectContent.setVisibility(View.GONE);
        } else {// 打开
            QuestionAnswerMark answerMark = mPageAdapter.getQuestionAnswerMark(mPosition);
            if (answerMark == null) {
                ToastUtil.info("正在加载...");
                return;
            }
            // 题目内容及答案
            String content = answerMark.getContent();
            if (TextUtils.isEmpty(content)) {
                ToastUtil.info("原题内容及答案为空~");
                return;
            }

            mIsContentOpen = true;
            mSubjectStateTv.setText("收起原题内容及答案");
            mSubjectStateTv.setTextColor(Color.parseColor("#23a2fa"));
            mSubjectStateIv.setImageResource(R.mipmap.ai_score_mark_ic_arrow_round_up);
            mSubjectContent.setVisibility(View.VISIBLE);
            // The WebView is taken from the shared pool and added to the panel on the first open
            // only. Later opens reuse it, and onDestroy returns it.
            if (mWebBrowser == null) {
                WebView webView = PublicContent.sWebViewCachePool.acquireInternal(mActivity);
                mWebBrowser = new WebBrowser(webView);
                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                layoutParams.bottomMargin = (int) (85 * Constant.DP);
                mSubjectContent.addView(webView, layoutParams);
            }

            // 防止打开内容时再次加载
            if (mPosition == mLastContentPosition) {
                return;
            }
            // The HTML is built through Global.submit, and the WebView load is posted back with
            // Global.runOnUiThread.
            Global.submit(new Runnable() {
                @Override
                public void run() {
                    // 参考答案
                    ArrayList<String> standardAnswers = answerMark.getStandardAnswers();
                    // The size decides the layout. For example, one answer is appended with no
                    // label. Three answers each get a bold label for 1, 2 and 3 from
                    // NumberUtil.getOvalNumeric, with a blank line between them but none after the
                    // last.
                    int size = standardAnswers.size();
                    StringBuilder builder = new StringBuilder();
                    builder.append("<br/><br/><font color=\"#009900\">参考答案</font><br/>");
                    for (int index = 0; index < size; index++) {
                        String answer = standardAnswers.get(index);
                        if (size == 1) {// 没有多个小题号
                            builder.append(splitAnswer(answer, true));
                        } else {
                            builder.append("<b>").append(NumberUtil.getOvalNumeric(index + 1)).append("</b>&nbsp;");
                            builder.append(splitAnswer(answer, false));
                            if (index != size - 1) {
                                builder.append("<br/><br/>");
                            }
                        }
                    }
                    String html = new HtmlCreator().startCreate(content + builder.toString());

                    Global.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mWebBrowser.loadUrlData(html);
                        }
                    });
                }

                // Splits an answer holding several alternatives into labelled lines. A null
                // answer, or one without "$/", is returned unchanged.
                private String splitAnswer(String answer, boolean isSingle) {
                    // 兼容多个答案
                    if (answer != null && answer.contains("$/")) {
                        // The dollar sign is escaped because split takes a regular expression. For
                        // example, "A$/B" gives two parts, shown as answer 1 then A, a break, then
                        // answer 2 then B. split drops trailing empty parts, so "A$/" yields only
                        // one.
                        String[] tempAnswer = answer.split("\\$/");
                        int length = tempAnswer.length;
                        StringBuilder tempBuilder = new StringBuilder();
                        if (!isSingle) {
                            tempBuilder.append("<br/>");
                        }
                        for (int position = 0; position < length; position++) {
                            tempBuilder.append("<font color=\"#009900\">答案" + (position + 1) + "</font><br/>");
                            tempBuilder.append(tempAnswer[position]);
                            if (position != length - 1) {
                                tempBuilder.append("<br/>");
                            }
                        }
                        answer = tempBuilder.toString();
                    }
                    return answer;
                }
            });
            // This is recorded right after submitting, before the background build finishes, so a
            // second open of the same page in that time does not submit again.
            mLastContentPosition = mPosition;
        }
    }

    /**
     * Releases the keyboard helper. It also destroys the browser and releases the pooled WebView,
     * but only if an earlier open acquired one.
     */
    public void onDestroy() {
        if (mSoftKeyBoard != null) {
            mSoftKeyBoard.release();
        }
        if (mWebBrowser != null) {
            mWebBrowser.destroy();
            PublicContent.sWebViewCachePool.release();
        }
    }
}
