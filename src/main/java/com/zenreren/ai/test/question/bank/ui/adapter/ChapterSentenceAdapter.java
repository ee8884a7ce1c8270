/*
 * Lists the sentences of a paragraph translation's source text, optionally preceded by one lead
 * row, and colours one chosen sentence as highlighted. The lead shifts adapter positions by one,
 * so onBindViewHolder converts each position to a sentence index before numbering it or comparing
 * it with the selected index.
 */
package com.zenreren.ai.test.question.bank.ui.adapter;

import android.graphics.Color;
import android.text.Html;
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
 * 段落翻译的原文：逐句显示，可带一条导语；选中的句子高亮显示。
 */
public class ChapterSentenceAdapter extends RecyclerView.Adapter<ChapterSentenceAdapter.ViewHolder> {

    private ArrayList<String> mSentences;
    private boolean mIsOld;         // 旧题型不显示序号
    /**
     * Counts sentences, not adapter rows, so the lead does not affect it; it is fixed at
     * construction.
     */
    private int mSelectIndex;       // 高亮的句子，-1 表示不高亮
    private String mLead;           // 导语，显示在第一行

    public ChapterSentenceAdapter(ArrayList<String> sentences, boolean isOld) {
        this(sentences, isOld, -1);
    }

    public ChapterSentenceAdapter(ArrayList<String> sentences, boolean isOld, int selectIndex) {
        mSentences = sentences;
        mIsOld = isOld;
        mSelectIndex = selectIndex;
    }

    /**
     * 添加导语
     */
    public void addLead(String lead) {
        // Passing null removes the lead row again, because getLeadCount only checks for null.
        mLead = lead;
        notifyDataSetChanged();
    }

    private int getLeadCount() {
        return mLead == null ? 0 : 1;
    }

    @Override
    public int getItemCount() {
        // Example: 4 sentences with a lead give 5 rows.
        return mSentences.size() + getLeadCount();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.ai_question_layout_chapter_sentence_item, parent, false);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        int leadCount = getLeadCount();
        // The lead row hides the index and always uses the normal colour, because a reused holder
        // may still carry a sentence's number or highlight.
        if (position < leadCount) {
            holder.tv_index.setVisibility(View.GONE);
            holder.tv_sentence.setText(Html.fromHtml(mLead));
            holder.tv_sentence.setTextColor(Color.parseColor("#333333"));
            return;
        }
        // With a lead, position 3 maps to sentence 2, which is shown with number 3 and highlighted
        // only if mSelectIndex is 2.
        int index = position - leadCount;
        if (mIsOld) {
            holder.tv_index.setVisibility(View.GONE);
        } else {
            holder.tv_index.setVisibility(View.VISIBLE);
            holder.tv_index.setText(NumberUtil.getOvalNumeric(index + 1));
        }
        // Sentences are parsed as HTML, so markup in the text is rendered rather than shown
        // literally.
        holder.tv_sentence.setText(Html.fromHtml(mSentences.get(index)));
        holder.tv_sentence.setTextColor(index == mSelectIndex
                ? Color.parseColor("#2988f1") : Color.parseColor("#333333"));
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView tv_index;      // 句子序号
        TextView tv_sentence;   // 句子内容

        ViewHolder(View itemView) {
            super(itemView);
            tv_index = itemView.findViewById(R.id.tv_index);
            tv_sentence = itemView.findViewById(R.id.tv_sentence);
        }
    }
}
