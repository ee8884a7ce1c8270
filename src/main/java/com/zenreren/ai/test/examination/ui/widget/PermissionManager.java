/*
 * Shows a non-cancelable dialog that lists four permission categories. On agree, it requests
 * storage, camera, audio and phone-state permissions through the shared PermissionsManager
 * instance and reports the outcome to an OnPermissionCheckedListener. The dialog and its list are
 * built on the first show() and reused on later calls. The activity's permission results must
 * reach the same PermissionsManager through onRequestPermissionsResult. Either button closes the
 * dialog, except when the listener's canRequest returns false.
 */
package com.zenreren.ai.test.examination.ui.widget;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenreren.ai.test.base.lib.Constant;
import com.zenreren.ai.test.base.lib.ToastUtil;
import com.zenreren.ai.test.base.lib.Util;
import com.zenreren.ai.test.base.lib.permission.PermissionsManager;
import com.zenreren.ai.test.base.lib.permission.PermissionsResultAction;
import com.zenreren.ai.test.examination.R;

/**
 * 权限管理
 */
public class PermissionManager implements View.OnClickListener {

    private Activity mActivity;
    /**
     * Created lazily on the first show() and kept for reuse afterwards.
     */
    private AlertDialog mDialog;

    private RecyclerView mRv;
    /**
     * May stay null; every callback site checks for null before use.
     */
    private OnPermissionCheckedListener mListener;

    public PermissionManager(Activity activity) {
        mActivity = activity;
    }

    public void setPermissionCheckedListener(OnPermissionCheckedListener listener) {
        mListener = listener;
    }

    /**
     * 权限获取回调
     */
    public void onRequestPermissionsResult(String[] permissions, int[] grantResults) {

        // Passes the arrays unchanged to the same PermissionsManager instance that onClick
        // registers its PermissionsResultAction with.
        PermissionsManager.getInstance().notifyPermissionsChange(permissions, grantResults);
    }

    public void show() {

        if (mDialog == null) {

            // Non-cancelable, so only the two buttons handle closing the dialog.
            mDialog = new AlertDialog.Builder(mActivity, AlertDialog.THEME_TRADITIONAL).setCancelable(false).create();
            View view = LayoutInflater.from(mActivity).inflate(R.layout.ai_exam_dialog_permission, null);

            int width = (int) (300 * Constant.DP);
            // Tablets get 350 * Constant.DP instead of 300 * Constant.DP.
            if(Util.isPad(mActivity.getApplicationContext())) {  // 平板
                width = (int) (350 * Constant.DP);
            }
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT);

            // Returns without showing while the activity is finishing.
            if(isFinish(mActivity)) {
                return;
            }

            mDialog.show();
            // The custom layout is set after show(), once AlertDialog has installed its own
            // content, so the alert content does not replace it; initView relies on this when it
            // looks views up through the window.
            mDialog.setContentView(view, params);

            initView();

        } else {

            if(isFinish(mActivity)) {
                return;
            }

            mDialog.show();
        }
    }

    private void initView() {

        Window window = mDialog.getWindow();

        // Views are looked up through the dialog window, because the content was attached with
        // setContentView.
        mRv = window.findViewById(R.id.rv);
        mRv.setLayoutManager(new LinearLayoutManager(mActivity, LinearLayoutManager.VERTICAL, false));
        DataAdapter adapter = new DataAdapter();
        mRv.setAdapter(adapter);

        window.findViewById(R.id.tv_cancel).setOnClickListener(this);
        window.findViewById(R.id.tv_agree).setOnClickListener(this);
    }

    private boolean isFinish(Context obj) {
        // A context that is not an Activity is never treated as finishing.
        return obj instanceof Activity && ((Activity) obj).isFinishing();
    }

    public void dismiss() {
        if(mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }

    @Override
    public void onClick(View v) {

        int id = v.getId();
        if(id == R.id.tv_cancel) {  // 取消

            if(mListener != null) {
                mListener.onCancel();
            }

        } else if(id == R.id.tv_agree) {    // 同意获取权限

            // With no listener, the request always proceeds; with one, canRequest returning false
            // leaves the dialog open and requests nothing.
            if(mListener != null) {
                if(!mListener.canRequest()) {
                    return;
                }
            }

            // onGranted reports through onRequestCapture, while onDenied shows a toast and calls
            // onRequestDenied; the dismiss() below runs as soon as this call returns, not after
            // either callback.
            PermissionsManager.getInstance().requestPermissionsIfNecessaryForResult(mActivity, new String[] {

                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.CAMERA,
                    Manifest.permission.RECORD_AUDIO,
                    Manifest.permission.READ_PHONE_STATE
                    },
                new PermissionsResultAction() {
                    @Override
                    public void onGranted() {

                        if(mListener != null) {
                            mListener.onRequestCapture();
                        }
                    }

                    @Override
                    public void onDenied(String permission) {

                        ToastUtil.warning("请允许所有权限");

                        if(mListener != null) {
                            mListener.onRequestDenied();
                        }
                    }
                });
        }

        // Reached after cancel and after a started request; the early return above skips it.
        dismiss();
    }

    /**
     * Fixed four-row list. ICO, TYPE and STATEMENT are parallel arrays indexed by position, and
     * the item count comes from TYPE, so all three must keep the same length.
     */
    static class DataAdapter extends RecyclerView.Adapter<ViewHolder> {

        @Override
        public int getItemCount() {
            return TYPE.length;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.ai_exam_dialog_permission_item, parent, false);
            return new ViewHolder(v);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {

            holder.iv_type.setImageResource(ICO[position]);
            holder.tv_type.setText(TYPE[position]);
            holder.tv_statement.setText(STATEMENT[position]);
        }

        private static final int[] ICO = {

                R.mipmap.ai_exam_permission_ic_storage,
                R.mipmap.ai_exam_permission_ic_camera,
                R.mipmap.ai_exam_permission_ic_screen,
                R.mipmap.ai_exam_permission_ic_record
        };

        private static final String[] TYPE = {

                "文件存储:",
                "相机拍摄:",
                "屏幕监控:",
                "录音:        "
        };

        private static final String[] STATEMENT = {

                "访问文件目录、照片、音频、视频等文件数据。",
                "用于人脸识别、拍照作答、考场监控。",
                "考试过程实时监控屏幕。",
                "用于考场监控、录音作答。"
        };
    }

    /**
     * Caches the icon, label and description views of one item layout.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {

        ImageView iv_type;
        TextView tv_type, tv_statement;

        ViewHolder(View v) {
            super(v);

            iv_type = v.findViewById(R.id.iv_type);
            tv_type = v.findViewById(R.id.tv_type);
            tv_statement = v.findViewById(R.id.tv_statement);
        }
    }

    /**
     * canRequest gates the request, onCancel follows the cancel button, onRequestCapture follows a
     * grant, and onRequestDenied follows a denial.
     */
    public interface OnPermissionCheckedListener {

        boolean canRequest();
        void onCancel();
        void onRequestCapture();
        void onRequestDenied();
    }
}
