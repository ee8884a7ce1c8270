/*
 * Searches the student's exam tasks by keyword and lists them page by page in a refreshable list,
 * backed by a GetAStudentOrderInfo request. A refresh resets the page counter and clears the
 * adapter, and each success appends rows and moves to the next page until the total is reached.
 * Taps on a row are hit-tested against its two buttons. Depending on the row's outsideRoomBtn and
 * operateCode, a tap opens booking, cancels a booking through a dialog, opens seat help, or checks
 * for a time conflict before starting the exam. Events on this activity's EventBus key trigger a
 * refresh, either immediately while resumed or deferred to the next onResume.
 */
package com.zenreren.ai.test.student.ui.activity;

import android.content.Intent;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.MotionEvent;

import androidx.recyclerview.widget.RecyclerView;

import com.zenreren.ai.test.base.base.BaseSearchActivity;
import com.zenreren.ai.test.base.base.EventBus;
import com.zenreren.ai.test.base.bean.StuScreen;
import com.zenreren.ai.test.base.lib.Constant;
import com.zenreren.ai.test.base.lib.ToastUtil;
import com.zenreren.ai.test.base.lib.Util;
import com.zenreren.ai.test.base.net.OnResultCallback;
import com.zenreren.ai.test.base.widget.LoadDialog;
import com.zenreren.ai.test.base.widget.OnItemClickListener;
import com.zenreren.ai.test.examination.ui.ReadyActivity;
import com.zenreren.ai.test.student.R;
import com.zenreren.ai.test.student.bean.TestBaseInfo;
import com.zenreren.ai.test.student.call.CancelOrderRoom;
import com.zenreren.ai.test.student.call.CheckExamTimeConflict;
import com.zenreren.ai.test.student.call.GetAStudentOrderInfo;
import com.zenreren.ai.test.student.ui.adapter.AppointmentAdapter;
import com.zenreren.ai.test.student.widget.AppointmentCancelDialog;
import com.scwang.smartrefresh.layout.api.RefreshLayout;

import java.util.ArrayList;
import java.util.Date;

public class AppointmentSearchActivity extends BaseSearchActivity
        implements OnResultCallback<GetAStudentOrderInfo.Result, String>, EventBus.OnEventHandleCallback {
    /**
     * Built once in initData with this activity as callback, and reused for every page request.
     */
    private GetAStudentOrderInfo mGetAStudentOrderInfo;
    private AppointmentAdapter mAdapter;
    private boolean mIsResume;
    /**
     * Set when an event asks for a refresh while the activity is not resumed; onResume consumes it
     * and clears it.
     */
    private boolean mIsRefreshOnReceiver;
    private String mSubjectId = "";
    private String mTestState = "";
    private String mStartTime = "";
    private String mEndTime = "";
    private String mOrderState = "";
    private String mFindContent = "";
    /**
     * Page index sent in the next request; it stays one past the last page that returned rows.
     */
    private int mCurrentPage = PAGE_FIRST;
    private static final int PAGE_FIRST = 1;
    private static final int PAGE_SIZE = 10;

    private CancelOrderRoom mCancelOrderRoom;
    private LoadDialog mLoadDialog;
    private AppointmentCancelDialog mAppointmentCancelDialog;
    /**
     * Remembers the row position in its own field because the CancelOrderRoom callback is created
     * only once, on the first cancel. That callback reads the position when the result arrives. On
     * success the row's order info is cleared and its operateCode is set to 0, so it redraws as
     * bookable. An event is also posted to the appointment fragment's key.
     */
    private AppointmentCancelDialog.OnAppointmentCancelListener mCancelListener = new AppointmentCancelDialog.OnAppointmentCancelListener() {
        int position;

        @Override
        public void onCancel(int cancelPosition, String orderId) {
            position = cancelPosition;
            if (mCancelOrderRoom == null) {
                mCancelOrderRoom = new CancelOrderRoom();
                mCancelOrderRoom.setCallback(new OnResultCallback<Void, String>() {
                    @Override
                    public void onSuccess(Void result, Object extra) {
                        TestBaseInfo baseInfo = mAdapter.getItem(position);
                        if (baseInfo != null) {
                            baseInfo.setStuOrderIn(null);
                            baseInfo.setOperateCode(0);
                            mAdapter.notifyItemChanged(position);
                        }
                        EventBus.post("TARGET_Student_AppointmentFragment");
                    }

                    @Override
                    public void onFailure(String failure) {
                        ToastUtil.fail(failure);
                    }

                    @Override
                    public boolean isCancel() {
                        return false;
                    }
                });
            }
            // Request arguments are the token followed by the order id, in that order.
            String[] strings = new String[2];
            strings[0] = Constant.sToken;
            strings[1] = orderId;
            mCancelOrderRoom.request(Constant.sSystemAddress, strings);
        }
    };

    @Override
    protected void initData() {
        super.initData();
        mGetAStudentOrderInfo = new GetAStudentOrderInfo();
        mGetAStudentOrderInfo.setCallback(this);
        // Registered under this key here and unregistered under the same key in onDestroy; events
        // posted to this key reach onEventHandle.
        EventBus.register("TARGET_Student_AppointmentSearchActivity", this);
        // Non-cancelable loading dialog, reused by checkExamTimeAndStart while the conflict check
        // runs.
        mLoadDialog = new LoadDialog.Builder(this).setCancelable(false).build();
    }

    @Override
    protected void initView() {
        super.initView();
        setHint("输入考试名称的关键字");
        mAdapter = new AppointmentAdapter();
        mRecyclerView.setAdapter(mAdapter);

        mLoader.getBuilder().setStateNoData("抱歉，没有找到相关的考试任务")
                .setStateNoDataResId(R.mipmap.ai_base_ic_load_null_main);
    }

    @Override
    protected String getRecordName() {
        return "com.zenreren.ai.test.student.ui.activity.AppointmentSearchActivity";
    }

    @Override
    protected void setListener() {
        super.setListener();
        mRecyclerView.addOnItemTouchListener(new OnItemClickListener(mRecyclerView) {
            // Rectangles are reused across taps and refilled from each row's buttons before the
            // hit test.
            Rect rectOrder = new Rect();
            Rect rectTest = new Rect();

            @Override
            public boolean onItemClick(RecyclerView.ViewHolder vh, MotionEvent e) {
                // With an empty adapter there is no row to resolve, so the tap is not handled.
                if (mAdapter.isNull())
                    return false;

                int position = vh.getLayoutPosition();
                TestBaseInfo baseInfo = mAdapter.getItem(position);
                int outsideRoomBtn = baseInfo.getOutsideRoomBtn();
                int operateCode = baseInfo.getOperateCode();

                int type = -1;//区分点击（预约、考试、取消预约...）
                // The value of type picks the action: 1 for the booking button, 0 for the exam
                // button. When both buttons can show, the raw touch point is tested against each
                // button's global visible rectangle, with the booking button checked first. If
                // outsideRoomBtn is -1, only the booking button counts, and only when operateCode
                // is not -1. Any other case means the exam button alone. For example,
                // outsideRoomBtn -1 with operateCode 1 gives type 1, which opens the cancel
                // dialog.
                if (outsideRoomBtn != -1 && operateCode != -1) {
                    AppointmentAdapter.ViewHolder holder = (AppointmentAdapter.ViewHolder) vh;
                    holder.tv_btn_test.getGlobalVisibleRect(rectTest);
                    holder.tv_btn_order.getGlobalVisibleRect(rectOrder);

                    int x = (int) e.getRawX();
                    int y = (int) e.getRawY();
                    if (rectOrder.contains(x, y)) {
                        type = 1;
                    } else if (rectTest.contains(x, y)) {
                        type = 0;
                    }

                } else if (outsideRoomBtn == -1) {//不显示考试按钮
                    if (operateCode != -1) {
                        type = 1;
                    }
                } else {
                    type = 0;
                }

                switch (type) {
                    case 1://预约或取消预约
                        // operateCode 0 opens AppointmentActivity with the exam's id, dates,
                        // names, state and duration as extras.
                        if (operateCode == 0) {//预约
                            Intent intent = new Intent(mActivity, AppointmentActivity.class);
                            intent.putExtra("TestId", baseInfo.getExamId());
                            intent.putExtra("StartDate", baseInfo.getExamStartDate());
                            intent.putExtra("EndDate", baseInfo.getExamEndDate());
                            intent.putExtra("TestName", baseInfo.getExamName());
                            intent.putExtra("SubjectName", baseInfo.getSubjectName());
                            intent.putExtra("TeacherName", baseInfo.getCreaterName());
                            intent.putExtra("TestState", baseInfo.getExamState());
                            intent.putExtra("ExamDuration", baseInfo.getExamDuration());
                            startActivity(intent);

                        } else if (operateCode == 1) {//已预约。取消预约
                            // The dialog is created lazily and wired to mCancelListener once. It
                            // is shown first and then filled with the row position, order id, room
                            // text and time range.
                            if (mAppointmentCancelDialog == null) {
                                mAppointmentCancelDialog = new AppointmentCancelDialog(mActivity);
                                mAppointmentCancelDialog.setOnAppointmentCancelListener(mCancelListener);
                            }
                            mAppointmentCancelDialog.show();

                            TestBaseInfo.StudentOrderInfo orderInfo = baseInfo.getStuOrderIn();
                            String orderId = String.valueOf(orderInfo.getOrderId());
                            String examRoom = orderInfo.getExamRoomName();
                            String roomAddress = orderInfo.getRoomAddress();
                            // Room text follows the same rule as the result screen: an empty name
                            // becomes "" and a non-empty address is wrapped in full-width
                            // parentheses.
                            if (TextUtils.isEmpty(examRoom))
                                examRoom = "";
                            if (TextUtils.isEmpty(roomAddress))
                                roomAddress = "";
                            else
                                roomAddress = "（" + roomAddress + "）";
                            String room = examRoom + roomAddress;

                            String startTime = orderInfo.getExamStartTime();
                            String endTime = orderInfo.getExamEndTime();
                            // Both times are parsed as yyyy-MM-dd HH:mm:ss. The start is
                            // reformatted with its date and HH:mm, the end with HH:mm only, giving
                            // one line such as a dotted date, then 09:00-10:30.
                            Date st = Util.parseDate(startTime, "yyyy-MM-dd HH:mm:ss");
                            Date et = Util.parseDate(endTime, "yyyy-MM-dd HH:mm:ss");
                            String appTime = Util.formatDate(st, "yyyy.MM.dd  HH:mm") + "-"
                                    + Util.formatDate(et, "HH:mm");

                            mAppointmentCancelDialog.setMsg(position, orderId, room, appTime);

                        } else if (operateCode == 5) {
                            Intent intent = new Intent(mActivity, AppointmentHelperActivity.class);
                            intent.putExtra("TestId", baseInfo.getExamId());
                            intent.putExtra("SeatHelpID", baseInfo.getSeatHelpID());
                            intent.putExtra("TestName", baseInfo.getExamName());
                            intent.putExtra("SubjectName", baseInfo.getSubjectName());
                            intent.putExtra("TeacherName", baseInfo.getCreaterName());
                            intent.putExtra("StartDate", baseInfo.getExamStartDate());
                            intent.putExtra("EndDate", baseInfo.getExamEndDate());
                            startActivity(intent);
                        } else {
                            // Any other operateCode leaves the tap unhandled and returns false.
                            return false;
                        }
                        break;

                    case 0://进入考试
                        // Only outsideRoomBtn values 0 and 1 can start the exam; -2 and any other
                        // value return false.
                        if (outsideRoomBtn == -2) {
                            return false;
                        } else if (outsideRoomBtn != 0 && outsideRoomBtn != 1) {
                            return false;
                        }
                        checkExamTimeAndStart(baseInfo);

                        break;
                    default:
                        return false;
                }
                return true;
            }
        });
    }

    @Override
    protected void loadDataFirstPage(String findContent) {
        // Saves the keyword that call() sends as findContent, then enables and starts a refresh.
        mFindContent = findContent;
        mRefreshLayout.setEnableRefresh(true);
        mRefreshLayout.autoRefresh();
    }

    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        // The page index is reset, the old rows are cleared and the loader is set to the succeeded
        // state before the first-page request goes out.
        mCurrentPage = PAGE_FIRST;
        mAdapter.clear();
        mLoader.setSucceed();
        call();
    }

    @Override
    public void onLoadMore(RefreshLayout refreshLayout) {
        // Requests mCurrentPage as it stands, since a successful non-empty page has already
        // advanced it.
        call();
    }

    private void call() {
        // Arguments are positional: the filters first, then page size and index, then the token.
        // The filters are all empty strings unless set elsewhere, and slot 9 is always empty.
        String[] strings = new String[10];
        strings[0] = mSubjectId;//subjectId
        strings[1] = mTestState;//examState
        strings[2] = mStartTime;//begTime
        strings[3] = mEndTime;//endTime
        strings[4] = mOrderState;//orderState
        strings[5] = mFindContent;//findContent
        strings[6] = String.valueOf(PAGE_SIZE);//pageSize
        strings[7] = String.valueOf(mCurrentPage);//pageIndex
        strings[8] = Constant.sToken;
        strings[9] = "";
        mGetAStudentOrderInfo.request(Constant.sSystemAddress, strings);
    }

    @Override
    public void onSuccess(GetAStudentOrderInfo.Result result, Object extra) {
        // size is the server's total count across all pages, not the length of this page.
        int size = result.getTotalNum();
        ArrayList<TestBaseInfo> lstTBI = result.getLstTBI();
        boolean isEmpty = lstTBI.isEmpty();

        if (mCurrentPage == PAGE_FIRST) {
            mRefreshLayout.finishRefresh();
            // On the first page, load-more is turned off when this page already holds the total.
            // For example, a total of 7 with 7 rows returned disables it. A total of 25 with 10
            // rows keeps it on, and the page index becomes 2.
            if (lstTBI.size() == size) {
                mRefreshLayout.setNoMoreData(true);
                mRefreshLayout.setEnableLoadMore(false);
            } else {
                mRefreshLayout.setNoMoreData(false);
                mRefreshLayout.setEnableLoadMore(true);
            }
            if (!isEmpty) {
                mAdapter.refreshData(lstTBI);
                mCurrentPage++;
            } else {
                // An empty first page switches the loader to its no-data state, and the page index
                // stays at 1.
                mLoader.setNoData();
            }

        } else {
            if (!isEmpty)
                mAdapter.addData(lstTBI);

            // Later pages compare the adapter's running count with the total. With 25 in total, 20
            // loaded after page 2 just finishes loading, and page 3 bringing 5 more ends with no
            // more data.
            if (mAdapter.getItemCount() == size) {
                mRefreshLayout.finishLoadMoreWithNoMoreData();
            } else {
                mRefreshLayout.finishLoadMore();
            }

            // The page index advances only when rows arrived, so an empty page is requested again
            // on the next load-more.
            if (!isEmpty)
                mCurrentPage++;
        }
    }

    @Override
    public void onFailure(String failure) {
        // Both refresh and load-more are stopped whichever one was running. A failure while still
        // on page 1 shows the loader's fail state; a later page only shows a toast.
        mRefreshLayout.finishRefresh();
        mRefreshLayout.setNoMoreData(false);
        mRefreshLayout.finishLoadMore();
        if (mCurrentPage == PAGE_FIRST) {
            mLoader.setFail();
        } else {
            ToastUtil.fail(failure);
        }
    }

    @Override
    public boolean isCancel() {
        // Reports cancellation once the activity is finishing.
        return isFinishing();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Tracks whether the activity is in the foreground, so onEventHandle can choose between
        // refreshing now and deferring.
        mIsResume = true;
        if (mIsRefreshOnReceiver) {
            mIsRefreshOnReceiver = false;
            mRefreshLayout.setEnableRefresh(true);
            mRefreshLayout.autoRefresh();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        mIsResume = false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.unregister("TARGET_Student_AppointmentSearchActivity", this);
    }

    @Override
    public boolean isEventAlive() {
        return !isFinishing();
    }

    @Override
    public EventBus.EventHandle onEventHandle(EventBus.EventHandle eventHandle) {
        // A null event always marks a refresh for the next resume. Otherwise the event's extra is
        // read as a key, and a refresh happens only when the adapter holds a matching item: at
        // once if resumed, or on the next onResume if not. The handler always returns null.
        if (eventHandle == null) {
            mIsRefreshOnReceiver = true;
        } else {
            String eventKey = (String) eventHandle.extra;
            if (mAdapter.findById(eventKey)) {
                if (mIsResume) {
                    mRefreshLayout.setEnableRefresh(true);
                    mRefreshLayout.autoRefresh();
                } else {
                    mIsRefreshOnReceiver = true;
                }
            }
        }
        return null;
    }

    private void checkExamTimeAndStart(TestBaseInfo testBaseInfo) {
        mLoadDialog.setMsg("正在加载...");
        mLoadDialog.show();

        // A new CheckExamTimeConflict is built on each call and sent the token and the exam id.
        // Its callback always dismisses the loading dialog before acting.
        CheckExamTimeConflict checkExamTimeConflict = new CheckExamTimeConflict();
        checkExamTimeConflict.setCallback(new OnResultCallback<Boolean, String>() {
            @Override
            public void onSuccess(Boolean isAllow, Object extra) {
                mLoadDialog.dismiss();
                // When allowed, ReadyActivity is started with the user id and name, the exam id
                // and the screen's net server address. It also gets a flag that is true only when
                // outsideRoomBtn is 1.
                if (isAllow) {
                    StuScreen.ServerAddressAPI addressAPI = StuScreen.sScreen.getServerAddr();
                    ReadyActivity.start(mActivity, Constant.sUserID, Constant.sUserName, testBaseInfo.getExamId(),
                            addressAPI.getNetServerAddr(), testBaseInfo.getOutsideRoomBtn() == 1);
                } else {
                    // When not allowed and the extra carries a message, that message is shown and
                    // loadData() is called; with a null extra nothing else happens.
                    if (extra != null) {
                        ToastUtil.info(extra.toString());
                        loadData();
                    }
                }
            }

            @Override
            public void onFailure(String failure) {
                mLoadDialog.dismiss();
                ToastUtil.fail(failure);
            }

            @Override
            public boolean isCancel() {
                return false;
            }
        });
        String[] strings = new String[2];
        strings[0] = Constant.sToken;
        strings[1] = testBaseInfo.getExamId();
        checkExamTimeConflict.request(Constant.sSystemAddress, strings);
    }
}
