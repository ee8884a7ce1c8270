/*
 * Shows the progress of one exam: it reads the exam id from the launching intent, requests exam
 * and filter info through GetTrackExamAndFilterInfo, and fills a header with subject, exam name, a
 * state icon and a summary line. The two-page pager with a student tab and a room tab gets its
 * adapter only after that request succeeds. The same success starts TopicManager once, with a
 * topic built from the exam id. The Loader drives retries through loadData and closing through
 * finish, and onDestroy recycles it and asks TopicManager to stop if a start was sent.
 */
package com.zenreren.ai.test.teacher.ui.activity;

import android.content.Intent;
import android.graphics.Color;
import android.text.Spanned;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.zenreren.ai.test.base.base.BaseUiActivity;
import com.zenreren.ai.test.base.bean.TeaScreen;
import com.zenreren.ai.test.base.lib.Constant;
import com.zenreren.ai.test.base.net.OnResultCallback;
import com.zenreren.ai.test.base.widget.Loader;
import com.zenreren.ai.test.teacher.R;
import com.zenreren.ai.test.teacher.bean.TrackExamAndFilterInfo;
import com.zenreren.ai.test.teacher.call.GetTrackExamAndFilterInfo;
import com.zenreren.ai.test.teacher.ui.adapter.TestingPagerAdapter;
import com.zenreren.ai.test.zmq.TopicManager;

/**
 * 描述：考试实施
 */
public class TestingActivity extends BaseUiActivity implements OnResultCallback<TrackExamAndFilterInfo, String> {
    /**
     * Shows loading, success and failure states over the layout_load_base view; its retry callback
     * runs loadData again.
     */
    private Loader mLoader;
    private String mTestId;
    private TextView mSubjectTv;
    private TextView mTaskTv;
    private TextView mMsgTv;
    private ImageView mStateIv;
    private TextView mStuTv;
    private TextView mRoomTv;
    private ImageView mStuIv;
    private ImageView mRoomIv;
    private ViewPager mViewPager;
    private TestingPagerAdapter mAdapter;
    /**
     * Set by the first successful load so later reloads do not start TopicManager again, and
     * checked by stopService so a stop is sent only after a start.
     */
    private boolean mIsServiceStarted;

    @Override
    protected void initData() {
        // The exam id is handed to the pager adapter, sent as the first request parameter and used
        // in the topic name.
        mTestId = getIntent().getStringExtra("TestId");
    }

    @Override
    protected int getLayoutId() {
        return R.layout.ai_teacher_activity_testing;
    }

    @Override
    protected void findView() {
        super.findView();
        mSubjectTv = findViewById(R.id.tv_subject);
        mTaskTv = findViewById(R.id.tv_task);
        mMsgTv = findViewById(R.id.tv_msg);
        mStateIv = findViewById(R.id.iv_state);
        mStuTv = findViewById(R.id.tv_stu);
        mRoomTv = findViewById(R.id.tv_room);
        mStuIv = findViewById(R.id.iv_stu);
        mRoomIv = findViewById(R.id.iv_room);
        mViewPager = findViewById(R.id.viewPager);
    }

    @Override
    protected void initView() {
        super.initView();
        setTitleTv("考试实施详情");
        // The adapter is created here but attached to the pager only in onSuccess, so no page is
        // built before exam info arrives.
        mAdapter = new TestingPagerAdapter(getSupportFragmentManager());
        mAdapter.setTestId(mTestId);
        mLoader = new Loader(this, findViewById(R.id.layout_load_base));
    }

    @Override
    protected void setListener() {
        super.setListener();
        // Keeps the tab labels and indicators in step with the page, whether it changed by a swipe
        // or through onClick.
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
            }

            @Override
            public void onPageSelected(int position) {
                // Position 0 is the student tab and 1 the room tab; the first colour marks the
                // selected label and the second the other one.
                if (position == 0) {
                    mStuTv.setTextColor(Color.parseColor("#0894ef"));
                    mRoomTv.setTextColor(Color.parseColor("#000b12"));
                    mStuIv.setVisibility(View.VISIBLE);
                    mRoomIv.setVisibility(View.INVISIBLE);
                } else if (position == 1) {
                    mStuTv.setTextColor(Color.parseColor("#000b12"));
                    mRoomTv.setTextColor(Color.parseColor("#0894ef"));
                    mStuIv.setVisibility(View.INVISIBLE);
                    mRoomIv.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {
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
        // The tab layouts only move the pager; label colours and indicators are then updated by
        // onPageSelected.
        if (id == R.id.layout_stu) {
            mViewPager.setCurrentItem(0);
        } else if (id == R.id.layout_room) {
            mViewPager.setCurrentItem(1);
        }
    }

    @Override
    protected void loadData() {
        // Puts the loader in its loading state before sending the exam id and token.
        mLoader.setLoad();
        GetTrackExamAndFilterInfo call = new GetTrackExamAndFilterInfo();
        call.setCallback(this);
        String[] params = new String[2];
        params[0] = mTestId;
        params[1] = Constant.sToken;
        call.request(Constant.sSystemAddress, params);
    }

    @Override
    public void onSuccess(TrackExamAndFilterInfo result, Object o) {
        // The whole result is stored in the static Share.sTrackInfo before any view is filled.
        Share.sTrackInfo = result;
        TrackExamAndFilterInfo.TrackExamInfo info = result.getExamInfo();
        mSubjectTv.setText(info.getSubjectName());
        mTaskTv.setText(info.getExamName());
        // Each of the states 0 to 3 picks its own icon; any other value leaves the icon unchanged.
        int state = info.getExamState();
        if (state == 0) {
            mStateIv.setImageResource(R.mipmap.ai_base_ic_main_state_will);
        } else if (state == 1) {
            mStateIv.setImageResource(R.mipmap.ai_base_ic_main_state_doing);
        } else if (state == 2) {
            mStateIv.setImageResource(R.mipmap.ai_base_ic_main_state_finish);
        } else if (state == 3) {
            mStateIv.setImageResource(R.mipmap.ai_base_ic_main_state_did);
        }
        // Only the room count is coloured, by a span covering its whole text.
        SpannableString roomStr = new SpannableString(String.valueOf(info.getPlanRoomNum()));
        roomStr.setSpan(new ForegroundColorSpan(Color.parseColor("#ff7611")), 0, roomStr.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        SpannableStringBuilder msg = new SpannableStringBuilder();
        // For subject S, creator C, 4 rooms, 10 examined, 8 passed and 2 untested this reads "S /
        // C / 4 场次（已考10人，已通过8人，未考2人）".
        msg.append(info.getSubjectName()).append(" / ").append(info.getCreateName()).append(" / ")
                .append(roomStr).append(" 场次（已考").append(String.valueOf(info.getExamedNum())).append("人，")
                .append("已通过").append(String.valueOf(info.getPassedNum())).append("人，")
                .append("未考").append(String.valueOf(info.getUnTestedNum())).append("人）");
        mMsgTv.setText(msg);
        // After a retry the same adapter is attached again.
        mViewPager.setAdapter(mAdapter);
        mLoader.setSucceed();
        // Guarded by mIsServiceStarted, so only the first success starts the service.
        startService();
    }

    @Override
    public void onFailure(String msg) {
        mLoader.setFail();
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
        stopService();
    }

    private void startService() {
        if (mIsServiceStarted) {
            return;
        }
        mIsServiceStarted = true;
        Intent intent = new Intent(mActivity, TopicManager.class);
        // The topic is "teacher", the exam id and "1" joined by backslashes; for exam id 42 it is
        // teacher\42\1.
        intent.putExtra("Topic", "teacher" + "\\" + mTestId + "\\" + "1");
        // The broker address is the MQ address from the shared TeaScreen.sScreen server settings.
        intent.putExtra("Addr", TeaScreen.sScreen.getServerAddr().getMQAddr());
        startService(intent);
    }

    private void stopService() {
        if (!mIsServiceStarted) {
            return;
        }
        Intent intent = new Intent(TestingActivity.this, TopicManager.class);
        // The stop is sent as another start command that carries Flag -1.
        intent.putExtra("Flag", -1);
        startService(intent);
    }
}
