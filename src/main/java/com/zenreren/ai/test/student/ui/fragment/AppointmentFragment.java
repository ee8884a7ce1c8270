/*
 * Lists the student's test appointments page by page and lets each row start a test, open a
 * booking screen, cancel a booking or open a helper screen. Filters chosen in the
 * ScreenAppointment dialog are kept in fields, and call() sends them with the page number; the
 * reply arrives in onSuccess or onFailure. loadData does not send a request itself; it triggers
 * the refresh layout, and the request goes out from onRefresh, which resets to the first page, or
 * from onLoadMore, which asks for the next page. An event posted to this fragment's EventBus
 * target reloads the list at once if the fragment is resumed; otherwise it sets
 * mIsRefreshOnReceiver so that onResume reloads. Cancelling a booking reloads the list afterwards,
 * and so does a refused time-conflict check that carries a message.
 */
package com.zenreren.ai.test.student.ui.fragment;

import android.content.Intent;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.MotionEvent;

import androidx.recyclerview.widget.RecyclerView;

import com.zenreren.ai.test.base.base.BaseMainFragment;
import com.zenreren.ai.test.base.base.EventBus;
import com.zenreren.ai.test.base.bean.StuScreen;
import com.zenreren.ai.test.base.lib.Constant;
import com.zenreren.ai.test.base.lib.ToastUtil;
import com.zenreren.ai.test.base.lib.Util;
import com.zenreren.ai.test.base.net.OnResultCallback;
import com.zenreren.ai.test.base.widget.LoadDialog;
import com.zenreren.ai.test.base.widget.OnItemClickListener;
import com.zenreren.ai.test.base.widget.ScreenDataAdapter;
import com.zenreren.ai.test.examination.ui.ReadyActivity;
import com.zenreren.ai.test.student.bean.TestBaseInfo;
import com.zenreren.ai.test.student.call.CancelOrderRoom;
import com.zenreren.ai.test.student.call.CheckExamTimeConflict;
import com.zenreren.ai.test.student.call.GetAStudentOrderInfo;
import com.zenreren.ai.test.student.ui.activity.AppointmentActivity;
import com.zenreren.ai.test.student.ui.activity.AppointmentHelperActivity;
import com.zenreren.ai.test.student.ui.adapter.AppointmentAdapter;
import com.zenreren.ai.test.student.widget.AppointmentCancelDialog;
import com.zenreren.ai.test.student.widget.ScreenAppointment;
import com.scwang.smartrefresh.layout.api.RefreshLayout;

import java.util.ArrayList;
import java.util.Date;

/**
 * Acts as the result callback for the order-list request, the filter dialog's callback and an
 * EventBus handler, so all three lead back into the same fields and list.
 */
public class AppointmentFragment extends BaseMainFragment implements OnResultCallback<GetAStudentOrderInfo.Result, String>, ScreenAppointment.IAppointmentCallback, EventBus.OnEventHandleCallback {
    private static final int PAGE_FIRST = 1;
    /**
     * Page size sent with every request; paging ends when the loaded item count equals the
     * server's total, not when a page comes back short.
     */
    private static final int PAGE_SIZE = 10;

    private GetAStudentOrderInfo mGetAStudentOrderInfo;
    private AppointmentAdapter mAdapter;
    /**
     * Current filter values; an empty string means no filter on that field, which matches the "全部"
     * entry at position 0 of each filter list.
     */
    private String mSubjectId = "";
    private String mTestState = "";
    private String mStartTime = "";
    private String mEndTime = "";
    private String mOrderState = "";
    private String mFindContent = "";
    /**
     * Number of the next page to ask for; it advances only after a non-empty page arrives, so a
     * failed or empty load-more asks for the same page again.
     */
    private int mCurrentPage = PAGE_FIRST;
    private ScreenAppointment mScreenAppointment;
    /**
     * Test-state entries exactly as shown in the filter dialog, including the leading "全部" entry;
     * createScreenData fills it and onAppointmentSelected reads it by position.
     */
    private ArrayList<ScreenDataAdapter.ScreenData> mTestStatusList;

    // 刷新
    private boolean mIsRefreshOnReceiver;

    // 取消订单
    private CancelOrderRoom mCancelOrderRoom;
    private AppointmentCancelDialog mCancelDialog;
    /**
     * Busy dialog shared by the time-conflict check and the cancel request; it is built
     * non-cancelable, so it stays up until a callback dismisses it.
     */
    private LoadDialog mLoadDialog;

    @Override
    protected void initData() {
        super.initData();
        // One request object is reused for every page, and its results come back to this
        // fragment's onSuccess and onFailure.
        mGetAStudentOrderInfo = new GetAStudentOrderInfo();
        mGetAStudentOrderInfo.setCallback(this);
        // onDestroy undoes this registration with the same target string.
        EventBus.register("TARGET_Student_AppointmentFragment", this);
        mLoadDialog = new LoadDialog.Builder(getActivity()).setCancelable(false).build();
    }

    @Override
    protected void initView() {
        super.initView();
        mAdapter = new AppointmentAdapter();
        mRecyclerView.setAdapter(mAdapter);
    }

    @Override
    protected void setListener() {
        super.setListener();

        // A tap is resolved from the row's two codes: outsideRoomBtn drives the test action and
        // operateCode drives the order action. The variable what ends up as 0 for the test action,
        // 1 for the order action, or -1 for nothing.
        mRecyclerView.addOnItemTouchListener(new OnItemClickListener(mRecyclerView) {

            // These rects are reused on every tap to hold the two buttons' on-screen bounds.
            Rect rectOrder = new Rect();
            Rect rectTest = new Rect();

            @Override
            public boolean onItemClick(RecyclerView.ViewHolder vh, MotionEvent event) {
                // While the adapter is in its null state, the tap is not consumed.
                if (mAdapter.isNull()) {
                    return false;
                }
                int position = vh.getLayoutPosition();
                TestBaseInfo testBaseInfo = mAdapter.getItem(position);
                int outsideRoomBtn = testBaseInfo.getOutsideRoomBtn();
                int operateCode = testBaseInfo.getOperateCode();
                int what = -1;
                // When both codes differ from -1, both buttons count, and the raw screen point of
                // the touch is tested against each button's global visible rect. For example, a
                // touch at raw (300, 800) that lies inside tv_btn_order's rect gives what = 1, and
                // a touch outside both rects leaves what at -1.
                if (outsideRoomBtn != -1 && operateCode != -1) {
                    AppointmentAdapter.ViewHolder viewHolder = (AppointmentAdapter.ViewHolder) vh;
                    viewHolder.tv_btn_test.getGlobalVisibleRect(rectTest);
                    viewHolder.tv_btn_order.getGlobalVisibleRect(rectOrder);
                    int eventX = (int) event.getRawX();
                    int eventY = (int) event.getRawY();
                    if (rectOrder.contains(eventX, eventY)) {
                        what = 1;
                    } else if (rectTest.contains(eventX, eventY)) {
                        what = 0;
                    }
                } else if (outsideRoomBtn == -1) {
                    if (operateCode != -1) {
                        what = 1;
                    }
                } else {
                    what = 0;
                }
                switch (what) {
                    case 0:
                        // For the test action, -2 is not consumed, and both 0 and 1 start the
                        // conflict check. Only 1 is later passed to ReadyActivity as a true flag.
                        if (outsideRoomBtn == -2) {
                            return false;
                        }
                        if (outsideRoomBtn == 0 || outsideRoomBtn == 1) {
                            checkExamTimeAndStart(testBaseInfo);
                            return true;
                        }
                        return false;
                    case 1:
                        // operateCode 0 opens AppointmentActivity with the test's dates, names,
                        // state and duration as extras.
                        if (operateCode == 0) {
                            Intent intent = new Intent(getActivity(), AppointmentActivity.class);
                            intent.putExtra("TestId", testBaseInfo.getExamId());
                            intent.putExtra("StartDate", testBaseInfo.getExamStartDate());
                            intent.putExtra("EndDate", testBaseInfo.getExamEndDate());
                            intent.putExtra("TestName", testBaseInfo.getExamName());
                            intent.putExtra("SubjectName", testBaseInfo.getSubjectName());
                            intent.putExtra("TeacherName", testBaseInfo.getCreaterName());
                            intent.putExtra("TestState", testBaseInfo.getExamState());
                            intent.putExtra("ExamDuration", testBaseInfo.getExamDuration());
                            startActivity(intent);
                            return true;
                        }
                        if (operateCode == 1) {
                            // 取消预约
                            if (mCancelDialog == null) {
                                mCancelDialog = new AppointmentCancelDialog(getActivity());
                                mCancelDialog.setOnAppointmentCancelListener(mCancelListener);
                            }
                            mCancelDialog.show();

                            TestBaseInfo.StudentOrderInfo stuOrderIn = testBaseInfo.getStuOrderIn();

                            // Room name and address are joined as name（address）, and an empty part
                            // is dropped. For example, "A101" with address "East" shows
                            // "A101（East）", and with an empty address it shows just "A101".
                            String orderId = String.valueOf(stuOrderIn.getOrderId());
                            String name = stuOrderIn.getExamRoomName();
                            name = TextUtils.isEmpty(name) ? "" : name;
                            String address = stuOrderIn.getRoomAddress();
                            address = (TextUtils.isEmpty(address) ? "" : "（" + address + "）");
                            name += address;

                            String time = stuOrderIn.getExamStartTime();
                            String endTime = stuOrderIn.getExamEndTime();

                            // Both times are parsed with the pattern "yyyy-MM-dd HH:mm:ss". The
                            // schedule shows the start date and time, a dash, and then only the
                            // end clock time, so the end date is not shown.
                            Date start = Util.parseDate(time, "yyyy-MM-dd HH:mm:ss");
                            Date end = Util.parseDate(endTime, "yyyy-MM-dd HH:mm:ss");
                            String schedule = Util.formatDate(start, "yyyy.MM.dd  HH:mm") + "-" + Util.formatDate(end, "HH:mm");
                            // The dialog receives the row position and the order id together with
                            // the display strings.
                            mCancelDialog.setMsg(position, orderId, name, schedule);
                            return true;
                        }
                        // operateCode 5 opens AppointmentHelperActivity and passes the seat-help
                        // id instead of the exam state and duration.
                        if (operateCode == 5) {
                            Intent intent = new Intent(getActivity(), AppointmentHelperActivity.class);
                            intent.putExtra("TestId", testBaseInfo.getExamId());
                            intent.putExtra("SeatHelpID", testBaseInfo.getSeatHelpID());
                            intent.putExtra("TestName", testBaseInfo.getExamName());
                            intent.putExtra("SubjectName", testBaseInfo.getSubjectName());
                            intent.putExtra("TeacherName", testBaseInfo.getCreaterName());
                            intent.putExtra("StartDate", testBaseInfo.getExamStartDate());
                            intent.putExtra("EndDate", testBaseInfo.getExamEndDate());
                            startActivity(intent);
                            return true;
                        }
                        break;
                }
                // Any other code combination, or a touch outside both buttons, leaves the tap
                // unconsumed.
                return false;
            }
        });
    }

    /**
     * 检测考试时间是否冲突
     * 若不为冲突则进入准备页
     *
     * @param testBaseInfo 详情
     */
    private void checkExamTimeAndStart(final TestBaseInfo testBaseInfo) {
        // A stored photo path containing "Default" stops the start with a warning before any
        // network call. The warning text depends on the host app's package name.
        if (Constant.sPhotoPath != null && Constant.sPhotoPath.contains("Default")) {
            if (getActivity().getPackageName().equals("com.zenreren.ai.test.room")) {
                ToastUtil.warning("请登录电脑端上传本人头像！");
            } else {
                ToastUtil.warning("请上传本人头像！");
            }
            return;
        }
        mLoadDialog.setMsg("正在加载...");
        mLoadDialog.show();
        // A new request and callback are built for each check, and each one captures this row's
        // testBaseInfo.
        CheckExamTimeConflict checkExamTimeConflict = new CheckExamTimeConflict();
        checkExamTimeConflict.setCallback(new OnResultCallback<Boolean, String>() {
            @Override
            public void onSuccess(Boolean result, Object obj) {
                mLoadDialog.dismiss();
                // A true result opens ReadyActivity with the user, the exam id, the network server
                // address from StuScreen, and whether outsideRoomBtn is 1.
                if (result) {
                    StuScreen.ServerAddressAPI addrAPI = StuScreen.sScreen.getServerAddr();
                    ReadyActivity.start(getActivity()
                            , Constant.sUserID
                            , Constant.sUserName
                            , testBaseInfo.getExamId()
                            , addrAPI.getNetServerAddr()
                            , testBaseInfo.getOutsideRoomBtn() == 1);
                    return;
                }
                // A false result that carries a message shows the message and reloads the list;
                // with no message, only the busy dialog closes.
                if (obj != null) {
                    ToastUtil.info(obj.toString());
                    loadData();
                }
            }

            @Override
            public void onFailure(String s) {
                mLoadDialog.dismiss();
                ToastUtil.fail(s);
            }

            @Override
            public boolean isCancel() {
                return false;
            }
        });
        String[] parameter = new String[]{
                Constant.sToken,             // token
                testBaseInfo.getExamId()     // 考试Id
        };
        checkExamTimeConflict.request(Constant.sSystemAddress, parameter);
    }

    @Override
    protected void onScreen() {
        // The filter dialog and its lists are built on first use. Later opens reuse them and only
        // restore the current selection from the stored ids.
        if (mScreenAppointment == null) {
            mScreenAppointment = new ScreenAppointment(getActivity());
            mScreenAppointment.setCallback(this);
            createScreenData();
            mScreenAppointment.show();
        } else {
            mScreenAppointment.setCurrent(mSubjectId, mTestState, mOrderState);
            mScreenAppointment.show();
        }
    }

    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        // Resetting the page and clearing the adapter before the request makes onSuccess treat the
        // reply as a first load.
        mCurrentPage = PAGE_FIRST;
        mAdapter.clear();
        call();
    }

    @Override
    public void onLoadMore(RefreshLayout refreshLayout) {
        // Sends mCurrentPage as it stands; onSuccess has already moved it past the last page
        // received.
        call();
    }

    @Override
    protected void loadData() {
        // Clears the pending-event flag and only asks the refresh layout to auto-refresh; the list
        // request is sent through onRefresh. If the layout is null, nothing reloads.
        mIsRefreshOnReceiver = false;
        if (mRefreshLayout != null){
            mRefreshLayout.autoRefresh();
        }
    }

    private void call() {
        // The parameter array has a fixed order: the filters, then the page size and page number,
        // then the token and a trailing empty string.
        String[] parameter = new String[]{
                mSubjectId,                          // 科目Id
                mTestState,                          // 考试状态
                mStartTime,                          // 开始时间
                mEndTime,                            // 结束时间
                mOrderState,                         // 订座状态
                mFindContent,                        // 学生信息，含学号教考人员姓名
                String.valueOf(PAGE_SIZE),           // page_size
                String.valueOf(mCurrentPage),        // 当前Page
                Constant.sToken, ""                  // Token
        };
        mGetAStudentOrderInfo.request(Constant.sSystemAddress, parameter);
    }

    @Override
    public void onSuccess(GetAStudentOrderInfo.Result result, Object obj) {
        int number = result.getTotalNum();
        ArrayList<TestBaseInfo> lstTBI = result.getLstTBI();
        boolean isNull = lstTBI.isEmpty();

        // On the first page, load-more is turned off when this page already holds the whole total.
        // For example, a total of 7 with 7 rows turns it off, while a total of 25 with 10 rows
        // keeps it on and moves the page to 2.
        if (mCurrentPage == PAGE_FIRST) {
            // 第一次加载
            setTaskNumber(number);
            mRefreshLayout.finishRefresh();
            if (lstTBI.size() == number) {
                mRefreshLayout.setNoMoreData(true);
                mRefreshLayout.setEnableLoadMore(false);
            } else {
                mRefreshLayout.setNoMoreData(false);
                mRefreshLayout.setEnableLoadMore(true);
            }
            // An empty first page puts the adapter into its empty state and leaves the page at 1.
            if (isNull) {
                mAdapter.setNull(false, mMinVisibleHeight);
            } else {
                mAdapter.refreshData(lstTBI);
                mCurrentPage ++;
            }
        } else {
            // 加载更多
            if (!isNull) {
                mAdapter.addData(lstTBI);
            }
            if (mAdapter.getItemCount() == number) {
                mRefreshLayout.finishLoadMoreWithNoMoreData();
            } else {
                mRefreshLayout.finishLoadMore();
            }
            if (!isNull) {
                mCurrentPage ++;
            }
        }
    }

    @Override
    public void onFailure(String s) {
        // The failure may belong to either a refresh or a load-more, so both are finished.
        // No-more-data is cleared so that paging can be tried again.
        mRefreshLayout.finishRefresh();
        mRefreshLayout.setNoMoreData(false);
        mRefreshLayout.finishLoadMore();

        // Uses setNull(true, …) here, whereas an empty first page uses setNull(false, …).
        mAdapter.setNull(true, mMinVisibleHeight);
    }

    @Override
    public boolean isCancel() {
        // Reports cancellation to the request while isOver() is true.
        return isOver();
    }

    private void createScreenData() {
        // 科目
        ArrayList<StuScreen.SubjectVM> lstSubject = StuScreen.sScreen.getLstSubject();
        ArrayList<ScreenDataAdapter.ScreenData> subjectList = new ArrayList<>();
        // Each list starts with a "全部" entry that has an empty id, so dialog position p maps to
        // source index p - 1 for subjects and order states.
        subjectList.add(new ScreenDataAdapter.ScreenData("", "全部"));
        for (int i = 0; i < lstSubject.size(); i++) {
            StuScreen.SubjectVM subject = lstSubject.get(i);
            subjectList.add(new ScreenDataAdapter.ScreenData(subject.getSubjectID(), subject.getSubjectName()));
        }
        // 任务状态
        ArrayList<StuScreen.ExamState> lstTestStatus = StuScreen.sScreen.getLstTestState();
        ArrayList<ScreenDataAdapter.ScreenData> testStatusList = mTestStatusList = new ArrayList<>();
        testStatusList.add(new ScreenDataAdapter.ScreenData("", "全部"));
        for (int i = 0; i < lstTestStatus.size(); i++) {
            StuScreen.ExamState state = lstTestStatus.get(i);
            // State code 2 is left out of the filter list, so onAppointmentSelected reads the
            // code from this list (kept in mTestStatusList), not from getLstTestState().
            if (state.getStateCode() == 2) {
                continue;
            }
            testStatusList.add(new ScreenDataAdapter.ScreenData(String.valueOf(state.getStateCode()), state.getStateName()));
        }
        // 预约状态
        ArrayList<StuScreen.ExamState> lstAppointmentStatus = StuScreen.sScreen.getLstOrderState();
        ArrayList<ScreenDataAdapter.ScreenData> appointmentStatusList = new ArrayList<>();
        appointmentStatusList.add(new ScreenDataAdapter.ScreenData("", "全部"));
        for (int i = 0; i < lstAppointmentStatus.size(); i++) {
            StuScreen.ExamState status = lstAppointmentStatus.get(i);
            appointmentStatusList.add(new ScreenDataAdapter.ScreenData(String.valueOf(status.getStateCode()), status.getStateName()));
        }

        // All three lists go to the dialog at once, and mTestStatusList keeps a reference to the
        // second one for onAppointmentSelected.
        mScreenAppointment.setData(subjectList, testStatusList, appointmentStatusList);
    }

    @Override
    public void onAppointmentSelected(int subjectPos, int testStatusPos, int appointmentStatusPos) {
        // These locals shadow the filter fields, so this. refers to the stored values. Position 0
        // in any list leaves the matching value empty.
        String mSubjectId = "";
        String mTestState = "";
        String mOrderState = "";
        if (subjectPos > 0) {
            StuScreen.SubjectVM subject = StuScreen.sScreen.getLstSubject().get(subjectPos - 1);
            mSubjectId = subject.getSubjectID();
        }
        if (testStatusPos > 0) {
            mTestState = mTestStatusList.get(testStatusPos).getId();
        }
        if (appointmentStatusPos > 0) {
            StuScreen.ExamState state = StuScreen.sScreen.getLstOrderState().get(appointmentStatusPos - 1);
            mOrderState = String.valueOf(state.getStateCode());
        }
        // An unchanged selection returns without reloading; otherwise the new values are stored
        // and the list reloads through loadData.
        if (TextUtils.equals(this.mSubjectId, mSubjectId) && TextUtils.equals(this.mTestState, mTestState) && TextUtils.equals(this.mOrderState, mOrderState)) {
            return;
        }
        if (!TextUtils.equals(this.mSubjectId, mSubjectId)) {
            this.mSubjectId = mSubjectId;
        }
        if (!TextUtils.equals(this.mTestState, mTestState)) {
            this.mTestState = mTestState;
        }
        if (!TextUtils.equals(this.mOrderState, mOrderState)) {
            this.mOrderState = mOrderState;
        }
        loadData();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Handles, with one reload, any event that was received while the fragment was not
        // resumed.
        if (mIsRefreshOnReceiver) {
            loadData();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.unregister("TARGET_Student_AppointmentFragment", this);
    }

    @Override
    public boolean isEventAlive() {
        // Tells the EventBus that the handler is alive until isOver() turns true.
        return !isOver();
    }

    @Override
    public EventBus.EventHandle onEventHandle(EventBus.EventHandle rcv) {
        // When resumed, an event reloads at once unless a reload is already pending; otherwise the
        // flag defers the reload to onResume.
        if (isResumed()) {
            if (!mIsRefreshOnReceiver) {
                loadData();
            }
        } else {
            mIsRefreshOnReceiver = true;
        }
        return null;
    }

    // 取消报名监听
    private AppointmentCancelDialog.OnAppointmentCancelListener mCancelListener = new AppointmentCancelDialog.OnAppointmentCancelListener() {
        // Position of the row being cancelled, stored on each onCancel.
        int mPosition;

        @Override
        public void onCancel(int position, String orderId) {
            mPosition = position;
            mLoadDialog.setMsg("正在取消...");
            mLoadDialog.show();
            // The cancel request and its callback are created once and reused. Success and failure
            // both close the busy dialog and reload the list, and failure shows the error first.
            if (mCancelOrderRoom == null) {
                mCancelOrderRoom = new CancelOrderRoom();
                mCancelOrderRoom.setCallback(new OnResultCallback<Void, String>() {
                    @Override
                    public void onSuccess(Void result, Object obj) {
                        mLoadDialog.dismiss();
                        loadData();
                    }

                    @Override
                    public void onFailure(String s) {
                        ToastUtil.fail(s);
                        mLoadDialog.dismiss();
                        loadData();
                    }

                    @Override
                    public boolean isCancel() {
                        return false;
                    }
                });
            }
            // The parameters are the token followed by the order id given to onCancel.
            String[] temp = new String[]{Constant.sToken,
                    orderId};
            mCancelOrderRoom.request(Constant.sSystemAddress, temp);
        }
    };
}
