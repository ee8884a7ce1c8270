/*
 * Binds SchoolBean rows into a list item that shows the school name and, on the first row of each
 * sort-letter group, a header letter. A row's header is visible when its position equals the first
 * position whose sort letter matches its own. When key is set, the name is passed through
 * KeyWordUtil with a blue color.
 */
package com.zenreren.cpbase.authentication.adapter;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.zenreren.cpbase.authentication.R;
import com.zenreren.cpbase.authentication.bean.SchoolBean;
import com.zenreren.cpbase.authentication.utils.KeyWordUtil;

import java.util.List;

public class AllSchoolAdapter extends BaseQuickAdapter<SchoolBean, BaseViewHolder> {

    /**
     * When false, every header is hidden regardless of grouping.
     */
    private boolean isShowHead = true;
    private String key = "";

    public AllSchoolAdapter(List<SchoolBean> data) {
        super(R.layout.authentication_item_all_school, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, SchoolBean item) {
        TextView headLetter = helper.getView(R.id.head_letter);
        TextView tvSchoolName = helper.getView(R.id.tv_school_name);

        headLetter.setText(item.getSortLetters());
        if (isShowHead) {
            // Example: with sort letters A, B, B, the row at position 2 gets section 66 for 'B',
            // whose first position is 1, so its header is gone; position 1 keeps it.
            int section = getSectionForPosition(helper.getAdapterPosition());
            if (helper.getAdapterPosition() == getPositionForSection(section)) {
                headLetter.setVisibility(View.VISIBLE);
            } else {
                headLetter.setVisibility(View.GONE);
            }
        } else {
            headLetter.setVisibility(View.GONE);
        }

        if (TextUtils.isEmpty(key)) {
            tvSchoolName.setText(item.getSchoolName());
        } else {
            tvSchoolName.setText(KeyWordUtil.matcherSearchTitle(Color.parseColor("#0099ff"), item.getSchoolName(), key));
        }
    }

    public int getSectionForPosition(int position) {
        // The section is the character code of the first sort letter as stored; an empty or null
        // sort string throws here.
        return getData().get(position).getSortLetters().charAt(0);
    }

    public int getPositionForSection(int section) {
        for (int i = 0; i < getData().size(); i++) {
            String sortStr = getData().get(i).getSortLetters();
            char firstChar = sortStr.toUpperCase().charAt(0);
            if (firstChar == section) {
                return i;
            }
        }
        // -1 when no row's uppercased first letter equals the section.
        return -1;
    }

    public void setShowHead(boolean showHead) {
        isShowHead = showHead;
    }

    public void setKey(String key) {
        this.key = key;
    }
}
