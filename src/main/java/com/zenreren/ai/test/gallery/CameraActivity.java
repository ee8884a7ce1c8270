/*
 * Opens a camera screen that takes one picture into a "picture" folder under the FileManager root
 * and lets the user retake or confirm it. Confirming hands the saved path to the callback that
 * openCamera stored in a static field. The camera view reports the saved path through its
 * listener, and the result is moved onto the UI thread before mPath and the buttons change. An
 * orientation listener, enabled from onResume to onPause, passes the device angle to the camera
 * view.
 */
package com.zenreren.ai.test.gallery;

import android.content.Context;
import android.content.Intent;
import android.view.OrientationEventListener;
import android.view.View;

import com.zenreren.ai.test.base.base.BaseActivity;
import com.zenreren.ai.test.base.lib.FileManager;
import com.zenreren.ai.test.base.lib.Global;
import com.zenreren.ai.test.base.lib.UiManager;
import com.zenreren.ai.test.gallery.dao.OnGalleryResultCallback;
import com.zenreren.ai.test.gallery.view.CameraView;

import java.io.File;

/**
 * @ClassName: CameraActivity
 * @Description: 拍照，确定后返回照片路径，重拍时删除上一张
 */
public class CameraActivity extends BaseActivity {

  private CameraView mCameraView;
  private View mTakeBtn;
  private View mRetakeBtn;
  private View mDoneBtn;
  private OrientationEventListener mOrientationListener;
  /**
   * Path of the last saved picture. It is null before a shot and after a retake, and the done
   * button reports it only while it is non-null.
   */
  private String mPath;
  ////////////////////////////// Static value
  private static OnGalleryResultCallback sCallback;

  public static void openCamera(Context context, OnGalleryResultCallback callback) {
    // Stored before the activity starts because the Intent cannot carry the callback object.
    sCallback = callback;
    Intent intent = new Intent(context, CameraActivity.class);
    context.startActivity(intent);
  }

  @Override
  protected int getLayoutId() {
    return R.layout.ai_gallery_activity_camera;
  }

  @Override
  protected void initData() {
    UiManager.addUi(this);
    // 手机的方向决定照片保存时的旋转角度
    mOrientationListener = new OrientationEventListener(this) {
      @Override
      public void onOrientationChanged(int orientation) {
        // Unknown angles are skipped, and the null check covers a call that arrives before
        // findView has set the view.
        if (orientation != ORIENTATION_UNKNOWN && mCameraView != null) {
          mCameraView.setOrientation(orientation);
        }
      }
    };
  }

  @Override
  protected void findView() {
    mCameraView = findViewById(R.id.camera_view);
    mTakeBtn = findViewById(R.id.iv_take);
    mRetakeBtn = findViewById(R.id.tv_retake);
    mDoneBtn = findViewById(R.id.tv_done);
  }

  @Override
  protected void setListener() {
    findViewById(R.id.iv_close).setOnClickListener(this);
    mTakeBtn.setOnClickListener(this);
    mRetakeBtn.setOnClickListener(this);
    mDoneBtn.setOnClickListener(this);
    mCameraView.setOnTakePictureListener(new CameraView.OnTakePictureListener() {
      @Override
      public void onSaveStarted() {
      }

      @Override
      public void onSaveEnded(final String path) {
        // onSaveEnded may come from another thread, so mPath and the views are touched only inside
        // the posted runnable.
        Global.runOnUiThread(new Runnable() {
          @Override
          public void run() {
            mPath = path;
            showResultButtons(true);
          }
        });
      }
    });
  }

  /**
   * true means a picture is waiting for confirmation: take is hidden and retake and done are
   * shown. false restores the take button alone.
   */
  private void showResultButtons(boolean show) {
    mTakeBtn.setVisibility(show ? View.GONE : View.VISIBLE);
    mRetakeBtn.setVisibility(show ? View.VISIBLE : View.GONE);
    mDoneBtn.setVisibility(show ? View.VISIBLE : View.GONE);
  }

  @Override
  public void onClick(View v) {
    int id = v.getId();
    if (id == R.id.iv_close) {
      finish();
    } else if (id == R.id.iv_take) {
      // takePicture gets only the folder; the path of the file it writes comes back later through
      // onSaveEnded.
      File parent = FileManager.getDir(FileManager.getRootDir(), "picture");
      mCameraView.takePicture(parent.getAbsolutePath());
    } else if (id == R.id.tv_retake) {
      // 重拍：删除上一张，重新预览
      if (mPath != null) {
        FileManager.deleteFile(new File(mPath));
        mPath = null;
      }
      showResultButtons(false);
      // The old file is deleted before the preview restarts, so the next shot replaces it.
      mCameraView.startPreview();
    } else if (id == R.id.tv_done) {
      // If no picture has been saved yet, done closes the screen without calling back.
      if (mPath != null && sCallback != null) {
        sCallback.onGalleryResult(mPath);
      }
      finish();
    }
  }

  @Override
  protected void onResume() {
    super.onResume();
    // enable is skipped when no sensor can report orientation; the disable call in onPause stops
    // updates while the screen is hidden.
    if (mOrientationListener.canDetectOrientation()) {
      mOrientationListener.enable();
    }
  }

  @Override
  protected void onPause() {
    super.onPause();
    mOrientationListener.disable();
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    UiManager.removeUi(this);
    // A turn of the screen recreates it, and the new screen still delivers the picture.
    if (!isChangingConfigurations()) {
      sCallback = null;
    }
  }
}
