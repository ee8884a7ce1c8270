/*
 * Shows the graded review of a matching question, using the same pooled WebView and option list as
 * the answering screen, plus an optional audio section, score labels and answer labels. The only
 * interaction is tapping a blank in the page. Each flag-1 prompt stores the point in mPointIndex,
 * and setAnswer then refreshes the score, the student answer, the standard answer and the adapter
 * highlighting for that point. There is no option click handler, so the answer lists are only read
 * here. loadData also sets an image cache directory and passes the current point to the HTML
 * creator.
 */
package com.zenreren.ai.test.question.bank.ui.fragment;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenreren.ai.test.base.lib.Constant;
import com.zenreren.ai.test.base.lib.FileManager;
import com.zenreren.ai.test.base.lib.Global;
import com.zenreren.ai.test.base.lib.NumberUtil;
import com.zenreren.ai.test.base.lib.RichTextEngine;
import com.zenreren.ai.test.base.lib.Util;
import com.zenreren.ai.test.base.lib.WebBrowser;
import com.zenreren.ai.test.base.view.SplitLayout;
import com.zenreren.ai.test.question.bank.R;
import com.zenreren.ai.test.question.bank.bean.Answer;
import com.zenreren.ai.test.question.bank.bean.Question;
import com.zenreren.ai.test.question.bank.bean.QuestionOption;
import com.zenreren.ai.test.question.bank.dao.CommonHtmlCreator;
import com.zenreren.ai.test.question.bank.ui.adapter.ChoiceAdapter;
import com.zenreren.ai.test.question.bank.ui.fragment.base.WholeBaseFragment;
import com.zenreren.ai.test.question.bank.util.PublicContent;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Describe：连线题查看评阅
 */
public class MatchScoreFragment extends WholeBaseFragment {

    /**
     * Inflated only when the whole question has a non-empty audio URL.
     */
    private ViewStub mAudioVs;
    private SplitLayout mSplit;
    private TextView mTopTv;
    private RecyclerView mRv;
    private WebBrowser mWebBrowser;

    //==============================================================================================
    private Question mQuestion;
    private ChoiceAdapter mChoiceAdapter;
    private RichTextEngine mRichTextEngine;
    /**
     * Read from tv_answer once, before any recolouring. A wrong answer can then get its original
     * colours back after an earlier point turned it green.
     */
    private ColorStateList mAnswerTextColors;
    //==============================================================================================

    @Override
    protected void initData() {
        super.initData();
        // Stops when the base class has cleared mWillContinue. An empty question list clears the
        // flag here as well.
        if (!mWillContinue) {
            return;
        }
        ArrayList<Question> questions = mWholeQuestion.getQuestions();
        if (questions.isEmpty()) {
            mWillContinue = false;
            return;
        }
        // Only the first question is used. Its answer, standard-answer and point-score lists are
        // all indexed by mPointIndex.
        mQuestion = questions.get(0);
        mRichTextEngine = new RichTextEngine();
    }

    //==============================================================================================

    @Override
    protected int getLayoutId() {
        return R.layout.ai_question_fragment_match_score;
    }

    @Override
    protected void findView() {
        mAudioVs = findViewById(R.id.vs_audio);
        mSplit = findViewById(R.id.split);
        mTopTv = findViewById(R.id.tv_top);
        mRv = findViewById(R.id.rv);
    }

    @SuppressWarnings("all")
    @Override
    protected void initView() {
        final String audioUrl = mWholeQuestion.getAudio();
        if (!TextUtils.isEmpty(audioUrl)) {
            // The stub is inflated immediately, but the audio listener is attached 10 ms later
            // through Global.postDelay.
            final View audioLayout = mAudioVs.inflate();
            //延迟设置音频监听
            Global.postDelay(new Runnable() {
                @Override
                public void run() {
                    setAudioListener(audioLayout, audioUrl);
                }
            }, 10L);
        }

        // The WebView comes from the shared pool and is returned through cacheAndRecycle in
        // onDestroy.
        final WebView webView = PublicContent.sWebViewCachePool.acquireInternal(getActivity());
        mSplit.addView(webView, 0);
        mSplit.inflateChild();
        mWebBrowser = new WebBrowser(webView);
        setTitle();

        //分数顶部边距置零
        View scoreTopLine = findViewById(R.id.score_top_line);
        // Casts to MarginLayoutParams so the score line's top margin can be set to zero.
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) scoreTopLine.getLayoutParams();
        lp.topMargin = 0;
        scoreTopLine.setLayoutParams(lp);

        //如果不是学生，将标签更改为“学生答案”
        if (!mConfig.isStudent()) {
            TextView tagAnswerTv = findViewById(R.id.tv_answer_tag);
            tagAnswerTv.setText("学生答案");
        }

        ArrayList<QuestionOption> options = mQuestion.getOptions();
        // With no options the list is hidden and mChoiceAdapter stays null. setAnswer checks for
        // this, and setTitle above has already run.
        if (options == null || options.isEmpty()) {
            mRv.setVisibility(View.GONE);
            return;
        }

        mRv.setNestedScrollingEnabled(false);
        mRv.setLayoutManager(new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false));
        mChoiceAdapter = new ChoiceAdapter(options, mRichTextEngine, mConfig.getMode() == 1);
        //设置作答
        setAnswer();
        mRv.setAdapter(mChoiceAdapter);
    }

    @Override
    protected void setListener() {
        mWebBrowser.setOnBrowserStateChangeListener(new WebBrowser.OnBrowserStateChangeListener() {
            @Override
            public void onReceivedError() {
            }

            @Override
            public void onPageFinished() {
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
                    int flag = jsonObject.getInt("flag");
                    if (flag == 1) {
                        int position = jsonObject.getInt("position");
                        mPointIndex = position;
                        // There are no edits here, so every flag-1 prompt refreshes both the title
                        // and the answer panel, with no dispatch flag.
                        setTitle();
                        setAnswer();
                        if (mQuestionChangeListener != null && getUserVisibleHint()) {
                            mQuestionChangeListener.onQuestionIndexChanged(mWholeQuestion.getIndex(), 0, position);
                        }
                        final int scroll = jsonObject.getInt("top");
                        //滚动比例到指定位置
                        view.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                view.scrollTo(0, (int) (scroll * Constant.DP) - view.getHeight() / 2);
                            }
                        }, 500L);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @SuppressWarnings("all")
    @Override
    protected void loadData() {
        Global.submit(new Runnable() {
            @Override
            public void run() {
                // Uses a "cache" directory under the app root for WebView images. It is set on the
                // background task before the HTML is built.
                File imageCache = FileManager.getDir(FileManager.getRootDir(), "cache");
                mWebBrowser.setWebViewImageAsync(imageCache);
                // Unlike the answering fragment, this also passes the current mPointIndex to the
                // creator.
                CommonHtmlCreator htmlCreator = new CommonHtmlCreator(mConfig, mWholeQuestion, mPointIndex);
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
        if (isVisibleToUser && mQuestionChangeListener != null) {
            //通知当前是第几小题
            mQuestionChangeListener.onQuestionIndexChanged(mWholeQuestion.getIndex(), 0, mPointIndex);
        }
    }

    @Override
    public void skipTo(int questionIndex, int pointIndex) {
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
            PublicContent.sWebViewCachePool.cacheAndRecycle(webView);
            mWebBrowser.destroy();
        }
    }

    /**
     * 设置试题头部小标题
     */
    private void setTitle() {
        SpannableString ss = new SpannableString(String.valueOf(mPointIndex + 1));
        ss.setSpan(new ForegroundColorSpan(Color.parseColor("#333333")), 0, ss.length(), SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
        mTopTv.setText(
                new SpannableStringBuilder()
                        .append("点击试题序号跳转到对应题（")
                        .append(ss)
                        .append("/").append(String.valueOf(mQuestion.getStandardAnswer().size())).append("）")
        );
    }

    /**
     * 设置答案和分数
     */
    private void setAnswer() {
        final Answer answer = mQuestion.getAnswer();
        int checked = -1;//默认未作答
        int trueChecked = -1;//默认为无答案
        TextView scoreTv = findViewById(R.id.tv_score);
        // A negative total score means the answer is not graded yet, so the pending-review label
        // is shown instead of a number.
        if (answer.getScore() < 0) {
            scoreTv.setText("评阅中");
        } else {
            ArrayList<Double> pointScores = answer.getPointScores();
            // Shows the score for this point, or 0 when the per-point list is empty, formatted by
            // Util.format2point.
            scoreTv.setText(Util.format2point(pointScores.isEmpty() ? 0 : pointScores.get(mPointIndex)));
        }
        //如果不是学生，将标签更改为“学生得分”
        if (!mConfig.isStudent()) {
            TextView scoreTag = findViewById(R.id.tv_score_tag);
            scoreTag.setText("学生得分");
        }

        ArrayList<String> answers = answer.getAnswer();
        // Defaults to the not-answered label. It is replaced by the stored string only when
        // Char2Int succeeds, and on failure checked is reset to -1 and the label stays.
        String returnText = "未作答";
        if (!answers.isEmpty()) {
            String chs = answers.get(mPointIndex);
            if (!TextUtils.isEmpty(chs)) {
                try {
                    checked = NumberUtil.Char2Int(chs) - 1;
                    returnText = chs;
                } catch (NumberFormatException e) {
                    //忽略异常
                    e.printStackTrace();
                    checked = -1;
                }
            }
        }

        TextView answerTv = findViewById(R.id.tv_answer);
        // Captured only on the first call, before any green colour has been applied.
        if (mAnswerTextColors == null) {
            mAnswerTextColors = answerTv.getTextColors();
        }
        answerTv.setText(returnText);

        //显示标准答案
        String trueAnswers;
        ArrayList<String> as = mQuestion.getStandardAnswer();
        // The assignment inside the condition keeps the standard string when there is one. An
        // empty list or empty entry falls back to the "none" label and leaves trueChecked at -1.
        if (as.isEmpty() || TextUtils.isEmpty(trueAnswers = as.get(mPointIndex))) {
            trueAnswers = "无";
        } else {
            trueChecked = NumberUtil.Char2Int(trueAnswers) - 1;
        }
        // Skipped when there are no options, but the text labels are still updated.
        if (mChoiceAdapter != null) {
            mChoiceAdapter.setChoice(checked, trueChecked);
        }
        TextView answerStdTv = findViewById(R.id.tv_answer_std);
        answerStdTv.setText(trueAnswers);

        //比较答案
        if (TextUtils.equals(returnText, trueAnswers)) {
            answerTv.setTextColor(Color.parseColor("#04bc00"));
        } else {
            answerTv.setTextColor(mAnswerTextColors);
        }
    }

}
