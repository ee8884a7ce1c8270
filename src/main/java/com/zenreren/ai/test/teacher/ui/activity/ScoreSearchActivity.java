/*
 * Searches the students of one test and class, given by the TestId and ClassId extras, and pages
 * their results into a ScoreAdapter. A search stores the condition and triggers a refresh;
 * onRefresh resets to the first page and onLoadMore asks for the next one, both through call, and
 * onSuccess uses the student total to decide whether more pages remain. Tapping a student row
 * expands or collapses it, and tapping a marked test row opens its detail screen. A column title
 * view sits above the list and is shown only after a successful response.
 */
package com.zenreren.ai.test.teacher.ui.activity;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zenreren.ai.test.base.base.BaseSearchActivity;
import com.zenreren.ai.test.base.lib.Constant;
import com.zenreren.ai.test.base.lib.ToastUtil;
import com.zenreren.ai.test.base.lib.Util;
import com.zenreren.ai.test.base.net.OnResultCallback;
import com.zenreren.ai.test.base.widget.OnItemClickListener;
import com.zenreren.ai.test.subject.ui.TeaResultDetailActivity;
import com.zenreren.ai.test.teacher.R;
import com.zenreren.ai.test.teacher.bean.StuTestInfoTea;
import com.zenreren.ai.test.teacher.call.GetTrackStuTestInfo;
import com.zenreren.ai.test.teacher.ui.adapter.ScoreAdapter;
import com.scwang.smartrefresh.layout.api.RefreshLayout;

import java.util.ArrayList;

public class ScoreSearchActivity extends BaseSearchActivity
        implements OnResultCallback<GetTrackStuTestInfo.Result,String> {
    private ScoreAdapter mAdapter;

    /**
     * Filter and sort values go unchanged into every request; each new search replaces
     * mFindCondition.
     */
    private String mStuStatusCode = "-1";
    private String mFindCondition = "";
    private int mSortBy = 1, mSortOrder = 0;
    private static final int PAGE_FIRST = 1,PAGE_SIZE = 20;
    /**
     * Next page to request; it advances only after a non-empty response, so it still equals
     * PAGE_FIRST after an empty or failed first load.
     */
    private int mCurrentPage = PAGE_FIRST;
    private String mTestId,mClassId,mAllAndNoPass = "1";
    private GetTrackStuTestInfo mGetTrackStuTestInfo;
    private View mTitleView;

    @Override
    protected void initData() {
        super.initData();

        Intent intent = getIntent();
        mTestId = intent.getStringExtra("TestId");
        mClassId = intent.getStringExtra("ClassId");

        mGetTrackStuTestInfo = new GetTrackStuTestInfo();
        mGetTrackStuTestInfo.setCallback(this);
    }

    @Override
    protected void findView() {
        super.findView();
        // Inserting at the refresh layout's own index places the title directly above the list in
        // the parent LinearLayout.
        LinearLayout layout = (LinearLayout) mRefreshLayout.getParent();
        mTitleView = getLayoutInflater()
                .inflate(R.layout.ai_teacher_layout_score_title,layout,false);
        int index = layout.indexOfChild(mRefreshLayout);
        layout.addView(mTitleView,index);
        mTitleView.setVisibility(View.GONE);
    }

    @Override
    protected void initView() {
        super.initView();
        setHint("输入姓名、得分");
        mAdapter = new ScoreAdapter();
        mRecyclerView.setAdapter(mAdapter);
        mLoader.getBuilder().setStateNoData("抱歉，没有找到相关的学生");

        // On tablets the title row becomes 35dp high and its labels size 13; the loop casts every
        // child to TextView, so the title layout must hold only TextViews.
        if (Util.isPad(getApplicationContext())){
            LinearLayout title = mTitleView.findViewById(R.id.layout_content_title);
            ViewGroup.LayoutParams lp = title.getLayoutParams();
            lp.height = (int) (35 * Constant.DP);
            title.setLayoutParams(lp);

            int count = title.getChildCount();
            for (int i = 0; i < count; i++){
                TextView tv = (TextView) title.getChildAt(i);
                tv.setTextSize(13);
            }
        }

    }

    @Override
    protected void setListener() {
        super.setListener();

        mRecyclerView.addOnItemTouchListener(new OnItemClickListener(mRecyclerView){

            @Override
            public boolean onItemClick(RecyclerView.ViewHolder vh) {
                // Type 0 rows toggle a student's expansion. Other rows are tests, which open
                // details only when the marking status is neither 0 nor 1 and the record id is
                // positive; those skipped cases return false, all others return true.
                int position = vh.getLayoutPosition();
                if (mAdapter.getItemViewType(position) == 0){
                    mAdapter.openOrCloseTask(position);
                }else {
                    StuTestInfoTea stu = mAdapter.getStuItem(position).getStuTestInfoTea();
                    StuTestInfoTea.TestResultTea test = mAdapter.getTestItem(position).getTestResultTea();
                    int status = test.getIsMarking();
                    if (status == 0){
                        return false;
                    }else if (status == 1){
                        return false;
                    }else {
                        int recordId = test.getRecordId();
                        if (recordId <= 0){
                            return false;
                        }

                        Intent intent = new Intent(mActivity,TeaResultDetailActivity.class);
                        intent.putExtra("TestId",mTestId);
                        intent.putExtra("RecordId",String.valueOf(recordId));
                        intent.putExtra("StuName",stu.getStudentName());
                        intent.putExtra("StuID",stu.getStudentID());
                        intent.putExtra("StuClassName",stu.getClassName());
                        // Duration is the room's open date and time joined by a space; Ip below is
                        // the seat name with its IP in parentheses.
                        intent.putExtra("Duration",
                                test.getRoomOpenDate()+" "+test.getRoomOpenTime());
                        intent.putExtra("Place",test.getRoomName());
                        intent.putExtra("Ip",
                                test.getSeatName()+"("+test.getSeatIP()+")");
                        startActivity(intent);
                    }
                }

                return true;
            }
        });
    }

    @Override
    protected void loadDataFirstPage(String condition) {
        // Each new search shows the refresh indicator and hides the title until a response
        // arrives.
        mFindCondition = condition;
        mRefreshLayout.setEnableRefresh(true);
        mRefreshLayout.autoRefresh();
        mTitleView.setVisibility(View.GONE);
    }

    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        // Paging is reset and the list cleared before the first-page request; setIndex gets -1
        // here and the last adapter position on load more.
        mCurrentPage = PAGE_FIRST;
        mAdapter.clear();
        mLoader.setSucceed();
        mGetTrackStuTestInfo.setIndex(-1);

        call();
    }

    @Override
    public void onLoadMore(RefreshLayout refreshLayout) {
        // E.g. with 25 rows held the index is 24.
        mGetTrackStuTestInfo.setIndex(mAdapter.getItemCount()-1);
        call();
    }

    private void call(){
        // Order matters: page, size, test id, class id, status code, condition, sort field, sort
        // order, token, all/no-pass flag.
        String[] param = {String.valueOf(mCurrentPage),
                String.valueOf(PAGE_SIZE),
                mTestId,
                mClassId,
                mStuStatusCode,
                mFindCondition,
                String.valueOf(mSortBy),
                String.valueOf(mSortOrder),
                Constant.sToken,
                mAllAndNoPass
        };

        mGetTrackStuTestInfo.request(Constant.sSystemAddress,param);
    }

    @Override
    public void onSuccess(GetTrackStuTestInfo.Result tab,Object data){
        int count = tab.getTotalNum();
        ArrayList<StuTestInfoTea> origin = tab.getLstStuTestInfo();
        // The rows for the adapter come in data as a raw list, separate from the student list in
        // tab.
        ArrayList result = (ArrayList) data;

        boolean isNoData = origin.isEmpty();

        if (mCurrentPage == PAGE_FIRST){
            //刷新
            mRefreshLayout.finishRefresh();

            // If all students arrived at once, load more is turned off; e.g. a total of 15 with 15
            // returned disables it, a total of 45 with 20 returned enables it.
            if (origin.size() == count) {
                mRefreshLayout.setNoMoreData(true);
                mRefreshLayout.setEnableLoadMore(false);
            } else {
                mRefreshLayout.setNoMoreData(false);
                mRefreshLayout.setEnableLoadMore(true);
            }

            if (!isNoData){
                mAdapter.refreshData(result);
                mCurrentPage++;
            }else {
                // An empty first page shows the no-data state and leaves the page number
                // unchanged.
                mLoader.setNoData();
            }
        }else {
            //加载下一页
            if (!isNoData){
                mAdapter.addData(result);
            }

            // Compares the students held (not the rows, which include their tests) with the
            // student total.
            if (mAdapter.getStuCount() == count){
                mRefreshLayout.finishLoadMoreWithNoMoreData();
            }else {
                mRefreshLayout.finishLoadMore();
            }

            // An empty page does not advance the page, so the same page is requested on the next
            // load more.
            if (!isNoData){
                mCurrentPage++;
            }
        }

        mTitleView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onFailure(String err) {
        mRefreshLayout.finishRefresh();
        mRefreshLayout.setNoMoreData(false);
        mRefreshLayout.finishLoadMore();
        // A failed first page shows the Loader's failure view; a failed later page keeps the list
        // and only toasts.
        if(mCurrentPage == PAGE_FIRST){
            mLoader.setFail();
        }else {
            ToastUtil.fail(err);
        }
    }

    @Override
    public boolean isCancel() {
        return isFinishing();
    }

    /**
     * Returns this class's fully qualified name as the record name.
     */
    @Override
    protected String getRecordName() {
        return "com.zenreren.ai.test.teacher.ui.activity.ScoreSearchActivity";
    }
}
