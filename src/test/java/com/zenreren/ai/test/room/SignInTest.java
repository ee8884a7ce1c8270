/*
 * Runs the sign-in screens under Robolectric with the application class AiApp, using the inherited
 * helpers signInToMain, signIn, next and toBackgroundAndBack and the inherited fields mApp and
 * mBackend. Each test signs in as a student (stu01), a teacher (tea01) or another user type
 * (par01). It then checks three things: the static Constant and CurrentUser fields that sign-in
 * fills, the tab fragments tagged stu_N or tea_N in MainActivity, and the intents the screens
 * start. The token tests drop the current token on the backend with Users.drop. They then expect
 * the app to get a fresh token that Users.known accepts.
 */
package com.zenreren.ai.test.room;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.provider.Settings;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.zenreren.ai.test.Wait;
import com.zenreren.ai.test.base.lib.Constant;
import com.zenreren.ai.test.student.ui.activity.ResultSearchActivity;
import com.zenreren.ai.test.teacher.call.mark.GetTaskByTeacher;
import com.zenreren.ai.test.teacher.ui.activity.TrackSearchActivity;
import com.zenreren.ai.test.teacher.ui.fragment.TrackFragment;
import com.zenreren.cpbase.authentication.activity.LoginActivity;
import com.zenreren.cpbase.authentication.base.CurrentUser;
import com.zenreren.stub.backend.Users;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** Signing in as student and as teacher, their tabs, and the sign-in errors the app handles. */
@RunWith(RobolectricTestRunner.class)
@Config(application = AiApp.class)
public class SignInTest extends RoomTestBase {

    @Test
    public void studentSignsInAndOpensBothTabs() {
        NotificationManager manager = (NotificationManager) mApp.getSystemService(Context.NOTIFICATION_SERVICE);
        // Notifications are turned off before signing in, so MainActivity shows the permission
        // prompt that the next step reads from ShadowDialog.
        shadowOf(manager).setNotificationsEnabled(false);
        MainActivity main = signInToMain("stu01");
        // notifications are off: the prompt leads to their settings
        Dialog prompt = ShadowDialog.getLatestDialog();
        // The prompt text is compared exactly, so any change to the app's wording breaks this
        // assertion.
        assertEquals("亲，开启允许通知权限，考试通知更及时哦~", ((TextView) prompt.findViewById(R.id.tv)).getText().toString());
        prompt.findViewById(R.id.rightBtn).performClick();
        // next() gives the intent that the prompt's right button started, which opens the system
        // notification settings.
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, next().getAction());

        assertEquals("stu01", Constant.sUserID);
        // After sign-in Constant.sToken must hold the same token as CurrentUser.Token, because the
        // app's calls read it from Constant.
        assertEquals(CurrentUser.Token, Constant.sToken);
        assertEquals("我的考试", text(main, R.id.tv_module_left));
        assertEquals("成绩查看", text(main, R.id.tv_module_right));
        // The left tab, stu_0, is the one shown right after sign-in.
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("stu_0").isVisible());

        main.findViewById(R.id.layout_module_right).performClick();
        // The stu_1 fragment may not exist yet right after the click, so the test polls until the
        // manager returns it before checking visibility.
        Wait.until(() -> main.getSupportFragmentManager().findFragmentByTag("stu_1") != null);
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("stu_1").isVisible());
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("stu_0").isHidden());
        main.findViewById(R.id.tv_search).performClick();
        assertEquals(ResultSearchActivity.class.getName(), next().getComponent().getClassName());
        // the steward (push) address is found and the device is recorded for the user
        assertTrue(Wait.until(() -> mBackend.data("room").getAsJsonObject("Devices").has("stu01")));
        assertEquals(mBackend.base(), Constant.sStewardRemoteUrl);
    }

    @Test
    public void teacherSignsInToTracking() {
        MainActivity main = signInToMain("tea01");
        // A teacher account sets sUserType to 1, while the student setup in StudentJobsTest uses
        // 2.
        assertEquals(1, Constant.sUserType);
        assertEquals("考试跟踪", text(main, R.id.tv_module_left));
        assertEquals("阅卷", text(main, R.id.tv_module_right));
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("tea_0").isVisible());
        main.findViewById(R.id.tv_search).performClick();
        assertEquals(TrackSearchActivity.class.getName(), next().getComponent().getClassName());
    }

    @Test
    public void teacherOpensMarking() {
        MainActivity main = signInToMain("tea01");
        main.findViewById(R.id.layout_module_right).performClick();
        // the task list stops on the blank charset literal of GetTaskByTeacher (see README)
        NullPointerException stop = assertThrows(NullPointerException.class,
                () -> Wait.until(() -> Constant.sMarkSystemAddress != null));
        assertEquals(GetTaskByTeacher.class.getName(), stop.getStackTrace()[0].getClassName());
        // The tab switch is checked after the failed wait, so it must not depend on the task list
        // having loaded.
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("tea_1").isVisible());
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("tea_0").isHidden());
    }

    @Test
    public void wrongPasswordStaysOnSignIn() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The correct password used elsewhere is 123456, so the backend rejects this one and the
        // screen shows its error text.
        signIn(login, "stu01", "654321");
        assertTrue(Wait.until(() -> "账号或密码错误".equals(text(login, com.zenreren.cpbase.authentication.R.id.tv_error))));
        assertFalse(login.isFinishing());
        // A rejected sign-in leaves the token empty rather than keeping an earlier value.
        assertEquals("", CurrentUser.Token);
    }

    @Test
    public void otherUserTypeIsSignedOut() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // par01 passes the backend's password check, but its user type is neither student nor
        // teacher.
        signIn(login, "par01", "123456");
        assertTrue(Wait.until(login::isFinishing));
        // without a callback the sign-in screen goes on to the meta-data "loginSucess" activity
        Intent intent = next();
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        // Building MainActivity with the forwarded intent runs its user-type check, which toasts,
        // starts LoginActivity and clears the user.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, intent).setup();
        assertEquals("请使用学生或者教师身份登录！", ShadowToast.getTextOfLatestToast());
        assertEquals(LoginActivity.class.getName(), next().getComponent().getClassName());
        assertEquals("", CurrentUser.Token);
        // Signing out resets UserType to -1 as well as emptying the token.
        assertEquals(-1, CurrentUser.UserType);
        // after a second the app's activities are closed
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(main.get().isFinishing());
    }

    @Test
    public void lostTokenAsksToSignInAgain() {
        MainActivity main = signInToMain("tea01");
        String oldToken = Constant.sToken;
        // The token is dropped only on the backend, so the app still sends it and the next call is
        // refused.
        Users.drop(mBackend, oldToken);
        // the next call answers 8502: the re-login dialog, for the same account
        Fragment track = main.getSupportFragmentManager().findFragmentByTag("tea_0");
        ((TrackFragment) track).onRefresh(null);
        assertTrue(Wait.until(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ShadowDialog.getLatestDialog().isShowing()));
        assertEquals("该账号已在其他设备登录", ShadowToast.getTextOfLatestToast());
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText account = dialog.findViewById(com.zenreren.cpbase.authentication.R.id.et_account);
        assertEquals("tea01", account.getText().toString());
        // The account field is filled and disabled, so only the password can be typed and the
        // re-login stays on the same account.
        assertFalse(account.isEnabled());
        ((EditText) dialog.findViewById(com.zenreren.cpbase.authentication.R.id.et_password)).setText("123456");
        ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(Wait.until(() -> !dialog.isShowing()));
        // A successful re-login replaces the token in Constant, and the backend must know the new
        // one.
        assertNotEquals(oldToken, Constant.sToken);
        assertTrue(Users.known(mBackend, Constant.sToken));
    }

    @Test
    public void lostTokenOnComingBackSignsInAgain() {
        signInToMain("stu01");
        String oldToken = Constant.sToken;
        Users.drop(mBackend, oldToken);
        // to the background and back: the token check fails, the saved account signs in again
        toBackgroundAndBack();
        // Re-login runs in the background after resuming, so the test polls until the token
        // differs from the dropped one.
        assertTrue(Wait.until(() -> !oldToken.equals(Constant.sToken)));
        assertTrue(Users.known(mBackend, Constant.sToken));
    }

    /**
     * Assumes the view with this id is a TextView. Another view type throws ClassCastException,
     * and a missing id gives a NullPointerException.
     */
    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
