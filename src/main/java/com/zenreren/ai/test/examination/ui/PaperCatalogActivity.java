/*
 * Exam catalog screen shown during an answer session. It shows the exam title, the countdown text
 * and progress passed in, a line with the question count and duration, and the catalog list
 * scrolled to the current question. Picking another question posts EVENT_skip_question to the
 * answer screen and closes; the bottom button posts EVENT_submit_paper and closes. It registers on
 * the EventBus in initData and unregisters in onDestroy, reacting to EVENT_finish and
 * EVENT_skip_question while not finishing. The item list is handed over through a static field
 * that initData reads and clears.
 */
package com.zenreren.ai.test.examination.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenreren.ai.test.base.base.BaseActivity;
import com.zenreren.ai.test.base.base.EventBus;
import com.zenreren.ai.test.base.lib.Constant;
import com.zenreren.ai.test.base.lib.Global;
import com.zenreren.ai.test.base.lib.SmoothScroll;
import com.zenreren.ai.test.examination.R;
import com.zenreren.ai.test.examination.bean.CatalogItem;
import com.zenreren.ai.test.examination.dao.CatalogCreator;
import com.zenreren.ai.test.examination.ui.adapter.CatalogAdapter;
import com.zenreren.ai.test.examination.util.DataCache;
import com.zenreren.ai.test.examination.view.CatalogView;

import java.util.ArrayList;

public class PaperCatalogActivity extends BaseActivity implements EventBus.OnEventHandleCallback {

    private CatalogAdapter mAdapter;
    private SmoothScroll mSmoothScroll;

    private int mQuestionNumber;
    private int mExaminationDuration;
    private int mCurrentIndex;
    private int mCurrentSmallIndex;
    private int mCurrentPointIndex;
    private String mCountdown;
    private float mProgress;
    private ArrayList<CatalogItem> mCatalogItems;

    /**
     * When true, no catalog click listener is set, so picking an item neither skips nor closes.
     */
    private boolean mIsCustomize;

    private TextView mCountdownTv;
    private CatalogView mCatalogView;
    private RecyclerView mRv;

    /**
     * Static hand-off of the item list from openPaperCatalog to initData. A second open before
     * initData replaces it.
     */
    private static ArrayList<CatalogItem> sCatalogItems;

    public static void openPaperCatalog(Context context, ArrayList<CatalogItem> catalogItems, int questionNumber,
                                        int examinationDuration,
                                        int index, int smallIndex, int pointIndex,
                                        String countdown, float progress, boolean isCustomize) {
        sCatalogItems = catalogItems;
        Intent intent = new Intent(context, PaperCatalogActivity.class);
        intent.putExtra("QuestionNumber", questionNumber);
        intent.putExtra("ExaminationDuration", examinationDuration);
        intent.putExtra("CurrentIndex", index);
        intent.putExtra("CurrentSmallIndex", smallIndex);
        intent.putExtra("CurrentPointIndex", pointIndex);
        intent.putExtra("Countdown", countdown);
        intent.putExtra("Progress", progress);
        intent.putExtra("IsCustomize", isCustomize);
        context.startActivity(intent);
    }

    @Override
    protected void initData() {
        mCatalogItems = sCatalogItems;
        sCatalogItems = null;
        Intent intent = getIntent();
        mQuestionNumber = intent.getIntExtra("QuestionNumber", 0);
        mExaminationDuration = intent.getIntExtra("ExaminationDuration", 0);
        mCurrentIndex = intent.getIntExtra("CurrentIndex", -1);
        mCurrentSmallIndex = intent.getIntExtra("CurrentSmallIndex", -1);
        mCurrentPointIndex = intent.getIntExtra("CurrentPointIndex", -1);
        mCountdown = intent.getStringExtra("Countdown");
        mProgress = intent.getFloatExtra("Progress", 0);
        mIsCustomize = intent.getBooleanExtra("IsCustomize", false);

        // Registration here pairs with unregister in onDestroy. Between the two, events sent to
        // this target reach onEventHandle.
        EventBus.register("TARGET_Examination_PaperCatalogActivity", this);
        // Keeps the display awake for as long as this window is visible.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.ai_exam_activity_paper_catalog;
    }

    @Override
    protected int getStatusBarId() {
        return R.id.space_status_bar;
    }

    @Override
    protected void findView() {
        mCountdownTv = (TextView) findViewById(R.id.tv_countdown);
        mCatalogView = (CatalogView) findViewById(R.id.catalogView);
        mRv = (RecyclerView) findViewById(R.id.rv);
    }

    @Override
    protected void initView() {
        super.initView();

        //设置标题
        TextView tvTitle = (TextView) findViewById(R.id.tv_title);
        // DataCache.sOutSideTest and its exam info must be set before this screen opens, or this
        // line throws.
        tvTitle.setText(DataCache.sOutSideTest.getExamInfo().getExamName());
        RelativeLayout.LayoutParams rllpTitle = (RelativeLayout.LayoutParams) tvTitle.getLayoutParams();
        // With MATCH_PARENT width and the RIGHT_OF and LEFT_OF rules below, the title fills the
        // gap between the back button and the countdown and is centred there.
        rllpTitle.width = RelativeLayout.LayoutParams.MATCH_PARENT;
        tvTitle.setGravity(Gravity.CENTER);

        View layoutCountdown = findViewById(R.id.layout_countdown);
        View btnCatalog = findViewById(R.id.btn_catalog);
        // Both views are forced visible whatever the layout file sets.
        layoutCountdown.setVisibility(View.VISIBLE);
        btnCatalog.setVisibility(View.VISIBLE);

        rllpTitle.addRule(RelativeLayout.RIGHT_OF, R.id.iv_back);
        rllpTitle.addRule(RelativeLayout.LEFT_OF, R.id.layout_countdown);
        // 5 * Constant.DP is truncated to an int and used for both side margins.
        rllpTitle.leftMargin = rllpTitle.rightMargin = (int) (5 * Constant.DP);
        tvTitle.setLayoutParams(rllpTitle);

        initInfo(mQuestionNumber, mExaminationDuration);

        mRv.setLayoutManager(new LinearLayoutManager(mActivity, LinearLayoutManager.VERTICAL, false));
        mAdapter = new CatalogAdapter(PaperCatalogActivity.this, mCatalogItems, mCurrentIndex, mCurrentSmallIndex, mCurrentPointIndex, true);
        mRv.setAdapter(mAdapter);
        mSmoothScroll = new SmoothScroll(mRv);

        ImageView iv = (ImageView) findViewById(R.id.iv_bottom);
        iv.setImageResource(R.mipmap.ai_exam_paper_catalog_ic_submit);

        // Only the initial value is set here. Later text comes through EVENT_skip_question in
        // onEventHandle.
        mCountdownTv.setText(mCountdown);
        mCatalogView.setProgress(mProgress);
    }

    @Override
    protected void setListener() {
        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.iv_bottom).setOnClickListener(this);
        if (!mIsCustomize) {
            mAdapter.setCatalogClickListener(new CatalogAdapter.OnCatalogClickListener() {
                @Override
                public void onCatalogClick(int indexLarge, int indexSmall, int indexP) {
                    // Picking the current question, e.g. (2,1,0) when the current position is
                    // (2,1,0), only closes. Any differing index, e.g. (2,2,0), first posts
                    // EVENT_skip_question with the three indices.
                    if (indexLarge != mCurrentIndex
                            || indexSmall != mCurrentSmallIndex
                            || indexP != mCurrentPointIndex) {
                        EventBus.post("TARGET_Examination_AnswerActivity", new EventBus.EventHandle("EVENT_skip_question", new int[]{indexLarge, indexSmall, indexP}));
                    }
                    finish();
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_back) {
            // Back goes through onBackPressed, so no event is posted.
            onBackPressed();
        } else if (id == R.id.iv_bottom) {
            // Posts submit with no extra before finishing, so the answer screen receives it while
            // this one closes.
            EventBus.post("TARGET_Examination_AnswerActivity", new EventBus.EventHandle("EVENT_submit_paper", null));
            finish();
        }
    }

    @Override
    protected void loadData() {
        Global.submit(new Runnable() {
            @Override
            public void run() {
                // Runs on a background thread. The position must lie in 0 to itemCount-1, so -1,
                // or 12 when there are twelve rows, leads to no scroll.
                int position = CatalogCreator.findPosition(mCatalogItems, mCurrentIndex, mCurrentSmallIndex);
                if (position >= 0 && position < mAdapter.getItemCount()) {
                    Global.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // View.post holds the scroll until the RecyclerView is attached, so it
                            // is not lost when this runs early.
                            mRv.post(new Runnable() {
                                @Override
                                public void run() {
                                    mSmoothScroll.smoothMoveToPosition(position);
                                }
                            });
                        }
                    });
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.unregister("TARGET_Examination_PaperCatalogActivity", this);
        // mAdapter is null if initView never ran.
        if (mAdapter != null) {
            mAdapter.recycle();
        }
    }

    /**
     * Builds the info line with both numbers in the #0088e6 colour; e.g. 50 and 90 give
     * 本卷共50小题，考试时长90分钟 with 50 and 90 coloured. SPAN_EXCLUSIVE_EXCLUSIVE keeps the colour from
     * spreading to text appended after each number.
     */
    private void initInfo(int questionNumber, int examinationDuration) {
        SpannableString spanNumber = new SpannableString(String.valueOf(questionNumber));
        spanNumber.setSpan(new ForegroundColorSpan(Color.parseColor("#0088e6")), 0, spanNumber.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        SpannableString spanDuration = new SpannableString(String.valueOf(examinationDuration));
        spanDuration.setSpan(new ForegroundColorSpan(Color.parseColor("#0088e6")), 0, spanDuration.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        SpannableStringBuilder builder = new SpannableStringBuilder();
        builder.append("本卷共").append(spanNumber).append("小题，考试时长").append(spanDuration).append("分钟");
        ((TextView) findViewById(R.id.tv_info)).setText(builder);
    }

    @Override
    public boolean isEventAlive() {
        return !isFinishing();
    }

    @Override
    public EventBus.EventHandle onEventHandle(EventBus.EventHandle eventHandle) {
        // TextUtils.equals accepts a null event, which matches neither branch. Every path returns
        // null.
        if (TextUtils.equals(eventHandle.event, "EVENT_finish")) {
            finish();
        } else if (TextUtils.equals(eventHandle.event, "EVENT_skip_question")) {
            // The extra's toString becomes the countdown text, so the sender must pass a non-null
            // extra.
            mCountdownTv.setText(eventHandle.extra.toString());
        }
        return null;
    }
}
