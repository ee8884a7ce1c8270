/*
 * Supplies a fragment state pager adapter that rebuilds every page when the data changes and keeps
 * no page state across save and restore.
 */
package com.zenreren.ai.test.base.widget;

import android.os.Parcelable;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

public abstract class BaseStatePagerAdapter extends FragmentStatePagerAdapter{

  /**
   * Constructor.
   *
   * @param fragmentManager The {@link FragmentManager} this adapter will use.
   */
  public BaseStatePagerAdapter(FragmentManager fragmentManager) {
    super(fragmentManager);
  }

  @Override
  public int getItemPosition(Object object) {
    // POSITION_NONE marks each current page as gone, so notifyDataSetChanged recreates all pages.
    return POSITION_NONE;
  }

  @Override
  public void restoreState(Parcelable state, ClassLoader loader) {
  }

  @Override
  public Parcelable saveState() {
    return null;
  }
}
