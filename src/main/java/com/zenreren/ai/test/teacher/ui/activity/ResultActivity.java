/*
 * Shows the results of one exam, identified by the TestId intent extra. loadData fetches the exam
 * summary, and onSuccess fills the title, header and counters, then attaches the three-page pager;
 * a retry from the Loader's failure view runs loadData again. Tab clicks set the pager page, and
 * page changes restyle the tabs, so the two stay in step. Publishing goes through a confirm
 * dialog, a blocking load dialog, publish and finally changeToOk. Unless the exam state is 3, a
 * TopicManager service is started and an EventBus registration lets pushed events call changeToOk
 * too, deferred to onResume while paused.
 */
package com.zenreren.ai.test.teacher.ui.activity;

import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.zenreren.ai.test.base.base.BaseUiActivity;
import com.zenreren.ai.test.base.base.EventBus;
import com.zenreren.ai.test.base.bean.TeaScreen;
import com.zenreren.ai.test.base.lib.Constant;
import com.zenreren.ai.test.base.lib.ToastUtil;
import com.zenreren.ai.test.base.lib.Util;
import com.zenreren.ai.test.base.net.OnResultCallback;
import com.zenreren.ai.test.base.widget.EnsureDialog;
import com.zenreren.ai.test.base.widget.LoadDialog;
import com.zenreren.ai.test.base.widget.Loader;
import com.zenreren.ai.test.teacher.R;
import com.zenreren.ai.test.teacher.bean.TrackExamAndFilterInfo;
import com.zenreren.ai.test.teacher.call.GetSocrePublic;
import com.zenreren.ai.test.teacher.call.GetTrackExamAndFilterInfo;
import com.zenreren.ai.test.teacher.ui.adapter.ResultPagerAdapter;
import com.zenreren.ai.test.zmq.TopicManager;

public class ResultActivity extends BaseUiActivity
        implements OnResultCallback<TrackExamAndFilterInfo,String>,
        EventBus.OnEventHandleCallback {
    /**
     * Exam id from the intent, sent with both requests and also passed to the adapter and the
     * service topic.
     */
    private String mTestId;
    private TextView mTaskTv, mMsgTv, mScoreTv, mCountTv, mPaperTv;
    private ImageView mScoreIv, mCountIv, mPaperIv;
    private ViewPager mViewPager;
    private ResultPagerAdapter mAdapter;

    /**
     * Guards startService so the event registration and service start happen at most once per
     * activity; stopService does nothing unless it is set.
     */
    private boolean mIsServiceStarted;
    /**
     * Built lazily on the first right-hand click and reused after that.
     */
    private EnsureDialog mEnsureDialog;
    private LoadDialog mLoadDialog;
    /**
     * Sent as the third publish parameter; starts at 1 and the tip checkbox toggles it between 1
     * and 0.
     */
    private int mShowScore = 1;
    /**
     * Set from the exam info's tips flag; decides whether the confirm dialog gets the checkbox
     * child.
     */
    private boolean mNeedShowTip;
    private Loader mLoader;

    /**
     * mIsResume is true between onResume and onPause; mIsRefreshOnReceiver remembers an event that
     * arrived while paused so onResume can apply it.
     */
    private boolean mIsResume, mIsRefreshOnReceiver;

    @Override
    protected void initData() {
        mTestId = getIntent().getStringExtra("TestId");
        // Non-cancelable, so the user cannot dismiss it while a publish request runs; only
        // publish's callbacks dismiss it.
        mLoadDialog = new LoadDialog.Builder(this)
                .setCancelable(false)
                .build();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.ai_teacher_activity_result;
    }

    @Override
    protected void findView() {
        super.findView();
        mTaskTv = findViewById(R.id.tv_task);
        mMsgTv = findViewById(R.id.tv_msg);
        mScoreTv = findViewById(R.id.tv_score);
        mScoreIv = findViewById(R.id.iv_score);
        mCountTv = findViewById(R.id.tv_count);
        mCountIv = findViewById(R.id.iv_count);
        mPaperTv = findViewById(R.id.tv_paper);
        mPaperIv = findViewById(R.id.iv_paper);
        mViewPager = findViewById(R.id.viewPager);
    }

    @Override
    protected void initView() {
        super.initView();
        mAdapter = new ResultPagerAdapter(getSupportFragmentManager());
        mLoader = new Loader(this,findViewById(R.id.layout_load_base));
        // On tablets the tab strip is set to 50dp (scaled by Constant.DP) and the three tab labels
        // to text size 15.
        if (Util.isPad(getApplicationContext())){
            ViewGroup tab = findViewById(R.id.layout_tab);
            ViewGroup.LayoutParams lp = tab.getLayoutParams();
            lp.height = (int) (50 * Constant.DP);
            tab.setLayoutParams(lp);

            mScoreTv.setTextSize(15);
            mCountTv.setTextSize(15);
            mPaperTv.setTextSize(15);
        }
    }

    @Override
    protected void setListener() {
        super.setListener();
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            // Gives the selected tab's label the accent colour and shows only its indicator image;
            // positions other than 0 to 2 change nothing.
            @Override
            public void onPageSelected(int position) {
                if (position == 0){
                    mScoreTv.setTextColor(Color.parseColor("#0894ef"));
                    mCountTv.setTextColor(Color.parseColor("#000b12"));
                    mPaperTv.setTextColor(Color.parseColor("#000b12"));
                    mScoreIv.setVisibility(View.VISIBLE);
                    mCountIv.setVisibility(View.INVISIBLE);
                    mPaperIv.setVisibility(View.INVISIBLE);
                }else if (position == 1){
                    mScoreTv.setTextColor(Color.parseColor("#000b12"));
                    mCountTv.setTextColor(Color.parseColor("#0894ef"));
                    mPaperTv.setTextColor(Color.parseColor("#000b12"));
                    mScoreIv.setVisibility(View.INVISIBLE);
                    mCountIv.setVisibility(View.VISIBLE);
                    mPaperIv.setVisibility(View.INVISIBLE);
                }else if (position == 2){
                    mScoreTv.setTextColor(Color.parseColor("#000b12"));
                    mCountTv.setTextColor(Color.parseColor("#000b12"));
                    mPaperTv.setTextColor(Color.parseColor("#0894ef"));
                    mScoreIv.setVisibility(View.INVISIBLE);
                    mCountIv.setVisibility(View.INVISIBLE);
                    mPaperIv.setVisibility(View.VISIBLE);
                }

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // Retry from the Loader runs loadData again; back closes the screen.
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
        // Each tab layout only moves the pager, which then fires onPageSelected to restyle the
        // tabs.
        if (id == R.id.layout_score){
            mViewPager.setCurrentItem(0);
        }else if (id == R.id.layout_count){
            mViewPager.setCurrentItem(1);
        }else if (id == R.id.layout_paper){
            mViewPager.setCurrentItem(2);
        }else if (id == R.id.selectBtn){
            ImageView iv = v.findViewById(R.id.radioIv);
            if (mShowScore == 0){
                mShowScore = 1;
                iv.setImageResource(R.drawable.ai_teacher_ic_radio_checked);
            }else {
                mShowScore = 0;
                iv.setImageResource(R.drawable.ai_teacher_ic_radio_check);
            }
        }
    }

    @Override
    protected void onRightClick() {
        // The dialog is built only once, so mNeedShowTip counts only at the first click; if the
        // data has not loaded yet it is still false and the dialog never gets the tip child.
        if (mEnsureDialog == null){
            View layout = null;
            if (mNeedShowTip){
                layout = getLayoutInflater()
                        .inflate(R.layout.ai_teacher_layout_show_tip,null);
                layout.findViewById(R.id.selectBtn).setOnClickListener(this);
            }
            (mEnsureDialog = new EnsureDialog.Builder(this)
                    .setMsg("您确定要发布成绩吗？")
                    .setLeft("取消")
                    .setRight("确定")
                    .setChild(layout)
                    .build())
                    .setOnEnsureListener(new EnsureDialog.OnEnsureListener() {
                        @Override
                        public void onLeft() {

                        }

                        // The load dialog is shown before the request so it stays up until
                        // publish's callback dismisses it.
                        @Override
                        public void onRight() {
                            mLoadDialog.setMsg("正在发布...");
                            mLoadDialog.show();
                            publish();
                        }
                    });
        }
        mEnsureDialog.show();
    }

    @Override
    protected void loadData() {
        // Puts the Loader in its loading state; onSuccess or onFailure switches it to succeeded or
        // failed.
        mLoader.setLoad();

        GetTrackExamAndFilterInfo get = new GetTrackExamAndFilterInfo();
        get.setCallback(this);
        // Parameter order is test id, then token.
        String[] param = {mTestId,
                Constant.sToken};
        get.request(Constant.sSystemAddress,param);
    }

    @Override
    public void onSuccess(TrackExamAndFilterInfo result, Object obj) {
        // A null result goes to the failure path so the Loader shows its failure view.
        if (result == null){
            onFailure("数据异常");
            return ;
        }

        // Kept in the static Share holder before the views are filled.
        Share.sTrackInfo = result;
        TrackExamAndFilterInfo.TrackExamInfo info = result.getExamInfo();
        mNeedShowTip = info.getTipsShowScore() == 1;
        int status = info.getExamState();
        // Only state 4 adds the right-hand publish action; state 3 gets the view title, and every
        // other state gets the management title without the action.
        if (status == 4){
            setTitleTv("成绩管理");
            setRightTv("发布成绩");
        }else if (status == 3){
            setTitleTv("成绩查看");
        }else {
            setTitleTv("成绩管理");
        }
        String task = info.getExamName();
        // E.g. subject "Math", creator "T1" and end time "18:00" give "(Math / T1 / 18:00截止)".
        String msg = "("+info.getSubjectName()+" / "+info.getCreateName()+" / "+
                info.getExamEndTime()+"截止)";
        mTaskTv.setText(task);
        mMsgTv.setText(msg);

        TextView tv = findViewById(R.id.tv_yingkao);
        TextView tv1 = findViewById(R.id.tv_yikao);
        TextView tv2 = findViewById(R.id.tv_pass);
        TextView tv3 = findViewById(R.id.tv_weikao);
        tv.setText(String.valueOf(info.getTotalNum()));
        tv1.setText(String.valueOf(info.getExamedNum()));
        tv2.setText(String.valueOf(info.getPassedNum()));
        tv3.setText(String.valueOf(info.getUnTestedNum()));

        // The adapter is attached only after a successful load, with the test id set first.
        mAdapter.setParam(mTestId);
        mViewPager.setAdapter(mAdapter);

        mLoader.setSucceed();

        // State 3 skips listening for pushed updates; any other state starts the service, which
        // mIsServiceStarted keeps to one start.
        if (status != 3){
            startService();
        }
    }

    @Override
    public void onFailure(String err) {
        mLoader.setFail();
    }

    @Override
    public boolean isCancel() {
        return isFinishing();
    }

    /**
     * Sends token, test id and mShowScore in that order. On success it toasts the message in obj
     * and switches to view mode only when result is true; on failure it only toasts the error;
     * both paths dismiss the load dialog.
     */
    private void publish(){
        GetSocrePublic get = new GetSocrePublic();
        get.setCallback(new OnResultCallback<Boolean, String>() {
            @Override
            public void onSuccess(Boolean result, Object obj) {
                ToastUtil.info(obj.toString());
                mLoadDialog.dismiss();
                if (result){
                    changeToOk();
                }
            }

            @Override
            public void onFailure(String err) {
                ToastUtil.fail(err);
                mLoadDialog.dismiss();
            }

            // Unlike the activity's own callback, this one never reports cancellation.
            @Override
            public boolean isCancel() {
                return false;
            }
        });

        String[] param = {Constant.sToken,mTestId,String.valueOf(mShowScore)};
        get.request(Constant.sSystemAddress,param);
    }

    /**
     * Removes the publish action, switches to the view title and makes the adapter refresh its
     * pages.
     */
    private void changeToOk(){
        hideRightTv();
        setTitleTv("成绩查看");
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onResume() {
        super.onResume();
        mIsResume = true;

        // An event that arrived while paused is applied here once, then the flag is cleared.
        if (mIsRefreshOnReceiver){
            mIsRefreshOnReceiver = false;
            changeToOk();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        mIsResume = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mLoader != null) {
            mLoader.recycle();
        }

        // Unregisters and sends the service a Flag of -1, but only if startService ran.
        stopService();
    }

    @Override
    public boolean isEventAlive() {
        return !isFinishing();
    }

    @Override
    public EventBus.EventHandle onEventHandle(EventBus.EventHandle handle) {
        // The event's content is ignored; the change is applied at once when resumed, otherwise
        // deferred to onResume.
        if (mIsResume){
            changeToOk();
        }else {
            mIsRefreshOnReceiver = true;
        }

        return null;
    }

    private void startService(){
        if (mIsServiceStarted){
            return ;
        }

        mIsServiceStarted = true;
        EventBus.register("TARGET_Teacher_ResultActivity",this);

        Intent intent = new Intent(mActivity, TopicManager.class);
        // For test id "42" the topic is teacher\42\0, with single backslashes.
        intent.putExtra("Topic", "teacher\\"+mTestId+"\\"+"0");
        // The MQ address comes from the shared screen config.
        intent.putExtra("Addr", TeaScreen.sScreen.getServerAddr().getMQAddr());
        startService(intent);
    }

    private void stopService(){
        if (!mIsServiceStarted){
            return ;
        }

        EventBus.unregister("TARGET_Teacher_ResultActivity",this);
        Intent intent = new Intent(this, TopicManager.class);
        intent.putExtra("Flag", -1);
        startService(intent);
    }
}
