/*
 * Shows recommended exam-room booking plans for one test and lets the student choose one and book
 * it. The intent extras fill the header; then a chain of requests runs in order: best plans, then
 * server time, then the open time slots for the server's date, then extra plans for the first
 * slot. Picking a date reruns the chain from the slot query, and picking a slot reruns only the
 * plan query. The current search date and slot bounds are shared fields that every later request
 * reads. Booking confirms through a dialog, notifies other screens through the event bus, opens
 * the success screen and closes this one.
 */
package com.zenreren.ai.test.student.ui.activity;

import android.content.Intent;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenreren.ai.test.base.base.BaseUiActivity;
import com.zenreren.ai.test.base.base.EventBus;
import com.zenreren.ai.test.base.lib.Constant;
import com.zenreren.ai.test.base.lib.ToastUtil;
import com.zenreren.ai.test.base.lib.Util;
import com.zenreren.ai.test.base.net.OnResultCallback;
import com.zenreren.ai.test.base.view.sticky.StickyRecyclerHeadersDecoration;
import com.zenreren.ai.test.base.view.sticky.StickyRecyclerHeadersTouchListener;
import com.zenreren.ai.test.base.widget.LoadDialog;
import com.zenreren.ai.test.base.widget.Loader;
import com.zenreren.ai.test.base.widget.OnItemClickListener;
import com.zenreren.ai.test.base.widget.ScreenDataAdapter;
import com.zenreren.ai.test.student.R;
import com.zenreren.ai.test.student.bean.OrderOk;
import com.zenreren.ai.test.student.bean.TimeIndex;
import com.zenreren.ai.test.student.bean.intellect.IntellectAppointment;
import com.zenreren.ai.test.student.call.GetBestOrderInfo;
import com.zenreren.ai.test.student.call.GetMoreOrderInfo;
import com.zenreren.ai.test.student.call.GetOpenTimeIndex;
import com.zenreren.ai.test.student.call.GetServerTime;
import com.zenreren.ai.test.student.call.OrderRoom;
import com.zenreren.ai.test.student.ui.adapter.AppointmentIntellectAdapter;
import com.zenreren.ai.test.student.ui.adapter.IIntellect;
import com.zenreren.ai.test.student.widget.AppointmentEnsureDialog;
import com.zenreren.ai.test.student.widget.IntellectDate;
import com.zenreren.ai.test.student.widget.IntellectDuration;
import com.scwang.smartrefresh.layout.util.SmartUtil;

import java.util.ArrayList;
import java.util.Date;

/**
 * Acts as the callback target for the date picker, the slot picker, the adapter's picker-open
 * events and the event bus, so all user choices come back into this one activity.
 */
public class AppointmentIntellectActivity extends BaseUiActivity implements IntellectDate.OnDateSelectedCallback, IntellectDuration.OnDurationSelectedCallback_, AppointmentIntellectAdapter.OnWindowOpenListener, EventBus.OnEventHandleCallback {
    private String mTestId;
    private String mSubjectName;
    private String mTestName;
    private String mStartDate;
    private String mEndDate;
    /**
     * Date sent with the slot and plan queries. It starts as the device's date, is replaced by the
     * date part of the server time, and is later replaced by the date picker's choice.
     */
    private String mSearchDate;
    private TextView mSubjectTv;
    private ImageView mStateIv;
    private TextView mTaskTv;
    private TextView mMsgTv;
    private RecyclerView mRv;

    private AppointmentIntellectAdapter mAdapter;
    private String mTeacherName;
    private Loader mLoader;
    private int mTestState;
    /**
     * Server timestamp, with the date before the first space. It is also passed to the date picker
     * as the start of the pickable range.
     */
    private String mServerTime;
    /**
     * Open slots for the search date. The slot picker's position indexes into this list, and each
     * value has the form "start~end".
     */
    private ArrayList<TimeIndex> mTimeIndexList;
    /**
     * Filter entries for the slot picker, taken from the extra result object of the slot query.
     */
    private ArrayList<ScreenDataAdapter.ScreenData> mScreenDataList;
    private IntellectDate mIntellectDate;
    private LoadDialog mLoadDialog;
    private IntellectDuration mIntellectDuration;
    private View mBottomLayout;
    /**
     * Bounds of the chosen slot, sent with each plan query.
     */
    private String mStartTime;
    private String mEndTime;
    private AppointmentEnsureDialog mEnsureDialog;
    private int mExamDuration;
    /**
     * The request objects are created once and reused, so each callback's isFirst flag lasts
     * across requests.
     */
    private GetMoreOrderInfo mGetMoreOrderInfo;
    private GetOpenTimeIndex mGetOpenTimeIndex;
    private OrderRoom mOrderRoom;
    private View m2TopIv;
    private View mShadowView;

    @Override
    protected void initData() {
        Intent intent = getIntent();
        mTestId = intent.getStringExtra("TestId");
        mStartDate = intent.getStringExtra("StartDate");
        mEndDate = intent.getStringExtra("EndDate");
        mTestName = intent.getStringExtra("TestName");
        mSubjectName = intent.getStringExtra("SubjectName");
        mTeacherName = intent.getStringExtra("TeacherName");
        // Without the extra, the state defaults to 1, which shows the in-progress icon.
        mTestState = intent.getIntExtra("TestState", 1);
        // Fallback search date, used only until the server time arrives.
        mSearchDate = Util.formatDate(new Date(), "yyyy-MM-dd");
        mExamDuration = intent.getIntExtra("ExamDuration", 0);

        // The dialog cannot be cancelled, so the user cannot dismiss it while a request is still
        // running.
        mLoadDialog = new LoadDialog.Builder(this).setCancelable(false).build();

        // Lets onEventHandle receive events posted to this target; the registration is removed in
        // onDestroy.
        EventBus.register("TARGET_Student_AppointmentIntellectActivity", this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.ai_student_activity_appointment_intellect;
    }

    @Override
    protected void findView() {
        super.findView();
        mSubjectTv = findViewById(R.id.tv_subject);
        mStateIv = findViewById(R.id.iv_state);
        mTaskTv = findViewById(R.id.tv_task);
        mMsgTv = findViewById(R.id.tv_msg);
        mRv = findViewById(R.id.rv);
        m2TopIv = findViewById(R.id.iv_2top);
        mBottomLayout = findViewById(R.id.layout_bottom);
        mShadowView = findViewById(R.id.view_shadow);
    }

    @Override
    protected void initView() {
        super.initView();
        setTitleTv("智能预约");

        String startDate = mStartDate;
        String endDate = mEndDate;
        // Every dash becomes a dot, for display only; the raw dates are still passed on to the
        // date picker and the success screen.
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

        // Only the minute count is coloured orange; the surrounding text keeps the default colour.
        SpannableString span = new SpannableString(String.valueOf(mExamDuration));
        span.setSpan(new ForegroundColorSpan(Color.parseColor("#ff7611")), 0, span.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        SpannableStringBuilder spanBuilder = new SpannableStringBuilder();
        // Gives subject / teacher / start ~ end（时长：N分钟）, where N is the highlighted duration.
        spanBuilder.append(mSubjectName).append(" / ").append(mTeacherName).append(" / ").append(startDate).append(" ~ ").append(endDate).append("（时长：").append(span).append("分钟）");
        mMsgTv.setText(spanBuilder);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        mRv.setLayoutManager(layoutManager);

        mAdapter = new AppointmentIntellectAdapter(mRv);
        final StickyRecyclerHeadersDecoration decoration = new StickyRecyclerHeadersDecoration(mAdapter);
        mRv.addItemDecoration(decoration);
        // The decoration caches header views, so any data change must invalidate them or stale
        // headers would be drawn.
        mAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                decoration.invalidateHeaders();
            }
        });

        StickyRecyclerHeadersTouchListener touch = new StickyRecyclerHeadersTouchListener(mRv, decoration);
        touch.setOnHeaderClickListener(new StickyRecyclerHeadersTouchListener.OnHeaderClickListener() {
            @Override
            public void onHeaderClick(View view, int position, long headerId) {
                // The header id is cast to an int and passed to the adapter's click handler; the
                // headers are then invalidated so the header shows its new state.
                mAdapter.onClick((int) headerId);
                decoration.invalidateHeaders();
            }
        });
        mRv.addOnItemTouchListener(touch);

        mAdapter.setOnWindowOpenListener(this);

        mRv.setAdapter(mAdapter);

        mLoader = new Loader(this, findViewById(R.id.layout_load_base));
        // Text shown when the first plan query returns an empty list.
        mLoader.getBuilder().setStateNoData("无预约方案推荐");
    }

    @Override
    protected void setListener() {
        super.setListener();

        mRv.addOnItemTouchListener(new OnItemClickListener(mRv) {
            @Override
            public boolean onItemClick(RecyclerView.ViewHolder vh) {
                int position = vh.getLayoutPosition();
                // View type 1 is a choosable plan: it becomes the current one and the bottom bar
                // follows the selection. Type 3 fetches more plans. Any other type leaves the
                // touch unhandled.
                int type = mAdapter.getItemViewType(position);
                if (type == 1) {
                    mAdapter.setCurrentIndex(position);
                    showBottomOrNot(true, true);
                    return true;
                }
                if (type == 3) {
                    loadMore();
                    return true;
                }
                return false;
            }
        });

        mRv.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {

            }

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView rv, int newState) {
                // The check runs only when the scroll state changes. canScrollVertically(rv, -1)
                // is true when the list is not at its top, and only then is the back-to-top button
                // shown.
                if (SmartUtil.canScrollVertically(rv, -1)) {
                    m2TopIv.setVisibility(View.VISIBLE);
                } else {
                    m2TopIv.setVisibility(View.GONE);
                }
            }
        });

        // A retry from the load view restarts the whole chain from loadData.
        mLoader.setOnLoadStateChangedListener(new Loader.OnLoadStateChangedListener() {
            @Override
            public void onLoad() {
                loadData();
            }

            @Override
            public void onBack() {
                finish();
            }
        });

        findViewById(R.id.tv_cancel).setOnClickListener(this);
        findViewById(R.id.tv_ensure).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        if (id == R.id.tv_cancel) {
            // When inverseCurrentIndex returns false, cancel closes the screen; otherwise the
            // bottom bar is refreshed from the current selection.
            if (!mAdapter.inverseCurrentIndex()) {
                finish();
            } else {
                showBottomOrNot(true, true);
            }
            return;
        }
        if (id == R.id.tv_ensure) {
            String placeId = mAdapter.getSelectedPlaceId();
            // A null place id means no room is chosen, so no dialog is opened.
            if (placeId == null) {
                ToastUtil.info("请先选择考场");
                return;
            }

            // The dialog is built once. Its listener reads the selected place at confirm time, so
            // a change of selection after the first open is still the one booked.
            if (mEnsureDialog == null) {
                mEnsureDialog = new AppointmentEnsureDialog(this);
                mEnsureDialog.setOnAppointmentEnsureListener(new AppointmentEnsureDialog.OnAppointmentEnsureListener() {
                    @Override
                    public void onEnsure() {
                        String placeId = mAdapter.getSelectedPlaceId();
                        order(placeId);
                    }
                });
            }
            mEnsureDialog.show();
            // By this point a place id exists, so the selected item is assumed to be present for
            // the dialog message.
            IntellectAppointment selectItem = mAdapter.getSelectItem();
            String placeDuration = selectItem.getPlace();
            String dateDuration = selectItem.getDuration_();
            mEnsureDialog.setMsg(placeDuration, dateDuration);
            return;
        }
        if (id == R.id.iv_2top) {
            mRv.smoothScrollToPosition(0);
        }
    }

    @Override
    public void onDateOpen() {
        if (mIntellectDate == null) {
            mIntellectDate = new IntellectDate(this);
            mIntellectDate.setDuration(mServerTime, mEndDate);
            mIntellectDate.setOnDateSelectedCallback(this);
        }
        mIntellectDate.show();
    }

    @Override
    public void onDurationOpen() {
        // With fewer than two filter entries there is nothing to pick from, so the picker does not
        // open.
        if (mScreenDataList.size() <= 1) {
            ToastUtil.info("只有一个筛选条件哦~");
            return;
        }
        boolean isFirst = false;
        if (mIntellectDuration == null) {
            mIntellectDuration = new IntellectDuration(this);
            mIntellectDuration.setOnDurationSelectedCallback(this);
            isFirst = true;
        }
        mIntellectDuration.show();
        // Data is pushed only on the first creation; later slot results reach the picker from
        // loadDuration's success callback.
        if (isFirst) {
            mIntellectDuration.notifyData(mScreenDataList);
        }
    }

    @Override
    protected void loadData() {
        mLoader.setLoad();
        GetBestOrderInfo getBestOrderInfo = new GetBestOrderInfo();
        getBestOrderInfo.setCallback(new OnResultCallback<ArrayList<IIntellect>, String>() {
            @Override
            public boolean isCancel() {
                return isFinishing();
            }

            @Override
            public void onSuccess(ArrayList<IIntellect> iIntellects, Object obj) {
                // An empty result ends the chain with the no-data view. Otherwise the plans are
                // shown and the chain moves on to the server time.
                if (iIntellects.isEmpty()) {
                    mLoader.setNoData();
                } else {
                    mAdapter.refreshData(iIntellects);
                    loadServerTime();
                }
            }

            @Override
            public void onFailure(String msg) {
                mLoader.setFail();
            }
        });
        getBestOrderInfo.request(Constant.sSystemAddress, new String[]{Constant.sToken, mTestId});

    }

    private void loadServerTime() {
        GetServerTime getServerTime = new GetServerTime();
        getServerTime.setCallback(new OnResultCallback<String, String>() {
            @Override
            public boolean isCancel() {
                return isFinishing();
            }

            @Override
            public void onSuccess(String s, Object obj) {
                mServerTime = s;
                // The date is taken as everything before the first space; if there is no space,
                // the whole string is used.
                mSearchDate = mServerTime.split(" ")[0];
                loadDuration(mSearchDate);
            }

            @Override
            public void onFailure(String msg) {
                mLoader.setFail();
            }
        });
        getServerTime.request(Constant.sSystemAddress);
    }

    private void loadDuration(String searchDate) {
        if (mGetOpenTimeIndex == null) {
            mGetOpenTimeIndex = new GetOpenTimeIndex();
            mGetOpenTimeIndex.setCallback(new OnResultCallback<ArrayList<TimeIndex>, String>() {
                // Separates the first slot query, during page load, from later ones triggered by
                // the date picker. A first failure shows the full-page failure view; a later
                // failure only closes the dialog and shows a toast.
                boolean isFirst = true;

                @Override
                public boolean isCancel() {
                    return isFinishing();
                }

                @Override
                public void onSuccess(ArrayList<TimeIndex> timeIndices, Object obj) {
                    if (isFirst) {
                        isFirst = false;
                    }
                    mTimeIndexList = timeIndices;
                    // The extra result object is cast to the filter list without a check.
                    mScreenDataList = (ArrayList<ScreenDataAdapter.ScreenData>) obj;
                    // A new slot list always restarts from the first slot and fetches its plans.
                    loadMoreByDuration(0);
                    if (mIntellectDuration != null) {
                        mIntellectDuration.notifyData(mScreenDataList);
                    }


                }

                @Override
                public void onFailure(String msg) {
                    if (isFirst) {
                        mLoader.setFail();
                    } else {
                        mLoadDialog.dismiss();
                        ToastUtil.fail("查询时间段失败~");
                    }
                }
            });
        }
        mGetOpenTimeIndex.request(Constant.sSystemAddress, new String[]{searchDate, Constant.sToken});
    }

    private void loadMore() {
        // The bottom bar is hidden while plans load, whatever is currently selected.
        showBottomOrNot(false, false);

        if (mGetMoreOrderInfo == null) {
            mGetMoreOrderInfo = new GetMoreOrderInfo();
            mGetMoreOrderInfo.setCallback(new OnResultCallback<ArrayList<IIntellect>, String>() {
                boolean isFirst = true;

                @Override
                public boolean isCancel() {
                    return isFinishing();
                }

                @Override
                public void onSuccess(ArrayList<IIntellect> iIntellects, Object obj) {
                    // The second flag is false only on the first success; the list is added in
                    // either case.
                    mAdapter.addData(iIntellects, !isFirst, false);
                    mGetMoreOrderInfo.setOpen(true);
                    mLoadDialog.dismiss();
                    // Only the first success switches the page loader from loading to content.
                    if (isFirst) {
                        isFirst = false;
                        mLoader.setSucceed();
                    }
                }

                @Override
                public void onFailure(String msg) {
                    // On failure an empty list is still added, with both flags true. On the first
                    // request the loader is still set to succeeded, so the best plans already
                    // loaded stay visible.
                    mAdapter.addData(new ArrayList<IIntellect>(), true, true);
                    if (isFirst) {
                        mLoader.setSucceed();
                    }
                    mLoadDialog.dismiss();

                }
            });
        }
        // Reads the current search date and slot bounds, so these must be set before this call.
        mGetMoreOrderInfo.request(Constant.sSystemAddress, new String[]{Constant.sToken, mTestId, mSearchDate, mStartTime, mEndTime});
    }

    @Override
    public void onDateSelected(String date) {
        // The dialog is dismissed later by the plan callbacks or by a failed slot query.
        mLoadDialog.setMsg("获取时间段...");
        mLoadDialog.show();

        // Stored before the slot query so the following plan query uses the new date.
        mSearchDate = date;

        loadDuration(date);
    }

    @Override
    public void onDurationSelected(int position) {
        mLoadDialog.setMsg("获取考场...");
        mLoadDialog.show();
        loadMoreByDuration(position);
    }

    private void loadMoreByDuration(int position) {
        // The slot value must contain "~": "08:00~09:30" gives start "08:00" and end "09:30".
        String[] split = mTimeIndexList.get(position).getValue().split("~");
        mStartTime = split[0];
        mEndTime = split[1];
        // The adapter gets the new date and slot before the plans for them arrive.
        mAdapter.updateDuration(mSearchDate, mStartTime, mEndTime);
        loadMore();
    }

    private void order(String placeId) {

        mLoadDialog.setMsg("正在预约...");
        mLoadDialog.show();

        if (mOrderRoom == null) {
            mOrderRoom = new OrderRoom();
            // The result is never cancelled, so a booking outcome is handled even while the
            // activity is finishing.
            mOrderRoom.setCallback(new OnResultCallback<OrderOk, String>() {
                @Override
                public void onSuccess(OrderOk o, Object obj) {
                    mLoadDialog.dismiss();
                    // Other appointment screens are told to refresh, and the appointment activity
                    // is told to finish, before the success screen opens.
                    EventBus.post("TARGET_Student_AppointmentFragment");
                    EventBus.post("TARGET_Student_AppointmentSearchActivity");
                    EventBus.post("TARGET_Student_AppointmentActivity", new EventBus.EventHandle("EVENT_finish", null));

                    Intent intent = new Intent(AppointmentIntellectActivity.this, AppointmentOkActivity.class);
                    intent.putExtra("TestName", mTestName);
                    intent.putExtra("SubjectName", mSubjectName);
                    intent.putExtra("TeacherName", mTeacherName);
                    intent.putExtra("StartDate", mStartDate);
                    intent.putExtra("EndDate", mEndDate);
                    // The booking result goes to the success screen together with the test
                    // details.
                    intent.putExtra("OrderOk", o);
                    startActivity(intent);

                    finish();
                }

                @Override
                public void onFailure(String msg) {
                    mLoadDialog.dismiss();
                    ToastUtil.fail(msg);
                }

                @Override
                public boolean isCancel() {
                    return false;
                }
            });
        }
        mOrderRoom.request(Constant.sSystemAddress, new String[]{Constant.sToken, placeId, mTestId});
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The loader is created in initView, so the null check covers a destroy before that point.
        if (mLoader != null) {
            mLoader.recycle();
        }

        EventBus.unregister("TARGET_Student_AppointmentIntellectActivity", this);
    }

    // check: follow the current selection; otherwise show or hide as given
    private void showBottomOrNot(boolean check, boolean show) {
        // The bottom bar and its shadow always change together. INVISIBLE keeps their space in the
        // layout.
        if (check) {
            String placeId = mAdapter.getSelectedPlaceId();
            if (placeId != null) {
                mBottomLayout.setVisibility(View.VISIBLE);
                mShadowView.setVisibility(View.VISIBLE);
            } else {
                mBottomLayout.setVisibility(View.INVISIBLE);
                mShadowView.setVisibility(View.INVISIBLE);
            }
        } else if (show) {
            mBottomLayout.setVisibility(View.VISIBLE);
            mShadowView.setVisibility(View.VISIBLE);
        } else {
            mBottomLayout.setVisibility(View.INVISIBLE);
            mShadowView.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public boolean isEventAlive() {
        // Events are delivered only while the activity is not finishing.
        return !isFinishing();
    }

    @Override
    public EventBus.EventHandle onEventHandle(EventBus.EventHandle eventHandle) {
        // Any event posted to this target closes the screen. The guard skips a second finish, and
        // no reply event is returned.
        if (!isFinishing()) {
            finish();
        }
        return null;
    }
}
