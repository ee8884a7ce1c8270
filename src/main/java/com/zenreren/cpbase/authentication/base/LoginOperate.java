/*
 * Drives sign-in. signIn makes two calls to the user service: Login to get a token, then
 * GetUserInfo. It fills CurrentUser, saves the account and encoded password through FileManager
 * and starts TokenManager's checking. The login screen and the relogin dialog run signIn on a
 * worker thread and post the result to the main thread, while reLoginReWrite and tokenCheck block
 * on the caller's thread. Callbacks for LoginActivity pass through two static slots:
 * goToLoginActivity fills them and the activity empties them, so only one pending pair exists at a
 * time.
 */
package com.zenreren.cpbase.authentication.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.zenreren.cpbase.authentication.R;
import com.zenreren.cpbase.authentication.activity.LoginActivity;
import com.zenreren.cpbase.authentication.utils.LogUtil;
import com.zenreren.cpbase.authentication.utils.StringUtil;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.MessageDigest;

/**
 * 登录操作：登录状态、登录界面与重新登录对话框、Token校验、退出登录。
 * <p>
 * The user service is the platform's UserMgr/Login/API/Login.ashx (GET, "method", "params",
 * "token"); its replies are {"error":0,"data":{...}}. A successful sign-in fills CurrentUser and
 * saves it with the account through FileManager.
 */
public class LoginOperate {

    /**
     * 保存登录信息的文件名
     */
    private static final String FILE_NAME = "UserInfo.json";
    /**
     * 登录成功后未指定回调时，启动application中meta-data "loginSucess"指定的Activity
     */
    public static final String META_LOGIN_SUCCESS = "loginSucess";

    /**
     * Appended to the base address, which getBaseAddress always ends with a slash, so the two join
     * without an extra separator.
     */
    private static final String LOGIN_API = "UserMgr/Login/API/Login.ashx";
    private static final String SYS_ID = "000";
    /**
     * Used as both the connect and the read timeout, in milliseconds, so one request can wait up
     * to about 30 seconds.
     */
    private static final int TIME_OUT = 15000;

    /**
     * signIn的结果：1 成功，0 账号或密码错误，-1 网络或数据错误
     */
    public static final int SIGN_IN_OK = 1;
    /**
     * errorText singles out only this code; every other non-OK result gets the network or server
     * message.
     */
    private static final int SIGN_IN_REFUSED = 0;
    private static final int SIGN_IN_ERROR = -1;

    // 登录界面的回调（同一时间只有一个登录界面），由登录界面取走
    private static LoginBack sLoginBack;
    /**
     * Static so that LoginActivity, which is only started by intent, can fetch the callback; a new
     * goToLoginActivity call overwrites any callback not yet taken.
     */
    private static ExitBack sExitBack;

    private Context mContext;
    /**
     * Bound to the main looper, so results from worker threads reach callbacks and views on the UI
     * thread.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Kept so that openLoginDialog can refuse to open a second dialog while this one is showing.
     */
    private AlertDialog mLoginDialog;

    public LoginOperate(Context context) {
        mContext = context;
        FileManager fm = FileManager.getInstence();
        // FileManager is a shared singleton; the file name is set and the file read only when it
        // does not already point at UserInfo.json, so creating many LoginOperate objects reads the
        // file once.
        if (!FILE_NAME.equals(fm.getFileName())) {
            fm.setFileName(FILE_NAME);
            fm.read();
        }
    }

    /**
     * 当前用户状态
     *
     * @return 1 已登录（有保存的Token），0 未登录，-1 未设置基础平台地址
     */
    public int getCurrentUserState() {
        String baseAddress = new AddressOperater(mContext).getBaseAddress();
        if (TextUtils.isEmpty(baseAddress)) {
            return -1;
        }
        FileManager.getInstence().read();
        if (TextUtils.isEmpty(CurrentUser.Token)) {
            return 0;
        }
        // A saved Token counts as logged in without any server request; TokenManager's checking is
        // started with this address before returning 1.
        startService(baseAddress);
        return 1;
    }

    /**
     * 打开登录界面，登录成功后启动meta-data "loginSucess"指定的Activity
     */
    public void goToLoginActivity(Activity activity) {
        // With both slots cleared, LoginActivity falls back to the meta-data activity on success
        // and calls no exit callback on back.
        sLoginBack = null;
        sExitBack = null;
        activity.startActivity(new Intent(activity, LoginActivity.class));
    }

    /**
     * 打开登录界面，登录成功后回调loginBack
     *
     * @param cancelable true：返回键只关闭登录界面；false：返回键表示放弃登录，回调exitBack
     */
    public void goToLoginActivity(Activity activity, LoginBack loginBack, ExitBack exitBack, boolean cancelable) {
        sLoginBack = loginBack;
        sExitBack = exitBack;
        Intent intent = new Intent(activity, LoginActivity.class);
        intent.putExtra(LoginActivity.EXTRA_CANCELABLE, cancelable);
        activity.startActivity(intent);
    }

    /**
     * 重新登录对话框（需以Activity构造），在主线程调用
     *
     * @param cancelable       对话框能否以返回键取消（取消时不回调）
     * @param canChangeAccount 能否更换账号，false时只能以已保存的账号重新登录
     * @param exitBack         点击"退出"时回调
     */
    public void openLoginDialog(final LoginBack loginBack, boolean cancelable, boolean canChangeAccount, final ExitBack exitBack) {
        // Returns at once if this object's dialog is already showing, so repeated calls raise only
        // one dialog.
        if (mLoginDialog != null && mLoginDialog.isShowing()) {
            return;
        }
        View view = LayoutInflater.from(mContext).inflate(R.layout.authentication_dialog_login, null);
        final EditText accountEt = view.findViewById(R.id.et_account);
        final EditText passwordEt = view.findViewById(R.id.et_password);
        final TextView errorTv = view.findViewById(R.id.tv_error);
        accountEt.setText(FileManager.getInstence().getAccount());
        accountEt.setEnabled(canChangeAccount);

        // The buttons get null listeners here and real ones after show(), because getButton
        // returns them only once the dialog is shown, and the replaced listeners no longer dismiss
        // the dialog on their own.
        final AlertDialog dialog = new AlertDialog.Builder(mContext)
                .setTitle("登录已失效，请重新登录")
                .setView(view)
                .setCancelable(cancelable)
                .setPositiveButton("登录", null)
                .setNegativeButton("退出", null)
                .create();
        mLoginDialog = dialog;
        dialog.show();
        // 登录按钮在登录完成前不关闭对话框
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String account = accountEt.getText().toString().trim();
                String password = passwordEt.getText().toString();
                if (TextUtils.isEmpty(account) || TextUtils.isEmpty(password)) {
                    errorTv.setText("请输入账号和密码");
                    return;
                }
                // Uses the stored address, because the dialog has no address field; if none is
                // stored, the URL has no scheme, new URL throws, and signIn returns SIGN_IN_ERROR.
                final String baseAddress = new AddressOperater(mContext).getBaseAddress();
                final String encoded = encodePassword(password);
                // v is the positive button; it stays disabled until the posted result enables it,
                // so a second tap cannot start another thread.
                v.setEnabled(false);
                errorTv.setText("正在登录...");
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        final int result = signIn(baseAddress, account, encoded);
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(true);
                                if (result == SIGN_IN_OK) {
                                    dialog.dismiss();
                                    if (loginBack != null) {
                                        loginBack.loginSuccess();
                                    }
                                } else {
                                    errorTv.setText(errorText(result));
                                }
                            }
                        });
                    }
                }).start();
            }
        });
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (exitBack != null) {
                    exitBack.exit();
                }
            }
        });
    }

    /**
     * 校验Token（子线程中执行，结果回调在主线程）
     */
    public void checkToken(final String baseAddress, final String token, final TokenStatusListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // check runs off the main thread and the status is posted through mHandler, so the
                // listener always runs on the main thread; a null listener just drops the result.
                final int status = check(baseAddress, token);
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.tokenStatus(status);
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * 同步校验当前用户的Token，不能在主线程调用
     *
     * @return 1 有效，0 失效，-1 网络或数据错误
     */
    public int tokenCheck(String baseAddress) {
        // Checks whatever Token CurrentUser holds now; an empty one gives 0 without any request.
        return check(baseAddress, CurrentUser.Token);
    }

    /**
     * Token失效后，以保存的账号和密码重新登录并重写登录文件（同步，不能在主线程调用）。
     * 成功时通知InfoListener刷新用户信息；账号或密码已不能登录时通知TokenListener（errCode 1）；
     * 网络错误时不做处理。
     */
    public void reLoginReWrite() {
        String baseAddress = new AddressOperater(mContext).getBaseAddress();
        if (TextUtils.isEmpty(baseAddress)) {
            return;
        }
        FileManager fm = FileManager.getInstence();
        // The saved password is already in encodePassword form, so it goes to signIn without being
        // encoded again.
        String account = fm.getAccount();
        String password = fm.getPassword();
        if (TextUtils.isEmpty(account) || TextUtils.isEmpty(password)) {
            // Missing saved credentials are treated like refused ones, and listeners are told with
            // errCode 1.
            TokenManager.getInstance().notifyTokenInvalid(1);
            return;
        }
        // On success signIn itself rewrites the file and restarts token checking; SIGN_IN_ERROR
        // falls through with no notification at all.
        int result = signIn(baseAddress, account, password);
        if (result == SIGN_IN_OK) {
            TokenManager.getInstance().notifyInfoRefresh();
        } else if (result == SIGN_IN_REFUSED) {
            TokenManager.getInstance().notifyTokenInvalid(1);
        }
    }

    /**
     * 退出登录：通知平台注销Token（不等待结果），停止Token校验，清除保存的用户信息（保留账号）
     */
    public void logOut() {
        final String baseAddress = new AddressOperater(mContext).getBaseAddress();
        // Captured now because the request runs after writeExit has cleared the saved user
        // information.
        final String token = CurrentUser.Token;
        if (!TextUtils.isEmpty(baseAddress) && !TextUtils.isEmpty(token)) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        get(baseAddress, "Logout", SYS_ID, token);
                    } catch (Exception e) {
                        LogUtil.e("Logout: " + e);
                    }
                }
            }).start();
        }
        // Local state is cleared at once, without waiting for the server's Logout reply.
        stopService();
        FileManager.getInstence().writeExit();
    }

    /**
     * 停止Token校验
     */
    public void stopService() {
        TokenManager.getInstance().stop();
    }

    /**
     * 取走登录界面的回调（只取一次）
     */
    public static LoginBack takeLoginBack() {
        // Reading and clearing in one step hands the callback to at most one caller; a second take
        // returns null.
        LoginBack back = sLoginBack;
        sLoginBack = null;
        return back;
    }

    public static ExitBack takeExitBack() {
        ExitBack back = sExitBack;
        sExitBack = null;
        return back;
    }

    private void startService(String baseAddress) {
        TokenManager.getInstance().start(this, baseAddress);
    }

    /**
     * 登录并取得用户信息（同步）。成功时填好CurrentUser，保存账号、密码与用户信息，并开始Token校验。
     *
     * @param password encodePassword得到的密码
     * @return SIGN_IN_OK、SIGN_IN_REFUSED或SIGN_IN_ERROR
     */
    public int signIn(String baseAddress, String account, String password) {
        try {
            // Fields are joined with pipes; for example, account t01 and encoded password p give
            // t01|p|000|2|||.
            String params = account + "|" + password + "|" + SYS_ID + "|2|||";
            JSONObject login = get(baseAddress, "Login", params, null);
            // A non-zero error is a service failure and maps to SIGN_IN_ERROR; only a data.result
            // other than 1 means the credentials were refused.
            if (login.getInt("error") != 0) {
                return SIGN_IN_ERROR;
            }
            JSONObject data = login.getJSONObject("data");
            if (data.optInt("result") != 1) {
                return SIGN_IN_REFUSED;
            }
            String token = data.getString("token");
            // GetUserInfo sends the system id as params and the new token as token.
            JSONObject info = get(baseAddress, "GetUserInfo", SYS_ID, token);
            if (info.getInt("error") != 0) {
                return SIGN_IN_ERROR;
            }
            JSONObject user = info.getJSONObject("data");
            // A failure in either request returns before this point, leaving CurrentUser as it
            // was.
            CurrentUser.Token = token;
            CurrentUser.UserID = text(user, FileManager.USER_ID);
            CurrentUser.UserName = text(user, FileManager.USER_NAME);
            CurrentUser.Gender = text(user, FileManager.GENDER);
            CurrentUser.GradeID = text(user, FileManager.GRADE_ID);
            CurrentUser.GradeName = text(user, FileManager.GRADE_NAME);
            CurrentUser.GlobalGrade = text(user, FileManager.GlobalGrade);
            CurrentUser.GroupID = text(user, FileManager.GROUP_ID);
            CurrentUser.GroupName = text(user, FileManager.GROUP_NAME);
            CurrentUser.SubjectIDs = text(user, FileManager.SUBJECT_IDS);
            CurrentUser.SubjectNames = text(user, FileManager.SUBJECT_NAMES);
            // Missing numeric fields become -1, while missing or null text fields become ""
            // through text.
            CurrentUser.UserType = user.optInt(FileManager.USER_TYPE, -1);
            CurrentUser.UserClass = user.optInt(FileManager.USER_CLASS, -1);
            CurrentUser.PhotoPath = text(user, FileManager.PHOTOPATH);
            CurrentUser.PreLoginTime = text(user, FileManager.PRE_LOGIN_TIME);
            CurrentUser.PreLoginIP = text(user, FileManager.PRE_LOGIN_IP);
            CurrentUser.ShortName = text(user, FileManager.SHORT_NAME);
            CurrentUser.Sign = text(user, FileManager.SIGN);
            CurrentUser.SchoolID = text(user, FileManager.SCHOOL_ID);
            CurrentUser.SchoolName = text(user, FileManager.SCHOOL_NAME);
            CurrentUser.UpdateTime = text(user, FileManager.UPDATE_TIME);
            CurrentUser.LoginInfo = text(user, FileManager.LOGIN_INFO);
            CurrentUser.StudyLevel = text(user, FileManager.StudyLevel);

            FileManager fm = FileManager.getInstence();
            fm.setAccount(account);
            fm.setPassword(password);
            fm.write();

            startService(baseAddress);
            return SIGN_IN_OK;
        } catch (Exception e) {
            LogUtil.e("signIn: " + e);
            return SIGN_IN_ERROR;
        }
    }

    public static String errorText(int result) {
        return result == SIGN_IN_REFUSED ? "账号或密码错误" : "登录失败，请检查网络或服务器地址";
    }

    /**
     * 平台要求的密码形式：MD5（小写十六进制）后反序
     */
    public static String encodePassword(String password) {
        try {
            // MD5 gives 16 bytes; %02x turns each into two lowercase hex digits, and a negative
            // byte such as -1 prints as ff, so the result is 32 characters. Reversing the whole
            // string also swaps each byte's digit pair, so "0a1b" becomes "b1a0".
            byte[] digest = MessageDigest.getInstance("MD5").digest(password.getBytes("UTF-8"));
            StringBuilder builder = new StringBuilder();
            for (byte b : digest) {
                builder.append(String.format("%02x", b));
            }
            return builder.reverse().toString();
        } catch (Exception e) {
            // A null password causes a NullPointerException inside the try, which comes out
            // wrapped in IllegalStateException.
            throw new IllegalStateException(e);
        }
    }

    private int check(String baseAddress, String token) {
        // Missing input counts as an invalid token (0), not as an error, and no request is sent.
        if (TextUtils.isEmpty(baseAddress) || TextUtils.isEmpty(token)) {
            return 0;
        }
        try {
            JSONObject json = get(baseAddress, "TokenCheck", SYS_ID, token);
            if (json.getInt("error") != 0) {
                return -1;
            }
            // A missing result reads as false and gives 0.
            return json.getJSONObject("data").optBoolean("result") ? 1 : 0;
        } catch (Exception e) {
            LogUtil.e("TokenCheck: " + e);
            return -1;
        }
    }

    private static String text(JSONObject json, String key) {
        // JSON null and absent keys both become ""; any other value is coerced to a string and
        // passed through StringUtil.decode.
        return json.isNull(key) ? "" : StringUtil.decode(json.optString(key));
    }

    private static JSONObject get(String baseAddress, String method, String params, String token) throws Exception {
        // method, params and token are URL-encoded separately, so the pipes in params are sent as
        // %7C.
        StringBuilder url = new StringBuilder(baseAddress).append(LOGIN_API)
                .append("?method=").append(URLEncoder.encode(method, "UTF-8"))
                .append("&params=").append(URLEncoder.encode(params, "UTF-8"));
        // A null token leaves the parameter out; Login is the only call made without one.
        if (token != null) {
            url.append("&token=").append(URLEncoder.encode(token, "UTF-8"));
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(url.toString()).openConnection();
        try {
            connection.setConnectTimeout(TIME_OUT);
            connection.setReadTimeout(TIME_OUT);
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int count;
            // read returns -1 at end of stream; the > 0 test would also stop on 0, which a
            // blocking read into a non-empty buffer does not return.
            while ((count = in.read(buffer)) > 0) {
                out.write(buffer, 0, count);
            }
            in.close();
            // The whole body is decoded as UTF-8 and parsed; a reply that is not a JSON object
            // throws JSONException to the caller.
            return new JSONObject(new String(out.toByteArray(), "UTF-8"));
        } finally {
            // disconnect runs even when reading or parsing fails; an exception from read skips
            // in.close, and the connection is still disconnected here.
            connection.disconnect();
        }
    }

    /**
     * Token校验结果
     */
    public interface TokenStatusListener {
        /**
         * @param status 1 有效，0 失效，-1 网络或数据错误
         */
        void tokenStatus(int status);
    }
}
