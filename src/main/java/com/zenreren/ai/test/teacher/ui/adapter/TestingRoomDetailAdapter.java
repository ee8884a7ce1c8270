/*
 * Shows the per-student records of one exam room in a RecyclerView, one row per
 * TrackExamInfoFromRoom. Callers fill the list with refreshData, which replaces it, or with
 * addData, which appends to it; both end in a full notifyDataSetChanged. Each bind first writes
 * index, name, class and formatted score, then lets the isMarking status decide whether the score
 * stays or becomes "--", the colors of the score and status text, and whether the right-hand icon
 * shows. ViewHolder looks up the row views once and changes some text sizes on pads.
 */
package com.zenreren.ai.test.teacher.ui.adapter;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zenreren.ai.test.base.lib.Util;
import com.zenreren.ai.test.teacher.R;
import com.zenreren.ai.test.teacher.bean.TrackExamInfoFromRoom;

import java.util.ArrayList;

/**
 * Description：考试监考详情
 */
public class TestingRoomDetailAdapter extends RecyclerView.Adapter<TestingRoomDetailAdapter.ViewHolder> {

    /**
     * Backing list for all rows; getItemCount and onBindViewHolder read it directly, so it must
     * only change through the methods below, which notify the adapter.
     */
    private ArrayList<TrackExamInfoFromRoom> mDataList = new ArrayList<>();

    public TestingRoomDetailAdapter() {
        // The list is still empty here, so this only shrinks its backing array to zero capacity.
        mDataList.trimToSize();
    }

    public void refreshData(ArrayList<TrackExamInfoFromRoom> dataList) {
        // Clearing first and then reusing addData makes a refresh send one notification instead of
        // two.
        mDataList.clear();
        addData(dataList);
    }

    public void addData(ArrayList<TrackExamInfoFromRoom> dataList) {
        // A null dataList makes addAll throw NullPointerException; an empty one still triggers a
        // full redraw.
        mDataList.addAll(dataList);
        mDataList.trimToSize();
        notifyDataSetChanged();
    }

    public void clear() {
        mDataList.clear();
        notifyDataSetChanged();
    }

    /**
     * Reads the list without a bounds check, so a stale position throws IndexOutOfBoundsException.
     */
    public TrackExamInfoFromRoom getItem(int position) {
        return mDataList.get(position);
    }

    @Override
    public int getItemCount() {
        return mDataList.size();
    }

    @Override
    public TestingRoomDetailAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.ai_teacher_activity_room_detail_item, parent, false);
        return new TestingRoomDetailAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(TestingRoomDetailAdapter.ViewHolder holder, int position) {
        TrackExamInfoFromRoom data = mDataList.get(position);
        holder.tv_index.setText(String.valueOf(data.getIndex()));
        holder.tv_name.setText(data.getStudentName());
        holder.tv_class.setText(data.getClassName());
        // Every row gets its formatted score here; cases 0, 1, 3 and 4 below overwrite it with
        // "--", while 2, 5 and 6 keep it and only recolor it.
        holder.tv_score.setText(Util.format1point(data.getCurrentScore()));

        //isMarking:0是未开考，1是未登录，2是缺考，3是进行中，4是评阅中，5是已通过，6是未通过
        switch (data.getIsMarking()){
            // The switch sets colors and icon visibility on every listed status because holders
            // are recycled. A status outside 0–6 matches no case, so that row keeps the colors,
            // status text and icon state from its last binding.
            case 0:
                holder.tv_score.setText("--");
                holder.tv_score.setTextColor(Color.parseColor("#767676"));
                holder.tv_pass.setText("未开考");
                holder.tv_pass.setTextColor(Color.parseColor("#767676"));
                holder.iv_right.setVisibility(View.GONE);
                break;
            case 1:
                holder.tv_score.setText("--");
                holder.tv_score.setTextColor(Color.parseColor("#767676"));
                holder.tv_pass.setText("未登录");
                holder.tv_pass.setTextColor(Color.parseColor("#767676"));
                holder.iv_right.setVisibility(View.GONE);
                break;
            case 2:
                holder.tv_score.setTextColor(Color.parseColor("#f02808"));
                holder.tv_pass.setText("缺考");
                holder.tv_pass.setTextColor(Color.parseColor("#f02808"));
                holder.iv_right.setVisibility(View.GONE);
                break;
            case 3:
                holder.tv_score.setText("--");
                holder.tv_score.setTextColor(Color.parseColor("#ff6600"));
                holder.tv_pass.setText("进行中");
                holder.tv_pass.setTextColor(Color.parseColor("#ff6600"));
                holder.iv_right.setVisibility(View.GONE);
                break;
            case 4:
                holder.tv_score.setText("--");
                holder.tv_score.setTextColor(Color.parseColor("#ff6600"));
                holder.tv_pass.setText("评阅中");
                holder.tv_pass.setTextColor(Color.parseColor("#ff6600"));
                holder.iv_right.setVisibility(View.GONE);
                break;
            case 5:
                holder.tv_score.setTextColor(Color.parseColor("#08a6f0"));
                holder.tv_pass.setText("已通过");
                holder.tv_pass.setTextColor(Color.parseColor("#228dfb"));
                holder.iv_right.setVisibility(View.VISIBLE);
                break;
            case 6:
                holder.tv_score.setTextColor(Color.parseColor("#f02808"));
                holder.tv_pass.setText("未通过");
                holder.tv_pass.setTextColor(Color.parseColor("#f02808"));
                holder.iv_right.setVisibility(View.VISIBLE);
                break;
        }

    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView tv_index, tv_name, tv_class, tv_score, tv_pass;
        ImageView iv_right;

        public ViewHolder(View view) {
            super(view);
            tv_index = view.findViewById(R.id.tv_index);
            tv_name = view.findViewById(R.id.tv_name);
            tv_class = view.findViewById(R.id.tv_class);
            tv_score = view.findViewById(R.id.tv_score);
            tv_pass = view.findViewById(R.id.tv_pass);
            iv_right = view.findViewById(R.id.iv_right);
            // On pads these three views use fixed sp sizes in place of the layout's values; the
            // other views keep the layout sizes.
            if (Util.isPad(view.getContext().getApplicationContext())) {
                tv_index.setTextSize(13);
                tv_class.setTextSize(12);
                tv_score.setTextSize(13);
            }
        }
    }
}
