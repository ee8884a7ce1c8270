/*
 * Shows a teacher the paged list of students' results for one test, with class and status filters,
 * sort headers, detail drill-down and a per-student pass-state override. Filter popups, sort
 * headers, the Loader's reload button and bus events all go through loadData, which syncs the
 * chosen class and status from the popups and starts the refresh layout's autoRefresh. The layout
 * then calls onRefresh or onLoadMore, both of which build the request in call(). onSuccess and
 * onFailure update the adapter, the footer and the Loader. mIsLoading blocks header taps while a
 * request is pending, and mCurrentPage advances only after a page that returns rows. Pass changes
 * are sent through adjust(), after a confirmation dialog when the student is flagged.
 */
package com.zenreren.ai.test.teacher.ui.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenreren.ai.test.base.base.BaseFragment;
import com.zenreren.ai.test.base.base.EventBus;
import com.zenreren.ai.test.base.lib.Constant;
import com.zenreren.ai.test.base.lib.ToastUtil;
import com.zenreren.ai.test.base.lib.Util;
import com.zenreren.ai.test.base.net.OnResultCallback;
import com.zenreren.ai.test.base.widget.EnsureDialog;
import com.zenreren.ai.test.base.widget.LoadDialog;
import com.zenreren.ai.test.base.widget.Loader;
import com.zenreren.ai.test.base.widget.OnItemClickListener;
import com.zenreren.ai.test.subject.ui.TeaResultDetailActivity;
import com.zenreren.ai.test.teacher.R;
import com.zenreren.ai.test.teacher.bean.AdjuctScoreTApi;
import com.zenreren.ai.test.teacher.bean.StuTestInfoTea;
import com.zenreren.ai.test.teacher.bean.TrackExamAndFilterInfo;
import com.zenreren.ai.test.teacher.call.GetTrackStuTestInfo;
import com.zenreren.ai.test.teacher.call.SetScorePass;
import com.zenreren.ai.test.teacher.ui.activity.ScoreSearchActivity;
import com.zenreren.ai.test.teacher.ui.activity.Share;
import com.zenreren.ai.test.teacher.ui.adapter.ScoreAdapter;
import com.zenreren.ai.test.teacher.widget.PopClassify;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;

/**
 * Serves as its own pull-to-refresh and load-more listener, as the result callback for the
 * student-list request, and as the event-bus handler for the target it registers under.
 */
public class ScoreFragment extends BaseFragment implements OnRefreshListener, OnLoadMoreListener,
        OnResultCallback<GetTrackStuTestInfo.Result, String>, EventBus.OnEventHandleCallback {

    /**
     * Pages are numbered from 1; onRefresh resets mCurrentPage to this value, and onSuccess treats
     * a response as a first page only while mCurrentPage still equals it.
     */
    private static final int PAGE_FIRST = 1;

    /**
     * Rows requested per page, sent as the second request argument.
     */
    private static final int PAGE_SIZE = 20;

    /*---------------------------------------------------------  宿主变量  ----------------------------------------------------------*/

    private String mTestId;

    /**
     * Read from the arguments; when true, onSuccess registers this fragment on the event bus each
     * time a first page arrives.
     */
    private boolean mNeedAutomaticRefresh;

    /*---------------------------------------------------------  接口变量  ----------------------------------------------------------*/

    private GetTrackStuTestInfo mGetTrackStuTestInfo;


    /*---------------------------------------------------------  控件  ----------------------------------------------------------*/

    private SmartRefreshLayout mRefreshLayout;
    private RecyclerView mRecyclerView;
    /**
     * Holds student rows (view type 0) and their test rows (any other type); the item-click
     * handler branches on that type.
     */
    private ScoreAdapter mAdapter;

    private TextView mClassTv;
    private ImageView mClassIv;
    private TextView mStateTv;
    private ImageView mStateIv;
    private ImageView mPxStuIv;
    private ImageView mPxScoreIv;

    /**
     * Shows the no-data and fail states over the list; when the list is empty, its buttons also
     * receive taps forwarded from onOutsideClick.
     */
    private Loader mLoader;

    /**
     * Both popups are created on the first tap of their header, and loadData reads their selected
     * indexes back into the filter fields.
     */
    private PopClassify mClassClassify;
    private PopClassify mStateClassify;

    /**
     * Built on the first flagged adjustment; later adjustments only replace its message.
     */
    private EnsureDialog mEnsureDialog;
    private LoadDialog mLoadDialog;

    /*---------------------------------------------------------  赋值  ----------------------------------------------------------*/

    private String mClassId;

    /**
     * Status code sent until the state popup supplies one from the shared track info.
     */
    private String mStuStatusCode = "-1";

    /**
     * Sent as the search condition in every request; nothing in this fragment changes it.
     */
    private String mFindCondition = "";

    /**
     * The student header sets mSortBy to 1 and the score header sets it to 3; mSortOrder toggles
     * between 0 and 1 and goes back to 0 whenever the sort column changes.
     */
    private int mSortBy = 1;
    private int mSortOrder = 0;

    /**
     * Page to request next.
     */
    private int mCurrentPage = PAGE_FIRST;

    /**
     * Starts true, so header taps are ignored until the first response arrives; set before each
     * load and cleared in onSuccess and onFailure.
     */
    private boolean mIsLoading = true;

    /**
     * Set when a bus event arrives while the fragment is not resumed; onResume then reloads, and
     * loadData clears it.
     */
    private boolean mIsRefreshOnReceiver;

    /*---------------------------------------------------------  调整回传变量  ----------------------------------------------------------*/

    private AdjuctScoreTApi mAdjustBean;
    /**
     * These fields hold a single pending adjustment, written in onStateAdjust and read by adjust()
     * and its success callback.
     */
    private int mAdjustPosition;
    private boolean mAdjustIsPass;
    private boolean mIsPossibleCheat;

    /*---------------------------------------------------------  回调  ----------------------------------------------------------*/

    @Override
    protected void initData() {
        // Arguments must be supplied, since getString is called on them without a null check.
        Bundle args = getArguments();
        mTestId = args.getString("TestId");
        mNeedAutomaticRefresh = args.getBoolean("NeedAutomaticRefresh", false);

        // One request object serves every page; it reports back to this fragment.
        mGetTrackStuTestInfo = new GetTrackStuTestInfo();
        mGetTrackStuTestInfo.setCallback(this);

        //初始化调整加载
        mLoadDialog = new LoadDialog.Builder(getActivity())
                .setMsg("正在调整...")
                .setCancelable(false)
                .build();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.ai_teacher_fragment_score;
    }

    @Override
    protected void findView() {
        mRefreshLayout = (SmartRefreshLayout) findViewById(R.id.srl);
        mRecyclerView = (RecyclerView) findViewById(R.id.rv);

        mClassTv = (TextView) findViewById(R.id.tv_class);
        mClassIv = (ImageView) findViewById(R.id.iv_class);
        mStateTv = (TextView) findViewById(R.id.tv_state);
        mStateIv = (ImageView) findViewById(R.id.iv_state);
        mPxStuIv = (ImageView) findViewById(R.id.iv_stu_px);
        mPxScoreIv = (ImageView) findViewById(R.id.iv_score_px);
    }

    @Override
    protected void initView() {
        //禁用自动加载
        mRefreshLayout.setEnableAutoLoadMore(false);

        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        mAdapter = new ScoreAdapter();
        mRecyclerView.setAdapter(mAdapter);

        //初始化班级
        ArrayList<TrackExamAndFilterInfo.ClassInfoTea> classInfoTeas = Share.sTrackInfo.getLstClass();
        // Preselects the first class so that the first request carries a class id; with no
        // classes, mClassId stays null.
        if (!classInfoTeas.isEmpty()) {
            TrackExamAndFilterInfo.ClassInfoTea classInfoTea = classInfoTeas.get(0);
            mClassTv.setText(classInfoTea.getClassName());

            ClassifyWidthUtil.adjust(mClassTv, 2);

            mClassId = classInfoTea.getClassId();
        }

        //初始化加载
        mLoader = new Loader.Builder()
                .setHasRefreshView(false)
                .setHasButtonOnNoData(false)
                .setStateNoData("暂无相关学生，试试其他条件")
                .build(getActivity(), findViewById(R.id.layout_load_base));

        //ipad适配
        if (Util.isPad(getActivity().getApplicationContext())) {

            // On tablets the column-title row becomes 35 dp tall and its labels are set to 13sp.
            LinearLayout contentTitleLayout = (LinearLayout) findViewById(R.id.layout_content_title);
            ViewGroup.LayoutParams layoutParams = contentTitleLayout.getLayoutParams();
            layoutParams.height = (int) (35 * Constant.DP);
            contentTitleLayout.setLayoutParams(layoutParams);


            for (int i = 0, count = contentTitleLayout.getChildCount(); i < count; i++) {
                View itemView = contentTitleLayout.getChildAt(i);
                if (itemView instanceof TextView){
                    ((TextView)itemView).setTextSize(13);
                }else if (itemView instanceof ViewGroup){
                    // Any child that is not a TextView must be a group whose first child is a
                    // TextView, or this cast throws.
                    TextView tv = (TextView) ((ViewGroup) itemView).getChildAt(0);
                    tv.setTextSize(13);
                }
            }
        }
    }

    @Override
    protected void setListener() {
        // All five header areas go to onClick.
        findViewById(R.id.layout_class).setOnClickListener(this);
        findViewById(R.id.layout_state).setOnClickListener(this);
        findViewById(R.id.layout_searcher).setOnClickListener(this);
        findViewById(R.id.layout_stu_px).setOnClickListener(this);
        findViewById(R.id.layout_score_px).setOnClickListener(this);

        mRefreshLayout.setOnRefreshListener(this);
        mRefreshLayout.setOnLoadMoreListener(this);

        //列表点击
        mRecyclerView.addOnItemTouchListener(new OnItemClickListener(mRecyclerView) {

            // Reused on every touch to hold screen coordinates without allocating.
            int[] location = new int[2];
            private Rect rect = new Rect();

            @Override
            public boolean onItemClick(RecyclerView.ViewHolder holder, MotionEvent e) {
                int position = holder.getLayoutPosition();
                // Type 0 is a student row; a tap expands or collapses its test rows unless it
                // lands in the adjust area.
                if (mAdapter.getItemViewType(position) == 0) {
                    //调整区域内的点击不展开
                    View adjustLayout = ((ScoreAdapter.StuHolder) holder).getAdjustLayout();
                    adjustLayout.getLocationOnScreen(location);
                    float y = e.getRawY();
                    // Compares the raw Y with the adjust area's screen bounds. For example, with a
                    // top of 400 and a height of 60, a touch at any Y from 400 to 460 returns
                    // false and is left unconsumed, so the adjust control can handle it.
                    if (y >= location[1] && y <= location[1]+adjustLayout.getHeight()){
                        return false;
                    }
                    mAdapter.openOrCloseTask(position);
                } else {
                    StuTestInfoTea stuInfo = mAdapter.getStuItem(position).getStuTestInfoTea();
                    StuTestInfoTea.TestResultTea testResultInfo = mAdapter.getTestItem(position).getTestResultTea();
                    int isMarking = testResultInfo.getIsMarking();
                    // Test rows open details only when isMarking is neither 0 nor 1 and the record
                    // id is positive; every other case returns false.
                    if (isMarking == 0) {
                        return false;
                    } else if (isMarking == 1) {
                        return false;
                    }
                    int recordId = testResultInfo.getRecordId();
                    if (recordId <= 0) {
                        return false;
                    }
                    // The detail screen receives the test and record ids, the student's identity,
                    // and the room, date and seat shown for that result.
                    Intent intent = new Intent(getActivity(), TeaResultDetailActivity.class);
                    intent.putExtra("TestId", mTestId);
                    intent.putExtra("RecordId", String.valueOf(recordId));
                    intent.putExtra("StuName", stuInfo.getStudentName());
                    intent.putExtra("StuID", stuInfo.getStudentID());
                    intent.putExtra("StuClassName", stuInfo.getClassName());
                    intent.putExtra("Duration", testResultInfo.getRoomOpenDate() + " " + testResultInfo.getRoomOpenTime());
                    intent.putExtra("Place", testResultInfo.getRoomName());
                    intent.putExtra("Ip", testResultInfo.getSeatName() + "(" + testResultInfo.getSeatIP() + ")");
                    startActivity(intent);
                }
                return true;
            }

            @Override
            public void onOutsideClick(MotionEvent e) {
                // Only when the list is empty: the touch point is hit-tested against each visible
                // Loader button by its global rectangle, and the matching button is clicked
                // programmatically.
                if (mAdapter.getItemCount() == 0) {
                    View leftBtn = mLoader.getLeftBtn();
                    if (leftBtn.getVisibility() == View.VISIBLE) {
                        leftBtn.getGlobalVisibleRect(rect);
                        if (rect.contains((int) e.getRawX(), (int) e.getRawY())) {
                            leftBtn.performClick();
                        }
                    }
                    View rightBtn = mLoader.getRightBtn();
                    if (rightBtn.getVisibility() == View.VISIBLE) {
                        rightBtn.getGlobalVisibleRect(rect);
                        if (rect.contains((int) e.getRawX(), (int) e.getRawY())) {
                            rightBtn.performClick();
                        }
                    }
                }
            }
        });

        //调整及格状态
        mAdapter.setOnPassStateAdjustListener(new ScoreAdapter.OnPassStateAdjustListener() {

            @Override
            public void onStateAdjust(int position, boolean isPass) {
                StuTestInfoTea stuInfo = mAdapter.getStuItem(position).getStuTestInfoTea();

                // Choosing the state the student already has sends nothing.
                if (stuInfo.isPassExam() == isPass) {
                    //没有改变
                    return;
                }

                //保存
                AdjuctScoreTApi adjuctScoreTApi = new AdjuctScoreTApi();
                adjuctScoreTApi.setExamID(mTestId);
                adjuctScoreTApi.setStudentID(stuInfo.getStudentID());
                adjuctScoreTApi.setChangePass(isPass);
                // Stored in fields because adjust() may run later, from the dialog's right button,
                // and must still know what to send and which row to update.
                mAdjustBean = adjuctScoreTApi;
                mAdjustPosition = position;
                mAdjustIsPass = isPass;

                // A flagged student needs confirmation; mIsPossibleCheat is passed to the adapter
                // when the change succeeds.
                if (stuInfo.getIsPossibleCheat() == 1) {
                    //有作弊可疑情况，需要提示
                    mIsPossibleCheat = true;
                    String msg = "考生（" + stuInfo.getStudentID() + "）疑似舞弊，是否确定调整？";
                    if (mEnsureDialog == null) {
                        mEnsureDialog = new EnsureDialog.Builder(getActivity())
                                .setMsg(msg)
                                .setLeft("取消")
                                .setRight("确定")
                                .build();
                        // Only the right button sends the change; the left button does nothing, so
                        // no request is made.
                        mEnsureDialog.setOnEnsureListener(new EnsureDialog.OnEnsureListener() {

                            @Override
                            public void onRight() {
                                adjust();
                            }

                            @Override
                            public void onLeft() {

                            }
                        });
                    } else {
                        mEnsureDialog.setMsg(msg);
                    }
                    mEnsureDialog.show();
                } else {
                    //没有，直接调整
                    mIsPossibleCheat = false;
                    adjust();
                }
            }
        });

        // Reload from the Loader goes through loadData; back closes the host activity.
        mLoader.setOnLoadStateChangedListener(new Loader.OnLoadStateChangedListener() {

            @Override
            public void onLoad() {
                //重新加载
                loadData();
            }

            @Override
            public void onBack() {
                getActivity().finish();
            }
        });
    }


    @Override
    public void onClick(View v) {
        // While a request is pending, every header tap is ignored, including the popups and the
        // search.
        if (mIsLoading) {
            return;
        }

        int i = v.getId();
        if (i == R.id.layout_class) {
            if (mClassClassify == null) {
                mClassClassify = new PopClassify(getActivity());
                mClassClassify.setOnClassifyItemClickListener(new PopClassify.OnClassifyItemClickListener() {

                    @Override
                    public void onClassifyItemClick(int position, String content) {
                        // The popup rows were built from getLstClass in the same order, so the
                        // position indexes that list directly; the list reloads only when the
                        // class id actually changes.
                        String classId = Share.sTrackInfo.getLstClass().get(position).getClassId();
                        if (!TextUtils.equals(mClassId, classId)) {
                            mClassId = classId;
                            mIsLoading = true;
                            loadData();
                        }
                    }
                });
                // Dismissing the popup restores the header's unselected colour and arrow.
                mClassClassify.setOnDismissListener(new PopupWindow.OnDismissListener() {

                    @Override
                    public void onDismiss() {
                        mClassIv.setSelected(false);
                        mClassTv.setTextColor(Color.parseColor("#040404"));
                    }
                });

                // Popup rows are filled once, when the popup is created; later changes to the
                // shared class list are not picked up here.
                ArrayList<TrackExamAndFilterInfo.ClassInfoTea> classInfoTeas = Share.sTrackInfo.getLstClass();
                ArrayList<PopClassify.Classify> classifies = new ArrayList<>();
                for (int j = 0; j < classInfoTeas.size(); j++) {
                    TrackExamAndFilterInfo.ClassInfoTea classInfoTea = classInfoTeas.get(j);
                    classifies.add(new PopClassify.Classify(classInfoTea.getClassId(), classInfoTea.getClassName()));
                }
                mClassClassify.refreshData(classifies);
            }
            mClassClassify.show(v);
            mClassIv.setSelected(true);
            mClassTv.setTextColor(Color.parseColor("#0084ff"));
        } else if (i == R.id.layout_state) {
            if (mStateClassify == null) {
                mStateClassify = new PopClassify(getActivity());
                mStateClassify.setOnClassifyItemClickListener(new PopClassify.OnClassifyItemClickListener() {

                    @Override
                    public void onClassifyItemClick(int position, String content) {
                        // The state label updates immediately, while the class label is updated
                        // later in loadData.
                        mStateTv.setText(content);
                        String stuStatusCode = Share.sTrackInfo.getLstStuStatus().get(position).getStuStatusCode();
                        if (!TextUtils.equals(mStuStatusCode, stuStatusCode)) {
                            mStuStatusCode = stuStatusCode;
                            mIsLoading = true;
                            loadData();
                        }
                    }
                });
                mStateClassify.setOnDismissListener(new PopupWindow.OnDismissListener() {

                    @Override
                    public void onDismiss() {
                        mStateIv.setSelected(false);
                        mStateTv.setTextColor(Color.parseColor("#040404"));
                    }
                });

                ArrayList<TrackExamAndFilterInfo.StuStatusTea> stuStatusTeas = Share.sTrackInfo.getLstStuStatus();
                ArrayList<PopClassify.Classify> classifies = new ArrayList<>();
                for (int j = 0; j < stuStatusTeas.size(); j++) {
                    TrackExamAndFilterInfo.StuStatusTea stuStatusTea = stuStatusTeas.get(j);
                    classifies.add(new PopClassify.Classify(stuStatusTea.getStuStatusCode(), stuStatusTea.getStuStatusName()));
                }
                mStateClassify.refreshData(classifies);
            }
            mStateClassify.show(v);
            mStateIv.setSelected(true);
            mStateTv.setTextColor(Color.parseColor("#0084ff"));
        } else if (i == R.id.layout_searcher) {
            // Search runs in a separate activity and receives the current test and class.
            Intent intent = new Intent(getActivity(), ScoreSearchActivity.class);
            intent.putExtra("TestId", mTestId);
            intent.putExtra("ClassId", mClassId);
            startActivity(intent);
        } else if (i == R.id.layout_stu_px) {
            // Trace: sorted by student ascending (1, 0), a tap gives (1, 1) with the down icon,
            // and another tap gives (1, 0). When sorted by score (3, x), a tap switches to (1, 0)
            // and resets the score arrow. Every tap reloads.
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
            mIsLoading = true;
            loadData();
        } else if (i == R.id.layout_score_px) {
            // Mirrors the student header: from sort 1 the list switches to score with order 0, and
            // from sort 3 the order toggles.
            if (mSortBy == 1) {
                //学号
                mSortBy = 3;
                mSortOrder = 0;
                mPxStuIv.setImageResource(R.mipmap.ai_teacher_ic_px_n);
                mPxScoreIv.setImageResource(R.mipmap.ai_teacher_ic_px_s);
            } else if (mSortBy == 3) {
                //分数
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
        mIsRefreshOnReceiver = false;

        // The popup's selected index becomes the source of the class label and id; before the
        // popup exists, the value set in initView is kept.
        if (mClassClassify != null) {
            ArrayList<TrackExamAndFilterInfo.ClassInfoTea> classInfoTeas = Share.sTrackInfo.getLstClass();
            if (!classInfoTeas.isEmpty()) {
                TrackExamAndFilterInfo.ClassInfoTea classInfoTea = classInfoTeas.get(mClassClassify.getSelectedIndex());
                mClassTv.setText(classInfoTea.getClassName());

                ClassifyWidthUtil.adjust(mClassTv, 2);

                mClassId = classInfoTea.getClassId();
            }
        }
        if (mStateClassify != null) {
            // Unlike the class branch, this indexes the status list without checking whether it is
            // empty.
            TrackExamAndFilterInfo.StuStatusTea stuStatusTea = Share.sTrackInfo.getLstStuStatus().get(mStateClassify.getSelectedIndex());
            mStateTv.setText(stuStatusTea.getStuStatusName());
            mStuStatusCode = stuStatusTea.getStuStatusCode();
        }

        // No request is sent here; autoRefresh makes the layout call onRefresh, which resets the
        // page and calls call().
        mRefreshLayout.autoRefresh();
    }

    /**
     * 请求数据
     */
    private void call() {
        // The request arguments are positional: page, page size, test id, class id, status code,
        // find condition, sort column, sort order, token and a fixed "1". Their order must stay as
        // it is.
        String[] args = new String[]{
                String.valueOf(mCurrentPage),
                String.valueOf(PAGE_SIZE),
                mTestId,
                mClassId,
                mStuStatusCode,
                mFindCondition,
                String.valueOf(mSortBy),
                String.valueOf(mSortOrder),
                Constant.sToken,
                "1"};
        mGetTrackStuTestInfo.request(Constant.sSystemAddress, args);
    }

    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        // A refresh always restarts from page 1, with an empty adapter and the Loader cleared of
        // any previous fail or no-data state.
        mCurrentPage = PAGE_FIRST;
        mAdapter.clear();
        mLoader.setSucceed();
        mIsLoading = true;

        // -1 goes with the cleared adapter; onLoadMore passes the last adapter position instead.
        mGetTrackStuTestInfo.setIndex(-1);

        call();
    }

    @Override
    public void onLoadMore(RefreshLayout refreshLayout) {
        //接在已有条目之后
        mGetTrackStuTestInfo.setIndex(mAdapter.getItemCount() - 1);
        mIsLoading = true;

        call();
    }

    @Override
    public void onSuccess(GetTrackStuTestInfo.Result result, Object obj) {
        int totalNum = result.getTotalNum();
        ArrayList<StuTestInfoTea> stuTestInfoTeas = result.getLstStuTestInfo();
        // obj is the ready-built row list given to the adapter, while the result's own list is
        // used only for counts.
        ArrayList stuScoreInfos = (ArrayList) obj;
        boolean isEmpty = stuTestInfoTeas.isEmpty();

        if (mCurrentPage == PAGE_FIRST) {
            //停止刷新
            mRefreshLayout.finishRefresh();

            //根据是否已全部加载设置 Footer 状态
            if (stuTestInfoTeas.size() == totalNum) {
                mRefreshLayout.setNoMoreData(true);
                //禁用加载更多
                mRefreshLayout.setEnableLoadMore(false);
            } else {
                mRefreshLayout.setNoMoreData(false);
                mRefreshLayout.setEnableLoadMore(true);
            }

            if (!isEmpty) {
                mAdapter.refreshData(stuScoreInfos);

                // Advances to page 2 only if rows came back; an empty first page shows the no-data
                // state instead.
                mCurrentPage++;
            } else {
                mLoader.setNoData();
            }

            if (mNeedAutomaticRefresh) {
                EventBus.register("TARGET_Teacher_ScoreFragment", this);
            }
        } else {
            if (!isEmpty) {
                mAdapter.addData(stuScoreInfos);
            }

            //结束加载
            if (mAdapter.getStuCount() == totalNum) {
                mRefreshLayout.finishLoadMoreWithNoMoreData();
            } else {
                mRefreshLayout.finishLoadMore();
            }

            // An empty page does not advance, so the next load-more asks for the same page again.
            if (!isEmpty) {
                mCurrentPage++;
            }
        }
        mIsLoading = false;
    }

    @Override
    public void onFailure(String message) {
        //停止刷新
        mRefreshLayout.finishRefresh();
        // A failure on either a first or a later page stops both the refresh and load-more
        // animations and shows the Loader's fail state.
        mRefreshLayout.setNoMoreData(false);
        mRefreshLayout.finishLoadMore();

        mLoader.setFail();

        mIsLoading = false;
    }

    @Override
    public boolean isCancel() {
        // Both isCancel and isEventAlive come from isOver(), so the list request and the bus
        // handler follow the fragment's lifetime.
        return isOver();
    }

    @Override
    public void onResume() {
        super.onResume();
        //不可见时收到过刷新事件，回到前台时刷新
        if (mIsRefreshOnReceiver) {
            loadData();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // mLoader is null if the fragment is destroyed before initView; unregistering happens in
        // every case.
        if (mLoader != null) {
            mLoader.recycle();
        }
        EventBus.unregister("TARGET_Teacher_ScoreFragment", this);
    }

    @Override
    public boolean isEventAlive() {
        return !isOver();
    }

    @Override
    public EventBus.EventHandle onEventHandle(EventBus.EventHandle event) {
        // Reloads at once when resumed; otherwise the reload waits for onResume. Either way the
        // event is forwarded to the track page's target, and null is returned.
        if (isResumed()) {
            loadData();
        } else {
            mIsRefreshOnReceiver = true;
        }

        //刷新学情分数页面
        EventBus.post("TARGET_Teacher_TrackFragment");

        return null;
    }

    /*---------------------------------------------------------  区域方法  ----------------------------------------------------------*/

    /**
     * 调整及格状态
     */
    private void adjust() {
        // The progress dialog was built as not cancelable, so it stays up until either callback
        // dismisses it.
        mLoadDialog.show();
        SetScorePass api = new SetScorePass();
        api.setCallback(new OnResultCallback<Boolean, String>() {

            @Override
            public void onSuccess(Boolean result, Object obj) {
                mLoadDialog.dismiss();
                // The adapter row changes only when the server returns true, but the message in
                // obj is shown as a toast either way.
                if (result) {//成功
                    mAdapter.adjustPassState(mAdjustPosition, mAdjustIsPass, mIsPossibleCheat);
                }
                ToastUtil.info(obj.toString());
            }

            @Override
            public void onFailure(String type) {
                mLoadDialog.dismiss();
                ToastUtil.fail(type);
            }

            @Override
            public boolean isCancel() {
                // Always false, so unlike the list request, this callback is not tied to isOver().
                return false;
            }
        });
        // Sends the bean stored by the most recent onStateAdjust.
        api.request(Constant.sSystemAddress, Constant.sToken, mAdjustBean);
    }
}
