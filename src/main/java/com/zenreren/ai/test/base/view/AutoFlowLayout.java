package com.zenreren.ai.test.base.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * 流式布局：子View从左到右排列，一行放不下时换行。
 * 同时设置了列数和行数（都大于0）时按网格排列，每格等宽。
 * 子View由FlowAdapter提供，setAdapter时依次添加（调用前需自行removeAllViews）。
 */
public class AutoFlowLayout extends ViewGroup {

    /**
     * 两端对齐：除最后一行外，每行剩余宽度平均分到子View之间
     */
    private boolean mIsJustifyAlign;
    /**
     * 行居中：每行左右留出相同的空白（两端对齐时只作用于最后一行）
     */
    private boolean mIsLineCenter;
    private int mColumnNumbers;
    private int mRowNumbers;

    /**
     * 每行的子View数量，由onMeasure计算，onLayout使用
     */
    private ArrayList<Integer> mLineCounts = new ArrayList<>();
    private ArrayList<Integer> mLineHeights = new ArrayList<>();
    private ArrayList<Integer> mLineWidths = new ArrayList<>();

    public AutoFlowLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AutoFlowLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setJustifyAlign(boolean justifyAlign) {
        mIsJustifyAlign = justifyAlign;
        requestLayout();
    }

    public void setLineCenter(boolean lineCenter) {
        mIsLineCenter = lineCenter;
        requestLayout();
    }

    public void setColumnNumbers(int columnNumbers) {
        mColumnNumbers = columnNumbers;
        requestLayout();
    }

    public void setRowNumbers(int rowNumbers) {
        mRowNumbers = rowNumbers;
        requestLayout();
    }

    /**
     * 按适配器的数量依次添加子View
     */
    public void setAdapter(FlowAdapter adapter) {
        if (adapter == null) {
            return;
        }
        for (int i = 0; i < adapter.getCount(); i++) {
            View view = adapter.getView(i);
            if (view != null) {
                addView(view);
            }
        }
        requestLayout();
    }

    private boolean isGridMode() {
        return mColumnNumbers > 0 && mRowNumbers > 0;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int paddingH = getPaddingLeft() + getPaddingRight();
        int paddingV = getPaddingTop() + getPaddingBottom();
        int maxLineWidth = widthMode == MeasureSpec.UNSPECIFIED ? Integer.MAX_VALUE : widthSize - paddingH;

        mLineCounts.clear();
        mLineHeights.clear();
        mLineWidths.clear();

        int usedWidth;
        int contentHeight = 0;

        if (isGridMode()) {
            // 网格：每格宽度为可用宽度按列数平分，格高取最高的子View
            int cellWidth = maxLineWidth == Integer.MAX_VALUE ? 0 : maxLineWidth / mColumnNumbers;
            int cellHeight = 0;
            int maxChildWidth = 0;
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                if (child.getVisibility() == GONE) {
                    continue;
                }
                MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
                int margins = lp.leftMargin + lp.rightMargin;
                int childWidthSpec = cellWidth > 0
                        ? MeasureSpec.makeMeasureSpec(Math.max(0, cellWidth - margins), MeasureSpec.EXACTLY)
                        : getChildMeasureSpec(widthMeasureSpec, paddingH + margins, lp.width);
                int childHeightSpec = getChildMeasureSpec(heightMeasureSpec, paddingV + lp.topMargin + lp.bottomMargin, lp.height);
                child.measure(childWidthSpec, childHeightSpec);
                cellHeight = Math.max(cellHeight, child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin);
                maxChildWidth = Math.max(maxChildWidth, child.getMeasuredWidth() + margins);
            }
            if (cellWidth == 0) {
                cellWidth = maxChildWidth;
            }
            mLineHeights.add(cellHeight);
            usedWidth = cellWidth * mColumnNumbers;
            contentHeight = cellHeight * mRowNumbers;
        } else {
            int lineWidth = 0;
            int lineHeight = 0;
            int lineCount = 0;
            usedWidth = 0;
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                if (child.getVisibility() == GONE) {
                    continue;
                }
                measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0);
                MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
                int childWidth = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
                int childHeight = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
                if (lineCount > 0 && lineWidth + childWidth > maxLineWidth) {
                    // 换行
                    mLineCounts.add(lineCount);
                    mLineHeights.add(lineHeight);
                    mLineWidths.add(lineWidth);
                    usedWidth = Math.max(usedWidth, lineWidth);
                    contentHeight += lineHeight;
                    lineWidth = 0;
                    lineHeight = 0;
                    lineCount = 0;
                }
                lineWidth += childWidth;
                lineHeight = Math.max(lineHeight, childHeight);
                lineCount++;
            }
            if (lineCount > 0) {
                mLineCounts.add(lineCount);
                mLineHeights.add(lineHeight);
                mLineWidths.add(lineWidth);
                usedWidth = Math.max(usedWidth, lineWidth);
                contentHeight += lineHeight;
            }
        }

        int width = widthMode == MeasureSpec.EXACTLY ? widthSize : usedWidth + paddingH;
        if (widthMode == MeasureSpec.AT_MOST) {
            width = Math.min(width, widthSize);
        }
        int height = resolveSize(contentHeight + paddingV, heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int left = getPaddingLeft();
        int top = getPaddingTop();
        int contentWidth = r - l - getPaddingLeft() - getPaddingRight();

        if (isGridMode()) {
            int cellWidth = contentWidth / mColumnNumbers;
            int cellHeight = mLineHeights.isEmpty() ? 0 : mLineHeights.get(0);
            int index = 0;
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                if (child.getVisibility() == GONE) {
                    continue;
                }
                // 超出行列数的子View不显示
                if (index >= mColumnNumbers * mRowNumbers) {
                    child.layout(0, 0, 0, 0);
                    continue;
                }
                MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
                int cl = left + (index % mColumnNumbers) * cellWidth + lp.leftMargin;
                int ct = top + (index / mColumnNumbers) * cellHeight + lp.topMargin;
                child.layout(cl, ct, cl + child.getMeasuredWidth(), ct + child.getMeasuredHeight());
                index++;
            }
            return;
        }

        int childIndex = 0;
        float lastGap = -1;
        int lines = mLineCounts.size();
        for (int line = 0; line < lines; line++) {
            int count = mLineCounts.get(line);
            int lineHeight = mLineHeights.get(line);
            int space = Math.max(0, contentWidth - mLineWidths.get(line));
            boolean isLastLine = line == lines - 1;

            float x = left;
            float gap = 0;
            if (mIsJustifyAlign && !isLastLine) {
                gap = count > 1 ? (float) space / (count - 1) : 0;
                lastGap = gap;
            } else if (mIsLineCenter) {
                x += space / 2f;
            } else if (mIsJustifyAlign && lastGap > 0) {
                // 最后一行沿用上一行的间距，使各列对齐
                float lastLineWidth = mLineWidths.get(line) + lastGap * (count - 1);
                gap = lastLineWidth <= contentWidth ? lastGap : 0;
            }

            int placed = 0;
            while (placed < count && childIndex < getChildCount()) {
                View child = getChildAt(childIndex++);
                if (child.getVisibility() == GONE) {
                    continue;
                }
                MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
                int cl = (int) (x + lp.leftMargin);
                int ct = top + lp.topMargin;
                child.layout(cl, ct, cl + child.getMeasuredWidth(), ct + child.getMeasuredHeight());
                x += child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin + gap;
                placed++;
            }
            top += lineHeight;
        }
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new MarginLayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateLayoutParams(LayoutParams p) {
        if (p instanceof MarginLayoutParams) {
            return new MarginLayoutParams((MarginLayoutParams) p);
        }
        return new MarginLayoutParams(p);
    }

    @Override
    protected boolean checkLayoutParams(LayoutParams p) {
        return p instanceof MarginLayoutParams;
    }

    /**
     * 流式布局的适配器，提供子View的数量和每个位置的子View
     */
    public static abstract class FlowAdapter {

        public abstract int getCount();

        public abstract View getView(int position);
    }
}
