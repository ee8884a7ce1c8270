/*
 * Shows a dialog holding a list of catalog rows, each row a grid of small cells that jump to a
 * question when tapped. PaperCard builds the AlertDialog lazily on the first show(), wires a
 * RecyclerView with CatalogAdapter, a bottom-corner clip decoration and SmoothScroll, and reuses
 * all of them on later calls. The current index, small index and point index live both here and in
 * the adapter, and updateData keeps the two copies in step. A cell tap goes from CatalogAdapter to
 * the caller's listener and then closes the dialog. recycle() drops the adapter's pooled cell
 * views.
 */
package com.zenreren.ai.test.subject.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Region;
import android.os.Build;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.TextView;

import androidx.gridlayout.widget.GridLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenreren.ai.test.base.lib.Constant;
import com.zenreren.ai.test.base.lib.Global;
import com.zenreren.ai.test.base.lib.SmoothScroll;
import com.zenreren.ai.test.examination.bean.CatalogItem;
import com.zenreren.ai.test.examination.dao.CatalogCreator;
import com.zenreren.ai.test.subject.R;

import java.util.ArrayList;

public class PaperCard implements View.OnClickListener {

    private Context mContext;
    private AlertDialog mDialog;
    private ArrayList<CatalogItem> mCatalogItems;
    /**
     * Current selection; initView copies these three values into the adapter, and updateData
     * rewrites both copies.
     */
    private int mCurrentIndex;
    private int mCurrentSmallIndex;
    private int mCurrentPointIndex;
    private com.zenreren.ai.test.examination.ui.adapter.CatalogAdapter.OnCatalogClickListener mListener;
    private CatalogAdapter mAdapter;
    private SmoothScroll mSmoothScroll;
    private RecyclerView mRv;

    public PaperCard(Context context, ArrayList<CatalogItem> catalogItems, int currentIndex, int currentSmallIndex,
                     int pointIndex,
                     com.zenreren.ai.test.examination.ui.adapter.CatalogAdapter.OnCatalogClickListener listener) {
        mContext = context;
        mCatalogItems = catalogItems;
        mCurrentIndex = currentIndex;
        mCurrentSmallIndex = currentSmallIndex;
        mCurrentPointIndex = pointIndex;
        mListener = listener;
    }

    public void show() {
        // The dialog, its views and the adapter are built only on the first call; later calls just
        // show the existing dialog again.
        if (mDialog == null) {
            mDialog = new AlertDialog.Builder(mContext, 1)
                    .setCancelable(false)
                    .create();

            View view = LayoutInflater.from(mContext).inflate(R.layout.ai_subject_dialog_paper_card, null);

            int dialogWidth = (int) (320 * Constant.DP);
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                    dialogWidth,
                    ViewGroup.LayoutParams.WRAP_CONTENT
            );

            // If the Activity is finishing, the method returns before the dialog is shown and
            // before the scroll task is queued.
            if (isFinish(mContext)) {
                return;
            }
            mDialog.show();
            // The content view is set after show() so that the AlertDialog's own layout, installed
            // when it is first shown, does not replace it; the explicit width fixes the dialog at
            // 320dp.
            mDialog.setContentView(view, params);

            // initView finds its views through the dialog window, so it must run after
            // setContentView.
            initView(dialogWidth);
        } else {
            if (isFinish(mContext)) {
                return;
            }
            mDialog.show();
        }

        // The row position is looked up through Global.submit. The scroll is then brought back to
        // the UI thread and posted on mRv, so it runs after work already queued on that view, such
        // as the first layout with the new adapter.
        Global.submit(new Runnable() {
            @Override
            public void run() {
                //查找position
                final int position = CatalogCreator.findPosition(mCatalogItems, mCurrentIndex, mCurrentSmallIndex);
                // Positions outside the adapter's range are ignored, so a selection that matches
                // no row leaves the list where it is.
                if (position >= 0 && position < mAdapter.getItemCount()) {
                    Global.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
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

    /**
     * Before the first show() mAdapter is still null, so the new values are only stored here and
     * reach the adapter when initView builds it.
     */
    public void updateData(int currentIndex, int currentSmallIndex, int pointIndex) {
        mCurrentIndex = currentIndex;
        mCurrentSmallIndex = currentSmallIndex;
        mCurrentPointIndex = pointIndex;
        if (mAdapter != null) {
            mAdapter.updateData(currentIndex, currentSmallIndex, pointIndex);
        }
    }

    private void initView(int dialogWidth) {
        Window window = mDialog.getWindow();
        window.findViewById(R.id.layout_close).setOnClickListener(this);
        mRv =  window.findViewById(R.id.rv);
        //设置布局管理器
        mRv.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
        //设置adapter
        mAdapter = new CatalogAdapter(mContext, dialogWidth, mCatalogItems, mCurrentIndex, mCurrentSmallIndex,
                mCurrentPointIndex, new com.zenreren.ai.test.examination.ui.adapter.CatalogAdapter.OnCatalogClickListener() {
            @Override
            public void onCatalogClick(int index, int smallIndex, int originalIndex) {
                if (mListener != null) {
                    mListener.onCatalogClick(index, smallIndex, originalIndex);
                }
                dismiss();
            }
        });
        mRv.setAdapter(mAdapter);
        //设置圆角
        RecyclerViewCornerRadius cornerRadius = new RecyclerViewCornerRadius(mRv);
        int radius = (int) (10 * Constant.DP);
        // Only the two bottom corners are rounded, each by 10dp. This runs before the decoration's
        // first global layout, so the clip path is built with these radii.
        cornerRadius.setCornerRadius(0, 0, radius, radius);
        mRv.addItemDecoration(cornerRadius);
        mSmoothScroll = new SmoothScroll(mRv);
    }

    private boolean isFinish(Context context) {
        return context instanceof Activity && ((Activity) context).isFinishing();
    }

    /**
     * Safe to call before show() or after the dialog is already gone, because it checks for a
     * built dialog that is showing.
     */
    public void dismiss() {
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }

    @Override
    public void onClick(View v) {
        dismiss();
    }

    public void recycle() {
        if (mAdapter != null) {
            mAdapter.recycle();
        }
    }

    /**
     * Binds one row per CatalogItem. It lays that item's small items into the row's GridLayout as
     * square cells, reusing cell views from a pool shared by all rows.
     */
    static class CatalogAdapter extends RecyclerView.Adapter<ViewHolder> implements View.OnClickListener {

        private static final int COLOR_1 = 0xffffffff;
        /**
         * COLOR_1 is opaque white; both colours are used as the text colour of a cell, chosen by
         * its state.
         */
        private static final int COLOR_2 = Color.parseColor("#1ba9fe");

        private LayoutInflater mInflater;
        private ArrayList<CatalogItem> mDataList;
        private int mCurrentIndex;
        private int mCurrentSmallIndex;
        private int mCurrentPointIndex;
        private int mScreenWidth;
        /**
         * Pool of cell views taken out of rows being rebound; onBindViewHolder fills and drains
         * it, and recycle() empties it.
         */
        private ArrayList<View> mIndexViewCache;
        private com.zenreren.ai.test.examination.ui.adapter.CatalogAdapter.OnCatalogClickListener mListener;

        public CatalogAdapter(Context context, int totalWidth, ArrayList<CatalogItem> dataList, int currentIndex,
                       int currentSmallIndex, int currentPointIndex,
                       com.zenreren.ai.test.examination.ui.adapter.CatalogAdapter.OnCatalogClickListener listener) {
            // Usable width for the grid is the dialog width minus 36dp. With a 320dp dialog this
            // leaves 284dp to split across the grid columns.
            mScreenWidth = (int) (totalWidth - 36 * Constant.DP);
            mDataList = dataList;
            mCurrentIndex = currentIndex;
            mCurrentSmallIndex = currentSmallIndex;
            mCurrentPointIndex = currentPointIndex;
            mListener = listener;
            mInflater = LayoutInflater.from(context.getApplicationContext());
            mIndexViewCache = new ArrayList<>();
        }

        public void updateData(int currentIndex, int currentSmallIndex, int currentPointIndex) {
            mCurrentIndex = currentIndex;
            mCurrentSmallIndex = currentSmallIndex;
            mCurrentPointIndex = currentPointIndex;
            // A full rebind is needed because the indicator of the old and the new current cell
            // can sit in any row.
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            return mDataList.size();
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = mInflater.inflate(R.layout.ai_subject_dialog_paper_card_item, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            CatalogItem item = mDataList.get(position);
            ArrayList<CatalogItem.CatalogSmallItem> smallItems = item.getSmallItems();
            String tip = item.getMsg();
            // The grid sits 4dp below the row title when the item has a message; with no message
            // the title is hidden and the gap is removed.
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) holder.gl.getLayoutParams();
            if (!TextUtils.isEmpty(tip)) {
                holder.tv_index.setVisibility(View.VISIBLE);
                holder.tv_index.setText(tip);
                layoutParams.topMargin = (int) (4 * Constant.DP);
            } else {
                holder.tv_index.setVisibility(View.GONE);
                layoutParams.topMargin = 0;
            }
            holder.gl.setLayoutParams(layoutParams);
            // Every cell still in this row's grid goes back into the shared pool before the row is
            // filled again, so cells can move between rows.
            int childCount = holder.gl.getChildCount();
            for (int i = 0; i < childCount; i++) {
                View child = holder.gl.getChildAt(i);
                mIndexViewCache.add(child);
            }
            holder.gl.removeAllViews();
            int count = holder.gl.getColumnCount();
            // Cells are square, each side being the grid width divided by the layout's column
            // count. For example, 852px over 5 columns gives 170px, with the fraction dropped.
            int tmp = (int) (mScreenWidth * 1.0F / count);
            for (int i = 0; i < smallItems.size(); i++) {
                // Cells fill row by row: with 5 columns, item 7 goes to row 7/5 = 1 and column 7%5
                // = 2.
                GridLayout.Spec rowSpec = GridLayout.spec(i / count, 1);
                GridLayout.Spec columnSpec = GridLayout.spec(i % count, 1);
                GridLayout.LayoutParams params = new GridLayout.LayoutParams(rowSpec, columnSpec);
                params.height = tmp;
                params.width = tmp;
                params.leftMargin = 0;
                params.rightMargin = 0;
                params.topMargin = 0;
                params.bottomMargin = 0;

                View targetView;
                int cacheSize = mIndexViewCache.size();
                // The last pooled view is taken first; a new cell is inflated only when the pool
                // is empty, and any views left over stay in the pool for other rows.
                if (cacheSize > 0) {
                    targetView = mIndexViewCache.get(cacheSize - 1);
                    mIndexViewCache.remove(targetView);
                    holder.gl.addView(targetView, params);
                } else {
                    targetView = mInflater.inflate(R.layout.ai_subject_dialog_paper_card_item_s, holder.gl, false);
                    holder.gl.addView(targetView, params);
                }
                CatalogItem.CatalogSmallItem catalogSmallItem = smallItems.get(i);
                TextView tv_position = targetView.findViewById(R.id.tv_position);
                tv_position.setText(catalogSmallItem.getMsg());
                int state = catalogSmallItem.getState();
                // States 1, 2 and 3 each set a text colour and a background; other values keep
                // whatever the view last had.
                switch (state) {
                    case 1:
                        tv_position.setTextColor(COLOR_2);
                        tv_position.setBackgroundResource(R.drawable.ai_subject_shape_dialog_paper_card_item_null);
                        break;
                    case 2:
                        tv_position.setTextColor(COLOR_1);
                        tv_position.setBackgroundResource(R.drawable.ai_subject_shape_dialog_paper_card_item_right);
                        break;
                    case 3:
                        tv_position.setTextColor(COLOR_1);
                        tv_position.setBackgroundResource(R.drawable.ai_subject_shape_dialog_paper_card_item_error);
                        break;
                }
                View iv_indicator = targetView.findViewById(R.id.iv_indicator);
                // The indicator shows only on the cell whose index and small index match the
                // current ones, and then only if its point index is negative or equals the current
                // point index.
                if (catalogSmallItem.getIndex() == mCurrentIndex && catalogSmallItem.getSmallIndex() == mCurrentSmallIndex) {
                    int pointIndex = catalogSmallItem.getPointIndex();
                    if (pointIndex < 0 || pointIndex == mCurrentPointIndex) {
                        iv_indicator.setVisibility(View.VISIBLE);
                    } else {
                        iv_indicator.setVisibility(View.GONE);
                    }
                } else {
                    iv_indicator.setVisibility(View.GONE);
                }
                targetView.setOnClickListener(this);
                // The tag is what onClick reads back, so every cell that gets this listener also
                // gets its item as a tag in the same pass.
                targetView.setTag(catalogSmallItem);
            }
        }

        public void recycle() {
            // Drops only the pooled views; cells still attached to rows are kept.
            mIndexViewCache.clear();
        }

        @Override
        public void onClick(View v) {
            if (mListener != null) {
                CatalogItem.CatalogSmallItem tag = (CatalogItem.CatalogSmallItem) v.getTag();
                // The third value passed is the cell's point index.
                mListener.onCatalogClick(tag.getIndex(), tag.getSmallIndex(), tag.getPointIndex());
            }
        }
    }

    /**
     * Caches the row's title text and the grid that onBindViewHolder fills with cells.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {

        TextView tv_index;
        GridLayout gl;

        ViewHolder(View itemView) {
            super(itemView);
            tv_index = itemView.findViewById(R.id.tv_index);
            gl = itemView.findViewById(R.id.gl);
        }
    }

    /**
     * Clips the RecyclerView's drawing to a rounded rectangle the size of the view.
     */
    static class RecyclerViewCornerRadius extends RecyclerView.ItemDecoration {
        private Path path;
        private RectF rectF;
        private int topLeftRadius = 0;
        private int topRightRadius = 0;
        private int bottomLeftRadius = 0;
        private int bottomRightRadius = 0;

        public RecyclerViewCornerRadius(final RecyclerView recyclerView) {
            recyclerView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // The path is built once, on the first global layout, from the measured size
                    // at that moment, and the listener then removes itself. Later size changes do
                    // not rebuild it.
                    rectF = new RectF(0, 0, recyclerView.getMeasuredWidth(), recyclerView.getMeasuredHeight());
                    path = new Path();
                    path.reset();
                    float[] radii = new float[]{
                            topLeftRadius, topLeftRadius,
                            topRightRadius, topRightRadius,
                            bottomLeftRadius, bottomLeftRadius,
                            bottomRightRadius, bottomRightRadius};
                    path.addRoundRect(rectF, radii, Path.Direction.CCW);
                    recyclerView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            });
        }

        /**
         * Radii must be set before the first global layout runs, because they are read only when
         * the path is built.
         */
        public void setCornerRadius(int radius) {
            this.topLeftRadius = radius;
            this.topRightRadius = radius;
            this.bottomLeftRadius = radius;
            this.bottomRightRadius = radius;
        }

        public void setCornerRadius(int topLeftRadius, int topRightRadius, int bottomLeftRadius, int bottomRightRadius) {
            this.topLeftRadius = topLeftRadius;
            this.topRightRadius = topRightRadius;
            this.bottomLeftRadius = bottomLeftRadius;
            this.bottomRightRadius = bottomRightRadius;
        }

        @Override
        public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
            // Adds the anti-alias and bitmap filter flags to paints drawn through this canvas
            // while the decoration is active.
            canvas.setDrawFilter(new PaintFlagsDrawFilter(0,
                    Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
            // The clip set here is not restored, so it still holds when RecyclerView draws its
            // children after the decorations' onDraw.
            canvas.clipRect(rectF);
            // From Android O the one-argument intersecting clip is used. The REPLACE form is kept
            // only for older versions, since newer platforms reject expanding clip ops such as
            // REPLACE.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                canvas.clipPath(path);
            } else {
                canvas.clipPath(path, Region.Op.REPLACE);
            }
        }
    }

}
