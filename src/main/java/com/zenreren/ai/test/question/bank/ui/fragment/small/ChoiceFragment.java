/*
 * Shows one single-answer choice sub-question: a header with the sub-question count and position,
 * the numbered stem rendered as HTML, and a vertical option list. initView depends on the rich
 * text engine that initData creates and on the views that findView binds. In mode 0 the user taps
 * an option, and the fragment writes its 1-based number into the first slot of the question's
 * answer list. In mode 1 the options show the recorded and standard answers, and a score panel is
 * inflated with the score, the student's answer and the standard answer. Answers are stored as
 * 1-based strings, while the adapter works with 0-based positions.
 */
package com.zenreren.ai.test.question.bank.ui.fragment.small;

import android.graphics.Color;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewStub;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenreren.ai.test.base.lib.Global;
import com.zenreren.ai.test.base.lib.NumberUtil;
import com.zenreren.ai.test.base.lib.RichTextEngine;
import com.zenreren.ai.test.base.lib.Util;
import com.zenreren.ai.test.base.widget.OnItemClickListener;
import com.zenreren.ai.test.question.bank.R;
import com.zenreren.ai.test.question.bank.bean.Answer;
import com.zenreren.ai.test.question.bank.bean.QuestionOption;
import com.zenreren.ai.test.question.bank.ui.adapter.ChoiceAdapter;
import com.zenreren.ai.test.question.bank.ui.fragment.base.QuestionBaseFragment;
import com.zenreren.ai.test.question.bank.util.PublicContent;

import java.util.ArrayList;

/**
 * @Description: 选择题
 */
public class ChoiceFragment extends QuestionBaseFragment {

    private TextView mTopTv, mStemTv;
    private RecyclerView mRv;
    private ChoiceAdapter mChoiceAdapter;
    /**
     * Only the score stub is inflated, and only in mode 1, from showAnswer.
     */
    private ViewStub mScoreVs, mAnalysisVs;
    /**
     * Created in initData and shared by the stem rendering and the option adapter.
     */
    private RichTextEngine mRichTextEngine;

    @Override
    protected void initData() {
        super.initData();

        // When the base class has cleared mWillContinue, no engine is created and setup stops
        // here.
        if (!mWillContinue) {
            return;
        }

        mRichTextEngine = new RichTextEngine();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.ai_question_fragment_small_choice;
    }

    @Override
    protected void findView() {
        mTopTv = findViewById(R.id.tv_top);
        mRv = findViewById(R.id.rv);
        mStemTv = findViewById(R.id.tv_stem);

        mStemTv = findViewById(R.id.tv_stem);

        mScoreVs = findViewById(R.id.vs_score);
        mAnalysisVs = findViewById(R.id.vs_analysis);
    }

    @Override
    protected void initView() {
        // The position is shown 1-based in dark grey; mSmallIndex 0 becomes "1".
        SpannableString index = new SpannableString(String.valueOf(mSmallIndex + 1));
        index.setSpan(new ForegroundColorSpan(Color.parseColor("#333333")), 0, index.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        // With 3 sub-questions and mSmallIndex 0 the header reads "本题共3个小题（1/3）"; with one
        // sub-question only the count is shown.
        if (mQuestionNumber > 1) {
            mTopTv.setText(new SpannableStringBuilder().append("本题共")
                    .append(String.valueOf(mQuestionNumber))
                    .append("个小题（").append(index).append("/").append(String.valueOf(mQuestionNumber)).append("）"));
        } else {
            mTopTv.setText(new SpannableStringBuilder().append("本题共")
                    .append(String.valueOf(mQuestionNumber))
                    .append("个小题"));
        }

        // Only the first entry of the index list is used as the number prefix, for example "5.".
        String indexStr = mQuestion.getIndexList().get(0) + ".";
        String stem = mQuestion.getStem();

        String score = null;
        // The score text is appended to the stem only in mode 1; otherwise score stays null.
        if (mConfig.getMode() == 1) {
            score = PublicContent.getTotalScore(mQuestion.getTotalScore());
        }

        // There are three cases: a stem gives "5.&nbsp;" + stem (+ score); no stem but a score
        // gives "5." + score as HTML; with neither, the plain prefix is set as text.
        if (!TextUtils.isEmpty(stem)) {
            stem = indexStr + "&nbsp;" + (score != null ? stem + score : stem);
            mRichTextEngine.fromHtml(mStemTv, stem, false, null);
        } else if (score != null) {
            stem = indexStr + score;
            mRichTextEngine.fromHtml(mStemTv, stem, false, null);
        } else {
            mStemTv.setText(indexStr);
        }

        ArrayList<QuestionOption> options = mQuestion.getOptions();
        // A null or empty option list hides the list, and no adapter is created.
        if (options != null && !options.isEmpty()) {
            // Nested scrolling is disabled so the list scrolls with its parent instead of on its
            // own.
            mRv.setNestedScrollingEnabled(false);
            mRv.setLayoutManager(new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false));
            // The last argument is true only in mode 1.
            mChoiceAdapter = new ChoiceAdapter(options, mRichTextEngine, mConfig.getMode() == 1);
            // The selected and standard indexes are pushed into the adapter before it is attached.
            setAnswer();
            mRv.setAdapter(mChoiceAdapter);
        } else {
            mRv.setVisibility(View.GONE);
        }

        if (mConfig.getMode() == 1) {
            showAnswer();
        }

        // Requests one more layout pass of the root view 500 ms after setup.
        mRootView.postDelayed(new Runnable() {
            @Override
            public void run() {
                mRootView.requestLayout();
            }
        }, 500);

    }

    @Override
    protected void setListener() {
        // Only mode 0 takes taps; in mode 1 the list is read-only.
        if (mConfig.getMode() == 0) {
            mRv.addOnItemTouchListener(new OnItemClickListener(mRv) {
                @Override
                public boolean onItemClick(RecyclerView.ViewHolder viewHolder) {
                    // A tap on the third option (position 2) checks index 2 in the adapter and
                    // stores "3" as the answer.
                    int position = viewHolder.getLayoutPosition();
                    mChoiceAdapter.setCheckedIndex(position);
                    ArrayList<String> option = mQuestion.getAnswer().getAnswer();
                    String str = String.valueOf(position + 1);
                    // The answer is kept as a single entry in slot 0: an existing value is
                    // replaced and an empty list gets one appended.
                    if (!option.isEmpty()) {
                        option.set(0, str);
                    } else {
                        option.add(str);
                    }
                    return true;
                }
            });
        }
    }

    /**
     * 设置答案
     */
    private void setAnswer() {
        // -1 stands for no answer or no standard answer; the stored "2" becomes index 1.
        int answer = -1, standard = -1;
        ArrayList<String> answerList = mQuestion.getAnswer().getAnswer();
        if (!answerList.isEmpty()) {
            String index = answerList.get(0);
            if (!TextUtils.isEmpty(index)) {
                try {
                    answer = Integer.parseInt(index) - 1;
                } catch (NumberFormatException e) {
                    // A non-numeric string leaves the index at -1.
                    e.printStackTrace();
                }
            }
        }
        // The standard answer uses the same 1-based string format as the user's answer.
        ArrayList<String> standardAnswerList = mQuestion.getStandardAnswer();
        if (!standardAnswerList.isEmpty()) {
            String index = standardAnswerList.get(0);
            if (!TextUtils.isEmpty(index)) {
                try {
                    standard = Integer.parseInt(index) - 1;
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
        }
        mChoiceAdapter.setChoice(answer, standard);
    }

    /**
     * 显示答案信息
     */
    private void showAnswer() {

        // When the question has audio, the audio layout is shown and wired up 10 ms later through
        // Global.postDelay.
        final String audio = mQuestion.getAudio();
        if (!TextUtils.isEmpty(audio)) {
            Global.postDelay(new Runnable() {
                @Override
                public void run() {
                    View audioLayout = findViewById(R.id.layout_audio);
                    audioLayout.setVisibility(View.VISIBLE);
                    setAudioListener(audioLayout, audio);
                }
            }, 10);
        }

        // Inflating the stub creates the score views that are looked up just below.
        mScoreVs.inflate();
        TextView scoreTv = findViewById(R.id.tv_score);
        TextView answerTv = findViewById(R.id.tv_answer);
        TextView answerTagTv = findViewById(R.id.tv_answer_tag);
        TextView answerStdTv = findViewById(R.id.tv_answer_std);

        Answer answer = mQuestion.getAnswer();

        double score = answer.getScore();
        // A negative score means grading is not finished, so "评阅中" is shown instead of a number.
        scoreTv.setText(score < 0 ? "评阅中" : Util.format2point(score));
        // For a non-student viewer the labels read as the student's score and answer.
        if (!mConfig.isStudent()) {
            ((TextView) findViewById(R.id.tv_score_tag)).setText("学生得分");
        }

        // Stays "未作答" when the answer is missing, empty or not numeric; otherwise the 1-based
        // number is converted with NumberUtil.int2Char.
        String answerIndex = "未作答";
        ArrayList<String> answerList = answer.getAnswer();
        if (!answerList.isEmpty()) {
            String index = answerList.get(0);
            if (!TextUtils.isEmpty(index)) {
                try {
                    answerIndex = String.valueOf(NumberUtil.int2Char(Integer.parseInt(index)));
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
        }
        answerTv.setText(answerIndex);

        if (!mConfig.isStudent()) {
            answerTagTv.setText("学生答案");
        }

        // Stays "无" under the same conditions for the standard answer.
        String standardIndex = "无";
        ArrayList<String> standardAnswerList = mQuestion.getStandardAnswer();
        if (!standardAnswerList.isEmpty()) {
            String index = standardAnswerList.get(0);
            if (!TextUtils.isEmpty(index)) {
                try {
                    standardIndex = String.valueOf(NumberUtil.int2Char(Integer.parseInt(index)));
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
        }
        answerStdTv.setText(standardIndex);

        // Only a matching pair turns the answer green; "未作答" and "无" differ, so an unanswered
        // question with no standard keeps the default colour.
        if (TextUtils.equals(answerIndex, standardIndex)) {
            answerTv.setTextColor(Color.parseColor("#04bc00"));
        }

        // On tablets the three value fields use 16 sp text.
        if (getActivity() != null && Util.isPad(getActivity().getApplicationContext())) {
            scoreTv.setTextSize(16);
            answerTv.setTextSize(16);
            answerStdTv.setTextSize(16);
        }
    }

}
