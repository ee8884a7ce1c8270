/*
 * Shows a question with several sub-questions: the passage HTML in a pooled WebView at the top of
 * a SplitLayout, and a ViewPager of sub-question pages from SmallPageAdapter below. The two panes
 * stay in sync both ways: selecting a page calls onPosition, which runs the page's toCenter
 * script, and a JS prompt with flag 1 reports a tapped position that either selects a sub-question
 * page or records a stem point. The inherited mSmallIndex and mPointIndex hold the current page
 * and stem point, where a negative point means none, and they are reported through
 * mQuestionChangeListener. mIsDispatch is cleared by onPosition and set again by the prompt
 * handler, so a prompt that follows a scripted scroll does not move the pager. onDestroy returns
 * the WebView to the shared pool.
 */
package com.zenreren.ai.test.question.bank.ui.fragment;

import android.app.Activity;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewStub;
import android.webkit.WebView;

import androidx.viewpager.widget.ViewPager;

import com.zenreren.ai.test.base.lib.Constant;
import com.zenreren.ai.test.base.lib.FileManager;
import com.zenreren.ai.test.base.lib.Global;
import com.zenreren.ai.test.base.lib.SoftInput;
import com.zenreren.ai.test.base.lib.WebBrowser;
import com.zenreren.ai.test.base.view.SplitLayout;
import com.zenreren.ai.test.question.bank.R;
import com.zenreren.ai.test.question.bank.bean.Question;
import com.zenreren.ai.test.question.bank.dao.CommonHtmlCreator;
import com.zenreren.ai.test.question.bank.ui.adapter.SmallPageAdapter;
import com.zenreren.ai.test.question.bank.ui.fragment.base.OnPositionListener;
import com.zenreren.ai.test.question.bank.ui.fragment.base.WholeBaseFragment;
import com.zenreren.ai.test.question.bank.util.PublicContent;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 通用的Fragment
 */
public class CommonFragment extends WholeBaseFragment implements OnPositionListener {

    /**
     * Inflated only in mode 1 when the whole question has a non-empty audio URL.
     */
    private ViewStub mAudioVs;
    private SplitLayout mSplit;
    private ViewPager mViewPager;
    private SmallPageAdapter mSmallPageAdapter;

    //是否将网页中的定位同步到小题页面
    private boolean mIsDispatch = true;
    private WebBrowser mWebBrowser;

    @Override
    protected int getLayoutId() {
        return R.layout.ai_question_fragment_common;
    }

    @Override
    protected void findView() {

        mAudioVs = findViewById(R.id.vs_audio);
        mSplit = findViewById(R.id.split);
        mViewPager = findViewById(R.id.viewPager);
    }

    @Override
    protected void initView() {
        final String audioUrl = mWholeQuestion.getAudio();
        // The audio listener is attached 10 ms after inflation via Global.postDelay rather than
        // straight away.
        if (mConfig.getMode() == 1 && !TextUtils.isEmpty(audioUrl)) {
            //显示音频

            final View audioLayout = mAudioVs.inflate();
            Global.postDelay(new Runnable() {
                @Override
                public void run() {
                    setAudioListener(audioLayout, audioUrl);
                }
            }, 10);
        }

        // Taken from the shared pool and added as child 0 before inflateChild; onDestroy returns
        // it to the pool.
        WebView webView = PublicContent.sWebViewCachePool.acquireInternal(getActivity());
        mSplit.addView(webView, 0);
        mSplit.inflateChild();
        mWebBrowser = new WebBrowser(webView);
        ArrayList<Question> questions = mWholeQuestion.getQuestions();
        // The adapter gets this fragment as its OnPositionListener, so sub-question pages can
        // centre their anchor through onPosition.
        mSmallPageAdapter = new SmallPageAdapter(getChildFragmentManager(), questions, mConfig, this);
        mViewPager.setAdapter(mSmallPageAdapter);
        // Restores the inherited sub-question index, for example one set by skipTo before the view
        // existed.
        mViewPager.setCurrentItem(mSmallIndex);

    }

    @Override
    protected void setListener() {
        // After the page loads, a first 500 ms delay measures the WebView with unspecified size
        // specs and fits the split to its content height; a second 500 ms delay scrolls to the
        // stem point if one is set, or to the current sub-question otherwise.
        mWebBrowser.setOnBrowserStateChangeListener(new WebBrowser.OnBrowserStateChangeListener() {
            @Override
            public void onPageFinished() {
                final WebView webView = mWebBrowser.getWebView();
                webView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        webView.measure(0, 0);
                        final int height = webView.getMeasuredHeight();
                        mSplit.adjustSplit(height);

                        webView.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                //定位到题干位置

                                if (mPointIndex >= 0) {
                                    // In mode 1, dispatch is turned back on right after onPosition
                                    // cleared it, so the next prompt may move the pager again.
                                    onPosition(mPointIndex);
                                    if (mConfig.getMode() == 1) {
                                        mIsDispatch = true;
                                    }
                                } else {
                                    onPosition(mSmallIndex);
                                }
                            }
                        }, 500);
                    }
                }, 500);
            }

            @Override
            public void onProgressChanged(int i) {

            }

            @Override
            public void onReceivedError() {

            }
        });

        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // A non-zero offset occurs only during a swipe; the keyboard of the focused view
                // is hidden, with an early return when the fragment is detached or nothing has
                // focus.
                if (positionOffset != 0) {
                    //页面滑动中, 隐藏软键盘
                    Activity activity = getActivity();
                    if (activity == null) {
                        return;
                    }
                    View view = activity.getCurrentFocus();
                    if (view == null) {
                        return;
                    }
                    SoftInput.hideSoftInput(view.getWindowToken(), activity.getApplicationContext());
                }
            }

            @Override
            public void onPageSelected(int i) {
                // A selection updates mSmallIndex, centres that sub-question's anchor in the
                // passage, and reports it with point 0.
                mSmallIndex = i;
                onPosition(i);
                if (mQuestionChangeListener != null) {
                    mQuestionChangeListener.onQuestionIndexChanged(mWholeQuestion.getIndex(), i, 0);
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });

        // Messages are JSON and only flag 1 is handled; for {"flag":1,"position":2,"top":300} with
        // the stem shown and dispatch on, the adapter selects item 2, mPointIndex becomes 2, and
        // 500 ms later the view scrolls. Malformed JSON or a missing key is caught and only
        // printed.
        mWebBrowser.setJsPromptHandler(new WebBrowser.JsPromptHandler() {
            @Override
            public void onHandler(final WebView view, String message) {
                try {
                    JSONObject jsonObject = new JSONObject(message);
                    int flag = jsonObject.getInt("flag");
                    if (flag == 1) {
                        final int position = jsonObject.getInt("position");
                        // With the stem shown, the position refers to a point in the stem and is
                        // kept as mPointIndex, not used to switch pages.
                        if (mWholeQuestion.isShowQuestionStem()) {
                            //定位到了题干的位置

                            if (mIsDispatch) {
                                //选中该小题
                                mSmallPageAdapter.setCurrentItem(position);
                            }
                            //设置题干位置
                            mPointIndex = position;

                            // The point is reported only while the pager sits on mSmallIndex and
                            // this fragment is the visible page.
                            if (mQuestionChangeListener != null
                                    && mViewPager != null
                                    && mViewPager.getCurrentItem() == mSmallIndex
                                    && getUserVisibleHint()) {
                                //回调定位题干
                                mQuestionChangeListener.onQuestionIndexChanged(mWholeQuestion.getIndex(), mSmallIndex, position);
                            }
                        } else {
                            //未显示题干, 切换小题页面

                            if (mIsDispatch) {
                                // Without a stem, the reported position is a sub-question page
                                // index.
                                mViewPager.setCurrentItem(position);
                            }
                        }

                        // top is scaled by Constant.DP and half the view height is subtracted to
                        // centre it; with top 300, DP 2 and height 800 the scroll lands at 600 -
                        // 400 = 200.
                        final int top = jsonObject.getInt("top");
                        view.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                //滚动到该位置
                                view.scrollTo(0, (int) (top * Constant.DP) - view.getHeight() / 2);
                            }
                        }, 500);
                        // Dispatch is enabled again after every flag-1 message, so only the prompt
                        // straight after an onPosition call is kept from moving the pager.
                        mIsDispatch = true;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

    }

    @Override
    protected void loadData() {
        Global.submit(new Runnable() {
            @Override
            public void run() {
                // The async image cache is set up only in mode 1, matching the mode that shows
                // audio.
                if (mConfig.getMode() == 1) {
                    File rootDir = FileManager.getRootDir();
                    File cacheDir = FileManager.getDir(rootDir, "cache");
                    mWebBrowser.setWebViewImageAsync(cacheDir);
                }

                //获取习题文章html片段

                int position = mPointIndex < 0 ? mSmallIndex : mPointIndex;
                // The HTML is built around the stem point when one is set and around the current
                // sub-question otherwise; with mPointIndex -1 and mSmallIndex 3, position 3 is
                // used.
                CommonHtmlCreator htmlCreator = new CommonHtmlCreator(mConfig, mWholeQuestion,
                        position);
                final String html = htmlCreator.startCreate();
                Global.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mWebBrowser.loadUrlData(html);
                    }
                });
            }
        });
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // The same current-page guard as in the prompt handler applies, but here the stored
        // mPointIndex is reported as is.
        if (isVisibleToUser) {
            if (mQuestionChangeListener != null
                    && mViewPager != null
                    && mViewPager.getCurrentItem() == mSmallIndex) {
                //可见状态才回调
                mQuestionChangeListener.onQuestionIndexChanged(mWholeQuestion.getIndex(), mSmallIndex, mPointIndex);
            }
        }
    }

    @Override
    public void skipTo(int smallTitleIndex, int pointIndex) {
        // A smallTitleIndex at or beyond the page count leaves the page unchanged, though
        // pointIndex is still stored below.
        if (mSmallPageAdapter != null && smallTitleIndex < mSmallPageAdapter.getCount()) {
            //有小页面

            this.mSmallIndex = smallTitleIndex;
            if (mViewPager != null) {
                // Moving the pager reports through onPageSelected when the page actually changes;
                // before the pager exists, the listener is called directly instead.
                mViewPager.setCurrentItem(smallTitleIndex);
            } else if (mQuestionChangeListener != null) {
                //页面未创建时直接回调
                mQuestionChangeListener.onQuestionIndexChanged(mWholeQuestion.getIndex(), smallTitleIndex, pointIndex);
            }
        }

        this.mPointIndex = pointIndex;

        // A negative pointIndex is only stored, so it clears the stem point without running any
        // script.
        if (pointIndex >= 0) {
            //在文章中定位
            onPosition(pointIndex);
        }
    }

    @Override
    public void adjustSplitHeight(int height) {
        // Does nothing until findView has set mSplit.
        if (mSplit != null) {
            mSplit.changeState(height);
        }
    }

    @Override
    public void changeSoftKeyBoardState(boolean visibility) {
        if (mSmallPageAdapter != null) {
            // Keyboard state is forwarded only to the current sub-question page.
            mSmallPageAdapter.changeSoftKeyBoardState(mSmallIndex, visibility);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (mSmallPageAdapter != null) {
            // Touch events go only to the current sub-question page, and return false when there
            // is no adapter yet.
            return mSmallPageAdapter.dispatchTouchEvent(mSmallIndex, ev);
        } else {
            return false;
        }
    }

    @Override
    public void onPosition(int position) {
        // Dispatch is cleared before the script runs so the prompt it triggers does not move the
        // pager; position 3 runs toCenter('ai_underline_point_3');.
        if (mWebBrowser != null) {
            mIsDispatch = false;
            mWebBrowser.executeJS("toCenter('ai_underline_point_" + position + "');");
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // The WebView is handed back to the pool before the wrapper is destroyed, and only when
        // initView created the wrapper.
        if (mWebBrowser != null) {
            WebView webView = mWebBrowser.getWebView();
            PublicContent.sWebViewCachePool.cacheAndRecycle(webView);
            mWebBrowser.destroy();
        }
    }
}
