/*
 * Uploads a list of local answer files one at a time into a remote folder built from the exam and
 * paper ids, and reports the remote path of each. The public upload starts the chain on the UI
 * thread. Each transfer's completion or failure callback then advances mIndex and calls the
 * private upload again, so only one transfer runs at a time. An optional listener is told when the
 * batch starts, before each file, and when the batch ends.
 */
package com.zenreren.ai.test.examination.dao;

import com.zenreren.ai.test.base.lib.Global;
import com.zenreren.ai.test.base.net.OnResultCallback;
import com.zenreren.ai.test.examination.dao.file.FileTransfer;
import com.zenreren.ai.test.examination.dao.file.TransferCallback;
import com.zenreren.ai.test.question.bank.api.IUploader;

import java.io.File;
import java.util.ArrayList;

public class AnswerUploader implements IUploader {

    private ArrayList<String> mPaths;
    /**
     * Holds the remote path for each input path at the same index. An entry whose transfer failed
     * stays null, and the array is set to null once the callback has received it.
     */
    private String[] mResult;
    private String mRemoteDir;
    private OnResultCallback<String[], String> mCallback;

    private int mIndex;
    /**
     * Chooses .wav names instead of .png. It is cleared when a batch finishes, so setRecordUpload
     * applies to one batch only.
     */
    private boolean mIsRecord;
    private OnUploadAnswerStateListener mListener;

    public AnswerUploader(String examId, String paperId) {
        mRemoteDir = "/Answer/" + examId + "/" + paperId + "/";
    }

    @Override
    public void setRecordUpload() {
        mIsRecord = true;
    }

    @Override
    public void upload(ArrayList<String> paths, OnResultCallback<String[], String> callback) {

        mPaths = paths;
        mCallback = callback;
        mIndex = 0;
        // Sized to the input, so an empty list goes straight to the completion branch and the
        // callback receives an empty array.
        mResult = new String[paths.size()];

        Global.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mListener != null) {
                    mListener.onAnswerUploadStart(mPaths.size());
                }
                upload();
            }
        });
    }

    private void upload() {

        // End of the chain, reached after every path has had one completion or failure callback.
        if (mIndex >= mPaths.size()) {
            mIsRecord = false;
            // 上传完毕
            Global.runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    if (mCallback != null) {
                        mCallback.onSuccess(mResult, null);
                    }
                    mResult = null;

                    if (mListener != null) {
                        mListener.onAnswerUploaded();
                    }//上传结束了
                }
            });

            return;
        }

        if (mListener != null) {
            Global.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mListener.onAnswerUpload(mIndex, mResult.length);
                }
            });
        }

        final String path = mPaths.get(mIndex);

        String fileName;

        if (mIsRecord) {
            // The name carries the current time in milliseconds, so successive uploads into the
            // same folder get distinct names.
            fileName = "android_record_" + System.currentTimeMillis() + ".wav";
        }//录音文件，否则视为图片
        else {
            fileName = "android_image_" + System.currentTimeMillis() + ".png";
        }

        final String remoteFile = mRemoteDir + fileName;
        FileTransfer.getInstance().upload(new File(path), mRemoteDir, fileName,
                new TransferCallback() {
                    @Override
                    public void onTransfer(double progress) {
                    }//正在上传

                    @Override
                    public void onTransferComplete() {
                        mResult[mIndex] = remoteFile;
                        mIndex++;
                        upload();
                    }//传输完成

                    @Override
                    public void onTransferFail(String message) {
                        // A failed file is skipped, not retried. With three paths where the second
                        // fails, the callback receives {first, null, third}.
                        mIndex++;
                        upload();
                    }
                });
    }

    public void setUploadAnswerImageStateListener(OnUploadAnswerStateListener listener) {
        this.mListener = listener;
    }

    public interface OnUploadAnswerStateListener {

        void onAnswerUploadStart(int count);

        void onAnswerUpload(int index, int count);

        void onAnswerUploaded();
    }

}
