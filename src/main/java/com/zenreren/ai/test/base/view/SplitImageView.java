/*
 * ImageView that, while marked as pressed, paints a translucent dark overlay over its whole area
 * on top of its image. setPress redraws only when the state actually changes; SplitLayout sets it
 * while its drag handle is held.
 */
package com.zenreren.ai.test.base.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.PaintDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.zenreren.ai.test.base.lib.Constant;

public class SplitImageView extends AppCompatImageView {
    private static final int CORNER = (int) (2.0F * Constant.DP);

    private Paint mPaint;
    private int mFgColor;
    private boolean mIsPress;

    private PaintDrawable mPaintDrawable;

    public SplitImageView(Context context) {
        this(context, null);
    }

    public SplitImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SplitImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        this.mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setDither(true);
        mFgColor = Color.parseColor("#90000000");
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mIsPress) {
            if (mPaintDrawable == null) {
                int width = getWidth(), height = getHeight();
                mPaintDrawable = new PaintDrawable(mFgColor);
                mPaintDrawable.setShape(new RectShape());
                // setCornerRadii replaces the rectangle with a rounded shape; the radii come in
                // x/y pairs for top-left, top-right, bottom-right and bottom-left, so only the top
                // corners are rounded by two dp.
                mPaintDrawable.setCornerRadii(new float[]{CORNER, CORNER, CORNER, CORNER, 0, 0, 0, 0});
                // The bounds are taken from the view size at the first pressed draw and reused
                // after that.
                mPaintDrawable.setBounds(0, 0, width, height);
            }

            mPaintDrawable.draw(canvas);
        }
    }

    public void setPress(boolean pressed) {
        if (mIsPress == pressed) {
            return;
        }

        mIsPress = pressed;
        // postInvalidate lets this be called from any thread.
        postInvalidate();
    }
}
