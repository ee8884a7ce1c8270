/*
 * Shows a scored written answer for the first sub-question of a question group, with the question
 * HTML in a pooled WebView inside a split layout, the student's answer, the standard answer and
 * the score. initData picks the first question and stops the page when the list is empty. initView
 * then builds every view, and it must run before setListener, because the image grid that
 * setListener wires up exists only after initView. loadData builds the HTML on a background task
 * and loads it on the UI thread. onDestroy hands the WebView back to the shared pool.
 */
package com.zenreren.ai.test.question.bank.ui.fragment;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenreren.ai.test.base.lib.Constant;
import com.zenreren.ai.test.base.lib.FileManager;
import com.zenreren.ai.test.base.lib.Global;
import com.zenreren.ai.test.base.lib.RichTextEngine;
import com.zenreren.ai.test.base.lib.Util;
import com.zenreren.ai.test.base.lib.WebBrowser;
import com.zenreren.ai.test.base.view.SplitLayout;
import com.zenreren.ai.test.base.widget.OnItemClickListener;
import com.zenreren.ai.test.gallery.ImagePreviewActivity;
import com.zenreren.ai.test.gallery.dao.PublicVariable;
import com.zenreren.ai.test.question.bank.R;
import com.zenreren.ai.test.question.bank.bean.Answer;
import com.zenreren.ai.test.question.bank.bean.Question;
import com.zenreren.ai.test.question.bank.dao.CommonHtmlCreator;
import com.zenreren.ai.test.question.bank.ui.adapter.ImageScoreAdapter;
import com.zenreren.ai.test.question.bank.ui.fragment.base.WriteAudioFragment;
import com.zenreren.ai.test.question.bank.util.PublicContent;

import java.io.File;
import java.util.ArrayList;

/**
 * 填空解答分析评分作答详情页面
 */
public class WriteScoreFragment extends WriteAudioFragment {
    private SplitLayout mSplit;
    private TextView mIndexTv;

    private ViewStub mInputVs;
    private ViewStub mImageVs;

    private Question mQuestion;

    private RichTextEngine mRichTextEngine;
    private WebBrowser mWebBrowser;

    private RecyclerView mRv;
    private ImageScoreAdapter mImageAdapter;

    @Override
    protected int getLayoutId() {
        return R.layout.ai_question_fragment_write_score;
    }

    @Override
    protected void initData() {
        super.initData();
        // Stops here when the superclass has already marked the page as not continuing.
        if (!mWillContinue) {
            return;
        }
        ArrayList<Question> qList = mWholeQuestion.getQuestions();
        // An empty question list also stops the page, so mQuestion is set only when there is a
        // first question to show.
        if (qList.isEmpty()) {
            mWillContinue = false;
            return;
        }
        mQuestion = qList.get(0);
        mRichTextEngine = new RichTextEngine();
    }

    @Override
    protected void findView() {
        mSplit = findViewById(R.id.split);
        mIndexTv = findViewById(R.id.tv_index);
        mInputVs = findViewById(R.id.vs_input);
        mImageVs = findViewById(R.id.vs_image);
    }

    @Override
    protected void initView() {
        // The WebView comes from a shared pool and goes back to it in onDestroy. It is added at
        // index 0 so it is the first child when the split layout inflates its children.
        WebView webView = PublicContent.sWebViewCachePool.acquireInternal(getActivity());
        mSplit.addView(webView, 0);
        mSplit.inflateChild();
        mWebBrowser = new WebBrowser(webView);
        mSplit.setMaxSplitFactor(0.5F);

        /*题号*/
        String indexValue = mQuestion.getIndexList().get(0);
        // An empty index hides the label. Otherwise the label is the index, a period and the
        // formatted total score, rendered as HTML: an index of "3" gives "3." followed by the
        // getTotalScore text.
        if (TextUtils.isEmpty(indexValue)) {
            mIndexTv.setText("");
            mIndexTv.setVisibility(View.GONE);
        } else {
            StringBuilder sb = new StringBuilder(indexValue);
            sb.append(".");
            sb.append(PublicContent.getTotalScore(mQuestion.getTotalScore()));
            mRichTextEngine.fromHtml(mIndexTv, sb.toString(), false, null);
        }

        Answer answer = mQuestion.getAnswer();

        /*读背音频*/
        String audioUrl = answer.getRecord();
        // The listen button is made visible only when the answer has a recording URL.
        if (!TextUtils.isEmpty(audioUrl)) {
            View audioLayout = findViewById(R.id.btn_listener);
            audioLayout.setVisibility(View.VISIBLE);
            setAudioUrl(audioUrl);
            setAudioListener(audioLayout);
        }

        /*学生作答*/
        ArrayList<String> stringAnswer = answer.getAnswer();
        ArrayList<String> imageAnswer = answer.getImageAnswer();

        // Image answers take priority: if there is any image, the text answer is not shown, and
        // only one of the two view stubs is inflated.
        if (!imageAnswer.isEmpty()) {
            mImageVs.inflate();
            mRv = findViewById(R.id.rv_answer);
            mRv.setNestedScrollingEnabled(false);
            // The same span count goes to the grid layout manager and to the adapter so the two
            // agree.
            int spanCount = PublicVariable.getSpanCount(
                    getActivity().getApplicationContext());
            GridLayoutManager lm = new GridLayoutManager(getActivity(), spanCount);
            mRv.setLayoutManager(lm);
            mImageAdapter = new ImageScoreAdapter(getActivity(), imageAnswer, spanCount);
            mRv.setAdapter(mImageAdapter);
        } else {
            mInputVs.inflate();
            TextView answerTv = findViewById(R.id.tv_answer);
            // Only the first text answer is shown, trimmed. An empty list or an answer of only
            // whitespace shows "未作答" in red.
            String value = stringAnswer.isEmpty() ? null : stringAnswer.get(0).trim();
            if (TextUtils.isEmpty(value)) {
                answerTv.setText("未作答");
                answerTv.setTextColor(Color.RED);
            } else {
                answerTv.setText(value);
            }
        }

        TextView answerStdTv = findViewById(R.id.tv_answer_std);
        ArrayList<String> stdAnswer = mQuestion.getStandardAnswer();
        // Only the first standard answer is rendered, as HTML. An empty list shows a placeholder.
        if (!stdAnswer.isEmpty()) {
            mRichTextEngine.fromHtml(answerStdTv, stdAnswer.get(0).trim(), false, null);
        } else {
            answerStdTv.setText("略...");
        }

        TextView scoreTv = findViewById(R.id.tv_score);
        double myScore = answer.getScore();
        // A negative score means grading is not finished and shows "评阅中". Any other score is
        // formatted by Util.format2point and followed by "分".
        String content = myScore < 0 ? "评阅中" : Util.format2point(myScore) + "分";
        scoreTv.setText(content);

        // For users who are not students, the score label is changed to "学生得分".
        if (!mConfig.isStudent()) {
            TextView scoreTagTv = findViewById(R.id.tv_score_tag);
            scoreTagTv.setText("学生得分");
        }

        View scoreLayout = findViewById(R.id.layout_score);
        ViewGroup.MarginLayoutParams par = (ViewGroup.MarginLayoutParams) scoreLayout.getLayoutParams();
        // Sets a 10 dp bottom margin, converted to pixels through Constant.DP.
        par.bottomMargin = (int) (Constant.DP * 10);
    }

    @Override
    protected void setListener() {
        // mRv is non-null only when initView inflated the image stub. Text answers get no item
        // listener.
        if (mRv != null) {
            mRv.addOnItemTouchListener(new OnItemClickListener(mRv) {
                @Override
                public boolean onItemClick(RecyclerView.ViewHolder vh, MotionEvent e) {
                    // The layout position indexes into the adapter's data list, so the preview
                    // opens at the tapped image.
                    int position = vh.getLayoutPosition();
                    ImagePreviewActivity.openPicturePreview(getActivity(),
                            mImageAdapter.getData(), position);
                    return true;
                }
            });
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // On becoming visible, reports the whole question's index to the listener, with 0 for both
        // remaining arguments.
        if (isVisibleToUser && mQuestionChangeListener != null) {
            mQuestionChangeListener.onQuestionIndexChanged(
                    mWholeQuestion.getIndex(), 0, 0);
        }
    }

    @Override
    protected void loadData() {
        // The cache directory and HTML generation run on a background task. Only loadUrlData is
        // posted back to the UI thread, because the WebView is used there.
        Global.submit(new Runnable() {
            @Override
            public void run() {
                File cacheDir = FileManager.getDir(
                        FileManager.getRootDir(), "cache");
                mWebBrowser.setWebViewImageAsync(cacheDir);
                /*加载资源*/
                final String html = new CommonHtmlCreator(mConfig, mWholeQuestion).startCreate();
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
    public void onDestroy() {
        super.onDestroy();
        // mWebBrowser is null if initView never ran. When it is set, the WebView is returned to
        // the pool before the browser wrapper is destroyed.
        if (mWebBrowser != null) {
            WebView webView = mWebBrowser.getWebView();
            PublicContent.sWebViewCachePool.cacheAndRecycle(webView);
            mWebBrowser.destroy();
        }
    }
}
