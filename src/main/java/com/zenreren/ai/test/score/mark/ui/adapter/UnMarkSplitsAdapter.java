/*
 * Shows a RecyclerView list of the strings it is given, one row per string. Each row pairs the
 * string with a marker that NumberUtil.getOvalNumeric builds from the row's 1-based position. The
 * adapter holds the caller's list itself, and the ViewHolder looks up both TextViews once when a
 * row is inflated, so binding only sets text.
 */
package com.zenreren.ai.test.score.mark.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zenreren.ai.test.base.lib.NumberUtil;
import com.zenreren.ai.test.score.mark.R;

import java.util.ArrayList;

/**
 * @explain 无法识别的小问题列表
 */
public class UnMarkSplitsAdapter extends RecyclerView.Adapter<UnMarkSplitsAdapter.ViewHolder> {

    private ArrayList<String> mDataList;

    public UnMarkSplitsAdapter(ArrayList<String> data) {
        mDataList = data;
    }

    @Override
    public int getItemCount() {
        return mDataList.size();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.ai_score_mark_activity_un_mark_splits_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // Positions start at 0, so the first row is given getOvalNumeric(1).
        holder.tv_index.setText(NumberUtil.getOvalNumeric(position + 1));
        holder.tv_answer.setText(mDataList.get(position));
    }

    static class ViewHolder extends RecyclerView.ViewHolder {

        TextView tv_index;
        TextView tv_answer;

        public ViewHolder(View view) {
            super(view);
            tv_index = view.findViewById(R.id.tv_index);
            tv_answer = view.findViewById(R.id.tv_answer);
        }
    }
}
