/*
 * Holds the date labels of the booking screen and marks one of them as selected by index.
 * notifyData replaces all labels and moves the selection back to the first. setCurrentIndex moves
 * it and redraws only the two rows that change. onBindViewHolder sets each label's selected state
 * by comparing its position with mCurrentIndex.
 */
package com.zenreren.ai.test.student.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zenreren.ai.test.student.R;

import java.util.ArrayList;

/**
 * 预约考场 日期列表
 */
public class AppointmentDateAdapter extends RecyclerView.Adapter<AppointmentDateAdapter.ViewHolder> {

    private ArrayList<CharSequence> mDataList = new ArrayList<>();
    /**
     * Selected position; it stays 0 on an empty list, where it matches no row.
     */
    private int mCurrentIndex;

    public AppointmentDateAdapter() {
        mDataList.trimToSize();
    }

    public void notifyData(ArrayList<CharSequence> dataList) {
        mDataList.clear();
        mDataList.addAll(dataList);
        mDataList.trimToSize();
        mCurrentIndex = 0;
        notifyDataSetChanged();
    }

    public void setCurrentIndex(int index) {
        // Out-of-range or unchanged indexes are ignored. Both rows are flagged before the index
        // moves, and the rebind happens later, so it sees the new index: moving from 0 to 2
        // rebinds rows 2 and 0 and leaves only 2 selected.
        if (index < 0 || index >= mDataList.size() || mCurrentIndex == index) {
            return;
        }
        notifyItemChanged(index);
        notifyItemChanged(mCurrentIndex);
        mCurrentIndex = index;
    }

    @Override
    public int getItemCount() {
        return mDataList.size();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.ai_student_activity_appointment_item_date, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        holder.tv.setText(mDataList.get(position));
        // Each bind sets selected either way, because a recycled holder may still be selected from
        // another row.
        if (position == mCurrentIndex) {
            holder.tv.setSelected(true);
        } else {
            holder.tv.setSelected(false);
        }
    }

    static class ViewHolder extends RecyclerView.ViewHolder {

        TextView tv;

        public ViewHolder(View itemView) {
            super(itemView);
            tv = itemView.findViewById(R.id.tv);
        }
    }
}
