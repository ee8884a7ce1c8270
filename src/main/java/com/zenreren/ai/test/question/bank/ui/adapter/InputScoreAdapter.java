/*
 * Shows a scoring list in which each row pairs one of the learner's answers with its reference
 * answer and, optionally, an analysis text. The four lists are parallel and indexed by row
 * position, and the answer list alone sets the row count. Whether the analysis block exists is
 * decided once per holder in onCreateViewHolder by inflating a ViewStub. onBindViewHolder then
 * fills whichever views the holder has.
 */
package com.zenreren.ai.test.question.bank.ui.adapter;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zenreren.ai.test.base.lib.NumberUtil;
import com.zenreren.ai.test.question.bank.R;

import java.util.ArrayList;

public class InputScoreAdapter extends RecyclerView.Adapter<InputScoreAdapter.ViewHolder> {

    /**
     * Parallel lists read at the same adapter position; mAnalyzeList may be null, which turns the
     * analysis section off for every row.
     */
    private ArrayList<String> mAnswerList;
    private ArrayList<String> mStdAnswerList;
    private ArrayList<String> mAnalyzeList;
    private ArrayList<String> mIndexList;

    public InputScoreAdapter(ArrayList<String> answerList,
                             ArrayList<String> stdAnswerList,
                             ArrayList<String> analyzeList,
                             ArrayList<String> indexList) {
        mAnswerList = answerList;
        mStdAnswerList = stdAnswerList;
        mAnalyzeList = analyzeList;
        mIndexList = indexList;
    }

    @Override
    public int getItemCount() {
        // Only the answer list sets the count, so mIndexList (unless it has exactly one entry) and
        // a non-null mAnalyzeList must each have at least this many entries, or get(position)
        // throws.
        return mAnswerList.size();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.ai_question_layout_small_score_input_item, parent, false);
        final ViewHolder holder = new ViewHolder(itemView);
        // The stub is inflated here rather than in onBindViewHolder because a ViewStub can be
        // inflated only once, and a holder is created once but bound many times.
        if (mAnalyzeList != null) {//需要填解析
            holder.inflate();
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // The point label is made visible only when there is more than one answer; with a single
        // answer it keeps whatever visibility the layout gives it.
        if (mAnswerList.size() > 1) {
            holder.tv_point_index.setVisibility(View.VISIBLE);
            // A one-entry index list means generated numbering, e.g. position 2 gives
            // getOvalNumeric(3); otherwise the list's own entry is used with a dot, so "b" becomes
            // "b.".
            if (mIndexList.size() == 1) {
                holder.tv_point_index.setText(NumberUtil.getOvalNumeric(position + 1));
            } else {
                String index = mIndexList.get(position);
                holder.tv_point_index.setText(index + ".");
            }
        }
        String answer = mAnswerList.get(position);
        // A null or empty answer is shown as a red placeholder label instead of a blank.
        if (TextUtils.isEmpty(answer)) {
            holder.tv_answer.setTextColor(Color.RED);
            answer = "未作答";
        }
        holder.tv_answer.setText(answer);

        String stdAnswer = "略...";
        int size = mStdAnswerList.size();
        // The reference list may be shorter than the answer list, so out-of-range positions and
        // whitespace-only entries fall back to the placeholder; the value shown is trimmed.
        if (position < size && !TextUtils.isEmpty(mStdAnswerList.get(position).trim())) {
            stdAnswer = mStdAnswerList.get(position).trim();
        }
        holder.tv_answer_std.setText(stdAnswer);

        if (mAnalyzeList != null) {
            String analysis = mAnalyzeList.get(position);
            // An empty analysis gets the same placeholder as a missing reference answer.
            holder.tv_analysis.setText(TextUtils.isEmpty(analysis) ? "略..." : analysis);
        }
    }

    static class ViewHolder extends RecyclerView.ViewHolder {

        TextView tv_point_index;// 要点序号
        TextView tv_answer;// 我的答案
        TextView tv_answer_std;// 参考答案
        ViewStub vs_analysis;// 解析

        TextView tv_analysis;// 解析

        ViewHolder(View itemView) {
            super(itemView);
            tv_point_index = itemView.findViewById(R.id.tv_point_index);
            tv_answer = itemView.findViewById(R.id.tv_answer);
            tv_answer_std = itemView.findViewById(R.id.tv_answer_std);
            vs_analysis = itemView.findViewById(R.id.vs_analysis);
        }

        /**
         * Call at most once per holder, before binding; tv_analysis stays null until this runs.
         * The analysis views are looked up only after inflation because they do not exist in the
         * hierarchy until the stub is replaced.
         */
        void inflate() {
            View view = vs_analysis.inflate();
            view.setPadding(view.getPaddingLeft(), view.getPaddingTop(),
                    view.getPaddingRight(), 0);
            TextView tv_analysis_tag = itemView.findViewById(R.id.tv_analysis_tag);
            tv_analysis_tag.setText("答案解析");
            tv_analysis = itemView.findViewById(R.id.tv_analysis);
        }
    }
}
