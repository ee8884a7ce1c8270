/*
 * Renders a question's options as a letter badge plus rich content and marks them according to one
 * of two modes fixed at construction. In answer mode only the chosen option gets the checked
 * style. In scoring mode the correct option is always marked right, and a different chosen option
 * is marked wrong. Both setters only store indexes and redraw every row, so bind reads these
 * fields alone.
 */
package com.zenreren.ai.test.question.bank.ui.adapter;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zenreren.ai.test.base.lib.RichTextEngine;
import com.zenreren.ai.test.question.bank.R;
import com.zenreren.ai.test.question.bank.bean.QuestionOption;

import java.util.ArrayList;

/**
 * 选项列表：作答模式标记选中的选项；阅卷模式标记标准答案（绿）与答错的选项（红）。
 * 位置均为从0开始的选项下标，-1（或其它越界值）表示没有。
 */
public class ChoiceAdapter extends RecyclerView.Adapter<ChoiceAdapter.ViewHolder> {

    private ArrayList<QuestionOption> mOptions;
    private RichTextEngine mRichTextEngine;
    /**
     * True selects scoring mode; it cannot change after construction.
     */
    private boolean mIsScore;

    private int mCheckedIndex = -1;     // 作答选中的选项
    /**
     * Only read in scoring mode; setCheckedIndex leaves it unchanged.
     */
    private int mTrueIndex = -1;        // 标准答案的选项

    public ChoiceAdapter(ArrayList<QuestionOption> options, RichTextEngine richTextEngine, boolean isScore) {
        mOptions = options;
        mRichTextEngine = richTextEngine;
        mIsScore = isScore;
    }

    /**
     * 设置选中的选项
     */
    public void setCheckedIndex(int checkedIndex) {
        mCheckedIndex = checkedIndex;
        notifyDataSetChanged();
    }

    /**
     * 设置作答选项与标准答案选项
     */
    public void setChoice(int checkedIndex, int trueIndex) {
        mCheckedIndex = checkedIndex;
        mTrueIndex = trueIndex;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return mOptions.size();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.ai_question_layout_choice_item, parent, false);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        QuestionOption option = mOptions.get(position);
        holder.tv_key.setText(option.getKey());
        // Option content goes through RichTextEngine rather than plain setText, so it may carry
        // markup.
        mRichTextEngine.fromHtml(holder.tv_content, option.getContent(), false, null);

        // Every row starts from the normal style, so a reused holder never keeps a previous row's
        // colours.
        int background = R.drawable.ai_question_bg_choice_normal;
        int keyColor = Color.parseColor("#333333");
        if (mIsScore) {
            // The correct-answer check comes first, so a chosen option that equals mTrueIndex
            // shows as right, not wrong. Example: checked 1 and true 2 mark row 2 right and row 1
            // wrong; checked 2 and true 2 mark only row 2 right.
            if (position == mTrueIndex) {
                background = R.drawable.ai_question_bg_choice_right;
                keyColor = Color.WHITE;
            } else if (position == mCheckedIndex) {
                background = R.drawable.ai_question_bg_choice_wrong;
                keyColor = Color.WHITE;
            }
        } else if (position == mCheckedIndex) {
            background = R.drawable.ai_question_bg_choice_checked;
            keyColor = Color.WHITE;
        }
        holder.tv_key.setBackgroundResource(background);
        holder.tv_key.setTextColor(keyColor);
        // The row's own selected state is set only in answer mode, so scoring never shows it.
        holder.itemView.setSelected(!mIsScore && position == mCheckedIndex);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView tv_key;        // 选项字母
        TextView tv_content;    // 选项内容

        ViewHolder(View itemView) {
            super(itemView);
            tv_key = itemView.findViewById(R.id.tv_key);
            tv_content = itemView.findViewById(R.id.tv_content);
        }
    }
}
