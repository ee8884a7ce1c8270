/*
 * Lets a student set up, switch on and switch off an automatic seat-refresh helper for one exam.
 * loadData fetches the current helper state, the room list, the selectable dates and the default
 * start and end times. onClick, checkData, start and close all read the fields that loadData
 * fills, so those paths expect a successful load first. The on/off state is the refresh flag in
 * mSeatHelpInfo: start and close flip it, swap the visible panels and post refresh events to other
 * screens. An event sent to this screen's EventBus target with a matching exam id fetches a
 * booking result, opens the confirmation screen and finishes this one.
 */
package com.zenreren.ai.test.student.ui.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.Editable;
import android.text.InputFilter;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenreren.ai.test.base.base.BaseUiActivity;
import com.zenreren.ai.test.base.base.EventBus;
import com.zenreren.ai.test.base.lib.Constant;
import com.zenreren.ai.test.base.lib.ScreenSizeUtil;
import com.zenreren.ai.test.base.lib.SoftInput;
import com.zenreren.ai.test.base.lib.SoftKeyBoard;
import com.zenreren.ai.test.base.lib.ToastUtil;
import com.zenreren.ai.test.base.lib.Util;
import com.zenreren.ai.test.base.net.OnResultCallback;
import com.zenreren.ai.test.base.view.FitHeightImageView;
import com.zenreren.ai.test.base.widget.EnsureDialog;
import com.zenreren.ai.test.base.widget.LoadDialog;
import com.zenreren.ai.test.base.widget.Loader;
import com.zenreren.ai.test.student.R;
import com.zenreren.ai.test.student.bean.OrderFulter;
import com.zenreren.ai.test.student.bean.OrderOk;
import com.zenreren.ai.test.student.bean.SeatHelpInfo;
import com.zenreren.ai.test.student.call.CloseSeatHelp;
import com.zenreren.ai.test.student.call.FindStudentOrderFulter;
import com.zenreren.ai.test.student.call.GetSeatHelpInfo;
import com.zenreren.ai.test.student.call.OpenSeatHelp;
import com.zenreren.ai.test.student.view.CompatScrollView;
import com.zenreren.ai.test.student.view.HelperView;
import com.zenreren.ai.test.student.widget.HelperDuration;

import java.util.ArrayList;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AppointmentHelperActivity extends BaseUiActivity implements SoftInput.OnKeyBoardStateChangeListener, EventBus.OnEventHandleCallback {

    /**
     * Listener returned by SoftInput.listenKeyBoard, kept only so onDestroy can remove it again.
     */
    private ViewTreeObserver.OnGlobalLayoutListener mTmpListener;
    private SoftKeyBoard mSoftKeyBoard;

    private FitHeightImageView mTopBgIv;
    private TextView mNameTv, mPlaceTv, mStartTv, mEndTv, mNumberTipTv, mHelperNumberTv;
    private EditText mNumberEdt;
    private Loader mLoader;
    private HelperView mHelperView;
    private ImageView mHelperIv, mStateIv;
    /**
     * mMsgLayout is the settings form, shown while the helper is off; mFreshLayout is the running
     * panel, shown while it is on. dispatchTouchEvent reads mMsgLayout's visibility to decide
     * whether keyboard handling applies.
     */
    private View mMsgLayout, mFreshLayout;

    /**
     * Frame animation shown in mHelperIv while the helper runs; close and onDestroy stop it.
     */
    private AnimationDrawable mAnimationDrawable;

    /**
     * mSeatHelpID is replaced by the id the server returns on open and cleared to "" on close.
     * onBackPressed reports its current value.
     */
    private String mTestId, mSeatHelpID;
    /**
     * Server state. getIsRefreshSeat() == 0 means the helper is off and any other value means on.
     * Its room objects are changed in place by onActivityResult, and start() reads them back.
     */
    private SeatHelpInfo mSeatHelpInfo;
    /**
     * Dates offered by the time pickers, taken from mExtra. A picker position indexes this list,
     * and the first and last entries supply the default start and end days.
     */
    private ArrayList<HelperDuration.ScreenData> mDateList;

    /**
     * Extra data from the info request: default start/end hour and minute, the names of the
     * selected places and the date list.
     */
    private GetSeatHelpInfo.Extra mExtra;
    private String mStartDate, mEndDate, mTestName, mSubjectName, mTeacherName;
    /**
     * Both hold "yyyy-MM-dd HH:mm" strings, built from a date param plus a zero-padded hour and
     * minute. checkDate and checkData parse these exact strings, and start() sends them.
     */
    private String mStartTime, mEndTime;

    /**
     * Each picker is built on its first tap and reused afterwards, so it keeps its last position.
     */
    private HelperDuration mStartDuration;
    private HelperDuration mEndDuration;

    /**
     * Confirmation dialogs, built on first use and reused.
     */
    private EnsureDialog mOpenDialog, mCloseDialog;
    private LoadDialog mLoadDialog;

    /**
     * Launch flag. When true, close() and goToOk() post extra events to the order and appointment
     * screens.
     */
    private boolean mIsOpenHelper;

    @Override
    protected void initData() {
        // Missing string extras stay null; IsOpenHelper defaults to false.
        Intent intent = getIntent();
        mTestId = intent.getStringExtra("TestId");
        mSeatHelpID = intent.getStringExtra("SeatHelpID");
        mTestName = intent.getStringExtra("TestName");
        mSubjectName = intent.getStringExtra("SubjectName");
        mTeacherName = intent.getStringExtra("TeacherName");
        mStartDate = intent.getStringExtra("StartDate");
        mEndDate = intent.getStringExtra("EndDate");
        mIsOpenHelper = intent.getBooleanExtra("IsOpenHelper", false);

        // One non-cancellable progress dialog is shared by start, close and getOrderOkInfo; each
        // call sets its own message before showing it.
        mLoadDialog = new LoadDialog.Builder(this)
                .setCancelable(false)
                .build();

        // Context.getDrawable(int) only exists from API 21, so older devices go through Resources.
        // The cast expects the resource to be a frame animation.
        if (Build.VERSION.SDK_INT >= 21) {
            mAnimationDrawable = (AnimationDrawable) getDrawable(R.drawable.ai_student_frame_appointment_helper_ico);
        } else {
            mAnimationDrawable = (AnimationDrawable) getResources().getDrawable(R.drawable.ai_student_frame_appointment_helper_ico);
        }

        // Registering under this target name is what routes posts to onEventHandle; onDestroy
        // unregisters the same name.
        EventBus.register("TARGET_Student_AppointmentHelperActivity", this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.ai_student_activity_appointment_helper;
    }

    @Override
    protected void findView() {
        super.findView();

        mTopBgIv = (FitHeightImageView) findViewById(R.id.iv_top_bg);

        mMsgLayout = findViewById(R.id.layout_msg);
        mFreshLayout = findViewById(R.id.layout_fresh);
        mNameTv = (TextView) findViewById(R.id.tv_name);
        mPlaceTv = (TextView) findViewById(R.id.tv_place);
        mStartTv = (TextView) findViewById(R.id.tv_start);
        mEndTv = (TextView) findViewById(R.id.tv_end);
        mNumberEdt = (EditText) findViewById(R.id.edit_number);
        mNumberTipTv = (TextView) findViewById(R.id.tv_number_tip);
        mHelperNumberTv = (TextView) findViewById(R.id.tv_helper_number);
        mHelperView = (HelperView) findViewById(R.id.view_help);
        mHelperIv = (ImageView) findViewById(R.id.iv_helper_ico);
        mStateIv = (ImageView) findViewById(R.id.iv_state);
    }

    @Override
    protected void initView() {
        super.initView();

        setTitleTv("自动刷座小助手");

        // The keyboard helper is released in onDestroy.
        mSoftKeyBoard = SoftKeyBoard.assistActivity(this);

        // Sizes the header views from the screen width before any data arrives.
        adjustLayout();

        mNameTv.setText(mTestName);
        mNumberEdt.setFilters(new InputFilter[]{SoftInput.getEmojiFilter(11)});

        // The loader covers layout_load_base. Its retry callback, set in setListener, calls
        // loadData again.
        mLoader = new Loader.Builder()
                .setHasButtonOnNoData(false)
                .build(this, findViewById(R.id.layout_load_base));

    }

    @Override
    protected void setListener() {
        super.setListener();

        mTmpListener = SoftInput.listenKeyBoard(mActivity, this);

        findViewById(R.id.layout_place).setOnClickListener(this);
        findViewById(R.id.layout_time_start).setOnClickListener(this);
        findViewById(R.id.layout_time_end).setOnClickListener(this);
        findViewById(R.id.iv_state).setOnClickListener(this);

        // Gives the title bar a background once the user scrolls far enough that iv_tag reaches
        // the bottom of the title area.
        final View layout_bar = findViewById(R.id.layout_bar);
        final CompatScrollView sv = (CompatScrollView) findViewById(R.id.sv);
        sv.setOnScrollListener(new CompatScrollView.OnScrollListener() {
            // top is read on the first scroll, not at setup, so that layout has finished by then.
            // While getTop() returns 0 it is simply read again on each scroll.
            int top = 0;
            int titleSize = ScreenSizeUtil.getStatusBarHeight(getApplicationContext()) + ScreenSizeUtil.getActionBarSize(getApplicationContext());

            @Override
            public void onScroll(int scrollY) {
                if (top == 0) {
                    top = findViewById(R.id.iv_tag).getTop();
                }

                // Example: iv_tag top 600 px and titleSize 200 px apply the background from
                // scrollY 400 and remove it below that.
                if (scrollY >= top - titleSize) {
                    layout_bar.setBackgroundResource(R.mipmap.ai_base_bg_top);
                } else {
                    layout_bar.setBackgroundResource(0);
                }
            }
        });

        // The hint under the number field is shown only while the field holds non-whitespace text.
        mNumberEdt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!TextUtils.isEmpty(s.toString().trim())) {
                    mNumberTipTv.setVisibility(View.VISIBLE);
                } else {
                    mNumberTipTv.setVisibility(View.GONE);
                }
            }
        });

        // A retry from the loader reloads all helper data; the back callback does nothing.
        mLoader.setOnLoadStateChangedListener(new Loader.OnLoadStateChangedListener() {
            @Override
            public void onLoad() {
                loadData();
            }

            @Override
            public void onBack() {

            }
        });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_back) {
            onBackPressed();
        } else if (id == R.id.tv_right) {
            onRightClick();
        } else if (id == R.id.layout_place) {
            // The room picker gets the current selection, and its result comes back through
            // request code 10000 in onActivityResult. With no rooms the tap does nothing.
            ArrayList<SeatHelpInfo.RoomSelect> rooms = mSeatHelpInfo.getRooms();
            if (rooms.isEmpty()) {
                return;
            }

            Intent intent = new Intent(mActivity, AppointmentHelperPlaceActivity.class);
            intent.putParcelableArrayListExtra("Rooms", rooms);
            startActivityForResult(intent, 10000);
        } else if (id == R.id.layout_time_start) {
            // On first use the picker starts at date index 0 with the default start hour and
            // minute. notifyData runs after show.
            if (mStartDuration == null) {
                mStartDuration = new HelperDuration(mActivity, "开始时间");
                mStartDuration.setOnDurationSelectedCallback(new HelperDuration.OnDurationSelectedCallback() {
                    @Override
                    public boolean onDurationSelected(int pos, int hour, int minute) {
                        HelperDuration.ScreenData data = mDateList.get(pos);
                        String showParam = data.getShowParam();
                        // Zero-pads each part, so hour 9 and minute 5 become "<param> 09:05",
                        // matching the format checkDate parses.
                        String startTime = data.getParam() + " " + (hour < 10 ? "0" + hour : hour) + ":" + (minute < 10 ? "0" + minute : minute);
                        // 检查开始时间是否晚于结束时间
                        if (!checkDate(startTime, mEndTime)) {
                            ToastUtil.info("起始时间不能晚于结束时间");
                            return false;
                        }

                        // The label uses the display form of the date, while mStartTime keeps the
                        // machine form.
                        showDuration(mStartTv, showParam, hour, minute);
                        mStartTime = startTime;
                        return true;
                    }
                });
                mStartDuration.show();
                // The start picker opens on the first date with the default start time.
                mStartDuration.notifyData(mDateList, new int[]{0, mExtra.startHour, mExtra.startMinute});
            } else {
                mStartDuration.show();
            }
        } else if (id == R.id.layout_time_end) {
            // Mirrors the start picker, but validates the new end against the current mStartTime.
            if (mEndDuration == null) {
                mEndDuration = new HelperDuration(mActivity, "结束时间");
                mEndDuration.setOnDurationSelectedCallback(new HelperDuration.OnDurationSelectedCallback() {
                    @Override
                    public boolean onDurationSelected(int pos, int hour, int minute) {
                        HelperDuration.ScreenData data = mDateList.get(pos);
                        String showParam = data.getShowParam();
                        String endTime = data.getParam() + " " + (hour < 10 ? "0" + hour : hour) + ":" + (minute < 10 ? "0" + minute : minute);
                        // 检查结束时间是否早于开始时间
                        if (!checkDate(mStartTime, endTime)) {
                            ToastUtil.info("结束时间不能早于起始时间");
                            return false;
                        }

                        showDuration(mEndTv, showParam, hour, minute);
                        mEndTime = endTime;
                        return true;
                    }
                });
                mEndDuration.show();
                // The end picker opens on the last date in the list with the default end time.
                mEndDuration.notifyData(mDateList, new int[]{mDateList.size() - 1, mExtra.endHour, mExtra.endMinute});
            } else {
                mEndDuration.show();
            }
        } else if (id == R.id.iv_state) {
            // Validates the times and the phone number before any dialog appears; the refresh flag
            // then chooses between the open dialog and the close dialog.
            if (!checkData()) return;

            if (mSeatHelpInfo.getIsRefreshSeat() == 0) {
                // start
                if (mOpenDialog == null) {
                    mOpenDialog = new EnsureDialog.Builder(this)
                            .setMsg("你确定要开启自动刷座吗？")
                            .setLeft("取消")
                            .setRight("确定")
                            .build();
                    mOpenDialog.setOnEnsureListener(new EnsureDialog.OnEnsureListener() {
                        @Override
                        public void onRight() {
                            start();
                        }

                        @Override
                        public void onLeft() {

                        }
                    });
                }
                mOpenDialog.show();
            } else {
                // close
                if (mCloseDialog == null) {
                    mCloseDialog = new EnsureDialog.Builder(this)
                            .setMsg("你确定要停止自动刷座吗？")
                            .setLeft("取消")
                            .setRight("确定")
                            .build();
                    mCloseDialog.setOnEnsureListener(new EnsureDialog.OnEnsureListener() {
                        @Override
                        public void onRight() {
                            close();
                        }

                        @Override
                        public void onLeft() {

                        }
                    });
                }
                mCloseDialog.show();
            }
        }
    }

    @Override
    protected void loadData() {
        // Shows the loading state; the callback then switches the loader to succeed or fail.
        mLoader.setLoad();
        GetSeatHelpInfo getSeatHelpInfo = new GetSeatHelpInfo();
        getSeatHelpInfo.setCallback(new OnResultCallback<SeatHelpInfo, String>() {
            @Override
            public void onSuccess(SeatHelpInfo seatHelpInfo, Object extra) {
                // These three fields feed every later click, the validation and the open request.
                mSeatHelpInfo = seatHelpInfo;
                mExtra = (GetSeatHelpInfo.Extra) extra;
                mDateList = mExtra.dateList;

                // The label reads as all rooms when the number of selected place names equals the
                // total room count.
                showPlace(mExtra.placeList, mExtra.placeList.size() == seatHelpInfo.getRooms().size());

                // Expects the date list to hold at least one entry. The first entry is the default
                // start day and the last is the default end day.
                HelperDuration.ScreenData start = mDateList.get(0);
                HelperDuration.ScreenData end = mDateList.get(mDateList.size() - 1);
                String startShowParam = start.getShowParam();
                String endShowParam = end.getShowParam();

                showDuration(mStartTv, startShowParam, mExtra.startHour, mExtra.startMinute);
                showDuration(mEndTv, endShowParam, mExtra.endHour, mExtra.endMinute);
                String phone = seatHelpInfo.getPhone();
                // A stored phone number fills the field and shows its hint; otherwise the field is
                // cleared and the hint hidden.
                if (!TextUtils.isEmpty(phone)) {
                    mNumberEdt.setText(phone);
                    mNumberTipTv.setVisibility(View.VISIBLE);
                } else {
                    mNumberEdt.setText("");
                    mNumberTipTv.setVisibility(View.GONE);
                }
                // A flag of 0 shows the start button. Any other value shows the same running UI
                // that start() produces on success.
                if (seatHelpInfo.getIsRefreshSeat() == 0) {
                    // close
                    mStateIv.setImageResource(R.mipmap.ai_student_ic_appointment_helper_btn_start);
                } else {
                    // open
                    if (Util.isPad(getApplicationContext())) {
                        View layout_content = findViewById(R.id.layout_content);
                        RelativeLayout.LayoutParams cLayoutParams = (RelativeLayout.LayoutParams) layout_content.getLayoutParams();
                        cLayoutParams.height = RelativeLayout.LayoutParams.MATCH_PARENT;
                        cLayoutParams.addRule(RelativeLayout.ABOVE, R.id.layout_bottom);
                        cLayoutParams.bottomMargin = (int) (Constant.DP * 10);
                        layout_content.setLayoutParams(cLayoutParams);

                        View layout_fresh = findViewById(R.id.layout_fresh);
                        FrameLayout.LayoutParams flParams = (FrameLayout.LayoutParams) layout_fresh.getLayoutParams();
                        flParams.height = LinearLayout.LayoutParams.MATCH_PARENT;
                        layout_fresh.setLayoutParams(flParams);
                    }
                    mMsgLayout.setVisibility(View.GONE);
                    mFreshLayout.setVisibility(View.VISIBLE);
                    // Starts both the view's own animation and the frame animation in the icon.
                    mHelperView.startAnimation();
                    mHelperIv.setImageDrawable(mAnimationDrawable);
                    mAnimationDrawable.start();

                    mStateIv.setImageResource(R.mipmap.ai_student_ic_appointment_helper_btn_stop);
                }

                // Rebuilds both times from the defaults, so validation and the open request work
                // even if the user never opens a picker. Example: startHour 8 and startMinute 0
                // give "<first param> 08:00".
                mStartTime = start.getParam() + " " + (mExtra.startHour < 10 ? "0" + mExtra.startHour : mExtra.startHour) + ":" +
                        (mExtra.startMinute < 10 ? "0" + mExtra.startMinute : mExtra.startMinute);
                mEndTime = end.getParam() + " " + (mExtra.endHour < 10 ? "0" + mExtra.endHour : mExtra.endHour) + ":" +
                        (mExtra.endMinute < 10 ? "0" + mExtra.endMinute : mExtra.endMinute);

                mLoader.setSucceed();
            }

            @Override
            public void onFailure(String error) {
                mLoader.setFail();
            }

            @Override
            public boolean isCancel() {
                // Cancellation is tied to the activity finishing.
                return isFinishing();
            }
        });
        // Arguments are passed in the order helper id, exam id, token.
        getSeatHelpInfo.request(Constant.sSystemAddress, new String[]{mSeatHelpID, mTestId, Constant.sToken});
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 考室选择返回
        if (requestCode == 10000 && resultCode == 20000) {
            if (data == null) {
                return;
            }
            // "States" is read by index against the room list: 1 means selected, any other value
            // means not selected.
            ArrayList<Integer> states = data.getIntegerArrayListExtra("States");
            ArrayList<SeatHelpInfo.RoomSelect> rooms = mSeatHelpInfo.getRooms();

            boolean hasChanges = false;
            boolean isAllSelect = true;
            ArrayList<String> list = new ArrayList<>();
            // Each room object is updated in place, so start() later sends the new selection.
            // Example: states [1,0,1] for rooms A, B, C gives list [A, C] with isAllSelect false.
            for (int i = 0, size = states.size(); i < size; i++) {
                SeatHelpInfo.RoomSelect room = rooms.get(i);
                boolean isSelect = states.get(i) == 1;
                if (isSelect != room.isSelect()) {
                    room.setSelect(isSelect);
                    hasChanges = true;
                }
                if (isSelect) {
                    list.add(room.getRoomName());
                } else {
                    isAllSelect = false;
                }
            }

            // The label is only redrawn when at least one room changed.
            if (hasChanges) {
                showPlace(list, isAllSelect);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Reports the current helper id (empty after a close) to the appointment screen, then asks
        // that screen to finish the helper flow.
        EventBus.post("TARGET_Student_AppointmentActivity", new EventBus.EventHandle("EVENT_seat_helper_state", mSeatHelpID));

        EventBus.post("TARGET_Student_AppointmentActivity", new EventBus.EventHandle("EVENT_finish_seat_helper", null));

        // Dismisses an open close dialog before the activity goes away.
        if (mCloseDialog != null) mCloseDialog.dismiss();
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Each release is guarded because onDestroy can run before these objects were created.
        if (mSoftKeyBoard != null) mSoftKeyBoard.release();
        if (mTmpListener != null) SoftInput.removeKeyBoardListener(this, mTmpListener);
        if (mLoader != null) mLoader.recycle();
        if (mAnimationDrawable != null) mAnimationDrawable.stop();

        EventBus.unregister("TARGET_Student_AppointmentHelperActivity", this);
    }

    /**
     * True only when the start is strictly earlier. Equal times give a difference of 0, so a range
     * like 09:00 to 09:00 is rejected.
     */
    private boolean checkDate(String startTime, String endTime) {
        Date startDate = Util.parseDate(startTime, "yyyy-MM-dd HH:mm");
        Date endDate = Util.parseDate(endTime, "yyyy-MM-dd HH:mm");
        return startDate.getTime() - endDate.getTime() < 0;
    }

    /**
     * Runs the same strict time check on the stored times, then validates the phone number only if
     * one was typed; an empty field passes.
     */
    private boolean checkData() {
        Date startDate = Util.parseDate(mStartTime, "yyyy-MM-dd HH:mm");
        Date endDate = Util.parseDate(mEndTime, "yyyy-MM-dd HH:mm");
        if (startDate.getTime() - endDate.getTime() >= 0) {
            ToastUtil.info("请正确选择起止时间");
            return false;
        }

        String phone = mNumberEdt.getText().toString().trim();
        if (!TextUtils.isEmpty(phone)) {
            // Matches 11 digits in total: a leading 1, a second digit from 3 to 9, then nine more
            // digits.
            String regex = "^1[3-9]\\d{9}$";
            Matcher matcher = Pattern.compile(regex).matcher(phone);
            if (phone.length() != 11 || !matcher.matches()) {
                ToastUtil.info("请正确输入手机号码");
                return false;
            }
        }
        return true;
    }

    private void start() {
        // The phone number is trimmed and may be empty; it is sent as it is.
        String phone = mNumberEdt.getText().toString().trim();
        // 准备数据
        ArrayList<SeatHelpInfo.RoomSelect> rooms = mSeatHelpInfo.getRooms();
        ArrayList<OpenSeatHelp.RoomSelect> roomSelects = new ArrayList<>();
        // Copies each room's id and selected flag into request objects, including rooms that are
        // not selected.
        for (int i = 0, size = rooms.size(); i < size; i++) {
            SeatHelpInfo.RoomSelect room = rooms.get(i);
            OpenSeatHelp.RoomSelect roomSelect = new OpenSeatHelp.RoomSelect();
            roomSelect.setRoomID(room.getRoomID());
            roomSelect.setSelect(room.isSelect());
            roomSelects.add(roomSelect);
        }
        roomSelects.trimToSize();

        mLoadDialog.setMsg("开启中...");
        mLoadDialog.show();
        OpenSeatHelp openSeatHelp = new OpenSeatHelp();
        openSeatHelp.setCallback(new OnResultCallback<String, String>() {
            @Override
            public void onSuccess(String seatHelpID, Object extra) {
                // The server returns the new helper id. It is stored both locally and on
                // mSeatHelpInfo, and the flag is set to on so the next state tap offers to close.
                mSeatHelpID = seatHelpID;
                mSeatHelpInfo.setSeatHelpID(seatHelpID);
                mSeatHelpInfo.setIsRefreshSeat(1);

                if (Util.isPad(getApplicationContext())) {
                    View layout_content = findViewById(R.id.layout_content);
                    RelativeLayout.LayoutParams cLayoutParams = (RelativeLayout.LayoutParams) layout_content.getLayoutParams();
                    cLayoutParams.height = RelativeLayout.LayoutParams.MATCH_PARENT;
                    cLayoutParams.addRule(RelativeLayout.ABOVE, R.id.layout_bottom);
                    cLayoutParams.bottomMargin = (int) (Constant.DP * 10);
                    layout_content.setLayoutParams(cLayoutParams);

                    View layout_fresh = findViewById(R.id.layout_fresh);
                    FrameLayout.LayoutParams flParams = (FrameLayout.LayoutParams) layout_fresh.getLayoutParams();
                    flParams.height = LinearLayout.LayoutParams.MATCH_PARENT;
                    layout_fresh.setLayoutParams(flParams);
                }
                mMsgLayout.setVisibility(View.GONE);
                mFreshLayout.setVisibility(View.VISIBLE);
                mHelperView.startAnimation();
                mHelperIv.setImageDrawable(mAnimationDrawable);
                mAnimationDrawable.start();

                mStateIv.setImageResource(R.mipmap.ai_student_ic_appointment_helper_btn_stop);

                mLoadDialog.dismiss();

                // Tells the appointment list and search screens to refresh.
                EventBus.post("TARGET_Student_AppointmentFragment");
                EventBus.post("TARGET_Student_AppointmentSearchActivity");
            }

            @Override
            public void onFailure(String error) {
                mLoadDialog.dismiss();
                ToastUtil.fail(error);
            }

            @Override
            public boolean isCancel() {
                return false;
            }
        });
        OpenSeatHelp.SeatHelp seatHelp = new OpenSeatHelp.SeatHelp();
        seatHelp.setRooms(roomSelects);
        seatHelp.setStartTime(mStartTime);
        seatHelp.setEndTime(mEndTime);
        seatHelp.setPhone(phone);
        seatHelp.setExamID(mTestId);
        seatHelp.setToken(Constant.sToken);
        // All settings go in one SeatHelp body: rooms, the time range, the phone number, the exam
        // id and the token.
        openSeatHelp.request(Constant.sSystemAddress, seatHelp);
    }

    private void close() {
        // Stops the helper identified by the current mSeatHelpID. That id is sent before the
        // success callback clears it.
        mLoadDialog.setMsg("停止中...");
        mLoadDialog.show();
        CloseSeatHelp closeSeatHelp = new CloseSeatHelp();
        closeSeatHelp.setCallback(new OnResultCallback<Void, String>() {
            @Override
            public void onSuccess(Void result, Object extra) {
                // Clears the id and sets the flag to off, so the next state tap offers to start
                // again.
                mSeatHelpID = "";
                mSeatHelpInfo.setSeatHelpID("");
                mSeatHelpInfo.setIsRefreshSeat(0);

                // Restores the tablet layout to the fixed 265dp heights that loadData and start
                // replaced with match-parent.
                if (Util.isPad(getApplicationContext())) {
                    View layout_content = findViewById(R.id.layout_content);
                    RelativeLayout.LayoutParams cLayoutParams = (RelativeLayout.LayoutParams) layout_content.getLayoutParams();
                    cLayoutParams.height = (int) (Constant.DP * 265);
                    cLayoutParams.addRule(RelativeLayout.ABOVE, 0);
                    cLayoutParams.bottomMargin = 0;
                    layout_content.setLayoutParams(cLayoutParams);

                    View layout_fresh = findViewById(R.id.layout_fresh);
                    FrameLayout.LayoutParams flParams = (FrameLayout.LayoutParams) layout_fresh.getLayoutParams();
                    flParams.height = (int) (Constant.DP * 265);
                    layout_fresh.setLayoutParams(flParams);
                }
                mMsgLayout.setVisibility(View.VISIBLE);
                mFreshLayout.setVisibility(View.GONE);
                // Stops both animations and puts the static icon back.
                mHelperView.clearAnimation();
                mAnimationDrawable.stop();
                mHelperIv.setImageResource(R.mipmap.ai_student_ic_appointment_helper_ico);

                mStateIv.setImageResource(R.mipmap.ai_student_ic_appointment_helper_btn_start);

                mLoadDialog.dismiss();

                EventBus.post("TARGET_Student_AppointmentFragment");
                EventBus.post("TARGET_Student_AppointmentSearchActivity");

                // When the screen was opened with IsOpenHelper, the order list is told to refresh
                // as well.
                if (mIsOpenHelper) {
                    EventBus.post("TARGET_Student_OrderFragment");
                }
            }

            @Override
            public void onFailure(String error) {
                mLoadDialog.dismiss();
                ToastUtil.fail(error);
            }

            @Override
            public boolean isCancel() {
                return false;
            }
        });
        closeSeatHelp.request(Constant.sSystemAddress, new String[]{mSeatHelpID, mTestId, Constant.sToken});
    }

    @Override
    public boolean isEventAlive() {
        return !isFinishing();
    }

    @Override
    public EventBus.EventHandle onEventHandle(EventBus.EventHandle event) {
        // The event extra is cast to a String exam id. Events for other exams are ignored, and
        // null is returned in every case.
        String testID = (String) event.extra;
        if (TextUtils.equals(testID, mTestId)) {
            getOrderOkInfo(testID);
        }
        return null;
    }

    private void getOrderOkInfo(String testID) {
        mLoadDialog.setMsg("加载中...");
        mLoadDialog.show();
        // Only the OrderOk passed as the callback's extra is used; the OrderFulter result itself
        // is ignored. A failure only closes the progress dialog.
        FindStudentOrderFulter filter = new FindStudentOrderFulter();
        filter.setCallback(new OnResultCallback<OrderFulter, String>() {
            @Override
            public void onSuccess(OrderFulter orderFulter, Object extra) {
                mLoadDialog.dismiss();
                OrderOk orderOk = (OrderOk) extra;
                goToOk(orderOk);
            }

            @Override
            public void onFailure(String error) {
                mLoadDialog.dismiss();
            }

            @Override
            public boolean isCancel() {
                return false;
            }
        });
        filter.request(Constant.sSystemAddress, new String[]{testID, Constant.sToken});
    }

    private void goToOk(OrderOk orderOk) {
        // Refreshes the same two screens as start and close. It also finishes the appointment
        // screen when launched with IsOpenHelper, then hands this screen's launch details and the
        // booking result to the confirmation screen and finishes.
        EventBus.post("TARGET_Student_AppointmentFragment");
        EventBus.post("TARGET_Student_AppointmentSearchActivity");
        if (mIsOpenHelper) {
            EventBus.post("TARGET_Student_AppointmentActivity", new EventBus.EventHandle("EVENT_finish", null));
        }
        Intent intent = new Intent(mActivity, AppointmentOkActivity.class);
        intent.putExtra("TestName", mTestName);
        intent.putExtra("SubjectName", mSubjectName);
        intent.putExtra("TeacherName", mTeacherName);
        intent.putExtra("StartDate", mStartDate);
        intent.putExtra("EndDate", mEndDate);
        intent.putExtra("OrderOk", orderOk);
        startActivity(intent);
        finish();
    }

    /**
     * 显示选中的考室
     *
     * @param list        选中的考室名称
     * @param isAllPlaces 是否已选中全部考室
     */
    private void showPlace(ArrayList<String> list, boolean isAllPlaces) {
        // With no selected rooms the label turns grey, says there are no rooms, and hides the
        // arrow while keeping its space.
        if (list.isEmpty()) {
            mPlaceTv.setText("暂无考室");
            mPlaceTv.setTextColor(Color.parseColor("#bbbbbb"));
            findViewById(R.id.iv_place).setVisibility(View.INVISIBLE);
            return;
        }
        mPlaceTv.setTextColor(Color.parseColor("#333333"));
        findViewById(R.id.iv_place).setVisibility(View.VISIBLE);
        if (isAllPlaces) {
            mPlaceTv.setText("全部考室");
        } else {
            // A single-space string carries the divider image. The same instance is appended
            // between names, and each divider is followed by two spaces.
            SpannableString ss2 = new SpannableString(" ");
            Drawable d2 = getResources().getDrawable(R.mipmap.ai_student_ic_appointment_helper_split);
            d2.setBounds(0, 0, d2.getIntrinsicWidth(), d2.getIntrinsicHeight());
            ImageSpan span2 = new ImageSpan(d2);
            ss2.setSpan(span2, 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            SpannableStringBuilder ssb = new SpannableStringBuilder();
            for (int i = 0, size = list.size(); i < size; i++) {
                SpannableString ss1 = new SpannableString(list.get(i));
                ForegroundColorSpan span1 = new ForegroundColorSpan(Color.parseColor("#333333"));
                ss1.setSpan(span1, 0, ss1.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                ssb.append(ss1);
                // No divider after the last name: names A, B, C become "A[img]  B[img]  C".
                if (i != size - 1) {
                    ssb.append(ss2);
                    ssb.append("  ");
                }
            }
            mPlaceTv.setText(ssb);
        }
    }

    private void showDuration(TextView v, String param, int hour, int minute) {
        // Puts two spaces between the date label and the zero-padded time; hour 7 and minute 30
        // give "<label>  07:30".
        v.setText(param + "  " + (hour < 10 ? "0" + hour : hour) + ":" + (minute < 10 ? "0" + minute : minute));
    }

    private void showHelperNumber(int count) {
        SpannableStringBuilder ssb = new SpannableStringBuilder();
        SpannableString ss = new SpannableString(String.valueOf(count));
        ForegroundColorSpan span = new ForegroundColorSpan(Color.parseColor("#ff6600"));
        ss.setSpan(span, 0, ss.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Wraps the count in orange between the fixed text before and after it.
        ssb.append("已为你自动刷座  ").append(ss).append("  次");

        mHelperNumberTv.setText(ssb);
    }

    private void adjustLayout() {
        int statusBarHeight = ScreenSizeUtil.getStatusBarHeight(getApplicationContext());
        int actionBarSize = ScreenSizeUtil.getActionBarSize(getApplicationContext());
        int titleSize = statusBarHeight + actionBarSize;

        // The header image uses a 750:438 aspect ratio, and its height is computed for the full
        // screen width.
        mTopBgIv.setImageSizeScale(750, 438);
        int screenWidth = ScreenSizeUtil.getScreenWidth(getApplicationContext());
        int topBgImageHeight = mTopBgIv.calculateScaleHeight(screenWidth);

        // 0.0913242 × 438 ≈ 40, so offset is 40/438 of the header height.
        float offset = 0.0913242f * topBgImageHeight;

        LinearLayout.LayoutParams lParams = (LinearLayout.LayoutParams)
                findViewById(R.id.layout_root).getLayoutParams();
        // The root is fixed to the screen height.
        lParams.height = ScreenSizeUtil.getScreenHeight(getApplicationContext());
        findViewById(R.id.layout_root).setLayoutParams(lParams);

        RelativeLayout.LayoutParams rlParams = (RelativeLayout.LayoutParams)
                findViewById(R.id.view_top_bg).getLayoutParams();
        rlParams.height = topBgImageHeight;
        findViewById(R.id.view_top_bg).setLayoutParams(rlParams);

        RelativeLayout.LayoutParams rlParams2 = (RelativeLayout.LayoutParams)
                findViewById(R.id.layout_title).getLayoutParams();
        rlParams2.height = titleSize;
        findViewById(R.id.layout_title).setLayoutParams(rlParams2);

        RelativeLayout.LayoutParams rlParams3 = (RelativeLayout.LayoutParams)
                findViewById(R.id.layout_content).getLayoutParams();
        // Pulls the content up by offset + 24dp so that it overlaps the bottom of the header.
        rlParams3.topMargin = -((int) (offset + 24 * Constant.DP));
        findViewById(R.id.layout_content).setLayoutParams(rlParams3);

        RelativeLayout.LayoutParams rlParams4 = (RelativeLayout.LayoutParams)
                findViewById(R.id.iv_tag).getLayoutParams();
        // Centres iv_tag, a 60dp slot, in the header space left below the title and above the
        // overlap: (imageHeight − titleSize − overlap − 60dp) / 2.
        rlParams4.topMargin = ((int) ((topBgImageHeight - titleSize - (offset + 24 * Constant.DP) - 60 * Constant.DP) / 2));
        findViewById(R.id.iv_tag).setLayoutParams(rlParams4);

        RelativeLayout.LayoutParams rlParams5 = (RelativeLayout.LayoutParams)
                findViewById(R.id.iv_bird).getLayoutParams();
        // Places iv_bird relative to the same overlap, lowered by 9.756097dp.
        rlParams5.bottomMargin = (int) (offset + 24 * Constant.DP - 9.756097f * Constant.DP);
        findViewById(R.id.iv_bird).setLayoutParams(rlParams5);

        // Tablets get a fixed 99dp icon frame and helper view, with a 95dp icon inside.
        if (Util.isPad(getApplicationContext())) {
            View layout_helper_ico = findViewById(R.id.layout_helper_ico);
            ViewGroup.LayoutParams lParams2 = layout_helper_ico.getLayoutParams();
            lParams2.width = (int) (99 * Constant.DP);
            lParams2.height = (int) (99 * Constant.DP);
            layout_helper_ico.setLayoutParams(lParams2);

            ViewGroup.LayoutParams lParams3 = mHelperIv.getLayoutParams();
            lParams3.width = (int) (95 * Constant.DP);
            lParams3.height = (int) (95 * Constant.DP);
            mHelperIv.setLayoutParams(lParams3);

            ViewGroup.LayoutParams lParams4 = mHelperView.getLayoutParams();
            lParams4.width = (int) (99 * Constant.DP);
            lParams4.height = (int) (99 * Constant.DP);
            mHelperView.setLayoutParams(lParams4);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Keyboard handling applies only while the settings form is visible and only on
        // ACTION_DOWN; every event still goes on to super.
        boolean showKeyboard = mMsgLayout.getVisibility() == View.VISIBLE;
        if (showKeyboard && ev.getAction() == MotionEvent.ACTION_DOWN) {
            if (mNumberEdt == null) return super.dispatchTouchEvent(ev);

            View v = mActivity.getCurrentFocus();
            // A touch outside the focused input hides the keyboard and makes the field
            // unfocusable. Any other touch makes it focusable again, so the next tap can focus it.
            if (SoftInput.shouldHideInput(v, ev)) {
                SoftInput.hideSoftInput(v.getWindowToken(), mActivity.getApplicationContext());
                mNumberEdt.setFocusable(false);
            } else {
                mNumberEdt.setFocusable(true);
                mNumberEdt.setFocusableInTouchMode(true);
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onKeyBoardStateChange(boolean visible, int keyBoardHeight) {
        // When the keyboard closes by any route, the field is made unfocusable; dispatchTouchEvent
        // turns focus back on when the user taps it.
        if (!visible) {
            mNumberEdt.setFocusable(false);
        }
    }
}
