/*
 * Searches the student's past exam scores by keyword and shows them page by page in a
 * ResultAdapter inside the base search screen's refresh layout. A keyword from the base class
 * arrives in loadDataFirstPage. The refresh and load-more callbacks set the request index and call
 * call(), and GetStuAllScore answers through onSuccess or onFailure. mCurrentPage is the state
 * these share: a refresh resets it to the first page, and only a non-empty reply moves it on.
 * Tapping a group row folds it open or shut, and tapping a score row can open the score detail
 * screen.
 */
package com.zenreren.ai.test.student.ui.activity;

import android.content.Intent;
import android.text.TextUtils;

import androidx.recyclerview.widget.RecyclerView;

import com.zenreren.ai.test.base.base.BaseSearchActivity;
import com.zenreren.ai.test.base.lib.Constant;
import com.zenreren.ai.test.base.lib.ToastUtil;
import com.zenreren.ai.test.base.net.OnResultCallback;
import com.zenreren.ai.test.base.widget.OnItemClickListener;
import com.zenreren.ai.test.student.R;
import com.zenreren.ai.test.student.bean.StuAllScoreAPI;
import com.zenreren.ai.test.student.call.GetStuAllScore;
import com.zenreren.ai.test.student.ui.adapter.ResultAdapter;
import com.zenreren.ai.test.subject.ui.StuResultDetailActivity;
import com.scwang.smartrefresh.layout.api.RefreshLayout;

import java.util.ArrayList;

/**
 * 历史成绩查询
 */
public class ResultSearchActivity extends BaseSearchActivity
        implements OnResultCallback<GetStuAllScore.Result, String> {

    /**
     * Sent as the page size with every request; the server's total, not this value, decides when
     * paging stops.
     */
    private static final int PAGE_SIZE = 10;
    private static final int PAGE_FIRST = 1;
    private ResultAdapter mAdapter;

    private String mSubjectId = "";
    private String mTestState = "";
    private String mFindContent = "";
    private String mStartTime = "";
    private String mEndTime = "";
    /**
     * Number of the next page to request; onSuccess and onFailure both read it to tell a
     * first-page reply from a load-more reply.
     */
    private int mCurrentPage = PAGE_FIRST;
    private GetStuAllScore mGetStuAllScore;


    @Override
    protected String getRecordName() {
        return "com.zenreren.ai.test.student.ui.activity.ResultDetailSearchActivity";
    }

    @Override
    protected void initData() {
        super.initData();
        // The request object is made once and reused, and registering this activity as its
        // callback brings replies back to onSuccess or onFailure.
        mGetStuAllScore = new GetStuAllScore();
        mGetStuAllScore.setCallback(this);
    }

    @Override
    protected void initView() {
        super.initView();
        setHint("输入考试名称的关键字");
        mAdapter = new ResultAdapter();
        mRecyclerView.setAdapter(mAdapter);
        // Text and image the loader shows when the first page comes back empty.
        mLoader.getBuilder().setStateNoData("抱歉，没有找到相关的考试任务")
                .setStateNoDataResId(R.mipmap.ai_base_ic_load_null_main);
    }

    @Override
    protected void setListener() {
        super.setListener();
        mRecyclerView.addOnItemTouchListener(new OnItemClickListener(mRecyclerView) {
            @Override
            public boolean onItemClick(RecyclerView.ViewHolder viewHolder) {
                int position = viewHolder.getLayoutPosition();
                // View type 0 rows are folded open or shut in place; any other row is a score
                // entry handled below.
                if (mAdapter.getItemViewType(position) == 0) {
                    mAdapter.openOrCloseTask(position);
                } else {
                    StuAllScoreAPI data = mAdapter.getTaskResult(position).getStuAllScoreAPI();
                    StuAllScoreAPI.ScoreInfo scoreInfo = mAdapter.getTestResult(position).getScoreInfo();
                    // Each return false leaves the tap unhandled, so no detail opens when scores
                    // are hidden, when isMarking is 0 or 1, or when the entry has no paper id.
                    if (data.getShowScore() == 0) {
                        return false;
                    }
                    int isMarking = scoreInfo.getIsMarking();
                    if (isMarking == 0) {
                        return false;
                    } else if (isMarking == 1) {
                        return false;
                    }
                    if (TextUtils.isEmpty(scoreInfo.getPaperId())) {
                        // 无 PaperId
                        return false;
                    }
                    // 跳转详情页
                    Intent i = new Intent(mActivity, StuResultDetailActivity.class);
                    i.putExtra("TestId", data.getExamId());
                    i.putExtra("PaperId", scoreInfo.getPaperId());
                    startActivity(i);
                }
                // true marks the tap as handled, also after a group row was toggled.
                return true;
            }
        });
    }


    @Override
    protected void loadDataFirstPage(String keyWord) {
        // Kept in a field because call() reads it for the first page and for every later page.
        mFindContent = keyWord;
        // autoRefresh starts the refresh layout's own refresh, so a new keyword loads with the
        // page and list reset instead of being appended.
        mRefreshLayout.setEnableRefresh(true);
        mRefreshLayout.autoRefresh();
    }

    @Override
    public void onRefresh(RefreshLayout refreshlayout) {
        // The page reset, emptying the adapter and setting the loader back to its content state
        // must come before call(), so the reply is treated as a first page and replaces the old
        // rows.
        mCurrentPage = PAGE_FIRST;
        mAdapter.clear();
        mLoader.setSucceed();
        // -1 matches the adapter just emptied: 0 items minus 1.
        mGetStuAllScore.setIndex(-1);
        call();
    }

    @Override
    public void onLoadMore(RefreshLayout refreshlayout) {
        // The index is the adapter's last position, e.g. 11 rows give 10; the page number sent is
        // still mCurrentPage.
        mGetStuAllScore.setIndex(mAdapter.getItemCount() - 1);
        call();
    }

    private void call() {
        // Values are passed by position, so this order of token, subject, state, keyword, start
        // time, end time, page size and page must be kept.
        String[] strings = new String[]{
                Constant.sToken,
                mSubjectId,
                mTestState,
                mFindContent,
                mStartTime,
                mEndTime,
                String.valueOf(PAGE_SIZE),
                String.valueOf(mCurrentPage)
        };
        mGetStuAllScore.request(Constant.sSystemAddress, strings);
    }

    @Override
    public void onSuccess(GetStuAllScore.Result o, Object in) {
        // temp only decides emptiness and the first-page size check; the rows handed to the
        // adapter come from the second argument.
        int totalNum = o.getTotalNum();
        ArrayList<StuAllScoreAPI> temp = o.getLstAllScore();
        ArrayList data = (ArrayList) in;
        boolean isNull = temp.isEmpty();
        if (mCurrentPage == PAGE_FIRST) {
            mRefreshLayout.finishRefresh();
            // A first page that already holds the whole total ends paging: a total of 7 with 7
            // rows turns load-more off, while a total of 25 with 10 rows leaves it on.
            if (temp.size() == totalNum) {
                mRefreshLayout.setNoMoreData(true);
                mRefreshLayout.setEnableLoadMore(false);
            } else {
                mRefreshLayout.setNoMoreData(false);
                mRefreshLayout.setEnableLoadMore(true);
            }

            if (!isNull) {
                mAdapter.refreshData(data);
                mCurrentPage++;
            } else {
                // An empty first page shows the no-data state and leaves mCurrentPage at 1, so the
                // next refresh asks for page 1 again.
                mLoader.setNoData();
            }
        } else {
            if (!isNull) {
                mAdapter.addData(data);
            }
            // Later pages stop once the adapter's task count equals the total, compared with the
            // adapter's count, not the size of this reply.
            if (mAdapter.getTaskCount() == totalNum) {
                mRefreshLayout.finishLoadMoreWithNoMoreData();
            } else {
                mRefreshLayout.finishLoadMore();
            }
            // An empty later page does not advance the page, so the next load-more asks for the
            // same page again.
            if (!isNull) {
                mCurrentPage++;
            }
        }
    }

    @Override
    public void onFailure(String msg) {
        // Both indicators are stopped because the failure may come from either a refresh or a
        // load-more.
        mRefreshLayout.finishRefresh();
        mRefreshLayout.setNoMoreData(false);
        mRefreshLayout.finishLoadMore();

        // A failed first page swaps the list for the loader's failure state; a failed later page
        // keeps the rows already shown and only shows a toast, with mCurrentPage unchanged so the
        // same page is asked for again.
        if (mCurrentPage == PAGE_FIRST) {
            mLoader.setFail();
        } else {
            ToastUtil.fail(msg);
        }
    }

    @Override
    public boolean isCancel() {
        // Reports the request as cancelled once the activity is finishing.
        return isFinishing();
    }
}
