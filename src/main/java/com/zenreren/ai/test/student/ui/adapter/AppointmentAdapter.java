/*
 * Shows the student's exam booking list, where each row's buttons, deadline or booked room depend
 * on two codes from TestBaseInfo. It has two modes: normal rows filled by refreshData or addData,
 * and a placeholder mode from setNull. That mode swaps the list for one blank item, drawn as a
 * full-height Loader in its fail or no-data state. getItemViewType returns -1 for every row in
 * placeholder mode, and onCreateViewHolder and onBindViewHolder both switch on that type. Because
 * RecyclerView reuses holders, each bind branch resets the views and tv_task layout rules another
 * branch may have changed, and showFinishTime holds the shared reset for the deadline layout.
 */
package com.zenreren.ai.test.student.ui.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zenreren.ai.test.base.lib.Constant;
import com.zenreren.ai.test.base.lib.Util;
import com.zenreren.ai.test.base.widget.Loader;
import com.zenreren.ai.test.student.R;
import com.zenreren.ai.test.student.bean.TestBaseInfo;

import java.util.ArrayList;
import java.util.Date;

/**
 * 考试预约 列表
 */
public class AppointmentAdapter extends RecyclerView.Adapter<AppointmentAdapter.ViewHolder> {

    private ArrayList<TestBaseInfo> mDataList = new ArrayList<>();
    /**
     * Height in pixels given to the placeholder row, set by setNull.
     */
    private int mMinVisibleHeight;
    /**
     * True while the list holds only the placeholder item from setNull; refreshData is the only
     * method that sets it back to false.
     */
    private boolean mIsNull;
    /**
     * Chooses the placeholder's fail state over its no-data state.
     */
    private boolean mIsFail;

    public AppointmentAdapter() {
        mDataList.trimToSize();
    }

    public void refreshData(ArrayList<TestBaseInfo> data) {
        // Leaving placeholder mode before adding makes the new rows bind as normal type 0 rows.
        mIsNull = false;
        mDataList.clear();
        addData(data);
    }

    public void addData(ArrayList<TestBaseInfo> data) {
        // Appends without touching mIsNull, so refreshData, not addData, is the way out of
        // placeholder mode; notifyDataSetChanged redraws every row.
        mDataList.addAll(data);
        mDataList.trimToSize();
        notifyDataSetChanged();
    }

    public void clear() {
        // Empties the rows but leaves mIsNull as it was.
        mDataList.clear();
        notifyDataSetChanged();
    }

    public TestBaseInfo getItem(int position) {
        // Returns null instead of throwing for any position outside the list, e.g. -1.
        return position >= 0 && position < mDataList.size() ? mDataList.get(position) : null;
    }

    /**
     * Linear scan that compares exam ids with TextUtils.equals, so two null ids count as equal.
     */
    public boolean findById(String examId) {
        int count = mDataList.size();
        for (int i = 0; i < count; i++) {
            if (TextUtils.equals(mDataList.get(i).getExamId(), examId)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The single blank TestBaseInfo only makes getItemCount return 1 so RecyclerView has one row
     * for the loader; the -1 bind branch never reads its fields.
     */
    public void setNull(boolean isFail, int height) {
        mIsNull = true;
        mIsFail = isFail;
        mMinVisibleHeight = height;
        mDataList.clear();
        mDataList.add(new TestBaseInfo());
        mDataList.trimToSize();
        notifyDataSetChanged();
    }

    public boolean isNull() {
        return mIsNull;
    }

    @Override
    public int getItemCount() {
        return mDataList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The type depends on the mode alone, not on the position, so in placeholder mode the one
        // row is always -1.
        return mIsNull ? -1 : 0;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        switch (viewType) {
            case -1: {
                // Type -1 uses the shared loading layout, and the ViewHolder's row fields are not
                // used for it.
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.ai_base_layout_load, parent, false);
                return new ViewHolder(view);
            }
            default: {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.ai_student_main_item_appointment, parent, false);
                return new ViewHolder(view);
            }
        }
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        switch (getItemViewType(position)) {
            case -1: {
                View view = holder.itemView;
                ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
                // The row is given the height passed to setNull.
                layoutParams.height = mMinVisibleHeight;
                view.setLayoutParams(layoutParams);
                // A new Loader is built on each bind with refresh and retry options off, and the
                // cast needs the item view's context to be an Activity.
                Loader loader = new Loader.Builder()
                        .setHasRefreshView(false)
                        .setHasButtonOnNoData(false)
                        .setCanRefreshOnFail(false)
                        .setStateNoData("亲，尚未发现考试任务，\n抓紧时间复习哦~")
                        .setStateNoDataResId(R.mipmap.ai_base_ic_load_null_main)
                        .build((Activity) view.getContext(), view);
                if (mIsFail) {
                    loader.setFail();
                } else {
                    loader.setNoData();
                }
                break;
            }
            default: {
                TestBaseInfo info = mDataList.get(position);
                holder.tv_subject.setText(info.getSubjectName());
                // The rich exam name, when non-empty, is shown in place of the plain one.
                CharSequence examNameRich = info.getExamNameRich();
                if (!TextUtils.isEmpty(examNameRich)) {
                    holder.tv_task.setText(examNameRich);
                } else {
                    holder.tv_task.setText(info.getExamName());
                }
                holder.tv_name.setText(info.getCreaterName());
                // e.g. maxExamTimes 3 gives "限考3次"; passScore goes through Util.format1point
                // before "分通过" is appended.
                holder.tv_test_time.setText("限考" + info.getMaxExamTimes() + "次");
                holder.tv_test_pass.setText(Util.format1point(info.getPassScore()) + "分通过");
                int examedTimes = info.getExamedTimes();
                holder.tv_tested_time.setText("已考" + examedTimes + "次");
                // The new marker shows only while the exam has never been taken.
                if (examedTimes == 0) {
                    holder.iv_new.setVisibility(View.VISIBLE);
                } else {
                    holder.iv_new.setVisibility(View.GONE);
                }
                // The not-passed mark needs at least one attempt and no pass; it is hidden again
                // below when scores are hidden.
                if (examedTimes == 0 || info.isPass()) {
                    holder.tv_un_pass.setVisibility(View.GONE);
                } else {
                    holder.tv_un_pass.setVisibility(View.VISIBLE);
                }

                // -1 in either code means that button is absent; the branches cover both present,
                // only the exam code, only the booking code, and neither.
                int outsideRoomBtn = info.getOutsideRoomBtn();
                int operateCode = info.getOperateCode();
                if (outsideRoomBtn != -1 && operateCode != -1) {
                    // 考试按钮 + 预约按钮
                    holder.tv_btn.setVisibility(View.INVISIBLE);
                    holder.tv_btn_order.setVisibility(View.VISIBLE);
                    holder.tv_btn_test.setVisibility(View.VISIBLE);
                    // -2 swaps in the disabled exam button background; any other value gets the
                    // normal one.
                    if (outsideRoomBtn == -2) {
                        holder.tv_btn_test.setBackgroundResource(R.mipmap.ai_student_bg_appointment_item_btn_test_dis);
                    } else {
                        holder.tv_btn_test.setBackgroundResource(R.mipmap.ai_student_bg_appointment_item_btn_test);
                    }
                    showFinishTime(holder, info);
                } else if (outsideRoomBtn != -1) {
                    // 仅考试按钮
                    holder.tv_btn.setVisibility(View.VISIBLE);
                    holder.tv_btn_order.setVisibility(View.INVISIBLE);
                    holder.tv_btn_test.setVisibility(View.INVISIBLE);
                    // -2 gives a disabled exam button, 0 an enabled one and 1 an enabled one
                    // labelled as in progress.
                    if (outsideRoomBtn == -2) {
                        holder.tv_btn.setText("考试");
                        holder.tv_btn.setEnabled(false);
                        holder.tv_btn.setTextColor(Color.WHITE);
                    } else if (outsideRoomBtn == 0) {
                        holder.tv_btn.setEnabled(true);
                        holder.tv_btn.setText("考试");
                        holder.tv_btn.setTextColor(Color.WHITE);
                    } else if (outsideRoomBtn == 1) {
                        holder.tv_btn.setText("考试中");
                        holder.tv_btn.setEnabled(true);
                        holder.tv_btn.setTextColor(Color.WHITE);
                    }
                    // selected is cleared because the code-1 booking branch may have set it on
                    // this recycled view.
                    holder.tv_btn.setSelected(false);
                    showFinishTime(holder, info);
                } else if (operateCode != -1) {
                    holder.tv_btn.setVisibility(View.VISIBLE);
                    holder.tv_btn_order.setVisibility(View.INVISIBLE);
                    holder.tv_btn_test.setVisibility(View.INVISIBLE);
                    holder.tv_btn.setEnabled(true);
                    // Codes 0 and 5 share the white, unselected style and differ only in text.
                    if (operateCode == 0 || operateCode == 5) {
                        // 预约考场，正在刷座
                        holder.tv_btn.setSelected(false);
                        if (operateCode == 0) {
                            holder.tv_btn.setText("预约考场");
                        } else {
                            holder.tv_btn.setText("正在刷座");
                        }
                        holder.tv_btn.setTextColor(Color.WHITE);
                        showFinishTime(holder, info);
                    } else if (operateCode == 1) {
                        // 取消预约
                        TestBaseInfo.StudentOrderInfo studentOrderIn = info.getStuOrderIn();
                        holder.tv_btn.setSelected(true);
                        holder.tv_btn.setText("取消预约");
                        holder.tv_btn.setTextColor(Color.parseColor("#0080fe"));

                        holder.layout_place.setVisibility(View.VISIBLE);

                        String examRoomName = studentOrderIn.getExamRoomName();
                        // A null or empty room name or address is shown as an empty string.
                        examRoomName = TextUtils.isEmpty(examRoomName) ? "" : examRoomName;
                        holder.tv_room.setText(examRoomName);

                        String roomAddress = studentOrderIn.getRoomAddress();
                        roomAddress = TextUtils.isEmpty(roomAddress) ? "" : roomAddress;
                        holder.tv_place.setText(roomAddress);

                        holder.tv_duration_time.setVisibility(View.VISIBLE);
                        String startTime = studentOrderIn.getExamStartTime();
                        String endTime = studentOrderIn.getExamEndTime();
                        // Both times are parsed with the full pattern down to seconds and shown as
                        // a month-day line over a start-end range in hours and minutes.
                        Date startDate = Util.parseDate(startTime, "yyyy-MM-dd HH:mm:ss");
                        Date endDate = Util.parseDate(endTime, "yyyy-MM-dd HH:mm:ss");
                        String s1 = Util.formatDate(startDate, "MM月dd日");
                        String s2 = Util.formatDate(startDate, "HH:mm");
                        String s3 = Util.formatDate(endDate, "HH:mm");
                        holder.tv_duration_time.setText(s1 + "\n" + s2 + "-" + s3);

                        holder.tv_finish_time.setVisibility(View.GONE);

                        RelativeLayout.LayoutParams paramsTask = (RelativeLayout.LayoutParams) holder.tv_task.getLayoutParams();
                        // addRule with 0 clears ALIGN_PARENT_RIGHT; tv_task is then placed left of
                        // layout_place with a margin of 5 × Constant.DP cut to int, which
                        // showFinishTime sets back.
                        paramsTask.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
                        paramsTask.addRule(RelativeLayout.LEFT_OF, holder.layout_place.getId());
                        paramsTask.rightMargin = (int) (5 * Constant.DP);
                        holder.tv_task.setLayoutParams(paramsTask);

                        RelativeLayout.LayoutParams paramsRoom = (RelativeLayout.LayoutParams) holder.tv_room.getLayoutParams();
                        // With no address the room name is centred vertically and the address line
                        // hidden; removeRule takes the centring off a holder that may have had it
                        // from an earlier row.
                        if (TextUtils.isEmpty(roomAddress)) {
                            paramsRoom.addRule(RelativeLayout.CENTER_VERTICAL);
                            holder.tv_place.setVisibility(View.GONE);
                        } else {
                            paramsRoom.removeRule(RelativeLayout.CENTER_VERTICAL);
                            holder.tv_place.setVisibility(View.VISIBLE);
                        }
                        holder.tv_room.setLayoutParams(paramsRoom);
                    }
                } else {
                    // Neither code is present, so no button shows, only the deadline.
                    holder.tv_btn.setVisibility(View.INVISIBLE);
                    holder.tv_btn_order.setVisibility(View.INVISIBLE);
                    holder.tv_btn_test.setVisibility(View.INVISIBLE);
                    showFinishTime(holder, info);
                }
                // showScore 0 hides the pass score and the not-passed mark and gives the attempt
                // count the single background; the other case shows the pass score again on
                // recycled holders and leaves tv_un_pass as set above.
                if (info.getShowScore() == 0) {
                    // 不显示分数
                    holder.tv_test_pass.setVisibility(View.GONE);
                    holder.tv_test_time.setBackgroundResource(R.drawable.ai_base_shape_main_item_bg_test_time_single);
                    holder.tv_un_pass.setVisibility(View.GONE);
                } else {
                    holder.tv_test_pass.setVisibility(View.VISIBLE);
                    holder.tv_test_time.setBackgroundResource(R.drawable.ai_base_shape_main_item_bg_test_time);
                }
                break;
            }
        }
    }

    /**
     * Called from the exam-button, code 0 or 5 and no-button branches: hides the room block and
     * time range, shows the deadline, and puts tv_task back against the parent's right edge with a
     * 12 × Constant.DP margin. The end time is parsed with "MM-dd HH:mm" and formatted again as
     * "MM月dd日 HH:mm".
     */
    private void showFinishTime(ViewHolder holder, TestBaseInfo info) {
        holder.layout_place.setVisibility(View.GONE);
        holder.tv_duration_time.setVisibility(View.GONE);
        holder.tv_finish_time.setVisibility(View.VISIBLE);
        String date = Util.formatDate(Util.parseDate(info.getEndTime(), "MM-dd HH:mm"), "MM月dd日 HH:mm");
        holder.tv_finish_time.setText("截止时间:\n" + date);
        RelativeLayout.LayoutParams paramsTask = (RelativeLayout.LayoutParams) holder.tv_task.getLayoutParams();
        // -1 is RelativeLayout.TRUE, which turns ALIGN_PARENT_RIGHT on; LEFT_OF with 0 clears the
        // rule the code-1 branch sets.
        paramsTask.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, -1);
        paramsTask.addRule(RelativeLayout.LEFT_OF, 0);
        paramsTask.rightMargin = (int) (12 * Constant.DP);
        holder.tv_task.setLayoutParams(paramsTask);
    }

    /**
     * One holder class serves both view types; each view lookup runs once when the holder is
     * created, not on every bind.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        TextView tv_subject;
        ImageView iv_new;
        TextView tv_task;
        TextView tv_name;
        TextView tv_test_time;
        TextView tv_test_pass;
        TextView tv_tested_time;
        TextView tv_un_pass;
        TextView tv_btn;
        public TextView tv_btn_test;
        public TextView tv_btn_order;
        TextView tv_finish_time;
        TextView tv_duration_time;
        View layout_place;
        TextView tv_room;
        TextView tv_place;

        public ViewHolder(View itemView) {
            super(itemView);
            tv_subject = itemView.findViewById(R.id.tv_subject);
            iv_new = itemView.findViewById(R.id.iv_new);
            tv_task = itemView.findViewById(R.id.tv_task);
            tv_name = itemView.findViewById(R.id.tv_name);
            tv_test_time = itemView.findViewById(R.id.tv_test_time);
            tv_test_pass = itemView.findViewById(R.id.tv_test_pass);
            tv_tested_time = itemView.findViewById(R.id.tv_tested_time);
            tv_un_pass = itemView.findViewById(R.id.tv_un_pass);
            tv_btn = itemView.findViewById(R.id.tv_btn);
            tv_btn_test = itemView.findViewById(R.id.tv_btn_test);
            tv_btn_order = itemView.findViewById(R.id.tv_btn_order);
            tv_finish_time = itemView.findViewById(R.id.tv_finish_time);
            tv_duration_time = itemView.findViewById(R.id.tv_duration_time);
            layout_place = itemView.findViewById(R.id.layout_place);
            tv_room = itemView.findViewById(R.id.tv_room);
            tv_place = itemView.findViewById(R.id.tv_place);
        }
    }
}
