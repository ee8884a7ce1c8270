/*
 * Binds each SchoolBean to the caller-supplied item layout by writing only the school name into
 * the view with id tv_school_name.
 */
package com.zenreren.cpbase.authentication.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.zenreren.cpbase.authentication.R;
import com.zenreren.cpbase.authentication.bean.SchoolBean;

import java.util.List;

public class SchoolAdapter extends BaseQuickAdapter<SchoolBean, BaseViewHolder> {

    public SchoolAdapter(int layoutResId, List<SchoolBean> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, SchoolBean item) {
        helper.setText(R.id.tv_school_name, item.getSchoolName());
    }

}
