/*
 * Lets the user pick one or more exam rooms from a list passed in the starting Intent and returns
 * the choice to the caller. initData reads the rooms, initView builds a RecyclerView whose adapter
 * holds the same list instance, and taps flip a room's selected flag in place before refreshing
 * only that row. The right-hand title button packs the flags into a 0/1 list and finishes with a
 * result, refusing when nothing is picked.
 */
package com.zenreren.ai.test.student.ui.activity;

import android.content.Intent;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenreren.ai.test.base.base.BaseUiActivity;
import com.zenreren.ai.test.base.lib.ToastUtil;
import com.zenreren.ai.test.base.widget.OnItemClickListener;
import com.zenreren.ai.test.student.R;
import com.zenreren.ai.test.student.bean.SeatHelpInfo;

import java.util.ArrayList;
import java.util.List;

public class AppointmentHelperPlaceActivity extends BaseUiActivity {

    /**
     * Shared with DataAdapter, so selection changes made here are what the adapter reads when it
     * rebinds.
     */
    private ArrayList<SeatHelpInfo.RoomSelect> mRooms;

    private RecyclerView mRv;
    private DataAdapter mAdapter;

    @Override
    protected void initData() {
        // Read under the key "Rooms"; later methods index into this list, so it must be set before
        // initView and onRightClick run.
        mRooms = getIntent().getParcelableArrayListExtra("Rooms");
    }

    @Override
    protected int getLayoutId() {
        return R.layout.ai_student_activity_appointment_helper_place;
    }

    @Override
    protected void findView() {
        super.findView();
        mRv = findViewById(R.id.rv);
    }

    @Override
    protected void initView() {
        super.initView();
        setTitleTv("选定考室");
        setRightTv("选定");

        mRv.setLayoutManager(new LinearLayoutManager(this));
        // The adapter gets this exact list, not a copy, which keeps its rows and mRooms in step.
        mAdapter = new DataAdapter(mRooms);
        mRv.setAdapter(mAdapter);
    }

    @Override
    protected void setListener() {
        super.setListener();
        mRv.addOnItemTouchListener(new OnItemClickListener(mRv) {
            @Override
            public boolean onItemClick(RecyclerView.ViewHolder holder) {
                int position = holder.getLayoutPosition();
                // 切换状态
                SeatHelpInfo.RoomSelect roomSelect = mRooms.get(position);
                roomSelect.setSelect(!roomSelect.isSelect());
                // The payload 1 makes RecyclerView call the three-argument onBindViewHolder with a
                // non-empty list, so only the radio icon is redrawn instead of the whole row.
                mAdapter.notifyItemChanged(position, 1);
                return true;
            }
        });

    }

    @Override
    protected void onRightClick() {
        // Holds one entry per room in the same order as mRooms: 1 for selected, 0 otherwise, so
        // the caller can match by index; e.g. three rooms with only the middle picked give [0, 1,
        // 0].
        ArrayList<Integer> states = new ArrayList<>();
        int selectCount = 0;
        for (int i = 0, size = mRooms.size(); i < size; i++) {
            if (mRooms.get(i).isSelect()) {
                states.add(1);
                selectCount++;
            } else {
                states.add(0);
            }
        }

        // With no room picked the screen stays open and no result is set.
        if (selectCount == 0) {
            ToastUtil.warning("请选定考室");
            return;
        }

        Intent intent = new Intent();
        intent.putIntegerArrayListExtra("States", states);
        // Result code 20000 with the list under "States" is what the caller receives.
        setResult(20000, intent);
        finish();
    }

    private static class ViewHolder extends RecyclerView.ViewHolder {

        private TextView tv_name;
        private ImageView iv_place;
        private TextView tv_place;
        private TextView tv_seat;
        private ImageView iv_radio;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            tv_name = itemView.findViewById(R.id.tv_name);
            iv_place = itemView.findViewById(R.id.iv_place);
            tv_place = itemView.findViewById(R.id.tv_place);
            tv_seat = itemView.findViewById(R.id.tv_seat);
            iv_radio = itemView.findViewById(R.id.iv_radio);
        }
    }

    /**
     * Binds each room to a row showing name, address, seat counts and a radio icon reflecting its
     * selected flag.
     */
    private static class DataAdapter extends RecyclerView.Adapter<ViewHolder> {
        private ArrayList<SeatHelpInfo.RoomSelect> rooms;

        public DataAdapter(ArrayList<SeatHelpInfo.RoomSelect> rooms) {
            this.rooms = rooms;
        }

        @Override
        public int getItemCount() {
            return rooms.size();
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.ai_student_activity_appointment_helper_place_item, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            SeatHelpInfo.RoomSelect room = rooms.get(position);
            String roomName = room.getRoomName();
            // Null name and address become empty strings so setText and the emptiness check below
            // behave the same for missing and blank values.
            if (roomName == null) {
                roomName = "";
            }
            String place = room.getRoomAddress();
            if (place == null) {
                place = "";
            }
            holder.tv_name.setText(roomName);
            holder.tv_place.setText(place);
            // The address icon is made invisible rather than gone when there is no address, so the
            // row keeps its layout.
            if (TextUtils.isEmpty(place)) {
                holder.iv_place.setVisibility(View.INVISIBLE);
            } else {
                holder.iv_place.setVisibility(View.VISIBLE);
            }

            holder.tv_name.setSelected(true);
            holder.tv_place.setSelected(true);

            int totalSeat = room.getTotalSeat();
            int canOrderSeat = room.getCanOrderSeat();
            // The remaining count is capped at the total, e.g. total 40 with 45 orderable shows
            // 40.
            if (canOrderSeat > totalSeat) {
                canOrderSeat = totalSeat;
            }
            SpannableStringBuilder seatSpannable = new SpannableStringBuilder();
            SpannableString seatSpan = new SpannableString(String.valueOf(canOrderSeat));
            // The remaining-seat number is sized at 15 in density-independent units (the true
            // flag) and coloured, while the leading text keeps the TextView's own style; total 40
            // with 12 left reads "40机位，剩余" followed by a styled "12".
            AbsoluteSizeSpan sizeSpan = new AbsoluteSizeSpan(15, true);
            seatSpan.setSpan(sizeSpan, 0, seatSpan.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.parseColor("#22a3fa"));
            seatSpan.setSpan(colorSpan, 0, seatSpan.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            String totalStr = totalSeat + "机位，剩余";
            seatSpannable.append(totalStr).append(seatSpan);
            holder.tv_seat.setText(seatSpannable);

            if (room.isSelect()) {
                holder.iv_radio.setSelected(true);
            } else {
                holder.iv_radio.setSelected(false);
            }
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position, @NonNull List<Object> payloads) {
            // An empty payload list means a full rebind was requested, so it falls back to the
            // two-argument version.
            if (payloads == null || payloads.isEmpty()) {
                onBindViewHolder(holder, position);
            } else {
                // Any payload is treated as a selection toggle, so only the radio icon's selected
                // state is refreshed from the room's current flag.
                SeatHelpInfo.RoomSelect room = rooms.get(position);
                if (room.isSelect()) {
                    holder.iv_radio.setSelected(true);
                } else {
                    holder.iv_radio.setSelected(false);
                }
            }
        }
    }
}
