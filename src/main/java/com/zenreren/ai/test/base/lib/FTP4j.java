/*
 * Wraps an ftp4j FTPClient to connect, browse the remote working directory and move files with
 * resumable transfers. connect() builds the client once, with the constructor's charset, a
 * DOS-style list parser and binary mode, so it must run before the other methods; until then they
 * report failure through their return values or the listener. Downloads resume from the local
 * file's length and uploads from the remote file's size. Progress goes through an anonymous
 * FTPDataTransferListener to FtpListener, which tags each callback with the name last given to
 * setTransferFileName. downloadCommon and downloadMany change the remote working directory, and
 * every later relative name depends on it.
 */
package com.zenreren.ai.test.base.lib;

import android.util.Log;

import it.sauronsoftware.ftp4j.FTPClient;
import it.sauronsoftware.ftp4j.FTPDataTransferListener;
import it.sauronsoftware.ftp4j.FTPFile;
import it.sauronsoftware.ftp4j.FTPListParseException;
import it.sauronsoftware.ftp4j.FTPListParser;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FTP4j
{
    private static final String TAG = FTP4j.class.getSimpleName();

    // ftpClient
    private FTPClient mFTPClient;
    // ftp服务端字符集
    private String mServerCharset;


    // 构造
    public FTP4j(String charset)
    {
        // 设置字符集
        mServerCharset = charset;
    }

    // 连接服务器
    public boolean connect(String host, int port, String username, String password)
    {
        // The client is created only on the first call, so a reconnect after disconnect() reuses
        // it and keeps the charset, parser and binary type set here.
        if (mFTPClient == null)
        {
            mFTPClient = new FTPClient();
            mFTPClient.setCharset(mServerCharset); // 客户端与服务器两字编码结果相同
            // Lets LIST replies in the MS-DOS/Windows layout be turned into FTPFile entries by
            // SupportDOSListParser.
            mFTPClient.addListParser(new SupportDOSListParser()); // 支持DOS文件列表
            mFTPClient.setType(FTPClient.TYPE_BINARY); // 二进制
        }
        try
        {
            // A failure in either step, whether network, reply or login, is caught below. The
            // catch closes any opened connection and returns false.
            mFTPClient.connect(host, port);
            mFTPClient.login(username, password);
            return true;
        } catch (Exception e)
        {
            e.printStackTrace();
            disconnect();
            return false;
        }
    }

    // get ftpClient
    public FTPClient getFTPClient()
    {
        return mFTPClient;
    }

    // 断开连接
    public boolean disconnect()
    {
        // False is returned both when nothing is connected and when closing throws, so false alone
        // does not signal an error.
        if (mFTPClient != null && mFTPClient.isConnected())
        {
            try
            {
                // Passing false closes the connection without first sending QUIT.
                mFTPClient.disconnect(false);
                return true;
            } catch (Exception e)
            {
                e.printStackTrace();
                return false;
            }
        }
        return false;
    }

    // 获取当前工作目录
    public String currentDirectory()
    {
        try
        {
            // Any failure gives null, including a call before connect(), and downloadCommon treats
            // null as an error.
            return mFTPClient.currentDirectory();
        } catch (Exception e)
        {
            e.printStackTrace();
            return null;
        }
    }

    // 切换目录
    public boolean changeDirectory(String path)
    {
        try
        {
            mFTPClient.changeDirectory(path);
            return true;
        } catch (Exception e)
        {
            e.printStackTrace();
            return false;
        }
    }

    // 根据文件名判断文件在服务器上是否存在并获取
    public FTPFile getFile(String filename)
    {
        try
        {
            // Only the current working directory is listed, so filename must be a plain entry
            // name. The comparison is exact and case-sensitive, the first match wins, and null
            // covers both a name that was not found and a listing that failed.
            FTPFile[] array = mFTPClient.list();
            if (array != null && array.length > 0)
            {
                for (FTPFile f : array)
                {
                    if (f.getName().equals(filename))
                    {
                        return f;
                    }
                }
            }
        } catch (Exception e)
        {
            e.printStackTrace();
        }
        return null;
    }

    // 根据文件名删除服务器上的一个文件
    public boolean deleteFile(String filename)
    {
        try
        {
            // The server resolves the name relative to the current working directory.
            mFTPClient.deleteFile(filename);
            return true;
        } catch (Exception e)
        {
            e.printStackTrace();
            return false;
        }
    }

    // 根据目录名在服务器上创建一个目录
    public boolean makeDirectory(String path)
    {
        try
        {
            mFTPClient.createDirectory(path);
            return true;
        } catch (Exception e)
        {
            e.printStackTrace();
            return false;
        }
    }



    // 依据服务器文件类型,自动判断是下载单个文件还是批量下文件夹
    public void downloadCommon(String remoteName, File localFile, FtpListener listener)
    {
        // remoteName must be an entry of the current working directory, not a path. Entries that
        // are neither file nor directory, such as links, match no branch below and produce no
        // callback.
        FTPFile remoteFile = getFile(remoteName);
        // 服务器上文件不存在
        if (remoteFile == null)
        {
            String msg = "downloadCommon, remote file is inexistent";
            if (listener != null)
            {
                listener.onFailed(remoteName, msg);
            }
            Log.e(TAG, msg);
            return;
        }
        // 是文件夹
        if (remoteFile.getType() == FTPFile.TYPE_DIRECTORY)
        {
            // 本地文件已存在,切被标记为文件,将其删除
            if (localFile.exists() && localFile.isFile())
            {
                // A plain file in the way would stop downloadMany's mkdirs() from creating the
                // directory, so it is removed first.
                localFile.delete();
            }
            // The current directory loses one trailing slash and is joined with "/" + remoteName.
            // For example, "/" gives "" + "/docs" = "/docs" and "/pub/" gives "/pub/docs", with no
            // double slash.
            String remoteParent = currentDirectory();
            if (remoteParent == null)
            {
                String msg = "downloadCommon, get current directory fail";
                if (listener != null)
                {
                    listener.onFailed(remoteName, msg);
                }
                Log.e(TAG, msg);
                return;
            }
            // 批量下载文件夹
            downloadMany(remoteParent.endsWith("/") ? remoteParent.substring(0, remoteParent.length() - 1) : remoteParent,
                    "/" + remoteName, localFile, listener);
        }
        // 是文件
        else if (remoteFile.getType() == FTPFile.TYPE_FILE)
        {
            // 本地文件已存在且为文件夹
            if (localFile.exists() && localFile.isDirectory())
            {
                // 抛出错误,不删除
                String msg = "downloadCommon, localFile is a directory";
                if (listener != null)
                {
                    listener.onFailed(remoteName, msg);
                }
                Log.e(TAG, msg);
                return;
            }
            // 下载一个文件
            if (listener != null)
            {
                // Labels the callbacks for this file; download() itself never sets the name.
                listener.setTransferFileName(remoteFile.getName());
            }
            download(remoteName, localFile, listener);
        }
    }

    // 下载单个文件
    public void download(String remoteName, File localFile, FtpListener listener)
    {
        // 本地文件已存在且为文件夹
        if (localFile.exists() && localFile.isDirectory())
        {
            // 抛出错误,不删除
            String msg = "local file is a directory";
            if (listener != null)
            {
                listener.onFailed(remoteName, msg);
            }
            Log.e(TAG, msg);
            return;
        }
        // 开始传输位置
        long doneLength = localFile.length();
        try
        {
            // The existing local length is the resume point, and any local content is treated as
            // an already downloaded prefix. A 400-byte file restarts the transfer at byte 400,
            // while a missing file has length 0 and starts fresh.
            final long restartAt = doneLength;
            // 服务器上文件信息(判断服务器上是否存在此文件,只在此处判断一次,报告错误,后面不在做判断了)
            FTPFile[] array = mFTPClient.list(remoteName);
            // 服务器上不存在此文件
            if (array == null || (array.length != 1) || (array[0].getType() != FTPFile.TYPE_FILE))
            {
                // list(remoteName) must return exactly one entry of type file. A directory, a
                // missing name or a wildcard matching several files all end here.
                String msg = "server file is illegal";
                if (listener != null)
                {
                    listener.onFailed(remoteName, msg);
                }
                Log.e(TAG, msg);
                return;
            }
            // Total is the full remote size, not the remaining bytes, so progress is measured
            // against the whole file.
            final long total = array[0].getSize(); // 文件总长度
            // current starts at restartAt, so progress is cumulative. Resuming at 400 of 1000
            // bytes, a 100-byte chunk reports current 500 of total 1000.
            FTPDataTransferListener transferListener = new FTPDataTransferListener()
            {
                // 当前长度
                long current = restartAt;

                @Override
                public void started()
                {
                    if (listener != null)
                    {
                        listener.onStarted(total);
                    }
                }

                @Override
                public void transferred(int length)
                {
                    current += length;
                    if (listener != null)
                    {
                        listener.onTransferred(length, current, total);
                    }
                }

                @Override
                public void completed()
                {
                    if (listener != null)
                    {
                        listener.onCompleted(current);
                    }
                }

                @Override
                public void aborted()
                {
                    if (listener != null)
                    {
                        listener.onAborted(current);
                    }
                }

                @Override
                public void failed()
                {
                    if (listener != null)
                    {
                        // ftp4j's own failure arrives only with the byte count, and FtpListener
                        // turns that into a message. Failures found before the transfer call
                        // onFailed(name, msg) directly instead.
                        listener.onFailed(current);
                    }
                }
            };
            // Blocks until the transfer ends, and the listener callbacks run during this call. Any
            // exception it throws is reported below through onFailed with the remote name.
            mFTPClient.download(remoteName, localFile, restartAt, transferListener);
        } catch (Exception e)
        {
            if (listener != null)
            {
                // e.getMessage() can be null, for example for a NullPointerException when
                // connect() was never called.
                listener.onFailed(remoteName, e.getMessage());
            }
            Log.e(TAG, e.getMessage());
            e.printStackTrace();
        }
    }

    // 批量下载指定目录下的文件(一个一个文件下载，不是服务器打包下载)
    private void downloadMany(String remoteParentRoot, String remoteParentName, File localDirectory, final FtpListener listener)
    {
        // 创建本地文件夹
        if (!localDirectory.exists())
        {
            // mkdirs() creates missing parents too. If it fails, the per-file downloads below
            // report the error.
            localDirectory.mkdirs();
        }
        // 服务器下载文件的绝对磁盘路径
        String remoteDirectory = remoteParentRoot + remoteParentName;
        // 切换路径
        if (!changeDirectory(remoteDirectory))
        {
            // The path is absolute: remoteParentRoot stays fixed through the recursion while
            // remoteParentName grows, e.g. "/pub" + "/docs" and then "/pub" + "/docs/img". On
            // failure the listener gets this directory path instead of a file name.
            String msg = "downloadMany, change directory error";
            if (listener != null)
            {
                listener.onFailed(remoteDirectory, msg);
            }
            Log.e(TAG, msg + ": " + remoteDirectory);
            return;
        }
        try
        {
            // The listing is taken once, before any recursion, so later directory changes do not
            // affect the entries iterated here.
            FTPFile[] files = mFTPClient.list();
            if (files != null && files.length > 0)
            {
                boolean changeDic = false;
                for (FTPFile f : files)
                {
                    // Skips entries whose local path does not resolve strictly inside
                    // localDirectory. "." resolves to localDirectory itself and ".." to its
                    // parent, so both are skipped, which also keeps "." from recursing without
                    // end; a name like "../x" is skipped too.
                    if (!isInsideDirectory(localDirectory, new File(localDirectory, f.getName())))
                    {
                        Log.e(TAG, "downloadMany, skip entry: " + f.getName());
                        continue;
                    }
                    // is file
                    if (f.getType() == FTPFile.TYPE_FILE)
                    {
                        File localFile = new File(localDirectory, f.getName());
                        // 递归下载
                        if (changeDic)
                        {
                            // After a subdirectory has been downloaded, the working directory is
                            // left inside it, where this relative name would resolve. Changing
                            // back to remoteDirectory first lets download() find the file here.
                            String remoteName = f.getName();
                            // 切回到上次目录
                            if (changeDirectory(remoteDirectory))
                            {
                                // 下载
                                if (listener != null)
                                {
                                    listener.setTransferFileName(remoteName);
                                }
                                download(remoteName, localFile, listener);
                            } else
                            {
                                String msg = "downloadMany, recursion, change directory error";
                                if (listener != null)
                                {
                                    listener.onFailed(remoteName, msg);
                                }
                                Log.e(TAG, msg + ": " + remoteDirectory);
                            }
                        }
                        // 不需要递归下载
                        else
                        {
                            String remoteName = f.getName();
                            if (listener != null)
                            {
                                listener.setTransferFileName(remoteName);
                            }
                            download(remoteName, localFile, listener);
                        }
                        // Cleared after each file, so the change back happens only for the first
                        // file that follows one or more subdirectories.
                        changeDic = false; // 只要当前
                        // is directory
                    } else if (f.getType() == FTPFile.TYPE_DIRECTORY)
                    {
                        changeDic = true; // 设为需要切出到当前目录标志
                        // Recursion enters the subdirectory on the server, which is why the flag
                        // was set. The local counterpart is a child of localDirectory with the
                        // same name.
                        downloadMany(remoteParentRoot, remoteParentName + "/" + f.getName(),
                                new File(localDirectory, f.getName()), listener);
                    }
                }
            }
        } catch (Exception e)
        {
            // A listing error ends only this directory. Files already downloaded stay, and the
            // caller's loop goes on with its next entry.
            String msg = "downloadMany, list files error";
            if (listener != null)
            {
                listener.onFailed(remoteDirectory, msg);
            }
            Log.e(TAG, msg + ": " + remoteDirectory);
            e.printStackTrace();
        }
    }

    // 判断本地文件是否位于指定目录之下
    private static boolean isInsideDirectory(File directory, File child)
    {
        // Canonical paths resolve ".", ".." and symbolic links before the comparison. The
        // separator is appended so that a sibling sharing a prefix is rejected: base "/data/ab"
        // becomes "/data/ab/", which "/data/abc/x" does not start with. An IOException counts as
        // outside.
        try
        {
            String base = directory.getCanonicalPath();
            String path = child.getCanonicalPath();
            return path.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
        } catch (IOException e)
        {
            return false;
        }
    }

    // 上传单个文件
    public void upload(final String remoteName, final File localFile, final FtpListener listener)
    {
        // Only an existing non-directory file is sent; anything else goes to the final else with a
        // failure callback.
        if (localFile.exists() && !localFile.isDirectory())
        {
            if (listener != null)
            {
                // The remote name, not the local file name, labels this transfer's callbacks.
                listener.setTransferFileName(remoteName);
            }
            // 文件总长度
            final long total = localFile.length();
            // 查询服务器上文件相关信息
            FTPFile[] array = null;
            try
            {
                // A listing failure leaves array null, which is treated like no remote file and
                // gives offset 0.
                array = mFTPClient.list(remoteName);
            } catch (Exception ignored)
            {
            }
            // 开始续传位置
            long restartOffset = 0;
            try
            {
                // 服务器上存在
                if (array != null && array.length == 1 && array[0].getType() == FTPFile.TYPE_FILE)
                {
                    // The remote size is taken as the bytes already uploaded. For 600 remote bytes
                    // of a 1000-byte local file, the upload resumes at 600.
                    restartOffset = array[0].getSize();
                }
                // 已上传长度不小于文件总长度,判定为已完成,直接返回
                if (restartOffset >= total)
                {
                    // Here onCompleted runs without onStarted, with the remote size as the count.
                    // A remote file larger than the local one also counts as complete, and an
                    // empty local file (total 0) always ends here.
                    if (listener != null)
                    {
                        listener.onCompleted(restartOffset);
                    }
                    return;
                }
                // 已上传的长度
                final long restartAt = restartOffset;
                // current starts at the remote size, so with 600 bytes done a 100-byte chunk
                // reports 700 of 1000.
                FTPDataTransferListener transferListener = new FTPDataTransferListener()
                {
                    // 当前长度
                    long current = restartAt;

                    @Override
                    public void started()
                    {
                        if (listener != null)
                        {
                            listener.onStarted(total);
                        }
                    }

                    @Override
                    public void transferred(int length)
                    {
                        current += length;
                        if (listener != null)
                        {
                            listener.onTransferred(length, current, total);
                        }
                    }

                    @Override
                    public void completed()
                    {
                        if (listener != null)
                        {
                            listener.onCompleted(current);
                        }
                    }

                    @Override
                    public void aborted()
                    {
                        if (listener != null)
                        {
                            listener.onAborted(current);
                        }
                    }

                    @Override
                    public void failed()
                    {
                        if (listener != null)
                        {
                            listener.onFailed(current);
                        }
                    }
                };
                // The data is stored under remoteName in the current remote directory, the same
                // name used for the listing and callbacks.
                InputStream inputStream = new FileInputStream(localFile);
                try
                {
                    // restartAt makes the server resume writing at restartOffset, and streamOffset
                    // makes ftp4j skip the same number of bytes of the local stream. In the
                    // example above, both sides start at byte 600.
                    mFTPClient.upload(remoteName, inputStream, restartOffset, restartOffset, transferListener);
                } finally
                {
                    // The stream belongs to this method and is closed whether or not the upload
                    // throws.
                    inputStream.close();
                }
            } catch (Exception e)
            {
                if (listener != null)
                {
                    listener.onFailed(remoteName, e.getMessage());
                }
                Log.e(TAG, e.getMessage());
                e.printStackTrace();
            }
        } else
        {
            String msg = "upload, localfile is inexistent";
            if (listener != null)
            {
                listener.onFailed(remoteName, msg);
            }
            Log.e(TAG, msg);
        }
    }

    // 支持DOS解析器
    private static class SupportDOSListParser implements FTPListParser
    {

        /**
         * Matches one DOS-style line: two-digit month, day and year joined by '-', then hh:mm
         * directly followed by AM or PM, then either <DIR> or a byte count. The rest of the line
         * is the name, which may contain spaces but no backslash, slash, *, ?, quote, <, > or |.
         */
        private static final Pattern PATTERN = Pattern
                .compile("^(\\d{2})-(\\d{2})-(\\d{2})\\s+(\\d{2}):(\\d{2})(AM|PM)\\s+(<DIR>|\\d+)\\s+([^\\\\/*?\"<>|]+)$");

        /**
         * Shared by every parse call and not thread-safe, hence the synchronized block below.
         * Locale.ENGLISH lets AM/PM parse whatever the device language, and yy places the year
         * within 80 years before and 20 after the current time.
         */
        private static final DateFormat DATE_FORMAT = new SimpleDateFormat("MM/dd/yy hh:mm a", Locale.ENGLISH);

        /**
         * Builds one FTPFile per input line, in the same order, and an empty list gives an empty
         * array. A single line that does not parse throws and discards the whole result.
         */
        public FTPFile[] parse(String[] list) throws FTPListParseException
        {
            int length = list.length;
            FTPFile[] result = new FTPFile[length];
            for (int i = 0; i < length; i++)
            {
                Matcher m = PATTERN.matcher(list[i]);
                if (!m.matches())
                {
                    throw new FTPListParseException();
                }
                String status1 = m.group(1);
                String status2 = m.group(2);
                String status3 = m.group(3);
                String status4 = m.group(4);
                String status5 = m.group(5);
                String status6 = m.group(6);
                String status7 = m.group(7);
                String filename = m.group(8);
                result[i] = new FTPFile();
                result[i].setName(filename);
                if (status7.equalsIgnoreCase("<DIR>"))
                {
                    result[i].setType(FTPFile.TYPE_DIRECTORY);
                    result[i].setSize(0);
                } else
                {
                    long size;
                    try
                    {
                        // The pattern already guarantees digits, so this fails only on numbers too
                        // large for a long.
                        size = Long.parseLong(status7);
                    } catch (Throwable t)
                    {
                        throw new FTPListParseException();
                    }
                    result[i].setType(FTPFile.TYPE_FILE);
                    result[i].setSize(size);
                }
                // Rejoins the groups into the DATE_FORMAT layout, adding the space the format
                // needs before AM/PM: hour 09, minute 05 and PM become "09:05 PM".
                String statusTime = status1 + "/" + status2 + "/" + status3 + " " + status4 + ":" + status5 + " " + status6;
                Date d;
                try
                {
                    synchronized (DATE_FORMAT)
                    {
                        d = DATE_FORMAT.parse(statusTime);
                    }
                } catch (ParseException e)
                {
                    throw new FTPListParseException();
                }
                result[i].setModifiedDate(d);
            }
            return result;
        }

    }

    // FTP下载监听接口
    private interface OnFtpTransferListener
    {
        /**
         * Raw callbacks without a file name, fired by the anonymous transfer listeners in
         * download() and upload(); FtpListener adds the name.
         */
        void onStarted(long total);

        void onTransferred(int length, long current, long total);

        void onAborted(long current);

        void onCompleted(long current);

        void onFailed(long current);
    }

    // FTP下载监听实现
    public static abstract class FtpListener implements OnFtpTransferListener
    {
        /**
         * Read by every callback, so a listener shared across downloadMany's files always reports
         * the name set last. It stays null until setTransferFileName is called.
         */
        private String mTransferFileName;

        public void setTransferFileName(String fileName)
        {
            mTransferFileName = fileName;
        }

        @Override
        public void onStarted(long total)
        {
            onStarted(mTransferFileName, total);
        }

        @Override
        public void onTransferred(int length, long current, long total)
        {
            // Arguments are reordered for the named callback: total comes before current, and the
            // chunk size moves to the end as increment.
            onTransferred(mTransferFileName, total, current, length);
        }

        @Override
        public void onAborted(long current)
        {
            onAborted(mTransferFileName, current);
        }

        @Override
        public void onCompleted(long current)
        {
            // The byte count is dropped; the named callback receives only the file name.
            onCompleted(mTransferFileName);
        }

        @Override
        public void onFailed(long current)
        {
            // ftp4j supplies no message for core failures, so the byte count reached becomes the
            // message text.
            onFailed(mTransferFileName, "Ftp4j core error, current: " + current);
        }

        // 带文件名的回调
        public abstract void onStarted(String transferFileName, long total);

        public abstract void onTransferred(String transferFileName, long total, long current, int increment);

        public abstract void onAborted(String transferFileName, long current);

        public abstract void onCompleted(String transferFileName);

        /**
         * FTP4j also calls this directly, with a remote or directory name and a message, for
         * failures found outside a running transfer.
         */
        public abstract void onFailed(String transferFileName, String msg);
    }

}
