/*
 * Shows the student's score list as expandable task groups, fetched page by page through
 * GetStuAllScore with the current subject, exam state and time-range filters. A pull-to-refresh or
 * loadData() resets to page 1 and clears the list; load-more asks for the next page, and onSuccess
 * fills the adapter and advances mCurrentPage. The ScreenResult dialog reports new filter indexes,
 * which are mapped back to ids in StuScreen.sScreen before a reload. After the first page loads,
 * the fragment registers on EventBus; an event reloads at once if the fragment is resumed,
 * otherwise it sets a flag that onResume acts on.
 */
package com.zenreren.ai.test.student.ui.fragment;

import android.content.Intent;
import android.text.TextUtils;

import androidx.recyclerview.widget.RecyclerView;

import com.zenreren.ai.test.base.base.BaseMainFragment;
import com.zenreren.ai.test.base.base.EventBus;
import com.zenreren.ai.test.base.bean.StuScreen;
import com.zenreren.ai.test.base.lib.Constant;
import com.zenreren.ai.test.base.net.OnResultCallback;
import com.zenreren.ai.test.base.widget.OnItemClickListener;
import com.zenreren.ai.test.base.widget.ScreenDataAdapter;
import com.zenreren.ai.test.student.bean.StuAllScoreAPI;
import com.zenreren.ai.test.student.call.GetStuAllScore;
import com.zenreren.ai.test.student.ui.adapter.ResultAdapter;
import com.zenreren.ai.test.student.widget.ScreenResult;
import com.zenreren.ai.test.subject.ui.StuResultDetailActivity;
import com.scwang.smartrefresh.layout.api.RefreshLayout;

import java.util.ArrayList;

//学生端成绩-成绩列表
public class ResultFragment extends BaseMainFragment
        implements OnResultCallback<GetStuAllScore.Result, String>, ScreenResult.IResultCallback, EventBus.OnEventHandleCallback {
    private static final int PAGE_SIZE = 10;
    private static final int PAGE_FIRST = 1;

    private String mSubjectId = ""; //科目id
    private String mTestState = ""; //考试状态
    private String mFindContent = ""; //搜索关键字
    /**
     * "-1" for both means no time range; onResultSelected sets them from the chosen StuScreen date
     * entry or back to "-1".
     */
    private String mStartTime = "-1", mEndTime = "-1"; //开始时间和结束时间，表示考试时间
    /**
     * Next page to request: reset to 1 by onRefresh and advanced by onSuccess only when a page
     * came back non-empty, so an empty page is asked for again on the next load-more.
     */
    private int mCurrentPage = PAGE_FIRST;
    /**
     * Holds the selected duration index as text, "0" meaning all; compared in onResultSelected and
     * handed back to the dialog by onScreen.
     */
    private String mDurationState = "0";

    private ResultAdapter mAdapter;
    private ScreenResult mScreenResult;
    private GetStuAllScore mGetStuAllScore;
    /**
     * Set when an event arrives while the fragment is not resumed, so onResume reloads; loadData
     * clears it.
     */
    private boolean mIsRefreshOnReceiver;

    @Override
    protected void initData() {
        super.initData();

        mGetStuAllScore = new GetStuAllScore();
        mGetStuAllScore.setCallback(this);
    }

    @Override
    protected void initView() {
        super.initView();

        mAdapter = new ResultAdapter();
        mRecyclerView.setAdapter(mAdapter);
    }

    @Override
    protected void setListener() {
        super.setListener();
        mRecyclerView.addOnItemTouchListener(new OnItemClickListener(mRecyclerView) {
            @Override
            public boolean onItemClick(RecyclerView.ViewHolder holder) {
                // While the adapter is in its null state there are no real rows, so the click is
                // not consumed.
                if (mAdapter.isNull())
                    return false;

                int pos = holder.getLayoutPosition();
                int type = mAdapter.getItemViewType(pos);
                // A type-0 row is a task header; tapping it expands or collapses its results and
                // the click counts as handled.
                if (type == 0) { //任务
                    mAdapter.openOrCloseTask(pos);
                } else {
                    StuAllScoreAPI api = mAdapter.getTaskResult(pos).getStuAllScoreAPI();
                    StuAllScoreAPI.ScoreInfo info = mAdapter.getTestResult(pos).getScoreInfo();
                    // The detail screen opens only if the score is published, the paper is no
                    // longer unmarked (0) or being marked (1), and a paperId exists; each failed
                    // check returns false so the click is not consumed.
                    if (api.getShowScore() == 0) //分数未公布
                        return false;

                    int isMarking = info.getIsMarking(); //是否批阅
                    if (isMarking == 0) //未批阅
                        return false;
                    if (isMarking == 1) //正在批阅
                        return false;

                    if (TextUtils.isEmpty(info.getPaperId())) //paperId 没有值
                        return false;

                    Intent intent = new Intent(getActivity(), StuResultDetailActivity.class);
                    intent.putExtra("TestId", api.getExamId());
                    intent.putExtra("PaperId", info.getPaperId());
                    startActivity(intent);
                }

                return true;
            }
        });
    }

    //筛选
    @Override
    protected void onScreen() {
        // The dialog and its option lists are built once from StuScreen.sScreen; on later opens
        // only the selection is reset to the filters now applied.
        if (mScreenResult == null) {
            mScreenResult = new ScreenResult(getActivity());
            mScreenResult.setCallback(this);
            createScreenData();
            mScreenResult.show();
        } else {
            mScreenResult.setCurrent(mSubjectId, mTestState, mDurationState);
            mScreenResult.show();
        }
    }

    @Override
    public void onRefresh(RefreshLayout layout) {
        // A refresh restarts at page 1 and empties the list before asking, so onSuccess treats the
        // answer as the first page.
        mCurrentPage = PAGE_FIRST;
        mAdapter.clear();

        mGetStuAllScore.setIndex(-1);
        call();
    }

    @Override
    public void onLoadMore(RefreshLayout layout) {
        // Load-more keeps mCurrentPage as is, since onSuccess already moved it past the last page
        // received.
        mGetStuAllScore.setIndex(mAdapter.getItemCount() - 1);
        call();
    }

    @Override
    protected void loadData() {
        //手动设置为不在广播接收器里刷新数据
        mIsRefreshOnReceiver = false;

        //主动触发用户下拉刷新操作
        mRefreshLayout.autoRefresh();
    }

    private void call() {
        // The order is fixed: token, subject id, exam state, keyword, start time, end time, page
        // size, page number.
        String[] params = {
                Constant.sToken,
                mSubjectId,
                mTestState,
                mFindContent,
                mStartTime,
                mEndTime,
                String.valueOf(PAGE_SIZE),
                String.valueOf(mCurrentPage)
        };
        mGetStuAllScore.request(Constant.sSystemAddress, params);
    }

    @Override
    public void onSuccess(GetStuAllScore.Result result, Object o) {
        int totalNum = result.getTotalNum();
        ArrayList<StuAllScoreAPI> list = result.getLstAllScore();
        ArrayList temp = (ArrayList) o;
        // Emptiness and counts come from the result list, while the adapter is fed the separate
        // list passed as o.
        boolean isNull = list.isEmpty();

        // Example: with 25 tasks in all and a page size of 10, page 1 returns 10, so 10 != 25
        // keeps load-more enabled and mCurrentPage becomes 2; a first page holding every task
        // disables load-more.
        if (mCurrentPage == PAGE_FIRST) {
            setTaskNumber(totalNum);

            mRefreshLayout.finishRefresh();

            if (list.size() == totalNum) {
                mRefreshLayout.setNoMoreData(true);
                mRefreshLayout.setEnableLoadMore(false);
            } else {
                mRefreshLayout.setNoMoreData(false);
                mRefreshLayout.setEnableLoadMore(true);
            }

            if (isNull == false) {
                mAdapter.refreshData(temp);
                mCurrentPage++;
            } else {
                // An empty first page puts the adapter in its null state with false, whereas
                // onFailure passes true.
                mAdapter.setNull(false, mMinVisibleHeight);
            }

            EventBus.register("TARGET_Student_ResultFragment", this);
        } else {
            if (isNull == false)
                mAdapter.addData(temp);

            // Paging ends when the adapter's task count reaches the server total, e.g. 10 + 10 + 5
            // = 25.
            if (mAdapter.getTaskCount() == totalNum) {
                mRefreshLayout.finishLoadMoreWithNoMoreData();
            } else {
                mRefreshLayout.finishLoadMore();
            }

            if (isNull == false)
                mCurrentPage++;
        }
    }

    @Override
    public void onFailure(String msg) {
        // Both the refresh and the load-more indicators are stopped, since either kind of request
        // may have failed.
        mRefreshLayout.finishRefresh();
        mRefreshLayout.setNoMoreData(false);
        mRefreshLayout.finishLoadMore();
        mAdapter.setNull(true, mMinVisibleHeight);
    }

    @Override
    public boolean isCancel() {
        // Reports isOver(), which tells the request whether this fragment has finished.
        return isOver();
    }

    //初始化筛选数据
    private void createScreenData() {
        //科目
        ArrayList<StuScreen.SubjectVM> lstSubject = StuScreen.sScreen.getLstSubject();
        // Every option list starts with a "全部" entry, so dialog index 0 means no filter and index
        // n maps to source item n - 1.
        ArrayList<ScreenDataAdapter.ScreenData> subjectData = new ArrayList<>();
        subjectData.add(new ScreenDataAdapter.ScreenData("", "全部"));
        for (int i = 0; i < lstSubject.size(); i++) {
            StuScreen.SubjectVM subject = lstSubject.get(i);
            subjectData.add(new ScreenDataAdapter.ScreenData(subject.getSubjectID(), subject.getSubjectName()));
        }

        //考试状态
        ArrayList<StuScreen.ExamState> lstTestState = StuScreen.sScreen.getLstTestState();
        ArrayList<ScreenDataAdapter.ScreenData> testStateData = new ArrayList<>();
        testStateData.add(new ScreenDataAdapter.ScreenData("", "全部"));
        for (int i = 0; i < lstTestState.size(); i++) {
            StuScreen.ExamState state = lstTestState.get(i);
            testStateData.add(new ScreenDataAdapter.ScreenData(String.valueOf(state.getStateCode()), state.getStateName()));
        }

        //时间段
        ArrayList<StuScreen.ScoreSearchDate> lstDate = StuScreen.sScreen.getLstDate();
        ArrayList<ScreenDataAdapter.ScreenData> dateData = new ArrayList<>();
        // Duration options use their 1-based position as id, with "0" for all; for example the
        // third date entry (i = 2) gets id "3", and choosing index 3 reads getLstDate().get(2).
        dateData.add(new ScreenDataAdapter.ScreenData("0", "全部"));
        for (int i = 0; i < lstDate.size(); i++) {
            StuScreen.ScoreSearchDate date = lstDate.get(i);
            dateData.add(new ScreenDataAdapter.ScreenData(String.valueOf(i + 1), date.getDateName()));
        }

        mScreenResult.setData(subjectData, testStateData, dateData);
    }

    @Override
    public void onResultSelected(int subjectIndex, int stateIndex, int durationIndex) {
        //0表示全部，大于0才对应列表中的项
        String subjectId = "";
        String testState = "";
        if (subjectIndex > 0) {
            // Example: subjectIndex 2 picks getLstSubject().get(1), skipping the leading "全部"
            // entry.
            subjectId = StuScreen.sScreen.getLstSubject().get(subjectIndex - 1).getSubjectID();
        }
        if (stateIndex > 0) {
            testState = String.valueOf(StuScreen.sScreen.getLstTestState().get(stateIndex - 1).getStateCode());
        }
        String durationState = String.valueOf(durationIndex);

        //检查条件是否有变化
        boolean subjectChanged = TextUtils.equals(mSubjectId, subjectId);
        boolean testStateChanged = TextUtils.equals(mTestState, testState);
        boolean durationChanged = TextUtils.equals(mDurationState, durationState);
        if (subjectChanged && testStateChanged && durationChanged)
            return;

        //条件不同时才修改
        if (subjectChanged == false)
            mSubjectId = subjectId;
        if (testStateChanged == false)
            mTestState = testState;
        if (durationChanged == false)
            mDurationState = durationState;

        // The time range is recomputed only when the duration changed, either from the chosen date
        // entry or back to "-1" for all.
        if (durationChanged == false) { //时间段不同时才修改时间
            if (durationIndex > 0) {
                StuScreen.ScoreSearchDate date = StuScreen.sScreen.getLstDate().get(durationIndex - 1);
                mStartTime = date.getStartTime();
                mEndTime = date.getEndTime();
            } else {
                mStartTime = "-1";
                mEndTime = "-1";
            }
        }

        // Any change to a filter reloads from page 1 through loadData.
        loadData();
    }

    @Override
    public void onResume() {
        super.onResume();

        //当前Fragment能响应到用户的操作了，刷新数据
        if (mIsRefreshOnReceiver) {
            loadData();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Undoes the registration made when a first page was loaded.
        EventBus.unregister("TARGET_Student_ResultFragment", this);
    }

    /*************************EventBus.OnEventHandleCallback***************************/
    @Override
    public boolean isEventAlive() {
        // Keeps this handler alive on the bus until the fragment is over.
        return isOver() == false;
    }

    @Override
    public EventBus.EventHandle onEventHandle(EventBus.EventHandle e) {
        // A resumed fragment reloads at once; otherwise the reload waits for onResume, so
        // background events cause at most one reload.
        if (isResumed()){//isResumed()当前Fragment能响应到用户的操作
            loadData();
        }else {
            mIsRefreshOnReceiver = true;
        }
        return null;
    }
}
