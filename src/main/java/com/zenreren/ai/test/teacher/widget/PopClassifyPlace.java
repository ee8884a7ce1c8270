/*
 * Shows a list of places as a full-size popup dropped below an anchor view, with one row
 * highlighted as the current choice and deleted places drawn greyed out with a marker. The popup
 * base class drives setup through the overridden hooks, and initView must create the list and
 * adapter before setListener attaches handlers to them. The adapter reads mDataList and
 * mSelectedIndex directly, so each change to either is followed by notifyDataSetChanged. A row tap
 * reports the new choice through the listener interface from PopClassify and closes the popup, and
 * a touch below the list also closes it.
 */
package com.zenreren.ai.test.teacher.widget;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zenreren.ai.test.base.base.BasePopWindow;
import com.zenreren.ai.test.base.lib.CutoutUtil;
import com.zenreren.ai.test.base.lib.ScreenSizeUtil;
import com.zenreren.ai.test.teacher.R;

import java.util.ArrayList;

/**
 * 分类
 */
public class PopClassifyPlace extends BasePopWindow implements View.OnTouchListener {

    private ListView mListView;
    private DataAdapter mAdapter;
    private ArrayList<ClassifyPlace> mDataList;
    /**
     * Index of the highlighted row; as an int field it starts at 0, so the first row is
     * highlighted before any choice is made.
     */
    private int mSelectedIndex;
    /**
     * Selection held before the latest change, used by the item click to tell whether the tap
     * picked a different row.
     */
    private int mLastSelectedIndex;
    /**
     * Reused by show to receive the anchor's on-screen bounds, allocated on first need.
     */
    private Rect mRect;
    private PopClassify.OnClassifyItemClickListener mListener;

    public PopClassifyPlace(Activity activity) {
        super(activity);
    }

    @Override
    protected void initData() {
        // The list is owned here and only refilled by refreshData, so the adapter keeps reading
        // the same list for the popup's lifetime.
        mDataList = new ArrayList<>();
        mDataList.trimToSize();
    }

    @Override
    protected int getLayoutResID() {
        return R.layout.ai_teacher_pop;
    }

    @Override
    protected void initView(View layout) {
        mListView = (ListView) layout.findViewById(R.id.lv);
        // A transparent selector, so the row colours set in getView are not covered by the list's
        // press highlight.
        mListView.setSelector(new ColorDrawable(0));
        mAdapter = new DataAdapter();
        mListView.setAdapter(mAdapter);
    }

    @Override
    protected void onCreate(View layout) {
        // Match-parent size lets the tinted background cover the area below the rows; show may
        // later shrink the height.
        mPopupWindow = new PopupWindow(layout, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        // Focusable and outside-touchable, so the back key or a touch outside the window can close
        // the popup.
        mPopupWindow.setFocusable(true);
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#70000000")));
    }

    /**
     * An index of -1 is ignored and leaves both indices as they were; any other value becomes the
     * highlight without reaching the listener.
     */
    public void changeSelectedIndex(int selectedIndex) {
        if (selectedIndex != -1) {
            this.mLastSelectedIndex = this.mSelectedIndex;
            this.mSelectedIndex = selectedIndex;
            mAdapter.notifyDataSetChanged();
        }
    }

    public int getSelectedIndex() {
        return this.mSelectedIndex;
    }

    @Override
    protected void setListener(View layout) {
        // Touches that reach the root layout go to onTouch, which closes the popup when they fall
        // below the list.
        layout.setOnTouchListener(this);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Tapping the row that is already selected skips the listener and the redraw, but
                // still closes the popup.
                mLastSelectedIndex = mSelectedIndex;
                mSelectedIndex = position;
                if (mSelectedIndex != mLastSelectedIndex) {
                    if (mListener != null) {
                        mListener.onClassifyItemClick(position, mDataList.get(position).getName());
                    }
                    mAdapter.notifyDataSetChanged();
                }
                dismiss();
            }
        });
    }

    public void setOnDismissListener(PopupWindow.OnDismissListener listener) {
        this.mPopupWindow.setOnDismissListener(listener);
    }

    public void setOnClassifyItemClickListener(PopClassify.OnClassifyItemClickListener listener) {
        this.mListener = listener;
    }

    /**
     * Copies the given items into the owned list rather than keeping the caller's list;
     * mSelectedIndex is kept, so the same position stays highlighted in the new data.
     */
    public void refreshData(ArrayList<ClassifyPlace> dataList) {
        mDataList.clear();
        mDataList.addAll(dataList);
        mDataList.trimToSize();
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Returns false without showing anything when there is no data, so callers can tell whether
     * the popup opened.
     */
    public boolean show(View view) {
        if (mDataList.isEmpty()) {
            return false;
        }
        // From API 24 on, the height is set to the space left below the anchor. Example: a screen
        // height of 1920 with an anchor bottom at 300 gives a popup 1620 pixels tall.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            if (mRect == null) {
                mRect = new Rect();
            }
            view.getGlobalVisibleRect(mRect);
            int screenHeight = ScreenSizeUtil.getScreenHeight(mActivity.getApplicationContext());
            // With a display cutout the status bar height is added to the screen height before the
            // anchor bottom is subtracted.
            if (CutoutUtil.hasCutout(mActivity.getApplicationContext())) {
                int statusBarHeight = ScreenSizeUtil.getStatusBarHeight(mActivity.getApplicationContext());
                screenHeight = screenHeight + statusBarHeight;
            }
            int h = screenHeight - mRect.bottom;
            mPopupWindow.setHeight(h);
        }
        mPopupWindow.showAsDropDown(view);
        return true;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Y is relative to the root layout, so a value past the list's height means the touch
        // landed below the rows; returning false leaves the event unconsumed.
        if (event.getY() > mListView.getHeight()) {
            dismiss();
        }
        return false;
    }

    /**
     * Caches a row's views in the row's tag so recycled rows skip the lookups.
     */
    private static class ViewHolder {
        TextView tv;
        ImageView iv;
        TextView tv_delete;

        ViewHolder(View itemView) {
            tv = (TextView) itemView.findViewById(R.id.tv);
            iv = (ImageView) itemView.findViewById(R.id.iv);
            tv_delete = (TextView) itemView.findViewById(R.id.tv_delete);
        }
    }

    private class DataAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mDataList.size();
        }

        @Override
        public Object getItem(int position) {
            return mDataList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder = null;
            if (convertView == null) {
                // Inflated against the parent but not attached, so the list's layout params apply
                // to the row.
                convertView = LayoutInflater.from(mActivity).inflate(R.layout.ai_teacher_pop_item_place, parent, false);
                viewHolder = new ViewHolder(convertView);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            ClassifyPlace item = mDataList.get(position);
            viewHolder.tv.setText(item.getName());
            // The selected row gets the highlight colours whether or not it is deleted; other rows
            // use the drawable background, with grey text only for deleted places.
            if (mSelectedIndex == position) {
                convertView.setBackgroundColor(Color.parseColor("#eafbff"));
                viewHolder.tv.setTextColor(Color.parseColor("#0084ff"));
            } else {
                convertView.setBackgroundResource(R.drawable.ai_base_selector_bg_item_0);
                if (item.isDelete){
                    viewHolder.tv.setTextColor(Color.parseColor("#999999"));
                }else {
                    viewHolder.tv.setTextColor(Color.parseColor("#272727"));
                }
            }
            // The icon and the delete label follow isDelete for every row, selected or not;
            // INVISIBLE keeps the label's space, so rows keep the same layout.
            if (item.isDelete){
                viewHolder.iv.setImageResource(R.mipmap.ai_teacher_ic_pop_place_disabled);
                viewHolder.tv_delete.setVisibility(View.VISIBLE);
            }else {
                viewHolder.iv.setImageResource(R.mipmap.ai_teacher_ic_pop_place);
                viewHolder.tv_delete.setVisibility(View.INVISIBLE);
            }
            return convertView;
        }
    }

    /**
     * A Classify entry that also records whether the place is deleted; getView reads the flag
     * directly because both classes are nested in the same outer class.
     */
    public static class ClassifyPlace extends PopClassify.Classify {
        private boolean isDelete;

        public ClassifyPlace(String name, String id, boolean isDelete) {
            super(name, id);
            this.isDelete = isDelete;
        }
    }
}
