/*
 * Routes file uploads, downloads, deletes and cancels to one of two backends, an ObsFileTransfer
 * or an FtpFileTransfer, chosen by DataCache.sSupportObs. One shared instance is built on first
 * use and holds only the backend the flag selected at that moment. Each method reads the flag
 * again and quietly returns if the matching backend was never created. For OBS the remote path is
 * turned into a single object key with no leading slash, and OBS callbacks are relayed one-to-one
 * to the caller's TransferCallback. FTP calls pass their arguments through unchanged.
 */
package com.zenreren.ai.test.examination.dao.file;

import com.zenreren.ai.test.examination.util.DataCache;
import com.zenreren.ai.test.obs.ObsFileTransfer;
import com.zenreren.ai.test.obs.ObsTransferCallback;

import java.io.File;

/**
 * 文件传输
 *
 */
public class FileTransfer {

    /**
     * Reset to null by cancel(), so the next getInstance() builds a new instance and reads
     * DataCache.sSupportObs again.
     */
    private static FileTransfer sFileTransfer;

    /**
     * Exactly one of these two fields is non-null, matching the flag's value when the constructor
     * ran.
     */
    private ObsFileTransfer mObsFileTransfer;
    private FtpFileTransfer mFtpFileTransfer;

    public static FileTransfer getInstance() {
        if (sFileTransfer == null) {
            sFileTransfer = new FileTransfer();
        }
        return sFileTransfer;
    }

    private FileTransfer() {
        if (DataCache.sSupportObs) {
            mObsFileTransfer = new ObsFileTransfer();
        } else {
            mFtpFileTransfer = new FtpFileTransfer();
        }
    }

    /**
     * 文件上传
     *
     * @param localFile       本地文件
     * @param remotePath      文件路径
     * @param remoteFileName  文件名
     * @param resultCallback  回调
     */
    public void upload(final File localFile, String remotePath, String remoteFileName, final TransferCallback resultCallback) {
        if (DataCache.sSupportObs) {
            // Drops one leading slash so the OBS key is relative, but a bare "/" is kept; for
            // example "/exam/2/" with "a.jpg" gives "exam/2/a.jpg", while "/" with "a.jpg" gives
            // "/a.jpg".
            if (remotePath.startsWith("/") && remotePath.length() > 1) {
                remotePath = remotePath.substring(1);
            }
            String remoteFilePath;
            if (remotePath.endsWith("/")) {
                remoteFilePath = remotePath + remoteFileName;
            } else {
                remoteFilePath = remotePath + "/" + remoteFileName;
            }
            // Returns without any callback when the flag now says OBS but this instance was built
            // with the FTP backend, so the caller never hears a result.
            if (mObsFileTransfer == null) {
                return;
            }
            mObsFileTransfer.upload(localFile, remoteFilePath, new ObsTransferCallback() {
                @Override
                public void onObsTransfer(double progress) {
                    resultCallback.onTransfer(progress);
                }

                @Override
                public void onObsTransferComplete() {
                    resultCallback.onTransferComplete();
                }

                @Override
                public void onObsTransferFail(String message) {
                    resultCallback.onTransferFail(message);
                }
            });
        } else {
            if (mFtpFileTransfer == null) {
                return;
            }
            mFtpFileTransfer.upload(localFile, remotePath, remoteFileName, resultCallback);
        }
    }

    /**
     * 文件下载
     *
     * @param remotePath     文件路径
     * @param localFile      本地文件
     * @param resultCallback 回调
     */
    public void download(String remotePath, final File localFile, final TransferCallback resultCallback) {
        if (DataCache.sSupportObs) {
            if (remotePath.startsWith("/") && remotePath.length() > 1) {
                remotePath = remotePath.substring(1);
            }
            // The remote object name comes from the local file's name, so localFile must already
            // carry the name used on the server.
            String remoteFilePath, remoteFileName = localFile.getName();
            if (remotePath.endsWith("/")) {
                remoteFilePath = remotePath + remoteFileName;
            } else {
                remoteFilePath = remotePath + "/" + remoteFileName;
            }
            if (mObsFileTransfer == null) {
                return;
            }
            mObsFileTransfer.download(remoteFilePath, localFile, new ObsTransferCallback() {
                @Override
                public void onObsTransfer(double progress) {
                    resultCallback.onTransfer(progress);
                }

                @Override
                public void onObsTransferComplete() {
                    resultCallback.onTransferComplete();
                }

                @Override
                public void onObsTransferFail(String message) {
                    resultCallback.onTransferFail(message);
                }
            });
        } else {
            if (mFtpFileTransfer == null) {
                return;
            }
            mFtpFileTransfer.download(remotePath, localFile, resultCallback);
        }
    }

    /**
     * 文件下载
     *
     * @param remotePath     文件路径
     * @param localFile      本地文件
     * @param resultCallback 回调
     */
    public void downloadEasy(String remotePath, final File localFile, final TransferCallback resultCallback, boolean needConnect, boolean needDisconnect) {
        if (DataCache.sSupportObs) {
            // With OBS, needConnect and needDisconnect are ignored and this behaves as an ordinary
            // download.
            download(remotePath, localFile, resultCallback);
        } else {
            if (mFtpFileTransfer == null) {
                return;
            }
            mFtpFileTransfer.downloadEasy(remotePath, localFile, resultCallback, needConnect, needDisconnect);
        }
    }

    /**
     * 文件删除
     *
     * @param remoteFilePath 文件路径
     */
    public void delete(String remoteFilePath) {
        if (DataCache.sSupportObs) {
            // Only the OBS branch strips the leading slash; the FTP backend receives the path
            // exactly as given.
            if (remoteFilePath.startsWith("/") && remoteFilePath.length() > 1) {
                remoteFilePath = remoteFilePath.substring(1);
            }
            if (mObsFileTransfer != null) {
                mObsFileTransfer.delete(remoteFilePath);
            }
        } else {
            if (mFtpFileTransfer != null) {
                mFtpFileTransfer.delete(remoteFilePath);
            }
        }
    }

    /**
     * 文件上传、下载取消
     */
    public void cancel() {
        if (DataCache.sSupportObs) {
            if (mObsFileTransfer != null) {
                mObsFileTransfer.cancel();
            }
        } else {
            if (mFtpFileTransfer != null) {
                mFtpFileTransfer.cancel();
            }
        }
        // Clearing the singleton means the next caller gets a fresh instance with a new backend
        // object rather than the cancelled one.
        sFileTransfer = null;
    }
}
