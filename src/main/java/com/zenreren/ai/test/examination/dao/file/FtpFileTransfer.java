/*
 * Runs FTP uploads, downloads and deletes as background jobs handed to Global.submit, reporting
 * progress and results through TransferCallback. Connection settings live in static fields set by
 * init(), which must run before any job connects. Each job prefixes its path with the virtual path
 * and works on its own FTP4j client, except easy downloads, which share one client held by this
 * instance so a connection can stay open across several downloads. Uploads and downloads register
 * in the shared static TASK list so cancel() can flag them, and each removes itself when its run
 * ends.
 */
package com.zenreren.ai.test.examination.dao.file;

import android.text.TextUtils;
import android.util.Log;

import com.zenreren.ai.test.base.lib.FTP4j;
import com.zenreren.ai.test.base.lib.FileManager;
import com.zenreren.ai.test.base.lib.Global;
import com.zenreren.ai.test.base.lib.Util;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * FTP文件传输
 *
 */
public class FtpFileTransfer {

    private static final String TAG = FtpFileTransfer.class.getName();

    private FTP4j mFtp;
    /**
     * Shared by all instances and synchronized, because jobs on other threads add and remove
     * themselves while cancel() walks it. Delete jobs are never added, so cancel() does not reach
     * them.
     */
    private static List<ITask> TASK = Collections.synchronizedList(new ArrayList<ITask>());
    private static String sFtpHost;
    private static String sFtpPort;
    public static String sFtpPassword;
    private static String sFtpUserName;
    private static String sFtpVirtualPath;

    /**
     * Must be called before any job runs; a null or non-numeric port makes connect() throw
     * NumberFormatException from Integer.parseInt.
     */
    public static void init(String host, String port, String userName, String password, String virtualPath) {
        sFtpHost = host;
        sFtpPort = port;
        sFtpUserName = userName;
        sFtpPassword = password;
        sFtpVirtualPath = virtualPath;
    }

    /**
     * 文件上传
     *
     * @param localFile      本地文件
     * @param remotePath     文件路径
     * @param remoteFileName 文件名
     * @param resultCallback 回调
     */
    public void upload(File localFile, String remotePath, String remoteFileName, TransferCallback resultCallback) {
        // Remote paths are placed under the virtual path: with virtual path "vp", "/exam/2"
        // becomes "/vp/exam/2".
        remotePath = "/" + sFtpVirtualPath + remotePath;
        UploadTask uploadTask = new UploadTask(localFile, remotePath, remoteFileName, resultCallback);
        TASK.add(uploadTask);
        Global.submit(uploadTask);
    }

    /**
     * 文件下载
     *
     * @param remotePath     文件路径
     * @param localFile      本地文件
     * @param resultCallback 回调
     */
    public void download(String remotePath, File localFile, TransferCallback resultCallback) {
        remotePath = "/" + sFtpVirtualPath + remotePath;
        DownloadTask downloadTask = new DownloadTask(remotePath, localFile, resultCallback);
        TASK.add(downloadTask);
        Global.submit(downloadTask);
    }

    /**
     * 文件下载
     *
     * @param remotePath     文件路径
     * @param localFile      本地文件
     * @param resultCallback 回调
     */
    public void downloadEasy(String remotePath, File localFile, TransferCallback resultCallback, boolean needConnect, boolean needDisconnect) {
        // Created once and reused by every later downloadEasy on this instance, which is what lets
        // a call with needConnect false continue on a connection opened by an earlier call.
        if (mFtp == null) {
            mFtp = new FTP4j("UTF-8");
        }
        remotePath = "/" + sFtpVirtualPath + remotePath;
        DownloadTaskEasy downloadTaskEasy = new DownloadTaskEasy(mFtp, needConnect, needDisconnect, remotePath, localFile, resultCallback);
        TASK.add(downloadTaskEasy);
        Global.submit(downloadTaskEasy);
    }

    /**
     * 文件删除
     *
     * @param remoteFilePath 文件路径
     */
    public void delete(String remoteFilePath) {
        remoteFilePath = "/" + sFtpVirtualPath + remoteFilePath;
        Global.submit(new DeleteTask(remoteFilePath));
    }

    /**
     * 文件上传、下载取消
     */
    public void cancel() {
        if (!TASK.isEmpty()) {
            // Iterating a synchronizedList requires holding its lock; otherwise jobs finishing and
            // removing themselves could break the loop with a ConcurrentModificationException.
            synchronized (TASK) {
                for (ITask task : TASK) {
                    task.setCancel();
                }
            }
        }
    }

    /**
     * A Runnable that can also be asked to stop; setCancel only sets a flag that the running job
     * checks during the transfer.
     */
    private interface ITask extends Runnable {
        void setCancel();
    }

    private static abstract class Task implements ITask {

        protected FTP4j ftp;
        /**
         * isCancel suppresses the completion and failure callbacks and triggers a disconnect on
         * the next progress event; isDisconnect records that this disconnect already happened, so
         * run() does not disconnect a second time.
         */
        protected boolean isCancel;
        protected boolean isDisconnect;

        public Task() {
            // Each job gets its own UTF-8 FTP4j client; DownloadTaskEasy replaces it with the
            // shared one.
            ftp = new FTP4j("UTF-8");
        }

        /**
         * 连接FTP服务器
         */
        protected boolean connect() {
            return ftp.connect(sFtpHost, Integer.parseInt(sFtpPort), sFtpUserName, sFtpPassword);
        }

        @Override
        public void setCancel() {
            isCancel = true;
        }
    }

    private static class UploadTask extends Task {

        private boolean isCopy;
        private File localFile;
        private String remotePath;
        private String remoteFileName;
        private TransferCallback resultCallback;

        public UploadTask(File localFile, String remotePath, String remoteFileName, TransferCallback resultCallback) {
            this.localFile = localFile;
            this.remotePath = remotePath;
            this.remoteFileName = remoteFileName;
            this.resultCallback = resultCallback;
        }

        @Override
        public void run() {
            if (connect()) {
                if (createDirectory(remotePath)) {
                    // When the remote name differs from the local name, a copy named
                    // remoteFileName is made in the tmp directory and uploaded instead, and isCopy
                    // marks it for deletion after the run. If copying fails, the original file is
                    // uploaded.
                    if (!TextUtils.equals(remoteFileName, localFile.getName())) {
                        File target = FileManager.getFile(FileManager.getDir(FileManager.getRootDir(), "tmp"), remoteFileName);
                        if (isCopy = Util.copyFile(localFile, target)) {
                            localFile = target;
                        }
                    }
                    // Uploads into the current remote directory, which createDirectory has left at
                    // the target path.
                    ftp.upload(remoteFileName, localFile, new FTP4j.FtpListener() {
                        @Override
                        public void onStarted(String fileName, long fileSize) {
                        }

                        @Override
                        public void onTransferred(String fileName, long fileSize, long transferredSize, int progressPercent) {
                            // On cancel the disconnect is handed to another background job instead
                            // of running inside this listener, and no further progress is
                            // reported.
                            if (isCancel) {
                                Global.submit(new Runnable() {
                                    @Override
                                    public void run() {
                                        isDisconnect = true;
                                        ftp.disconnect();
                                    }
                                });
                                return;
                            }
                            if (resultCallback != null) {
                                // Progress is a fraction, not a percent: 512 of 2048 bytes gives
                                // 0.25.
                                resultCallback.onTransfer(transferredSize * 1.0 / fileSize);
                            }
                        }

                        @Override
                        public void onAborted(String fileName, long transferredSize) {
                        }

                        @Override
                        public void onCompleted(String fileName) {
                            if (resultCallback != null && !isCancel) {
                                resultCallback.onTransferComplete();
                            }
                        }

                        @Override
                        public void onFailed(String fileName, String errorMessage) {
                            if (resultCallback != null && !isCancel) {
                                resultCallback.onTransferFail(errorMessage);
                            }
                        }
                    });
                } else {
                    if (resultCallback != null && !isCancel) {
                        resultCallback.onTransferFail("change directory fail");
                    }
                }
                // Skips a second disconnect when the cancel path has already closed the
                // connection.
                if (!isDisconnect) {
                    ftp.disconnect();
                }
            } else {
                if (resultCallback != null && !isCancel) {
                    resultCallback.onTransferFail("connect fail");
                }
            }
            // The temporary copy is deleted after success, failure or cancel alike; the caller's
            // original file is never deleted here.
            if (isCopy) {
                FileManager.deleteFile(localFile);
            }
            // Runs on every outcome handled above, so the list keeps only jobs that are still
            // running.
            TASK.remove(this);
        }

        /**
         * 创建目录
         *
         * @param remoteDirPath 目录路径
         */
        private boolean createDirectory(String remoteDirPath) {
            // Strips the leading slash so split does not yield an empty first segment.
            if (remoteDirPath.startsWith("/")) {
                remoteDirPath = remoteDirPath.substring(1);
            }
            String[] paths = remoteDirPath.split("/");
            int pathsMaxIndex = paths.length;
            StringBuilder stringBuilder = new StringBuilder("/");
            // Builds the path one segment at a time from the root and leaves the connection inside
            // the last directory. Example with virtual path "vp" and "/vp/exam/2": segments vp,
            // exam and 2 give "/vp/", which is only appended, then "/vp/exam/" and "/vp/exam/2/",
            // which are each entered or created.
            for (int i = 0; i < pathsMaxIndex; i++) {
                stringBuilder.append(paths[i]).append("/");
                if (!TextUtils.equals(sFtpVirtualPath, paths[i])) {
                    String remoteDirPathNew = stringBuilder.toString();
                    // A directory that cannot be entered is created and then entered; failing
                    // either step ends the walk with false, which the caller reports as "change
                    // directory fail".
                    if (!ftp.changeDirectory(remoteDirPathNew)) {
                        if (!ftp.makeDirectory(remoteDirPathNew)) {
                            return false;
                        } else if (!ftp.changeDirectory(remoteDirPathNew)) {
                            return false;
                        }
                    }
                }
            }
            return true;
        }
    }

    private static class DownloadTask extends Task {

        protected File localFile;
        protected String remotePath;
        protected TransferCallback resultCallback;

        public DownloadTask(String remotePath, File localFile, TransferCallback resultCallback) {
            this.remotePath = remotePath;
            this.localFile = localFile;
            this.resultCallback = resultCallback;
        }

        @Override
        public void run() {
            if (connect()) {
                downloadContinue();
                if (!isDisconnect) {
                    ftp.disconnect();
                }
            } else {
                if (resultCallback != null && !isCancel) {
                    resultCallback.onTransferFail("connect fail");
                }
            }
            TASK.remove(this);
        }

        protected void downloadContinue() {
            // The remote file is looked up by the local file's name inside remotePath, so the
            // local and remote names must match.
            if (ftp.changeDirectory(remotePath)) {
                ftp.download(localFile.getName(), localFile, new FTP4j.FtpListener() {
                    @Override
                    public void onStarted(String fileName, long fileSize) {
                    }

                    @Override
                    public void onTransferred(String fileName, long fileSize, long transferredSize, int progressPercent) {
                        if (isCancel) {
                            Global.submit(new Runnable() {
                                @Override
                                public void run() {
                                    isDisconnect = true;
                                    ftp.disconnect();
                                }
                            });
                            return;
                        }
                        if (resultCallback != null) {
                            resultCallback.onTransfer(transferredSize * 1.0 / fileSize);
                        }
                    }

                    @Override
                    public void onAborted(String fileName, long transferredSize) {
                    }

                    @Override
                    public void onCompleted(String fileName) {
                        if (resultCallback != null && !isCancel) {
                            resultCallback.onTransferComplete();
                        }
                    }

                    @Override
                    public void onFailed(String fileName, String errorMessage) {
                        if (resultCallback != null && !isCancel) {
                            resultCallback.onTransferFail(errorMessage);
                        }
                    }
                });
            } else {
                if (resultCallback != null && !isCancel) {
                    resultCallback.onTransferFail("change directory fail");
                }
            }
        }
    }

    private static class DownloadTaskEasy extends DownloadTask {

        private boolean needConnect;
        private boolean needDisconnect;

        public DownloadTaskEasy(FTP4j ftp, boolean needConnect, boolean needDisconnect, String remotePath, File localFile, TransferCallback resultCallback) {
            super(remotePath, localFile, resultCallback);
            this.needConnect = needConnect;
            this.needDisconnect = needDisconnect;
            // Replaces the per-job client built by Task with the instance's shared one, so state
            // carries over between easy downloads.
            this.ftp = ftp;
        }

        @Override
        public void run() {
            // needConnect first drops any open connection on the shared client and then logs in
            // again; without it, the job runs on whatever connection the shared client already
            // holds.
            if (needConnect) {
                ftp.disconnect();
                if (connect()) {
                    downloadContinue();
                    if (needDisconnect) {
                        if (!isDisconnect) {
                            ftp.disconnect();
                        }
                    }
                } else {
                    if (resultCallback != null && !isCancel) {
                        resultCallback.onTransferFail("connect fail");
                    }
                }
            } else {
                downloadContinue();
                // With needDisconnect false the connection stays open for the next downloadEasy
                // call.
                if (needDisconnect) {
                    if (!isDisconnect) {
                        ftp.disconnect();
                    }
                }
            }
            TASK.remove(this);
        }
    }

    private static class DeleteTask extends Task {

        private String remoteFilePath;

        public DeleteTask(String remoteFilePath) {
            this.remoteFilePath = remoteFilePath;
        }

        @Override
        public void run() {
            // Deletion only logs its outcome. It has no callback and is not in TASK, so cancel()
            // cannot stop it.
            if (connect()) {
                if (ftp.deleteFile(remoteFilePath)) {
                    Log.e(TAG, "delete ok: " + remoteFilePath);
                } else {
                    Log.e(TAG, "delete error: " + remoteFilePath);
                }
                ftp.disconnect();
            } else {
                Log.e(TAG, "connect error: " + remoteFilePath);
            }
        }
    }
}
