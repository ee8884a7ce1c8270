/*
 * Vertical list decoration that leaves space above the first item of each group and draws that
 * group's header there. It also pins the header of the topmost visible item to the top of the list
 * until the next group's header pushes it up. getHeaderView creates, binds and measures a header
 * once per headerId and reuses it for both offsets and drawing, so data changes require
 * invalidateHeaders. Each draw records the header rectangles, which the touch listener reads back
 * through findHeaderPositionUnder.
 */
package com.zenreren.ai.test.base.view.sticky;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import androidx.collection.LongSparseArray;
import androidx.recyclerview.widget.RecyclerView;

/**
 * 分组头部装饰（竖直列表）：每组第一项上方留出头部的位置并画出头部，
 * 列表顶端的头部始终停留在顶部（吸顶），直到被下一组的头部推出。
 * 头部视图按headerId缓存，数据变化后需调用invalidateHeaders。
 */
public class StickyRecyclerHeadersDecoration extends RecyclerView.ItemDecoration {

    private final StickyRecyclerHeadersAdapter mAdapter;
    /**
     * 已创建并绑定的头部，key为headerId
     */
    private final LongSparseArray<RecyclerView.ViewHolder> mHeaderViews = new LongSparseArray<>();
    /**
     * 上次绘制时各头部的位置，key为头部所属条目的位置，用于点击判断
     */
    private final SparseArray<Rect> mHeaderRects = new SparseArray<>();

    public StickyRecyclerHeadersDecoration(StickyRecyclerHeadersAdapter adapter) {
        mAdapter = adapter;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        int position = parent.getChildAdapterPosition(view);
        // Only the first item of a group gets extra top space, equal to its header's measured
        // height.
        if (position == RecyclerView.NO_POSITION || !hasNewHeader(position)) {
            return;
        }
        View header = getHeaderView(parent, position);
        outRect.top = header.getHeight();
    }

    @Override
    public void onDrawOver(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        super.onDrawOver(canvas, parent, state);
        mHeaderRects.clear();
        int childCount = parent.getChildCount();
        int itemCount = mAdapter.getItemCount();
        if (childCount == 0 || itemCount == 0) {
            return;
        }
        // With clipToPadding on, the pinned header stops at the padding edge instead of sliding
        // beneath it.
        int listTop = parent.getClipToPadding() ? parent.getPaddingTop() : 0;
        int left = parent.getPaddingLeft();
        boolean isFirst = true;
        for (int i = 0; i < childCount; i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            // Views without an adapter position, or beyond the current data set, are skipped.
            if (position == RecyclerView.NO_POSITION || position >= itemCount) {
                continue;
            }
            // The first valid child is always the sticky candidate, even in the middle of a group,
            // so that group keeps its header at the top.
            boolean sticky = isFirst;
            isFirst = false;
            if (!sticky && !hasNewHeader(position)) {
                continue;
            }
            // Groups with a negative id draw nothing, and that includes the sticky header.
            if (mAdapter.getHeaderId(position) < 0) {
                continue;
            }
            View header = getHeaderView(parent, position);
            // Adding the translation makes headers follow item animations.
            int top = child.getTop() + (int) child.getTranslationY() - header.getHeight();
            if (sticky) {
                // 吸顶，并在下一组头部靠近时被推上去
                top = Math.max(top, listTop);
                int nextTop = findNextHeaderTop(parent, i, itemCount);
                // Example: a 50 px header pinned at 0, with the next header's top at 30, moves to
                // -20 and is pushed off the top.
                if (nextTop != Integer.MIN_VALUE && nextTop < top + header.getHeight()) {
                    top = nextTop - header.getHeight();
                }
            }
            canvas.save();
            canvas.translate(left, top);
            header.draw(canvas);
            canvas.restore();
            // Stored under the item position for later hit testing.
            mHeaderRects.put(position, new Rect(left, top, left + header.getWidth(), top + header.getHeight()));
        }
    }

    /**
     * 第index个子View之后第一个新分组头部的顶部位置，没有时返回Integer.MIN_VALUE
     */
    private int findNextHeaderTop(RecyclerView parent, int index, int itemCount) {
        // The search starts after the sticky child, so only headers below it can push it.
        for (int i = index + 1; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            if (position == RecyclerView.NO_POSITION || position >= itemCount) {
                continue;
            }
            if (hasNewHeader(position)) {
                View header = getHeaderView(parent, position);
                return child.getTop() + (int) child.getTranslationY() - header.getHeight();
            }
        }
        return Integer.MIN_VALUE;
    }

    /**
     * 该位置是否是一个分组的第一项
     */
    private boolean hasNewHeader(int position) {
        if (position < 0 || position >= mAdapter.getItemCount()) {
            return false;
        }
        long headerId = mAdapter.getHeaderId(position);
        if (headerId < 0) {
            return false;
        }
        // Position 0 always starts a group. After that, a group starts wherever the id differs
        // from the previous item's, so ids 5, 5, 7, 5 start groups at 0, 2 and 3.
        return position == 0 || headerId != mAdapter.getHeaderId(position - 1);
    }

    /**
     * 取得（必要时创建、绑定并测量）position所在分组的头部视图
     */
    @SuppressWarnings("unchecked")
    public View getHeaderView(RecyclerView parent, int position) {
        long headerId = mAdapter.getHeaderId(position);
        // A cache hit skips binding, so a header bound for one position serves every position with
        // the same id.
        RecyclerView.ViewHolder holder = mHeaderViews.get(headerId);
        if (holder != null) {
            return holder.itemView;
        }
        holder = mAdapter.onCreateHeaderViewHolder(parent);
        View header = holder.itemView;
        mAdapter.onBindHeaderViewHolder(holder, position);
        if (header.getLayoutParams() == null) {
            header.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        // Before the first layout getWidth returns 0, so the measured width is used as a fallback.
        int parentWidth = parent.getWidth() > 0 ? parent.getWidth() : parent.getMeasuredWidth();
        int widthSpec = View.MeasureSpec.makeMeasureSpec(parentWidth, View.MeasureSpec.EXACTLY);
        // The height is left unspecified, so the header takes its wrap-content height.
        int heightSpec = View.MeasureSpec.makeMeasureSpec(parent.getHeight(), View.MeasureSpec.UNSPECIFIED);
        int childWidth = ViewGroup.getChildMeasureSpec(widthSpec, parent.getPaddingLeft() + parent.getPaddingRight(), header.getLayoutParams().width);
        int childHeight = ViewGroup.getChildMeasureSpec(heightSpec, parent.getPaddingTop() + parent.getPaddingBottom(), header.getLayoutParams().height);
        header.measure(childWidth, childHeight);
        // Laid out at the origin because onDrawOver places it by translating the canvas.
        header.layout(0, 0, header.getMeasuredWidth(), header.getMeasuredHeight());
        // 列表还没有宽度时量出的头部不可用，不缓存
        if (parentWidth > 0) {
            mHeaderViews.put(headerId, holder);
        }
        return header;
    }

    /**
     * 点击位置下的头部所属条目的位置，没有时返回-1
     */
    public int findHeaderPositionUnder(int x, int y) {
        // 后画的头部在上层，从后往前找
        for (int i = mHeaderRects.size() - 1; i >= 0; i--) {
            if (mHeaderRects.valueAt(i).contains(x, y)) {
                // Returns the item position, not the group id.
                return mHeaderRects.keyAt(i);
            }
        }
        return -1;
    }

    /**
     * 清除头部缓存，下次绘制时重新创建和绑定
     */
    public void invalidateHeaders() {
        // Only the view cache is cleared. The rectangles from the last draw stay until the next
        // onDrawOver.
        mHeaderViews.clear();
    }
}
