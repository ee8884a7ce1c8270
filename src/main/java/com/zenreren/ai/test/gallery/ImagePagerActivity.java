/*
 * Shows the gallery's images in a full-screen pager where the user can mark or unmark each one,
 * while a horizontal strip lists the marked images. All selection state lives in static
 * `PublicVariable` fields (`sData`, `sSelect`, `sSelectCount`, `sMaxImageNumber`, `sListener`,
 * `sCallback`), which this screen reads and mutates. Paging centres the matching strip item, and
 * tapping a strip item jumps the pager to that image. The finish label hands the selected paths to
 * `sCallback` and closes the screen. `dispatchTouchEvent` turns a plain single tap on the image
 * area into showing or hiding the strip.
 */
package com.zenreren.ai.test.gallery;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.zenreren.ai.test.base.base.BaseActivity;
import com.zenreren.ai.test.base.lib.ToastUtil;
import com.zenreren.ai.test.base.lib.UiManager;
import com.zenreren.ai.test.base.widget.OnItemClickListener;
import com.zenreren.ai.test.gallery.adapter.ImagePagerAdapter;
import com.zenreren.ai.test.gallery.adapter.ImageSelectedAdapter;
import com.zenreren.ai.test.gallery.dao.PublicVariable;
import com.zenreren.ai.test.gallery.widget.SpacesItemDecoration;

import java.util.ArrayList;

/**
 * @Description: 图片预览
 */
public class ImagePagerActivity extends BaseActivity {

  private ViewPager mViewPager;
  private ImageView mRadioIv;
  private TextView mFinishTv;
  private RecyclerView mRecyclerView;
  private ImageSelectedAdapter mAdapter;
  private View mSelectBtn;
  private View mSelectTv;
  /**
   * Index into `PublicVariable.sData` and `sSelect` for the page shown first; it is read from the
   * "Position" extra, with -1 when the extra is absent.
   */
  private int mPosition;
  /**
   * Mirrors the strip's visibility so a tap can flip it; every place that shows or hides the strip
   * updates this flag with it.
   */
  private boolean mIsShowRv = true;
  /**
   * Reused buffers for screen-coordinate hit tests in `dispatchTouchEvent`, allocated once in
   * `initData`.
   */
  private Rect mRectVp, mRectRv, mRectSelect1, mRectSelect2;
  /**
   * Raw screen position of the last ACTION_DOWN, truncated to whole pixels.
   */
  private float mDownX, mDownY;
  private int mTouchSlop;
  /**
   * Time in milliseconds of the previous ACTION_DOWN; it is compared against `mDoubleTapSlop` to
   * detect a second quick tap.
   */
  private long mLastTime;
  private int mDoubleTapSlop;
  /**
   * `mIsClick` stays true until a move passes the touch slop, so only an unmoved press counts as a
   * tap.
   */
  private boolean mIsDoubleClick, mIsClick = true;

  @Override
  protected int getLayoutId() {
    return R.layout.ai_gallery_activity_pager;
  }

  @Override protected int getStatusBarId() {
    return R.id.space_status_bar;
  }

  @Override
  protected void initData() {
    UiManager.addUi(this);
    Intent intent = getIntent();
    // The position must exist in `sSelect`, because `initView` reads `sSelect.get(mPosition)` with
    // no range check.
    mPosition = intent.getIntExtra("Position", -1);
    mRectVp = new Rect();
    mRectRv = new Rect();
    mRectSelect1 = new Rect();
    mRectSelect2 = new Rect();
    mTouchSlop = ViewConfiguration.get(this).getScaledTouchSlop();
    mDoubleTapSlop = ViewConfiguration.get(this).getScaledDoubleTapSlop();
  }

  @Override
  protected void findView() {
    mViewPager = findViewById(R.id.vp);
    mFinishTv = findViewById(R.id.finishTv);
    mRadioIv = findViewById(R.id.radioIv);
    mSelectBtn = findViewById(R.id.selectBtn);
    mSelectTv = findViewById(R.id.selectTv);
    mRecyclerView = findViewById(R.id.rv);
  }

  @Override
  protected void initView() {
    super.initView();
    ImagePagerAdapter adapter = new ImagePagerAdapter(this.getSupportFragmentManager());
    mViewPager.setAdapter(adapter);
    mViewPager.setCurrentItem(mPosition);

    // 更新选择栏
    if (PublicVariable.sSelect.get(mPosition)) {
      mRadioIv.setImageResource(R.drawable.ai_gallery_ic_radio_checked);
    } else {
      mRadioIv.setImageResource(R.drawable.ai_gallery_ic_radio_check);
    }
    // With at least one image selected the label shows count/max, for example 3 of 9 gives
    // "完成(3/9)"; otherwise it shows the plain select text.
    String text = PublicVariable.sSelectCount > 0 ? "完成(" + PublicVariable.sSelectCount + "/" + PublicVariable.sMaxImageNumber + ")" : "选择";
    mFinishTv.setText(text);

    // 已选择栏目
    mRecyclerView.addItemDecoration(new SpacesItemDecoration());
    mRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false) {
      @Override
      public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
        RecyclerView.SmoothScroller linearSmoothScroller =
            new LinearSmoothScroller(recyclerView.getContext()) {
              @Override
              public int calculateDtToFit(int viewStart, int viewEnd, int boxStart, int boxEnd,
                                          int snapPreference) {
                // 将目标项的中心滚动到容器中心
                return (boxStart + (boxEnd - boxStart) / 2) - (viewStart + (viewEnd - viewStart) / 2);
              }

              @Override
              protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
                // Milliseconds per pixel, so a 300 px scroll takes about 90 ms.
                return 0.3f;
              }
            };
        linearSmoothScroller.setTargetPosition(position);
        startSmoothScroll(linearSmoothScroller);
      }
    });
    // The adapter receives the starting position; its item count decides whether the strip starts
    // visible.
    mAdapter = new ImageSelectedAdapter(this.mPosition);
    mRecyclerView.setAdapter(mAdapter);
    if (mAdapter.getItemCount() > 0) {
      mIsShowRv = true;
      mRecyclerView.setVisibility(View.VISIBLE);
    } else {
      mIsShowRv = false;
      mRecyclerView.setVisibility(View.GONE);
    }
  }

  @Override
  protected void setListener() {
    this.findViewById(R.id.backBtn).setOnClickListener(this);
    this.findViewById(R.id.finishTv).setOnClickListener(this);
    mSelectBtn.setOnClickListener(this);
    mSelectTv.setOnClickListener(this);
    mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
      @Override public void onPageScrolled(int position, float positionOffset,
                                           int positionOffsetPixels) {
      }

      @Override public void onPageSelected(int position) {
        if (PublicVariable.sSelect.get(position)) {
          mRadioIv.setImageResource(R.drawable.ai_gallery_ic_radio_checked);
        } else {
          mRadioIv.setImageResource(R.drawable.ai_gallery_ic_radio_check);
        }
        // `notifyPosition` gives the strip index of this page's path; a negative result means the
        // image is not in the strip, and then the strip does not scroll.
        int index = mAdapter.notifyPosition(PublicVariable.sData.get(position).getPath());
        if (index >= 0) {
          mRecyclerView.smoothScrollToPosition(index);
        }
      }

      @Override public void onPageScrollStateChanged(int state) {
      }
    });
    mRecyclerView.addOnItemTouchListener(new OnItemClickListener(mRecyclerView) {
      @Override
      public boolean onItemClick(RecyclerView.ViewHolder vh) {
        int position = vh.getLayoutPosition();
        // Strip positions differ from pager positions, so `getOriginalIndex` converts one back to
        // the index in `sData` before the pager jumps there.
        int index = mAdapter.getOriginalIndex(position);
        mViewPager.setCurrentItem(index);
        return true;
      }
    });
  }

  @Override
  public void onClick(View v) {
    int id = v.getId();
    if (id == R.id.backBtn) {
      this.finish();
    } else if (id == R.id.selectBtn || id == R.id.selectTv) {
      // Selection always applies to the page currently shown.
      int position = mViewPager.getCurrentItem();
      if (PublicVariable.sSelect.get(position)) {
        PublicVariable.sSelect.set(position, false);
        mRadioIv.setImageResource(R.drawable.ai_gallery_ic_radio_check);
        PublicVariable.sSelectCount--;
      } else {
        // A `sMaxImageNumber` of 0 or less means there is no limit. At the limit, the method warns
        // and returns before any state, label or strip changes.
        if (PublicVariable.sMaxImageNumber > 0 &&
            PublicVariable.sSelectCount >= PublicVariable.sMaxImageNumber) {
          ToastUtil.warning("最多选" + PublicVariable.sMaxImageNumber + "张图片哦~");
          return;
        }
        PublicVariable.sSelect.set(position, true);
        mRadioIv.setImageResource(R.drawable.ai_gallery_ic_radio_checked);
        PublicVariable.sSelectCount++;
      }
      String text = "选择";
      if (PublicVariable.sSelectCount > 0) {
        text = "完成(" + PublicVariable.sSelectCount + "/" + PublicVariable.sMaxImageNumber + ")";
      }
      // The listener is called without a null check, so `sListener` must be set before this screen
      // is used.
      PublicVariable.sListener.onStateChange(position, text);
      mFinishTv.setText(text);
      // The second argument is true when the image was just deselected, which tells the adapter
      // whether to drop or add this path.
      mAdapter.notifyData(PublicVariable.sData.get(position).getPath(), !PublicVariable.sSelect.get(position));
      if (PublicVariable.sSelect.get(position)) {
        // After a selection, the strip scrolls to its final item so the newly chosen image comes
        // into view.
        mRecyclerView.smoothScrollToPosition(mAdapter.getItemCount() - 1);
      }
      // The strip is hidden once nothing is selected and shown again when the first item is added.
      if (mAdapter.getItemCount() > 0) {
        mIsShowRv = true;
        mRecyclerView.setVisibility(View.VISIBLE);
      } else {
        mIsShowRv = false;
        mRecyclerView.setVisibility(View.GONE);
      }
    } else if (id == R.id.finishTv) {
      if (PublicVariable.sCallback != null) {
        ArrayList<String> list = new ArrayList<>();
        // Paths are collected in `sData` order, not in the order the images were picked.
        for (int i = 0; i < PublicVariable.sSelect.size(); i++) {
          if (PublicVariable.sSelect.get(i)) {
            list.add(PublicVariable.sData.get(i).getPath());
          }
        }
        // When `sCallback` is null or nothing is selected, the tap does nothing and the screen
        // stays open.
        if (list.size() > 0) {
          PublicVariable.sCallback.onImageSelected(list);
          this.setResult(Activity.RESULT_OK, null);
          this.finish();
        }
      }
    }
  }

  @Override
  public boolean dispatchTouchEvent(MotionEvent ev) {
    // The event is always passed on to `super`, so these checks only watch the gesture and never
    // consume it.
    switch (ev.getAction()) {
      case MotionEvent.ACTION_DOWN:
        mIsClick = true;
        mDownX = (int) ev.getRawX();
        mDownY = (int) ev.getRawY();
        mIsDoubleClick = false;
        // A press arriving within `mDoubleTapSlop` milliseconds of the previous press is marked as
        // a double tap, and its release will not toggle the strip.
        if (System.currentTimeMillis() - mLastTime <= mDoubleTapSlop) {
          mIsDoubleClick = true;
        }
        mLastTime = System.currentTimeMillis();
        break;
      case MotionEvent.ACTION_MOVE:
        float x = ev.getRawX() - mDownX;
        float y = ev.getRawY() - mDownY;
        // After a move passes the touch slop in either direction, `mIsClick` stays false until the
        // next ACTION_DOWN.
        if (mIsClick && (Math.abs(x) > mTouchSlop || Math.abs(y) > mTouchSlop)) {
          mIsClick = false;
        }
        break;
      case MotionEvent.ACTION_UP:
        // The toggle runs only for an unmoved single tap while the strip has items, so an empty
        // strip can never be shown by tapping.
        if (!mIsDoubleClick && mIsClick && mAdapter.getItemCount() > 0) {
          mViewPager.getGlobalVisibleRect(mRectVp);
          int x1 = (int) ev.getRawX();
          int y1 = (int) ev.getRawY();
          if (mRectVp.contains(x1, y1)) {
            mRecyclerView.getGlobalVisibleRect(mRectRv);
            mSelectBtn.getGlobalVisibleRect(mRectSelect1);
            mSelectTv.getGlobalVisibleRect(mRectSelect2);
            // Taps on the strip itself or on either select control are excluded, so using those
            // controls never hides the strip.
            if (!mRectRv.contains(x1, y1) && !mRectSelect1.contains(x1, y1) &&
                !mRectSelect2.contains(x1, y1)) {
              if (mIsShowRv) {
                mRecyclerView.setVisibility(View.GONE);
              } else {
                mRecyclerView.setVisibility(View.VISIBLE);
              }
              mIsShowRv = !mIsShowRv;
            }
          }
        }
        break;
    }
    return super.dispatchTouchEvent(ev);
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // Unregisters the screen from `UiManager` and cancels any toast still showing.
    UiManager.removeUi(this);
    ToastUtil.cancel();
  }
}
