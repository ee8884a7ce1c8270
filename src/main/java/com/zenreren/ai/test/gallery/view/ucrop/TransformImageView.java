/*
 * Shows a bitmap through an image matrix and lets callers scale, rotate and move it. setImageUri
 * decodes the image on a background task using a power-of-two sample size and the EXIF rotation.
 * It then sets the bitmap and calls onLoadComplete on the UI thread; any failure goes to
 * onLoadFailure instead. Once a decoded bitmap and a view size both exist, onImageLaidOut runs
 * once from setImageDrawable or onLayout to fit the image in the centre; subclasses can override
 * it. mCurrentImageMatrix mirrors every matrix passed to setImageMatrix. The post methods add to
 * it in view coordinates and apply it again, and scale and angle are read back from its values.
 */
package com.zenreren.ai.test.gallery.view.ucrop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.net.Uri;

import androidx.appcompat.widget.AppCompatImageView;

import com.zenreren.ai.test.base.lib.Global;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/**
 * 用矩阵显示图片的控件：后台解码输入的图片（按大小采样、按 EXIF 方向旋转），并提供缩放、旋转、平移，
 * 变化通过 TransformImageListener 回调。
 */
public class TransformImageView extends AppCompatImageView {
    /**
     * 解码后图片的最长边，超过时按2的倍数采样
     */
    private static final int MAX_BITMAP_SIZE = 2048;

    /**
     * Kept equal to the image matrix by setImageMatrix; subclasses read it, and the post methods
     * change it and then pass it back through setImageMatrix.
     */
    protected final Matrix mCurrentImageMatrix = new Matrix();
    /**
     * Scratch array shared by getCurrentScale and getCurrentAngle.
     */
    private final float[] mMatrixValues = new float[9];
    private TransformImageListener mTransformImageListener;
    private Uri mImageOutputUri;
    /**
     * Set on the UI thread once a decoded bitmap arrives and never cleared. Until then, drawables
     * are never laid out by this class.
     */
    private boolean mBitmapDecoded;
    /**
     * Cleared for every new drawable and set when onImageLaidOut runs, so the fit happens once per
     * image unless the size changes.
     */
    protected boolean mBitmapLaidOut;

    /**
     * 图片加载及变化的回调
     */
    public interface TransformImageListener {
        void onLoadComplete();

        void onLoadFailure(Exception e);

        void onRotate(float currentAngle);

        void onScale(float currentScale);
    }

    public TransformImageView(Context context) {
        super(context);
        setScaleType(ScaleType.MATRIX);
    }

    public void setTransformImageListener(TransformImageListener transformImageListener) {
        mTransformImageListener = transformImageListener;
    }

    /**
     * 后台加载输入图片，剪切结果写到输出地址
     *
     * @param imageUri  输入图片
     * @param outputUri 剪切结果的保存地址
     */
    public void setImageUri(final Uri imageUri, Uri outputUri) throws Exception {
        if (imageUri == null) {
            throw new IllegalArgumentException("Input Uri is null");
        }
        // Stored at once, before decoding finishes, so getImageOutputUri returns it even if
        // loading later fails.
        mImageOutputUri = outputUri;
        // The background task uses the application context for the content resolver.
        final Context context = getContext().getApplicationContext();
        Global.submit(new Runnable() {
            @Override
            public void run() {
                try {
                    final Bitmap bitmap = decode(context, imageUri);
                    Global.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Set before setImageBitmap, which goes through setImageDrawable, so
                            // an already sized view lays out the image right away.
                            mBitmapDecoded = true;
                            setImageBitmap(bitmap);
                            if (mTransformImageListener != null) {
                                mTransformImageListener.onLoadComplete();
                            }
                        }
                    });
                } catch (final Exception e) {
                    Global.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (mTransformImageListener != null) {
                                mTransformImageListener.onLoadFailure(e);
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Decodes in two passes: the first reads only the size, the second decodes with a sample size.
     */
    private static Bitmap decode(Context context, Uri uri) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // Each pass opens a new stream, because the bounds pass reads through the first one.
        try (InputStream in = open(context, uri)) {
            BitmapFactory.decodeStream(in, null, options);
        }
        // A size of 0 or less means the format was not recognised.
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            throw new IOException("Bounds for bitmap could not be retrieved from the Uri: " + uri);
        }
        int sampleSize = 1;
        // Halves until the longest side fits. Example: 5000x3000 gives 5000 and then 2500, both
        // above 2048, then 1250, so the sample size is 4 and the result is about 1250x750.
        while (Math.max(options.outWidth, options.outHeight) / sampleSize > MAX_BITMAP_SIZE) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        Bitmap bitmap;
        try (InputStream in = open(context, uri)) {
            bitmap = BitmapFactory.decodeStream(in, null, options);
        }
        if (bitmap == null) {
            throw new IOException("Bitmap could not be decoded from the Uri: " + uri);
        }
        // Content URIs always get 0 from exifDegrees, so only file URIs are rotated.
        int degrees = exifDegrees(uri);
        if (degrees != 0) {
            Matrix matrix = new Matrix();
            matrix.postRotate(degrees);
            // Makes a rotated, filtered copy; 90 and 270 degrees swap width and height.
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        }
        return bitmap;
    }

    private static InputStream open(Context context, Uri uri) throws FileNotFoundException {
        // File URIs are read straight from the path; anything else goes through the content
        // resolver, and a null stream becomes FileNotFoundException.
        if ("file".equals(uri.getScheme())) {
            return new FileInputStream(uri.getPath());
        }
        InputStream in = context.getContentResolver().openInputStream(uri);
        if (in == null) {
            throw new FileNotFoundException(String.valueOf(uri));
        }
        return in;
    }

    private static int exifDegrees(Uri uri) {
        // Any read error, or any orientation other than the three plain rotations (flips
        // included), gives 0.
        if (!"file".equals(uri.getScheme())) {
            return 0;
        }
        try {
            int orientation = new ExifInterface(uri.getPath())
                    .getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (Exception e) {
            return 0;
        }
    }

    public Uri getImageOutputUri() {
        return mImageOutputUri;
    }

    /**
     * 当前显示的图片，未加载时为null
     */
    public Bitmap getViewBitmap() {
        // Null when there is no drawable or when it is not a BitmapDrawable.
        Drawable drawable = getDrawable();
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        return null;
    }

    @Override
    public void setImageMatrix(Matrix matrix) {
        super.setImageMatrix(matrix);
        // Every matrix change must pass through here, or mCurrentImageMatrix and the displayed
        // matrix drift apart.
        mCurrentImageMatrix.set(matrix);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Runs when a decoded drawable exists and it has not been laid out yet, or when the size
        // changed. A size change fits the image again and drops user transforms.
        if (mBitmapDecoded && getDrawable() != null && (changed || !mBitmapLaidOut)) {
            mBitmapLaidOut = true;
            onImageLaidOut();
        }
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // 新图片需要重新摆放
        mBitmapLaidOut = false;
        // If the view has no size yet, onLayout does the fit later.
        if (mBitmapDecoded && drawable != null && getWidth() > 0 && getHeight() > 0) {
            mBitmapLaidOut = true;
            onImageLaidOut();
        }
    }

    /**
     * 图片和控件大小都已知时调用，默认把图片居中适配到控件内
     */
    protected void onImageLaidOut() {
        Drawable drawable = getDrawable();
        float w = drawable.getIntrinsicWidth();
        float h = drawable.getIntrinsicHeight();
        // Fits the image inside the view. Example: view 1080x1920 and image 2000x1000 give
        // min(0.54, 1.92) = 0.54, a 1080x540 image, and a shift of (0, 690).
        float scale = Math.min(getWidth() / w, getHeight() / h);
        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale);
        matrix.postTranslate((getWidth() - w * scale) / 2F, (getHeight() - h * scale) / 2F);
        setImageMatrix(matrix);
    }

    /**
     * 图片在控件中的外接矩形
     */
    protected RectF getCurrentImageRect() {
        Drawable drawable = getDrawable();
        // Needs a drawable. With rotation, the mapped result is the axis-aligned box around the
        // image, larger than the image itself.
        RectF rect = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        mCurrentImageMatrix.mapRect(rect);
        return rect;
    }

    public float getCurrentScale() {
        mCurrentImageMatrix.getValues(mMatrixValues);
        // For a uniform scale s rotated by angle a, MSCALE_X is s cos a and MSKEW_Y is s sin a, so
        // the root gives s. Example: s = 2 at 90 degrees gives 0 and 2, so 2.
        float x = mMatrixValues[Matrix.MSCALE_X];
        float y = mMatrixValues[Matrix.MSKEW_Y];
        return (float) Math.sqrt(x * x + y * y);
    }

    public float getCurrentAngle() {
        mCurrentImageMatrix.getValues(mMatrixValues);
        // MSKEW_X is -s sin a and MSCALE_X is s cos a, so atan2 gives -a and the negation gives a
        // in degrees. Example: a 90 degree rotation gives atan2(-s, 0) = -90, so 90.
        return (float) -(Math.atan2(mMatrixValues[Matrix.MSKEW_X], mMatrixValues[Matrix.MSCALE_X]) * (180 / Math.PI));
    }

    public void postScale(float deltaScale, float px, float py) {
        // deltaScale is a factor applied after the current transforms, around (px, py) in view
        // coordinates. A factor of 0 is skipped, while 1 changes nothing but still notifies. The
        // listener gets the total scale.
        if (deltaScale != 0) {
            mCurrentImageMatrix.postScale(deltaScale, deltaScale, px, py);
            setImageMatrix(mCurrentImageMatrix);
            if (mTransformImageListener != null) {
                mTransformImageListener.onScale(getCurrentScale());
            }
        }
    }

    public void postRotate(float deltaAngle, float px, float py) {
        // deltaAngle is in degrees around (px, py); the listener gets the total angle, not the
        // delta.
        if (deltaAngle != 0) {
            mCurrentImageMatrix.postRotate(deltaAngle, px, py);
            setImageMatrix(mCurrentImageMatrix);
            if (mTransformImageListener != null) {
                mTransformImageListener.onRotate(getCurrentAngle());
            }
        }
    }

    public void postTranslate(float deltaX, float deltaY) {
        // Moving the image sends no listener callback.
        if (deltaX != 0 || deltaY != 0) {
            mCurrentImageMatrix.postTranslate(deltaX, deltaY);
            setImageMatrix(mCurrentImageMatrix);
        }
    }
}
