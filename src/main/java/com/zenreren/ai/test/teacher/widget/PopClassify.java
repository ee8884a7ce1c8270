/*
 * A full-screen popup lists Classify names in a ListView through DataAdapter, with the selected
 * row highlighted. It fills in the hooks of BasePopWindow for its data, layout, views, window and
 * listeners. Tapping a row records the selection, calls the listener and refreshes the list only
 * when the choice changed, then dismisses. A touch below the list also dismisses. show refuses to
 * open until refreshData has supplied items.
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
 * desc:分类列表
 */
public class PopClassify extends BasePopWindow implements View.OnTouchListener {

    private ArrayList<Classify> mDataList;
    private ListView mListView;
    private DataAdapter mAdapter;
    private Rect mRect;
    //当前选中项
    private int mSelectedIndex;
    /**
     * The previous selection lets a tap detect that the same row was chosen again.
     */
    private int mLastSelectedIndex;

    private OnClassifyItemClickListener mListener;

    public PopClassify(Activity context) {
        super(context);
    }

    @Override
    protected void initData() {
        mDataList = new ArrayList<>();
        mDataList.trimToSize();

    }

    @Override
    protected int getLayoutResID() {
        return R.layout.ai_teacher_pop;
    }

    @Override
    protected void initView(View contentView) {
        mListView = contentView.findViewById(R.id.lv);
        mListView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        mAdapter = new DataAdapter();
        mListView.setAdapter(mAdapter);
    }

    @Override
    protected void onCreate(View contentView) {
        // The window covers its whole area, and the translucent background dims the space below
        // the list; onTouch dismisses on touches there.
        mPopupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mPopupWindow.setFocusable(true);
        //点击空白处也消失
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#70000000")));
    }

    /**
     * 更新当前选中项
     */
    public void changeSelectedIndex(int index) {
        // An index of -1 is ignored. A valid index only updates the highlight and does not call
        // the listener, unlike a tap.
        if (index != -1) {
            mLastSelectedIndex = mSelectedIndex;
            mSelectedIndex = index;
            mAdapter.notifyDataSetChanged();
        }

    }

    public int getSelectedIndex() {
        return mSelectedIndex;
    }


    @Override
    protected void setListener(View contentView) {
        // Touches on the root content view go to onTouch, which dismisses on touches below the
        // list.
        contentView.setOnTouchListener(this);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                mLastSelectedIndex = mSelectedIndex;
                mSelectedIndex = position;
                // Tapping the row that is already selected skips the callback and refresh but
                // still dismisses.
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
        mPopupWindow.setOnDismissListener(listener);
    }


    public void setOnClassifyItemClickListener(OnClassifyItemClickListener listener) {
        mListener = listener;
    }

    /**
     * Items are copied into this popup's own list, so later changes to the caller's list do not
     * show up. The selected index is not reset.
     */
    public void refreshData(ArrayList<Classify> list) {
        mDataList.clear();
        mDataList.addAll(list);
        mDataList.trimToSize();
        mAdapter.notifyDataSetChanged();
    }

    public boolean show(View parentView) {
        // With no items, the popup is not shown and the caller receives false.
        if (mDataList.isEmpty()) {
            return false;
        }
        //android N（7.0）及以上，显式设定弹窗所占屏幕高度
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            if (mRect == null) {
                mRect = new Rect();
            }

            parentView.getGlobalVisibleRect(mRect);
            int screenHeight = ScreenSizeUtil.getScreenHeight(mActivity.getApplicationContext());
            if (CutoutUtil.hasCutout(mActivity.getApplicationContext())) {
                screenHeight += ScreenSizeUtil.getStatusBarHeight(mActivity.getApplicationContext());
            }
            int height = screenHeight - mRect.bottom;
            mPopupWindow.setHeight(height);
        }
        mPopupWindow.showAsDropDown(parentView);
        return true;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // event.getY() is relative to the content view, so anything below the list's height counts
        // as outside. Returning false lets the touch continue to other handlers.
        if (event.getY() > mListView.getHeight()) {
            dismiss();
        }
        return false;
    }


    /**
     * An id and name pair; only the name is shown in a row and passed to the listener.
     */
    public static class Classify {
        private String id;
        private String name;

        public Classify(String id, String name) {
            this.id = id;
            this.name = name;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        @Override
        public String toString() {
            return "Classify{" +
                    "id='" + id + '\'' +
                    ", name='" + name + '\'' +
                    '}';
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
            // The row position serves as the item id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Row views are recycled. The holder is stored in the view's tag, so findViewById runs
            // only once per row view.
            if (convertView == null) {
                convertView = LayoutInflater.from(mActivity).inflate(R.layout.ai_teacher_pop_item, parent, false);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.tv.setText(mDataList.get(position).getName());
            // Both branches set the background, text color and icon visibility, because a recycled
            // row keeps whatever state it had for its previous position.
            if (mSelectedIndex == position) {
                convertView.setBackgroundColor(Color.parseColor("#eafbff"));
                holder.tv.setTextColor(Color.parseColor("#0084ff"));

                holder.iv.setVisibility(View.VISIBLE);
            } else {
                convertView.setBackgroundResource(R.drawable.ai_base_selector_bg_item_0);
                holder.tv.setTextColor(Color.parseColor("#272727"));
                holder.iv.setVisibility(View.GONE);
            }
            return convertView;
        }
    }

    /**
     * Caches a row's text and image views for reuse by getView.
     */
    private static class ViewHolder {
        ViewHolder(View itemView) {
            tv = itemView.findViewById(R.id.tv);
            iv = itemView.findViewById(R.id.iv);
        }

        TextView tv;
        ImageView iv;
    }

    public interface OnClassifyItemClickListener {
        /**
         * item 点击回调
         *
         * @param position 所在下标
         * @param name     数据名称
         */
        void onClassifyItemClick(int position, String name);
    }
}
