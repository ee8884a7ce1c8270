/*
 * Supplies a pager with one OrderFragment per date. Each fragment gets the test id, the exam
 * duration and its own date in its arguments, plus a shared IOrder. setCurrent records the page
 * the user is on. The selection and refresh methods forward to that page's fragment or its
 * adapter, and return null or do nothing when the position is out of range.
 */
package com.zenreren.ai.test.student.ui.adapter;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.zenreren.ai.test.student.bean.place.DurationPlace;
import com.zenreren.ai.test.student.bean.place.Place;
import com.zenreren.ai.test.student.ui.fragment.OrderFragment;

import java.util.ArrayList;

public class AppointmentPagerAdapter extends FragmentStatePagerAdapter {

    private ArrayList<OrderFragment> mFragments;

    public AppointmentPagerAdapter(FragmentManager fm) {
        super(fm);
        mFragments = new ArrayList<>();
    }

    /**
     * Appends one fragment per date and does not clear earlier ones, so a second call keeps both
     * sets. An empty dateList leaves the pager unchanged.
     */
    public void setData(String testId, int duration, ArrayList<String> dateList, IOrder order) {
        if(dateList.isEmpty()) {
            return;
        }
        for(int i = 0;i < dateList.size();i++) {
            OrderFragment f = new OrderFragment();
            String date = dateList.get(i);
            Bundle bundle = new Bundle();
            bundle.putString("TestId", testId);
            bundle.putInt("ExamDuration", duration);
            bundle.putString("CurrentDate", date);
            f.setArguments(bundle);
            f.setOrder(order);
            mFragments.add(f);
        }
        mFragments.trimToSize();
    }

    @Override
    public int getCount() {
        return mFragments.size();
    }

    @Override
    public Fragment getItem(int i) {
        return mFragments.get(i);
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes notifyDataSetChanged rebuild every page instead of keeping existing
        // ones.
        return POSITION_NONE;
    }

    /**
     * Page index set by setCurrent, starting at 0. The delegating methods check it against
     * getCount, so an empty pager or a stale index is ignored.
     */
    private int mPosition;
    public void setCurrent(int position) {
        mPosition = position;
    }

    public void inverseCurrentIndex() {
        if(mPosition >= 0 && mPosition < getCount()) {
            mFragments.get(mPosition).getAdapter().inverseCurrentIndex();
        }
    }

    public String getSelectedPlaceId() {
        if(mPosition >= 0 && mPosition < getCount()) {
            return mFragments.get(mPosition).getAdapter().getSelectedPlaceId();
        }
        return null;
    }

    public Place getSelectPlace() {
        if(mPosition >= 0 && mPosition < getCount()) {
            return mFragments.get(mPosition).getAdapter().getSelectPlace();
        }
        return null;
    }

    public DurationPlace getSelectDuration() {
        if(mPosition >= 0 && mPosition < getCount()) {
            return mFragments.get(mPosition).getAdapter().getSelectDuration();
        }
        return null;
    }

    public void refresh() {
        if(mPosition >= 0 && mPosition < getCount()) {
            mFragments.get(mPosition).refresh();
        }
    }

}
