/*
 * Shows exam sessions in a RecyclerView, each followed by its exam rooms, plus a footer row, and
 * tracks the one room the user has picked. Each IPlace row's getDataType picks its layout: 0 is a
 * session header cast to DurationPlace, 1 is a room cast to Place, and 2 is the footer.
 * refreshData replaces the rows and clears the choice, and setCurrentIndex checks whether a tapped
 * room can be picked and toggles it. The getSelect methods then read the chosen room and, by
 * walking back to the nearest header above it, its session. All selection state lives in
 * mCurrentIndex, where -1 means nothing is chosen.
 */
package com.zenreren.ai.test.student.ui.adapter;

import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zenreren.ai.test.base.lib.Util;
import com.zenreren.ai.test.student.R;
import com.zenreren.ai.test.student.bean.place.DurationPlace;
import com.zenreren.ai.test.student.bean.place.Place;

import java.util.ArrayList;

public class AppointmentPlaceAdapter extends RecyclerView.Adapter {

    /**
     * Rows in display order; getSelectDuration finds a room's session by scanning backwards, so
     * each room is looked up under the nearest header above it.
     */
    private ArrayList<IPlace> mDataList;
    /**
     * Position of the chosen room row, or -1 when none; only setCurrentIndex sets it to a row, and
     * refreshData resets it.
     */
    private int mCurrentIndex = -1;

    static class DurationViewHolder extends RecyclerView.ViewHolder {

        TextView tv_duration;
        TextView tv_msg;

        public DurationViewHolder(@NonNull View itemView) {
            super(itemView);
            tv_duration = itemView.findViewById(R.id.tv_duration);
            tv_msg = itemView.findViewById(R.id.tv_msg);
            // On tablets the row's content layout gets a tablet-specific background; other devices
            // keep the layout's own.
            if (Util.isPad(itemView.getContext().getApplicationContext())) {
                itemView.findViewById(R.id.layout_item_content_0)
                        .setBackgroundResource(R.drawable.ai_student_bg_appointment_item_place_0);
            }
        }
    }

    static class PlaceViewHolder extends RecyclerView.ViewHolder {
        ImageView iv_radio;
        TextView tv_place;
        TextView tv_position;
        TextView tv_msg;

        public PlaceViewHolder(@NonNull View itemView) {
            super(itemView);
            iv_radio = itemView.findViewById(R.id.iv_radio);
            tv_place = itemView.findViewById(R.id.tv_place);
            tv_position = itemView.findViewById(R.id.tv_position);
            tv_msg = itemView.findViewById(R.id.tv_msg);
            if (Util.isPad(itemView.getContext().getApplicationContext())) {
                itemView.findViewById(R.id.layout_item_content_1)
                        .setBackgroundResource(R.drawable.ai_student_bg_appointment_item_place_1);
            }
        }
    }

    static class BottomViewHolder extends RecyclerView.ViewHolder {

        public BottomViewHolder(@NonNull View itemView) {
            super(itemView);
            if (Util.isPad(itemView.getContext().getApplicationContext())) {
                itemView.findViewById(R.id.item_content_2)
                        .setBackgroundResource(R.drawable.ai_student_bg_appointment_item_place_2);
            }
        }
    }

    public AppointmentPlaceAdapter() {
        mDataList = new ArrayList<>();
        mDataList.trimToSize();
    }

    /**
     * Copies the given rows into the adapter's own list, so later changes to the caller's list
     * don't show until the next refresh; the old choice is dropped because its index may now point
     * at another row.
     */
    public void refreshData(ArrayList<IPlace> dataList) {
        mDataList.clear();
        mDataList.addAll(dataList);
        mDataList.trimToSize();
        mCurrentIndex = -1;
        notifyDataSetChanged();
    }

    /**
     * Tries to toggle the row at position as the chosen room and returns a code: 0 when it toggled
     * or the position is not a room row, 1 for no free seat, 2 for isOld, 3 for isNoTime. The
     * checks run in that order, so a room failing several reports the lowest code. Example: with
     * room 3 chosen, a tap on 5 redraws 5 and 3 and chooses 5; a second tap on 5 sets -1.
     */
    public int setCurrentIndex(int position) {
        if (position < 0 || position >= mDataList.size() ||
                getItemViewType(position) != 1) {
            return 0;
        }
        Place place = (Place) mDataList.get(position);
        if (place.getHasSeat() == 0) {
            return 1;
        }
        if (place.isOld()) {
            return 2;
        }
        if (place.isNoTime()) {
            return 3;
        }
        // Both the new and the previous row are redrawn so the old radio turns off and the new one
        // turns on.
        if (mCurrentIndex != position) {
            notifyItemChanged(position);
            notifyItemChanged(mCurrentIndex);
            mCurrentIndex = position;
        } else {
            mCurrentIndex = -1;
            notifyItemChanged(position);
        }
        return 0;
    }

    /**
     * The index is already the chosen one, so setCurrentIndex takes its else branch and clears it,
     * unless the room now fails a seat or time check, in which case the choice stays; returns
     * false only when nothing was chosen.
     */
    public synchronized boolean inverseCurrentIndex() {
        if (mCurrentIndex < 0 || mCurrentIndex >= mDataList.size()) {
            return false;
        }
        setCurrentIndex(mCurrentIndex);
        return true;
    }

    /**
     * 获取当前考试考场id
     *
     * @return 考场id
     */
    public String getSelectedPlaceId() {
        if (mCurrentIndex >= 0 && mCurrentIndex < mDataList.size()) {
            // The cast holds because mCurrentIndex only points at a type 1 row, as setCurrentIndex
            // checks the type before storing it.
            return ((Place) mDataList.get(mCurrentIndex)).getRoomPlanId();
        }
        return null;
    }

    /**
     * 获取当前考试考场
     *
     * @return 考场
     */
    public Place getSelectPlace() {
        if (mCurrentIndex >= 0 && mCurrentIndex < mDataList.size()) {
            return (Place) mDataList.get(mCurrentIndex);
        }
        return null;
    }

    /**
     * 获取当前考试场次
     *
     * @return 考试场次
     */
    public DurationPlace getSelectDuration() {
        if (mCurrentIndex >= 0 && mCurrentIndex < mDataList.size()) {
            // Walks upward from the row just above the chosen room to the nearest type 0 row; null
            // if none lies above. Example: rows [header, room, room] with row 2 chosen checks 1,
            // then 0, and returns the header at 0.
            for (int i = (mCurrentIndex - 1); i >= 0; i--) {
                if (getItemViewType(i) == 0) {
                    return (DurationPlace) mDataList.get(i);
                }
            }
        }
        return null;
    }

    @Override
    public int getItemCount() {
        return mDataList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The row's own data type is the view type; onCreateViewHolder builds holders only for 0,
        // 1 and 2.
        return mDataList.get(position).getDataType();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == 0) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.ai_student_activity_appointment_item_place_0, parent, false);
            return new DurationViewHolder(view);
        }
        if (viewType == 1) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.ai_student_activity_appointment_item_place_1, parent, false);
            return new PlaceViewHolder(view);
        }
        if (viewType == 2) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.ai_student_activity_appointment_item_place_2, parent, false);
            return new BottomViewHolder(view);
        }
        return null;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Footer rows of type 2 carry no data, so only types 0 and 1 are bound.
        int dataType = getItemViewType(position);
        if (dataType == 0) {
            DurationViewHolder h = (DurationViewHolder) holder;
            DurationPlace duration = (DurationPlace) mDataList.get(position);
            h.tv_duration.setText(duration.getTimeString());
            // Example: a 90-minute session with 4 rooms shows 时长90分钟 / 开放4个考室.
            h.tv_msg.setText("时长" + duration.getDuration() + "分钟 / 开放"
                    + duration.getRoomNumber() + "个考室");

        } else if (dataType == 1) {
            PlaceViewHolder h = (PlaceViewHolder) holder;
            Place place = (Place) mDataList.get(position);
            String address = place.getRoomAddress();
            if (place.getHasSeat() == 0 || place.isOld() || place.isNoTime()) {
                // 不可选：无可用机位、场次已过去或无时间
                h.iv_radio.setEnabled(false);
            } else {
                // 可选
                h.iv_radio.setEnabled(true);
                // Only a pickable room can show as selected, matching the checks setCurrentIndex
                // applies.
                if (mCurrentIndex == position) {
                    h.iv_radio.setSelected(true);
                } else {
                    h.iv_radio.setSelected(false);
                }
            }
            h.tv_place.setText(place.getRoomName());
            h.tv_position.setText(address);
            h.tv_msg.setText(createMsg(place.getTotalSeat(), place.getHasSeat()));
            // An empty address drops the location icon so a blank line shows no marker.
            if (TextUtils.isEmpty(address)) {
                h.tv_position.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            } else {
                h.tv_position.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.ai_student_ic_appointment_item_place_position, 0, 0, 0);
            }
            // TextView marquee scrolling only runs on a selected view, so this lets long names and
            // addresses scroll when the layout enables marquee.
            h.tv_place.setSelected(true);
            h.tv_position.setSelected(true);
        }
    }

    /**
     * Builds the seat line as the total, then 机位，可用, then the free-seat count, which alone is
     * drawn blue at 14dp. Example: total 30, surplus 12 gives 30机位，可用12 with 12 highlighted.
     */
    private CharSequence createMsg(int total, int surplus) {
        SpannableString spannableString = new SpannableString(String.valueOf(surplus));
        spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#22a3fa")), 0, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new AbsoluteSizeSpan(14, true), 0, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
        spannableStringBuilder.append(String.valueOf(total)).append("机位，可用").append(spannableString);
        return spannableStringBuilder;
    }

}
