/*
 * Contract for the data behind StickyRecyclerHeadersDecoration. It supplies a group id per
 * position and creates and binds the header holders, which the decoration then caches by group id.
 */
package com.zenreren.ai.test.base.view.sticky;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

/**
 * 提供分组头部的适配器接口，与StickyRecyclerHeadersDecoration配合使用。
 * 相邻且headerId相同的条目属于同一组，共用一个头部；headerId为负数的条目没有头部。
 */
public interface StickyRecyclerHeadersAdapter<VH extends RecyclerView.ViewHolder> {

    /**
     * 指定位置条目所属分组的id
     */
    long getHeaderId(int position);

    VH onCreateHeaderViewHolder(ViewGroup parent);

    /**
     * 用position所在分组的数据绑定头部
     */
    void onBindHeaderViewHolder(VH holder, int position);

    int getItemCount();
}
