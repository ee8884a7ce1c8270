/*
 * Shows a bottom-aligned dialog with four wheels (subject, test type, duration, test state) and
 * reports the chosen wheel positions when the user confirms. setData must run before the first
 * show, because initView attaches its adapters to the wheels, and before setCurrent or setTime,
 * which search those adapters for ids. The four selected indices are the shared state: setCurrent
 * and setTime set them from ids, onEndFling sets them from the wheel that stopped, and the confirm
 * button passes them to the callback. The dialog and its wheels are built once and reused, so
 * later shows keep the previous positions.
 */
package com.zenreren.ai.test.teacher.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.zenreren.ai.test.base.lib.ScreenSizeUtil;
import com.zenreren.ai.test.base.view.wheel.TosGallery;
import com.zenreren.ai.test.base.view.wheel.WheelView;
import com.zenreren.ai.test.base.widget.ScreenDataAdapter;
import com.zenreren.ai.test.base.widget.ScreenDataAdapter.ScreenData;
import com.zenreren.ai.test.teacher.R;

import java.util.ArrayList;

/**
 * 筛选弹窗
 */
public class ScreenTrack implements View.OnClickListener, TosGallery.OnEndFlingListener {

    private Context mContext;
    private AlertDialog mDialog;
    private ScreenDataAdapter mSubjectAdapter;
    private ScreenDataAdapter mTestTypeAdapter;
    private ScreenDataAdapter mDurationAdapter;
    private ScreenDataAdapter mTestStateAdapter;
    private WheelView mSubjectWv;
    private WheelView mTestTypeWv;
    private WheelView mDurationWv;
    private WheelView mTestStateWv;
    /**
     * Selected positions start at 0 and persist across shows; they change only through setCurrent,
     * setTime or onEndFling, never through the cancel button.
     */
    private int mSubjectSelectedIndex;
    private int mTestTypeSelectedIndex;
    private int mDurationSelectedIndex;
    private int mTestStateSelectedIndex;
    /**
     * Receives the four indices on confirm; while it is null, confirming only closes the dialog.
     */
    private ITrackCallback mCallback;

    /**
     * Each argument is a position in the matching list given to setData, in the same order as
     * those four lists.
     */
    public interface ITrackCallback {
        void onTrackSelected(int subjectSelectedIndex, int testTypeSelectedIndex, int durationSelectedIndex, int testStateSelectedIndex);
    }

    public ScreenTrack(Context context) {
        this.mContext = context;
    }

    public void setCallback(ITrackCallback callback) {
        this.mCallback = callback;
    }

    /**
     * Replaces all four adapters; after the first show the wheels keep the adapters attached by
     * initView, since initView runs only once.
     */
    public void setData(ArrayList<ScreenDataAdapter.ScreenData> dataListSubject,
                        ArrayList<ScreenDataAdapter.ScreenData> dataListTestType,
                        ArrayList<ScreenDataAdapter.ScreenData> dataListDuration,
                        ArrayList<ScreenDataAdapter.ScreenData> dataListTestState) {
        mSubjectAdapter = new ScreenDataAdapter(dataListSubject, mContext);
        mTestTypeAdapter = new ScreenDataAdapter(dataListTestType, mContext);
        mDurationAdapter = new ScreenDataAdapter(dataListDuration, mContext);
        mTestStateAdapter = new ScreenDataAdapter(dataListTestState, mContext);
    }

    public void show() {
        // First show: build the dialog, pin its window to the bottom at full width and inflate the
        // content; later shows only show it again.
        if (mDialog == null) {
            mDialog = new AlertDialog.Builder(mContext, AlertDialog.THEME_TRADITIONAL)
                    .setCancelable(true)
                    .create();
            Window window = mDialog.getWindow();
            WindowManager.LayoutParams params = window.getAttributes();
            params.gravity = Gravity.BOTTOM;
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            window.setAttributes(params);

            LayoutInflater layoutInflater = LayoutInflater.from(mContext);
            View contentView = layoutInflater.inflate(R.layout.ai_teacher_main_dialog_screen_track, null);

            int screenWidth = ScreenSizeUtil.getScreenWidth(mContext.getApplicationContext());
            // The content is sized to the screen width, with its height wrapping its contents.
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(screenWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
            // A finishing activity can no longer host a window, so showing is skipped; the dialog
            // object is kept even then.
            if (isFinish(mContext)) {
                return;
            }

            // The content view is set only after show(), and initView finds the wheels through the
            // dialog window, so it must follow setContentView.
            mDialog.show();
            mDialog.setContentView(contentView, layoutParams);
            initView();

        } else {
            if (isFinish(mContext)) {
                return;
            }
            mDialog.show();
        }
    }

    /**
     * Wires both buttons to onClick and every wheel to onEndFling; the wheels are kept in fields
     * so setCurrent and setTime can move them once this has run.
     */
    private void initView() {
        Window window = mDialog.getWindow();
        window.findViewById(R.id.tv_cancel).setOnClickListener(this);
        window.findViewById(R.id.tv_ensure).setOnClickListener(this);
        mSubjectWv = (WheelView) window.findViewById(R.id.wv_subject);
        mTestTypeWv = (WheelView) window.findViewById(R.id.wv_test_type);
        mDurationWv = (WheelView) window.findViewById(R.id.wv_duration);
        mTestStateWv = (WheelView) window.findViewById(R.id.wv_test_state);

        mSubjectWv.setAdapter(mSubjectAdapter);
        mTestTypeWv.setAdapter(mTestTypeAdapter);
        mDurationWv.setAdapter(mDurationAdapter);
        mTestStateWv.setAdapter(mTestStateAdapter);

        mSubjectWv.setOnEndFlingListener(this);
        mTestTypeWv.setOnEndFlingListener(this);
        mDurationWv.setOnEndFlingListener(this);
        mTestStateWv.setOnEndFlingListener(this);

        mSubjectWv.setSoundEffectsEnabled(true);
        mTestTypeWv.setSoundEffectsEnabled(true);
        mDurationWv.setSoundEffectsEnabled(true);
        mTestStateWv.setSoundEffectsEnabled(true);
    }

    /**
     * @return true - 已经断开了界面关系了
     */
    private boolean isFinish(Context context) {
        // Only an Activity context can be finishing; any other context is treated as still usable.
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            if (activity.isFinishing()) {
                return true;
            }
        }
        return false;
    }

    public void dismiss() {
        // Does nothing before the first show or when the dialog is already hidden.
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }

    @Override
    public void onClick(View v) {
        // Both buttons close the dialog; only confirm reports the indices, and cancel leaves any
        // index already changed by a fling as it is.
        dismiss();
        if (v.getId() == R.id.tv_ensure) {
            //确定
            if (mCallback != null) {
                mCallback.onTrackSelected(mSubjectSelectedIndex, mTestTypeSelectedIndex, mDurationSelectedIndex, mTestStateSelectedIndex);
            }
        }

    }

    /**
     * A missing id or a null id falls back to index 0. The wheel is moved only when the index
     * changes. Before the wheels exist only the index is stored.
     */
    public void setTime(String timeId) {
        //时间分类
        int timeIndex = 0;
        // Linear search for the first item whose id equals timeId; TextUtils.equals lets a null
        // timeId match only a null item id.
        for (int i = 0; i < mDurationAdapter.getCount(); i++) {
            ScreenData item = (ScreenData) mDurationAdapter.getItem(i);
            if (TextUtils.equals(timeId, item.getId())) {
                timeIndex = i;
                break;
            }
        }
        if (mDurationSelectedIndex != timeIndex) {
            mDurationSelectedIndex = timeIndex;
            if (mDurationWv != null) {
                mDurationWv.setSelection(timeIndex);
            }
        }
    }

    /**
     * Maps each id to a position the same way setTime does. Example: subject ids a, b, c with
     * subjectId "b" give index 1, while an unknown id gives 0.
     */
    public void setCurrent(String subjectId, String testTypeId, String timeId, String testStateId) {
        //科目分类
        int subjectIndex = 0;
        for (int i = 0; i < mSubjectAdapter.getCount(); i++) {
            ScreenData item = (ScreenData) mSubjectAdapter.getItem(i);
            if (TextUtils.equals(subjectId, item.getId())) {
                subjectIndex = i;
                break;
            }
        }
        if (mSubjectSelectedIndex != subjectIndex) {
            mSubjectSelectedIndex = subjectIndex;
            if (mSubjectWv != null) {
                mSubjectWv.setSelection(subjectIndex);
            }
        }

        //考试类型分类
        int testTypeIndex = 0;
        for (int i = 0; i < mTestTypeAdapter.getCount(); i++) {
            ScreenData item = (ScreenData) mTestTypeAdapter.getItem(i);
            if (TextUtils.equals(testTypeId, item.getId())) {
                testTypeIndex = i;
                break;
            }
        }
        if (mTestTypeSelectedIndex != testTypeIndex) {
            mTestTypeSelectedIndex = testTypeIndex;
            if (mTestTypeWv != null) {
                mTestTypeWv.setSelection(testTypeIndex);
            }
        }

        //时间分类
        setTime(timeId);

        //状态分类
        int testStateIndex = 0;
        for (int i = 0; i < mTestStateAdapter.getCount(); i++) {
            ScreenData item = (ScreenData) mTestStateAdapter.getItem(i);
            if (TextUtils.equals(testStateId, item.getId())) {
                testStateIndex = i;
                break;
            }
        }
        if (mTestStateSelectedIndex != testStateIndex) {
            mTestStateSelectedIndex = testStateIndex;
            if (mTestStateWv != null) {
                mTestStateWv.setSelection(testStateIndex);
            }
        }
    }

    @Override
    public void onEndFling(TosGallery v) {
        // One listener serves all four wheels, so the identity checks pick which index to update;
        // the position is stored as the wheel reports it once the fling ends.
        int selectedItemPosition = v.getSelectedItemPosition();
        if (v == mSubjectWv) {

            mSubjectSelectedIndex = selectedItemPosition;

        } else if (v == mTestTypeWv) {

            mTestTypeSelectedIndex = selectedItemPosition;

        } else if (v == mDurationWv) {

            mDurationSelectedIndex = selectedItemPosition;

        } else if (v == mTestStateWv) {

            mTestStateSelectedIndex = selectedItemPosition;
        }
    }
}
