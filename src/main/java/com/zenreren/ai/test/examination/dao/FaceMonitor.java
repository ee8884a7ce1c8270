/*
 * Checks a captured face photo against the user's reference photo and reports the outcome through
 * two listeners. seeFace makes sure the reference photo is cached locally, downloading it when
 * absent. Then, on a worker thread, it packs both images into one encrypted file and sends it with
 * uploadFace. The returned similarity is compared with FACE_OK. On a mismatch the plain-result
 * listener decides whether uploadFaceFile also transfers the captured photo, and the data listener
 * receives the similarity with the remote file name or null. setParameter must run before seeFace
 * because the user and task ids go into the request.
 */
package com.zenreren.ai.test.examination.dao;

import android.app.Activity;
import android.text.TextUtils;

import com.zenreren.ai.test.base.lib.Constant;
import com.zenreren.ai.test.base.lib.FileManager;
import com.zenreren.ai.test.base.lib.Global;
import com.zenreren.ai.test.base.lib.JsonUtil;
import com.zenreren.ai.test.base.lib.MD5;
import com.zenreren.ai.test.base.net.OnResultCallback;
import com.zenreren.ai.test.base.net.http.HttpDownload;
import com.zenreren.ai.test.examination.call.FaceRecognition;
import com.zenreren.ai.test.examination.dao.file.FileTransfer;
import com.zenreren.ai.test.examination.dao.file.TransferCallback;
import com.zenreren.ai.test.examination.util.DataCache;
import com.zenreren.ai.test.examination.util.DataSecretUtil;
import com.zenreren.ai.test.examination.util.codec.Base64;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;

/**
 * 人脸监控
 */
public class FaceMonitor {

    /**
     * A similarity at or above this value counts as the same person.
     */
    public static final double FACE_OK = 0.6f;

    private String mUserId;
    private String mTaskId;
    /**
     * Optional listener; when it is absent, a mismatch is treated as needing an upload.
     */
    private OnRecognitionResultCallback mRecognitionResultCallback;
    /**
     * Called with no null check after every successful recognition, so it must be set before
     * seeFace.
     */
    private OnRecognitionResultWithDataCallback mOnRecognitionResultWithDataCallback;
    /**
     * Used to stop work once the activity is finishing: uploadFace and uploadFaceFile return early
     * and the request reports itself cancelled.
     */
    private Activity mActivity;

    public FaceMonitor(Activity activity) {
        mActivity = activity;
    }

    public void setParameter(String userId, String taskId) {
        mUserId = userId;
        mTaskId = taskId;
    }

    public void setRecognitionResultCallback(
            OnRecognitionResultCallback recognitionResultCallback) {
        mRecognitionResultCallback = recognitionResultCallback;
    }

    public void setRecognitionResultWithDataCallback(
            OnRecognitionResultWithDataCallback recognitionResultWithDataCallback) {
        mOnRecognitionResultWithDataCallback = recognitionResultWithDataCallback;
    }

    /**
     * 看到一个人脸
     *
     * @param path
     */
    public void seeFace(final String path) {
        // An empty path or a missing or empty file reports false at once and sends no request.
        if (TextUtils.isEmpty(path) ||
                new File(path).length() <= 0) {     //没有照片
            if (mRecognitionResultCallback != null) {
                mRecognitionResultCallback.onRecognitionResult(false);
            }
            return;
        }
        File dir = FileManager.getDir(FileManager.getRootDir(), "tmp");
        //下载头像
        String Md5_value = MD5.string2Md5(Constant.sPhotoPath);
        final File photoFile = FileManager.getFile(dir, Constant.sUserID + "_" + Md5_value + ".jpg");
        final String photoPath = photoFile.getAbsolutePath();
        // Encoding reads both files in full, so it runs on a Global worker thread, not the
        // caller's.
        if (photoFile.exists() && photoFile.length() > 0) {       //文件存在
            Global.submit(new Runnable() {
                @Override
                public void run() {
                    String dataPath = base64Encode(path, photoPath);
                    uploadFace(dataPath, path);
                }
            });
        } else {                                                //下载新的图片
            final HttpDownload download = new HttpDownload();
            download.setOnDownloadListener(new HttpDownload.OnDownloadListener() {
                @Override
                public void onStart(long curr, long allLenth) {

                }

                @Override
                public void onCompleted(long curr, long allLenth) {
                    String dataPath = base64Encode(path, photoPath);
                    uploadFace(dataPath, path);
                }

                @Override
                public void onDownloading(long curr, long allLenth) {

                }

                @Override
                public void onFail(String errorInfo) {
                    Global.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (mRecognitionResultCallback != null) {
                                mRecognitionResultCallback.onRecognitionResult(false);
                            }
                        }
                    });
                }
            });
            Global.submit(new Runnable() {
                @Override
                public void run() {
                    // The listener is set before the download starts, so on completion the encode
                    // and upload always run.
                    download.download(Constant.sPhotoPath, photoFile);
                }
            });
        }
    }

    /**
     * 上传人脸进行识别
     *
     * @param dataPath
     * @param filePath
     */
    private void uploadFace(final String dataPath, final String filePath) {
        // Nothing is sent once the activity is finishing, and then no listener hears about this
        // photo.
        if (mActivity.isFinishing()) {
            return;
        }
        // Request fields in order: the operation name, DataCache.sSecret, user id, task id and the
        // path of the encrypted data file.
        String[] value = {"TS_FLike", DataCache.sSecret, mUserId, mTaskId, dataPath};
        FaceRecognition faceRecognition = new FaceRecognition();
        faceRecognition.setCallback(new OnResultCallback<Double, String>() {
            @Override
            public void onSuccess(Double result, Object msg) {
                double like = result;
                boolean isSimilar = false;
                if (like >= FACE_OK) {
                    isSimilar = true;
                }
                boolean needUploadFile = true;
                if (mRecognitionResultCallback != null) {
                    // The listener's return value decides whether a mismatched photo is uploaded;
                    // with no listener it stays true.
                    needUploadFile = mRecognitionResultCallback.onRecognitionResult(isSimilar);
                }
                if (!isSimilar && needUploadFile) {       //上传文件
                    uploadFaceFile(like, filePath);
                } else {
                    mOnRecognitionResultWithDataCallback.onRecognitionResult((float) like, null);
                }
                // The encrypted data file is deleted after both success and failure.
                FileManager.deleteFile(new File(dataPath));
            }

            @Override
            public void onFailure(String msg) {
                if (mRecognitionResultCallback != null) {
                    mRecognitionResultCallback.onRecognitionResult(false);
                }
                FileManager.deleteFile(new File(dataPath));
            }

            @Override
            public boolean isCancel() {
                return mActivity.isFinishing();
            }
        });
        faceRecognition.request(DataCache.sZmqAddress, value);
    }

    /**
     * 上传人脸文件
     */
    private void uploadFaceFile(
            final double like, String filePath) {
        if (mActivity.isFinishing()) {
            return;
        }
        // The remote path is /TestPic/<userId>/android_<currentTimeMillis>.png, so each upload
        // gets a new name. The file sent is the captured photo given to seeFace.
        String remoteDir = "/TestPic/" + mUserId + "/";
        String fileName = "android_" + System.currentTimeMillis() + ".png";

        File localFile = new File(filePath);
        final String remoteFile = remoteDir + fileName;

        TransferCallback callback = new TransferCallback() {
            @Override
            public void onTransferComplete() {
                // On success the data listener gets the similarity and the remote path; on failure
                // it gets null as the name.
                mOnRecognitionResultWithDataCallback.onRecognitionResult((float) like, remoteFile);
            }

            @Override
            public void onTransferFail(String errorMsg) {
                mOnRecognitionResultWithDataCallback.onRecognitionResult((float) like, null);
            }

            @Override
            public void onTransfer(double percent) {

            }
        };

        FileTransfer.getInstance().upload(localFile, remoteDir, fileName,
                callback);
    }

    /**
     * 明文转换为密文
     *
     * @return
     */
    private String base64Encode(String sourcePath, String desPath) {
        // Base64-encodes the captured and reference photos into a CPhotoFlike, serializes it with
        // JsonUtil and encrypts it with DataSecretUtil.desEncrypt using DataCache.sDES_secret.
        // Every call writes the same tmp/data.txt, and the path is returned even if writing
        // failed.
        File sourceFile = new File(sourcePath);
        File desFile = new File(desPath);
        CPhotoFlike photoFlike = new CPhotoFlike();
        photoFlike.setsSource(fileToString(sourceFile));
        photoFlike.setsDes(fileToString(desFile));
        String value = JsonUtil.toJson(photoFlike);
        value = DataSecretUtil.desEncrypt(value, DataCache.sDES_secret);

        File dir = FileManager.getDir(FileManager.getRootDir(), "tmp");
        File file = FileManager.getFile(dir, "data.txt");
        FileWriter writer = null;
        try {
            writer = new FileWriter(file);
            writer.write(value);
            writer.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return file.getAbsolutePath();
    }

    /**
     * Sizes the buffer from available() and reads once. An empty or unreadable file gives an empty
     * string, not null.
     */
    private String fileToString(File file) {
        FileInputStream fis = null;
        byte[] data = null;
        try {
            fis = new FileInputStream(file);
            data = new byte[fis.available()];
            fis.read(data);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        if (data != null && data.length > 0) {
            return Base64.encodeBase64String(data);
        } else {
            return "";
        }
    }

    /**
     * 识别结果监听
     */
    public interface OnRecognitionResultCallback {
        /**
         * 是否需要上传
         *
         * @param isRight
         * @return
         */
        boolean onRecognitionResult(boolean isRight);
    }

    /**
     * 识别结果带有数据的监听
     */
    public interface OnRecognitionResultWithDataCallback {

        /**
         * 识别结果回调
         *
         * @param like         识别的准确率
         * @param faceFileName 人脸图片的文件名
         */
        void onRecognitionResult(float like, String faceFileName);
    }

    /**
     * Holds the two Base64 images that JsonUtil serializes before encryption.
     */
    private static class CPhotoFlike {

        private String sSource;
        private String sDes;

        public String getsSource() {
            return sSource;
        }

        public void setsSource(String sSource) {
            this.sSource = sSource;
        }

        public String getsDes() {
            return sDes;
        }

        public void setsDes(String sDes) {
            this.sDes = sDes;
        }

        @Override
        public String toString() {
            return "CPhotoFlike{" +
                    "sSource='" + sSource + '\'' +
                    ", sDes='" + sDes + '\'' +
                    '}';
        }
    }
}
