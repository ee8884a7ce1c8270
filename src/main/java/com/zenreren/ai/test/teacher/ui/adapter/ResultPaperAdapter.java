/*
 * Shows a paper's analysis results as one RecyclerView list that mixes four row kinds: a paper
 * summary, a header for each big question, a row for each small question and a plain divider.
 * Callers pass an already ordered list of IPaper items to refreshData. Each item's getDataType
 * value picks the row kind. onCreateViewHolder inflates the matching layout and holder for that
 * value, and onBindViewHolder casts the item by the same value to fill the row. The adapter keeps
 * its own list, so later changes to the caller's list do not show until refreshData runs again.
 */
package com.zenreren.ai.test.teacher.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zenreren.ai.test.base.lib.Util;
import com.zenreren.ai.test.teacher.R;
import com.zenreren.ai.test.teacher.bean.PaperAnalysisInfo;
import com.zenreren.ai.test.teacher.bean.paper.PaperBigItem;
import com.zenreren.ai.test.teacher.bean.paper.PaperInfo;
import com.zenreren.ai.test.teacher.bean.paper.PaperSmallItem;

import java.util.ArrayList;

public class ResultPaperAdapter extends RecyclerView.Adapter {

    /**
     * Rows in display order, where list index equals adapter position. Each item's data type must
     * match the class the bind step casts it to (0 PaperInfo, 1 PaperBigItem, 2 PaperSmallItem),
     * or binding throws ClassCastException.
     */
    private ArrayList<IPaper> mDataList;

    public ResultPaperAdapter() {
        mDataList = new ArrayList<>();
        mDataList.trimToSize();
    }

    /**
     * Replaces every row with the given items and redraws the whole list; a null list throws at
     * addAll.
     */
    public void refreshData(ArrayList<IPaper> list) {
        mDataList.clear();
        mDataList.addAll(list);
        mDataList.trimToSize();
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return mDataList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The type number comes from the item itself, so one value drives both the layout choice
        // and the cast during binding.
        return mDataList.get(position).getDataType();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Only types 0 to 3 have a layout; any other value falls through to return null.
        if (viewType == 0) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.ai_teacher_fragment_result_paper_item_0, parent, false);
            return new InfoHolder(view);
        } else if (viewType == 1) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.ai_teacher_fragment_result_paper_item_1, parent, false);
            return new BigHolder(view);
        } else if (viewType == 2) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.ai_teacher_fragment_result_paper_item_2, parent, false);
            return new SmallHolder(view);
        } else if (viewType == 3) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.ai_teacher_fragment_result_paper_item_3, parent, false);
            return new DividerHolder(view);
        }
        return null;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        int type = getItemViewType(position);
        if (type == 0) {
            PaperInfo data = ((PaperInfo) mDataList.get(position));
            PaperAnalysisInfo.PaperAnalysis info = data.getPaperInfo();
            InfoHolder h0 = ((InfoHolder) holder);
            h0.tv_name.setText(info.getPaperName());
            // Summary line: the counts of big and small questions, full marks formatted by
            // Util.format1point, and the average difficulty as returned.
            h0.tv_msg.setText("共" + info.getKindNum() + "大题，" + info.getIndexNum() + "小题，满分" + Util.format1point(info.getPaperTotal()) + "分，平均难度" + info.getPaperDy());
        } else if (type == 1) {
            PaperBigItem data = ((PaperBigItem) mDataList.get(position));
            PaperAnalysisInfo.KindQuestion info = data.getKindQuestion();
            BigHolder h1 = ((BigHolder) holder);
            h1.tv_index.setText("第" + info.getKindIndex() + "大题  " + info.getKindName());
            // The question count comes from the PaperBigItem wrapper, not from the KindQuestion,
            // while the total score comes from the KindQuestion.
            h1.tv_msg.setText("(" + data.getQuestionNumber() + "道题，总分" + Util.format1point(info.getTotalScore()) + "分)");
        } else if (type == 2) {
            PaperSmallItem data = ((PaperSmallItem) mDataList.get(position));
            PaperAnalysisInfo.IndexQuestion info = data.getIndexQuestion();
            SmallHolder h2 = ((SmallHolder) holder);
            h2.tv_index.setText("第" + info.getIndex() + "小题");
            h2.tv_msg.setText("(总分" + Util.format1point(info.getTotalScore()) + "分)");
            // Score rate as a whole percent: the average divided by the total, times 100, then
            // rounded. An average of 8 out of a total of 10 gives 80%.
            int percent = (int) Math.round((info.getAvgScore() / info.getTotalScore()) * 100);
            h2.tv_score.setText(percent + "%");
            // INVISIBLE hides the bottom connector line on items flagged as last but keeps its
            // space, so the row height does not change.
            if (data.isLast()) {
                h2.view_line_bottom.setVisibility(View.INVISIBLE);
            } else {
                h2.view_line_bottom.setVisibility(View.VISIBLE);
            }
            // Both branches set the selected state explicitly because holders are reused. Without
            // the false branch, a recycled row could keep a stale state. A row not marked right
            // puts both the icon and the score into the selected state.
            if (data.isRight()) {
                h2.iv_index.setSelected(false);
                h2.tv_score.setSelected(false);
            } else {
                h2.iv_index.setSelected(true);
                h2.tv_score.setSelected(true);
            }
        }
    }

    static class InfoHolder extends RecyclerView.ViewHolder {

        TextView tv_name;
        TextView tv_msg;

        public InfoHolder(@NonNull View itemView) {
            super(itemView);
            tv_name = itemView.findViewById(R.id.tv_name);
            tv_msg = itemView.findViewById(R.id.tv_msg);
        }
    }

    static class BigHolder extends RecyclerView.ViewHolder {

        TextView tv_index;
        TextView tv_msg;

        public BigHolder(@NonNull View itemView) {
            super(itemView);
            tv_index = itemView.findViewById(R.id.tv_index);
            tv_msg = itemView.findViewById(R.id.tv_msg);
        }
    }

    static class SmallHolder extends RecyclerView.ViewHolder {

        View view_line_top;
        View view_line_bottom;
        ImageView iv_index;
        TextView tv_index;
        TextView tv_msg;
        TextView tv_score;

        public SmallHolder(@NonNull View itemView) {
            super(itemView);
            view_line_top = itemView.findViewById(R.id.view_line_top);
            view_line_bottom = itemView.findViewById(R.id.view_line_bottom);
            iv_index = itemView.findViewById(R.id.iv_index);
            tv_index = itemView.findViewById(R.id.tv_index);
            tv_msg = itemView.findViewById(R.id.tv_msg);
            tv_score = itemView.findViewById(R.id.tv_score);
        }
    }

    /**
     * Divider rows carry no data, so onBindViewHolder has no branch for type 3.
     */
    static class DividerHolder extends RecyclerView.ViewHolder {

        public DividerHolder(@NonNull View itemView) {
            super(itemView);
        }
    }
}
