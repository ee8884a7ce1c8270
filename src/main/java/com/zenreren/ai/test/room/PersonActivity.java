/*
 * Shows the signed-in user's profile and handles five actions: opening the about screen, an update
 * check with download and install, cache size display and clearing, an eye-protection switch, and
 * logout. initData builds the non-cancelable load dialog that the listeners and click handlers
 * later show while timed or background steps run. Background work goes through Global.submit and
 * returns to the UI through Global.runOnUiThread, while fixed pauses use Global.postDelay. The
 * update path keeps the download URL in mRemote and, when install permission must be requested
 * first, the APK path in mInstallPath, which the permission and activity result callbacks read
 * back to resume the install.
 */
package com.zenreren.ai.test.room;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.zenreren.ai.test.base.base.BaseUiActivity;
import com.zenreren.ai.test.base.bean.StuScreen;
import com.zenreren.ai.test.base.bean.TeaScreen;
import com.zenreren.ai.test.base.lib.Constant;
import com.zenreren.ai.test.base.lib.FileManager;
import com.zenreren.ai.test.base.lib.Global;
import com.zenreren.ai.test.base.lib.NetworkState;
import com.zenreren.ai.test.base.lib.ProtectEye;
import com.zenreren.ai.test.base.lib.TimerMonitor;
import com.zenreren.ai.test.base.lib.ToastUtil;
import com.zenreren.ai.test.base.lib.Util;
import com.zenreren.ai.test.base.lib.permission.PermissionsManager;
import com.zenreren.ai.test.base.lib.permission.PermissionsResultAction;
import com.zenreren.ai.test.base.net.http.HttpDownload;
import com.zenreren.ai.test.base.view.FitHeightImageView;
import com.zenreren.ai.test.base.view.RoundImageView;
import com.zenreren.ai.test.base.widget.EnsureDialog;
import com.zenreren.ai.test.base.widget.LoadDialog;
import com.zenreren.ai.test.room.widget.ProtectEyeMode;
import com.zenreren.cpbase.authentication.base.LoginOperate;
import com.zenreren.cpk12.umengpush.ws.StewardRemoteUrlUtil;

import java.io.File;
import java.text.DecimalFormat;
import java.util.Arrays;

/**
 * 个人中心
 */

public class PersonActivity extends BaseUiActivity {

    //安装未知来源应用请求码
    private static final int INSTALL_PACKAGES_REQUEST_CODE = 30000;
    /**
     * Request code for the system settings screen that lets the user allow installs from this app;
     * its result retries the install.
     */
    private static final int GET_UNKNOWN_APP_SOURCES = 40000;

    /**
     * Top-level entries of the app data directory that both the cache size count and cache
     * clearing skip entirely.
     */
    private static final String[] FILTER = {"lib"};
    /**
     * Files inside shared_prefs that are kept: they are subtracted from the reported size and
     * never deleted.
     */
    private static final String[] FILTER_FILE = {"navigation.xml", "privacy_protect.xml", "protect_eye.xml"};

    /**
     * Group name from the launching intent, shown only for user types other than 2 and 3.
     */
    private String mGroupName;

    private FitHeightImageView mPersonIv;
    private RoundImageView mHeaderIv;
    private TextView mNameTv;
    private TextView mMsgTv;
    private TextView mCacheTv;
    private Switch mSwitch;

    private LoadDialog mLoadDialog;

    //远程安装包地址
    private String mRemote;
    //本地安装包地址
    private String mInstallPath;

    /**
     * These confirmation dialogs are built on first use and reused on later clicks.
     */
    private EnsureDialog mUpdateDialog;
    private EnsureDialog mLogOutDialog;
    private EnsureDialog mClearDialog;

    /**
     * Attempt budget for unregistering the device token on logout; each call decrements it before
     * the request, so there are at most two attempts before logging out anyway.
     */
    private int mDeleteStewardRemoteUrlTimes = 2;

    @Override
    protected int getLayoutId() {
        return R.layout.ai_app_activity_person;
    }

    @Override
    protected void initData() {
        mGroupName = getIntent().getStringExtra("GroupName");

        // Not cancelable, so the user cannot dismiss it while a timed or background step is still
        // running.
        mLoadDialog = new LoadDialog.Builder(this)
                .setCancelable(false)
                .build();
    }

    @Override
    protected void findView() {
        super.findView();

        mPersonIv = (FitHeightImageView) findViewById(R.id.iv_person);
        mHeaderIv = (RoundImageView) findViewById(R.id.iv_header);
        mNameTv = (TextView) findViewById(R.id.tv_name);
        mMsgTv = (TextView) findViewById(R.id.tv_msg);
        mCacheTv = (TextView) findViewById(R.id.tv_cache);
        mSwitch = (Switch) findViewById(R.id.switch_eye);
    }

    @Override
    protected void initView() {
        super.initView();

        setTitleTv("个人中心");

        mPersonIv.setImageSizeScale(720, 382);
        mHeaderIv.setHasCircle(false);

        // 68 dp in pixels; Glide loads the header bitmap at this size and shows the default header
        // image while loading or on error.
        int size = (int) (68 * Constant.DP);
        RequestOptions options = RequestOptions
                .placeholderOf(R.mipmap.ai_app_ic_header_1)
                .error(R.mipmap.ai_app_ic_header_1)
                .override(size);
        Glide.with(this)
                .setDefaultRequestOptions(options)
                .asBitmap()
                .load(Constant.sPhotoPath)
                .into(mHeaderIv);

        mNameTv.setText(Constant.sUserName);

        // Type 2 shows a student number, type 3 a parent number, and any other type shows the
        // group name, or 其他 when none was passed.
        if (Constant.sUserType == 2) {
            mMsgTv.setText("学号: " + Constant.sUserID);
        } else if (Constant.sUserType == 3) {
            mMsgTv.setText("家长编号: " + Constant.sUserID);
        } else {
            if (!TextUtils.isEmpty(mGroupName)) {
                mMsgTv.setText(mGroupName);
            } else {
                mMsgTv.setText("其他");
            }
        }

        // Counts in the background and fills the cache label when done.
        setCacheSize();

        //初始化护眼模式
        mSwitch.setChecked(ProtectEyeMode.isOpen(getApplicationContext()));
    }

    @Override
    protected void setListener() {
        super.setListener();

        mSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            // Keeps a reference to this listener so the nested callbacks below can reattach it
            // after it has been detached.
            CompoundButton.OnCheckedChangeListener listener = this;

            @Override
            public void onCheckedChanged(CompoundButton buttonView, final boolean isChecked) {
                // The load dialog stays up for the 2000 ms delay before the mode is actually
                // changed.
                if (isChecked) {
                    mLoadDialog.setMsg("正在打开...");
                } else {
                    mLoadDialog.setMsg("正在关闭...");
                }
                mLoadDialog.show();

                Global.postDelay(new Runnable() {

                    @Override
                    public void run() {
                        if (isChecked) {
                            // A true result is treated as overlay permission already granted and
                            // the mode is saved right away. When the callback reports canDraw, it
                            // saves the mode and checks the switch, and in either case it
                            // reattaches the listener that the else branch removed.
                            boolean result = ProtectEye.open(mActivity, new ProtectEye.OnCanDrawOverlaysCallback() {
                                @Override
                                public void canDrawOverlays(boolean canDraw) {
                                    if (canDraw) {
                                        ProtectEyeMode.change(getApplicationContext(), true);
                                        mSwitch.setChecked(true);
                                    }
                                    mSwitch.setOnCheckedChangeListener(listener);
                                }
                            });
                            if (result) {
                                //已有权限
                                ProtectEyeMode.change(getApplicationContext(), true);
                            } else {
                                // The listener is removed before unchecking so that reverting the
                                // switch does not run the close branch; it stays detached until
                                // the callback above reattaches it.
                                mSwitch.setOnCheckedChangeListener(null);
                                mSwitch.setChecked(false);
                            }
                        } else {
                            ProtectEye.close(getApplicationContext());
                            ProtectEyeMode.change(getApplicationContext(), false);
                        }

                        // Dismissed on every branch once the change has been applied or reverted.
                        mLoadDialog.dismiss();
                    }

                }, 2000);
            }

        });
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        switch (v.getId()) {

            case R.id.layout_system:
                Intent intent = new Intent(this, AboutActivity.class);
                startActivity(intent);
                break;

            case R.id.layout_update:
                // Type 2 takes the APK address from the student screen data and type 1 from the
                // teacher screen; other types get unknown, which isNewVersion cannot parse and so
                // treats as already current.
                if (Constant.sUserType == 2) {
                    mRemote = StuScreen.sScreen.getServerAddr().getApkVersion();
                } else if (Constant.sUserType == 1) {
                    mRemote = TeaScreen.sScreen.getServerAddr().getApkVersion();
                } else {
                    //其他身份没有安装包地址
                    mRemote = "unknown";
                }

                mLoadDialog.setMsg("正在检查版本...");
                mLoadDialog.show();

                // After a 2000 ms pause the version check runs and the loading message is removed.
                Global.postDelay(new Runnable() {

                    @Override
                    public void run() {
                        mLoadDialog.dismiss();

                        // A true result means the local build is current, so this path only shows
                        // a toast.
                        if (isNewVersion(mRemote)) {
                            ToastUtil.info("已是最新版本");
                            return;
                        }

                        if (mUpdateDialog == null) {
                            mUpdateDialog = new EnsureDialog.Builder(mActivity)
                                    .setMsg("发现新版本，确定要更新应用吗？")
                                    .setLeft("取消")
                                    .setRight("确定")
                                    .build();
                            mUpdateDialog.setOnEnsureListener(new EnsureDialog.OnEnsureListener() {

                                @Override
                                public void onRight() {
                                    // The download writes to external storage, so update only runs
                                    // once write permission is granted; the result comes back
                                    // through onRequestPermissionsResult, which forwards it to
                                    // PermissionsManager.
                                    PermissionsManager.getInstance()
                                            .requestPermissionsIfNecessaryForResult(
                                                    mActivity,
                                                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                                    new PermissionsResultAction() {

                                                        @Override
                                                        public void onGranted() {
                                                            update();
                                                        }

                                                        @Override
                                                        public void onDenied(String permission) {
                                                            ToastUtil.warning("请允许文件读写权限");
                                                        }

                                                    }
                                            );
                                }

                                @Override
                                public void onLeft() {

                                }

                            });
                        }
                        mUpdateDialog.show();
                    }

                }, 2000);

                break;

            case R.id.layout_clear:
                if (mClearDialog == null) {
                    mClearDialog = new EnsureDialog.Builder(this)
                            .setMsg("确定要清空缓存吗？")
                            .setLeft("取消")
                            .setRight("确定")
                            .build();
                    mClearDialog.setOnEnsureListener(new EnsureDialog.OnEnsureListener() {

                        @Override
                        public void onRight() {
                            clearCache();
                        }

                        @Override
                        public void onLeft() {

                        }

                    });
                }
                mClearDialog.show();
                break;

            case R.id.layout_eye:
                //点击整行时切换护眼模式开关
                mSwitch.performClick();
                break;

            case R.id.tv_exit:
                //退出登录
                if (mLogOutDialog == null) {
                    mLogOutDialog = new EnsureDialog.Builder(this)
                            .setMsg("你确定要退出登录吗？")
                            .setLeft("我再想想")
                            .setRight("我意已决")
                            .build();
                    mLogOutDialog.setOnEnsureListener(new EnsureDialog.OnEnsureListener() {

                        @Override
                        public void onRight() {
                            logOut();
                        }

                        @Override
                        public void onLeft() {

                        }

                    });
                }
                mLogOutDialog.show();
                break;

            default:
                break;
        }
    }

    private void logOut() {
        // With no stored steward URL there is nothing to unregister and logout is immediate;
        // otherwise unregistering runs first and calls out when it succeeds or runs out of
        // attempts.
        if (Constant.sStewardRemoteUrl == null) {
            out();
        } else {
            deleteStewardRemoteUrl();
        }

        try {
            // Runs right after logout has been started, possibly still pending on the unregister
            // request; any error while turning eye protection off is caught and printed so it
            // cannot interrupt logout.
            if (ProtectEyeMode.isOpen(getApplicationContext())) {
                //切换成日间模式
                ProtectEye.close(getApplicationContext());
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    private void deleteStewardRemoteUrl() {
        mLoadDialog.setMsg("请稍后...");
        mLoadDialog.show();

        // Decremented before the request, so with the starting value of 2 a first failure retries
        // once and a second failure goes on to out.
        mDeleteStewardRemoteUrlTimes--;

        StewardRemoteUrlUtil.getInstance(this).deleteDeviceToken(new StewardRemoteUrlUtil.OnSuccessAndFailListener() {
            @Override
            public void status(boolean state) {
                if (state) {
                    // Cleared so a later logout skips unregistering.
                    Constant.sStewardRemoteUrl = null;

                    mLoadDialog.dismiss();

                    out();
                } else {
                    if (mDeleteStewardRemoteUrlTimes > 0) {
                        deleteStewardRemoteUrl();
                    } else {
                        mLoadDialog.dismiss();

                        out();
                    }
                }
            }
        });
    }

    /**
     * Clears login state, opens the login screen, then exits the app; on Android 10 and later the
     * exit comes 1000 ms after the login screen is started instead of at once.
     */
    private void out() {
        LoginOperate operate = new LoginOperate(mActivity);
        operate.logOut();
        operate.goToLoginActivity(mActivity);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            Global.postDelay(new Runnable() {

                @Override
                public void run() {
                    AiApp.exitApp();
                }

            }, 1000);
        } else {
            AiApp.exitApp();
        }
    }

    /**
     * Returns true when the local build counts as current. The remote version is the text between
     * the last underscore and the last dot, with its dots removed: name_1.0.3.apk gives 103, below
     * the local 202, so true. Any parse failure gives 0 and also true; for example, unknown has
     * neither character, so substring(0, -1) throws. Only a remote number above 202 yields false.
     */
    private boolean isNewVersion(String remote) {
        boolean result;

        int remoteVersion;
        // AiApp_TestSys_Android_100_201223.apk

        try {
            String str1 = remote.substring(remote.lastIndexOf("_") + 1, remote.lastIndexOf("."));
            remoteVersion = Integer.parseInt(str1.replaceAll("\\.", ""));
        } catch (Exception e) {
            e.printStackTrace();
            remoteVersion = 0;
        }

        int localVersion = 202;
        if (localVersion < remoteVersion) {
            //false:不是最新版，true:是最新版
            result = false;
        } else {
            result = true;
        }

        return result;
    }

    /**
     * Requires a network connection; file setup and the download run on a background thread.
     */
    private void update() {
        if (!NetworkState.hasNetwork(getApplicationContext())) {
            ToastUtil.info("没有网络连接，请检查网络设置");
            return;
        }

        Global.submit(new Runnable() {

            @Override
            public void run() {
                // The local name is the part of the URL after the last slash, stored in a cache
                // folder under FileManager's root directory.
                String filename = mRemote.substring(mRemote.lastIndexOf("/") + 1);
                final File dir = FileManager.getDir(FileManager.getRootDir(), "cache");
                final File file = FileManager.getFile(dir, filename);
                // Any earlier file with that name is deleted first so the download starts from an
                // empty file.
                FileManager.deleteFile(file);

                HttpDownload download = new HttpDownload();
                download.setOnDownloadListener(new HttpDownload.OnDownloadListener() {

                    // Shared by the callbacks: progress is written by onDownloading and read on
                    // each monitor tick, which copies it into the dialog instead of updating the
                    // dialog for every chunk; volatile makes the latest write visible to the
                    // monitor's read.
                    TimerMonitor monitor;
                    volatile String progress;

                    @Override
                    public void onStart(long offset, long total) {
                        Global.runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                progress = "已完成0%";
                                // Created only once and started again on each onStart.
                                if (monitor == null) {
                                    monitor = new TimerMonitor(new TimerMonitor.OnScheduleCallback() {

                                        @Override
                                        public void onSchedule() {
                                            mLoadDialog.setMsg(progress);
                                        }

                                    });
                                }
                                monitor.start();
                                mLoadDialog.setMsg(progress);
                                mLoadDialog.show();
                            }

                        });

                    }

                    @Override
                    public void onDownloading(long offset, long total) {
                        // Casting to double avoids integer division, which would give 0 until the
                        // end; for example, offset 512 of total 2048 gives 100 × 512 / 2048 = 25
                        // before one-decimal formatting.
                        progress = "已完成" + Util.format1point(100 * (double) offset / total) + "%";
                    }

                    @Override
                    public void onCompleted(long offset, long total) {
                        Global.runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                // monitor is created in onStart's posted runnable, so this stop
                                // call, like the one in onFail, expects that runnable to have run
                                // first.
                                monitor.stop();
                                mLoadDialog.setMsg("已完成100%");
                                mLoadDialog.dismiss();

                                ToastUtil.complete("下载安装包完成，正在进入安装...");
                                // install checks the file and its signature before anything is
                                // launched.
                                install(file);
                            }

                        });
                    }

                    @Override
                    public void onFail(String message) {
                        Global.runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                monitor.stop();
                                mLoadDialog.dismiss();
                                ToastUtil.fail("下载安装包出错");
                            }

                        });
                    }

                });
                download.download(mRemote, file);

            }

        });

    }

    private void install(File file) {
        // The file must exist, be a regular non-empty file and carry the same signing certificates
        // as this app; otherwise the user is told to download again.
        if (file.exists() && file.isFile() && file.length() > 0 && hasSameSignature(file.getAbsolutePath())) {
            String srcFile = file.getAbsolutePath();

            // On Android 8.0 and later the app may only launch an install once the user allows it;
            // until then the path is saved in mInstallPath so the permission callback can resume.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                boolean installAllowed = getPackageManager().canRequestPackageInstalls();
                if (installAllowed) {
                    installApk(srcFile);
                } else {
                    mInstallPath = srcFile;
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.REQUEST_INSTALL_PACKAGES}, INSTALL_PACKAGES_REQUEST_CODE);
                }
            } else {
                installApk(srcFile);
            }
        } else {
            ToastUtil.fail("安装包出错，请重新下载");
        }
    }

    private boolean hasSameSignature(String archivePath) {
        try {
            PackageManager pm = getPackageManager();
            PackageInfo archive = pm.getPackageArchiveInfo(archivePath, PackageManager.GET_SIGNATURES);
            PackageInfo self = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            // Requires at least one signature in the archive and an element-by-element match with
            // the installed app's signatures; any exception, such as an unreadable archive, counts
            // as a mismatch.
            return archive != null && archive.signatures != null && archive.signatures.length > 0
                    && Arrays.equals(archive.signatures, self.signatures);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Forwarded so PermissionsManager can run its pending action, such as the write-permission
        // request made before update.
        PermissionsManager.getInstance().notifyPermissionsChange(permissions, grantResults);

        if (requestCode == INSTALL_PACKAGES_REQUEST_CODE) {
            // A grant resumes the saved install; a denial on Android 8.0 and later opens the
            // system screen for allowing installs from unknown sources.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                //重新执行安装操作
                installApk(mInstallPath);
            } else if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                startActivityForResult(new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES), GET_UNKNOWN_APP_SOURCES);
            }
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The install is attempted again with the saved path whatever resultCode the settings
        // screen returns.
        if (requestCode == GET_UNKNOWN_APP_SOURCES) {
            //安装应用
            installApk(mInstallPath);
        }

        // Every result, including the install one, is also passed to ProtectEye with its request
        // code.
        ProtectEye.onActivityResult(this, requestCode);
    }

    private void installApk(String filePath) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // NEW_TASK starts the installer in its own task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        //判断是否是AndroidN以及更高的版本
        if (Build.VERSION.SDK_INT >= 24) {
            File apkFile = new File(filePath);
            Uri contentUri = FileProvider.getUriForFile(
                    this,
                    "com.zenreren.ai.test.room.fp",
                    apkFile);
            intent.setDataAndType(contentUri, "application/vnd.android.package-archive");
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            intent.setDataAndType(Uri.parse("file://" + filePath), "application/vnd.android.package-archive");
        }
        startActivity(intent);
    }

    /**
     * Adds up the data directory except lib, minus the kept shared_prefs files, plus each non-file
     * entry in FileManager's root directory. Totals under 1024 KB are shown in KB and larger ones
     * in MB, with two decimals unless the number is whole: 1536 bytes shows 1.50KB, 2097152 bytes
     * shows 2MB, and zero shows 0MB.
     */
    private void setCacheSize() {
        Global.submit(new Runnable() {

            @Override
            public void run() {
                long size = 0;

                File[] files = new File(getApplicationInfo().dataDir).listFiles();
                for (int i = 0; i < files.length; i++) {
                    String name = files[i].getName();

                    boolean isFilter = false;
                    for (int j = 0; j < FILTER.length; j++) {
                        if (FILTER[j].equals(name)) {
                            isFilter = true;
                            break;
                        }
                    }

                    if (isFilter) {
                        continue;
                    }

                    size += FileManager.getSize(files[i]);

                    //"shared_prefs"中保留的配置不计入缓存
                    if (name.equals("shared_prefs")) {
                        for (int j = 0; j < FILTER_FILE.length; j++) {
                            // Subtracted after the whole folder was counted, so the kept files
                            // drop out of the total.
                            size -= FileManager.getSize(new File(files[i], FILTER_FILE[j]));
                        }
                    }
                }

                // Only non-file entries are counted here; loose files in the root directory are
                // neither counted nor cleared.
                files = FileManager.getRootDir().listFiles();
                for (int i = 0; i < files.length; i++) {
                    if (!files[i].isFile()) {
                        size += FileManager.getSize(files[i]);
                    }
                }

                if (size == 0) {
                    Global.runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            mCacheTv.setText("0MB");
                        }

                    });

                    return;
                }

                String unit = "KB";
                double number = 1.0 * size / 1024;
                if (number >= 1024) {
                    unit = "MB";
                    number = 1.0 * size / (1024 * 1024);
                }

                final String cacheStr;
                // Whole numbers are shown without decimals.
                if (number == (int) number) {
                    cacheStr = (int) number + unit;
                } else {
                    DecimalFormat format = new DecimalFormat("#0.00");
                    cacheStr = format.format(number) + unit;
                }

                Global.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        mCacheTv.setText(cacheStr);
                    }

                });

            }

        });
    }

    /**
     * Deletes what setCacheSize counts, working on a background thread: everything in the data
     * directory except lib and the kept shared_prefs files, plus every non-file entry under
     * FileManager's root, then shows 0MB.
     */
    private void clearCache() {
        Global.submit(new Runnable() {

            @Override
            public void run() {
                File[] files = new File(getApplicationInfo().dataDir).listFiles();
                for (int i = 0; i < files.length; i++) {
                    String name = files[i].getName();

                    boolean isFilter = false;
                    for (int j = 0; j < FILTER.length; j++) {
                        if (FILTER[j].equals(name)) {
                            isFilter = true;
                            break;
                        }
                    }

                    if (isFilter) {
                        continue;
                    }

                    //"shared_prefs"中保留的配置不删除
                    if (name.equals("shared_prefs")) {
                        // Only the entries inside shared_prefs are deleted, so the folder itself
                        // and the three kept files remain.
                        File[] prefs = files[i].listFiles();
                        for (int j = 0; j < prefs.length; j++) {
                            name = prefs[j].getName();

                            isFilter = false;
                            for (int k = 0; k < FILTER_FILE.length; k++) {
                                if (name.equals(FILTER_FILE[k])) {
                                    isFilter = true;
                                    break;
                                }
                            }

                            if (!isFilter) {
                                //删除文件
                                FileManager.deleteFile(prefs[j]);
                            }
                        }

                    } else {
                        FileManager.deleteFile(files[i]);
                    }

                }

                // This includes the cache folder that update downloads into, so clearing also
                // removes a downloaded APK.
                files = FileManager.getRootDir().listFiles();
                for (int i = 0; i < files.length; i++) {
                    if (!files[i].isFile()) {
                        FileManager.deleteFile(files[i]);
                    }
                }

                Global.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        // The label is set directly without recounting the directories.
                        mCacheTv.setText("0MB");
                    }

                });

            }

        });
    }

}
