/*
 * Searches the teacher's marking tasks. A keyword from the base search screen triggers an auto
 * refresh, which clears the list and calls GetTaskByTeacher with "751", the school id, the user id
 * and the keyword; the activity itself receives the result. All results arrive as one page, with
 * load-more disabled and a no-data state when the list is empty. Tapping a task opens
 * MarkPackageActivity. An EventBus event only sets a flag, and the search reruns on the next
 * onResume.
 */
package com.zenreren.ai.test.teacher.ui.activity;

import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.zenreren.ai.test.base.base.BaseSearchActivity;
import com.zenreren.ai.test.base.base.EventBus;
import com.zenreren.ai.test.base.lib.Constant;
import com.zenreren.ai.test.base.net.OnResultCallback;
import com.zenreren.ai.test.base.widget.OnItemClickListener;
import com.zenreren.ai.test.teacher.R;
import com.zenreren.ai.test.teacher.bean.mark.MarkingExamList;
import com.zenreren.ai.test.teacher.call.mark.GetTaskByTeacher;
import com.zenreren.ai.test.teacher.ui.adapter.MarkScoreAdapter;
import com.scwang.smartrefresh.layout.api.RefreshLayout;

import java.util.ArrayList;

/**
 * Class: 阅卷任务搜索<p>
 */
public class MarkSearchActivity extends BaseSearchActivity
    implements OnResultCallback<ArrayList<MarkingExamList>, String>,
    EventBus.OnEventHandleCallback {

  /**
   * Kept so refreshes started by events reuse the last keyword.
   */
  private String mFindContent = "";

  private GetTaskByTeacher mGetTaskByTeacher;

  private MarkScoreAdapter mAdapter;

  /**
   * Set by an EventBus event and consumed in onResume, so the list reloads only once the screen is
   * visible again.
   */
  private boolean mIsRefreshOnReceiver;

  @Override protected void initData() {
    super.initData();
    mGetTaskByTeacher = new GetTaskByTeacher();
    mGetTaskByTeacher.setCallback(this);
    EventBus.register("TARGET_Teacher_MarkSearchActivity", this);
  }

  @Override protected void initView() {
    super.initView();
    setHint("输入阅卷任务名称的关键字");
    mAdapter = new MarkScoreAdapter();
    mRecyclerView.setAdapter(mAdapter);
    mLoader.getBuilder()
        .setStateNoData("抱歉，没有找到相关的阅卷任务")
        .setStateNoDataResId(R.mipmap.ai_base_ic_load_null_main);
  }

  @Override protected void setListener() {
    super.setListener();
    // Taps are ignored while the adapter is empty. A task opens only when getDivisionBy or
    // getWaitCount is non-zero, IsFree is true when getDivisionBy is 1, and returning true marks
    // the tap as handled.
    mRecyclerView.addOnItemTouchListener(new OnItemClickListener(mRecyclerView) {
      @Override public boolean onItemClick(RecyclerView.ViewHolder vh) {
        if (mAdapter.isNull()) {
          return false;
        }
        int position = vh.getLayoutPosition();
        MarkingExamList markExam = mAdapter.getItem(position);
        if (markExam.getDivisionBy() != 0 || markExam.getWaitCount() != 0) {
          Intent intent = new Intent(mActivity, MarkPackageActivity.class);
          intent.putExtra("TaskId", markExam.getTaskID());
          intent.putExtra("IsFree", markExam.getDivisionBy() == 1);
          startActivity(intent);
          return true;
        }
        return false;
      }
    });
  }

  @Override protected void loadDataFirstPage(String findContent) {
    mFindContent = findContent;
    mRefreshLayout.setEnableRefresh(true);
    mRefreshLayout.autoRefresh();
  }

  /**
   * Clearing the adapter and resetting the loader first keeps an old no-data or fail state from
   * showing while the new request runs.
   */
  @Override public void onRefresh(RefreshLayout refreshLayout) {
    mAdapter.clear();
    mLoader.setSucceed();
    call();
  }

  /**
   * Left empty because every result arrives in a single call.
   */
  @Override public void onLoadMore(RefreshLayout refreshLayout) {

  }

  private void call() {
    mGetTaskByTeacher.request(
        Constant.sMarkSystemAddress,
        new String[]{"751", Constant.sSchoolId, Constant.sUserID, mFindContent});
  }

  /**
   * Paging is switched off after every success because the list is complete.
   */
  @Override public void onSuccess(ArrayList<MarkingExamList> markExamList, Object extraData) {
    mRefreshLayout.finishRefresh();
    mRefreshLayout.setNoMoreData(true);
    mRefreshLayout.setEnableLoadMore(false);
    if (markExamList.size() > 0) {
      mAdapter.refreshData(markExamList);
    } else {
      mLoader.setNoData();
    }
  }

  /**
   * Unlike success, failure leaves no-more-data false and shows the loader's fail state.
   */
  @Override public void onFailure(String error) {
    mRefreshLayout.finishRefresh();
    mRefreshLayout.setNoMoreData(false);
    mRefreshLayout.setEnableLoadMore(false);
    mLoader.setFail();
  }

  @Override public boolean isCancel() {
    return isFinishing();
  }

  @Override public void onResume() {
    super.onResume();
    if (mIsRefreshOnReceiver) {
      mIsRefreshOnReceiver = false;
      mRefreshLayout.setEnableRefresh(true);
      mRefreshLayout.autoRefresh();
    }
  }

  @Override protected String getRecordName() {
    return "com.zenreren.ai.test.teacher.ui.activity.MarkSearchActivity";
  }

  @Override protected void onDestroy() {
    super.onDestroy();
    EventBus.unregister("TARGET_Teacher_MarkSearchActivity", this);
  }

  @Override public boolean isEventAlive() {
    return !isFinishing();
  }

  /**
   * Returns null and only raises the flag; the refresh itself happens in onResume.
   */
  @Override public EventBus.EventHandle onEventHandle(EventBus.EventHandle handle) {
    mIsRefreshOnReceiver = true;
    return null;
  }
}
