/*
 * Keeps one process-wide root directory on external storage at
 * Android/data/<package>/cache/<root>; init() sets it and getRootDir() reads it. init() must
 * succeed first: until then sRootPath is null and isInit() returns false. The getDir/getFile
 * overloads all pass to newFile(), which creates missing directories and, on request, empty files,
 * returning null when anything fails. Recursive helpers delete a tree and sum its size, and
 * getFileSize formats that size as KB or MB.
 */
package com.zenreren.ai.test.base.lib;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;

/**
 * 文件管理器
 */
public class FileManager
{
    private static final String TAG = FileManager.class.getName();
    // 文件管理器的文件系统根目录
    private static String sRootPath = null;

    /* 初始化方法 */
    public static void init(Context context, String root)
    {
        // 检测是否存在sd卡
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
        {
            File sdDir = new File(new File(Environment.getExternalStorageDirectory(), "Android"), "data");
            File cacheDir = new File(new File(sdDir, context.getPackageName()), "cache");
            if (!cacheDir.exists())
            {
                if (!cacheDir.mkdirs())
                {
                    Log.e(TAG, "Unable to create external cache directory");
                }
            }
            // If the cache directory still does not exist, init() ends here and sRootPath keeps
            // its previous value, which is null on a first call.
            if (cacheDir.exists())
            {

                File fm = new File(cacheDir, root);
                if (fm.exists())
                {
                    sRootPath = fm.getAbsolutePath();
                } else
                {
                    if (fm.mkdirs())
                    {
                        sRootPath = fm.getAbsolutePath();
                        // An empty .nomedia file tells the Android media scanner to skip this
                        // tree. It is written only when the root is newly created, not when it
                        // already existed.
                        File f = new File(fm, ".nomedia");
                        try
                        {
                            if (!f.exists())
                            {
                                if (!f.createNewFile())
                                {
                                    Log.e(TAG, ".nomedia file create failed, the reason is createNewFile() return false");
                                }
                            }
                        } catch (IOException e)
                        {
                            Log.e(TAG, ".nomedia file create failed, the reason is IOException");
                            e.printStackTrace();
                        }
                    } else
                    {
                        Log.e(TAG, root + " directory make failed");
                    }
                }
            }
        } else
        {
            Log.e(TAG, "Android system can not get SdCard");
        }
    }

    /* isInit */
    public static boolean isInit()
    {
        return sRootPath != null;
    }

    /* get file manager root directory */
    public static File getRootDir()
    {
        // Recreates the root if it was removed after init(). The returned File may still not exist
        // if mkdirs() fails.
        File fm = new File(sRootPath);
        if (!fm.exists())
        {
            //noinspection ResultOfMethodCallIgnored
            fm.mkdirs();
        }
        return fm;
    }

    /* get directory in parent directory (created if missing) */
    public static File getDir(File parent, String directory)
    {
        // A null file name makes newFile return the directory itself, created if missing, while a
        // null directory name makes it return null.
        return newFile(parent, directory, null, false);
    }

    /* get file in parent directory, not create file, return new File object in memory */
    public static File getFile(File parent, String file)
    {
        return newFile(parent, null, file, false);
    }

    /* same as last method, create file or not */
    public static File getFile(File parent, String file, boolean createFile)
    {
        return newFile(parent, null, file, createFile);
    }

    /* get directory and it's file in parent directory, not create file */
    public static File getFile(File parent, String directory, String file)
    {
        return newFile(parent, directory, file, false);
    }

    /* same as last method, create file or not */
    public static File getFile(File parent, String directory, String file, boolean createFile)
    {
        return newFile(parent, directory, file, createFile);
    }

    /* 创建一个文件/文件夹实例 */
    private static synchronized File newFile(File parent, String directory, String file, boolean createFile)
    {
        // Cases: a missing parent gives null, and a null directory with a null file gives null. A
        // given directory is created with mkdirs() when missing, with null if that fails. A given
        // file yields a File inside, created empty only when createFile is true. Synchronized so
        // concurrent callers create directories and files one at a time.
        if (parent == null || !parent.exists())
        {
            return null;
        }
        if (directory == null)
        {
            if (file != null)
            {
                File f = new File(parent, file);
                return createFile ? createFileOrNot(f) : f;
            }
        } else
        {
            File dir = new File(parent, directory);
            if (dir.exists())
            {
                if (file == null)
                {
                    return dir;
                } else
                {
                    File f = new File(dir, file);
                    return createFile ? createFileOrNot(f) : f;
                }
            } else
            {
                if (dir.mkdirs())
                {
                    if (file == null)
                    {
                        return dir;
                    } else
                    {
                        File f = new File(dir, file);
                        return createFile ? createFileOrNot(f) : f;
                    }
                }
            }
        }
        return null;
    }

    /* 创建文件（已存在不重复创建，返回null表示创建失败，否则返回该文件实例） */
    private static File createFileOrNot(File file)
    {
        // An existing path is returned as is, even if it is a directory.
        if (file.exists())
        {
            return file;
        } else
        {
            try
            {
                if (file.createNewFile())
                {
                    return file;
                }
            } catch (IOException e)
            {
                e.printStackTrace();
            }
        }
        return null;
    }

    /* 递归删除一个目录（或文件） */
    public static boolean deleteFile(File file)
    {
        // A null or missing file counts as already deleted.
        if (file == null || !file.exists())
        {
            return true;
        }
        // Children go first because File.delete() cannot remove a non-empty directory. Their
        // results are not checked, since a leftover child makes the final delete fail and the
        // return value false.
        if (file.isDirectory())
        {
            File[] files = file.listFiles();
            for (int i = 0; i < files.length; i++)
            {
                deleteFile(files[i]);
            }
        }
        //noinspection ResultOfMethodCallIgnored
        file.delete();
        return !file.exists();
    }

    /* 获取文件/文件夹大小 */
    public static long getSize(File file)
    {
        long size = 0;
        if (file == null || !file.exists())
        {
            return size;
        }
        // Directories add nothing themselves; only regular file lengths are summed, recursively.
        if (file.isFile())
        {
            size += file.length();
        } else if (file.isDirectory())
        {
            File[] files = file.listFiles();
            for (int i = 0; i < files.length; i++)
            {
                size += getSize(files[i]);
            }
        }
        return size;
    }

    /* 获取文件大小（自动识别单位KB/MB，保留两位小数） */
    public static String getFileSize(File f)
    {
        long l = getSize(f);
        double d = l * 1.0;
        String size;
        // MB is chosen from 1,048,576 bytes up and KB otherwise, so even tiny sizes show in KB.
        // 1536 bytes gives 1.5 and "1.50KB", 2,097,152 bytes gives exactly 2 and "2MB", and 0
        // bytes gives "0KB".
        if ((d / 1024) >= 1024)
        {
            d = d / (1024 * 1024);
            size = "MB";
        } else
        {
            d = d / 1024;
            size = "KB";
        }
        // Whole values print without decimals; other values use #0.00, which rounds to two places.
        int i = (int) d;
        if (d == i)
        {
            size = i + size;
        } else
        {
            DecimalFormat df = new DecimalFormat("#0.00");
            size = df.format(d) + size;
        }
        return size;
    }
}
