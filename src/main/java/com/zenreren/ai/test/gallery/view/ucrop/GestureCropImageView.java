/*
 * Lets the user pinch, rotate, pan and double-tap an image under a crop rectangle, and writes the
 * area inside that rectangle to a file. Gestures change the image matrix through
 * TransformImageView's postScale, postRotate and postTranslate. On finger lift,
 * setImageToWrapCropBounds computes the nearest matrix whose image covers the rectangle and
 * animates to it. The first placement happens once both the image is laid out and the crop rect is
 * set, in whichever of onImageLaidOut or setCropRect runs later. cropAndSaveImage snaps the image
 * into bounds, copies the state it needs, then draws and compresses on a worker and reports back
 * on the UI thread.
 */
package com.zenreren.ai.test.gallery.view.ucrop;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import com.zenreren.ai.test.base.lib.Global;
import com.zenreren.ai.test.gallery.view.ucrop.callback.BitmapCropCallback;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * 剪切用的图片控件：图片始终铺满剪切框，可双指缩放、旋转，拖动及双击放大；松手后图片自动回到
 * 铺满剪切框的位置。cropAndSaveImage 把剪切框内的图片保存到输出地址。
 */
public class GestureCropImageView extends TransformImageView {
    /**
     * Length of the snap-back animation in milliseconds.
     */
    private static final long WRAP_DURATION = 200L;
    /**
     * 最大缩放为铺满剪切框的倍数
     */
    private static final float MAX_SCALE_MULTIPLIER = 10F;
    private static final float DOUBLE_TAP_SCALE_MULTIPLIER = 2F;

    private final RectF mCropRect = new RectF();
    private ScaleGestureDetector mScaleDetector;
    private GestureDetector mGestureDetector;
    private ValueAnimator mWrapAnimator;
    private CropBoundsChangeListener mCropBoundsChangeListener;
    private boolean mIsRotateEnabled = true;
    private boolean mIsScaleEnabled = true;
    private boolean mIsInitialPlaced;
    /**
     * NaN means no two-finger angle has been seen yet, so the first sample of a rotation only sets
     * a baseline.
     */
    private float mLastAngle = Float.NaN;
    /**
     * Midpoint of the first two pointers. It is updated on each multi-touch event before the
     * detectors run, so scaling and rotation pivot on it.
     */
    private float mMidPntX, mMidPntY;

    /**
     * 图片摆放后回调图片的宽高比，用于设置剪切框
     */
    public interface CropBoundsChangeListener {
        void onCropAspectRatioChanged(float cropRatio);
    }

    public GestureCropImageView(Context context) {
        super(context);
        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Pivots on the two-finger midpoint from onTouchEvent rather than on the
                // detector's focus.
                postScale(detector.getScaleFactor(), mMidPntX, mMidPntY);
                return true;
            }
        });
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                zoomImageToPosition(getCurrentScale() * DOUBLE_TAP_SCALE_MULTIPLIER, e.getX(), e.getY());
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                postTranslate(-distanceX, -distanceY);
                return true;
            }
        }, null, true);
    }

    public void setRotateEnabled(boolean rotateEnabled) {
        mIsRotateEnabled = rotateEnabled;
    }

    public void setScaleEnabled(boolean scaleEnabled) {
        mIsScaleEnabled = scaleEnabled;
    }

    public void setCropBoundsChangeListener(CropBoundsChangeListener listener) {
        mCropBoundsChangeListener = listener;
    }

    /**
     * 设置剪切框（控件坐标），图片随之铺满剪切框
     */
    public void setCropRect(RectF cropRect) {
        mCropRect.set(cropRect);
        // Until the image is laid out, only the rect is stored; onImageLaidOut uses it later.
        if (getDrawable() == null || !mBitmapLaidOut) {
            return;
        }
        // Once the image has been placed, a new rect keeps the user's zoom and only snaps the
        // image inside.
        if (mIsInitialPlaced) {
            setImageToWrapCropBounds(false);
        } else {
            setupInitialImagePosition();
        }
    }

    @Override
    protected void onImageLaidOut() {
        super.onImageLaidOut();
        mIsInitialPlaced = false;
        Drawable drawable = getDrawable();
        // Width over height; for example, a 4000x3000 image gives 1.33. The listener may set a new
        // crop rect, which can place the image before the check below.
        float ratio = drawable.getIntrinsicWidth() / (float) drawable.getIntrinsicHeight();
        if (mCropBoundsChangeListener != null) {
            mCropBoundsChangeListener.onCropAspectRatioChanged(ratio);
        }
        if (!mIsInitialPlaced && !mCropRect.isEmpty()) {
            setupInitialImagePosition();
        }
    }

    /**
     * 新图片按最小缩放铺满剪切框并居中
     */
    private void setupInitialImagePosition() {
        Drawable drawable = getDrawable();
        float w = drawable.getIntrinsicWidth();
        float h = drawable.getIntrinsicHeight();
        // Uses the larger ratio, so the image covers the rect rather than fitting inside it. A
        // 4000x3000 image in a 1000x1000 rect gets max(0.25, 0.333) = 0.333, which draws it
        // 1333x1000 with about 167 overflowing on each side.
        float scale = Math.max(mCropRect.width() / w, mCropRect.height() / h);
        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale);
        matrix.postTranslate(mCropRect.centerX() - w * scale / 2F, mCropRect.centerY() - h * scale / 2F);
        // The matrix is replaced rather than combined, so any earlier rotation or zoom is
        // discarded.
        setImageMatrix(matrix);
        mIsInitialPlaced = true;
    }

    @Override
    public void postScale(float deltaScale, float px, float py) {
        // 不超过铺满剪切框的最大倍数
        float max = getMinScale() * MAX_SCALE_MULTIPLIER;
        // Only enlargement is capped. Shrinking below cover is allowed during the gesture and
        // undone on release.
        if (deltaScale > 1 && getCurrentScale() * deltaScale > max) {
            deltaScale = max / getCurrentScale();
        }
        super.postScale(deltaScale, px, py);
    }

    private void zoomImageToPosition(float scale, float centerX, float centerY) {
        // Only the upper bound applies here; setImageToWrapCropBounds then restores cover if the
        // image is too small.
        scale = Math.min(scale, getMinScale() * MAX_SCALE_MULTIPLIER);
        postScale(scale / getCurrentScale(), centerX, centerY);
        setImageToWrapCropBounds(true);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (getDrawable() == null || mCropRect.isEmpty()) {
            return super.onTouchEvent(event);
        }
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            // A new touch stops the snap-back, so the animation does not fight the finger.
            cancelAllAnimations();
        }
        if (event.getPointerCount() > 1) {
            mMidPntX = (event.getX(0) + event.getX(1)) / 2F;
            mMidPntY = (event.getY(0) + event.getY(1)) / 2F;
        }
        mGestureDetector.onTouchEvent(event);
        if (mIsScaleEnabled) {
            mScaleDetector.onTouchEvent(event);
        }
        if (mIsRotateEnabled) {
            rotate(event);
        }
        // Every lift or cancel snaps the image back to cover the crop rect.
        if (event.getActionMasked() == MotionEvent.ACTION_UP || event.getActionMasked() == MotionEvent.ACTION_CANCEL) {
            setImageToWrapCropBounds(true);
        }
        return true;
    }

    /**
     * 两指连线的角度变化即旋转的角度
     */
    private void rotate(MotionEvent event) {
        // Clears the baseline when fewer than two fingers remain or one lifts, so the next pair
        // starts fresh instead of jumping.
        if (event.getPointerCount() < 2 || event.getActionMasked() == MotionEvent.ACTION_POINTER_UP) {
            mLastAngle = Float.NaN;
            return;
        }
        float angle = (float) Math.toDegrees(Math.atan2(event.getY(1) - event.getY(0), event.getX(1) - event.getX(0)));
        if (!Float.isNaN(mLastAngle)) {
            // Wraps across the ±180 seam: going from 170 to -170 gives a raw delta of -340, which
            // becomes 20.
            float delta = angle - mLastAngle;
            if (delta > 180) {
                delta -= 360;
            } else if (delta < -180) {
                delta += 360;
            }
            postRotate(delta, mMidPntX, mMidPntY);
        }
        mLastAngle = angle;
    }

    /**
     * 当前角度下图片铺满剪切框的最小缩放
     */
    private float getMinScale() {
        Drawable drawable = getDrawable();
        if (drawable == null || mCropRect.isEmpty()) {
            // With nothing to measure, the current scale is returned, so callers that compare
            // against it change nothing.
            return getCurrentScale();
        }
        // The cover scale depends on the angle through the crop rect's bounding box in image axes.
        // At 45°, a 1000x1000 rect needs about 1414 on each axis, so a 2000x2000 image needs
        // 0.707. At 0° this equals the ratio used in setupInitialImagePosition.
        double radians = Math.toRadians(getCurrentAngle());
        float cos = (float) Math.abs(Math.cos(radians));
        float sin = (float) Math.abs(Math.sin(radians));
        float w = mCropRect.width();
        float h = mCropRect.height();
        return Math.max((w * cos + h * sin) / drawable.getIntrinsicWidth(),
                (w * sin + h * cos) / drawable.getIntrinsicHeight());
    }

    /**
     * 把图片放大、移动到铺满剪切框
     *
     * @param animate 是否用动画过渡
     */
    private void setImageToWrapCropBounds(boolean animate) {
        Drawable drawable = getDrawable();
        if (drawable == null || mCropRect.isEmpty()) {
            return;
        }
        Matrix target = new Matrix(mCurrentImageMatrix);
        float scale = getCurrentScale();
        float minScale = getMinScale();
        if (scale < minScale) {
            // Scales about the crop centre so that the area already under the rect stays roughly
            // in place.
            target.postScale(minScale / scale, minScale / scale, mCropRect.centerX(), mCropRect.centerY());
        }
        // 剪切框在图片坐标中的外接矩形，超出图片的部分就是图片要移动的距离
        Matrix inverse = new Matrix();
        target.invert(inverse);
        RectF box = new RectF(mCropRect);
        inverse.mapRect(box);
        float ex = 0, ey = 0;
        // Example: box.left = -30 means the crop box extends 30 image pixels past the left edge,
        // so ex = 30.
        if (box.left < 0) {
            ex = -box.left;
        } else if (box.right > drawable.getIntrinsicWidth()) {
            ex = drawable.getIntrinsicWidth() - box.right;
        }
        if (box.top < 0) {
            ey = -box.top;
        } else if (box.bottom > drawable.getIntrinsicHeight()) {
            ey = drawable.getIntrinsicHeight() - box.bottom;
        }
        // 剪切框在图片坐标中移动 (ex, ey)，即图片在控件中反向移动对应的距离
        float[] shift = {-ex, -ey};
        // mapVectors applies scale and rotation but not translation, which turns the image-space
        // shift into a view-space shift.
        target.mapVectors(shift);
        target.postTranslate(shift[0], shift[1]);

        if (!animate) {
            setImageMatrix(target);
            return;
        }
        final float[] from = new float[9];
        final float[] to = new float[9];
        mCurrentImageMatrix.getValues(from);
        target.getValues(to);
        // Any running snap-back is cancelled first, so only one animator ever drives the matrix.
        cancelAllAnimations();
        mWrapAnimator = ValueAnimator.ofFloat(0F, 1F);
        mWrapAnimator.setDuration(WRAP_DURATION);
        mWrapAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float f = (float) animation.getAnimatedValue();
                float[] values = new float[9];
                for (int i = 0; i < 9; i++) {
                    // Each of the nine matrix entries is interpolated linearly between the start
                    // and target values.
                    values[i] = from[i] + (to[i] - from[i]) * f;
                }
                Matrix matrix = new Matrix();
                matrix.setValues(values);
                setImageMatrix(matrix);
            }
        });
        mWrapAnimator.start();
    }

    public void cancelAllAnimations() {
        if (mWrapAnimator != null) {
            mWrapAnimator.cancel();
            mWrapAnimator = null;
        }
    }

    /**
     * 把剪切框内的图片压缩保存到 setImageUri 给出的输出地址，结果在主线程回调
     */
    public void cropAndSaveImage(final Bitmap.CompressFormat compressFormat, final int compressQuality,
                                 final BitmapCropCallback cropCallback) {
        cancelAllAnimations();
        // Snaps without animation so the area saved lies inside the image.
        setImageToWrapCropBounds(false);
        final Bitmap bitmap = getViewBitmap();
        final Uri output = getImageOutputUri();
        if (bitmap == null || mCropRect.isEmpty() || output == null) {
            cropCallback.onCropFailure(new IllegalStateException("image or crop bounds not ready"));
            return;
        }
        // The matrix and crop rect are copied on the UI thread, so later gestures cannot change
        // what the worker draws.
        final Matrix matrix = new Matrix(mCurrentImageMatrix);
        final RectF crop = new RectF(mCropRect);
        final RectF image = getCurrentImageRect();
        final float scale = getCurrentScale();
        Global.submit(new Runnable() {
            @Override
            public void run() {
                try {
                    // Output size is the crop rect in source pixels; for example, a 1000x1000 rect
                    // at scale 0.333 gives 3000x3000.
                    final int width = Math.round(crop.width() / scale);
                    final int height = Math.round(crop.height() / scale);
                    final int offsetX = Math.round((crop.left - image.left) / scale);
                    final int offsetY = Math.round((crop.top - image.top) / scale);
                    Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                    Matrix draw = new Matrix(matrix);
                    // Moves the crop corner to the origin and divides by the scale, so the source
                    // is drawn at its own resolution into the output.
                    draw.postTranslate(-crop.left, -crop.top);
                    draw.postScale(1F / scale, 1F / scale);
                    new Canvas(result).drawBitmap(bitmap, draw, new Paint(Paint.FILTER_BITMAP_FLAG));
                    File file = new File(output.getPath());
                    // try-with-resources closes the stream even when compress throws.
                    try (OutputStream out = new BufferedOutputStream(new FileOutputStream(file))) {
                        result.compress(compressFormat, compressQuality, out);
                    }
                    result.recycle();
                    Global.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            cropCallback.onBitmapCropped(output, offsetX, offsetY, width, height);
                        }
                    });
                } catch (final Exception e) {
                    Global.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            cropCallback.onCropFailure(e);
                        }
                    });
                }
            }
        });
    }
}
