/*
 * Feeds ScreenData names into a wheel or list, inflating one item layout per row and caching a
 * ViewHolder in each view's tag. It keeps the caller's list reference rather than a copy, so edits
 * to that list, or a swap through refresh, appear only after notifyDataSetChanged.
 */
package com.zenreren.ai.test.base.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenreren.ai.test.base.R;

import java.util.ArrayList;

/**
 * 筛选条件滚轮（WheelView）的适配器，每项显示ScreenData的名称。
 * 持有传入列表的引用，列表内容变化后调用notifyDataSetChanged即可刷新。
 */
public class ScreenDataAdapter extends BaseAdapter {

    private ArrayList<ScreenData> mDataList;
    private LayoutInflater mInflater;

    public ScreenDataAdapter(ArrayList<ScreenData> dataList, Context context) {
        mDataList = dataList;
        mInflater = LayoutInflater.from(context);
    }

    /**
     * 换成另一个列表，之后需调用notifyDataSetChanged刷新
     */
    public void refresh(ArrayList<ScreenData> dataList) {
        mDataList = dataList;
    }

    @Override
    public int getCount() {
        // A null list reports zero rows, so getItem and getView are not reached for it.
        return mDataList == null ? 0 : mDataList.size();
    }

    @Override
    public Object getItem(int position) {
        return mDataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids stay stable only while the list order does.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        ViewHolder holder;
        // Recycled rows already carry their holder in the tag; only new rows inflate the layout
        // and look up the TextView.
        if (convertView == null) {
            view = mInflater.inflate(R.layout.ai_base_layout_screen_item, parent, false);
            holder = new ViewHolder(view);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (ViewHolder) view.getTag();
        }
        // Text is set on every call because a recycled row still shows the previous item's name.
        holder.tv.setText(mDataList.get(position).getName());
        return view;
    }

    private static class ViewHolder {
        TextView tv;

        ViewHolder(View view) {
            tv = (TextView) view.findViewById(R.id.tv);
        }
    }

    /**
     * 一个筛选条件：id为请求接口用的值，name为显示的文字
     */
    public static class ScreenData {

        private String id;
        private String name;

        public ScreenData(String id, String name) {
            this.id = id;
            this.name = name;
        }

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }
    }
}
