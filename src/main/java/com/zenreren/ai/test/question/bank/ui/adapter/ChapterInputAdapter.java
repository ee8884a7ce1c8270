/*
 * Holds one answer string per sentence of a paragraph translation and shows each as a row, with an
 * optional index. The list passed in is the adapter's live storage. setAnswer and empty write into
 * it and refresh rows, and getAnswer() joins it back into the single stored answer, so its order
 * must match the sentence order of the stem.
 */
package com.zenreren.ai.test.question.bank.ui.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zenreren.ai.test.base.lib.NumberUtil;
import com.zenreren.ai.test.question.bank.R;

import java.util.ArrayList;

/**
 * 段落翻译作答：每个句子一个作答框，点击后到翻译界面作答。
 * 整体作答为各句作答以 U+2060 连接的字符串，与题干以 U+2063 分隔的句子一一对应。
 */
public class ChapterInputAdapter extends RecyclerView.Adapter<ChapterInputAdapter.ViewHolder> {

    /**
     * Kept by reference rather than copied. Its size fixes the row count, and nothing here adds or
     * removes entries.
     */
    private ArrayList<String> mAnswerList;
    private boolean mIsOld;     // 旧题型不显示序号

    public ChapterInputAdapter(ArrayList<String> answerList, boolean isOld) {
        mAnswerList = answerList;
        mIsOld = isOld;
    }

    public String getAnswer(int position) {
        return mAnswerList.get(position);
    }

    /**
     * Replaces one sentence's answer and redraws only that row; position must already exist,
     * because ArrayList.set does not grow the list.
     */
    public void setAnswer(int position, String answer) {
        mAnswerList.set(position, answer);
        notifyItemChanged(position);
    }

    /**
     * @return 各句作答以 U+2060 连接的整体作答
     */
    public String getAnswer() {
        // Empty answers keep their slot, so the sentence count survives a round trip: ["a", "",
        // "c"] gives a, two separators, then c.
        return TextUtils.join("\u2060", mAnswerList);
    }

    /**
     * @return 是否有任何一句已作答
     */
    public boolean isAnswered() {
        for (String answer : mAnswerList) {
            // TextUtils.isEmpty treats null and "" alike, so a list holding only blanks counts as
            // unanswered.
            if (!TextUtils.isEmpty(answer)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 清空所有句子的作答
     */
    public void empty() {
        int size = mAnswerList.size();
        for (int i = 0; i < size; i++) {
            // Blanks each slot instead of clearing the list, keeping one entry per sentence so
            // later joins and row positions stay aligned.
            mAnswerList.set(i, "");
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return mAnswerList.size();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.ai_question_layout_chapter_input_item, parent, false);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        if (mIsOld) {
            holder.tv_index.setVisibility(View.GONE);
        } else {
            holder.tv_index.setVisibility(View.VISIBLE);
            // Numbering is one-based: row 0 shows NumberUtil.getOvalNumeric(1).
            holder.tv_index.setText(NumberUtil.getOvalNumeric(position + 1));
        }
        holder.tv_input.setText(mAnswerList.get(position));
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView tv_index;          // 句子序号
        public TextView tv_input;   // 作答内容

        ViewHolder(View itemView) {
            super(itemView);
            tv_index = itemView.findViewById(R.id.tv_index);
            tv_input = itemView.findViewById(R.id.tv_input);
        }
    }
}
