/*
 * Lists exam room plans in a RecyclerView, one row per RoomPlanTea, filled by refreshData or
 * addData. Each row shows the date, a start-end time range and a state label. A message built by
 * createMsg pairs highlighted counts with text chosen by the room state, and the arrow appears
 * only when someone has taken the exam.
 */
package com.zenreren.ai.test.teacher.ui.adapter;

import android.graphics.Color;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zenreren.ai.test.base.lib.Util;
import com.zenreren.ai.test.teacher.R;
import com.zenreren.ai.test.teacher.bean.RoomPlanTea;

import java.util.ArrayList;

public class TestingRoomAdapter extends RecyclerView.Adapter<TestingRoomAdapter.ViewHolder> {

    private ArrayList<RoomPlanTea> mDataList = new ArrayList<>();
    public TestingRoomAdapter() {
        mDataList.trimToSize();
    }

    /**
     * Replaces the list: clears it, then addData appends the new items and redraws every row.
     */
    public void refreshData(ArrayList<RoomPlanTea> list) {
        mDataList.clear();
        addData(list);
    }

    public void addData(ArrayList<RoomPlanTea> list) {
        mDataList.addAll(list);
        mDataList.trimToSize();
        notifyDataSetChanged();
    }

    public void clear() {
        mDataList.clear();
        notifyDataSetChanged();
    }

    /**
     * Returns the plan at a list position; the position must be less than getItemCount.
     */
    public RoomPlanTea getItem(int position) {
        return mDataList.get(position);
    }

    @Override
    public int getItemCount() {
        return mDataList.size();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.ai_teacher_fragment_testing_room_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull TestingRoomAdapter.ViewHolder holder, int position) {

        RoomPlanTea roomPlanTea = mDataList.get(position);
        holder.tv_date.setText(roomPlanTea.getOpenDate());
        // The time range is start and end joined by "-".
        holder.tv_duration.setText(roomPlanTea.getStartTime() + "-" + roomPlanTea.getEndTime());
        holder.tv_state.setText(roomPlanTea.getRoomStateStr());
        int roomState = roomPlanTea.getRoomState();
        // State 1 is blue with the number now testing, state 0 orange with the number waiting, and
        // state 2 grey with both the tested and passed counts.
        if (roomState == 1) {
            holder.tv_state.setTextColor(Color.parseColor("#0084ff"));
            holder.tv_msg.setText(createMsg(new String[]{String.valueOf(roomPlanTea.getExamedNum())}, new String[]{"人正在考试"}));
        } else if (roomState == 0) {
            holder.tv_state.setTextColor(Color.parseColor("#ff6600"));
            holder.tv_msg.setText(createMsg(new String[]{String.valueOf(roomPlanTea.getExamedNum())}, new String[]{"人待考"}));
        } else if (roomState == 2) {
            holder.tv_state.setTextColor(Color.parseColor("#767676"));
            holder.tv_msg.setText(createMsg(new String[]{String.valueOf(roomPlanTea.getExamedNum()), String.valueOf(roomPlanTea.getPassedNum())}, new String[]{"人已考，", "人通过"}));
        }

        // INVISIBLE rather than GONE keeps the arrow's space, so rows line up whether or not it
        // shows.
        if (roomPlanTea.getExamedNum() > 0) {
            holder.iv_right.setVisibility(View.VISIBLE);
        } else {
            holder.iv_right.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Builds the message from each number followed by its text, with only the numbers coloured.
     * Example: numbers {"12","10"} and texts {"人已考，","人通过"} give "12人已考，10人通过" with 12 and 10
     * highlighted. msgs needs at least as many entries as numbers.
     */
    private CharSequence createMsg(String[] numbers, String[] msgs) {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        for (int i = 0; i < numbers.length; i++) {
            SpannableString ss = new SpannableString(String.valueOf(numbers[i]));
            // SPAN_EXCLUSIVE_EXCLUSIVE stops the colour spreading into the text appended after the
            // number.
            ss.setSpan(new ForegroundColorSpan(Color.parseColor("#08a6f0")), 0, ss.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            builder.append(ss).append(msgs[i]);
        }
        return builder;
    }

    static class ViewHolder extends RecyclerView.ViewHolder {

        TextView tv_date;
        TextView tv_duration;
        TextView tv_state;
        TextView tv_msg;
        ImageView iv_right;

        public ViewHolder(View view) {
            super(view);
            tv_date = view.findViewById(R.id.tv_date);
            tv_duration = view.findViewById(R.id.tv_duration);
            tv_state = view.findViewById(R.id.tv_state);
            tv_msg = view.findViewById(R.id.tv_msg);
            iv_right = view.findViewById(R.id.iv_right);

            // On devices that Util.isPad reports as tablets, the four text views are set to fixed
            // sizes.
            if (Util.isPad(view.getContext().getApplicationContext())) {
                tv_date.setTextSize(13f);
                tv_duration.setTextSize(14f);
                tv_state.setTextSize(13f);
                tv_msg.setTextSize(12f);
            }
        }
    }
}
