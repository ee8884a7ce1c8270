/*
 * ImageView whose height follows its width through a settable width-to-height ratio, 1:1 by
 * default. A width given as an upper bound is made exact, so the view fills the width offered, and
 * the height is always passed on as exact.
 */
package com.zenreren.ai.test.base.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * 自适应高度，宽度为matchParent的ImageView
 */
public class FitHeightImageView extends AppCompatImageView {

    private int mWidthScale;
    private int mHeightScale;

    public FitHeightImageView(Context context) {
        super(context);
        mWidthScale = 1;
        mHeightScale = 1;
    }

    public FitHeightImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mWidthScale = 1;
        mHeightScale = 1;
    }

    public FitHeightImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mWidthScale = 1;
        mHeightScale = 1;
    }

    public void setImageSizeScale(int widthScale, int heightScale) {
        // Takes effect on the next measure pass; nothing here requests a layout.
        this.mWidthScale = widthScale;
        this.mHeightScale = heightScale;
    }

    public int calculateScaleHeight(int width) {
        // Same formula as onMeasure, computed in double; for example, a scale of 4:3 and width 300
        // give 300 * 3 / 4 = 225.
        return (int) (1.0D * width * mHeightScale / mWidthScale);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float width = MeasureSpec.getSize(widthMeasureSpec);
        int widthSpec;
        if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.AT_MOST) {
            widthSpec = MeasureSpec.makeMeasureSpec((int) width, MeasureSpec.EXACTLY);
        } else {
            widthSpec = widthMeasureSpec;
        }

        int height = (int) (1.0D * width * mHeightScale / mWidthScale);
        int heightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        super.onMeasure(widthSpec, heightSpec);
    }
}
