/*
 * Edits a fill-in-the-blank answer with one input row per blank, writing every edit straight into
 * the caller's answer list. Each holder gets a single text watcher at creation and finds its slot
 * through mBindPosition, which bind sets only after loading the text. Indexes come from the
 * question-number list when it has several entries, otherwise from one-based numbering.
 */
package com.zenreren.ai.test.question.bank.ui.adapter;

import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zenreren.ai.test.base.lib.NumberUtil;
import com.zenreren.ai.test.base.lib.SoftInput;
import com.zenreren.ai.test.question.bank.R;
import com.zenreren.ai.test.question.bank.view.SmallRecordImageView;

import java.util.ArrayList;

/**
 * 填空题作答：每个空一行输入框，输入的内容（去掉首尾空白）直接写回作答集合的对应位置。
 */
public class FillBlankAdapter extends RecyclerView.Adapter<FillBlankAdapter.ViewHolder> {

    private ArrayList<String> mAnswers;
    /**
     * Only its size and the entries at row positions are read; a single entry means the blanks are
     * numbered instead.
     */
    private ArrayList<String> mIndexList;

    /**
     * @param answers   作答集合，一个空对应一项
     * @param indexList 题号集合，多于一项时逐个对应每个空
     */
    public FillBlankAdapter(ArrayList<String> answers, ArrayList<String> indexList) {
        mAnswers = answers;
        mIndexList = indexList;
    }

    @Override
    public int getItemCount() {
        return mAnswers.size();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.ai_question_layout_fill_blank_item, parent, false);
        final ViewHolder holder = new ViewHolder(itemView);
        // Filters and the watcher are set once per holder because they survive reuse; adding the
        // watcher in bind would attach another one on every rebind.
        holder.et_input.setFilters(new InputFilter[]{SoftInput.getEmojiFilter()});
        SoftInput.disableCopyAndPaste(holder.et_input);
        holder.et_input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // 绑定过程中设置文本时不回写
                int position = holder.mBindPosition;
                // The bound position must still fit the list; -1 fails here, as does a position
                // beyond a list that has shrunk.
                if (position >= 0 && position < mAnswers.size()) {
                    // Trimmed text is stored but the field keeps what was typed, so " ab " is
                    // saved as "ab" while the box still shows the spaces.
                    mAnswers.set(position, s.toString().trim());
                }
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // 多个空时显示每个空的序号：只有一个题号时按①②③编号，否则使用各自的题号
        if (mAnswers.size() > 1) {
            holder.tv_index.setVisibility(View.VISIBLE);
            // Example: three blanks with numbers ["12","13","14"] show "12.", "13.", "14."; with
            // ["12"] they fall back to getOvalNumeric(1..3). Rows beyond a shorter list are
            // numbered the same fallback way.
            if (mIndexList.size() > 1 && position < mIndexList.size()) {
                holder.tv_index.setText(mIndexList.get(position) + ".");
            } else {
                holder.tv_index.setText(NumberUtil.getOvalNumeric(position + 1));
            }
        } else {
            holder.tv_index.setVisibility(View.GONE);
        }
        // Order matters: clearing the position first makes the watcher ignore the programmatic
        // setText. Otherwise this row's text would be written into whichever slot the holder
        // showed last.
        holder.mBindPosition = -1;
        holder.et_input.setText(mAnswers.get(position));
        holder.mBindPosition = position;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView tv_index;                      // 空的序号
        public EditText et_input;               // 作答输入框
        public SmallRecordImageView iv_record;  // 长按语音输入
        /**
         * Starts at -1 so a holder never writes back before its first bind.
         */
        private int mBindPosition = -1;

        ViewHolder(View itemView) {
            super(itemView);
            tv_index = itemView.findViewById(R.id.tv_index);
            et_input = itemView.findViewById(R.id.et_input);
            iv_record = itemView.findViewById(R.id.iv_record);
        }
    }
}
