/*
 * Opens a read-only full-screen pager over a list of image paths passed in the Intent, with a
 * label showing the current page as "n / total". `openPicturePreview` checks and corrects the
 * arguments before starting the screen, and the close button finishes it.
 */
package com.zenreren.ai.test.gallery;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.zenreren.ai.test.base.base.BaseActivity;
import com.zenreren.ai.test.base.lib.ScreenSizeUtil;
import com.zenreren.ai.test.base.lib.UiManager;
import com.zenreren.ai.test.gallery.adapter.ImagePreviewAdapter;

import java.util.ArrayList;

/**
 * @ClassName: ImagePreviewActivity
 * @Description: 图片预览
 */
public class ImagePreviewActivity extends BaseActivity {

  private ViewPager mViewPager;
  private TextView mCountTv;
  private ArrayList<String> mPaths;
  private int mCurrentIndex;

  /**
   * Does nothing for a null or empty list. An out-of-range position is replaced by the last index;
   * for example, 3 paths with position 5 opens at index 2.
   */
  public static void openPicturePreview(Context context, ArrayList<String> paths, int position) {
    if (paths == null || paths.isEmpty()) {
      return;
    }
    if (position < 0 || position >= paths.size()) {
      position = paths.size() - 1;
    }
    Intent intent = new Intent(context, ImagePreviewActivity.class);
    intent.putExtra("CurrentIndex", position);
    intent.putStringArrayListExtra("Paths", paths);
    context.startActivity(intent);
  }

  @Override
  protected int getLayoutId() {
    return R.layout.ai_gallery_activity_preview;
  }

  @Override
  protected void initData() {
    UiManager.addUi(this);
    Intent intent = getIntent();
    mPaths = intent.getStringArrayListExtra("Paths");
    mCurrentIndex = intent.getIntExtra("CurrentIndex", 0);
  }

  @Override
  protected void findView() {
    mViewPager = findViewById(R.id.vp);
    mCountTv = findViewById(R.id.tv_count);
  }

  @Override
  protected void initView() {
    View viewClose = findViewById(R.id.iv_close);
    // The close button's top margin is set to the status bar height so the button sits below it.
    ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) viewClose.getLayoutParams();
    if (params != null) {
      params.topMargin = ScreenSizeUtil.getStatusBarHeight(getApplicationContext());
      viewClose.setLayoutParams(params);
    }
    ImagePreviewAdapter adapter = new ImagePreviewAdapter(getSupportFragmentManager(), mPaths);
    mViewPager.setAdapter(adapter);
    mViewPager.setCurrentItem(mCurrentIndex);
    // The label is 1-based: index 0 of 3 paths shows "1 / 3".
    String text = (mCurrentIndex + 1) + " / " + mPaths.size();
    mCountTv.setText(text);
  }

  @Override
  protected void setListener() {
    this.findViewById(R.id.iv_close).setOnClickListener(this);
    mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
      @Override public void onPageScrolled(int position, float positionOffset,
                                           int positionOffsetPixels) { }

      @Override public void onPageSelected(int position) {
        String text = (position + 1) + " / " + mPaths.size();
        mCountTv.setText(text);
      }

      @Override public void onPageScrollStateChanged(int state) { }
    });
  }

  @Override
  public void onClick(View v) { finish(); }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    UiManager.removeUi(this);
  }
}
