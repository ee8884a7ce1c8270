/*
 * Lists the teacher's exam-marking tasks and opens a task's package screen on tap. loadData starts
 * the refresh layout's auto refresh, and onRefresh clears the list and calls callInterface. If the
 * marking-system address is not cached yet, callInterface first resolves it with InitSystemInfo
 * and stores it in Constant, then fetches tasks with GetTaskByTeacher. onSuccess and onFailure end
 * the refresh, fill the list or show the adapter's empty state, and update the task-count text.
 * Events posted to this fragment's event-bus key reload the list at once if the fragment is
 * resumed; otherwise the reload waits for the next onResume.
 */
package com.zenreren.ai.test.teacher.ui.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.zenreren.ai.test.base.base.BaseMainFragment;
import com.zenreren.ai.test.base.base.EventBus;
import com.zenreren.ai.test.base.call.InitSystemInfo;
import com.zenreren.ai.test.base.lib.Constant;
import com.zenreren.ai.test.base.net.OnResultCallback;
import com.zenreren.ai.test.base.widget.OnItemClickListener;
import com.zenreren.ai.test.teacher.bean.mark.MarkingExamList;
import com.zenreren.ai.test.teacher.call.mark.GetTaskByTeacher;
import com.zenreren.ai.test.teacher.ui.activity.MarkPackageActivity;
import com.zenreren.ai.test.teacher.ui.adapter.MarkScoreAdapter;
import com.scwang.smartrefresh.layout.api.RefreshLayout;

import java.util.ArrayList;

/**
 * 功能介绍：阅卷评分
 */

public class MarkScoreFragment extends BaseMainFragment
        implements OnResultCallback<ArrayList<MarkingExamList>, String>, EventBus.OnEventHandleCallback {

    private MarkScoreAdapter mAdapter;
    private GetTaskByTeacher mGetTaskByTeacher;
    /**
     * Set when an event arrives while the fragment is not resumed. onResume then reloads, and
     * loadData clears the flag so the reload happens only once.
     */
    private boolean mIsRefreshOnReceiver;

    @Override
    protected void initData() {

        super.initData();

        this.mGetTaskByTeacher = new GetTaskByTeacher();
        this.mGetTaskByTeacher.setCallback(this);

        // The key must match the one passed to unregister in onDestroy, or the handler stays
        // registered.
        EventBus.register("TARGET_Teacher_MarkScoreFragment", this);
    }

    @Override
    protected void initView() {

        super.initView();
        // Hidden until the first result reaches setTaskNumber.
        this.mTaskNumberTv.setVisibility(View.GONE);
        this.hideScreen();

        this.mAdapter = new MarkScoreAdapter();
        this.mRecyclerView.setAdapter(this.mAdapter);
    }

    @Override
    protected void setListener() {

        super.setListener();

        this.mRecyclerView.addOnItemTouchListener(new OnItemClickListener(this.mRecyclerView) {
            @Override
            public boolean onItemClick(RecyclerView.ViewHolder viewHolder) {

                // While the adapter is in its empty or failure state, taps are ignored and the
                // touch is not consumed.
                if (mAdapter.isNull()) {

                    return false;
                }
                int position = viewHolder.getLayoutPosition();
                MarkingExamList marking = mAdapter.getItem(position);

                int divisionBy = marking.getDivisionBy();

                // A task with divisionBy 0 and a waitCount of 0 is not opened. For tasks that do
                // open, IsFree is true only when divisionBy is 1.
                if (divisionBy == 0 && marking.getWaitCount() == 0) {

                    return false;
                }

                Intent intent = new Intent(getActivity(), MarkPackageActivity.class);
                intent.putExtra("TaskId", marking.getTaskID());
                intent.putExtra("IsFree", divisionBy == 1);

                MarkScoreFragment.this.startActivity(intent);
                return true;
            }
        });
    }

    @Override
    public void onRefresh(RefreshLayout refreshLayout) {

        // The old rows are cleared before the request, so stale tasks are not shown while the new
        // list loads.
        this.mAdapter.clear();
        this.callInterface();
    }

    @Override
    protected void loadData() {

        // Clearing the deferred flag here stops onResume from triggering a second reload.
        this.mIsRefreshOnReceiver = false;
        this.mRefreshLayout.autoRefresh();
    }

    private void callInterface() {

        // The address is a static cache: the first refresh resolves it, and later refreshes go
        // straight to call().
        if (Constant.sMarkSystemAddress != null) {

            this.call();

        } else {

            this.initSystem();
        }
    }

    private void initSystem() {

        InitSystemInfo initSystemInfo = new InitSystemInfo();
        initSystemInfo.setCallback(new OnResultCallback<String, String>() {
            @Override
            public void onSuccess(String systemAddress, Object object) {

                // The address is cached before call() runs, because call() reads
                // Constant.sMarkSystemAddress.
                Constant.sMarkSystemAddress = systemAddress;
                call();
            }

            @Override
            public void onFailure(String msg) {

                // A lookup failure goes through the same onFailure as a task-list failure, so the
                // refresh spinner still ends.
                MarkScoreFragment.this.onFailure(msg);
            }

            @Override
            public boolean isCancel() {

                return MarkScoreFragment.this.isOver();
            }
        });
        String[] params = new String[]{"J00"};
        initSystemInfo.request(Constant.sBaseSystemAddress, params);
    }

    private void call() {

        // The four positional parameters are a fixed code, the school id, the user id and an empty
        // string, passed in this order.
        String[] params = new String[4];
        params[0] = "751";
        params[1] = Constant.sSchoolId;
        params[2] = Constant.sUserID;
        params[3] = "";
        this.mGetTaskByTeacher.request(Constant.sMarkSystemAddress, params);
    }

    @Override
    public void onSuccess(ArrayList<MarkingExamList> markingExamLists, Object object) {

        // The whole list arrives in one response, so load-more is turned off and marked as having
        // no more data.
        this.mRefreshLayout.finishRefresh();
        this.mRefreshLayout.setNoMoreData(true);
        this.mRefreshLayout.setEnableLoadMore(false);

        int count = markingExamLists.size();
        if (count > 0) {

            this.mAdapter.refreshData(markingExamLists);

        } else {

            // An empty result passes false to setNull, while onFailure passes true; both size the
            // placeholder to mMinVisibleHeight.
            this.mAdapter.setNull(false, this.mMinVisibleHeight);
        }

        // This runs for empty results too, so a count of 0 reaches setTaskNumber's hidden-text
        // branch.
        this.setTaskNumber(count);
    }

    @Override
    public void onFailure(String msg) {

        this.mRefreshLayout.finishRefresh();
        this.mRefreshLayout.setNoMoreData(true);
        this.mRefreshLayout.setEnableLoadMore(false);

        this.mAdapter.setNull(true, this.mMinVisibleHeight);
    }

    @Override
    public boolean isCancel() {

        return this.isOver();
    }

    @Override
    protected void setTaskNumber(int number) {

        this.mTaskNumberTv.setVisibility(View.VISIBLE);

        // With 0 tasks the text is set but made INVISIBLE, so it keeps its space. With 3 tasks it
        // reads "共 3 次考试任务待评阅", with the 3 in blue.
        if (number == 0) {

            this.mTaskNumberTv.setText("暂无评阅任务");
            this.mTaskNumberTv.setVisibility(View.INVISIBLE);

        } else {

            this.mTaskNumberTv.setVisibility(View.VISIBLE);

            SpannableString spannableString = new SpannableString(String.valueOf(number));
            spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#21a4fa")), 0, spannableString.length(), SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);

            SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
            spannableStringBuilder.append("共 ").append(spannableString).append(" 次考试任务待评阅");

            this.mTaskNumberTv.setText(spannableStringBuilder);
        }
    }

    @Override
    public void onDestroy() {

        super.onDestroy();

        EventBus.unregister("TARGET_Teacher_MarkScoreFragment", this);
    }

    @Override
    public void onResume() {

        super.onResume();

        // This catches up on an event that arrived while the fragment was paused.
        if (this.mIsRefreshOnReceiver) {

            this.loadData();
        }
    }

    @Override
    public boolean isEventAlive() {

        // The event bus checks this, and it stops delivering once isOver reports true.
        return !this.isOver();
    }

    @Override
    public EventBus.EventHandle onEventHandle(EventBus.EventHandle eventHandle) {

        // If the fragment is resumed, it reloads now; if not, it defers the reload to onResume.
        // Returning null sends no reply event.
        if (this.isResumed()) {

            this.loadData();

        } else {

            this.mIsRefreshOnReceiver = true;
        }
        return null;
    }
}
