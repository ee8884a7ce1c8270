/*
 * Renders one question's marking list as rich items: head rows (type 0) with a finished tick,
 * image-answer rows (type 1), text-answer rows (type 2) and divider lines (type 3). The score
 * typed into a row is written both to the item and to the matching score slot of the
 * StudentAnswerMark in the QuestionAnswerMark returned by OnMarkInputListener. A negative score
 * means the answer is not marked yet. Full binds attach a fresh TextWatcher to each row. Partial
 * binds take an integer payload (0 refreshes the tick, 1 switches state, 2 refreshes the score)
 * and touch only the affected views. An mState of 0 makes the inputs editable, and any other value
 * locks them.
 */
package com.zenreren.ai.test.score.mark.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenreren.ai.test.base.lib.Global;
import com.zenreren.ai.test.base.lib.NumberUtil;
import com.zenreren.ai.test.base.lib.ToastUtil;
import com.zenreren.ai.test.base.lib.Util;
import com.zenreren.ai.test.base.widget.OnItemClickListener;
import com.zenreren.ai.test.gallery.ImagePreviewActivity;
import com.zenreren.ai.test.score.mark.R;
import com.zenreren.ai.test.score.mark.bean.QuestionAnswerMark;
import com.zenreren.ai.test.score.mark.bean.StudentAnswerMark;
import com.zenreren.ai.test.score.mark.bean.rich.HeadItem;
import com.zenreren.ai.test.score.mark.bean.rich.IRichItem;
import com.zenreren.ai.test.score.mark.bean.rich.ImgItem;
import com.zenreren.ai.test.score.mark.bean.rich.TextItem;

import java.util.ArrayList;
import java.util.List;

public class MarkAdapter extends RecyclerView.Adapter {
    private Activity mActivity;
    /**
     * Flat list in display order. setFinish relies on each score row's head being the nearest
     * type-0 item above it.
     */
    private ArrayList<IRichItem> mItems;
    private int mState;
    /**
     * Supplies the QuestionAnswerMark whose per-answer score lists are updated alongside the
     * items.
     */
    private OnMarkInputListener mListener;

    public interface OnMarkInputListener {
        QuestionAnswerMark getOriginal();
    }

    public MarkAdapter(Activity activity, ArrayList<IRichItem> list, int state, OnMarkInputListener listener) {
        this.mActivity = activity;
        this.mItems = list;
        this.mState = state;
        this.mListener = listener;
    }

    public ArrayList<IRichItem> getData() {
        return mItems;
    }

    /**
     * Walks backward from position to the nearest head item, sets its finished flag and refreshes
     * only that row with payload 0. If no head lies at or above position, nothing changes. The
     * notify is deferred through Global.postDelay because this runs from TextWatcher callbacks,
     * which can fire while rows are being bound, and RecyclerView rejects change notifications
     * while it computes layout.
     */
    public void setFinish(int position, boolean show) {
        for (int i = position; i >= 0; i--) {
            IRichItem richItem = mItems.get(i);
            if (richItem.getType() == 0) {
                HeadItem headItem = (HeadItem) richItem;
                headItem.setFinish(show);
                final int t_i = i;
                Global.postDelay(new Runnable() {
                    @Override
                    public void run() {
                        notifyItemChanged(t_i, 0);
                    }
                }, 0);
                break;
            }
        }
    }

    /**
     * 切换阅卷状态
     */
    public void changeState(int state, int startIndex, int count) {
        // Payload 1 makes each row in the range only toggle editability. For example, (1, 0,
        // getItemCount()) locks every input without rebinding any text.
        this.mState = state;
        notifyItemRangeChanged(startIndex, count, 1);
    }

    /**
     * 轻量级，仅切换下阅卷状态
     */
    public void setState(int state) {
        // Sends no notification, so rows that are already bound keep their current editability
        // until they are rebound or changeState or updateScore runs.
        this.mState = state;
    }

    /**
     * 获取阅卷状态
     */
    public int getState() {
        return mState;
    }

    /**
     * 分差变化时，调用此方法通知RecyclerView变化
     */
    public void updateScore(int startIndex, int count) {
        // Payload 2 makes score rows re-read their stored score into the input, and makes head
        // rows refresh their tick.
        notifyItemRangeChanged(startIndex, count, 2);
    }

    public IRichItem getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The item's type doubles as the view type, matching the four layout branches in
        // onCreateViewHolder.
        return mItems.get(position).getType();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 0) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.ai_score_mark_frament_item_head, parent, false);
            return new HeadHolder(view);
        } else if (viewType == 1) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.ai_score_mark_frament_item_img, parent, false);
            return new ImgHolder(view);
        } else if (viewType == 2) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.ai_score_mark_frament_item_text, parent, false);
            return new TextHolder(view);
        } else if (viewType == 3) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.ai_score_mark_frament_item_line, parent, false);
            return new LineHolder(view);
        }
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List payloads) {
        if (payloads != null && !payloads.isEmpty()) {
            // Only the first payload decides the action.
            int action = (int) payloads.get(0);
            int type = getItemViewType(position);
            IRichItem richItem = mItems.get(position);
            if (type == 0) {
                HeadItem headItem = (HeadItem) richItem;
                HeadHolder headHolder = (HeadHolder) holder;
                // Head rows react to payload 0 from setFinish and payload 2 from updateScore.
                // Payload 1 leaves the tick as it is.
                if (action == 0 || action == 2) {
                    if (headItem.isFinish()) {
                        headHolder.iv_over.setVisibility(View.VISIBLE);
                    } else {
                        headHolder.iv_over.setVisibility(View.GONE);
                    }
                }
            } else if (type == 1) {
                ImgHolder imgHolder = (ImgHolder) holder;
                ImgItem imgItem = (ImgItem) richItem;
                if (action == 1) {
                    //状态切换
                    setEditable(imgHolder.et_input, mState == 0);
                } else if (action == 2) {
                    //分值变动
                    setEditable(imgHolder.et_input, mState == 0);
                    // This setText runs with the row's watcher still attached, so the shared
                    // afterTextChanged handler processes the refreshed value and may update the
                    // head tick.
                    double score = imgItem.getScore();
                    if (score < 0) {
                        imgHolder.et_input.setText("");
                    } else {
                        imgHolder.et_input.setText(Util.format2point(score));
                    }
                }
            } else if (type == 2) {
                TextHolder textHolder = (TextHolder) holder;
                TextItem textItem = (TextItem) richItem;
                if (action == 1) {
                    setEditable(textHolder.et_input, mState == 0);
                } else if (action == 2) {
                    //分值变动
                    setEditable(textHolder.et_input, mState == 0);
                    double score = textItem.getScore();
                    if (score < 0) {
                        textHolder.et_input.setText("");
                    } else {
                        textHolder.et_input.setText(Util.format2point(score));
                    }
                }
            }
        } else {
            // An empty payload list means a full rebind.
            onBindViewHolder(holder, position);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        IRichItem richItem = mItems.get(position);
        int type = getItemViewType(position);
        if (type == 0) {
            HeadItem headItem = (HeadItem) richItem;
            HeadHolder headHolder = (HeadHolder) holder;
            if (headItem.isFinish()) {
                headHolder.iv_over.setVisibility(View.VISIBLE);
            } else {
                headHolder.iv_over.setVisibility(View.GONE);
            }
        } else if (type == 1) {
            ImgItem imgItem = (ImgItem) richItem;
            ImgHolder imgHolder = (ImgHolder) holder;
            final ArrayList<String> images = imgItem.getImages();
            Context context = holder.itemView.getContext();
            // Nested scrolling is turned off so the inner grid does not scroll separately inside
            // the outer list. A new ImageAdapter is built on every full bind because each item has
            // its own images.
            imgHolder.rv.setNestedScrollingEnabled(false);
            imgHolder.rv.setLayoutManager(new GridLayoutManager(context, ImageAdapter.MAX_IMAGE));
            ImageAdapter adapter = new ImageAdapter(context, images);
            imgHolder.rv.setAdapter(adapter);

            // Each bind removes the touch listener added by the previous bind before adding its own.
            if (imgHolder.touchListener != null) {
                imgHolder.rv.removeOnItemTouchListener(imgHolder.touchListener);
            }
            imgHolder.touchListener = new OnItemClickListener(imgHolder.rv) {
                @Override
                public boolean onItemClick(RecyclerView.ViewHolder vh, MotionEvent e) {
                    // The tapped cell's layout position is its index in images, so the preview
                    // opens at that picture.
                    int pos = vh.getLayoutPosition();
                    ImagePreviewActivity.openPicturePreview(mActivity, images, pos);
                    return true;
                }
            };
            imgHolder.rv.addOnItemTouchListener(imgHolder.touchListener);

            double totalScore = imgItem.getTotalScore();
            // The full mark uses format1point, while the editable score uses format2point.
            imgHolder.tv_total_score.setText("（满分" + Util.format1point(totalScore) + "分）");

            //清除上一次的TextWatcher监听
            TextWatcher tag = (TextWatcher) imgHolder.et_input.getTag();
            if (tag != null) {
                imgHolder.et_input.removeTextChangedListener(tag);
            }

            // The text is filled in before the new watcher is attached, so showing the stored
            // score on bind is not handled as a marking edit.
            double score = imgItem.getScore();
            if (score < 0) {
                imgHolder.et_input.setText("");
            } else {
                imgHolder.et_input.setText(Util.format2point(score));
            }
            setEditable(imgHolder.et_input, mState == 0);

            //设置新的TextWatcher监听
            TextWatcher watcher = new MarkTextWatch(imgHolder.et_input, position) {
                @Override
                public void afterTextChanged(Editable s) {
                    String score = s.toString().trim();

                    // The watcher detaches itself while the handler may rewrite the text (clearing
                    // invalid input or capping it to the total), so that rewrite does not re-enter
                    // afterTextChanged. It then reattaches and moves the cursor to the end.
                    input.removeTextChangedListener(this);
                    MarkAdapter.this.afterTextChanged(input, score, itemPos);
                    input.addTextChangedListener(this);
                    input.setSelection(input.getText().length());
                }
            };
            // Kept as the view's tag so the next bind of this recycled holder can find and remove
            // it.
            imgHolder.et_input.setTag(watcher);
            imgHolder.et_input.addTextChangedListener(watcher);
        } else if (type == 2) {
            TextItem textItem = (TextItem) richItem;
            TextHolder textHolder = (TextHolder) holder;
            boolean singleAnswerPoint = textItem.isSingleAnswerPoint();
            String answer = textItem.getAnswer();
            boolean hasUnAnsweredSplit = textItem.isHasUnAnsweredSplit();
            double totalScore = textItem.getTotalScore();
            double machineScore = textItem.getMachineScore();
            double score = textItem.getScore();

            if (singleAnswerPoint) {
                //以与整题一样的答案，不需显示小标题题号，否则显示题号
                textHolder.tv_index.setVisibility(View.GONE);
            } else {
                textHolder.tv_index.setVisibility(View.VISIBLE);
                // The index is zero-based, so item 0 is labelled with number 1.
                textHolder.tv_index.setText(NumberUtil.getOvalNumeric(textItem.getIndex() + 1));
            }
            //答案为空的设灰
            if (TextUtils.isEmpty(answer)) {
                textHolder.tv_answer.setTextColor(Color.GRAY);
                answer = "未作答";
            } else {
                textHolder.tv_answer.setTextColor(Color.parseColor("#333333"));
            }
            textHolder.tv_answer.setText(answer);

            textHolder.tv_total_score.setText("（满分" + Util.format1point(totalScore) + "分）");

            //没有机评分不显示
            if (machineScore < 0) {
                textHolder.tv_machine_score.setVisibility(View.GONE);
            } else {
                textHolder.tv_machine_score.setVisibility(View.VISIBLE);
                textHolder.tv_machine_score.setText(createMachineScoreRich(machineScore));
            }

            //清除上一次的TextWatcher监听
            TextWatcher tag = (TextWatcher) textHolder.et_input.getTag();
            if (tag != null) {
                textHolder.et_input.removeTextChangedListener(tag);
            }

            if (score < 0) {
                textHolder.et_input.setText("");
            } else {
                textHolder.et_input.setText(Util.format2point(score));
            }
            setEditable(textHolder.et_input, mState == 0);

            // The strip for unmarked splits appears only when the item reports an unanswered
            // split.
            if (hasUnAnsweredSplit) {
                textHolder.layout_unMark.setVisibility(View.VISIBLE);
            } else {
                textHolder.layout_unMark.setVisibility(View.GONE);
            }

            //设置新的TextWatcher监听
            TextWatcher watcher = new MarkTextWatch(textHolder.et_input, position) {
                @Override
                public void afterTextChanged(Editable s) {
                    String score = s.toString().trim();
                    input.removeTextChangedListener(this);
                    MarkAdapter.this.afterTextChanged(input, score, itemPos);
                    input.addTextChangedListener(this);
                    input.setSelection(input.getText().length());
                }
            };
            textHolder.et_input.setTag(watcher);
            textHolder.et_input.addTextChangedListener(watcher);
        }
    }

    /**
     * 设置EditText是否可编辑
     */
    private void setEditable(EditText editText, boolean editable) {
        // Focusable, focusable-in-touch-mode and the cursor are switched together. A locked box
        // can take no focus, so the keyboard cannot type into it.
        if (editable) {
            //让EditText设置焦点有两个必要属性，每次都要判断加上这两个属性，而不是第一次加上这两个属性即可
            editText.setFocusable(true);
            editText.setFocusableInTouchMode(true);
            editText.setCursorVisible(true);
        } else {
            editText.setFocusable(false);
            editText.setFocusableInTouchMode(false);
            editText.setCursorVisible(false);
        }
    }

    /**
     * Shared handler for the score inputs of image and text rows. Empty or non-numeric text clears
     * the box and removes the head tick. A number above the row's total is capped with a warning.
     * For example, with a total of 5 an input of 7 resets the box to the formatted total and
     * stores 5. The value goes to the item and to the original scores: slot 0 for an image row,
     * slot index for a text row.
     */
    private void afterTextChanged(EditText input, String score, int itemPos) {
        int type = getItemViewType(itemPos);
        if (TextUtils.isEmpty(score) || !NumberUtil.isNumeric(score)) {
            input.setText("");
            setFinish(itemPos, false);
        } else {
            // isNumeric is checked first, so parseDouble only receives text that passed that
            // check.
            double newScore = Double.parseDouble(score);
            if (type == 1) {
                ImgItem item = (ImgItem) getItem(itemPos);
                double totalScore = item.getTotalScore();
                if (newScore > totalScore) {
                    ToastUtil.warning("分值不能大于总分！");
                    input.setText(Util.format2point(totalScore));
                    newScore = totalScore;
                }
                // getPosition indexes the answer in the original's StudentAnswerMark list, not
                // this adapter. The original must hold that answer and at least one score slot.
                int position = item.getPosition();
                StudentAnswerMark mark = mListener.getOriginal().getStudentAnswerMarks().get(position);
                ArrayList<Double> scores = mark.getScores();
                //更新mItems
                item.setScore(newScore);
                //更新mStudentAnswerMarks，保存所有更新的分值
                scores.set(0, newScore);
                //更新完则标记完成
                setFinish(itemPos, true);
            } else if (type == 2) {
                TextItem item = (TextItem) getItem(itemPos);
                double totalScore = item.getTotalScore();
                if (newScore > totalScore) {
                    ToastUtil.warning("分值不能大于总分！");
                    input.setText(Util.format2point(totalScore));
                    newScore = totalScore;
                }
                int position = item.getPosition();
                int index = item.getIndex();
                StudentAnswerMark mark = mListener.getOriginal().getStudentAnswerMarks().get(position);
                ArrayList<Double> scores = mark.getScores();
                //更新mItems
                item.setScore(newScore);
                //更新mStudentAnswerMarks，保存所有更新的分值
                scores.set(index, newScore);
                //检测是否所有小分值都已阅完，如果都阅完了。则让headItem题号的对勾显示
                boolean refresh = true;
                // For example, scores [2.0, 1.5, -1.0] leave refresh false because the third slot
                // is still unmarked. Once that slot gets 0 or more, the head tick shows. An
                // incomplete list never clears an existing tick here.
                int size = scores.size();
                for (int i = 0; i < size; i++) {
                    if (scores.get(i) < 0) {
                        refresh = false;
                        break;
                    }
                }
                if (refresh) {
                    setFinish(itemPos, true);
                }
            }
        }
    }

    /**
     * 调整小数点后位数
     *
     * @param input   被监听的输入框
     * @param itemPos RecyclerView的index，即这个EditText在RecyclerView中的位置
     */
    public void adjustScore(EditText input, int itemPos) {
        // A null input or a position beyond the list end does nothing.
        if (input == null || itemPos >= getItemCount()) {
            return;
        }

        // Text that is present is rewritten through format2point. Empty text is replaced by the
        // stored score when that score is 0 or more. The tick is then set every time for an image
        // row, and for a text row only when all its slots are marked.
        String score = input.getText().toString();
        if (!TextUtils.isEmpty(score)) {
            //如果输入框有值则仅将分值转换为两位小数
            input.setText(Util.format2point(Double.parseDouble(score)));
        } else {
            //如果输入框为空值
            //查看是否mStudentAnswerMarks保存了阅卷信息，有则显示到输入框中
            int type = getItemViewType(itemPos);
            if (type == 1) {
                ImgItem item = (ImgItem) getItem(itemPos);
                int position = item.getPosition();
                StudentAnswerMark mark = mListener.getOriginal().getStudentAnswerMarks().get(position);
                ArrayList<Double> scores = mark.getScores();
                double s = scores.get(0);
                if (s >= 0) {
                    input.setText(Util.format2point(s));
                    setFinish(itemPos, true);
                }
            } else if (type == 2) {
                TextItem item = (TextItem) getItem(itemPos);
                int position = item.getPosition();
                int index = item.getIndex();
                StudentAnswerMark mark = mListener.getOriginal().getStudentAnswerMarks().get(position);
                ArrayList<Double> scores = mark.getScores();
                double s = scores.get(index);
                if (s >= 0) {
                    input.setText(Util.format2point(s));

                    //检测是否所有小分值都已阅完，如果都阅完了。则让headItem题号的对勾显示
                    boolean refresh = true;
                    int size = scores.size();
                    for (int i = 0; i < size; i++) {
                        if (scores.get(i) < 0) {
                            refresh = false;
                            break;
                        }
                    }
                    if (refresh) {
                        setFinish(itemPos, true);
                    }
                }
            }
        }
    }

    /**
     * Divider rows have no views to bind, and onBindViewHolder has no branch for type 3.
     */
    static class LineHolder extends RecyclerView.ViewHolder {
        public LineHolder(View itemView) {
            super(itemView);
        }
    }

    public static class TextHolder extends RecyclerView.ViewHolder {
        TextView tv_index;
        TextView tv_answer;
        TextView tv_total_score;
        TextView tv_machine_score;
        public EditText et_input;
        public LinearLayout layout_unMark;

        public TextHolder(View itemView) {
            super(itemView);
            tv_index = itemView.findViewById(R.id.tv_index);
            tv_answer = itemView.findViewById(R.id.tv_answer);
            tv_total_score = itemView.findViewById(R.id.tv_total_score);
            tv_machine_score = itemView.findViewById(R.id.tv_machine_score);
            et_input = itemView.findViewById(R.id.et_input);
            layout_unMark = itemView.findViewById(R.id.layout_unMark);
        }
    }

    public static class ImgHolder extends RecyclerView.ViewHolder {
        RecyclerView rv;
        TextView tv_total_score;
        public EditText et_input;
        /**
         * The listener added by the last bind is kept here so the next bind can remove it.
         * Otherwise a recycled row would stack listeners, and one tap would open the preview
         * several times.
         */
        RecyclerView.OnItemTouchListener touchListener;

        public ImgHolder(View itemView) {
            super(itemView);
            rv = itemView.findViewById(R.id.rv);
            tv_total_score = itemView.findViewById(R.id.tv_total_score);
            et_input = itemView.findViewById(R.id.et_input);
        }
    }

    /**
     * Builds the label, the score and the unit suffix, and colours only the formatted score with
     * the orange span. The label and suffix keep the view's own text colour.
     */
    private CharSequence createMachineScoreRich(double machineScore) {
        String scoreStr = Util.format2point(machineScore);
        SpannableString scoreRich = new SpannableString(scoreStr);
        ForegroundColorSpan span = new ForegroundColorSpan(Color.parseColor("#ff6600"));
        scoreRich.setSpan(span, 0, scoreRich.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        SpannableStringBuilder builder = new SpannableStringBuilder();
        builder.append("机评分: ")
                .append(scoreRich)
                .append("分");

        return builder;
    }

    /**
     * A TextWatcher that does nothing by itself and carries the watched input and the bind-time
     * position, so the anonymous subclasses only override afterTextChanged.
     */
    static class MarkTextWatch implements TextWatcher {

        protected EditText input;
        protected int itemPos;

        public MarkTextWatch(EditText et, int itemPos) {
            this.input = et;
            this.itemPos = itemPos;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    }

    static class HeadHolder extends RecyclerView.ViewHolder {
        /**
         * Tick shown while the head item is finished.
         */
        ImageView iv_over;

        public HeadHolder(View itemView) {
            super(itemView);
            iv_over = itemView.findViewById(R.id.iv_over);
        }
    }

}
