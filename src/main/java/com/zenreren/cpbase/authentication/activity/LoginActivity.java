/*
 * Runs the sign-in screen. onCreate takes the one-shot callbacks that LoginOperate stored and
 * pre-fills the saved address and account. onClick checks the input and saves the address, then
 * signs in on a worker thread. onSignIn runs back on the UI thread: it shows the error, or on
 * success it calls the callback or the meta-data activity and then finishes. The back key calls
 * the exit callback only when the screen was opened as non-cancelable.
 */
package com.zenreren.cpbase.authentication.activity;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.zenreren.cpbase.authentication.R;
import com.zenreren.cpbase.authentication.base.AddressOperater;
import com.zenreren.cpbase.authentication.base.ExitBack;
import com.zenreren.cpbase.authentication.base.FileManager;
import com.zenreren.cpbase.authentication.base.LoginBack;
import com.zenreren.cpbase.authentication.base.LoginOperate;
import com.zenreren.cpbase.authentication.utils.LogUtil;

/**
 * 登录界面：平台地址、账号、密码。登录成功后回调LoginOperate.goToLoginActivity给的LoginBack，
 * 没有回调时启动meta-data "loginSucess"指定的Activity。
 */
public class LoginActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Intent key for the cancelable flag; if the extra is missing the screen counts as
     * non-cancelable, so the back key means giving up.
     */
    public static final String EXTRA_CANCELABLE = "Cancelable";

    private EditText mAddressEt;
    private EditText mAccountEt;
    private EditText mPasswordEt;
    private Button mLoginBtn;
    private TextView mErrorTv;

    private LoginOperate mOperate;
    private LoginBack mLoginBack;
    private ExitBack mExitBack;
    private boolean mCancelable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.authentication_activity_login);
        mOperate = new LoginOperate(this);
        // Taking the callbacks empties LoginOperate's static slots, so no later screen can reuse
        // them; from here on they live only in this activity's fields.
        mLoginBack = LoginOperate.takeLoginBack();
        mExitBack = LoginOperate.takeExitBack();
        mCancelable = getIntent().getBooleanExtra(EXTRA_CANCELABLE, false);

        mAddressEt = findViewById(R.id.et_address);
        mAccountEt = findViewById(R.id.et_account);
        mPasswordEt = findViewById(R.id.et_password);
        mLoginBtn = findViewById(R.id.btn_login);
        mErrorTv = findViewById(R.id.tv_error);

        // Shows the formatted saved or system-property address, or stays empty when neither is
        // set.
        mAddressEt.setText(new AddressOperater(this).getBaseAddress());
        mAccountEt.setText(FileManager.getInstence().getAccount());
        mLoginBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        final String address = mAddressEt.getText().toString().trim();
        final String account = mAccountEt.getText().toString().trim();
        // The password is not trimmed, so leading and trailing spaces count as part of it.
        String password = mPasswordEt.getText().toString();
        if (TextUtils.isEmpty(address)) {
            mErrorTv.setText("请输入平台地址");
            return;
        }
        if (TextUtils.isEmpty(account) || TextUtils.isEmpty(password)) {
            mErrorTv.setText("请输入账号和密码");
            return;
        }
        final AddressOperater operater = new AddressOperater(this);
        operater.setBaseAddress(address);
        final String baseAddress = operater.getBaseAddress();
        final String encoded = LoginOperate.encodePassword(password);
        // Disabling the button keeps a second sign-in thread from starting; onSignIn enables it
        // again.
        mLoginBtn.setEnabled(false);
        mErrorTv.setText("正在登录...");
        // signIn blocks on network I/O and so runs off the main thread; runOnUiThread brings the
        // result back because onSignIn touches views.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final int result = mOperate.signIn(baseAddress, account, encoded);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        onSignIn(result);
                    }
                });
            }
        }).start();
    }

    private void onSignIn(int result) {
        mLoginBtn.setEnabled(true);
        if (result != LoginOperate.SIGN_IN_OK) {
            mErrorTv.setText(LoginOperate.errorText(result));
            return;
        }
        mErrorTv.setText("");
        if (mLoginBack != null) {
            mLoginBack.loginSuccess();
        } else {
            startSuccessActivity();
        }
        finish();
    }

    /**
     * Reads the class name from application meta-data. If it is missing, only an error is logged
     * and nothing starts, yet onSignIn still finishes this screen.
     */
    private void startSuccessActivity() {
        try {
            ApplicationInfo info = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
            String name = info.metaData == null ? null : info.metaData.getString(LoginOperate.META_LOGIN_SUCCESS);
            if (TextUtils.isEmpty(name)) {
                LogUtil.e("没有meta-data " + LoginOperate.META_LOGIN_SUCCESS);
                return;
            }
            Intent intent = new Intent();
            intent.setClassName(this, name);
            startActivity(intent);
        } catch (PackageManager.NameNotFoundException e) {
            LogUtil.e(e.toString());
        }
    }

    @Override
    public void onBackPressed() {
        // On a cancelable screen the back key only closes it; otherwise the exit callback runs
        // before the screen closes.
        if (!mCancelable && mExitBack != null) {
            mExitBack.exit();
        }
        super.onBackPressed();
    }
}
