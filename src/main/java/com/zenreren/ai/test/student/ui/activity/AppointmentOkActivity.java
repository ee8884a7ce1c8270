/*
 * Shows the result of a seat booking: the exam name, its subject/teacher/date range, the booked
 * room and the open time slot, all taken from the launching intent's extras and an OrderOk
 * parcelable. initView fills the text views and narrows the content on large tablets. onClick
 * expands or collapses a panel that swaps the booking details for a discipline section. loadData
 * widens the duration text view to match the place text view.
 */
package com.zenreren.ai.test.student.ui.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenreren.ai.test.base.base.BaseUiActivity;
import com.zenreren.ai.test.base.lib.Constant;
import com.zenreren.ai.test.base.lib.ScreenSizeUtil;
import com.zenreren.ai.test.base.lib.Util;
import com.zenreren.ai.test.student.R;
import com.zenreren.ai.test.student.bean.OrderOk;

public class AppointmentOkActivity extends BaseUiActivity {
    private ImageView mLookIv;
    /**
     * Whether the discipline panel is expanded; it starts false (collapsed) and only onClick flips
     * it.
     */
    private boolean mIsOpen;

    @Override
    protected int getLayoutId() {
        return R.layout.ai_student_activity_appointment_ok;
    }

    @Override
    protected void findView() {
        super.findView();
        mLookIv = findViewById(R.id.iv_look);
    }

    @Override
    protected void initView() {
        super.initView();
        setTitleTv("预约结果");

        TextView task_tv = findViewById(R.id.tv_task);
        TextView task_msg_tv = findViewById(R.id.tv_task_msg);
        TextView place_tv = findViewById(R.id.tv_place);
        TextView duration_tv = findViewById(R.id.tv_duration);

        // The string extras and the OrderOk parcelable come from the launching intent; the OrderOk
        // supplies the room and the time slot.
        Intent intent = getIntent();
        String testName = intent.getStringExtra("TestName");
        String subject = intent.getStringExtra("SubjectName");
        String teacher = intent.getStringExtra("TeacherName");
        String startDate = intent.getStringExtra("StartDate");
        String endDate = intent.getStringExtra("EndDate");
        OrderOk orderOk = intent.getParcelableExtra("OrderOk");

        // Dashes become dots, so a date in yyyy-MM-dd form is shown as yyyy.MM.dd, joined with a
        // plain dash between start and end.
        startDate = startDate.replaceAll("-", ".");
        endDate = endDate.replaceAll("-", ".");
        task_tv.setText(testName);
        task_msg_tv.setText(subject + "/" + teacher + "/" + startDate + "-" + endDate);

        String examRoomName = orderOk.getExamRoomName();
        String roomAddress = orderOk.getRoomAddress();
        // Empty or missing values are replaced with "" so the concatenation never prints "null".
        // The address gets full-width parentheses only when it has text.
        if (TextUtils.isEmpty(examRoomName))
            examRoomName = "";
        if (TextUtils.isEmpty(roomAddress))
            roomAddress = "";
        else
            roomAddress = "（" + roomAddress + "）";
        place_tv.setText(examRoomName + roomAddress);

        String openDate = orderOk.getOpenDate().replaceAll("-", ".");
        String openBeginTime = orderOk.getOpenBeginTime();
        String openEndTime = orderOk.getOpenEndTime();
        // Drops everything from the last colon on, so a time such as 08:30:00 is shown as 08:30.
        String time = openBeginTime.substring(0, openBeginTime.lastIndexOf(":"));
        String endTime = openEndTime.substring(0, openEndTime.lastIndexOf(":"));
        duration_tv.setText(openDate + " " + time + "-" + endTime);

        //适配平板
        if (Util.isPad(getApplicationContext()) && ScreenSizeUtil.getScreenWidth(getApplicationContext()) > 680) {
            // Only on a pad whose screen width is above 680 is the content view capped at 680
            // wide; other devices keep the layout's own width.
            View content = findViewById(R.id.layout_content);
            ViewGroup.LayoutParams params = content.getLayoutParams();
            params.width = 680;
            content.setLayoutParams(params);
        }
    }

    @Override
    protected void setListener() {
        super.setListener();
        findViewById(R.id.layout_look).setOnClickListener(this);
        findViewById(R.id.layout_tip).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        int id = view.getId();
        // Both the look row and the tip row toggle the panel, but the tip row returns early when
        // the panel is open. So tapping the tip row can only expand it.
        if (id == R.id.layout_look || id == R.id.layout_tip) {
            // the tip area only expands the panel, it does not collapse it
            if (id == R.id.layout_tip && mIsOpen)
                return;

            View tip = findViewById(R.id.layout_tip);
            View look = findViewById(R.id.layout_look);
            ViewGroup.MarginLayoutParams tipParams = (ViewGroup.MarginLayoutParams) tip.getLayoutParams();
            ViewGroup.MarginLayoutParams lookParams = (ViewGroup.MarginLayoutParams) look.getLayoutParams();
            // Collapsing shows the four detail views and hides the discipline section; expanding
            // does the reverse. The margins change with it: collapsed uses tip top 30 and look
            // bottom 0, expanded uses 20 and 15, each scaled by Constant.DP.
            if (mIsOpen) {
                mIsOpen = false;
                mLookIv.setImageResource(R.mipmap.ai_student_ic_appointment_ok_look_up);
                findViewById(R.id.layout_discipline).setVisibility(View.GONE);
                findViewById(R.id.tv_task).setVisibility(View.VISIBLE);
                findViewById(R.id.tv_task_msg).setVisibility(View.VISIBLE);
                findViewById(R.id.layout_place).setVisibility(View.VISIBLE);
                findViewById(R.id.layout_duration).setVisibility(View.VISIBLE);

                tipParams.topMargin = (int) (Constant.DP * 30);
                lookParams.bottomMargin = 0;
            } else {
                mIsOpen = true;
                mLookIv.setImageResource(R.mipmap.ai_student_ic_appointment_ok_look_down);
                findViewById(R.id.layout_discipline).setVisibility(View.VISIBLE);
                findViewById(R.id.tv_task).setVisibility(View.GONE);
                findViewById(R.id.tv_task_msg).setVisibility(View.GONE);
                findViewById(R.id.layout_place).setVisibility(View.GONE);
                findViewById(R.id.layout_duration).setVisibility(View.GONE);

                tipParams.topMargin = (int) (Constant.DP * 20);
                lookParams.bottomMargin = (int) (Constant.DP * 15);
            }
            // The margin fields were changed on the existing params objects, so they are set back
            // on the views to apply the new margins.
            tip.setLayoutParams(tipParams);
            look.setLayoutParams(lookParams);
        }
    }

    @Override
    protected void loadData() {
        TextView place_tv = findViewById(R.id.tv_place);
        TextView duration_tv = findViewById(R.id.tv_duration);
        // Reads the current measured widths; if place is wider than duration, duration is given
        // place's width so both rows end up the same width.
        int placeWidth = place_tv.getWidth();
        int durationWidth = duration_tv.getWidth();
        int width = Math.max(placeWidth, durationWidth);
        if (width > durationWidth) {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) duration_tv.getLayoutParams();
            params.width = width;
            duration_tv.setLayoutParams(params);
        }
    }
}
