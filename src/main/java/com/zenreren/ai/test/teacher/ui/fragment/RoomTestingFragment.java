/*
 * Shows a paged, filterable list of room exam plans for one test inside a pull-to-refresh list.
 * Three pop-up filters (place, date, state) are built lazily from the shared Share.sTrackInfo
 * lists and set mRoomId, mDateInfo and mRoomState; a changed choice calls loadData, which syncs
 * the header labels with each pop-up's selected index and then starts autoRefresh. The refresh
 * layout calls onRefresh or onLoadMore, both of which send a request through call, and the answer
 * returns in onSuccess or onFailure, which move mCurrentPage and clear mIsLoading. While
 * mIsLoading is true, filter clicks are ignored. After a first page succeeds the fragment
 * registers on EventBus; an event reloads at once if the fragment is resumed, otherwise it sets a
 * flag that onResume acts on.
 */
package com.zenreren.ai.test.teacher.ui.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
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
import com.zenreren.ai.test.base.lib.Util;
import com.zenreren.ai.test.base.net.OnResultCallback;
import com.zenreren.ai.test.base.widget.Loader;
import com.zenreren.ai.test.base.widget.OnItemClickListener;
import com.zenreren.ai.test.teacher.R;
import com.zenreren.ai.test.teacher.bean.RoomPlanTea;
import com.zenreren.ai.test.teacher.bean.TrackExamAndFilterInfo;
import com.zenreren.ai.test.teacher.call.GetTrackExamRoomPlanInfo;
import com.zenreren.ai.test.teacher.ui.activity.Share;
import com.zenreren.ai.test.teacher.ui.activity.TestingRoomDetailActivity;
import com.zenreren.ai.test.teacher.ui.adapter.TestingRoomAdapter;
import com.zenreren.ai.test.teacher.widget.PopClassify;
import com.zenreren.ai.test.teacher.widget.PopClassifyPlace;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;

/**
 * 备注：考务教室进考流程Fragment
 */
public class RoomTestingFragment extends BaseFragment implements
        OnRefreshListener, OnLoadMoreListener,
        OnResultCallback<GetTrackExamRoomPlanInfo.Result, String>, EventBus.OnEventHandleCallback {

    /**
     * Rows requested per page; the paging checks in onSuccess compare the rows received against
     * the server's total rather than against this size.
     */
    private static final int PAGE_SIZE = 20;
    private static final int PAGE_FIRST = 1;

    private SmartRefreshLayout mRefreshLayout;
    private RecyclerView mRecyclerView;
    private TestingRoomAdapter mAdapter;
    private Loader mLoader;

    private ImageView mPlaceTagIv, mPlaceIv, mDateIv, mStateIv;
    private TextView mPlaceTv, mDateTv, mStateTv;
    private PopClassifyPlace mPlaceClassify;
    private PopClassify mDateClassify, mStateClassify;

    /**
     * Filter values sent by call; mDateInfo ("") and mRoomState ("-1") go out unchanged until the
     * date or state pop-up supplies a value.
     */
    private String mTestId;//考试Id
    private String mRoomId;//考场Id
    private String mDateInfo = "";//考场对应的考试日期信息的Value值
    private String mRoomState = "-1";//考场状态码
    /**
     * Next page number to request; onSuccess advances it only when a page returns rows, so an
     * empty page leaves the same number for the next pull.
     */
    private int mCurrentPage = 1;//加载的页码
    /**
     * Starts true so toolbar clicks are ignored until the first response reaches onSuccess or
     * onFailure.
     */
    private boolean mIsLoading = true;
    /**
     * Set by onEventHandle when an event arrives while the fragment is not resumed; onResume
     * reloads if it is set, and loadData clears it.
     */
    private boolean mIsRefreshOnReceiver;
    private GetTrackExamRoomPlanInfo mGetTrackExamRoomPlanInfo;

    @Override
    protected void initData() {
        // The fragment must be created with an arguments bundle holding "TestId"; the value goes
        // into every request and is passed on to the detail screen.
        mTestId = getArguments().getString("TestId");

        mGetTrackExamRoomPlanInfo = new GetTrackExamRoomPlanInfo();
        mGetTrackExamRoomPlanInfo.setCallback(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.ai_teacher_fragment_testing_room;
    }

    @Override
    protected void findView() {
        mRefreshLayout = findViewById(R.id.srl);
        mRecyclerView = findViewById(R.id.rv);

        mPlaceTagIv = findViewById(R.id.iv_place_tag);
        mPlaceTv = findViewById(R.id.tv_place);
        mPlaceIv = findViewById(R.id.iv_place);
        mDateTv = findViewById(R.id.tv_date);
        mDateIv = findViewById(R.id.iv_date);
        mStateTv = findViewById(R.id.tv_state);
        mStateIv = findViewById(R.id.iv_state);
    }

    @Override
    protected void initView() {
        // With auto load-more off, the next page is fetched only when the user pulls up.
        mRefreshLayout.setEnableAutoLoadMore(false);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mAdapter = new TestingRoomAdapter();
        mRecyclerView.setAdapter(mAdapter);

        // The initial place is the first entry of the shared room list; if that list is empty, the
        // label stays as laid out and mRoomId stays null until a room is chosen.
        ArrayList<TrackExamAndFilterInfo.RoomBInfoCon> roomInfo = Share.sTrackInfo.getLstRBInfo();
        if (!roomInfo.isEmpty()){
            TrackExamAndFilterInfo.RoomBInfoCon roomBInfoCon = roomInfo.get(0);
            String roomName = roomBInfoCon.getRoomName();
            String roomAddress = roomBInfoCon.getRoomAddress();
            roomName = roomName == null ? "" : roomName;
            // Label example: name "A101" with address "Floor 2" gives "A101(Floor 2)"; an empty
            // address gives just "A101", and a null name becomes "".
            roomAddress = TextUtils.isEmpty(roomAddress) ? "" : ("(" + roomAddress + ")");
            String place = roomName + roomAddress;
            mPlaceTv.setText(place);
            ClassifyWidthUtil.adjust(mPlaceTv, 3);
            // An IsDelete value of 1 switches the tag to the disabled place icon.
            if (roomBInfoCon.getIsDelete() == 1) {
                mPlaceTagIv.setImageResource(R.mipmap.ai_teacher_ic_pop_place_disabled);
            } else {
                mPlaceTagIv.setImageResource(R.mipmap.ai_teacher_ic_pop_place);
            }
            mRoomId = roomBInfoCon.getRoomID();
        }

        // The Loader covers layout_load_base and shows the no-data text when a first page comes
        // back empty; its onLoad callback, set in setListener, retries through loadData.
        mLoader = new Loader.Builder()
                .setHasRefreshView(false)
                .setHasButtonOnNoData(false)
                .setStateNoData("暂无相关场次，试试其他条件")
                .build(getActivity(), findViewById(R.id.layout_load_base));

        // On pads the header row becomes 35 units of Constant.DP high and each child gets 13sp
        // text; the cast requires every child of layout_content_title to be a TextView.
        if (Util.isPad(getActivity().getApplicationContext())){
            LinearLayout linearLayout = findViewById(R.id.layout_content_title);
            ViewGroup.LayoutParams params = linearLayout.getLayoutParams();
            params.height = (int) (35 * Constant.DP);
            linearLayout.setLayoutParams(params);
            int childCount = linearLayout.getChildCount();
            for (int i = 0; i < childCount; i++) {
                TextView textView = (TextView) linearLayout.getChildAt(i);
                textView.setTextSize(13);
            }
        }
    }

    @Override
    protected void setListener() {
        //Toolbar按钮事件监听
        findViewById(R.id.layout_place).setOnClickListener(this);
        findViewById(R.id.layout_date).setOnClickListener(this);
        findViewById(R.id.layout_state).setOnClickListener(this);

        mRefreshLayout.setOnRefreshListener(this);
        mRefreshLayout.setOnLoadMoreListener(this);

        mRecyclerView.addOnItemTouchListener(new OnItemClickListener(mRecyclerView) {

            private Rect rect = new Rect();

            @Override
            public boolean onItemClick(RecyclerView.ViewHolder vh) {

                // The layout position indexes the adapter directly.
                int position = vh.getLayoutPosition();
                RoomPlanTea item = mAdapter.getItem(position);
                String roomPlanID = item.getRoomPlanID();

                // Rows with no examined students (ExamedNum zero or less) do not open the detail
                // screen, and the click is reported as not handled.
                if (item.getExamedNum() <= 0) {
                    return false;
                }

                Intent intent = new Intent(getActivity(), TestingRoomDetailActivity.class);
                intent.putExtra("TestId", mTestId);
                intent.putExtra("RoomPlanId", roomPlanID);
                startActivity(intent);

                return true;
            }

            @Override
            public void onOutsideClick(MotionEvent e) {
                // With no rows, taps reach this listener instead of a row, so each visible Loader
                // button is hit-tested against the tap's raw screen coordinates and clicked by
                // hand; rect is reused across taps.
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
        // Retry reloads with the current filters; back closes the hosting activity.
        mLoader.setOnLoadStateChangedListener(new Loader.OnLoadStateChangedListener() {
            @Override
            public void onLoad() {
                loadData();
            }

            @Override
            public void onBack() {
                getActivity().finish();
            }
        });
    }

    @Override
    public void onClick(final View v) {
        // Blocks opening a filter while a request is in flight, so a new filter choice cannot
        // start a second load over an unfinished one.
        if (mIsLoading) {/*数据加载中，不监听事件*/
            return;
        }

        final int viewId = v.getId();
        if (viewId == R.id.layout_place) {
            // With no rooms there is nothing to choose, so the place pop-up is never built or
            // shown.
            ArrayList<TrackExamAndFilterInfo.RoomBInfoCon> roomBInfoCons = Share.sTrackInfo.getLstRBInfo();
            if (roomBInfoCons.isEmpty()){
                return;
            }

            // Each pop-up is built, wired and filled only on its first open; later opens reuse it
            // with the same entries.
            if (mPlaceClassify == null) {
                mPlaceClassify = new PopClassifyPlace(getActivity());
                mPlaceClassify.setOnClassifyItemClickListener(
                        new PopClassify.OnClassifyItemClickListener() {
                            @Override
                            public void onClassifyItemClick(int clickIndex, String result) {
                                // clickIndex indexes the same shared room list the entries were
                                // built from; a reload happens only when the room id actually
                                // changes, and the place label is then rewritten by loadData from
                                // the pop-up's selected index.
                                String roomID = Share.sTrackInfo.getLstRBInfo().get(clickIndex).getRoomID();
                                if (!TextUtils.equals(mRoomId, roomID)) {
                                    mRoomId = roomID;
                                    mIsLoading = true;
                                    loadData();
                                }
                            }
                        });
                mPlaceClassify.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        mPlaceIv.setSelected(false);
                        // On close, the label colour follows the selected room: grey when it is
                        // marked deleted, dark otherwise.
                        TrackExamAndFilterInfo.RoomBInfoCon roomBInfoCon = Share.sTrackInfo.getLstRBInfo().get(mPlaceClassify.getSelectedIndex());
                        if (roomBInfoCon.getIsDelete() == 1) {
                            mPlaceTv.setTextColor(Color.parseColor("#999999"));
                        } else {
                            mPlaceTv.setTextColor(Color.parseColor("#040404"));
                        }
                    }
                });

                ArrayList<TrackExamAndFilterInfo.RoomBInfoCon> roomInfo = Share.sTrackInfo.getLstRBInfo();
                ArrayList<PopClassifyPlace.ClassifyPlace> classifyList = new ArrayList<>();
                for (int i = 0; i < roomInfo.size(); i++) {
                    TrackExamAndFilterInfo.RoomBInfoCon roomBInfoCon = roomInfo.get(i);
                    String roomName = roomBInfoCon.getRoomName();
                    String roomAddress = roomBInfoCon.getRoomAddress();
                    roomName = roomName == null ? "" : roomName;
                    roomAddress = TextUtils.isEmpty(roomAddress) ? "" : ("(" + roomAddress + ")");
                    String name = roomName + roomAddress;
                    classifyList.add(new PopClassifyPlace.ClassifyPlace(
                            roomBInfoCon.getRoomID(),
                            name,
                            roomBInfoCon.getIsDelete() == 1));
                }
                mPlaceClassify.refreshData(classifyList);
            }
            // While a pop-up is open its arrow is selected and its label blue; the dismiss
            // listener undoes both.
            mPlaceClassify.show(v);
            mPlaceIv.setSelected(true);
            mPlaceTv.setTextColor(Color.parseColor("#0084ff"));
        } else if (viewId == R.id.layout_date) {
            if (mDateClassify == null) {
                mDateClassify = new PopClassify(getActivity());
                mDateClassify.setOnClassifyItemClickListener(
                        new PopClassify.OnClassifyItemClickListener() {
                            @Override
                            public void onClassifyItemClick(int clickIndex, String result) {
                                // The date label is set at once from the clicked text, and the
                                // entry's value (not its key, which is the display text) becomes
                                // the request's date filter.
                                mDateTv.setText(result);
                                String dateInfo = Share.sTrackInfo.getLstDate().get(clickIndex).getValue();
                                if (!TextUtils.equals(mDateInfo, dateInfo)) {
                                    mDateInfo = dateInfo;
                                    mIsLoading = true;
                                    loadData();
                                }
                            }
                        });
                mDateClassify.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        mDateIv.setSelected(false);
                        mDateTv.setTextColor(Color.parseColor("#040404"));

                    }
                });
                ArrayList<TrackExamAndFilterInfo.DateInfoCon> dateInfoCons = Share.sTrackInfo.getLstDate();
                ArrayList<PopClassify.Classify> classifyList = new ArrayList<>();
                for (int i = 0; i < dateInfoCons.size(); i++) {
                    TrackExamAndFilterInfo.DateInfoCon dateInfoCon = dateInfoCons.get(i);
                    // Each entry pairs the value sent to the server with the key shown to the
                    // user.
                    classifyList.add(new PopClassify.Classify(dateInfoCon.getValue(), dateInfoCon.getKey()));
                }
                mDateClassify.refreshData(classifyList);
            }
            mDateClassify.show(v);
            mDateIv.setSelected(true);
            mDateTv.setTextColor(Color.parseColor("#0084ff"));
        } else if (viewId == R.id.layout_state) {
            if (mStateClassify == null) {
                mStateClassify = new PopClassify(getActivity());
                mStateClassify.setOnClassifyItemClickListener(
                        new PopClassify.OnClassifyItemClickListener() {
                            @Override
                            public void onClassifyItemClick(int clickIndex, String result) {
                                mStateTv.setText(result);
                                // The numeric state code is compared as a string with mRoomState;
                                // for example code 2 against the initial "-1" differs and triggers
                                // a reload, while choosing the same state again does nothing.
                                int roomState = Share.sTrackInfo.getLstState().get(clickIndex).getRoomStateCode();
                                if (!TextUtils.equals(mRoomState, String.valueOf(roomState))) {
                                    mRoomState = String.valueOf(roomState);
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
                ArrayList<TrackExamAndFilterInfo.RoomStateCon> stateCons = Share.sTrackInfo.getLstState();
                ArrayList<PopClassify.Classify> classifyList = new ArrayList<>();
                for (int i = 0; i < stateCons.size(); i++) {
                    TrackExamAndFilterInfo.RoomStateCon stateCon = stateCons.get(i);
                    classifyList.add(new PopClassify.Classify(String.valueOf(stateCon.getRoomStateCode()), stateCon.getRoomStateName()));
                }
                mStateClassify.refreshData(classifyList);
            }
            mStateClassify.show(v);
            mStateIv.setSelected(true);
            mStateTv.setTextColor(Color.parseColor("#0084ff"));
        }
    }

    @Override
    protected void loadData() {
        // Clears the deferred-reload flag, then re-reads each pop-up that exists so labels and
        // filter values match its selected index; filters never opened keep their initial values.
        mIsRefreshOnReceiver = false;
        if (mPlaceClassify != null){
            ArrayList<TrackExamAndFilterInfo.RoomBInfoCon> roomBInfoCons = Share.sTrackInfo.getLstRBInfo();
            if (!roomBInfoCons.isEmpty()){
                // The pop-up's selected index must lie within the current shared list.
                TrackExamAndFilterInfo.RoomBInfoCon roomBInfoCon = roomBInfoCons.get(mPlaceClassify.getSelectedIndex());
                String roomName = roomBInfoCon.getRoomName();
                String roomAddress = roomBInfoCon.getRoomAddress();
                roomName = roomName == null ? "" : roomName;
                roomAddress = TextUtils.isEmpty(roomAddress) ? "" : ("(" + roomAddress + ")");
                String place = roomName + roomAddress;
                mPlaceTv.setText(place);
                ClassifyWidthUtil.adjust(mPlaceTv, 3);
                if (roomBInfoCon.getIsDelete() == 1) {
                    mPlaceTagIv.setImageResource(R.mipmap.ai_teacher_ic_pop_place_disabled);
                } else {
                    mPlaceTagIv.setImageResource(R.mipmap.ai_teacher_ic_pop_place);
                }
                mRoomId = roomBInfoCon.getRoomID();
            }
        }
        if (mDateClassify != null){
            ArrayList<TrackExamAndFilterInfo.DateInfoCon> dateInfoCons = Share.sTrackInfo.getLstDate();
            if (!dateInfoCons.isEmpty()){
                TrackExamAndFilterInfo.DateInfoCon dateInfoCon = dateInfoCons.get(mDateClassify.getSelectedIndex());
                mDateTv.setText(dateInfoCon.getKey());
                mDateInfo = dateInfoCon.getValue();
            }
        }
        if (mStateClassify != null){
            ArrayList<TrackExamAndFilterInfo.RoomStateCon> roomStateCons = Share.sTrackInfo.getLstState();
            if (!roomStateCons.isEmpty()){
                TrackExamAndFilterInfo.RoomStateCon roomStateCon = roomStateCons.get(mStateClassify.getSelectedIndex());
                mStateTv.setText(roomStateCon.getRoomStateName());
                mRoomState = String.valueOf(roomStateCon.getRoomStateCode());
            }
        }
        // autoRefresh starts the refresh animation and leads to onRefresh, which actually sends
        // the request.
        mRefreshLayout.autoRefresh();
    }

    private void call() {
        // The request takes its parameters by position, so this order must match what
        // GetTrackExamRoomPlanInfo expects.
        String[] param = new String[]{
                String.valueOf(PAGE_SIZE),//每页条数
                String.valueOf(mCurrentPage),//当前页
                mRoomId,                     //考场id
                Constant.sToken,        //授权秘钥
                mDateInfo,                   //考试日期
                mRoomState,                  //考场状态编号
                mTestId                     //考试Id
        };
        mGetTrackExamRoomPlanInfo.request(Constant.sSystemAddress, param);
    }

    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        // A refresh restarts from page 1, empties the list and resets the Loader from any no-data
        // or fail state before sending.
        mCurrentPage = PAGE_FIRST;
        mAdapter.clear();
        mLoader.setSucceed();
        call();
    }

    @Override
    public void onLoadMore(RefreshLayout refreshLayout) {
        // Uses mCurrentPage as already advanced by the previous successful page.
        mIsLoading = true;
        call();
    }

    @Override
    public void onSuccess(GetTrackExamRoomPlanInfo.Result result, Object attach) {
        // Example with a total of 45: page 1 returns 20 rows, so load-more is enabled and the page
        // becomes 2; page 2 brings the list to 40, which is not 45, so loading finishes normally;
        // page 3 adds 5, the list reaches 45 and no more data is shown.
        int total = result.getTotalNum();
        ArrayList<RoomPlanTea> items = result.getLstERS();
        boolean isEmpty = items.isEmpty();

        if (mCurrentPage == PAGE_FIRST) {/*刷新*/
            mRefreshLayout.finishRefresh();
            // A first page holding every row (including total 0 with no rows) disables load-more
            // entirely.
            if (items.size() == total) {
                mRefreshLayout.setNoMoreData(true);
                mRefreshLayout.setEnableLoadMore(false);
            } else {/*一页不能加载完，需要多页加载*/
                mRefreshLayout.setNoMoreData(false);
                mRefreshLayout.setEnableLoadMore(true);
            }

            if (!isEmpty) {/*设置列表数据*/
                mAdapter.refreshData(items);
                /*加载下一页准备*/
                mCurrentPage += 1;
            } else {/*无数据*/
                // An empty first page keeps mCurrentPage at 1 and shows the Loader's no-data
                // state.
                mLoader.setNoData();
            }
            // Registration happens only once a first page has succeeded, so events before that
            // point are not received; onDestroy unregisters under the same key.
            EventBus.register("TARGET_Teacher_RoomTestingFragment", this);
        } else {/*加载更多*/

            if (!isEmpty) {/*添加列表数据*/
                mAdapter.addData(items);
            }

            // The end is detected by comparing all rows now in the adapter with the server's
            // total, not by the size of this page.
            if (mAdapter.getItemCount() == total) {
                mRefreshLayout.finishLoadMoreWithNoMoreData();
            } else {
                mRefreshLayout.finishLoadMore();
            }

            if (!isEmpty) {
                mCurrentPage += 1;
            }
        }

        mIsLoading = false;
    }

    @Override
    public void onFailure(String error) {
        // Ends whichever animation is running, keeps load-more possible for a retry, and shows the
        // Loader's fail state; mCurrentPage is left unchanged so a retry asks for the same page.
        mRefreshLayout.finishRefresh();
        mRefreshLayout.setNoMoreData(false);
        mRefreshLayout.finishLoadMore();
        mLoader.setFail();

        mIsLoading = false;
    }

    @Override
    public boolean isCancel() {
        return isOver();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Carries out a reload deferred by onEventHandle while the fragment was not resumed.
        if (mIsRefreshOnReceiver) {
            loadData();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mLoader != null) {
            mLoader.recycle();
        }
        // Matches the registration made in onSuccess.
        EventBus.unregister("TARGET_Teacher_RoomTestingFragment", this);
    }

    @Override
    public boolean isEventAlive() {
        return !isOver();
    }

    @Override
    public EventBus.EventHandle onEventHandle(EventBus.EventHandle h) {
        // Reloads at once when visible; otherwise defers through mIsRefreshOnReceiver to onResume
        // so the list is not reloaded off screen.
        if (isResumed()) {
            loadData();
        } else {
            mIsRefreshOnReceiver = true;
        }
        return null;
    }
}
