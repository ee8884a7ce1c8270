/*
 * Decides where to go after the splash or navigation screens. It uses two static fields that
 * RemindHandlerActivity fills when a push arrives before OpenTarget is initialized. With no
 * pending data, it acts on the current user state. With pending data, it checks the token and
 * opens that data through OpenTarget, logging in first if needed.
 */
package com.zenreren.ai.test.room.widget;

import android.app.Activity;
import android.content.Intent;

import com.zenreren.ai.test.room.MainActivity;
import com.zenreren.cpbase.authentication.base.AddressOperater;
import com.zenreren.cpbase.authentication.base.CurrentUser;
import com.zenreren.cpbase.authentication.base.ExitBack;
import com.zenreren.cpbase.authentication.base.LoginBack;
import com.zenreren.cpbase.authentication.base.LoginOperate;

public class LoginSkip {

    public static boolean sIsOnline;
    public static String sData;

    public static void skip(final Activity activity) {
        final LoginOperate operate = new LoginOperate(activity);
        // State 1 opens MainActivity directly. State 0 opens login and starts MainActivity on
        // success. Any other value opens login with no callback.
        if (sData == null) {
            int state = operate.getCurrentUserState();
            if (state == 1) {
                startMain(activity);
            }
            if (state == 0) {
                operate.goToLoginActivity(activity, new LoginBack() {
                    @Override
                    public void loginSuccess() {
                        startMain(activity);
                    }
                }, new ExitBack() {
                    @Override
                    public void exit() {
                    }
                }, false);
            }
            if (state != 0 && state != 1) {
                operate.goToLoginActivity(activity);
            }
        } else {
            String baseAddress = new AddressOperater(activity).getBaseAddress();
            // Status 1 opens the pending data at once. Any other status first asks for login in a
            // dialog, and exiting that dialog finishes the activity and drops the pending data.
            operate.checkToken(baseAddress, CurrentUser.Token, new LoginOperate.TokenStatusListener() {
                @Override
                public void tokenStatus(int status) {
                    if (status == 1) {
                        start(activity);
                    } else {
                        operate.openLoginDialog(new LoginBack() {
                            @Override
                            public void loginSuccess() {
                                start(activity);
                            }
                        }, false, false, new ExitBack() {
                            @Override
                            public void exit() {
                                activity.finish();
                                sData = null;
                                sIsOnline = false;
                            }
                        });
                    }
                }
            });
        }
    }

    private static void startMain(Activity activity) {
        activity.startActivity(new Intent(activity, MainActivity.class));
    }

    /**
     * Matches RemindHandlerActivity's OpenTarget arguments except the first; for example,
     * sIsOnline false passes true as the third. Clearing afterwards makes the next skip take the
     * no-data path.
     */
    private static void start(Activity activity) {
        new OpenTarget(activity, true, !sIsOnline, true).open(sData);
        sData = null;
        sIsOnline = false;
    }
}
