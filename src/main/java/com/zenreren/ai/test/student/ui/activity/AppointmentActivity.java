/*
 * Lets a student pick a date and then a room for one exam, and book it. initData reads the exam
 * details from the launching Intent, and createDate builds one page per calendar day from the
 * later of today and the start date through the end date. The horizontal date strip and the
 * ViewPager share mPosition, and every page change goes through onPageSelected. Confirming shows
 * AppointmentEnsureDialog, then order() sends OrderRoom; on success goToOk broadcasts refresh
 * events, opens the result screen and finishes. EventBus events and a static seat-state listener
 * drive the helper dialog and the floating helper ball.
 */
package com.zenreren.ai.test.student.ui.activity;

import android.content.Intent;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.zenreren.ai.test.base.base.BaseUiActivity;
import com.zenreren.ai.test.base.base.EventBus;
import com.zenreren.ai.test.base.lib.Constant;
import com.zenreren.ai.test.base.lib.NetworkState;
import com.zenreren.ai.test.base.lib.ToastUtil;
import com.zenreren.ai.test.base.lib.Util;
import com.zenreren.ai.test.base.net.OnResultCallback;
import com.zenreren.ai.test.base.view.CompatViewPager;
import com.zenreren.ai.test.base.widget.LoadDialog;
import com.zenreren.ai.test.base.widget.OnItemClickListener;
import com.zenreren.ai.test.student.R;
import com.zenreren.ai.test.student.bean.OrderFulter;
import com.zenreren.ai.test.student.bean.OrderOk;
import com.zenreren.ai.test.student.bean.place.DurationPlace;
import com.zenreren.ai.test.student.bean.place.Place;
import com.zenreren.ai.test.student.call.FindStudentOrderFulter;
import com.zenreren.ai.test.student.call.GetAvailableOrderInfo;
import com.zenreren.ai.test.student.call.OrderRoom;
import com.zenreren.ai.test.student.ui.adapter.AppointmentDateAdapter;
import com.zenreren.ai.test.student.ui.adapter.AppointmentPagerAdapter;
import com.zenreren.ai.test.student.ui.adapter.IOrder;
import com.zenreren.ai.test.student.widget.AppointmentEnsureDialog;
import com.zenreren.ai.test.student.widget.DragFloatAction;
import com.zenreren.ai.test.student.widget.OpenHelperDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * 预约考场
 */
public class AppointmentActivity extends BaseUiActivity implements EventBus.OnEventHandleCallback {

    /*文本*/
    private String mTestId;
    /**
     * Expected as yyyy-MM-dd: createDate parses mStartDate and mEndDate with that pattern, and
     * initView swaps the dashes for dots when displaying them.
     */
    private String mStartDate;
    private String mEndDate;
    /**
     * Exam length in minutes, defaulting to 0. It is shown highlighted in the header and handed to
     * the pager adapter with the dates.
     */
    private int mExamDuration;
    private String mTestName;
    private String mSubjectName;
    private String mTeacherName;
    /**
     * A value of 1 (also the default) shows the in-progress icon; any other value shows the
     * finished icon.
     */
    private int mTestState;
    /*view*/
    private RecyclerView mDateRv;
    private CompatViewPager mViewPager;
    private TextView mSubjectTv;
    private ImageView mStateIv;
    private TextView mTaskTv;
    private TextView mMsgTv;
    private View mBottomLayout;
    private View mShadowView;
    /*数据*/
    private ArrayList<String> mDateList;
    private AppointmentDateAdapter mDateAdapter;
    private AppointmentPagerAdapter mAdapter;
    /**
     * Index of the current page, starting at 0. The tab click and page listeners compare against
     * it to skip reselecting the same date.
     */
    private int mPosition;
    /*dialog*/
    private LoadDialog mLoadDialog;
    private AppointmentEnsureDialog mEnsureDialog;
    /*网络*/
    private OrderRoom mOrderRoom;

    /**
     * Starts empty and is replaced by each EVENT_seat_helper_state extra; an empty value means the
     * no-seat notification is off. goToHelper forwards it.
     */
    private String mSeatHelpID = "";
    private DragFloatAction mDragFloatAction; // 悬浮球
    private OpenHelperDialog mHelperDialog;
    /**
     * Set when the user opens the helper from this screen and cleared by EVENT_finish_seat_helper.
     * While it is true, EVENT_seat_ok is ignored here.
     */
    private boolean mIsOpenHelper;

    @Override
    protected void initData() {
        Intent intent = getIntent();
        mTestId = intent.getStringExtra("TestId");
        mStartDate = intent.getStringExtra("StartDate");
        mEndDate = intent.getStringExtra("EndDate");
        mTestName = intent.getStringExtra("TestName");
        mSubjectName = intent.getStringExtra("SubjectName");
        mTeacherName = intent.getStringExtra("TeacherName");
        mTestState = intent.getIntExtra("TestState", 1);
        mExamDuration = intent.getIntExtra("ExamDuration", 0);
        // Not cancelable, so the user cannot dismiss it while a booking or lookup request is in
        // flight; only the callbacks dismiss it.
        mLoadDialog = new LoadDialog.Builder(this).setCancelable(false).build();

        // The same key is used in onDestroy to unregister; both must match or events keep reaching
        // a destroyed activity.
        EventBus.register("TARGET_Student_AppointmentActivity", this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.ai_student_activity_appointment;
    }

    @Override
    protected void findView() {
        super.findView();
        mDateRv = (RecyclerView) findViewById(R.id.rv_date);
        mViewPager = (CompatViewPager) findViewById(R.id.viewPager);
        mSubjectTv = (TextView) findViewById(R.id.tv_subject);
        mStateIv = (ImageView) findViewById(R.id.iv_state);
        mTaskTv = (TextView) findViewById(R.id.tv_task);
        mMsgTv = (TextView) findViewById(R.id.tv_msg);
        mBottomLayout = findViewById(R.id.layout_bottom);
        mShadowView = findViewById(R.id.view_shadow);
    }

    @Override
    protected void initView() {
        super.initView();
        setTitleTv("预约考场");
        setRightTv("智能预约");

        // Falls back to the raw value when a date is empty; otherwise yyyy-MM-dd is displayed as
        // yyyy.MM.dd.
        String startDate = mStartDate;
        String endDate = mEndDate;
        if (!TextUtils.isEmpty(mStartDate)) {
            startDate = mStartDate.replaceAll("-", ".");
        }
        if (!TextUtils.isEmpty(mEndDate)) {
            endDate = mEndDate.replaceAll("-", ".");
        }

        mSubjectTv.setText(mSubjectName);
        if (mTestState == 1) {
            mStateIv.setImageResource(R.mipmap.ai_base_ic_main_state_doing);
        } else {
            mStateIv.setImageResource(R.mipmap.ai_base_ic_main_state_did);
        }
        mTaskTv.setText(mTestName);

        // Only the number is coloured orange, so a 90-minute exam ends the line with "（时长：90分钟）"
        // with just "90" highlighted.
        SpannableString span = new SpannableString(String.valueOf(mExamDuration));
        span.setSpan(new ForegroundColorSpan(Color.parseColor("#ff7611")), 0, span.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        SpannableStringBuilder builder = new SpannableStringBuilder();
        builder.append(mSubjectName).append(" / ").append(mTeacherName).append(" / ")
                .append(startDate).append(" ~ ").append(endDate).append("（时长：").append(span).append("分钟）");
        mMsgTv.setText(builder);

        // A custom layout manager makes smoothScrollToPosition center the chosen tab, instead of
        // just scrolling until it becomes visible.
        mDateRv.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false) {
            @Override
            public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, final int position) {
                LinearSmoothScroller linearSmoothScroller = new LinearSmoothScroller(recyclerView.getContext()) {
                    // Returns the box centre minus the view centre. For a 0–1000 px box and a tab
                    // at 800–1000, that is 500 − 900 = −400, so the tab moves 400 px left to sit
                    // centred.
                    @Override
                    public int calculateDtToFit(int viewStart, int viewEnd, int boxStart, int boxEnd, int snapPreference) {
                        // 此处返回的是目标view的中心点距离recyclerview中心点的横向距离
                        return (boxStart + (boxEnd - boxStart) / 2) - (viewStart + (viewEnd - viewStart) / 2);
                    }

                    // A fixed 0.3 ms per pixel regardless of density, so a 1000 px scroll takes
                    // about 300 ms.
                    @Override
                    protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
                        return 0.3f;// 返回滑动一个pixel需要多少毫秒
                    }
                };
                linearSmoothScroller.setTargetPosition(position);
                startSmoothScroll(linearSmoothScroller);
            }
        });
        mDateAdapter = new AppointmentDateAdapter();
        mDateRv.setAdapter(mDateAdapter);

        // The pager adapter is created here but only attached in loadData, after setData has given
        // it the date list.
        mAdapter = new AppointmentPagerAdapter(getSupportFragmentManager());
    }

    @Override
    protected void setListener() {
        super.setListener();
        mDateRv.addOnItemTouchListener(new OnItemClickListener(mDateRv) {
            @Override
            public boolean onItemClick(RecyclerView.ViewHolder vh) {
                // Tapping the selected tab is not consumed. Any other tap only moves the pager,
                // and onPageSelected then updates the strip, so both stay in sync through one
                // path.
                int position = vh.getLayoutPosition();
                if (position == mPosition) {
                    return false;
                }
                mViewPager.setCurrentItem(position);
                return true;
            }
        });

        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Hides the bottom bar while a page is mid-swipe. Once the offset is 0, the bar's
                // visibility depends on whether a room is selected.
                if (positionOffset != 0) {
                    showBottomOrNot(false, false);
                } else {
                    showBottomOrNot(true, true);
                }
            }

            @Override
            public void onPageSelected(int position) {
                // Reached both by swipes and by setCurrentItem from a tab tap; the guard stops a
                // repeated selection from redoing the updates.
                if (position == mPosition) {
                    return;
                }
                // The adapter is called with inverseCurrentIndex before setCurrent gets the new
                // index. Then mPosition, the tab highlight and the centring scroll follow.
                mAdapter.inverseCurrentIndex();
                mAdapter.setCurrent(position);
                mPosition = position;
                mDateAdapter.setCurrentIndex(position);
                mDateRv.smoothScrollToPosition(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        findViewById(R.id.tv_cancel).setOnClickListener(this);
        findViewById(R.id.tv_ensure).setOnClickListener(this);
        View layout_drag = findViewById(R.id.layout_drag);
        layout_drag.setOnClickListener(this);
        // The drag layout is clickable through this activity, and DragFloatAction also drives the
        // tv_tip text next to it.
        mDragFloatAction = new DragFloatAction(layout_drag, (TextView) findViewById(R.id.tv_tip));
        mDragFloatAction.setOnDragFloatEventListener(new DragFloatAction.OnDragFloatEventListener() {
            @Override
            public void onDragFloatClick() {
                // Marks the helper as opened by the user, so a later EVENT_seat_ok does not open
                // the result screen from here.
                goToHelper();
                mIsOpenHelper = true;
            }
        });

        // A static listener that keeps a reference to this activity; onDestroy sets it back to
        // null.
        GetAvailableOrderInfo.setOnOrderSeatStateChangeListener(new GetAvailableOrderInfo.OnOrderSeatStateChangeListener() {
            @Override
            public void onOrderSeatStateChange(boolean availableState) {
                // When seats become available, nothing happens if the float ball is already shown;
                // otherwise the dialog is shown, built once on first use. When they become
                // unavailable, the ball is hidden.
                if (availableState) {
                    if (mDragFloatAction.isShow()) {
                        return;
                    }
                    if (mHelperDialog == null) {
                        mHelperDialog = new OpenHelperDialog(mActivity);
                        mHelperDialog.setOnOpenHelperClickListener(new OpenHelperDialog.OnOpenHelperClickListener() {
                            @Override
                            public void onOpenHelperClick() {
                                goToHelper();
                                mIsOpenHelper = true;
                                mDragFloatAction.setShow(true);
                            }

                            @Override
                            public void onUnCare() {
                                // Declining still shows the float ball, together with its tip, so
                                // the helper stays reachable.
                                mDragFloatAction.setShow(true);
                                mDragFloatAction.setShowTip();
                            }
                        });
                    }
                    mHelperDialog.show();
                } else {
                    mDragFloatAction.setShow(false);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        if (id == R.id.tv_cancel) {
            // Cancel calls inverseCurrentIndex on the adapter, then recomputes the bar from
            // whether a room is still selected.
            mAdapter.inverseCurrentIndex();
            showBottomOrNot(true, true);
        } else if (id == R.id.tv_ensure) {
            // A null place id means no room has been chosen on the current page, so the dialog is
            // not opened.
            if (mAdapter.getSelectedPlaceId() == null) {
                ToastUtil.info("请先选择考场");
                return;
            }
            // The dialog and its listener are created once. onEnsure reads the selected id at
            // confirm time, so a later change of selection is respected.
            if (mEnsureDialog == null) {
                mEnsureDialog = new AppointmentEnsureDialog(mActivity);
                mEnsureDialog.setOnAppointmentEnsureListener(new AppointmentEnsureDialog.OnAppointmentEnsureListener() {
                    @Override
                    public void onEnsure() {
                        String selectedPlaceId = mAdapter.getSelectedPlaceId();
                        order(selectedPlaceId);
                    }
                });
            }
            mEnsureDialog.show();

            /*place*/
            Place place = mAdapter.getSelectPlace();
            DurationPlace durationPlace = mAdapter.getSelectDuration();
            String placeTitle = place.getRoomName();
            placeTitle = TextUtils.isEmpty(placeTitle) ? "" : placeTitle;
            String placeAddress = place.getRoomAddress();
            placeTitle = placeTitle + (TextUtils.isEmpty(placeAddress) ? "" : ("（" + placeAddress + "）"));
            // The date comes from mDateList at mPosition with dots instead of dashes, followed by
            // two spaces and the chosen time slot.
            String placeMsg = mDateList.get(mPosition).replaceAll("-", ".");
            placeMsg = placeMsg + "  " + durationPlace.getTimeString_();
            mEnsureDialog.setMsg(placeTitle, placeMsg);
        }
    }

    @Override
    protected void onRightClick() {
        // Passes the same exam extras this screen received on to the smart-booking screen.
        Intent intent = new Intent(this, AppointmentIntellectActivity.class);
        intent.putExtra("TestId", mTestId);
        intent.putExtra("TestName", mTestName);
        intent.putExtra("SubjectName", mSubjectName);
        intent.putExtra("TeacherName", mTeacherName);
        intent.putExtra("StartDate", mStartDate);
        intent.putExtra("EndDate", mEndDate);
        intent.putExtra("TestState", mTestState);
        intent.putExtra("ExamDuration", mExamDuration);
        startActivity(intent);
    }

    private void goToHelper() {
        Intent intent = new Intent(mActivity, AppointmentHelperActivity.class);
        intent.putExtra("TestId", mTestId);
        // Passes the latest helper id, which is empty if the notification is off.
        intent.putExtra("SeatHelpID", mSeatHelpID);
        intent.putExtra("TestName", mTestName);
        intent.putExtra("SubjectName", mSubjectName);
        intent.putExtra("TeacherName", mTeacherName);
        intent.putExtra("StartDate", mStartDate);
        intent.putExtra("EndDate", mEndDate);
        intent.putExtra("IsOpenHelper", true); // 由本Activity进入helper,是 ”已开启助手“
        startActivity(intent);
    }

    @Override
    protected void loadData() {
        // Must run before setData, because setData receives mDateList, which createDate builds
        // from scratch.
        createDate();

        // The IOrder callback lets a page ask for the bottom bar to be re-evaluated after its
        // selection changes.
        mAdapter.setData(mTestId, mExamDuration, mDateList, new IOrder() {
            @Override
            public void requestShowOrNot() {
                showBottomOrNot(true, true);
            }
        });
        mViewPager.setAdapter(mAdapter);
    }

    private void createDate() {
        mDateList = new ArrayList<>();
        ArrayList<CharSequence> tabList = new ArrayList<>();
        Date start = Util.parseDate(mStartDate, "yyyy-MM-dd");
        Date end = Util.parseDate(mEndDate, "yyyy-MM-dd");

        Calendar startAide = Calendar.getInstance();
        Date now = new Date();
        // If the start date is already past, counting begins at the current moment, time of day
        // included, so no earlier days appear.
        startAide.setTime(start.getTime() < now.getTime() ? now : start);

        Calendar endAide = Calendar.getInstance();
        endAide.setTime(end);
        // Adding one day makes the end date inclusive. For a start of Mon 00:00 and an end of Wed
        // 00:00 the limit is Thu 00:00, so the loop yields Mon, Tue and Wed. Starting from Tue
        // 10:00 yields Tue and Wed. If the end is before the start, both lists stay empty.
        endAide.add(Calendar.DAY_OF_MONTH, 1);

        while (startAide.before(endAide)) {
            String date = Util.formatDate(startAide.getTime(), "yyyy-MM-dd");
            mDateList.add(date);

            String month_day = Util.formatDate(startAide.getTime(), "MM-dd");
            String week = "";
            // Maps Calendar.DAY_OF_WEEK to its Chinese weekday label for the second line of the
            // tab.
            int dayOfWeek = startAide.get(Calendar.DAY_OF_WEEK);
            switch (dayOfWeek) {
                case Calendar.SUNDAY:
                    week = "周日";
                    break;
                case Calendar.MONDAY:
                    week = "周一";
                    break;
                case Calendar.TUESDAY:
                    week = "周二";
                    break;
                case Calendar.WEDNESDAY:
                    week = "周三";
                    break;
                case Calendar.THURSDAY:
                    week = "周四";
                    break;
                case Calendar.FRIDAY:
                    week = "周五";
                    break;
                case Calendar.SATURDAY:
                    week = "周六";
                    break;
            }
            SpannableStringBuilder builder = new SpannableStringBuilder();
            SpannableString monthSpan = new SpannableString(month_day);
            // Each tab shows two lines, the month-day at 13dp and the weekday at 9dp; the true
            // flag makes the sizes dip.
            monthSpan.setSpan(new AbsoluteSizeSpan(13, true), 0, monthSpan.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            SpannableString weekSpan = new SpannableString(week);
            weekSpan.setSpan(new AbsoluteSizeSpan(9, true), 0, weekSpan.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            CharSequence tabSpan = builder.append(monthSpan).append("\n").append(weekSpan);

            tabList.add(tabSpan);
            startAide.add(Calendar.DAY_OF_YEAR, 1);
        }
        // tabList and mDateList are filled in the same loop, so the tab at index i always matches
        // the page date at index i.
        mDateList.trimToSize();
        tabList.trimToSize();
        mDateAdapter.notifyData(tabList);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Along with unregistering, this clears the static seat listener and recycles the float
        // ball, so none of them keep calling into this finished activity.
        EventBus.unregister("TARGET_Student_AppointmentActivity", this);
        GetAvailableOrderInfo.setOnOrderSeatStateChangeListener(null);
        if (mDragFloatAction != null) {
            mDragFloatAction.recycle();
        }
    }

    @Override
    public boolean isEventAlive() {
        // Events are handled only until finish() has been called.
        return !isFinishing();
    }

    @Override
    public EventBus.EventHandle onEventHandle(EventBus.EventHandle event) {
        if (event != null) {
            String name = event.event;
            if (TextUtils.equals(name, "EVENT_finish")) {
                finish();
            } else if (TextUtils.equals(name, "EVENT_seat_helper_state")) {
                // The extra is cast to String; an empty value turns the notification off and shows
                // the tip again.
                mSeatHelpID = (String) event.extra; // 记录最新seatHelperID
                if (TextUtils.isEmpty(mSeatHelpID)) {
                    // 用户关闭了无座位通知
                    mDragFloatAction.setOpen(false);
                    mDragFloatAction.setShowTip();
                } else {
                    // 用户开启了无座位通知
                    mDragFloatAction.setOpen(true);
                }
            } else if (TextUtils.equals(name, "EVENT_finish_seat_helper")) {
                mIsOpenHelper = false;
            } else if (TextUtils.equals(name, "EVENT_seat_ok")) {
                // A seat-ok event is ignored while the helper is open, and it only triggers a
                // lookup when its test id matches this exam.
                if (mIsOpenHelper) {
                    return null;
                }
                String testID = (String) event.extra;
                if (TextUtils.equals(testID, mTestId)) {
                    getOrderOkInfo(testID);
                }
            }
        }
        // Every branch returns null; no reply event is produced.
        return null;
    }

    /**
     * 预约座位
     */
    private void order(String RoomID) {
        // The loading dialog is shown before the request, and both callbacks dismiss it.
        mLoadDialog.setMsg("正在预约...");
        mLoadDialog.show();

        // The OrderRoom and its callback are built on the first booking and reused for later
        // attempts.
        if (mOrderRoom == null) {
            mOrderRoom = new OrderRoom();
            mOrderRoom.setCallback(new OnResultCallback<OrderOk, String>() {
                @Override
                public void onSuccess(OrderOk info, Object extra) {
                    mLoadDialog.dismiss();
                    goToOk(info);
                }

                @Override
                public void onFailure(String reason) {
                    ToastUtil.fail(reason);
                    mLoadDialog.dismiss();
                    // Room data is reloaded only when a network is available. The bar is hidden
                    // because the refresh may clear the current selection.
                    if (NetworkState.hasNetwork(mActivity)) {
                        // 预约失败后刷新考场数据
                        mAdapter.refresh();
                        showBottomOrNot(false, false);
                    }
                }

                @Override
                public boolean isCancel() {
                    return false;
                }
            });
        }
        // Arguments are sent in the order token, room id, test id.
        mOrderRoom.request(Constant.sSystemAddress, new String[]{Constant.sToken, RoomID, mTestId});
    }

    /**
     * 成功后，再次请求，完善订单信息
     */
    private void getOrderOkInfo(String testID) {
        mLoadDialog.setMsg("加载中...");
        mLoadDialog.show();

        // A new request object is made for each call. Its arguments are the test id followed by
        // the token, which is the reverse of OrderRoom's order.
        FindStudentOrderFulter findStudentOrderFulter = new FindStudentOrderFulter();
        findStudentOrderFulter.setCallback(new OnResultCallback<OrderFulter, String>() {
            @Override
            public void onSuccess(OrderFulter info, Object extra) {
                mLoadDialog.dismiss();
                // The booking details come from the extra cast to OrderOk; the OrderFulter info
                // itself is not used.
                OrderOk orderOk = (OrderOk) extra;
                goToOk(orderOk);
            }

            @Override
            public void onFailure(String reason) {
                mLoadDialog.dismiss();
            }

            @Override
            public boolean isCancel() {
                return false;
            }
        });

        findStudentOrderFulter.request(Constant.sSystemAddress, new String[]{testID, Constant.sToken});
    }

    private void goToOk(OrderOk orderOk) {
        // Tells the appointment list and search screens to refresh, then opens the success screen
        // and finishes, so Back does not return here.
        EventBus.post("TARGET_Student_AppointmentFragment");
        EventBus.post("TARGET_Student_AppointmentSearchActivity");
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
     * @param animation 为true时按是否已选考场决定显示
     * @param request   animation为false时是否显示
     */
    private void showBottomOrNot(boolean animation, boolean request) {
        // With animation true, the bar and shadow follow whether a room is selected, and request
        // is ignored. With animation false, request alone decides, so (false, false) always hides
        // them. INVISIBLE keeps their layout space.
        if (animation) {
            String placeId = mAdapter.getSelectedPlaceId();
            if (placeId == null) {
                mBottomLayout.setVisibility(View.INVISIBLE);
                mShadowView.setVisibility(View.INVISIBLE);
            } else {
                mBottomLayout.setVisibility(View.VISIBLE);
                mShadowView.setVisibility(View.VISIBLE);
            }
        } else {
            if (request) {
                mBottomLayout.setVisibility(View.VISIBLE);
                mShadowView.setVisibility(View.VISIBLE);
            } else {
                mBottomLayout.setVisibility(View.INVISIBLE);
                mShadowView.setVisibility(View.INVISIBLE);
            }
        }
    }
}
