/*
 * Lists the marking packages of one task, fetched from the marking server, and opens the scoring
 * screen for a tapped package. The task id and the free-choice flag come from the launching
 * intent. The flag decides whether the tip button is shown and is passed on to the scoring screen.
 * Every load goes through pull-to-refresh: loadData starts the refresh, onRefresh clears the list
 * and sends the request, and onSuccess or onFailure end the refresh and set the count text. An
 * incoming event only sets a flag, and the reload happens on the next onResume.
 */
package com.zenreren.ai.test.teacher.ui.activity;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenreren.ai.test.base.base.BaseUiActivity;
import com.zenreren.ai.test.base.base.EventBus;
import com.zenreren.ai.test.base.lib.Constant;
import com.zenreren.ai.test.base.net.OnResultCallback;
import com.zenreren.ai.test.base.widget.EnsureDialog;
import com.zenreren.ai.test.base.widget.Loader;
import com.zenreren.ai.test.base.widget.OnItemClickListener;
import com.zenreren.ai.test.score.mark.view.FlashImageView;
import com.zenreren.ai.test.teacher.R;
import com.zenreren.ai.test.teacher.bean.mark.PackageInfo;
import com.zenreren.ai.test.teacher.call.mark.GetPackList;
import com.zenreren.ai.test.teacher.ui.adapter.MarkPackageAdapter;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;

/**
 * 阅卷包列表页面
 */
public class MarkPackageActivity extends BaseUiActivity implements OnRefreshListener, OnResultCallback<ArrayList<PackageInfo>, String>, EventBus.OnEventHandleCallback {

    private TextView mNumberTv;
    private SmartRefreshLayout mRefreshLayout;
    private RecyclerView mRecyclerView;
    private View mNullLayout;
    private FlashImageView mFlashIv;

    /**
     * 视图状态控制器
     */
    private Loader mLoader;

    /**
     * Task id from the "TaskId" extra; it is sent with the user id in each list request and
     * forwarded to the scoring screen.
     */
    private String mTaskId;
    /**
     * True when packages may be picked freely; it is also false when the extra is absent.
     */
    private boolean mIsFree;
    /**
     * Set by incoming events and cleared at the start of each load, so any number of events before
     * a resume cause only one reload.
     */
    private boolean mIsRefreshOnReceiver;

    /**
     * Tip dialog, built on the first tip click and reused for later clicks.
     */
    private EnsureDialog mShowTip;
    private MarkPackageAdapter mAdapter;

    /**
     * The list request; this activity is its callback, so results arrive in onSuccess or
     * onFailure.
     */
    private GetPackList mGetPackList;

    @Override
    protected void initData() {
        //获取传递过来的数据
        Intent intent = getIntent();
        mTaskId = intent.getStringExtra("TaskId");
        mIsFree = intent.getBooleanExtra("IsFree", false);

        //初始化请求并设置回调
        mGetPackList = new GetPackList();
        mGetPackList.setCallback(this);

        //注册接收者
        EventBus.register("TARGET_Teacher_MarkPackageActivity", this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.ai_teacher_activity_mark_package;
    }

    @Override
    protected void findView() {
        super.findView();
        mNumberTv = findViewById(R.id.tv_number);
        mRefreshLayout = findViewById(R.id.srl);
        mRecyclerView = findViewById(R.id.rv);
        mNullLayout = findViewById(R.id.layout_null);
        mFlashIv = findViewById(R.id.iv_flash);
    }

    @Override
    protected void initView() {
        super.initView();

        //设置标题
        setTitleTv("阅卷任务");

        //去掉自动加载更多
        mRefreshLayout.setEnableAutoLoadMore(false);

        //设置RecyclerView
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(layoutManager);
        // This adapter is cleared by onRefresh and filled by onSuccess, and item clicks read from
        // it by layout position.
        mAdapter = new MarkPackageAdapter();
        mRecyclerView.setAdapter(mAdapter);

        //创建视图状态控制器
        mLoader = new Loader.Builder()
                .setLoadInFirst(false)
                .setHasRefreshView(false)
                .build(this, findViewById(R.id.layout_load_base));

        //视图就绪后启动闪光动画
        mFlashIv.post(new Runnable() {
            @Override
            public void run() {
                // Posting defers the start until the view's queue runs it; onResume and onStop
                // later start and stop the flash again.
                mFlashIv.start();
            }
        });
    }

    @Override
    protected void setListener() {
        super.setListener();

        //设置提示按钮的监听器
        if (mIsFree) {
            //判断是否可以自由选择阅卷包来阅卷，是则设置提示
            findViewById(R.id.btn_tip).setOnClickListener(this);
        } else {
            //否则不显示提示
            findViewById(R.id.btn_tip).setVisibility(View.GONE);
        }

        //设置下拉刷新的监听器
        mRefreshLayout.setOnRefreshListener(this);

        //给RecyclerView的Item设置监听器
        mRecyclerView.addOnItemTouchListener(new OnItemClickListener(mRecyclerView) {
            @Override
            public boolean onItemClick(RecyclerView.ViewHolder viewHolder, MotionEvent e) {
                //获取位置
                int position = viewHolder.getLayoutPosition();

                //获取数据
                PackageInfo packageInfo = mAdapter.getItem(position);
                // The id is used for the display name and, as a string, for the "PackageId" extra.
                // Ids below 10 get a leading zero in the name, so 7 becomes 阅卷包07 while 12 stays
                // 阅卷包12.
                int packageId = packageInfo.getPackageId();

                //给阅卷包命名
                String packageName = "阅卷包" + (packageId < 10 ? "0" + packageId : packageId);

                //进入阅卷页面
                Intent intent = new Intent(mActivity, MarkScoreActivity.class);
                intent.putExtra("TaskId", mTaskId);
                intent.putExtra("PackageId", String.valueOf(packageInfo.getPackageId()));
                intent.putExtra("PackageName", packageName);
                intent.putExtra("IsFree", mIsFree);
                intent.putExtra("PackageState", packageInfo.getMarkState());

                startActivity(intent);
                return true;
            }
        });

        //给视图状态控制器设置加载与返回的监听器
        mLoader.setOnLoadStateChangedListener(new Loader.OnLoadStateChangedListener() {

            // The loader's retry action reruns the same refresh path as a manual pull.
            @Override
            public void onLoad() {
                //重新加载数据
                loadData();
            }

            // The loader's back action closes the package list.
            @Override
            public void onBack() {
                //退出阅卷包页面
                finish();
            }
        });
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        //判断是否点击了顶部提示按钮
        if (v.getId() == R.id.btn_tip) {
            //首次点击时创建提示对话框
            if (mShowTip == null)
                mShowTip = new EnsureDialog.Builder(this)
                        .setSingle(true)
                        .setMsg("您可自由选取阅卷包评阅，进入阅卷包后点击“开始评阅”就选取成功了哦~")
                        .setRight("关闭")
                        .build();
            //显示提示
            mShowTip.show();
        }
    }

    /**
     * Clears the event flag first. autoRefresh then shows the refresh header and invokes
     * onRefresh, which is where the request is actually sent.
     */
    @Override
    protected void loadData() {
        //刷新前置为false
        mIsRefreshOnReceiver = false;
        //刷新数据
        mRefreshLayout.autoRefresh();
    }

    /**
     * 下拉刷新的监听器，刷新重新获取阅卷包
     */
    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        //清空数据，隐藏空数据视图
        mAdapter.clear();
        // Marks the loader as succeeded and hides the empty view, so an earlier failure or empty
        // result does not stay on screen during the new load.
        mLoader.setSucceed();
        mNullLayout.setVisibility(View.GONE);

        //加载数据
        String[] prm = new String[]{mTaskId, Constant.sUserID};
        // Parameters go in this order: task id, then the current user id from Constant.
        mGetPackList.request(Constant.sMarkSystemAddress, prm);
    }

    /**
     * 加载数据成功
     */
    @Override
    public void onSuccess(ArrayList<PackageInfo> packages, Object o) {
        //关闭刷新
        mRefreshLayout.finishRefresh();
        // The whole list comes in one request, so load-more is turned off and marked finished on
        // every result, whether success or failure.
        mRefreshLayout.setNoMoreData(true);
        mRefreshLayout.setEnableLoadMore(false);

        //表示加载成功
        mLoader.setSucceed();

        //拿到阅卷包数量
        int size = packages.size();

        //判断阅卷包大小是否大于0
        if (size > 0) {
            //更新Adapter
            mAdapter.refreshData(packages);
        } else {
            //显示阅卷包为0的视图
            mNullLayout.setVisibility(View.VISIBLE);
        }

        // The count reflects the response even when it is empty, giving "共0个阅卷包".
        mNumberTv.setText("共" + size + "个阅卷包");
    }

    /**
     * 加载数据失败
     */
    @Override
    public void onFailure(String message) {
        //关闭刷新
        mRefreshLayout.finishRefresh();
        mRefreshLayout.setNoMoreData(true);
        mRefreshLayout.setEnableLoadMore(false);
        //表示加载失败
        mLoader.setFail();

        // The adapter is already empty here, because onRefresh cleared it before this request was
        // sent.
        mNumberTv.setText("共0个阅卷包");
    }

    /**
     * 判断是否取消请求
     */
    @Override
    public boolean isCancel() {
        // Tells the request to treat itself as cancelled once the activity is finishing.
        return isFinishing();
    }

    @Override
    protected void onDestroy() {
        // mLoader is null if the activity is destroyed before initView runs. Unregistering uses
        // the same key that initData registered.
        super.onDestroy();
        //回收视图状态
        if (mLoader != null)
            mLoader.recycle();
        //销毁接收器
        EventBus.unregister("TARGET_Teacher_MarkPackageActivity", this);
    }

    @Override
    public boolean isEventAlive() {
        // Keeps this receiver live until the activity starts finishing.
        return !isFinishing();
    }

    /**
     * 处理接收到的事件，标记需要刷新
     */
    @Override
    public EventBus.EventHandle onEventHandle(EventBus.EventHandle eventHandle) {
        // Only the flag is set here; the list reloads in onResume, once the screen is visible
        // again.
        mIsRefreshOnReceiver = true;
        return null;
    }

    @Override
    protected void onResume() {
        super.onResume();
        //判断是否刷新数据
        if (mIsRefreshOnReceiver) {
            loadData();
        }
        //判断闪光动画是否存在，是则启动闪光动画
        if (mFlashIv != null)
            mFlashIv.start();
    }

    @Override
    protected void onStop() {
        // This stop pairs with the start in onResume, so the flash runs only while the screen is
        // visible.
        super.onStop();
        //判断闪光动画是否存在，是则停止闪光动画
        if (mFlashIv != null)
            mFlashIv.stop();
    }
}
