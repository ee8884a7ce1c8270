/*
 * Binds each SubjectBean to a radio button that shows the subject name and whose selected state
 * follows the bean's select flag. Clicks on the button are registered as child clicks, so the
 * adapter's item-child-click listener receives them.
 */
package com.zenreren.cpbase.authentication.adapter;

import android.widget.RadioButton;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.zenreren.cpbase.authentication.R;
import com.zenreren.cpbase.authentication.bean.SubjectBean;

import java.util.List;

public class SubjectFlowAdapter extends BaseQuickAdapter<SubjectBean, BaseViewHolder> {

    public SubjectFlowAdapter(List<SubjectBean> data) {
        super(R.layout.item_teacher_subject, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, SubjectBean item) {
        RadioButton radioButton = helper.getView(R.id.rb_subject);
        radioButton.setText(item.getSubjectName());
        if (item.isSelect()) {
            radioButton.setSelected(true);
        } else {
            radioButton.setSelected(false);
        }
        helper.addOnClickListener(R.id.rb_subject);
    }
}
