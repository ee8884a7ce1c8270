/*
 * Runs a local photo picker on one screen in two stages: first a grid of image folders, filled by
 * a background ImageReadTask, then a grid of one folder's images. The current list, the per-image
 * selection flags, the selection count, the limit and the result callback all live in static
 * fields of PublicVariable, which the adapters and the preview activity read and write as well.
 * openPictureHouse must set those statics before the activity starts. openDir rebuilds the current
 * list, and showDirs and onDestroy release it. The stored callback receives the chosen paths when
 * the user finishes here, or when the preview returns RESULT_OK.
 */
package com.zenreren.ai.test.gallery;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenreren.ai.test.base.base.BaseActivity;
import com.zenreren.ai.test.base.lib.Global;
import com.zenreren.ai.test.base.lib.UiManager;
import com.zenreren.ai.test.base.net.OnSucceedCallback;
import com.zenreren.ai.test.base.widget.OnItemClickListener;
import com.zenreren.ai.test.gallery.adapter.ImageHouseAdapter;
import com.zenreren.ai.test.gallery.adapter.ImageListAdapter;
import com.zenreren.ai.test.gallery.bean.Image;
import com.zenreren.ai.test.gallery.dao.ImageReadTask;
import com.zenreren.ai.test.gallery.dao.OnImageSelectedCallback;
import com.zenreren.ai.test.gallery.dao.OnStateChangeListener;
import com.zenreren.ai.test.gallery.dao.PublicVariable;
import com.zenreren.ai.test.gallery.widget.SpacesItemDecoration;

import java.util.ArrayList;

/**
 * @ClassName: ImageHouseActivity
 * @Description: 本地相册：先列出图片文件夹，点开文件夹后选择图片，点图片进入大图预览
 */
public class ImageHouseActivity extends BaseActivity {

  private RecyclerView mDirRv;
  private RecyclerView mImageRv;
  private TextView mTitleTv;
  private TextView mFinishTv;
  private ImageListAdapter mImageAdapter;
  /**
   * Read from the intent in initData and passed unchanged to ImageReadTask in loadData.
   */
  private String[] mImageTypeFilter;
  private int mSpanCount;
  /**
   * Reused buffer for the select button's on-screen bounds, so a tap allocates no Rect.
   */
  private final Rect mRect = new Rect();

  /**
   * 打开相册
   *
   * @param maxImageNumber  最多可选的张数，0或以下不限
   * @param imageTypeFilter 不显示的图片后缀
   * @param callback        选择后的回调
   */
  public static void openPictureHouse(Context context, int maxImageNumber, String[] imageTypeFilter,
                                      OnImageSelectedCallback callback) {
    // The limit and callback are static, so a second openPictureHouse call replaces them for any
    // picker that is still open.
    PublicVariable.sMaxImageNumber = maxImageNumber;
    // Stored before the activity starts because the Intent cannot carry the callback object.
    PublicVariable.sCallback = callback;
    Intent intent = new Intent(context, ImageHouseActivity.class);
    intent.putExtra("ImageTypeFilter", imageTypeFilter);
    context.startActivity(intent);
  }

  @Override
  protected int getLayoutId() {
    return R.layout.ai_gallery_activity_house;
  }

  @Override protected int getStatusBarId() {
    return R.id.space_status_bar;
  }

  @Override
  protected void initData() {
    UiManager.addUi(this);
    mImageTypeFilter = getIntent().getStringArrayExtra("ImageTypeFilter");
    mSpanCount = PublicVariable.getSpanCount(this);
    // 选择状态变化时更新完成按钮；来自预览页的位置还要刷新该项的选中标志
    PublicVariable.sListener = new OnStateChangeListener() {
      @Override
      public void onStateChange(int state, String msg) {
        mFinishTv.setText(msg);
        // A negative state carries only new text. The non-null payload asks RecyclerView to rebind
        // just that item through its payload path.
        if (state >= 0 && mImageAdapter != null) {
          mImageAdapter.notifyItemChanged(state, 0);
        }
      }
    };
  }

  @Override
  protected void findView() {
    mTitleTv = findViewById(R.id.titleTv);
    mFinishTv = findViewById(R.id.finishTv);
    mDirRv = findViewById(R.id.rv_dir);
    mImageRv = findViewById(R.id.rv);
  }

  @Override
  protected void initView() {
    super.initView();
    // Both grids use the same column count, which the adapters also receive so that cell sizes
    // match.
    mDirRv.setLayoutManager(new GridLayoutManager(this, mSpanCount));
    mDirRv.addItemDecoration(new SpacesItemDecoration());
    mImageRv.setLayoutManager(new GridLayoutManager(this, mSpanCount));
    mImageRv.addItemDecoration(new SpacesItemDecoration());
    // The screen starts in folder mode before any data has loaded.
    showDirs();
  }

  @Override
  protected void setListener() {
    findViewById(R.id.backBtn).setOnClickListener(this);
    mFinishTv.setOnClickListener(this);
    mDirRv.addOnItemTouchListener(new OnItemClickListener(mDirRv) {
      @Override
      public boolean onItemClick(RecyclerView.ViewHolder vh) {
        // getAdapterPosition can return NO_POSITION (-1) while the layout changes; the range check
        // in openDir rejects it.
        openDir(vh.getAdapterPosition());
        return true;
      }
    });
    mImageRv.addOnItemTouchListener(new OnItemClickListener(mImageRv) {
      @Override
      public boolean onItemClick(RecyclerView.ViewHolder vh, MotionEvent e) {
        // 点在选择按钮上时交给按钮切换选中，其他位置打开大图预览
        ((ImageListAdapter.ViewHolder) vh).selectBtn.getGlobalVisibleRect(mRect);
        // The rect and the touch point are both in global rather than view-local coordinates, so
        // the test holds wherever the item has scrolled.
        if (mRect.contains((int) e.getRawX(), (int) e.getRawY())) {
          return false;
        }
        Intent intent = new Intent(ImageHouseActivity.this, ImagePagerActivity.class);
        // The preview pages over the same PublicVariable.sData, so the adapter position is also
        // the index into that list.
        intent.putExtra("Position", vh.getAdapterPosition());
        // onActivityResult matches FINISH_CODE to close this screen once the preview has delivered
        // the selection.
        startActivityForResult(intent, PublicVariable.FINISH_CODE);
        return true;
      }
    });
  }

  @Override
  protected void loadData() {
    ImageReadTask task = new ImageReadTask(getApplicationContext(), mImageTypeFilter);
    task.setCallback(new OnSucceedCallback<Void>() {
      @Override
      public void onSuccess(Void res, Object object) {
        // The adapter is not attached if the activity is already closing by the time the read
        // completes.
        if (isFinishing()) {
          return;
        }
        // The task's result is Void, so the callback carries no folder list; openDir later indexes
        // PublicVariable.sDirData by this grid's positions.
        mDirRv.setAdapter(new ImageHouseAdapter(ImageHouseActivity.this, mSpanCount));
      }
    });
    Global.submit(task);
  }

  /**
   * 打开文件夹：该文件夹的图片成为当前列表，选择从零开始
   */
  private void openDir(int position) {
    if (position < 0 || position >= PublicVariable.sDirData.size()) {
      return;
    }
    // sImages is keyed by Image.getKey, which is the folder's path, so two folders with the same
    // name stay separate.
    Image image = PublicVariable.sDirData.get(position);
    ArrayList<Image> images = PublicVariable.sImages.get(image.getKey());
    // The folder's list is copied, so later changes to sData leave the sImages entry untouched.
    PublicVariable.sData = new ArrayList<>(images);
    // sSelect stays index-aligned with sData, one false per image; for example, a folder of 12
    // images gets 12 flags.
    PublicVariable.sSelect = new ArrayList<>(images.size());
    for (int i = 0; i < images.size(); i++) {
      PublicVariable.sSelect.add(false);
    }
    PublicVariable.sSelectCount = 0;
    // A new adapter is created for each folder, after the statics are set, so it binds to this
    // folder's lists.
    mImageAdapter = new ImageListAdapter(this, mSpanCount);
    mImageRv.setAdapter(mImageAdapter);
    mTitleTv.setText(image.getDir());
    mFinishTv.setText("选择");
    mDirRv.setVisibility(View.GONE);
    mImageRv.setVisibility(View.VISIBLE);
  }

  /**
   * 回到文件夹列表，丢弃当前文件夹的选择
   */
  private void showDirs() {
    // recycleList runs only when a folder list exists; on first show there is none.
    if (PublicVariable.sData != null) {
      PublicVariable.recycleList();
    }
    mImageAdapter = null;
    // Detaching the adapter stops the hidden grid from binding against lists that were just
    // recycled.
    mImageRv.setAdapter(null);
    mTitleTv.setText("相册");
    mFinishTv.setText("选择");
    mImageRv.setVisibility(View.GONE);
    mDirRv.setVisibility(View.VISIBLE);
  }

  @Override
  public void onClick(View v) {
    int id = v.getId();
    if (id == R.id.backBtn) {
      onBackPressed();
    } else if (id == R.id.finishTv) {
      // In folder mode there is no current list, so the finish button does nothing.
      if (PublicVariable.sData == null) {
        return;
      }
      ArrayList<String> list = new ArrayList<>();
      // Paths are collected in gallery order, as in ImagePagerActivity.
      for (int i = 0; i < PublicVariable.sSelect.size(); i++) {
        if (PublicVariable.sSelect.get(i)) {
          list.add(PublicVariable.sData.get(i).getPath());
        }
      }
      // With nothing selected the tap is ignored and the screen stays open.
      if (list.size() > 0) {
        if (PublicVariable.sCallback != null) {
          PublicVariable.sCallback.onImageSelected(list);
        }
        finish();
      }
    }
  }

  @Override
  public void onBackPressed() {
    // Back from inside a folder returns to the folder grid instead of closing the screen.
    if (mImageRv.getVisibility() == View.VISIBLE) {
      showDirs();
    } else {
      super.onBackPressed();
    }
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // 预览页已经回调了选择结果
    if (requestCode == PublicVariable.FINISH_CODE && resultCode == Activity.RESULT_OK) {
      finish();
    }
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    UiManager.removeUi(this);
    // These static lists would otherwise stay referenced after this screen closes.
    if (PublicVariable.sData != null) {
      PublicVariable.recycleList();
    }
    if (PublicVariable.sImages != null) {
      PublicVariable.recycle();
    }
    PublicVariable.sListener = null;
  }
}
