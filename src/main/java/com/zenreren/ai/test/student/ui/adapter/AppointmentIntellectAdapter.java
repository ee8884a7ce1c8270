/*
 * Drives a sticky-header list with two sections. The first section holds recommended appointment
 * rows. The second starts with a date/time row, followed by either more appointment rows or one
 * empty/failure placeholder. refreshData builds the first section and appends the date/time row,
 * whose index is kept in mOkPosition; addData then replaces everything after that index. Each
 * header's id keys an entry in mSorts, which holds the index range it governs and whether it is
 * expanded; onClick(int) flips the open flag of every row in that range, and the view holders turn
 * that flag into full or zero size. One selected row is tracked in mCurrentIndex, and taps on the
 * date/time row go to OnWindowOpenListener.
 */
package com.zenreren.ai.test.student.ui.adapter;

import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zenreren.ai.test.base.lib.Constant;
import com.zenreren.ai.test.base.lib.Util;
import com.zenreren.ai.test.base.view.sticky.StickyRecyclerHeadersAdapter;
import com.zenreren.ai.test.student.R;
import com.zenreren.ai.test.student.bean.intellect.IntellectAppointment;
import com.zenreren.ai.test.student.bean.intellect.IntellectNull;
import com.zenreren.ai.test.student.bean.intellect.IntellectScreen;
import com.zenreren.ai.test.student.bean.intellect.IntellectSort;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;

public class AppointmentIntellectAdapter extends RecyclerView.Adapter implements StickyRecyclerHeadersAdapter<AppointmentIntellectAdapter.SortViewHolder>, View.OnClickListener {

    /**
     * Used only to change the list's background colour as the second section expands, collapses or
     * comes back empty.
     */
    private RecyclerView mRv;
    /**
     * Rows in display order: section-one appointments, then the date/time row at mOkPosition, then
     * section-two rows; each item's getDataType picks the view type (1 appointment, 2 date/time, 3
     * placeholder).
     */
    private ArrayList<IIntellect> mDataList;
    /**
     * Header state keyed by header id, with key 0 for the recommended section and key 1 for the
     * "更多" section; each entry holds an inclusive index range into mDataList and an open flag.
     */
    private SparseArray<IntellectSort> mSorts;
    /**
     * Index of the date/time row; set by refreshData and used by addData as the cut-off after
     * which rows are replaced.
     */
    private int mOkPosition;


    private OnWindowOpenListener mListener;

    public AppointmentIntellectAdapter(RecyclerView rv) {
        mRv = rv;
        mDataList = new ArrayList<>();
        mDataList.trimToSize();
        mSorts = new SparseArray<>();
    }

    public void setOnWindowOpenListener(OnWindowOpenListener l) {
        mListener = l;
    }

    public interface OnWindowOpenListener {
        void onDateOpen();

        void onDurationOpen();
    }

    /**
     * Resets the whole list. For a list of 3 items, section 0 covers indices 0..2, the date/time
     * row lands at index 3 and mOkPosition becomes 3. Section 1 only gets its title here; addData
     * fills in its range.
     */
    public void refreshData(ArrayList<IIntellect> list) {
        IntellectSort sort = new IntellectSort();
        sort.setStartIndex(0);
        sort.setEndIndex(list.size() - 1);
        sort.setText("最佳预约方案推荐");
        sort.setOpen(true);
        mSorts.put(0, sort);

        IntellectSort sort1 = new IntellectSort();
        sort1.setText("更多");
        mSorts.put(1, sort1);

        mDataList.clear();
        mDataList.addAll(list);

        IntellectScreen screen = new IntellectScreen();
        // Defaults the date/time row to today and the whole day 00:00 to 23:59 until
        // updateDuration overwrites them.
        screen.setDate(Util.formatDate(new Date(), "yyyy-MM-dd"));
        screen.setStartTime("00:00");
        screen.setEndTime("23:59");
        mDataList.add(screen);
        mDataList.trimToSize();

        mOkPosition = mDataList.size() - 1;
        // Any earlier selection is dropped because the indices now refer to new rows.
        mCurrentIndex = -1;
        notifyDataSetChanged();
    }

    /**
     * Replaces the rows after the date/time row with list, or with one placeholder when list is
     * empty. res becomes the expanded state of section 1, and state marks the placeholder as a
     * failure. Must follow refreshData, since it relies on mOkPosition and on mSorts holding key
     * 1.
     */
    public void addData(ArrayList<IIntellect> list, boolean res, boolean state) {
        if (mOkPosition < mDataList.size()) {
            // drop everything after the screen item
            Iterator<IIntellect> it = mDataList.iterator();
            // Counts positions so only rows beyond mOkPosition are removed, and the date/time row
            // itself stays.
            int i = 0;
            while (it.hasNext()) {
                it.next();
                if (i > mOkPosition) {
                    it.remove();
                }
                i++;
            }
        }

        boolean isEmpty = list.isEmpty();
        IntellectSort sort = mSorts.get(1);
        // Section 1 starts at the date/time row, so collapsing it hides that row too. With
        // mOkPosition 3 and two new items at 4 and 5, the range is 3..5. With an empty list the
        // placeholder sits at 4 and the range is 3..4.
        sort.setStartIndex(mOkPosition);
        sort.setEndIndex(mOkPosition + (isEmpty ? 1 : list.size()));
        sort.setOpen(res);

        // White is used whenever the placeholder shows or section 1 is expanded; BG_COLOR_0 is
        // used only when results exist but the section is collapsed.
        if(isEmpty) {
            IntellectNull item_null = new IntellectNull();
            item_null.setOpen(res);
            item_null.setFail(state);
            mDataList.add(item_null);
            mRv.setBackgroundColor(BG_COLOR_1);
        }else {
            mDataList.addAll(list);
            if(res) {
                mRv.setBackgroundColor(BG_COLOR_1);
            }else {
                mRv.setBackgroundColor(BG_COLOR_0);
            }
        }
        mDataList.trimToSize();

        // A selection inside section 1 points at rows that were just replaced, so it is cleared; a
        // selection in section 0 survives.
        if(mCurrentIndex > mOkPosition) {
            mCurrentIndex = -1;
        }
        notifyDataSetChanged();
    }

    /**
     * Position of the selected row, or -1 when nothing is selected.
     */
    private int mCurrentIndex = -1;

    /**
     * Selecting the already-selected index clears the selection instead, so repeated taps toggle.
     * Both the old and new rows are rebound so the previous highlight turns off. Out-of-range
     * indices are ignored.
     */
    public void setCurrentIndex(int currentIndex) {
        if(currentIndex >= 0 && currentIndex < mDataList.size()) {
            if(mCurrentIndex != currentIndex) {
                notifyItemChanged(currentIndex);
                notifyItemChanged(mCurrentIndex);
                mCurrentIndex = currentIndex;
            }else {
                mCurrentIndex = -1;
                notifyItemChanged(currentIndex);
            }
        }
    }

    public void updateDuration(String date, String start, String end) {
        // Requires refreshData to have run, since the row at mOkPosition must be the
        // IntellectScreen it created.
        IntellectScreen screen = (IntellectScreen) mDataList.get(mOkPosition);
        screen.setDate(date);
        screen.setStartTime(start);
        screen.setEndTime(end);
        notifyItemChanged(mOkPosition);
    }

    /**
     * Passing the current index back to setCurrentIndex takes its same-index branch, so this
     * clears the selection. It returns whether a selection existed.
     */
    public synchronized boolean inverseCurrentIndex() {
        if(mCurrentIndex >= 0 && mCurrentIndex < mDataList.size()) {
            setCurrentIndex(mCurrentIndex);
            return true;
        }
        return false;
    }

    public String getSelectedPlaceId() {
        if(mCurrentIndex >= 0 && mCurrentIndex < mDataList.size()) {
            // The cast requires the selected row to be an appointment row.
            IntellectAppointment item = (IntellectAppointment) mDataList.get(mCurrentIndex);
            return item.getRoomPlanId();
        }
        return null;
    }

    public IntellectAppointment getSelectItem() {
        if(mCurrentIndex >= 0 && mCurrentIndex < mDataList.size()) {
            return (IntellectAppointment) mDataList.get(mCurrentIndex);
        }
        return null;
    }

    @Override
    public long getHeaderId(int i) {
        // The returned id is also the key into mSorts in onBindHeaderViewHolder, which only holds
        // keys 0 and 1.
        return mDataList.get(i).getHeaderId();
    }

    @Override
    public SortViewHolder onCreateHeaderViewHolder(ViewGroup viewGroup) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.ai_student_activity_appointment_intellect_item_0, viewGroup, false);
        return new SortViewHolder(view);
    }

    @Override
    public void onBindHeaderViewHolder(SortViewHolder sortViewHolder, int i) {
        long headerId = getHeaderId(i);
        IntellectSort sort = mSorts.get((int) headerId);
        sortViewHolder.tv_tag.setText(sort.getText());
        // The menu icon's selected state mirrors whether the section is expanded.
        if(sort.isOpen()) {
            sortViewHolder.iv_menu.setSelected(true);
        }else {
            sortViewHolder.iv_menu.setSelected(false);
        }
    }

    @Override
    public int getItemCount() {
        return mDataList.size();
    }

    @Override
    public int getItemViewType(int position) {
        IIntellect dataItem = mDataList.get(position);
        return dataItem.getDataType();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int type) {
        if(type == 1) {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.ai_student_activity_appointment_intellect_item_1,viewGroup,false);
            return new AppointmentViewHolder(view);
        }else if(type == 2) {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.ai_student_activity_appointment_intellect_item_2,viewGroup,false);
            return new ScreenViewHolder(view);
        }else if(type == 3) {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.ai_student_activity_appointment_intellect_item_3,viewGroup,false);
            return new NullViewHolder(view);
        }
        // Any other data type gets a bare ViewStub holder, which onBindViewHolder leaves
        // untouched.
        return new RecyclerView.ViewHolder(new ViewStub(viewGroup.getContext())){};
    }

    /**
     * Builds label plus value, with only the label coloured #787878 and the value left in the
     * view's default colour.
     */
    private CharSequence createMsg(String tag, String msg) {
        Spannable keywordSpan = new SpannableString(tag);
        keywordSpan.setSpan(new ForegroundColorSpan(Color.parseColor("#787878")), 0, keywordSpan.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        SpannableStringBuilder builder = new SpannableStringBuilder();
        builder.append(keywordSpan).append(msg);
        return builder;
    }

    /**
     * BG_COLOR_0 goes behind the list when section 1 has results but is collapsed; BG_COLOR_1 is
     * used otherwise.
     */
    private static final int BG_COLOR_0 = Color.parseColor("#f5f5f5");
    private static final int BG_COLOR_1 = Color.WHITE;


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        int type = getItemViewType(i);
        if(type == 1) {
            IntellectAppointment item = (IntellectAppointment) mDataList.get(i);
            AppointmentViewHolder holder = (AppointmentViewHolder) viewHolder;

            holder.tv_time.setText(createMsg("考试时间:  ",item.getDuration()));
            holder.tv_place.setText(createMsg("考试位置:  ",item.getPlace()));
            holder.tv_seat.setText(createMsg("机位数量:  ",item.getSeat()));
            // Highlight follows mCurrentIndex; setCurrentIndex rebinds both the old and new
            // positions, so this branch runs for each.
            if(mCurrentIndex == i) {
                holder.iv_radio.setSelected(true);
                holder.itemView.setSelected(true);
            }else {
                holder.iv_radio.setSelected(false);
                holder.itemView.setSelected(false);
            }
            // Collapsed rows are sized to zero rather than removed, so the index ranges in mSorts
            // stay valid.
            if(item.isOpen()) {
                holder.setVisibility(true);
            }else {
                holder.setVisibility(false);
            }
        }else if(type == 2) {
            IntellectScreen item = (IntellectScreen) mDataList.get(i);
            ScreenViewHolder holder = (ScreenViewHolder) viewHolder;
            if(item.isOpen()) {
                holder.setVisibility(true);
                // The adapter position is stored as the view tag for onClick(View). Listeners are
                // attached only while the row is expanded, so a collapsed row cannot trigger the
                // window listener.
                holder.layout_date.setTag(i);
                holder.layout_date.setOnClickListener(this);
                holder.layout_duration.setTag(i);
                holder.layout_duration.setOnClickListener(this);
            }else {
                holder.setVisibility(false);
                holder.layout_date.setOnClickListener(null);
                holder.layout_duration.setOnClickListener(null);
            }

            holder.tv_date.setText(item.getDate());
            holder.tv_start.setText(item.getStartTime());
            holder.tv_end.setText(item.getEndTime());
        }else if(type == 3) {
            IntellectNull item = (IntellectNull) mDataList.get(i);
            NullViewHolder holder = (NullViewHolder) viewHolder;
            // The fail flag set in addData picks the failure image over the no-result image.
            if(item.isFail()) {
                holder.iv_null.setImageResource(R.mipmap.ai_student_ic_appointment_intellect_item_fail_text);
            }else {
                holder.iv_null.setImageResource(R.mipmap.ai_student_ic_appointment_intellect_item_null_text);
            }
            if(item.isOpen()) {
                holder.setVisibility(true);
            }else {
                holder.setVisibility(false);
            }
        }
    }

    @Override
    public void onClick(View v) {
        Object obj = v.getTag();
        if(obj == null) {
            return;
        }

        // The tag is the position stored in onBindViewHolder, and the type check lets only the
        // date/time row dispatch. mListener is called without a null check, so it must be set
        // before this row is bound.
        int index = (int) obj;
        int type = getItemViewType(index);
        if(type == 2) {
            int id = v.getId();
            if(id == R.id.layout_date) {
                mListener.onDateOpen();
            }else if(id == R.id.layout_duration) {
                mListener.onDurationOpen();
            }
        }
    }

    /**
     * Toggles section index (0 or 1, as stored in mSorts): it flips the open flag of every row in
     * the section's inclusive range and of the header, then rebinds that range. For section 1
     * spanning 3..5 that means notifyItemRangeChanged(3, 3).
     */
    public void onClick(int index) {
        IntellectSort sort = mSorts.get(index);
        int start = sort.getStartIndex();
        int end = sort.getEndIndex();
        boolean open = sort.isOpen();

        // The colour matches the state being switched to: closing section 1 picks BG_COLOR_0, and
        // opening it picks white.
        if(index == 1) {
            if(open) {
                mRv.setBackgroundColor(BG_COLOR_0);
            }else {
                mRv.setBackgroundColor(BG_COLOR_1);
            }
        }

        for(int i = start;i <= end;i++) {
            IIntellect item = mDataList.get(i);
            int type = item.getDataType();
            if(type == 1) {
                ((IntellectAppointment) item).setOpen(!open);
            }else if(type == 2) {
                ((IntellectScreen) item).setOpen(!open);
            }else if(type == 3) {
                ((IntellectNull) item).setOpen(!open);
            }
        }
        sort.setOpen(!open);
        notifyItemRangeChanged(start,end-start+1);
    }

    /**
     * Header view: tv_tag shows the section title and iv_menu's selected state shows whether the
     * section is expanded.
     */
    static class SortViewHolder extends RecyclerView.ViewHolder {

        TextView tv_tag;
        ImageView iv_menu;
        View layout_item;

        public SortViewHolder(View view) {
            super(view);
            layout_item = view.findViewById(R.id.layout_item);
            tv_tag = (TextView) view.findViewById(R.id.tv_tag);
            iv_menu = (ImageView) view.findViewById(R.id.iv_menu);
        }
    }

    static class AppointmentViewHolder extends RecyclerView.ViewHolder {

        View layout_item;
        TextView tv_time, tv_place, tv_seat;
        ImageView iv_radio;

        public AppointmentViewHolder(View view) {
            super(view);
            layout_item = view.findViewById(R.id.layout_item);
            tv_time = (TextView) view.findViewById(R.id.tv_time);
            tv_place = (TextView) view.findViewById(R.id.tv_place);
            tv_seat = (TextView) view.findViewById(R.id.tv_seat);
            iv_radio = (ImageView) view.findViewById(R.id.iv_radio);

            // On tablets the item gets a different background drawable.
            if(Util.isPad(view.getContext().getApplicationContext())) {
                layout_item.setBackgroundResource(R.drawable.ai_student_selector_appointment_intellect_item_pad);
            }
        }

        /**
         * Hiding sets GONE and zeroes the layout size; showing restores full width and a fixed
         * height of 130 times Constant.DP. The other row holders follow the same pattern with
         * their own heights.
         */
        public void setVisibility(boolean isVisibility) {
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) itemView.getLayoutParams();
            if(isVisibility) {
                params.height  = (int) (130 * Constant.DP);
                params.width = ViewGroup.LayoutParams.MATCH_PARENT;
                itemView.setVisibility(View.VISIBLE);
            }else {
                itemView.setVisibility(View.GONE);
                params.height  = 0;
                params.width = 0;
            }
            itemView.setLayoutParams(params);
        }
    }

    static class ScreenViewHolder extends RecyclerView.ViewHolder {

        TextView tv_date, tv_start, tv_end;
        View layout_date, layout_duration;

        public ScreenViewHolder(View view) {
            super(view);
            layout_date = view.findViewById(R.id.layout_date);
            layout_duration = view.findViewById(R.id.layout_duration);
            tv_date = (TextView) view.findViewById(R.id.tv_date);
            tv_start = (TextView) view.findViewById(R.id.tv_start);
            tv_end = (TextView) view.findViewById(R.id.tv_end);

            // On tablets the inner content area gets its own background.
            if(Util.isPad(view.getContext().getApplicationContext())) {
                View layout_content = view.findViewById(R.id.layout_item_content);
                layout_content.setBackgroundResource(R.drawable.ai_student_bg_appointment_intellect_item_time);
            }
        }

        public void setVisibility(boolean isVisibility) {
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) itemView.getLayoutParams();
            if(isVisibility) {
                // Fixed height of 60 times Constant.DP for the date/time row.
                params.height  = (int) (60 * Constant.DP);
                params.width = ViewGroup.LayoutParams.MATCH_PARENT;
                itemView.setVisibility(View.VISIBLE);
            }else {
                itemView.setVisibility(View.GONE);
                params.height  = 0;
                params.width = 0;
            }
            itemView.setLayoutParams(params);
        }
    }

    static class NullViewHolder extends RecyclerView.ViewHolder {

        ImageView iv_null;

        public NullViewHolder(View view) {
            super(view);
            iv_null = (ImageView) view.findViewById(R.id.iv_null);
        }

        public void setVisibility(boolean isVisibility) {
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) itemView.getLayoutParams();
            if(isVisibility) {
                // The placeholder uses a taller fixed height of 250 times Constant.DP.
                params.height  = (int) (250 * Constant.DP);
                params.width = ViewGroup.LayoutParams.MATCH_PARENT;
                itemView.setVisibility(View.VISIBLE);
            }else {
                itemView.setVisibility(View.GONE);
                params.height  = 0;
                params.width = 0;
            }
            itemView.setLayoutParams(params);
        }
    }
}
