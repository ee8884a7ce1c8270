/*
 * Lists the students of one exam room plan page by page, sortable by student or by score. Every
 * load goes through loadData, which after 500 ms triggers the refresh layout's autoRefresh.
 * onRefresh then restarts from the first page and onLoadMore asks for the next one, both through
 * call. onSuccess uses the total that comes with each result to decide whether more pages exist,
 * and mIsLoading blocks sort taps while a request runs. Tapping a row with marking state 5 or more
 * and a positive record id opens TeaResultDetailActivity with that student's details.
 */
package com.zenreren.ai.test.teacher.ui.activity;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenreren.ai.test.base.base.BaseUiActivity;
import com.zenreren.ai.test.base.lib.Constant;
import com.zenreren.ai.test.base.lib.Global;
import com.zenreren.ai.test.base.lib.Util;
import com.zenreren.ai.test.base.net.OnResultCallback;
import com.zenreren.ai.test.base.widget.Loader;
import com.zenreren.ai.test.base.widget.OnItemClickListener;
import com.zenreren.ai.test.subject.ui.TeaResultDetailActivity;
import com.zenreren.ai.test.teacher.R;
import com.zenreren.ai.test.teacher.bean.TrackExamInfoFromRoom;
import com.zenreren.ai.test.teacher.call.GetTrackExamInfoFromRoomUpgrade;
import com.zenreren.ai.test.teacher.ui.adapter.TestingRoomDetailAdapter;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;

/**
 * 描述：考试实施详情（按场次）
 */
public class TestingRoomDetailActivity extends BaseUiActivity implements
        OnRefreshListener, OnLoadMoreListener, OnResultCallback<ArrayList<TrackExamInfoFromRoom>, String> {
    /**
     * Number of rows asked for per request, sent as the last parameter.
     */
    private static final int PAGE_SIZE = 20;
    private static final int PAGE_FIRST = 1;
    private String mTestId;
    private String mRoomPlanId;
    private Loader mLoader;
    private ImageView mPxStuIv;
    private ImageView mPxScoreIv;
    private SmartRefreshLayout mRefreshLayout;
    private RecyclerView mRecyclerView;
    private TestingRoomDetailAdapter mAdapter;
    /**
     * Sort key sent as parameter 2: 1 sorts by student and 3 by score; onClick switches only
     * between these two.
     */
    private int mSortBy = 1;
    /**
     * Sort direction sent as parameter 3, either 0 or 1; switching the key resets it to 0.
     */
    private int mSortOrder = 0;
    /**
     * True while a list request runs, from the first load on; sort taps then do nothing, as the
     * refresh they would start is refused until the running one ends.
     */
    private boolean mIsLoading = true;
    /**
     * Page to ask for next; it starts at 1, is reset by onRefresh and advances only after a
     * non-empty page.
     */
    private int mCurrentPage = PAGE_FIRST;
    private GetTrackExamInfoFromRoomUpgrade mGetTrackExamInfoFromRoom;

    @Override
    protected void initData() {
        Intent intent = getIntent();
        mTestId = intent.getStringExtra("TestId");
        mRoomPlanId = intent.getStringExtra("RoomPlanId");
        // One request object is reused for every page and sort, with this activity as its
        // callback.
        mGetTrackExamInfoFromRoom = new GetTrackExamInfoFromRoomUpgrade();
        mGetTrackExamInfoFromRoom.setCallback(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.ai_teacher_activity_room_detail;
    }

    @Override
    protected void findView() {
        super.findView();
        mRefreshLayout = findViewById(R.id.srl);
        mRecyclerView = findViewById(R.id.rv);
        mPxStuIv = findViewById(R.id.iv_stu_px);
        mPxScoreIv = findViewById(R.id.iv_score_px);
    }

    @Override
    protected void initView() {
        super.initView();
        setTitleTv("考试情况");
        // Load more starts only when the user pulls, not when the list end is reached.
        mRefreshLayout.setEnableAutoLoadMore(false);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new TestingRoomDetailAdapter();
        mRecyclerView.setAdapter(mAdapter);
        Loader.Builder builder = new Loader.Builder();
        // The loader has no refresh view of its own, and an empty first page shows the given
        // no-data text.
        builder.setHasRefreshView(false).setStateNoData("该场次暂无学生参加考试");
        mLoader = builder.build(this, findViewById(R.id.layout_load_base));

        // On pads the header labels shrink to 13sp; a child that is a group must hold its TextView
        // at index 0, or the cast fails.
        if (Util.isPad(getApplicationContext())) {
            LinearLayout titleLayout = findViewById(R.id.layout_content_title);
            int count = titleLayout.getChildCount();
            for (int i = 0; i < count; i++) {
                View view = titleLayout.getChildAt(i);
                if (view instanceof TextView) {
                    ((TextView) view).setTextSize(13);
                } else if (view instanceof ViewGroup) {
                    TextView tv = (TextView) ((ViewGroup) view).getChildAt(0);
                    tv.setTextSize(13);
                }
            }
        }
    }

    @Override
    protected void setListener() {
        super.setListener();
        mRefreshLayout.setOnRefreshListener(this);
        mRefreshLayout.setOnLoadMoreListener(this);
        mRecyclerView.addOnItemTouchListener(new OnItemClickListener(mRecyclerView) {
            @Override
            public boolean onItemClick(RecyclerView.ViewHolder viewHolder) {
                // The layout position is used as the index into the adapter's list.
                int pos = viewHolder.getLayoutPosition();
                TrackExamInfoFromRoom bean = mAdapter.getItem(pos);
                int markingState = bean.getIsMarking();
                int recordId = bean.getRecordId();
                // Only marked records (state 5 and above) can be opened
                if (markingState >= 5 && recordId > 0) {
                    Intent intent = new Intent(mActivity, TeaResultDetailActivity.class);
                    intent.putExtra("TestId", mTestId);
                    intent.putExtra("RecordId", String.valueOf(recordId));
                    intent.putExtra("StuName", bean.getStudentName());
                    intent.putExtra("StuID", bean.getStudentID());
                    intent.putExtra("StuClassName", bean.getClassName());
                    intent.putExtra("Duration", bean.getRoomOpenDate() + " " + bean.getRoomOpenTime());
                    intent.putExtra("Place", bean.getRoomName());
                    // The seat is shown as its name followed by its IP in brackets.
                    intent.putExtra("Ip", bean.getSeatName() + "(" + bean.getSeatIP() + ")");
                    startActivity(intent);
                    return true;
                }
                return false;
            }
        });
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
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        // Taps are ignored while a request runs; onSuccess and onFailure clear the flag.
        if (mIsLoading) {
            return;
        }
        if (id == R.id.layout_stu_px) {
            // When the student key is already active, a tap flips the direction between 0 and 1
            // and swaps its icon. When the score key is active, the tap switches to the student
            // key with direction 0 and resets the score icon.
            if (mSortBy == 1) {
                if (mSortOrder == 0) {
                    mSortOrder = 1;
                    mPxStuIv.setImageResource(R.mipmap.ai_teacher_ic_px_j);
                } else if (mSortOrder == 1) {
                    mSortOrder = 0;
                    mPxStuIv.setImageResource(R.mipmap.ai_teacher_ic_px_s);
                }
            } else if (mSortBy == 3) {
                mSortBy = 1;
                mSortOrder = 0;
                mPxStuIv.setImageResource(R.mipmap.ai_teacher_ic_px_s);
                mPxScoreIv.setImageResource(R.mipmap.ai_teacher_ic_px_n);
            }
            // Set before loadData because the refresh starts only after its delay, so a second tap
            // in that gap is refused.
            mIsLoading = true;
            loadData();
        } else if (id == R.id.layout_score_px) {
            // This mirrors the student branch: the first tap switches to the score key with
            // direction 0, and later taps flip the direction.
            if (mSortBy == 1) {
                mSortBy = 3;
                mSortOrder = 0;
                mPxStuIv.setImageResource(R.mipmap.ai_teacher_ic_px_n);
                mPxScoreIv.setImageResource(R.mipmap.ai_teacher_ic_px_s);
            } else if (mSortBy == 3) {
                if (mSortOrder == 0) {
                    mSortOrder = 1;
                    mPxScoreIv.setImageResource(R.mipmap.ai_teacher_ic_px_j);
                } else if (mSortOrder == 1) {
                    mSortOrder = 0;
                    mPxScoreIv.setImageResource(R.mipmap.ai_teacher_ic_px_s);
                }
            }
            mIsLoading = true;
            loadData();
        }
    }

    @Override
    protected void loadData() {
        // After 500 ms autoRefresh runs the layout's refresh, which calls onRefresh, so the load
        // happens there.
        Global.postDelay(new Runnable() {
            @Override
            public void run() {
                mRefreshLayout.autoRefresh();
            }
        }, 500);
    }

    private void call() {
        // Parameter order is room plan id, token, sort key, direction, exam id, page and page
        // size; page 2 by score with direction 1 sends id, token, "3", "1", exam id, "2", "20".
        String[] params = new String[7];
        params[0] = mRoomPlanId;
        params[1] = Constant.sToken;
        params[2] = String.valueOf(mSortBy);
        params[3] = String.valueOf(mSortOrder);
        params[4] = mTestId;
        params[5] = String.valueOf(mCurrentPage);
        params[6] = String.valueOf(PAGE_SIZE);
        mGetTrackExamInfoFromRoom.request(Constant.sSystemAddress, params);
    }

    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        // A refresh always restarts at page 1 with an empty list, and setSucceed hides any earlier
        // failure or no-data state.
        mCurrentPage = PAGE_FIRST;
        mAdapter.clear();
        mLoader.setSucceed();
        call();
    }

    @Override
    public void onLoadMore(RefreshLayout refreshLayout) {
        call();
    }

    @Override
    public void onSuccess(ArrayList<TrackExamInfoFromRoom> result, Object o) {
        // The second argument holds the total row count over all pages and is unboxed to int.
        int total = (int) o;
        boolean isEmpty = result.isEmpty();
        mIsLoading = false;
        if (mCurrentPage == PAGE_FIRST) {
            mRefreshLayout.finishRefresh();
            // If the first page already holds every row, load more is switched off; with a total
            // of 15 and 15 rows returned it is off, with a total of 45 it stays on.
            if (result.size() == total) {
                mRefreshLayout.setNoMoreData(true);
                mRefreshLayout.setEnableLoadMore(false);
            } else {
                mRefreshLayout.setNoMoreData(false);
                mRefreshLayout.setEnableLoadMore(true);
            }
            if (!isEmpty) {
                mAdapter.refreshData(result);
                // The page advances only when rows came back, so an empty page is asked for again
                // on the next pull.
                mCurrentPage++;
            } else {
                mLoader.setNoData();
            }
        } else {
            if (!isEmpty) {
                mAdapter.addData(result);
            }
            // Later pages are judged by the rows now in the adapter: with a total of 45 and pages
            // of 20, after page 3 the adapter holds 45 and load more ends with no more data.
            int size = mAdapter.getItemCount();
            if (size == total) {
                mRefreshLayout.finishLoadMoreWithNoMoreData();
            } else {
                mRefreshLayout.finishLoadMore();
            }
            if (!isEmpty) {
                mCurrentPage++;
            }
        }
    }

    @Override
    public void onFailure(String msg) {
        // Ends whichever refresh or load-more animation is running and shows the loader's failure
        // state, whose retry calls loadData; the flag is cleared so sort taps work again.
        mRefreshLayout.finishRefresh();
        mRefreshLayout.setNoMoreData(false);
        mRefreshLayout.finishLoadMore();
        mLoader.setFail();
        mIsLoading = false;
    }

    @Override
    public boolean isCancel() {
        // Reports the request as cancelled once the activity is finishing.
        return isFinishing();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mLoader != null) {
            mLoader.recycle();
        }
    }
}
