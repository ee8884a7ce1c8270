/*
 * Shows one short-answer sub-question in scoring view: a header with the sub-question count and
 * position, the numbered stem with its total score rendered as HTML, the student's answer, the
 * standard answer and the awarded score. initData creates the rich text engine only when the base
 * class sets mWillContinue, and initView depends on that engine to draw the stem. The student
 * answer is shown either as an image grid or as a text field, each inflated from its own ViewStub,
 * so only one of the two layouts is ever built.
 */
package com.zenreren.ai.test.question.bank.ui.fragment.small;

import android.graphics.Color;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenreren.ai.test.base.lib.Constant;
import com.zenreren.ai.test.base.lib.RichTextEngine;
import com.zenreren.ai.test.base.lib.Util;
import com.zenreren.ai.test.base.widget.OnItemClickListener;
import com.zenreren.ai.test.gallery.ImagePreviewActivity;
import com.zenreren.ai.test.gallery.dao.PublicVariable;
import com.zenreren.ai.test.question.bank.R;
import com.zenreren.ai.test.question.bank.bean.Answer;
import com.zenreren.ai.test.question.bank.ui.adapter.ImageScoreAdapter;
import com.zenreren.ai.test.question.bank.ui.fragment.base.QuestionBaseFragment;
import com.zenreren.ai.test.question.bank.util.PublicContent;

import java.util.ArrayList;

public class SimpleAnswerScoreFragment extends QuestionBaseFragment {

    private TextView mTopTv;
    private TextView mStemTv;
    private ViewStub mInputVs;
    private ViewStub mImageVs;

    /**
     * Set only when the image stub is inflated; stays null for typed answers, and setListener
     * checks for that.
     */
    private RecyclerView mRv;

    private RichTextEngine mRichTextEngine;

    /**
     * Holds the image answers; the tap handler reads its data to open the preview.
     */
    private ImageScoreAdapter mImageAdapter;

    @Override
    protected void initData() {
        super.initData();
        // Skips creating the engine when the base class decided not to continue, leaving
        // mRichTextEngine null.
        if (!mWillContinue) {
            return;
        }
        mRichTextEngine = new RichTextEngine();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.ai_question_fragment_small_simple_answer_score;
    }

    @Override
    protected void findView() {
        mTopTv = (TextView) findViewById(R.id.tv_top);
        mStemTv = (TextView) findViewById(R.id.tv_stem);
        mInputVs = (ViewStub) findViewById(R.id.vs_input);
        mImageVs = (ViewStub) findViewById(R.id.vs_image);
    }

    @Override
    protected void initView() {

        SpannableString spannableString = new SpannableString(String.valueOf(mSmallIndex + 1));//本来小题是从0开始的，第十个小题下标为9
        spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#333333")), 0, spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        // With several sub-questions the header also shows the position, e.g. index 2 of 5 yields
        // "（3/5）" with the 3 coloured #333333; a single sub-question shows only the count.
        if (mQuestionNumber > 1) {
            mTopTv.setText(new SpannableStringBuilder().append("本题共").append(String.valueOf(mQuestionNumber)).append("个小题（").append(spannableString).append("/").append(String.valueOf(mQuestionNumber)).append("）"));
        } else {
            mTopTv.setText(new SpannableStringBuilder().append("本题共").append(String.valueOf(mQuestionNumber)).append("个小题"));
        }

        // The first index-list entry is the displayed question number, followed by a dot.
        String title = mQuestion.getIndexList().get(0) + ".";
        String stem = mQuestion.getStem();
        String totalScore = PublicContent.getTotalScore(mQuestion.getTotalScore());

        String text;
        // The stem, separated by an HTML non-breaking space, is included only when the question
        // allows it and it is non-empty; otherwise only the number and total score are shown.
        if (mQuestion.isShowStem() && !TextUtils.isEmpty(stem)) {
            text = title + "&nbsp;" + stem + totalScore;
        } else {
            text = title + totalScore;
        }

        mRichTextEngine.fromHtml(mStemTv, text, false, null);

        Answer answerObj = mQuestion.getAnswer();
        ArrayList<String> inputList = answerObj.getAnswer();
        ArrayList<String> imageList = answerObj.getImageAnswer();
        // Image answers take precedence: when any image exists, the typed answer list is not shown
        // at all.
        if (!imageList.isEmpty()) {
            mImageVs.inflate();

            // rv_answer only exists after the stub inflates, so it is looked up after inflate().
            mRv = (RecyclerView) findViewById(R.id.rv_answer);
            mRv.setNestedScrollingEnabled(false);
            // The same column count goes to the layout manager and the adapter so both agree on
            // the grid width.
            int spanCount = PublicVariable.getSpanCount(getActivity().getApplicationContext());
            mRv.setLayoutManager(new GridLayoutManager(getActivity(), spanCount));
            mImageAdapter = new ImageScoreAdapter(getActivity(), imageList, spanCount);
            mRv.setAdapter(mImageAdapter);
        } else {
            mInputVs.inflate();

            TextView answerTv = (TextView) findViewById(R.id.tv_answer);
            // Only the first typed answer is shown, trimmed; an empty list or a whitespace-only
            // answer gives the red "未作答" label.
            String answer = null;
            if (!inputList.isEmpty()) {
                answer = inputList.get(0).trim();
            }
            if (TextUtils.isEmpty(answer)) {
                answerTv.setText("未作答");
                answerTv.setTextColor(Color.RED);
            } else {
                answerTv.setText(answer);
            }
        }

        TextView answerStdTv = (TextView) findViewById(R.id.tv_answer_std);
        // The standard answer follows the same first-entry, trimmed rule and falls back to "略..."
        // when missing or blank.
        String std = null;
        ArrayList<String> answerStdList = mQuestion.getStandardAnswer();
        if (!answerStdList.isEmpty()) {
            std = answerStdList.get(0).trim();
        }
        if (TextUtils.isEmpty(std)) {
            answerStdTv.setText("略...");
        } else {
            answerStdTv.setText(std);
        }

        TextView scoreTv = (TextView) findViewById(R.id.tv_score);
        String score;
        double studentScore = answerObj.getScore();
        // A negative score marks an answer not yet graded and shows "评阅中"; any other value is
        // formatted by Util.format2point with "分" appended.
        if (studentScore < 0) {
            score = "评阅中";
        } else {
            score = Util.format2point(studentScore) + "分";
        }
        scoreTv.setText(score);
        // Only non-student viewers get the label changed to "学生得分"; students keep the layout's own
        // text.
        if (!mConfig.isStudent()) {
            TextView scoreTagTv = (TextView) findViewById(R.id.tv_score_tag);
            scoreTagTv.setText("学生得分");
        }
        // Sets a 10 dp bottom margin on the score block, scaled by Constant.DP; the cast requires
        // the parent to supply margin layout params.
        ViewGroup.LayoutParams params = findViewById(R.id.layout_score).getLayoutParams();
        ((ViewGroup.MarginLayoutParams) params).bottomMargin = (int) (Constant.DP * 10);
    }

    @Override
    protected void setListener() {
        if (mRv != null) {
            // Tapping a grid item opens the preview of all answer images at that item's layout
            // position; returning true marks the tap handled.
            mRv.addOnItemTouchListener(new OnItemClickListener(mRv) {
                @Override
                public boolean onItemClick(RecyclerView.ViewHolder vh, MotionEvent e) {
                    int position = vh.getLayoutPosition();
                    ImagePreviewActivity.openPicturePreview(getActivity(), mImageAdapter.getData(), position);
                    return true;
                }
            });
        }
    }
}
