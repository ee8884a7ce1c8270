/*
 * Shows a matching question for answering, with the stem rendered as HTML in a pooled WebView
 * inside a split layout and the options in a RecyclerView. initData picks the first question,
 * initView attaches the WebView and builds the adapter, setListener wires the page and list
 * events, and loadData builds the HTML off the UI thread. A JS prompt with flag 1 reports which
 * blank was tapped. It is stored in mPointIndex, which every later read and write of the answer
 * lists uses as an index. Tapping an option writes its value into the answer list at mPointIndex
 * and pushes the same text back into the page.
 */
package com.zenreren.ai.test.question.bank.ui.fragment;

import android.graphics.Color;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenreren.ai.test.base.lib.Constant;
import com.zenreren.ai.test.base.lib.Global;
import com.zenreren.ai.test.base.lib.NumberUtil;
import com.zenreren.ai.test.base.lib.RichTextEngine;
import com.zenreren.ai.test.base.lib.SmoothScroll;
import com.zenreren.ai.test.base.lib.WebBrowser;
import com.zenreren.ai.test.base.view.SplitLayout;
import com.zenreren.ai.test.base.widget.OnItemClickListener;
import com.zenreren.ai.test.question.bank.R;
import com.zenreren.ai.test.question.bank.bean.Question;
import com.zenreren.ai.test.question.bank.bean.QuestionOption;
import com.zenreren.ai.test.question.bank.dao.CommonHtmlCreator;
import com.zenreren.ai.test.question.bank.ui.adapter.ChoiceAdapter;
import com.zenreren.ai.test.question.bank.ui.fragment.base.WholeBaseFragment;
import com.zenreren.ai.test.question.bank.util.PublicContent;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Describe：连线题
 */
public class MatchFragment extends WholeBaseFragment {

    private SplitLayout mSplit;
    private TextView mTopTv;
    private RecyclerView mRv;
    private WebBrowser mWebBrowser;

    //==============================================================================================
    private Question mQuestion;
    private ChoiceAdapter mChoiceAdapter;
    private RichTextEngine mRichTextEngine;
    /**
     * 作答的时候是否分发作答事件
     */
    private boolean mIsDispatch = true;
    /**
     * Created only when options exist. It stays null otherwise, and setAnswer(true) returns early
     * in that case before it would use it.
     */
    private SmoothScroll mSmoothScroll;

    //==============================================================================================
    @Override
    protected void initData() {
        super.initData();
        // Stops when the base class has already cleared mWillContinue. An empty question list
        // clears the flag here too.
        if (!mWillContinue) {
            return;
        }
        ArrayList<Question> questions = mWholeQuestion.getQuestions();
        if (questions.isEmpty()) {
            mWillContinue = false;
            return;
        }
        // Only the first question is used. Its answer list and standard-answer list are both
        // indexed by mPointIndex.
        mQuestion = questions.get(0);
        mRichTextEngine = new RichTextEngine();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.ai_question_fragment_match;
    }

    @Override
    protected void findView() {
        mSplit = findViewById(R.id.split);
        mTopTv = findViewById(R.id.tv_top);
        mRv = findViewById(R.id.rv);
    }

    @SuppressWarnings("deprecation")
    @Override
    protected void initView() {
        // The WebView is taken from the shared cache pool and handed back through cacheAndRecycle
        // in onDestroy.
        final WebView webView = PublicContent.sWebViewCachePool.acquireInternal(getActivity());
        mSplit.addView(webView, 0);
        mSplit.inflateChild();
        mWebBrowser = new WebBrowser(webView);
        // The title is set before the options check, so it is shown even when the option list is
        // hidden.
        setTitle();

        ArrayList<QuestionOption> options = mQuestion.getOptions();
        // With no options the list is hidden and both mChoiceAdapter and mSmoothScroll stay null.
        if (options == null || options.isEmpty()) {
            mRv.setVisibility(View.GONE);
            return;
        }

        mRv.setNestedScrollingEnabled(false);
        mRv.setLayoutManager(new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false));
        mChoiceAdapter = new ChoiceAdapter(options, mRichTextEngine, mConfig.getMode() == 1);
        //设置作答
        setAnswer(false);
        mRv.setAdapter(mChoiceAdapter);
        mSmoothScroll = new SmoothScroll(mRv);
    }

    @Override
    protected void setListener() {
        mWebBrowser.setOnBrowserStateChangeListener(new WebBrowser.OnBrowserStateChangeListener() {
            @Override
            public void onReceivedError() {
            }

            @Override
            public void onPageFinished() {
                // Centres the current blank after the page loads, but only when mPointIndex is
                // non-negative. The call waits 500 ms on the WebView's queue.
                if (mPointIndex >= 0) {
                    //延迟将当前小题滚动到中间
                    mWebBrowser.getWebView().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mWebBrowser.executeJS("toCenter('ai_underline_point_" + mPointIndex + "');");
                        }
                    }, 500L);
                }
            }

            @Override
            public void onProgressChanged(int progress) {
            }
        });
        mWebBrowser.setJsPromptHandler(new WebBrowser.JsPromptHandler() {
            @Override
            public void onHandler(final WebView view, String jsonStr) {
                try {
                    JSONObject jsonObject = new JSONObject(jsonStr);
                    // Only flag 1 (a blank was tapped) is handled and other flags are ignored.
                    // Malformed JSON or a missing key throws JSONException, which is only logged.
                    int flag = jsonObject.getInt("flag");
                    if (flag == 1) {
                        int position = jsonObject.getInt("position");
                        mPointIndex = position;
                        // onItemClick clears mIsDispatch just before calling replaceValue. The
                        // next flag-1 prompt therefore skips the title and selection refresh, and
                        // the reset below makes later prompts refresh again.
                        if (mIsDispatch) {
                            setTitle();
                            setAnswer(true);
                        }
                        mIsDispatch = true;
                        // The host is notified only while this fragment is visible. It receives
                        // the whole-question index, sub-question 0 and the point index.
                        if (mQuestionChangeListener != null && getUserVisibleHint()) {
                            mQuestionChangeListener.onQuestionIndexChanged(mWholeQuestion.getIndex(), 0, position);
                        }
                        final int scroll = jsonObject.getInt("top");
                        //滚动比例到指定位置
                        view.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // "top" is in dp, so it is scaled by Constant.DP and half the view
                                // height is subtracted to centre it. For example, top 400 with DP
                                // 3 on a 1800 px view scrolls to 1200 - 900 = 300.
                                view.scrollTo(0, (int) (scroll * Constant.DP) - view.getHeight() / 2);
                            }
                        }, 500L);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        mRv.addOnItemTouchListener(new OnItemClickListener(mRv) {
            @Override
            public boolean onItemClick(RecyclerView.ViewHolder vh) {
                // Position 0 becomes int2Char(1). Missing entries up to mPointIndex are added to
                // the answer list as empty strings first.
                int pos = vh.getLayoutPosition();
                // The tapped row is marked checked in the adapter before the model is updated.
                mChoiceAdapter.setCheckedIndex(pos);
                String value = String.valueOf(NumberUtil.int2Char(pos + 1));
                ArrayList<String> answerList = mQuestion.getAnswer().getAnswer();
                // Pads with empty strings up to mPointIndex. For example, size 1 with mPointIndex
                // 3 adds three entries, giving size 4, and set(3) then succeeds.
                while (answerList.size() <= mPointIndex) {
                    answerList.add("");
                }
                answerList.set(mPointIndex, value);
                mIsDispatch = false;

                ArrayList<String> indexList = mQuestion.getIndexList();
                String js;
                // With more than one index label, the page's own label for this point is used.
                // Otherwise the text is built as "(n) value" with n = mPointIndex + 1, so point 2
                // gives "(3) " plus the value.
                if (indexList.size() > 1) {
                    js = indexList.get(mPointIndex) + " " + value;
                } else {
                    js = "(" + (mPointIndex + 1) + ") " + value;
                }
                // Replaces the text of element ai_underline_point_<mPointIndex> in the page with
                // the label and value built above.
                mWebBrowser.executeJS("replaceValue('" + "ai_underline_point_" + mPointIndex + "', '" + js + "');");
                return true;
            }
        });
    }

    @Override
    protected void loadData() {
        // CommonHtmlCreator runs on a background task, and the result is loaded on the UI thread
        // because the WebView must be touched there.
        Global.submit(new Runnable() {
            @Override
            public void run() {
                CommonHtmlCreator htmlCreator = new CommonHtmlCreator(mConfig, mWholeQuestion);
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
        // Each time the fragment becomes visible it reports the current point, so the host can
        // sync its own index.
        if (isVisibleToUser && mQuestionChangeListener != null) {
            //通知当前是第几小题
            mQuestionChangeListener.onQuestionIndexChanged(mWholeQuestion.getIndex(), 0, mPointIndex);
        }
    }

    @Override
    public void skipTo(int questionIndex, int pointIndex) {
        // The index is stored even when mWebBrowser is still null, and onPageFinished centres it
        // once the page loads.
        mPointIndex = pointIndex;
        if (mWebBrowser != null) {
            mWebBrowser.executeJS("toCenter('ai_underline_point_" + pointIndex + "');");
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mWebBrowser != null) {
            WebView webView = mWebBrowser.getWebView();
            // The WebView goes back to the pool before mWebBrowser.destroy() is called.
            PublicContent.sWebViewCachePool.cacheAndRecycle(webView);
            mWebBrowser.destroy();
        }
    }

    /**
     * 设置试题头部小标题
     */
    private void setTitle() {
        // Shows the one-based point number in dark grey over the count of standard answers. For
        // example, mPointIndex 0 with 5 standard answers gives "1/5".
        SpannableString ss = new SpannableString(String.valueOf(mPointIndex + 1));
        ss.setSpan(new ForegroundColorSpan(Color.parseColor("#333333")), 0, ss.length(), SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
        mTopTv.setText(
                new SpannableStringBuilder()
                        .append("点击试题序号跳转到对应题作答（")
                        .append(ss)
                        .append("/").append(String.valueOf(mQuestion.getStandardAnswer().size())).append("）")
        );
    }

    /**
     * 设置答案
     *
     * @param isTap true点击事件，会刷新UI
     */
    private void setAnswer(boolean isTap) {
        ArrayList<String> answers = mQuestion.getAnswer().getAnswer();
        // Stays -2 when mPointIndex is past the list, when the entry is empty, or when Char2Int
        // throws NumberFormatException.
        int checked = -2;//-2表示初始化即没有选择
        if (mPointIndex < answers.size()) {
            String chs = answers.get(mPointIndex);
            if (!TextUtils.isEmpty(chs)) {
                try {
                    // Reverses the +1 offset applied in onItemClick, turning the stored value back
                    // into a zero-based row.
                    checked = NumberUtil.Char2Int(chs) - 1;
                } catch (NumberFormatException e) {
                    //忽略异常
                    e.printStackTrace();
                }
            }
        }
        if (isTap) {
            if (mChoiceAdapter == null) {
                return;
            }
            mChoiceAdapter.setCheckedIndex(checked);
            // With no selection (-2), it scrolls to row 0 instead of a negative position. The
            // scroll is posted to the RecyclerView's queue.
            final int index = Math.max(checked, 0);
            mRv.post(new Runnable() {
                @Override
                public void run() {
                    mSmoothScroll.smoothMoveToPosition(index);
                }
            });
        } else {
            // Only the initial path looks up the standard answer, so the adapter gets both
            // indices. trueChecked stays -1 when there is no standard answer or the entry is
            // empty.
            ArrayList<String> trueAnswers = mQuestion.getStandardAnswer();
            int trueChecked = -1;
            if (!trueAnswers.isEmpty()) {
                String chs = trueAnswers.get(mPointIndex);
                if (!TextUtils.isEmpty(chs)) {
                    trueChecked = NumberUtil.Char2Int(chs) - 1;
                }
            }
            mChoiceAdapter.setChoice(checked, trueChecked);
        }
    }
}
