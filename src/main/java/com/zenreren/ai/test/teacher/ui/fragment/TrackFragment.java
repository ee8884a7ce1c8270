/*
 * Shows the teacher's own exams as a paged list, filtered by subject, exam type, time and status,
 * and opens the answering or result screen for a tapped row. A refresh resets the page to 1 and
 * clears the adapter, then call() sends the filters, the search text, the paging values, the token
 * and the first-load flag through GetMainTeaOwnExam. onSuccess fills or extends the adapter and
 * advances mCurrentPage only when a page held rows. The ScreenTrack filter panel is built lazily
 * from the shared TeaScreen.sScreen lists and reports picks back through onTrackSelected, which
 * reloads only when a value changed. After the first successful first-page load the fragment
 * registers on EventBus, and an event either reloads at once when the fragment is resumed or sets
 * a flag so that onResume reloads later.
 */
package com.zenreren.ai.test.teacher.ui.fragment;

import android.content.Intent;
import android.text.TextUtils;

import androidx.recyclerview.widget.RecyclerView;

import com.zenreren.ai.test.base.base.BaseMainFragment;
import com.zenreren.ai.test.base.base.EventBus;
import com.zenreren.ai.test.base.bean.TeaScreen;
import com.zenreren.ai.test.base.lib.Constant;
import com.zenreren.ai.test.base.lib.ToastUtil;
import com.zenreren.ai.test.base.net.OnResultCallback;
import com.zenreren.ai.test.base.widget.OnItemClickListener;
import com.zenreren.ai.test.base.widget.ScreenDataAdapter;
import com.zenreren.ai.test.teacher.bean.TestInfoTea;
import com.zenreren.ai.test.teacher.call.GetMainTeaOwnExam;
import com.zenreren.ai.test.teacher.ui.activity.ResultActivity;
import com.zenreren.ai.test.teacher.ui.activity.TestingActivity;
import com.zenreren.ai.test.teacher.ui.adapter.TrackAdapter;
import com.zenreren.ai.test.teacher.widget.ScreenTrack;
import com.scwang.smartrefresh.layout.api.RefreshLayout;

import java.util.ArrayList;

public class TrackFragment extends BaseMainFragment implements
        OnResultCallback<GetMainTeaOwnExam.Result, String>,
        ScreenTrack.ITrackCallback,
        EventBus.OnEventHandleCallback {

    private static final int PAGE_SIZE = 10;
    private static final int PAGE_FIRST = 1;

    /**
     * These filter values go with every request and keep their starting values until the user
     * picks in the panel or the server reports a time condition.
     */
    private String mSubjectId = "-1";
    private String mExamTypeCode = "-1";
    private String mExamStatusCode = "-1";
    private String mTime = "0";
    private String mFindContent = "";

    /**
     * One-based page for the next request; a refresh resets it to PAGE_FIRST, and it is
     * incremented only after a page that held rows.
     */
    private int mCurrentPage = PAGE_FIRST;

    /**
     * Sent as the last request parameter; it stays true only until the first success or the first
     * changed filter.
     */
    private boolean mIsFirst = true;
    // 当收到刷新通知时是否需要直接刷新
    private boolean mIsRefreshOnReceiver;

    private GetMainTeaOwnExam mGetMainTeaOwnExam;
    /**
     * Created on the first onScreen and reused afterwards, so its list data is built only once.
     */
    private ScreenTrack mScreenTrack;

    private TrackAdapter mAdapter;

    @Override
    protected void initData() {
        super.initData();

        mGetMainTeaOwnExam = new GetMainTeaOwnExam();
        // Replies come back to onSuccess and onFailure here, so this must be set before loadData
        // triggers a request.
        mGetMainTeaOwnExam.setCallback(this);
    }

    @Override
    protected void initView() {
        super.initView();

        mAdapter = new TrackAdapter();
        mRecyclerView.setAdapter(mAdapter);
    }

    @Override
    protected void setListener() {
        super.setListener();

        mRecyclerView.addOnItemTouchListener(new OnItemClickListener(mRecyclerView) {
            @Override
            public boolean onItemClick(RecyclerView.ViewHolder vh) {
                // Taps are ignored while the adapter reports its empty state, because there is no
                // real item at the tapped position.
                if (mAdapter.isNull()) {
                    return false;
                }

                int position = vh.getLayoutPosition();

                TestInfoTea data = mAdapter.getItem(position);
                // The row's control code picks the target: 0 opens TestingActivity, 1 opens
                // ResultActivity, and any other value only shows a toast; both screens get the
                // exam id as the "TestId" extra.
                int btnControlCode = data.getBtnControlCode();

                if (btnControlCode == 0) { // 进入作答界面
                    Intent intent = new Intent(getActivity(), TestingActivity.class);
                    intent.putExtra("TestId", data.getExamId());
                    startActivity(intent);
                } else if (btnControlCode == 1) { // 进入结果页
                    Intent intent = new Intent(getActivity(), ResultActivity.class);
                    intent.putExtra("TestId", data.getExamId());
                    startActivity(intent);
                } else {
                    ToastUtil.info("暂无跟踪数据");
                }

                return true;
            }
        });
    }

    @Override
    protected void onScreen() {
        // The first open builds the panel and fills it from TeaScreen.sScreen, and it preselects a
        // time already set from a server condition after show. Later opens restore all four
        // current values through setCurrent, so the panel matches what was last requested.
        if (mScreenTrack == null) {
            mScreenTrack = new ScreenTrack(getActivity());
            mScreenTrack.setCallback(this);
            createScreenData();
            mScreenTrack.show();
            if (!mTime.equals("0")) {
                mScreenTrack.setTime(mTime);
            }
        } else {
            mScreenTrack.setCurrent(mSubjectId, mExamTypeCode, mTime, mExamStatusCode);
            mScreenTrack.show();
        }
    }

    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        // Refresh starts over from page 1 and empties the list before the request, so onSuccess
        // treats the reply as the first page.
        mCurrentPage = PAGE_FIRST;
        mAdapter.clear();
        call();
    }

    @Override
    public void onLoadMore(RefreshLayout refreshLayout) {
        // Load more reuses mCurrentPage, which the last page with rows has already advanced.
        call();
    }

    @Override
    protected void loadData() {
        // An explicit load clears the pending-reload flag, so onResume will not load a second
        // time.
        mIsRefreshOnReceiver = false;
        mRefreshLayout.autoRefresh();
    }

    private void call() {
        // The parameters are positional, so changing their order changes what each slot carries.
        String[] params = {
                mSubjectId,
                mExamTypeCode,
                mExamStatusCode,
                mTime,
                mFindContent,
                String.valueOf(mCurrentPage),
                String.valueOf(PAGE_SIZE),
                Constant.sToken,
                String.valueOf(mIsFirst)
        };

        mGetMainTeaOwnExam.request(Constant.sSystemAddress, params);
    }

    @Override
    public void onSuccess(GetMainTeaOwnExam.Result result, Object o) {
        int conditionCode = result.getConditionCode();
        // A positive condition code is a one-based index into the time list. For example, code 2
        // takes getTimeType().get(1), and its value becomes mTime for later requests and for the
        // panel.
        if (conditionCode > 0) {
            TeaScreen.TimeInfo timeInfo = TeaScreen.sScreen.getTimeType().get(conditionCode - 1);
            mTime = timeInfo.getValue();
        }

        mIsFirst = false;

        final int total = result.getTotalNum();
        ArrayList<TestInfoTea> testInfos = result.getLstTestInfo();
        final boolean isEmpty = testInfos.isEmpty();

        // On the first page load more is turned off when this page already holds every row. For
        // example, 7 rows of total 7 disables it, while 10 rows of 25 keeps it on.
        if (mCurrentPage == PAGE_FIRST) {
            setTaskNumber(total);

            mRefreshLayout.finishRefresh();
            if (testInfos.size() == total) {
                mRefreshLayout.setNoMoreData(true);
                mRefreshLayout.setEnableLoadMore(false);
            } else {
                mRefreshLayout.setNoMoreData(false);
                mRefreshLayout.setEnableLoadMore(true);
            }

            if (!isEmpty) {
                mAdapter.refreshData(testInfos);
                mCurrentPage++;
            } else {
                // An empty first page shows the adapter's empty state and does not advance the
                // page, so the next request asks for page 1 again.
                mAdapter.setNull(false, mMinVisibleHeight);
            }

            // Registration happens only here, so events arrive only after a first page has loaded;
            // each later first-page success calls register again with the same key.
            EventBus.register("TARGET_Teacher_TrackFragment", this);
        } else {
            if (!isEmpty) {
                mAdapter.addData(testInfos);
            }

            // Later pages end load more with no more data once the adapter count reaches total,
            // for example 10 + 10 + 5 = 25 of 25.
            if (mAdapter.getItemCount() == total) {
                mRefreshLayout.finishLoadMoreWithNoMoreData();
            } else {
                mRefreshLayout.finishLoadMore();
            }

            // The page advances only when rows arrived, so an empty page is requested again on the
            // next load more.
            if (!isEmpty) {
                mCurrentPage++;
            }
        }
    }

    @Override
    public void onFailure(String s) {
        // A failure ends both refresh and load more and puts the adapter into its empty state with
        // the flag set to true.
        mRefreshLayout.finishRefresh();
        mRefreshLayout.setNoMoreData(false);
        mRefreshLayout.finishLoadMore();
        mAdapter.setNull(true, mMinVisibleHeight);
    }

    @Override
    public boolean isCancel() {
        return isOver();
    }

    private void createScreenData() {
        // Each of the four TeaScreen lists is mapped to id and label pairs in the same order,
        // because onTrackSelected reads the chosen values back from those lists by position. Time
        // entries use value as the id and key as the label.
        ArrayList<TeaScreen.SubjectInfo> subjects = TeaScreen.sScreen.getSubject();
        ArrayList<ScreenDataAdapter.ScreenData> subjectList = new ArrayList<>();
        for (int i = 0; i < subjects.size(); i++) {
            TeaScreen.SubjectInfo subject = subjects.get(i);
            subjectList.add(new ScreenDataAdapter.ScreenData(subject.getSubjectID(), subject.getSubjectName()));
        }


        ArrayList<TeaScreen.TestType> types = TeaScreen.sScreen.getExamType();
        ArrayList<ScreenDataAdapter.ScreenData> typeList = new ArrayList<>();
        for (int i = 0; i < types.size(); i++) {
            TeaScreen.TestType type = types.get(i);
            typeList.add(new ScreenDataAdapter.ScreenData(String.valueOf(type.getExamTypeCode()), type.getExamTypeName()));
        }


        ArrayList<TeaScreen.TimeInfo> time = TeaScreen.sScreen.getTimeType();
        ArrayList<ScreenDataAdapter.ScreenData> timeList = new ArrayList<>();
        for (int i = 0; i < time.size(); i++) {
            TeaScreen.TimeInfo timeInfo = time.get(i);
            timeList.add(new ScreenDataAdapter.ScreenData(timeInfo.getValue(), timeInfo.getKey()));
        }


        ArrayList<TeaScreen.TestStatus> statuses = TeaScreen.sScreen.getExamStatus();
        ArrayList<ScreenDataAdapter.ScreenData> statusList = new ArrayList<>();
        for (int i = 0; i < statuses.size(); i++) {
            TeaScreen.TestStatus status = statuses.get(i);
            statusList.add(new ScreenDataAdapter.ScreenData(String.valueOf(status.getExamStatusCode()), status.getExamStatusName()));
        }

        mScreenTrack.setData(subjectList, typeList, timeList, statusList);
    }

    @Override
    public void onTrackSelected(int subjectPos, int examTypePos, int timePos, int statusPot) {
        // The positions index the same lists that createScreenData used. If all four resulting
        // values equal the current ones, nothing is reloaded.
        String subjectId = TeaScreen.sScreen.getSubject().get(subjectPos).getSubjectID();
        String examTypeCode = String.valueOf(TeaScreen.sScreen.getExamType().get(examTypePos).getExamTypeCode());
        String time = TeaScreen.sScreen.getTimeType().get(timePos).getValue();
        String examStatusCode = String.valueOf(TeaScreen.sScreen.getExamStatus().get(statusPot).getExamStatusCode());
        if (TextUtils.equals(mSubjectId, subjectId)
                && TextUtils.equals(mExamTypeCode, examTypeCode)
                && TextUtils.equals(mTime, time)
                && TextUtils.equals(mExamStatusCode, examStatusCode)) {
            return;
        }

        // A changed filter also clears the first-load flag before loadData starts the refresh.
        mIsFirst = false;
        if (!TextUtils.equals(mSubjectId, subjectId)) {
            mSubjectId = subjectId;
        }
        if (!TextUtils.equals(mExamTypeCode, examTypeCode)) {
            mExamTypeCode = examTypeCode;
        }
        if (!TextUtils.equals(mTime, time)) {
            mTime = time;
        }
        if (!TextUtils.equals(mExamStatusCode, examStatusCode)) {
            mExamStatusCode = examStatusCode;
        }

        loadData();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Uses the same key that onSuccess registered with.
        EventBus.unregister("TARGET_Teacher_TrackFragment", this);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs the reload that onEventHandle deferred while the fragment was not resumed.
        if (mIsRefreshOnReceiver) {
            loadData();
        }
    }

    @Override
    public boolean isEventAlive() {
        // The registration counts as live while isOver() is false.
        return !isOver();
    }

    @Override
    public EventBus.EventHandle onEventHandle(EventBus.EventHandle event) {
        // Any event under this key leads to a reload: at once when the fragment is resumed,
        // otherwise it is deferred to onResume; the handler always returns null.
        if (isResumed()) {
            loadData();
        } else {
            mIsRefreshOnReceiver = true;
        }

        return null;
    }
}
