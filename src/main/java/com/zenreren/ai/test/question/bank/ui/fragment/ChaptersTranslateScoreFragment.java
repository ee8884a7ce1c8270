/*
 * Shows the graded result of a translation question: the question HTML sits in a pooled WebView at
 * the top of a split layout, and below it are the student's answer (as an image grid or as text),
 * the standard answer and the score. initData picks the first question of the inherited
 * mWholeQuestion, and initView fills every view from it, so initView needs initData to have run
 * and kept mWillContinue true. setListener adds image preview only when initView built the image
 * grid. loadData builds the page HTML on a background thread and hands it back to the UI thread
 * for loading.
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
import com.zenreren.ai.test.question.bank.ui.fragment.base.WholeBaseFragment;
import com.zenreren.ai.test.question.bank.util.PublicContent;

import java.io.File;
import java.util.ArrayList;

/**
 * 单页面, 翻译题得分
 **/
public class ChaptersTranslateScoreFragment extends WholeBaseFragment {

    /**
     * Holds the pooled WebView as child 0 above the answer views; its split is capped at half the
     * height.
     */
    private SplitLayout mSplit;
    private WebBrowser mWebBrowser;
    private TextView mIndexTv;
    /**
     * Only one of the two stubs is inflated, chosen by whether an image answer exists, so mRv and
     * mImageAdapter stay null when a text answer is shown.
     */
    private ViewStub mInputVs;
    private ViewStub mImageVs;
    private RecyclerView mRv;
    private ImageScoreAdapter mImageAdapter;
    private RichTextEngine mRichTextEngine;
    /**
     * The first question of the whole question, set in initData and read throughout initView.
     */
    private Question mQuestion;

    @Override
    protected void initData() {
        super.initData();

        // If the inherited setup has already cleared mWillContinue, no question data is read.
        if (!mWillContinue) {
            return;
        }

        ArrayList<Question> questions = mWholeQuestion.getQuestions();
        // An empty question list clears mWillContinue and leaves mQuestion and mRichTextEngine
        // unset, both of which initView reads.
        if (questions.isEmpty()) {
            mWillContinue = false;
            return;
        }

        mQuestion = questions.get(0);

        mRichTextEngine = new RichTextEngine();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.ai_question_fragment_chapters_translate_score;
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
        // The WebView comes from the shared pool and must be added as the first child before
        // inflateChild so the split layout treats it as the top pane.
        WebView webView = PublicContent.sWebViewCachePool.acquireInternal(getActivity());
        mSplit.addView(webView, 0);
        mSplit.inflateChild();
        mWebBrowser = new WebBrowser(webView);
        mSplit.setMaxSplitFactor(0.5f);

        // Only the first index entry is used; for an entry "3" the label becomes "3." followed by
        // the total-score text, and it is rendered as HTML rather than plain text.
        String index = mQuestion.getIndexList().get(0) + ".";
        //总分
        index += PublicContent.getTotalScore(mQuestion.getTotalScore());
        mRichTextEngine.fromHtml(mIndexTv, index, false, null);

        String answer;
        //答案
        Answer questionAnswer = mQuestion.getAnswer();
        ArrayList<String> answerList = questionAnswer.getAnswer();
        ArrayList<String> images = questionAnswer.getImageAnswer();
        // An image answer takes precedence: when at least one image exists, any text answer is not
        // shown at all.
        if (images != null && !images.isEmpty()) {
            //有图片答案, 显示图片

            mImageVs.inflate();

            mRv = findViewById(R.id.rv_answer);
            mRv.setNestedScrollingEnabled(false);
            int spanCount = PublicVariable.getSpanCount(getActivity().getApplicationContext());
            mRv.setLayoutManager(new GridLayoutManager(getActivity(), spanCount));
            mImageAdapter = new ImageScoreAdapter(getActivity(), images, spanCount);
            mRv.setAdapter(mImageAdapter);

        } else {
            //显示文字答案

            mInputVs.inflate();

            TextView answerTv = findViewById(R.id.tv_answer);
            // Only the first text answer is shown, trimmed; a missing list, an empty list or a
            // blank entry all lead to 未作答 in red.
            if (answerList != null && !answerList.isEmpty()) {
                answer = answerList.get(0).trim();
            } else {
                answer = null;
            }
            if (TextUtils.isEmpty(answer)) {
                answerTv.setText("未作答");
                answerTv.setTextColor(Color.RED);
            } else {
                answerTv.setText(answer);
            }
        }

        //标准答案
        answer = null;
        TextView ansStdTv = findViewById(R.id.tv_answer_std);
        ArrayList<String> answerStandardList = mQuestion.getStandardAnswer();
        // Only the first standard answer is used, trimmed; a blank entry trims to an empty string,
        // which is still rendered as HTML instead of falling back to 略....
        if (!answerStandardList.isEmpty()) {
            answer = answerStandardList.get(0).trim();
        }
        if (answer != null) {
            mRichTextEngine.fromHtml(ansStdTv, answer, false, null);
        } else {
            ansStdTv.setText("略...");
        }

        TextView scoreTv = findViewById(R.id.tv_score);
        String score;
        // A negative score marks an answer not yet reviewed, so -1 shows 评阅中, while a reviewed
        // score is formatted by Util.format2point with 分 appended.
        if (questionAnswer.getScore() < 0) {
            //未评阅
            score = "评阅中";
        } else {
            score = Util.format2point(questionAnswer.getScore()) + "分";
        }
        scoreTv.setText(score);

        // For viewers who are not students, the score label is relabelled as the student's score.
        if (!mConfig.isStudent()) {
            TextView tagTv = findViewById(R.id.tv_score_tag);
            tagTv.setText("学生得分");
        }

        View scoreLayout = findViewById(R.id.layout_score);
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) scoreLayout.getLayoutParams();
        // 10 dp is converted to pixels through Constant.DP and written into the existing layout
        // params of the score block.
        lp.bottomMargin = (int) (10 * Constant.DP);
    }

    @Override
    protected void setListener() {
        // The grid exists only for image answers, so text answers get no touch handling.
        if (mRv != null && mImageAdapter != null) {
            mRv.addOnItemTouchListener(new OnItemClickListener(mRv) {
                @Override
                public boolean onItemClick(RecyclerView.ViewHolder holder, MotionEvent event) {
                    // The holder's layout position indexes straight into the adapter's data list
                    // passed to the preview, opening the tapped image first.
                    int position = holder.getLayoutPosition();
                    ImagePreviewActivity.openPicturePreview(getActivity(), mImageAdapter.getData(), position);
                    return true;
                }
            });
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Becoming visible reports the whole question's index with sub-question 0 and point 0,
        // since this page has a single question.
        if (isVisibleToUser) {
            if (mQuestionChangeListener != null) {
                mQuestionChangeListener.onQuestionIndexChanged(mWholeQuestion.getIndex(), 0, 0);
            }
        }
    }

    @Override
    protected void loadData() {
        // Image caching under the root's cache directory is set up and the HTML is built off the
        // UI thread; only loadUrlData is posted back to the UI thread.
        Global.submit(new Runnable() {
            @Override
            public void run() {
                File rootDir = FileManager.getRootDir();
                File cacheDir = FileManager.getDir(rootDir, "cache");
                mWebBrowser.setWebViewImageAsync(cacheDir);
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
}
