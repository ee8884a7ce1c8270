/*
 * ImageView that draws its drawable cropped to a centred square and clipped to a circle, with an
 * optional white ring one dp wide over the edge. It is measured square, at the smaller of the two
 * offered sizes. On each draw, getCustomBitmap turns the drawable into a bitmap, cuts out the
 * centred square, scales it to the view size and paints it through a shader onto a new view-sized
 * bitmap, with drawCustomShape setting the outline; onDraw then copies that bitmap to the canvas.
 */
package com.zenreren.ai.test.base.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.zenreren.ai.test.base.lib.Constant;

/**
 * 圆形裁剪的ImageView
 */
public class RoundImageView extends AppCompatImageView {
    /**
     * Whether the white ring is drawn; on by default.
     */
    private boolean mHasCircle;

    public RoundImageView(Context context) {
        this(context, null);
    }

    public RoundImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mHasCircle = true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        // Sizes come from the specs alone, so an offer of 400 by 300 is measured as 300 by 300
        // whatever the drawable's size.
        int size = widthSize > heightSize ? heightSize : widthSize;
        setMeasuredDimension(size, size);
    }

    public void setHasCircle(boolean hasCircle) {
        this.mHasCircle = hasCircle;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Drawable drawable = getDrawable();
        if (drawable == null) {
            super.onDraw(canvas);
        } else {
            int viewWidth = getWidth();
            int viewHeight = getHeight();
            Paint paint = new Paint();
            paint.setAntiAlias(true);
            paint.setFilterBitmap(true);
            Bitmap bitmap = getCustomBitmap(viewWidth, viewHeight);
            if (bitmap == null) {
                return;
            }
            // The rendered bitmap is drawn instead of calling super.onDraw, so the ImageView's
            // scale type and image matrix are not applied.
            canvas.drawBitmap(bitmap, 0.0F, 0.0F, paint);
            if (mHasCircle) {
                float strokeWidth = Constant.DP;
                paint.setColor(Color.WHITE);
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(strokeWidth);

                float radius = viewWidth >= viewHeight ? (viewHeight - strokeWidth) / 2.0F : (viewWidth / 2.0F);
                canvas.drawCircle(viewWidth / 2.0F, viewHeight / 2.0F, radius, paint);
            }
        }
    }

    private Bitmap getCustomBitmap(int viewWidth, int viewHeight) {
        Bitmap targetBitmap = Bitmap.createBitmap(viewWidth, viewHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(targetBitmap);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);

        Drawable drawable = getDrawable();
        // Non-bitmap drawables are rendered into a bitmap at their intrinsic size, or the view size.
        Bitmap originBitmap;
        if (drawable instanceof BitmapDrawable) {
            originBitmap = ((BitmapDrawable) drawable).getBitmap();
        } else {
            int w = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : viewWidth;
            int h = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : viewHeight;
            originBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            // The drawable's bounds are restored after rendering, leaving the ImageView's own
            // placement of it as it was.
            Rect oldBounds = drawable.copyBounds();
            drawable.setBounds(0, 0, w, h);
            drawable.draw(new Canvas(originBitmap));
            drawable.setBounds(oldBounds);
        }
        if (originBitmap == null) {
            return null;
        } else {
            int x = 0, y = 0;
            int width = originBitmap.getWidth();
            int height = originBitmap.getHeight();

            Bitmap roundBitmap;
            boolean isCropBitmap = true;

            // Example: a 600 by 400 bitmap gives x = 100 and width 400, keeping its middle 400 by
            // 400 square; a square bitmap is used whole.
            if (width < height) {
                y = (height - width) / 2;
                height = width;
            } else if (width > height) {
                x = (width - height) / 2;
                width = height;
            } else {
                isCropBitmap = false;
            }

            if (isCropBitmap) {
                roundBitmap = Bitmap.createBitmap(originBitmap, x, y, width, height);
            } else {
                roundBitmap = originBitmap;
            }

            // Scaling to the view size makes one tile of the repeating shader cover the view
            // exactly.
            roundBitmap = Bitmap.createScaledBitmap(roundBitmap, this.getWidth(), this.getHeight(), true);
            BitmapShader bitmapShader = new BitmapShader(roundBitmap, BitmapShader.TileMode.REPEAT, BitmapShader.TileMode.REPEAT);
            paint.setShader(bitmapShader);

            drawCustomShape(canvas, viewWidth, viewHeight, paint);

            return targetBitmap;
        }
    }

    /**
     * Subclasses can override this to clip to another shape: the paint carries the image shader,
     * so whatever shape is drawn is filled with the image. The default is the largest circle
     * centred in the view.
     */
    protected void drawCustomShape(Canvas canvas, int viewWidth, int viewHeight, Paint paint) {
        float radius = viewWidth >= viewHeight ? viewHeight / 2.0F : viewWidth / 2.0F;
        canvas.drawCircle(viewWidth / 2.0F, viewHeight / 2.0F, radius, paint);
    }
}
