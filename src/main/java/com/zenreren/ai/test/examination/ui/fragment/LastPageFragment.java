/*
 * Shows the exam's last page: a summary line with the question count and the duration, the full
 * question catalog, and a submit button. The host passes data through setParameter before the view
 * is built. initView then creates a CatalogAdapter with the indicator enabled, and updateParameter
 * later pushes new data into it and scrolls to the current question. Cell clicks and the submit
 * button become EventBus events posted to the answer activity's target, and the cell view pool is
 * cleared on destroy.
 */
package com.zenreren.ai.test.examination.ui.fragment;

import android.graphics.Color;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenreren.ai.test.base.base.BaseFragment;
import com.zenreren.ai.test.base.base.EventBus;
import com.zenreren.ai.test.base.lib.Global;
import com.zenreren.ai.test.base.lib.SmoothScroll;
import com.zenreren.ai.test.examination.R;
import com.zenreren.ai.test.examination.bean.CatalogItem;
import com.zenreren.ai.test.examination.dao.CatalogCreator;
import com.zenreren.ai.test.examination.ui.adapter.CatalogAdapter;

import java.util.ArrayList;

public class LastPageFragment extends BaseFragment {
    private RecyclerView mRv;
    private CatalogAdapter mAdapter;
    private SmoothScroll mSmoothScroll;
    private ArrayList<CatalogItem> mCatalogItems;
    private int mQuestionNumber;
    private int mExaminationDuration;

    private int mCurrentIndex;
    private int mCurrentSmallIndex;
    private int mCurrentPointIndex;
    private boolean mIsCustomize;

    /**
     * Stores the catalog, the summary numbers and the current position for initView to use. It
     * touches no views, so it can run before the fragment's view exists.
     */
    public void setParameter(ArrayList<CatalogItem> catalogItems,
                             int questionNumber, int examinationDuration,
                             int currentIndex, int currentSmallIndex, int currentPointIndex, boolean isCustomize) {
        mCatalogItems = catalogItems;
        mQuestionNumber = questionNumber;
        mExaminationDuration = examinationDuration;

        mCurrentIndex = currentIndex;
        mCurrentSmallIndex = currentSmallIndex;
        mCurrentPointIndex = currentPointIndex;
        mIsCustomize = isCustomize;
    }

    /**
     * Before the adapter exists, only the fields change and initView picks them up later. Once it
     * exists, the adapter is rebound and loadData scrolls to the new current question, which would
     * not happen without that call.
     */
    public void updateParameter(ArrayList<CatalogItem> catalogItems, int currentIndex,
                                int currentSmallIndex, int currentPointIndex) {
        mCatalogItems = catalogItems;
        mCurrentIndex = currentIndex;
        mCurrentSmallIndex = currentSmallIndex;
        mCurrentPointIndex = currentPointIndex;
        if (mAdapter != null) {
            mAdapter.updateData(catalogItems, currentIndex, currentSmallIndex, currentPointIndex);
            // 不要注释loadData();
            loadData();
        }
    }
    @Override
    protected void initData() {
        // With no catalog supplied, the inherited mWillContinue flag is cleared. The adapter built
        // in initView calls size() on this list.
        if (mCatalogItems == null) {
            mWillContinue = false;
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.ai_exam_fragment_last_page;
    }

    @Override
    protected void findView() {
        mRv = (RecyclerView) findViewById(R.id.rv);
    }

    @Override
    protected void initView() {
        super.initView();
        initInfo(mQuestionNumber, mExaminationDuration);
        mRv.setLayoutManager(new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false));
        // true turns on the current-question indicator in the catalog grid.
        mAdapter = new CatalogAdapter(getActivity(), mCatalogItems, mCurrentIndex, mCurrentSmallIndex, mCurrentPointIndex, true);
        mRv.setAdapter(mAdapter);
        mSmoothScroll = new SmoothScroll(mRv);

        ((ImageView)findViewById(R.id.iv_bottom)).setImageResource(R.mipmap.ai_exam_paper_catalog_ic_submit);
    }

    @Override
    protected void setListener() {
        findViewById(R.id.iv_bottom).setOnClickListener(this);
        mAdapter.setCatalogClickListener(new CatalogAdapter.OnCatalogClickListener() {
            @Override
            public void onCatalogClick(int index, int smallIndex, int pointIndex) {
                // In customize mode, cell clicks do nothing. Otherwise the cell's three indices
                // are sent to the answer activity as a skip event.
                if (mIsCustomize) return;
                EventBus.EventHandle handle = new EventBus.EventHandle("EVENT_skip_question", new int[]{index, smallIndex, pointIndex});
                EventBus.post("TARGET_Examination_AnswerActivity", handle);
            }
        });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The bottom image is the submit button, and a click posts a submit event with no payload.
        if (id == R.id.iv_bottom) {
            EventBus.EventHandle handle = new EventBus.EventHandle("EVENT_submit_paper", null);
            EventBus.post("TARGET_Examination_AnswerActivity", handle);
        }
    }

    @Override
    protected void loadData() {
        // The row lookup is handed to Global.submit. A position outside the adapter's range means
        // no matching row, so nothing scrolls. Otherwise the scroll is sent to the UI thread and
        // posted once more on the RecyclerView, so it runs as a later message on that view's
        // queue.
        Global.submit(new Runnable() {
            @Override
            public void run() {
                final int position = CatalogCreator.findPosition(mCatalogItems, mCurrentIndex, mCurrentSmallIndex);
                if (position < 0 || position >= mAdapter.getItemCount()) return;
                Global.runOnUiThread(new Runnable() {
                    public void run() {
                        mRv.post(new Runnable() {
                            public void run() {
                                mSmoothScroll.smoothMoveToPosition(position);
                            }
                        });
                    }
                });
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Empties the adapter's shared cell pool so detached cell views are not held once the
        // fragment is destroyed.
        if (mAdapter != null) {
            mAdapter.recycle();
        }
        mAdapter = null;
    }

    /**
     * Builds a sentence giving the question count and the duration in minutes, with both numbers
     * coloured. For example, count 20 and d 60 make "20" and "60" the only coloured runs in the
     * text.
     */
    private void initInfo(int count, int d) {
        SpannableString countSpan = new SpannableString(String.valueOf(count));
        countSpan.setSpan(new ForegroundColorSpan(Color.parseColor("#0088e6")), 0, countSpan.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        SpannableString durationSpan = new SpannableString(String.valueOf(d));
        durationSpan.setSpan(new ForegroundColorSpan(Color.parseColor("#0088e6")), 0, durationSpan.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        SpannableStringBuilder ssb = new SpannableStringBuilder();
        ssb.append("本卷共").append(countSpan).append("小题，考试时长").append(durationSpan).append("分钟");
        ((TextView)findViewById(R.id.tv_info)).setText(ssb);
    }
}
