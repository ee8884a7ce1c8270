/*
 * Uploads, downloads and deletes objects in a single object-storage bucket, each operation wrapped
 * as a Runnable and handed to Global.submit. init stores the endpoint, bucket name, sAk and sSk in
 * static fields that every task reads when it runs, so it has to be called before tasks are
 * submitted. Each task's run builds its own ObsClient, creates the bucket if headBucket says it is
 * missing, calls the subclass's doWork, routes ObsException messages to onError and closes the
 * client. Upload and download tasks stay in the shared synchronized TASK list until their run
 * ends, and that list is what cancel walks. Callbacks are invoked from whatever thread runs the
 * task.
 */
package com.zenreren.ai.test.obs;

import android.util.Log;

import com.zenreren.ai.test.base.lib.Global;
import com.obs.services.ObsClient;
import com.obs.services.ObsConfiguration;
import com.obs.services.exception.ObsException;
import com.obs.services.model.DeleteObjectResult;
import com.obs.services.model.ObsObject;
import com.obs.services.model.ProgressListener;
import com.obs.services.model.ProgressStatus;
import com.obs.services.model.PutObjectRequest;
import com.obs.services.model.PutObjectResult;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.Channels;
import java.nio.channels.ReadableByteChannel;
import java.nio.channels.WritableByteChannel;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ObsFileTransfer {

    private static final String TAG = ObsFileTransfer.class.getName();

    /**
     * Both timeouts are in milliseconds, giving 30 s for socket reads and 10 s for connecting,
     * applied to the ObsConfiguration in Task.run.
     */
    private static final int TIME_OUT_SOCKET = 30 * 1000;
    private static final int TIME_OUT_CONNECT = 10 * 1000;

    /**
     * Written only by init and read by each task at run time, so tasks built before init still see
     * the values set later, as long as init runs before they execute.
     */
    private static String sEndPoint;
    private static String sBucketName;
    private static String sAk;
    private static String sSk;

    /**
     * Holds pending and running upload and download tasks, and each removes itself at the end of
     * its run. Delete tasks are never added, so cancel does not reach them.
     */
    private static final List<ITask> TASK = Collections.synchronizedList(new ArrayList<ITask>());

    public static void init(String endPoint, String bucketName, String ak, String sk) {
        sEndPoint = endPoint;
        sBucketName = bucketName;
        sAk = ak;
        sSk = sk;
    }

    /**
     * The task is added to TASK before submission so cancel sees it even if it has not started
     * yet.
     */
    public void upload(File local, String remote, ObsTransferCallback callback) {
        final UploadTask task = new UploadTask(local, remote, callback);
        TASK.add(task);
        Global.submit(task);
    }

    public void download(String remote, File local, ObsTransferCallback callback) {
        final DownloadTask task = new DownloadTask(remote, local, callback);
        TASK.add(task);
        Global.submit(task);
    }

    /**
     * No callback is taken, and the delete result is only logged by DeleteTask.
     */
    public void delete(String remote) {
        Global.submit(new DeleteTask(remote));
    }

    /**
     * Flags only the tasks currently in TASK; tasks submitted afterwards are not affected. The
     * isEmpty check runs outside the lock as a quick exit.
     */
    public void cancel() {
        if (!TASK.isEmpty()) {
            // The list's lock is held while iterating so a task removing itself cannot
            // interfere with the loop.
            synchronized (TASK) {
                for (ITask task : TASK) {
                    task.setCancel();
                }
            }
        }
    }

    private interface ITask extends Runnable {
        void setCancel();
    }

    /**
     * Common frame for the three operations: run does client setup and teardown around doWork, and
     * subclasses override onError to report failures to their callback.
     */
    private static abstract class Task implements ITask {
        protected ObsClient obsClient;

        protected boolean isCancel;

        @Override
        public void run() {
            ObsConfiguration config = new ObsConfiguration();
            config.setSocketTimeout(TIME_OUT_SOCKET);
            config.setConnectionTimeout(TIME_OUT_CONNECT);
            config.setEndPoint(sEndPoint);
            // headBucket, createBucket and doWork all sit inside the try, so an ObsException from
            // any of them is reported through onError.
            try {
                obsClient = new ObsClient(sAk, sSk, config);
                // The bucket is created on demand before any object operation, so the first task
                // against a new bucket name also creates it.
                if (!obsClient.headBucket(sBucketName)) {
                    obsClient.createBucket(sBucketName);
                }
                doWork();
            } catch (ObsException e) {
                e.printStackTrace();
                onError(e.getMessage());
            } finally {
                // obsClient stays null if the constructor threw, so close is only attempted on a
                // client that was actually built.
                if (null != obsClient) {
                    try {
                        obsClient.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        @Override
        public void setCancel() {
            isCancel = true;
        }

        protected abstract void doWork();

        /**
         * The default ignores the message; DeleteTask keeps this, so delete failures are only
         * printed.
         */
        protected void onError(String message) {

        }

    }

    private static class DeleteTask extends Task {

        private String remoteFile;

        public DeleteTask(String remote) {
            remoteFile = remote;
        }

        @Override
        public void doWork() {
            DeleteObjectResult result = obsClient.deleteObject(sBucketName, remoteFile);
            int code = result.getStatusCode();
            Log.e(TAG, "delete by obs code " + code);
        }
    }

    private static class DownloadTask extends Task {

        private File localFile;

        private String remoteFile;

        private ObsTransferCallback resultCallback;

        public DownloadTask(String remote, File local, ObsTransferCallback callback) {
            localFile = local;
            remoteFile = remote;
            resultCallback = callback;
        }

        /**
         * Removal happens after super.run returns, so cancel stops seeing a download once it has
         * completed or failed through an ObsException or IOException.
         */
        @Override
        public void run() {
            super.run();
            TASK.remove(this);
        }

        @Override
        protected void doWork() {
            // The content length from the metadata is the denominator for the progress fraction
            // below.
            ObsObject object = obsClient.getObject(sBucketName, remoteFile);
            long length = object.getMetadata().getContentLength();
            ReadableByteChannel src = null;
            WritableByteChannel out = null;
            // Copies through a 200 KB buffer: read fills it, flip prepares it for writing out, and
            // clear resets it for the next read.
            ByteBuffer buffer = ByteBuffer.allocate(200 * 1024);
            int has = 0;
            try {
                src = Channels.newChannel(object.getObjectContent());
                out = Channels.newChannel(new FileOutputStream(localFile));
                while (true) {
                    int read = src.read(buffer);
                    if (read != -1) {
                        buffer.flip();
                        out.write(buffer);
                        buffer.clear();
                        if (null != resultCallback) {
                            // has accumulates bytes read so far, and is advanced only when a
                            // callback exists because it only feeds progress; e.g. after 400 KB of
                            // an 800 KB object the callback receives 0.5.
                            has += read;
                            double progress = has * 1d / length;
                            resultCallback.onObsTransfer(progress);
                        }
                    } else {
                        break;
                    }
                }
                if (null != resultCallback) {
                    resultCallback.onObsTransferComplete();
                }
            } catch (IOException e) {
                e.printStackTrace();
                // A failed copy deletes the partly written file so no truncated download is left
                // behind.
                localFile.delete();
                onError(e.getMessage());
            } finally {
                // Both channels are closed here whether the copy succeeded or failed; a null
                // channel means it was never opened.
                try {
                    if (src != null) {
                        src.close();
                    }
                    if (out != null) {
                        out.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        /**
         * Receives both IOException messages from doWork and ObsException messages from Task.run.
         */
        @Override
        protected void onError(String message) {
            if (null != resultCallback) {
                resultCallback.onObsTransferFail(message);
            }
        }
    }

    private static class UploadTask extends Task implements ProgressListener {

        private File localFile;

        private String remoteFile;

        private ObsTransferCallback resultCallback;

        public UploadTask(File local, String remote, ObsTransferCallback callback) {
            localFile = local;
            remoteFile = remote;
            resultCallback = callback;
        }

        @Override
        public void run() {
            super.run();
            TASK.remove(this);
        }

        @Override
        protected void doWork() {
            // Registering this task as progress listener makes the SDK call progressChanged while
            // putObject runs.
            PutObjectRequest request = new PutObjectRequest();
            request.setBucketName(sBucketName);
            request.setFile(localFile);
            request.setObjectKey(remoteFile);
            request.setProgressListener(this);
            PutObjectResult result = obsClient.putObject(request);
            int code = result.getStatusCode();
            // Only status 200 counts as success; any other code is sent to onError with the code
            // in the message.
            if (code == 200) {
                if (null != resultCallback) {
                    resultCallback.onObsTransferComplete();
                }
            } else {
                onError("response error code " + code);
            }
        }

        @Override
        public void progressChanged(ProgressStatus status) {
            if (null != resultCallback) {
                // Fraction of bytes sent so far, e.g. 512 of 2048 bytes gives 0.25.
                double progress = status.getTransferredBytes() * 1d / status.getTotalBytes();
                resultCallback.onObsTransfer(progress);
            }
        }

        @Override
        protected void onError(String message) {
            if (null != resultCallback) {
                resultCallback.onObsTransferFail(message);
            }
        }
    }
}
