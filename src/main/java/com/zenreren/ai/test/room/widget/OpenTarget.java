/*
 * Routes an incoming message string to the screen it names: a test appointment, a paper or result
 * page, or a module of the main screen. open(String) checks the static busy flags, takes the third
 * "%@%" part of online text, and hands decoding to Global.submit. The resulting Param returns
 * through Global.runOnUiThread. There it is passed either to start, for a cold launch, or to
 * open(Param). The static flags are shared by all instances: they block overlapping messages and
 * tell whether the main screen already exists. finish() closes the host activity only when the
 * constructor asked for it.
 */
package com.zenreren.ai.test.room.widget;

import android.app.Activity;
import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zenreren.ai.test.base.base.EventBus;
import com.zenreren.ai.test.base.lib.Base64DecoderUtil;
import com.zenreren.ai.test.base.lib.Constant;
import com.zenreren.ai.test.base.lib.EncryptUtil;
import com.zenreren.ai.test.base.lib.Global;
import com.zenreren.ai.test.base.lib.NetworkState;
import com.zenreren.ai.test.base.lib.ToastUtil;
import com.zenreren.ai.test.base.net.OnResultCallback;
import com.zenreren.ai.test.base.widget.LoadDialog;
import com.zenreren.ai.test.room.AiApp;
import com.zenreren.ai.test.room.MainActivity;
import com.zenreren.ai.test.student.bean.TestBaseInfo;
import com.zenreren.ai.test.student.call.GetAStudentOrderInfo;
import com.zenreren.ai.test.student.ui.activity.AppointmentActivity;
import com.zenreren.ai.test.subject.ui.StuResultDetailActivity;
import com.zenreren.ai.test.teacher.ui.activity.ResultActivity;

import java.util.ArrayList;

/**
 * 功能：打开推荐页、测试页、结果页，通知主页
 */
public class OpenTarget {
    private static final String TAG = OpenTarget.class.getName();
    private Activity mActivity;
    private LoadDialog mLoadDialog;
    /**
     * When true, the text is decoded as given, without the three-part split, and openSpecial does
     * nothing.
     */
    private boolean mIsOffline;
    /**
     * Together with mIsUmStart, decides whether finish() closes the host activity.
     */
    private boolean mShouldFinishActivity;
    /**
     * When true, parsed messages go through start instead of open(Param), and finish() always
     * closes the host activity.
     */
    private boolean mIsUmStart;

    /**
     * Static and shared by every instance; when false, home-bound types end in finish() and start
     * launches MainActivity instead of dispatching.
     */
    public static boolean sIsInit;
    /**
     * Set by start when it launches MainActivity; while true, open(String) rejects every message,
     * and this class never clears it.
     */
    public static boolean sIsStartRunning;

    /**
     * Held from the entry check in open(String) until dispatch finishes on the UI thread, so only
     * one message is handled at a time.
     */
    private static boolean sIsRunning;

    /**
     * Defaults: dispatch through open(Param), online split applied, and finish() never closes the
     * host.
     */
    public OpenTarget(Activity activity) {
        this(activity, false, false, false);
    }

    public OpenTarget(Activity activity, boolean isUmStart, boolean isOffline, boolean shouldFinishActivity) {
        this.mActivity = activity;
        this.mIsUmStart = isUmStart;
        this.mIsOffline = isOffline;
        this.mShouldFinishActivity = shouldFinishActivity;
        this.mLoadDialog = new LoadDialog.Builder(activity).setCancelable(false).build();
    }

    /**
     * Example: online text "a%@%b%@%c" keeps "c" for decoding, while "a%@%b" has two parts and is
     * dropped with the flag reset.
     */
    public void open(String routerText) {
        if (sIsRunning || sIsStartRunning) {
            Log.e(TAG, "启动中，不允许打开其他消息");
            return;
        }
        // Raised before any branch, so each return path below must clear it, including the
        // asynchronous one after dispatch.
        sIsRunning = true;
        if (TextUtils.isEmpty(routerText)) {
            Log.e(TAG, "");
            openSpecial();
            sIsRunning = false;
        } else {
            if (!this.mIsOffline) {
                String[] msgs = routerText.split("%@%");
                if (msgs.length != 3) {
                    Log.e(TAG, "");
                    sIsRunning = false;
                    return;
                }

                routerText = msgs[2];
            }

            // Final copy so the background Runnable can read the chosen text.
            final String p = routerText;
            Global.submit(new Runnable() {
                @Override
                public void run() {
                    // A message that cannot be read is the error type, so the running flag is reset.
                    Param parsed = new Param();
                    try {
                        parsed = parse(p);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // If parse threw, this is still the default Param with type -1.
                    final Param param = parsed;
                    Global.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (param.type == -1) {
                                Log.e(TAG, "");
                                sIsRunning = false;
                            } else {
                                if (mIsUmStart) {
                                    start(param);
                                } else {
                                    open(param);
                                }

                                // Cleared only after start or open(Param) has returned, so any
                                // activity launch has already been requested.
                                sIsRunning = false;
                            }
                        }
                    });
                }
            });
        }
    }

    /**
     * 特殊情况打开
     */
    private void openSpecial() {
        // Applies only to user type 1 when online; type 300 then opens main module 1 if sIsInit,
        // otherwise finish().
        if (Constant.sUserType == 1 && !this.mIsOffline) {
            Param param = new Param();
            param.type = 300;
            this.open(param);
        }
    }

    /**
     * 被召回或者互动课堂，进入到首页
     * 被推荐或者看成绩，测试页或者结果页
     *
     * @param param 跳转参数
     */
    public void open(Param param) {
        // Types 30, 300 and 400 open main module 1, and types 40, 100 and 150 open module 0. For
        // type 10, index 1 of the list is the jumpTarget from parse, and "0" opens the test
        // appointment.
        switch (param.type) {
            case 10:  //推荐测试
                String state = param.param.get(1);
                if (TextUtils.equals(state, "0")) {
                    openTest(param);
                } else {
                    finish();
                }

                // Posted whatever the state was, so an existing appointment list can react.
                if (sIsInit) {
                    EventBus.post("TARGET_Student_AppointmentFragment");
                }
                break;
            case 20: //试卷结果
                openPaper(param);
                finish();
                break;
            case 30: //停止作答
            case 300:    //互动课堂
            case 400:    //弹出框消息，打开消息列表
                if (sIsInit) {
                    backMain(1, param);
                } else {
                    finish();
                }
                break;
            case 40: //召回
            case 100: //推荐首页
            case 150: //消息列表
                if (sIsInit) {
                    backMain(0, param);
                } else {
                    finish();
                }
                break;
            case 200: //测试结果
                lookResult(param);
                finish();
                break;
            // Error type and unknown types only close the host when finishing is enabled.
            case -1: //错误
            default:
                finish();
                break;
        }
    }

    /**
     * 返回首页
     *
     * @param moduleState 首页模块
     */
    private void backMain(int moduleState, Param param) {
        // If MainActivity is on top, only the module index is posted and the host is finished.
        // Otherwise MainActivity is started with CLEAR_TOP and receives both module and Param, and
        // finish() is not called.
        if (AiApp.isMainTop()) {
            EventBus.postUi("TARGET_app_MainActivity", new EventBus.EventHandle(null, Integer.valueOf(moduleState)));
            finish();
        } else {
            Intent intent = new Intent(mActivity, MainActivity.class);
            intent.putExtra("ModuleState", moduleState);
            intent.putExtra("StartParam", param);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            mActivity.startActivity(intent);
            // Zero resources turn off the transition animation.
            mActivity.overridePendingTransition(0, 0);
        }
    }

    /**
     * 开始App
     *
     * @param param 跳转参数
     */
    private synchronized void start(Param param) {
        // With the main screen not yet set up, the Param rides along to MainActivity instead of
        // being dispatched here.
        if (sIsInit) {
            open(param);
        } else {
            sIsStartRunning = true;
            Intent intent = new Intent(mActivity, MainActivity.class);
            // Only types 30, 20, 300 and 400 request module 1; other types carry no ModuleState
            // extra.
            switch (param.type) {
                case 30: //停止作答
                case 20: //试卷详情界面
                case 300:    //互动课堂
                case 400:    //弹出框消息，打开消息列表
                    intent.putExtra("ModuleState", 1);
                    break;
            }
            intent.putExtra("StartParam", param);
            mActivity.startActivity(intent);
        }
    }

    /**
     * 解析跳转参数
     *
     * @param p 跳转码
     * @return 跳转类
     */
    private Param parse(String p) {
        // Base64-decodes the text as UTF-8, passes it through EncryptUtil.DecryptCode and parses
        // the output as a JSON object. A missing field throws, which the caller turns into type
        // -1.
        String param = EncryptUtil.DecryptCode("", Base64DecoderUtil.decode(p, "UTF-8"));
        JsonParser parser = new JsonParser();
        JsonObject object = parser.parse(param).getAsJsonObject();
        Param p1 = new Param();
        p1.type = object.get("type").getAsInt();
        ArrayList<String> l = new ArrayList<>();
        // Example: {"type":20,"testId":"t1","paperId":"p9"} yields ["t1","p9"]. Index 0 is always
        // testId, and index 1 is paperId or jumpTarget, matching what the open methods read.
        switch (p1.type) {
            case 200: //考试结果
                l.add(object.get("testId").getAsString());
                break;
            case 20: //试卷详情
                l.add(object.get("testId").getAsString());
                l.add(object.get("paperId").getAsString());
                break;
            case 30: //停止作答
                l.add(object.get("testId").getAsString());
                break;
            case 10:  //推荐测试
                l.add(object.get("testId").getAsString());
                l.add(object.get("jumpTarget").getAsString());
                break;
            case -1: //错误
            case 40: //召回
            case 100: //跳转到首页
            case 300:    //互动课堂
            case 400:    //弹出框消息，打开消息列表
            default:
                break;
        }
        l.trimToSize();
        p1.param = l;
        return p1;
    }

    private void finish() {
        // Closes the host only when started by start or when asked in the constructor.
        if (mIsUmStart || mShouldFinishActivity) {
            mActivity.finish();
        }
    }

    private void openTest(Param param) {
        // Without a network the request is never sent; a toast is shown and the flow ends.
        if (!NetworkState.hasNetwork(mActivity.getApplicationContext())) {
            ToastUtil.info("");
            finish();
            return;
        }
        mLoadDialog.setMsg("");
        mLoadDialog.show();
        GetAStudentOrderInfo info = new GetAStudentOrderInfo();
        info.setCallback(new OnResultCallback<GetAStudentOrderInfo.Result, String>() {
            @Override
            public void onSuccess(GetAStudentOrderInfo.Result result, Object o) {
                mLoadDialog.dismiss();
                // A missing or empty list means the test cannot be opened.
                if (result == null || result.getLstTBI() == null || result.getLstTBI().isEmpty()) {
                    ToastUtil.info("该场考试不存在或已过期");
                    finish();
                    return;
                }
                TestBaseInfo baseInfo = result.getLstTBI().get(0);
                int operateCode = baseInfo.getOperateCode();
                // Only code 0 reaches the appointment screen. Codes 1 to 5 show a toast first, and
                // any other non-zero code ends silently.
                if (operateCode == 1) {
                    ToastUtil.info("该场考试已经预约");
                } else if (operateCode == 2) {
                    ToastUtil.info("该场考试正在考试中");
                } else if (operateCode == 3) {
                    ToastUtil.info("该场考试正在阅卷中");
                } else if (operateCode == 4) {
                    ToastUtil.info("该场考试已结束");
                } else if (operateCode == 5) {
                    ToastUtil.info("该场考试正在刷座中");
                }
                if (operateCode != 0) {
                    finish();
                    return;
                }

                Intent intent = new Intent(mActivity, AppointmentActivity.class);
                intent.putExtra("TestId", baseInfo.getExamId());
                intent.putExtra("StartDate", baseInfo.getExamStartDate());
                intent.putExtra("EndDate", baseInfo.getExamEndDate());
                intent.putExtra("TestName", baseInfo.getExamName());
                intent.putExtra("SubjectName", baseInfo.getSubjectName());
                intent.putExtra("TeacherName", baseInfo.getCreaterName());
                intent.putExtra("TestState", baseInfo.getExamState());
                intent.putExtra("ExamDuration", baseInfo.getExamDuration());
                mActivity.startActivity(intent);
                finish();
            }

            @Override
            public void onFailure(String errorMsg) {
                mLoadDialog.dismiss();
                ToastUtil.fail(errorMsg);
                finish();
            }

            @Override
            public boolean isCancel() {
                // The callback never reports itself as cancelled.
                return false;
            }
        });

        // Index 0 is the testId placed there by parse, sent together with the session token in the
        // last two request slots.
        String uGuid = param.param.get(0);
        String[] ps = new String[]{"", "", "", "", "", "", "1", "1", Constant.sToken, uGuid};
        info.request(Constant.sSystemAddress, ps);
    }


    private void openPaper(Param param) {
        // Both indexes exist for type 20 because parse adds testId and paperId.
        String tId = param.param.get(0);
        String paperId = param.param.get(1);

        Intent intent = new Intent(mActivity, StuResultDetailActivity.class);
        intent.putExtra("TestId", tId);
        intent.putExtra("PaperId", paperId);
        mActivity.startActivity(intent);
    }

    private void lookResult(Param param) {
        // Index 0 holds the testId that parse adds for type 200.
        String tId = param.param.get(0);
        Intent intent = new Intent(mActivity, ResultActivity.class);
        intent.putExtra("TestId", tId);
        mActivity.startActivity(intent);
    }

    /**
     * Parcelable so that MainActivity can receive it as the "StartParam" extra; type -1 is the
     * error default.
     */
    public static class Param implements Parcelable {
        public int type = -1;
        public ArrayList<String> param;

        public Param() {
        }

        /**
         * Reads in the order writeToParcel writes: the int type, then the string list.
         */
        protected Param(Parcel in) {
            type = in.readInt();
            param = in.createStringArrayList();
        }

        public static final Creator<Param> CREATOR = new Creator<Param>() {
            @Override
            public Param createFromParcel(Parcel in) {
                return new Param(in);
            }

            @Override
            public Param[] newArray(int size) {
                return new Param[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(type);
            dest.writeStringList(param);
        }
    }
}
