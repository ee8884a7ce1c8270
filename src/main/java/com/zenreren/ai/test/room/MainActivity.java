/*
 * The home screen shown after login, with two switchable modules: students (user type 2) get exam
 * appointments and results, and teachers (type 1) get exam tracking and marking. initData copies
 * the logged-in user into Constant, rejects other user types, and reads the start module and
 * target from the intent. initView shows an InitFragment. loadData fetches the system address,
 * then loadScreen removes the InitFragment, starts services, shows the start module and begins
 * listening for module-switch events. Token listeners from TokenManager and WsData send the user
 * to a re-login dialog or log them out.
 */
package com.zenreren.ai.test.room;

import android.content.Intent;
import android.os.Build;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.zenreren.ai.test.base.base.BaseActivity;
import com.zenreren.ai.test.base.base.EventBus;
import com.zenreren.ai.test.base.base.OnTokenLoseCallback;
import com.zenreren.ai.test.base.bean.StuScreen;
import com.zenreren.ai.test.base.bean.WsData;
import com.zenreren.ai.test.base.call.InitSystemInfo;
import com.zenreren.ai.test.base.call.ScreenCall;
import com.zenreren.ai.test.base.lib.Constant;
import com.zenreren.ai.test.base.lib.FileManager;
import com.zenreren.ai.test.base.lib.Global;
import com.zenreren.ai.test.base.lib.ProtectEye;
import com.zenreren.ai.test.base.lib.ToastUtil;
import com.zenreren.ai.test.base.net.OnResultCallback;
import com.zenreren.ai.test.base.view.FitHeightImageView;
import com.zenreren.ai.test.base.widget.EnsureDialog;
import com.zenreren.ai.test.remind.widget.OpenNotification;
import com.zenreren.ai.test.room.call.RefreshPhoto;
import com.zenreren.ai.test.room.widget.InitFragment;
import com.zenreren.ai.test.room.widget.OpenTarget;
import com.zenreren.ai.test.room.widget.ProtectEyeMode;
import com.zenreren.ai.test.student.ui.activity.AppointmentSearchActivity;
import com.zenreren.ai.test.student.ui.activity.ResultSearchActivity;
import com.zenreren.ai.test.student.ui.fragment.AppointmentFragment;
import com.zenreren.ai.test.student.ui.fragment.ResultFragment;
import com.zenreren.ai.test.teacher.ui.activity.MarkSearchActivity;
import com.zenreren.ai.test.teacher.ui.activity.TrackSearchActivity;
import com.zenreren.ai.test.teacher.ui.fragment.MarkScoreFragment;
import com.zenreren.ai.test.teacher.ui.fragment.TrackFragment;
import com.zenreren.ai.test.zmq.TopicManager;
import com.zenreren.cpbase.authentication.base.AddressOperater;
import com.zenreren.cpbase.authentication.base.CurrentUser;
import com.zenreren.cpbase.authentication.base.ExitBack;
import com.zenreren.cpbase.authentication.base.InfoListener;
import com.zenreren.cpbase.authentication.base.LoginBack;
import com.zenreren.cpbase.authentication.base.LoginOperate;
import com.zenreren.cpbase.authentication.base.TokenListener;
import com.zenreren.cpbase.authentication.base.TokenManager;
import com.zenreren.cpk12.umengpush.ws.StewardRemoteUrlUtil;
import com.zenreren.cpk12.umengpush.ws.wsservice.AddressCallback;

public class MainActivity extends BaseActivity implements EventBus.OnEventHandleCallback{

    /**
     * Fragment tags in layout_content: changeState looks these up to choose between adding a
     * fragment for the first time and showing the already added one.
     */
    private static final String FLAG_STU_0 = "stu_0";
    private static final String FLAG_STU_1 = "stu_1";
    private static final String FLAG_TEA_0 = "tea_0";
    private static final String FLAG_TEA_1 = "tea_1";
    private static final String FLAG_INIT = "init";

    /**
     * Retry budget for initStewardRemoteUrl, which decrements before each request and retries on
     * error only while the counter is above zero. From 2: the first call leaves 1, an error
     * retries and leaves 0, and a second error stops, so two attempts in all. The counter is never
     * reset, so a later call, such as the one after a re-login, gets no retry.
     */
    private int mInitStewardRemoteUrlTimes = 2;

    private FitHeightImageView mDecorateIv;
    private ImageView mHeaderIv;
    private View mLeftModuleBtn;
    private View mRightModuleBtn;
    private ImageView mLeftModuleIv;
    private ImageView mRightModuleIv;
    private TextView mLeftModuleTv;
    private TextView mRightModuleTv;

    private LoginOperate mOperate;

    /**
     * Non-null while startup is pending; onClick ignores module and search clicks until loadScreen
     * succeeds and sets this to null.
     */
    private InitFragment mInitFragment;

    //学生
    private AppointmentFragment mAppointmentFragment;
    private ResultFragment mResultFragment;

    //教师
    private TrackFragment mTrackFragment;
    private MarkScoreFragment mMarkScoreFragment;

    /**
     * Module index from the launching intent (0 left, 1 right, -1 none) and the target opened
     * after loading; both are applied only in loadScreen's success path.
     */
    private int mStartModuleState;
    private OpenTarget.Param mStartParam;

    /**
     * mChangeModuleState is the requested module and mLastChangeModuleState the one currently
     * shown; changeState does nothing while they are equal.
     */
    private int mChangeModuleState;
    private int mLastChangeModuleState;


    /**
     * errCode 0 means the account was logged in on another device: an event is posted to the
     * answer screen, then a toast and the re-login dialog follow. errCode 1 logs out, and other
     * codes are ignored. UI work is posted with runOnUiThread.
     */
    private TokenListener tokenListener = new TokenListener() {
        @Override
        public void tokenInvalid(int errCode) {

            if (errCode==0) {
                EventBus.post("TARGET_Examination_AnswerActivity", new EventBus.EventHandle("EVENT_disconnect_when_login_exit"));
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtil.fail("该账号已在其他设备登录");
                        openLoginDialog();
                    }
                });

            }else if(errCode==1){

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        logOut();
                    }
                });
            }

        }
    };


    /**
     * Re-copies CurrentUser into Constant on the UI thread. The header image is not reloaded here.
     */
    private InfoListener infoListener = new InfoListener() {
        @Override
        public void infoRefresh() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        updateUserInfo();

                    }
                });

        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.ai_app_activity_main;
    }

    @Override
    protected int getStatusBarId() {
        return R.id.space_status_bar;
    }

    @Override
    protected void initData() {
        updateUserInfo();
        mOperate = new LoginOperate(this);

        StewardRemoteUrlUtil.handleNotification(this);

        if (Constant.sUserType != 1 && Constant.sUserType != 2) {
            ToastUtil.info("请使用学生或者教师身份登录！");
            mWillContinue = false;
            logOut();
            return;
        }

        Intent intent = getIntent();
        // Defaults to 0, the left module. mStartParam may be null, in which case no start target
        // is opened.
        mStartModuleState = intent.getIntExtra("ModuleState", 0);
        mStartParam = intent.getParcelableExtra("StartParam");

        registerTokenManager();
        StewardRemoteUrlUtil.registerScreensReceiver(this);
    }

    @Override
    protected void findView() {
        mDecorateIv = findViewById(R.id.iv_decorate);
        mHeaderIv = findViewById(R.id.iv_header);
        mLeftModuleBtn = findViewById(R.id.layout_module_left);
        mRightModuleBtn = findViewById(R.id.layout_module_right);
        mLeftModuleIv = findViewById(R.id.iv_module_left);
        mRightModuleIv = findViewById(R.id.iv_module_right);
        mLeftModuleTv = findViewById(R.id.tv_module_left);
        mRightModuleTv = findViewById(R.id.tv_module_right);
    }

    @Override
    protected void initView() {
        super.initView();

        mDecorateIv.setImageSizeScale(720, 441);
        refreshHeader();

        // Only the two module fragments of this user type are created, and neither is added yet:
        // changeState adds each lazily on first use. Until then only the InitFragment fills
        // layout_content.
        if (Constant.sUserType == 2) {
            mAppointmentFragment = new AppointmentFragment();
            mResultFragment = new ResultFragment();
            mLeftModuleTv.setText("我的考试");
            mLeftModuleIv.setImageResource(R.drawable.ai_app_selector_bottom_student_appointment);
            mRightModuleTv.setText("成绩查看");
            mRightModuleIv.setImageResource(R.drawable.ai_app_selector_bottom_student_result);
        } else if (Constant.sUserType == 1) {
            mTrackFragment = new TrackFragment();
            mMarkScoreFragment = new MarkScoreFragment();
            mLeftModuleTv.setText("考试跟踪");
            mLeftModuleIv.setImageResource(R.drawable.ai_app_selector_bottom_student_track);
            mRightModuleTv.setText("阅卷");
            mRightModuleIv.setImageResource(R.drawable.ai_app_selector_bottom_student_appraise);
        } else {
            mWillContinue = false;
            finish();
            return;
        }


        mInitFragment = new InitFragment();
        // Retry resumes from the failed step: without a system address the whole loadData runs
        // again, otherwise only the screen request is repeated.
        mInitFragment.setOnInitTryAgainCallback(new InitFragment.OnInitTryAgainCallback() {
            @Override
            public void onInitTryAgain() {
                if (Constant.sSystemAddress == null) {
                    loadData();
                } else {
                    loadScreen();
                }

            }
        });
        // commitAllowingStateLoss lets the transaction commit even after the activity state was
        // saved, at the cost of not being restored with it.
        getSupportFragmentManager().beginTransaction()
                .add(R.id.layout_content, mInitFragment, FLAG_INIT)
                .commitAllowingStateLoss();
    }

    /**
     * Loads CurrentUser.PhotoPath as a 32dp square bitmap into the header. The same drawable is
     * used as placeholder and error image, so a null or failing URL shows the default header.
     */
    private void refreshHeader() {
        ImageView headerIv = findViewById(R.id.iv_header);
        String photoUrl = CurrentUser.PhotoPath;
        int headerSize = (int) (32 * Constant.DP);
        RequestOptions optionHeader0 = RequestOptions.placeholderOf(R.mipmap.ai_app_ic_header_0)
                .error(R.mipmap.ai_app_ic_header_0)
                .override(headerSize);
        Glide.with(this)
                .setDefaultRequestOptions(optionHeader0)
                .asBitmap()
                .load(photoUrl)
                .into(headerIv);

    }

    @Override
    protected void setListener() {
        mHeaderIv.setOnClickListener(this);
        findViewById(R.id.tv_search).setOnClickListener(this);
        mLeftModuleBtn.setOnClickListener(this);
        mRightModuleBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        Intent intent = null;

        // Handled before the initialization check, so the profile page opens even while startup is
        // still running.
        if (id == R.id.iv_header){
            intent = new Intent(this,PersonActivity.class);
            intent.putExtra("GroupName", CurrentUser.GroupName);
            startActivity(intent);
        }

        //正在初始化，任何点击无效
        if (mInitFragment != null) {
            return;
        }

        // The search page follows user type and the current module. For teachers on the marking
        // module, nothing opens while sMarkSystemAddress is null.
        if (id == R.id.tv_search) {
            if (Constant.sUserType == 2) {
                if (mChangeModuleState == 0) {
                    startActivity(new Intent(this, AppointmentSearchActivity.class));
                } else if (mChangeModuleState == 1) {
                    startActivity(new Intent(this, ResultSearchActivity.class));
                }
            } else {
                if (mChangeModuleState == 0) {
                    startActivity(new Intent(this, TrackSearchActivity.class));
                }else if (mChangeModuleState == 1){
                    if (Constant.sMarkSystemAddress != null) {
                        startActivity(new Intent(this, MarkSearchActivity.class));
                    }
                }
            }
        } else if (id == R.id.layout_module_left) {
            mChangeModuleState = 0;
            changeState();
        } else if (id == R.id.layout_module_right) {
            mChangeModuleState = 1;
            changeState();
        }
    }

    /**
     * Switches the visible module. It marks the chosen button selected, hides the other module's
     * fragment if it was added, then adds or shows the chosen one, each in its own transaction.
     * Values other than 0 and 1 touch no fragment but are still recorded as the last state and
     * still hide the decoration.
     */
    private void changeState() {
        if (mChangeModuleState == mLastChangeModuleState) {
            return;
        }

        if (mChangeModuleState == 0) {
            mLeftModuleIv.setSelected(true);
            mRightModuleIv.setSelected(false);
            mLeftModuleTv.setSelected(true);
            mRightModuleTv.setSelected(false);

            if (Constant.sUserType == 2) {
                // The tag lookup ensures hide is only called on a fragment that was already added.
                if (getSupportFragmentManager().findFragmentByTag(FLAG_STU_1) != null) {
                    getSupportFragmentManager().beginTransaction().hide(mResultFragment).commitAllowingStateLoss();
                }
                if (getSupportFragmentManager().findFragmentByTag(FLAG_STU_0) == null) {
                    getSupportFragmentManager().beginTransaction()
                            .add(R.id.layout_content, mAppointmentFragment, FLAG_STU_0)
                            .commitAllowingStateLoss();
                } else {
                    getSupportFragmentManager().beginTransaction().show(mAppointmentFragment).commitAllowingStateLoss();
                }
            } else {
                if (getSupportFragmentManager().findFragmentByTag(FLAG_TEA_1) != null) {
                    getSupportFragmentManager().beginTransaction().hide(mMarkScoreFragment).commitAllowingStateLoss();
                }
                if (getSupportFragmentManager().findFragmentByTag(FLAG_TEA_0) == null) {
                    getSupportFragmentManager().beginTransaction()
                            .add(R.id.layout_content, mTrackFragment, FLAG_TEA_0)
                            .commitAllowingStateLoss();
                } else {
                    getSupportFragmentManager().beginTransaction().show(mTrackFragment).commitAllowingStateLoss();
                }
            }
        } else if (mChangeModuleState == 1) {
            mLeftModuleIv.setSelected(false);
            mRightModuleIv.setSelected(true);
            mLeftModuleTv.setSelected(false);
            mRightModuleTv.setSelected(true);

            if (Constant.sUserType == 2) {
                if (getSupportFragmentManager().findFragmentByTag(FLAG_STU_0) != null) {
                    getSupportFragmentManager().beginTransaction().hide(mAppointmentFragment).commitAllowingStateLoss();
                }
                if (getSupportFragmentManager().findFragmentByTag(FLAG_STU_1) == null) {
                    getSupportFragmentManager().beginTransaction()
                            .add(R.id.layout_content, mResultFragment, FLAG_STU_1)
                            .commitAllowingStateLoss();
                } else {
                    getSupportFragmentManager().beginTransaction().show(mResultFragment).commitAllowingStateLoss();
                }
            } else {
                if (getSupportFragmentManager().findFragmentByTag(FLAG_TEA_0) != null) {
                    getSupportFragmentManager().beginTransaction().hide(mTrackFragment).commitAllowingStateLoss();
                }
                if (getSupportFragmentManager().findFragmentByTag(FLAG_TEA_1) == null) {
                    getSupportFragmentManager().beginTransaction()
                            .add(R.id.layout_content, mMarkScoreFragment, FLAG_TEA_1)
                            .commitAllowingStateLoss();
                } else {
                    getSupportFragmentManager().beginTransaction().show(mMarkScoreFragment).commitAllowingStateLoss();
                }
            }
        }

        // Recording the shown module makes repeated clicks on the same button no-ops; the
        // decoration image stays hidden once any module is shown.
        mLastChangeModuleState = mChangeModuleState;
        mDecorateIv.setVisibility(View.GONE);
    }

    @Override
    protected void loadData() {
        if (!mWillContinue) {
            return;
        }

        // The base address is stored globally because InitSystemInfo, the steward URL request and
        // the photo refresh all read it.
        Constant.sBaseSystemAddress = new AddressOperater(this).getBaseAddress();

        InitSystemInfo initSystemInfo = new InitSystemInfo();
        // On success the system address is stored before loadScreen runs, because the InitFragment
        // retry decides by whether sSystemAddress is null. isCancel reports cancellation once the
        // activity is finishing.
        initSystemInfo.setCallback(new OnResultCallback<String, String>() {
            @Override
            public void onSuccess(String result, Object extra) {
                Constant.sSystemAddress = result;

                setTokenCallback();

                loadScreen();
            }

            @Override
            public void onFailure(String errorInfo) {
                mInitFragment.setFail();
            }

            @Override
            public boolean isCancel() {
                return isFinishing();
            }
        });
        // The steps below run right after the request is issued, not after it completes.
        initSystemInfo.request(Constant.sBaseSystemAddress);


        //是否打开护眼模式
        ProtectEyeMode.sCanOpen = true;
        // Failures while opening eye protection are printed and ignored, so they never stop
        // loading. sCanOpen stays true until onDestroy.
        try{
            if(ProtectEyeMode.isOpen(getApplicationContext())){
                ProtectEye.open(MainActivity.this);
            }

        }catch (Throwable e){
            e.printStackTrace();
        }


        // Initialized once per process; later loads skip it through isInit.
        if(!FileManager.isInit()){
            FileManager.init(getApplicationContext(),"AiTestRoom");
        }

        checkNotification();
        refreshPhoto();
    }

    private void loadScreen() {
        // On success: the InitFragment is removed and nulled, which enables clicks. Then services
        // start, the start module is shown, and the start target opens when the module is not -1
        // and a parameter exists. Last, OpenTarget's flags are set and module-switch events are
        // registered, so no such event is handled before the screen has loaded.
        new ScreenCall().loadScreen(new OnResultCallback<Void, String>() {
            @Override
            public void onSuccess(Void result, Object extra) {
                getSupportFragmentManager().beginTransaction().remove(mInitFragment).commitAllowingStateLoss();
                mInitFragment = null;

                startService();

                mChangeModuleState = mStartModuleState;
                // -1 never equals 0 or 1, so the first changeState always applies. If the start
                // module is itself -1, the states are equal, changeState returns at once and no
                // module fragment is shown.
                mLastChangeModuleState = -1;
                changeState();
                if (mStartModuleState != -1 && mStartParam != null) {
                    new OpenTarget(mActivity).open(mStartParam);
                }
                OpenTarget.sIsStartRunning = false;
                OpenTarget.sIsInit = true;
                EventBus.register("TARGET_app_MainActivity", MainActivity.this);
            }

            @Override
            public void onFailure(String errorInfo) {
                // Leaves the InitFragment in place and switches it to its failed state, from which
                // the retry callback resumes.
                mInitFragment.setFail();
            }

            @Override
            public boolean isCancel() {
                return isFinishing();
            }
        });

    }

    /**
     * WebSocket token loss is handled like TokenManager's errCode 0, but without the disconnect
     * event and without posting to the UI thread.
     */
    private void setTokenCallback() {
        WsData.setOnTokenLoseCallback(new OnTokenLoseCallback() {
            @Override
            public void onTokenLose() {
                ToastUtil.fail("该账号已在其他设备登录");
                openLoginDialog();
            }
        });
    }

    private void registerTokenManager() {
        TokenManager.getInstance().addTokenListener(tokenListener);
        TokenManager.getInstance().setInfoListener(infoListener);
    }

    private void openLoginDialog() {
            // After a successful login the user info is copied again and the steward URL fetched
            // again; leaving the dialog through exit logs out.
            mOperate.openLoginDialog(new LoginBack() {
                @Override
                public void loginSuccess() {
                    updateUserInfo();
                    initStewardRemoteUrl();
                }
            },false,false,new ExitBack() {
                @Override
                public void exit() {
                    logOut();
                }
            });
    }

    /**
     * Copies the CurrentUser fields into Constant, where the rest of the app reads them (GradeID
     * and GradeName become the class id and name). It must run again after every change to
     * CurrentUser.
     */
    private void updateUserInfo() {
        Constant.sToken = CurrentUser.Token;
        Constant.sUserType = CurrentUser.UserType;
        Constant.sUserID = CurrentUser.UserID;
        Constant.sUserName = CurrentUser.UserName;
        Constant.sPhotoPath = CurrentUser.PhotoPath;
        Constant.sClassId = CurrentUser.GradeID;
        Constant.sClassName = CurrentUser.GradeName;
        Constant.sSex = CurrentUser.Gender;
        Constant.sSchoolId = CurrentUser.SchoolID;
    }

    /**
     * Clears the login and opens the login screen before exiting the app. On Android 10 (Q) and
     * later the exit is delayed by 1000 ms; earlier versions exit at once.
     */
    private void logOut() {
        mOperate.logOut();

        mOperate.goToLoginActivity(mActivity);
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

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Runs only for students, the only users for whom startService launches TopicManager.
        stopService();

        // Resets the OpenTarget flags and unregisters from EventBus, reversing what loadScreen set
        // on success.
        OpenTarget.sIsStartRunning = false;
        OpenTarget.sIsInit = false;
        EventBus.unregister("TARGET_app_MainActivity", this);

        StewardRemoteUrlUtil.unRegisterScreensReceiver(this);

        // 注销TokenManager
        TokenManager.getInstance().removeTokenListener(tokenListener);
        // Clears the info listener set in registerTokenManager, so TokenManager no longer calls
        // back into this activity.
        TokenManager.getInstance().setInfoListener(null);

        // mOperate is created only in initData, so it is null-checked here.
        if (mOperate!=null){
            mOperate.stopService();
        }

        ProtectEyeMode.sCanOpen = false;
    }

    @Override
    public boolean isEventAlive() {
        return !isFinishing();
    }

    @Override
    public EventBus.EventHandle onEventHandle(EventBus.EventHandle eventHandle) {
        // The event's extra must be an Integer module index: any other type throws
        // ClassCastException, and null throws NullPointerException on unboxing.
        mChangeModuleState = (int) eventHandle.extra;
        changeState();
        return null;
    }

    private void startService() {
        // Only students start TopicManager. The topic is "student\" followed by the user id, and
        // the MQ address comes from StuScreen.sScreen, which loadScreen's success path runs after.
        // Every user then fetches the steward URL.
        if (Constant.sUserType == 2) {
            Intent intent = new Intent(mActivity, TopicManager.class);
            intent.putExtra("IsStu", true);
            intent.putExtra("Topic", "student\\" + CurrentUser.UserID);
            intent.putExtra("Addr", StuScreen.sScreen.getServerAddr().getMQAddr());
            startService(intent);
        }

        initStewardRemoteUrl();
    }

    private void stopService() {
        if (Constant.sUserType == 2) {
            Intent intent = new Intent(MainActivity.this, TopicManager.class);
            // A Flag of -1 is sent to TopicManager through startService instead of stopping the
            // service directly.
            intent.putExtra("Flag", -1);
            startService(intent);
        }
    }

    /**
     * 初始化推送url
     */

    private void initStewardRemoteUrl() {
        mInitStewardRemoteUrlTimes--;
        // Uses the base address stored by loadData.
        StewardRemoteUrlUtil.getInstance(this).getRemoteStewardUrl(this, Constant.sBaseSystemAddress, new AddressCallback() {
            @Override
            public void onSuccess(String s) {
                // Stored globally for other code to read.
                Constant.sStewardRemoteUrl = s;
            }

            @Override
            public void onError(Exception e) {
                // Retries only while the budget in mInitStewardRemoteUrlTimes lasts.
                if (mInitStewardRemoteUrlTimes > 0) {
                    initStewardRemoteUrl();
                }
            }
        });
    }

    private void checkNotification() {
        // If notifications are disabled, a dialog with a role-specific message opens the system
        // notification settings through its right button; the left button only closes it.
        boolean b = OpenNotification.areNotificationsEnabled(getApplicationContext());
        if (!b) {
            String message;
            if (1 == Constant.sUserType) {
                message = "亲，开启允许通知权限，考务通知更及时哦~";
            } else {
                message = "亲，开启允许通知权限，考试通知更及时哦~";
            }
            EnsureDialog ensureDialog = new EnsureDialog.Builder(mActivity)
                    .setCancelable(true)
                    .setMsg(message)
                    .setLeft("暂不开启")
                    .setRight("去开启")
                    .build();
            ensureDialog.setOnEnsureListener(new EnsureDialog.OnEnsureListener() {
                @Override
                public void onRight() {
                    OpenNotification.startNotificationSetting(mActivity);
                }

                @Override
                public void onLeft() {

                }
            });
            ensureDialog.show();
        }
    }

    private  void refreshPhoto() {
        // Requests the current photo path with the base address and token. On success both
        // CurrentUser and Constant are updated before the header reloads; failures leave the old
        // header.
        RefreshPhoto refreshPhoto = new RefreshPhoto();
        refreshPhoto.setCallback(new OnResultCallback<String, String>() {
            @Override
            public void onSuccess(String photoPath, Object extra) {
                CurrentUser.PhotoPath = photoPath;
                Constant.sPhotoPath = CurrentUser.PhotoPath;
                refreshHeader();
            }

            // Stops callbacks once the activity is finishing.
            @Override
            public boolean isCancel() {
                // Cancelled once the activity is finishing, so the header is not refreshed after
                // it has gone.
                return isFinishing();
            }

            @Override
            public void onFailure(String errorInfo) {
            }
        });
        refreshPhoto.request(Constant.sBaseSystemAddress, Constant.sToken);
    }
}
