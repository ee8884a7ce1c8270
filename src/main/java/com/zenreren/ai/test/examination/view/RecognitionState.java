/*
 * Shows the recognition result as an icon and a label over a filled circular segment that matches
 * the bottom of a circle. setData must run once before setState: it sizes the view from the
 * circle's diameter and creates the icon and label, and each further call adds another pair.
 * setState picks the text, icon and fill colour; 0 means success and any other value means
 * failure.
 */
package com.zenreren.ai.test.examination.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenreren.ai.test.examination.R;

/**
 * 人脸识别结果状态
 */
public class RecognitionState extends LinearLayout {

    /**
     * 颜色
     */
    private static final int COLOR_0 = Color.parseColor("#ce2e653a");
    private static final int COLOR_1 = Color.parseColor("#ce653e25");

    /**
     * 宽高
     */
    private int mWidth;
    private int mHeight;

    /**
     * 识别结果
     */
    private int mState = 1; // 0=OK, 1=Error
    private ImageView mIv;
    private TextView mTv;

    /**
     * 底部弧线
     */
    private int mSize;
    private Paint mPaint;
    private RectF mOval;

    /**
     * L1 and L2 are in the ratio 0.8 used for the segment's width relative to the diameter.
     */
    private static final int L1 = 160;
    private static final int L2 = 128;

    public RecognitionState(Context context) {
        this(context, null);
    }

    public RecognitionState(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RecognitionState(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public RecognitionState(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setDither(true);

        // ViewGroups skip onDraw by default; this turns drawing back on for the segment.
        setWillNotDraw(false);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        setVisibility(View.INVISIBLE);
    }

    public void setData(int size) {
        mSize = size;
        // For size 470 the width is 376. A chord at 0.8 of the diameter lies 0.6 of the radius
        // from the centre, so the height is 235 times 0.4, which is 94.
        int width = (int) (size * 0.8f);
        // 高度 = (size/2f) * (1 - sqrt(1 - 0.8f * 0.8f))
        int height = (int) (size / 2f - Math.sqrt(L1 / 2f * L1 / 2f - L2 / 2f * L2 / 2f) * (size / 2f) / (L1 / 2f));

        mWidth = width;
        mHeight = height;

        // With a height of 94, the row is 42 pixels tall and sits 15 pixels down.
        int textHeight = (int) (height * 0.4516129f); // 字体行高
        int topMargin = (int) (height * 0.16129032f); // 字体上边距

        Context context = getContext();

        mIv = new ImageView(context);
        LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, textHeight);
        layoutParams.topMargin = topMargin;
        addView(mIv, layoutParams);

        mTv = new TextView(context);
        // The text size in pixels equals the row height, and font padding is off so the glyphs fit
        // that row.
        mTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, textHeight);
        mTv.setTextColor(Color.WHITE);
        mTv.setIncludeFontPadding(false);
        layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams.topMargin = topMargin;
        layoutParams.leftMargin = (int) (width * 0.03937008f); // 图标与文字的间距
        addView(mTv, layoutParams);
    }

    public void setState(int state) {
        mState = state;
        setVisibility(View.VISIBLE);
        postInvalidate();

        // Any value other than 0 takes the failure branch.
        if (mState == 0) {
            mTv.setText("识别成功");
            mIv.setImageResource(R.mipmap.ai_exam_ready_recognition_ic_ok);
        } else {
            mTv.setText("识别失败");
            mIv.setImageResource(R.mipmap.ai_exam_ready_recognition_ic_error);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Fixed to the setData size, whatever the children measure.
        setMeasuredDimension(mWidth, mHeight);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();

        // Built once, on the first draw: a circle of diameter mSize, centred horizontally, whose
        // bottom touches the view's bottom edge.
        if (mOval == null) {
            float r = mSize / 2f;
            mOval = new RectF();
            mOval.left = -(r - width / 2f);
            mOval.top = -(mSize - height);
            mOval.right = mOval.left + mSize;
            mOval.bottom = mOval.top + mSize;
        }

        double x = 0.8;
        float startAngle = (float) Math.toDegrees(Math.acos(x)); // 起始角度为 acos(0.8) ≈ 37
        float sweepAngle = (90 - startAngle) * 2; // 90 -37 = 53 -> 106

        // 底部弧面
        if (mState == 0) { // OK
            mPaint.setColor(COLOR_0);
        } else { // Error
            mPaint.setColor(COLOR_1);
        }
        mPaint.setStyle(Paint.Style.FILL);
        // With useCenter false, a fill closes the arc with its chord. The chord ends 0.8 of the
        // radius to each side and 0.6 below the centre, which are the view's top corners, so the
        // segment fills the view exactly.
        canvas.drawArc(mOval, startAngle, sweepAngle, false, mPaint);
    }
}
