/*
 * Builds the read-only review view of one fill-in-the-blank sub-question: a header that counts
 * sub-questions, an HTML stem with its index and score, a list that pairs the given answers with
 * the standard answers (adding per-blank analyses when they line up), and the earned score.
 * initView uses the engine created in initData and the views bound in findView, so it must run
 * after both. setCurrentItem can then scroll the outer scroll view to one list row.
 */
package com.zenreren.ai.test.question.bank.ui.fragment.small;

import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenreren.ai.test.base.lib.Constant;
import com.zenreren.ai.test.base.lib.RichTextEngine;
import com.zenreren.ai.test.base.lib.Util;
import com.zenreren.ai.test.question.bank.R;
import com.zenreren.ai.test.question.bank.bean.Answer;
import com.zenreren.ai.test.question.bank.ui.adapter.InputScoreAdapter;
import com.zenreren.ai.test.question.bank.ui.fragment.base.QuestionBaseFragment;
import com.zenreren.ai.test.question.bank.util.PublicContent;

import java.util.ArrayList;

/**
 * desc：填空题通用小题视图 - 看分析和答案的时候用这个
 */
public class FillBlankScoreFragment extends QuestionBaseFragment {

    private TextView mTopTv;
    private NestedScrollView mNsv;
    private RecyclerView mRv;
    private TextView mStemTv;
    private InputScoreAdapter mInputScoreAdapter;
    private LinearLayoutManager mLayoutManager;
    private RichTextEngine mRichTextEngine;

    @Override
    protected void initData() {
        super.initData();
        // When the base setup clears mWillContinue, this returns before the engine is created, and
        // mRichTextEngine stays null.
        if (!mWillContinue) {
            return;
        }
        mRichTextEngine = new RichTextEngine();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.ai_question_fragment_small_fill_blank_score;
    }

    @Override
    protected void findView() {
        mTopTv = (TextView) findViewById(R.id.tv_top);
        mNsv = (NestedScrollView) findViewById(R.id.nsv);
        mRv = (RecyclerView) findViewById(R.id.rv);
        mStemTv = (TextView) findViewById(R.id.tv_stem);
    }

    @Override
    protected void initView() {
        // The sub-question position is shown one-based, so mSmallIndex 0 renders as "1". It is
        // colored #333333 within the header.
        SpannableString spannableStringForm = new SpannableString(String.valueOf(mSmallIndex + 1));
        spannableStringForm.setSpan(new ForegroundColorSpan(Color.parseColor("#333333")), 0, spannableStringForm.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        ArrayList<String> indexList = mQuestion.getIndexList();
        int indexSize = indexList.size();
        // With one index, the header counts mQuestionNumber and adds the position when there are
        // several, e.g. "本题共3个小题（2/3）". With several indices, the count is the size of the index
        // list instead.
        if (indexSize == 1) {
            if (mQuestionNumber > 1) {
                mTopTv.setText(new SpannableStringBuilder()
                        .append("本题共").append(String.valueOf(mQuestionNumber)).append("个小题（")
                        .append(spannableStringForm).append("/").append(String.valueOf(mQuestionNumber))
                        .append("）"));
            } else {
                mTopTv.setText(new SpannableStringBuilder()
                        .append("本题共").append(String.valueOf(mQuestionNumber)).append("个小题"));
            }
        } else {
            mTopTv.setText(new SpannableStringBuilder().append("本题共").append(String.valueOf(indexSize)).append("个小题"));
        }

        String subIndex = "";
        // The stem gets a prefix only when there is exactly one index, e.g. "4" becomes "4.".
        // Several indices leave the prefix empty.
        if (indexSize == 1) {
            subIndex = indexList.get(0) + ".";
        }
        String stem = mQuestion.getStem();
        String score = PublicContent.getTotalScore(mQuestion.getTotalScore());

        String stemRichText = "";
        // Without a shown stem, the line holds only the prefix plus the score, and it stays empty
        // when there is no prefix. With a stem, the prefix is joined by an HTML non-breaking space
        // because the text is rendered as HTML.
        if (!mQuestion.isShowStem() || TextUtils.isEmpty(stem)) {
            if (!TextUtils.isEmpty(subIndex)) {
                stemRichText = subIndex + score;
            }
        } else {
            stemRichText = createRichIndex(stem);
            if (!TextUtils.isEmpty(subIndex)) {
                stemRichText = subIndex + "&nbsp;" + stemRichText;
            }
            stemRichText += score;
        }

        // An empty result hides the stem view rather than rendering blank HTML.
        if (!TextUtils.isEmpty(stemRichText)) {
            mRichTextEngine.fromHtml(mStemTv, stemRichText, false, null);
        } else {
            mStemTv.setVisibility(View.GONE);
        }

        ArrayList<String> analyzeList = mQuestion.getAnalyzes();
        ArrayList<String> standardAnswer = mQuestion.getStandardAnswer();
        // Analyses are passed only when there are at least two standard answers and exactly one
        // analysis for each of them. Otherwise the adapter receives null.
        boolean showAnalysis = standardAnswer.size() > 1 && analyzeList != null && analyzeList.size() == standardAnswer.size();

        // Nested scrolling is off, so the NestedScrollView does the scrolling, which is the view
        // setCurrentItem moves.
        mRv.setNestedScrollingEnabled(false);
        mLayoutManager = new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false);
        mRv.setLayoutManager(mLayoutManager);
        Answer answer = mQuestion.getAnswer();

        mInputScoreAdapter = new InputScoreAdapter(answer.getAnswer(),
                standardAnswer,
                showAnalysis ? analyzeList : null,
                indexList);
        mRv.setAdapter(mInputScoreAdapter);

        TextView mScoreTv = (TextView) findViewById(R.id.tv_score);
        double score1 = answer.getScore();
        // A negative score means grading is pending and shows "评阅中". Any other value is formatted
        // by Util.format2point with "分" appended.
        mScoreTv.setText(score1 < 0 ? "评阅中" : Util.format2point(score1) + "分");
        // Viewers who are not students see the label "学生得分"; students keep the label from the
        // layout.
        if (!mConfig.isStudent()) {
            TextView mScoreTagTv = (TextView) findViewById(R.id.tv_score_tag);
            mScoreTagTv.setText("学生得分");
        }
        View mLayoutScore = findViewById(R.id.layout_score);
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) mLayoutScore.getLayoutParams();
        // Sets a 10 dp bottom margin, converted to pixels by multiplying by Constant.DP.
        layoutParams.bottomMargin = (int) (10 * Constant.DP);

        // Posting the request defers the relayout, so the root is measured again after the
        // adapter, texts and margin set above are applied.
        mRootView.post(new Runnable() {
            @Override
            public void run() {
                mRootView.requestLayout();
            }
        });
    }

    @Override
    public void setCurrentItem(int smallIndex) {
        FragmentActivity activity = getActivity();
        if (smallIndex < 0) {
            return;
        }
        // Positions past the adapter's item count are ignored, as are negative ones.
        if (mInputScoreAdapter != null && smallIndex >= mInputScoreAdapter.getItemCount()) {
            return;
        }
        if (activity == null || mLayoutManager == null) {
            return;
        }

        // findViewByPosition returns null for a row that is not laid out, so the method then does
        // nothing. Otherwise the row's on-screen y coordinate is the distance handed to
        // scrollByDistance.
        View view = mLayoutManager.findViewByPosition(smallIndex);
        if (view != null) {
            int[] localVisibleRect = new int[2];
            view.getLocationOnScreen(localVisibleRect);
            scrollByDistance(mNsv, localVisibleRect[1]);
        }
    }

}
