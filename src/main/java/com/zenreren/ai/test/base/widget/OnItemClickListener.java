/*
 * Turns RecyclerView touches into item tap, long-press and outside-tap callbacks by feeding each
 * intercepted event to a GestureDetectorCompat. Subclasses override only the hooks they need. A
 * tap first tries onItemClick(holder, e) and then onItemClick(holder); if either returns true, the
 * event is intercepted and the RecyclerView handles it no further.
 */
package com.zenreren.ai.test.base.widget;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.view.GestureDetectorCompat;
import androidx.recyclerview.widget.RecyclerView;

public abstract class OnItemClickListener implements RecyclerView.OnItemTouchListener {

  private RecyclerView mRecyclerView;
  private GestureDetectorCompat mGestureDetectorCompat;

  public OnItemClickListener(RecyclerView recyclerView) {
    mRecyclerView = recyclerView;
    mGestureDetectorCompat = new GestureDetectorCompat(mRecyclerView.getContext(),
        new ItemTouchGestureListener());
  }

  @Override
  public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
    // 交给手势检测器处理，已处理时拦截该事件
    if (mGestureDetectorCompat.onTouchEvent(e)) {
      // A true result comes from a tap whose onItemClick returned true, since the other callbacks
      // overridden here do not report a result.
      return true;
    }
    return false;
  }

  @Override
  public void onTouchEvent(RecyclerView rv, MotionEvent e) {
  }

  @Override
  public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
  }

  public boolean onItemClick(RecyclerView.ViewHolder holder, MotionEvent e) {
    return false;
  }

  public boolean onItemClick(RecyclerView.ViewHolder holder) {
    return false;
  }

  /**
   * By default the event-aware variant forwards to onLongClick(holder), so subclasses can override
   * either one.
   */
  public void onLongClick(RecyclerView.ViewHolder holder, MotionEvent e) {
    onLongClick(holder);
  }

  public void onOutsideClick(MotionEvent e) {
  }

  public void onLongClick(RecyclerView.ViewHolder holder) {
  }

  private class ItemTouchGestureListener extends GestureDetector.SimpleOnGestureListener {
    @Override
    public boolean onSingleTapUp(MotionEvent e) {
      // A tap with no child under it goes to onOutsideClick and is never intercepted.
      View view = mRecyclerView.findChildViewUnder(e.getX(), e.getY());
      if (view != null) {
        RecyclerView.ViewHolder viewHolder = mRecyclerView.getChildViewHolder(view);
        if (onItemClick(viewHolder, e) || onItemClick(viewHolder)) {
          return true;
        }
      } else {
        onOutsideClick(e);
      }
      return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {
      View view = mRecyclerView.findChildViewUnder(e.getX(), e.getY());
      if (view != null) {
        RecyclerView.ViewHolder viewHolder = mRecyclerView.getChildViewHolder(view);
        onLongClick(viewHolder, e);
      }
    }
  }
}
