/*
 * Searches the teacher's own exams by keyword and pages the results into a pull-to-refresh list. A
 * search stores the keyword and starts a refresh. onRefresh resets to page one and calls call(),
 * and onLoadMore calls call() for the next page; mCurrentPage is shared between the request and
 * onSuccess/onFailure. onSuccess compares against the server's total to decide whether more pages
 * remain. An event posted under this screen's bus key only sets a flag, and the list reloads at
 * the next onResume.
 */
package com.zenreren.ai.test.teacher.ui.activity;

import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.zenreren.ai.test.base.base.BaseSearchActivity;
import com.zenreren.ai.test.base.base.EventBus;
import com.zenreren.ai.test.base.lib.Constant;
import com.zenreren.ai.test.base.lib.ToastUtil;
import com.zenreren.ai.test.base.net.OnResultCallback;
import com.zenreren.ai.test.base.widget.OnItemClickListener;
import com.zenreren.ai.test.teacher.R;
import com.zenreren.ai.test.teacher.bean.TestInfoTea;
import com.zenreren.ai.test.teacher.call.GetMainTeaOwnExam;
import com.zenreren.ai.test.teacher.ui.adapter.TrackAdapter;
import com.scwang.smartrefresh.layout.api.RefreshLayout;

import java.util.ArrayList;

public class TrackSearchActivity extends BaseSearchActivity implements OnResultCallback<GetMainTeaOwnExam.Result, String>, EventBus.OnEventHandleCallback {

    /**
     * Pages are numbered from 1, and PAGE_SIZE is sent as the page size of every request.
     */
    private static final int PAGE_FIRST = 1;
    private static final int PAGE_SIZE = 10;

    private GetMainTeaOwnExam mGetMainTeaOwnExam;
    private TrackAdapter mAdapter;

    /**
     * Only mFindContent changes in this class, so the subject, type, status and time filters are
     * always sent with these initial values.
     */
    private String mSubjectId = "";
    private String mExamTypeCode = "-1";
    private String mExamStatusCode = "-1";
    private String mTime = "-1";
    private String mFindContent = "";
    /**
     * Next page to request. It advances only after a non-empty page succeeds and stays at
     * PAGE_FIRST until the first page has loaded, which onFailure relies on to choose its error
     * display.
     */
    private int mCurrentPage = PAGE_FIRST;
    /**
     * Set by onEventHandle and consumed in onResume, so a reload asked for while the screen is in
     * the background runs when the screen is shown again.
     */
    private boolean mIsRefreshOnReceiver;

    @Override
    protected void initData() {
        super.initData();
        mGetMainTeaOwnExam = new GetMainTeaOwnExam();
        mGetMainTeaOwnExam.setCallback(this);
        // The same key string must be passed to unregister in onDestroy.
        EventBus.register("TARGET_Teacher_TrackSearchActivity", this);
    }

    @Override
    protected void initView() {
        super.initView();
        setHint("输入考试名称的关键字");
        mAdapter = new TrackAdapter();
        mRecyclerView.setAdapter(mAdapter);
        mLoader.getBuilder()
                .setStateNoData("抱歉，没有找到相关的考试任务")
                .setStateNoDataResId(R.mipmap.ai_base_ic_load_null_main);
    }

    @Override
    protected void setListener() {
        super.setListener();
        mRecyclerView.addOnItemTouchListener(new OnItemClickListener(mRecyclerView) {
            @Override
            public boolean onItemClick(RecyclerView.ViewHolder vh) {
                // Rows react only while the adapter's isNull() is false; otherwise the touch is
                // not consumed.
                if (!mAdapter.isNull()) {
                    int position = vh.getLayoutPosition();
                    TestInfoTea testInfo = mAdapter.getItem(position);
                    int buttonCode = testInfo.getBtnControlCode();
                    // Code 0 opens TestingActivity and code 1 opens ResultActivity, both with the
                    // exam id under "TestId". Any other code does nothing but still consumes the
                    // tap.
                    if (buttonCode == 0) {
                        Intent intent = new Intent(mActivity, TestingActivity.class);
                        intent.putExtra("TestId", testInfo.getExamId());
                        startActivity(intent);
                    } else if (buttonCode == 1) {
                        Intent intent = new Intent(mActivity, ResultActivity.class);
                        intent.putExtra("TestId", testInfo.getExamId());
                        startActivity(intent);
                    }
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    protected void loadDataFirstPage(String findContent) {
        mFindContent = findContent;
        // Starting the layout's refresh instead of requesting directly sends the new keyword
        // through onRefresh, which clears the old results and resets the page first.
        mRefreshLayout.setEnableRefresh(true);
        mRefreshLayout.autoRefresh();
    }

    /*
     *  刷新
     */
    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        // Clearing the adapter and resetting the loader before the request keeps rows from the
        // previous keyword from mixing with the new ones.
        mCurrentPage = PAGE_FIRST;
        mAdapter.clear();
        mLoader.setSucceed();
        call();
    }

    /*
     *  加载更多
     */
    @Override
    public void onLoadMore(RefreshLayout refreshLayout) {
        call();
    }

    private void call() {
        // The request takes positional parameters, so this order must match what GetMainTeaOwnExam
        // expects: subject, type, status, time, keyword, page, page size, token, then a fixed
        // false.
        String[] params = new String[]{
                mSubjectId, mExamTypeCode, mExamStatusCode, mTime, mFindContent,
                String.valueOf(mCurrentPage), String.valueOf(PAGE_SIZE),
                Constant.sToken, String.valueOf(false)
        };
        mGetMainTeaOwnExam.request(Constant.sSystemAddress, params);
    }

    @Override
    public void onSuccess(GetMainTeaOwnExam.Result result, Object tag) {
        int total = result.getTotalNum();
        ArrayList<TestInfoTea> list = result.getLstTestInfo();
        boolean isNull = list.isEmpty();
        if (mCurrentPage == PAGE_FIRST) {
            mRefreshLayout.finishRefresh();
            // Load-more is switched off when the first page already holds everything. For example,
            // total 7 with 7 rows disables it, while total 25 with 10 rows enables it. An empty
            // first page with total 0 also disables it.
            if (list.size() == total) {
                mRefreshLayout.setNoMoreData(true);
                mRefreshLayout.setEnableLoadMore(false);
            } else {
                mRefreshLayout.setNoMoreData(false);
                mRefreshLayout.setEnableLoadMore(true);
            }
            if (!isNull) {
                mAdapter.refreshData(list);
                mCurrentPage++;
            } else {
                // An empty first page shows the no-data state and leaves mCurrentPage at 1.
                mLoader.setNoData();
            }
        } else {
            if (!isNull) {
                mAdapter.addData(list);
            }
            // Completion is judged by the adapter's full row count. With total 25 and pages of 10,
            // the third page brings the count to 25 and ends loading with no more data.
            if (mAdapter.getItemCount() == total) {
                mRefreshLayout.finishLoadMoreWithNoMoreData();
            } else {
                mRefreshLayout.finishLoadMore();
            }
            // Because the page advances only when the page is non-empty, an empty later page is
            // requested again on the next load-more.
            if (!isNull) {
                mCurrentPage++;
            }
        }
    }

    @Override
    public void onFailure(String errorMsg) {
        // Both the refresh and the load-more animations are finished, because the failed request
        // may have come from either one.
        mRefreshLayout.finishRefresh();
        mRefreshLayout.setNoMoreData(false);
        mRefreshLayout.finishLoadMore();
        // Until the first page succeeds, mCurrentPage is still 1, so the whole list area shows the
        // fail state. Later failures keep the loaded rows and only show a toast.
        if (mCurrentPage == PAGE_FIRST) {
            mLoader.setFail();
        } else {
            ToastUtil.fail(errorMsg);
        }
    }

    @Override
    public boolean isCancel() {
        // The request callback counts as cancelled once the activity is finishing.
        return isFinishing();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mIsRefreshOnReceiver) {
            mIsRefreshOnReceiver = false;
            mRefreshLayout.setEnableRefresh(true);
            mRefreshLayout.autoRefresh();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.unregister("TARGET_Teacher_TrackSearchActivity", this);
    }

    @Override
    public boolean isEventAlive() {
        return !isFinishing();
    }

    @Override
    public EventBus.EventHandle onEventHandle(EventBus.EventHandle event) {
        // Only marks a reload as pending and returns no event.
        mIsRefreshOnReceiver = true;
        return null;
    }

    @Override
    protected String getRecordName() {
        // Returns the fully qualified class name as a string constant.
        return "com.zenreren.ai.test.teacher.ui.activity.TrackSearchActivity";
    }
}
