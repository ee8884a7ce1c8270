/*
 * Lets the user rotate, scale and freely crop a local image, then saves the result as a JPEG file
 * and returns its path through a static callback. `startUCrop` checks that the file exists, stores
 * the callback and passes the file Uri in the Intent. `loadData` creates a timestamped output file
 * and loads the input into the crop view. The done button crops and saves, reports the saved path,
 * and closes the screen. The callback is cleared in `onDestroy` unless the activity is being
 * recreated.
 */
package com.zenreren.ai.test.gallery;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AccelerateInterpolator;

import com.zenreren.ai.test.base.base.BaseActivity;
import com.zenreren.ai.test.base.lib.FileManager;
import com.zenreren.ai.test.base.lib.ToastUtil;
import com.zenreren.ai.test.base.lib.UiManager;
import com.zenreren.ai.test.gallery.dao.OnGalleryResultCallback;
import com.zenreren.ai.test.gallery.view.ucrop.GestureCropImageView;
import com.zenreren.ai.test.gallery.view.ucrop.OverlayView;
import com.zenreren.ai.test.gallery.view.ucrop.TransformImageView;
import com.zenreren.ai.test.gallery.view.ucrop.UCropView;
import com.zenreren.ai.test.gallery.view.ucrop.callback.BitmapCropCallback;

import java.io.File;

/**
 * @ClassName: UCropActivity
 * @Description: 图片剪切
 */
public class UCropActivity extends BaseActivity {

  /**
   * Default compression format for bitmap.
   */
  private static final Bitmap.CompressFormat DEFAULT_COMPRESS_FORMAT = Bitmap.CompressFormat.JPEG;

  /**
   * Default compression quality.
   * Default value - 100 (best quality)
   */
  private static final int DEFAULT_COMPRESS_QUALITY = 100;

  private UCropView mUCropView;
  private GestureCropImageView mGestureCropImageView;
  private OverlayView mOverlayView;
  private String mResult;
  private Uri mInputUri;
  ////////////////////////////// Static value
  private static OnGalleryResultCallback sCallback;

  /**
   * Returns without starting anything when the path is null, empty, or not an existing file.
   */
  public static void startUCrop(Context context, String uri, OnGalleryResultCallback callback) {
    if (uri == null || TextUtils.isEmpty(uri)) {
      return;
    }
    File file = new File(uri);
    if (!file.exists()) {
      return;
    }
    Uri input = Uri.fromFile(file);
    sCallback = callback;
    Intent intent = new Intent(context, UCropActivity.class);
    intent.putExtra("InputUri", input);
    context.startActivity(intent);
  }

  /**
   * Passed straight to `cropAndSaveImage`, so every crop is written as JPEG at quality 100.
   */
  private Bitmap.CompressFormat mCompressFormat = DEFAULT_COMPRESS_FORMAT;
  private int mCompressQuality = DEFAULT_COMPRESS_QUALITY;

  @Override
  protected int getLayoutId() {
    return R.layout.ai_gallery_activity_ucrop;
  }

  @Override protected int getStatusBarId() {
    return R.id.space_status_bar;
  }

  @Override
  protected void initData() {
    UiManager.addUi(this);
    Intent intent = getIntent();
    // The Uri put into the Intent by `startUCrop`; it is a file Uri for the chosen image.
    mInputUri = intent.getParcelableExtra("InputUri");
  }

  @Override
  protected void findView() {
    mUCropView = findViewById(R.id.ucv);
    mGestureCropImageView = mUCropView.getCropImageView();
    mOverlayView = mUCropView.getOverlayView();
  }

  @Override
  protected void initView() {
    super.initView();
    mGestureCropImageView.setRotateEnabled(true);
    mGestureCropImageView.setScaleEnabled(true);
    mOverlayView.setFreestyleCropEnabled(true);
  }

  @Override
  protected void setListener() {
    findViewById(R.id.iv_close).setOnClickListener(this);
    findViewById(R.id.iv_done).setOnClickListener(this);
    mGestureCropImageView.setTransformImageListener(new TransformImageView.TransformImageListener() {
      @Override
      public void onLoadComplete() {
        // Fades the crop view to fully opaque over 300 ms once the image has loaded.
        mUCropView.animate().alpha(1).setDuration(300).setInterpolator(new AccelerateInterpolator());
      }

      @Override
      public void onLoadFailure(Exception e) {
        // A load failure shows an error toast and closes the screen without calling the callback.
        ToastUtil.fail("图片加载出错");
        finish();
      }

      @Override
      public void onRotate(float currentAngle) { }

      @Override
      public void onScale(float currentScale) { }
    });
  }

  @Override
  public void onClick(View v) {
    int id = v.getId();
    if (id == R.id.iv_close) {
      finish();
    } else if (id == R.id.iv_done) {
      mGestureCropImageView.cropAndSaveImage(mCompressFormat, mCompressQuality, new BitmapCropCallback() {
        @Override
        public void onBitmapCropped(Uri resultUri, int offsetX, int offsetY, int imageWidth, int imageHeight) {
          if (sCallback != null) {
            // The callback receives `mResult`, the absolute path of the output file created in
            // `loadData`, not the `resultUri` argument.
            sCallback.onGalleryResult(mResult);
          }
          UCropActivity.this.finish();
        }

        @Override
        public void onCropFailure(Throwable t) {
          ToastUtil.fail("图片剪辑出错");
          UCropActivity.this.finish();
        }
      });
    }
  }

  @Override
  protected void loadData() {
    // The output goes into a "picture" folder under the `FileManager` root, named with the current
    // time in milliseconds, for example `ucrop_1700000000000.jpg`.
    File parent = FileManager.getDir(FileManager.getRootDir(), "picture");
    File result = FileManager.getFile(parent, "ucrop_" + System.currentTimeMillis() + ".jpg");
    Uri resultUri = Uri.fromFile(result);
    mResult = result.getAbsolutePath();
    try {
      // The input and output Uris are set together. Any exception here is printed and swallowed,
      // so the screen stays open without an image.
      mGestureCropImageView.setImageUri(mInputUri, resultUri);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  @Override
  protected void onStop() {
    super.onStop();
    // Stops running rotate or scale animations when the screen leaves view.
    if (mGestureCropImageView != null) {
      mGestureCropImageView.cancelAllAnimations();
    }
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    UiManager.removeUi(this);
    // A turn of the screen recreates it, and the new screen still delivers the crop.
    if (!isChangingConfigurations()) {
      sCallback = null;
    }
  }
}
