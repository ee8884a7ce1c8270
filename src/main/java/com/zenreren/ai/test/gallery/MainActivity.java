/*
 * Launcher screen that sets up toast and file helpers, then starts the gallery flows from its
 * buttons. Picking images stores the returned paths in `mPaths`. The preview and crop buttons use
 * those stored paths and do nothing until a selection has been made.
 */
package com.zenreren.ai.test.gallery;

import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.zenreren.ai.test.base.lib.FileManager;
import com.zenreren.ai.test.base.lib.ToastUtil;
import com.zenreren.ai.test.gallery.dao.OnGalleryResultCallback;
import com.zenreren.ai.test.gallery.dao.OnImageSelectedCallback;

import java.util.ArrayList;

public class MainActivity extends AppCompatActivity {

  private ArrayList<String> mPaths;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_main);
    // `ToastUtil` and `FileManager` are initialised here; the crop screen relies on
    // `FileManager.getRootDir()` when it builds its output file.
    ToastUtil.init(this.getApplication());
    FileManager.init(getApplicationContext(), "AiTestRoom");
  }

  /**
   * Dispatches on the clicked view's id; each id maps to exactly one flow.
   */
  public void onClick(View v) {
    int id = v.getId();
    if (id == R.id.btn_look) {
      String[] filter = new String[] {".webp", ".downloading"};
      // Allows at most 10 selected images, and passes the filter strings along with the picker
      // request.
      ImageHouseActivity.openPictureHouse(this, 10, filter, new OnImageSelectedCallback() {
        @Override
        public void onImageSelected(ArrayList<String> paths) {
          Log.e("My", "***********************************");
          Log.e("My", "select image: \n");
          for (String path: paths) {
            Log.e("My", path);
          }
          Log.e("My", "***********************************");
          // The callback's list is kept as is, and an extra remote image is appended to it for the
          // preview.
          mPaths = paths;
          mPaths.add("http://t8.baidu.com/it/u=1484500186,1503043093&fm=79&app=86&f=JPEG?w=1280&h=853");
        }
      });
    } else if (id == R.id.btn_camera) {
      CameraActivity.openCamera(this, new OnGalleryResultCallback() {
        @Override
        public void onGalleryResult(final String path) {
          Log.e("My", "------->拍照：" + path);
        }
      });
    } else if (id == R.id.btn_preview) {
      if (mPaths == null) {
        return;
      }
      // Opens the preview at the first path.
      ImagePreviewActivity.openPicturePreview(this, mPaths, 0);
    } else if (id == R.id.btn_ucrop) {
      if (mPaths == null || mPaths.isEmpty()) {
        return;
      }
      // Only the first path is cropped; `startUCrop` returns without effect if that path is not an
      // existing local file.
      String filePath = mPaths.get(0);
      UCropActivity.startUCrop(this, filePath, new OnGalleryResultCallback() {
        @Override
        public void onGalleryResult(String uri) {
          Log.e("My", "------->截图：" + uri);
        }
      });
    }
  }
}
