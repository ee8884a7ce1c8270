/*
 * Full-screen catalog picker that lists catalog items with the current question marked and scrolls
 * to the current entry. On a pick it posts the chosen indices under TARGET_Subject and closes. The
 * item list arrives through a static field rather than the intent, and initData takes it and
 * clears that field. initView builds the adapter from that list, so setListener and loadData
 * depend on initView having run.
 */
package com.zenreren.ai.test.examination.ui;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenreren.ai.test.base.base.BaseActivity;
import com.zenreren.ai.test.base.base.EventBus;
import com.zenreren.ai.test.base.lib.Global;
import com.zenreren.ai.test.base.lib.SmoothScroll;
import com.zenreren.ai.test.examination.R;
import com.zenreren.ai.test.examination.bean.CatalogItem;
import com.zenreren.ai.test.examination.dao.CatalogCreator;
import com.zenreren.ai.test.examination.ui.adapter.CatalogAdapter;

import java.util.ArrayList;

@Deprecated
public class PaperCardActivity extends BaseActivity {
    /**
     * EventBus target that receives the picked position as an int array of large, small and point
     * index.
     */
    public static final String TARGET_Subject = "TARGET_Subject";

    private int mCurrentIndex;
    private int mCurrentSmallIndex;
    private int mCurrentPointIndex;

    private ArrayList<CatalogItem> mCatalogItems;
    private CatalogAdapter mAdapter;
    private SmoothScroll mSmoothScroll;

    /**
     * Hand-off slot between openPaperCard and initData. If openPaperCard runs twice before
     * initData, only the later list is kept.
     */
    private static ArrayList<CatalogItem> sCatalogItems;
    private RecyclerView mRv;

    public static void openPaperCard(Context context, int index, int smallIndex, int pointIndex, ArrayList<CatalogItem> catalogItems) {
        sCatalogItems = catalogItems;
        Intent intent = new Intent(context, PaperCardActivity.class);
        intent.putExtra("CurrentIndex", index);
        intent.putExtra("CurrentSmallIndex", smallIndex);
        intent.putExtra("CurrentPointIndex", pointIndex);
        context.startActivity(intent);
    }

    @Override
    protected void initData() {
        Intent intent = getIntent();
        // -1 marks an index missing from the intent.
        mCurrentIndex = intent.getIntExtra("CurrentIndex", -1);
        mCurrentSmallIndex = intent.getIntExtra("CurrentSmallIndex", -1);
        mCurrentPointIndex = intent.getIntExtra("CurrentPointIndex", -1);

        mCatalogItems = sCatalogItems;
        // Clearing the slot drops the static reference, so the list is held only by this activity.
        sCatalogItems = null;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.ai_exam_activity_paper_card;
    }

    @Override
    protected int getStatusBarId() {
        return R.id.space_status_bar;
    }

    @Override
    protected void findView() {
        mRv = (RecyclerView) findViewById(R.id.rv);
    }

    @Override
    protected void initView() {
        super.initView();

        mRv.setLayoutManager(new LinearLayoutManager(mActivity, LinearLayoutManager.VERTICAL, false));
        mAdapter = new CatalogAdapter(PaperCardActivity.this, mCatalogItems, mCurrentIndex, mCurrentSmallIndex, mCurrentPointIndex, true);
        mRv.setAdapter(mAdapter);
        mSmoothScroll = new SmoothScroll(mRv);
    }

    @Override
    protected void setListener() {
        findViewById(R.id.iv_back).setOnClickListener(this);

        mAdapter.setCatalogClickListener(new CatalogAdapter.OnCatalogClickListener() {
            @Override
            public void onCatalogClick(int indexLarge, int indexSmall, int indexP) {
                EventBus.post(TARGET_Subject, new EventBus.EventHandle(null, new int[]{indexLarge, indexSmall, indexP}));
                finish();
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_back) {
            finish();
        }
    }

    @Override
    protected void loadData() {
        Global.submit(new Runnable() {
            @Override
            public void run() {
                // Runs off the UI thread. A position outside 0 to itemCount-1, such as -1, or 10
                // when there are ten items, means no scroll.
                int position = CatalogCreator.findPosition(mCatalogItems, mCurrentIndex, mCurrentSmallIndex);
                if (position >= 0 && position < mAdapter.getItemCount()) {
                    Global.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Posting through the RecyclerView holds the scroll until the view is
                            // attached, so it is not lost if this runs before attachment.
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

        // mAdapter is null if destruction comes before initView, so the check avoids a crash.
        if (mAdapter != null) {
            mAdapter.recycle();
        }
    }
}
