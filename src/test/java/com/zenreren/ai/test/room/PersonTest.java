/*
 * Drives the personal centre through Robolectric, reaching PersonActivity by signing in with
 * RoomTestBase.signInToMain and tapping the home header. Each test clicks views, then waits for
 * the app's asynchronous work before it asserts. It waits with Wait.until or by idling the main
 * looper, and checks text, dialogs, toasts, shared-preference files on disk and the backend's room
 * data. Steps inside a test keep their order because every screen is built from the intent the
 * previous click queued, and waitNext consumes those intents in sequence.
 */
package com.zenreren.ai.test.room;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.widget.Switch;
import android.widget.TextView;

import com.zenreren.ai.test.Wait;
import com.zenreren.ai.test.base.lib.FileManager;
import com.zenreren.ai.test.room.widget.OpenPrivacyProtect;
import com.zenreren.ai.test.room.widget.ProtectEyeMode;
import com.zenreren.cpbase.authentication.activity.LoginActivity;
import com.zenreren.cpbase.authentication.base.CurrentUser;
import com.zenreren.stub.backend.RoomApi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.concurrent.TimeUnit;

/** The personal centre: who is signed in, about and agreements, update, clear cache, log out. */
@RunWith(RobolectricTestRunner.class)
@Config(application = AiApp.class)
public class PersonTest extends RoomTestBase {

    /**
     * Returns the PersonActivity built from the intent the header click queues; waitNext fails the
     * test if none is started.
     */
    private PersonActivity openPerson(String account) {
        MainActivity main = signInToMain(account);
        main.findViewById(R.id.iv_header).performClick();
        return start(PersonActivity.class, waitNext(PersonActivity.class));
    }

    @Test
    public void showsTheUserAboutAndAgreements() {
        PersonActivity person = openPerson("stu01");
        // Both lines come from the account's profile, so stu01 shows its name and a student-number
        // line ending in the account.
        assertEquals("Zhang San", text(person, R.id.tv_name));
        assertEquals("学号: stu01", text(person, R.id.tv_msg));

        person.findViewById(R.id.layout_system).performClick();
        AboutActivity about = start(AboutActivity.class, waitNext(AboutActivity.class));
        // Compared exactly, so this string must follow the app's version.
        assertEquals("人工智能考试V2.0.2", text(about, R.id.tv_version));
        about.findViewById(R.id.tv_user_service_agreement).performClick();
        UserAgreementActivity service = start(UserAgreementActivity.class, waitNext(UserAgreementActivity.class));
        // The agreement text arrives asynchronously, so the check waits for its heading before
        // looking for the app-name greeting below.
        assertTrue(Wait.until(() -> text(service, R.id.tv_content).startsWith("用户服务协议")));
        assertTrue(text(service, R.id.tv_content).contains("欢迎您使用" + about.getString(R.string.app_name)));
        // The About screen still accepts clicks, and because the first agreement intent was
        // already consumed, waitNext returns the second UserAgreementActivity.
        about.findViewById(R.id.tv_privacy_protect_agreement).performClick();
        UserAgreementActivity privacy = start(UserAgreementActivity.class, waitNext(UserAgreementActivity.class));
        assertTrue(Wait.until(() -> text(privacy, R.id.tv_content).startsWith("隐私保护协议")));

        // eye protection, with the overlay permission given
        ShadowSettings.setCanDrawOverlays(true);
        // With overlay drawing allowed, the click turns eye protection on rather than asking for
        // the permission.
        person.findViewById(R.id.layout_eye).performClick();
        // Two seconds of idling let delayed main-looper posts run before the switch and the stored
        // flag are both checked.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertTrue(((Switch) person.findViewById(R.id.switch_eye)).isChecked());
        assertTrue(ProtectEyeMode.isOpen(mApp));
    }

    @Test
    public void teacherSeesTheGroupAndDownloadsTheUpdate() {
        PersonActivity person = openPerson("tea01");
        // tea01 is a teacher, so the message line shows the group name instead of a student
        // number.
        assertEquals("English Group", text(person, R.id.tv_msg));

        person.findViewById(R.id.layout_update).performClick();
        // The update check posts its dialog from main-looper work, so idle first or
        // getLatestDialog returns an older dialog.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("发现新版本，确定要更新应用吗？", ((TextView) dialog.findViewById(R.id.tv)).getText().toString());
        // The right button confirms the update; the download then runs and the install check
        // fails, which raises the toast below.
        dialog.findViewById(R.id.rightBtn).performClick();
        // the served package is no app signed like this one
        Wait.until(() -> "安装包出错，请重新下载".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        // Wait.until's result is ignored above; this assertion carries the failure message.
        assertEquals("安装包出错，请重新下载", String.valueOf(ShadowToast.getTextOfLatestToast()));
        File apk = new File(new File(FileManager.getRootDir(), "cache"), RoomApi.APK);
        // The saved file having the same length as the one the backend serves shows the download
        // finished before the package was rejected.
        assertEquals(new File("stubs/backend/data/files/" + RoomApi.APK).length(), apk.length());
    }

    @Test
    public void clearCacheKeepsTheFlagsAndLogOutSignsOut() {
        PersonActivity person = openPerson("stu01");
        // Writes the privacy and eye-mode flags plus an unrelated "junk" preference file,
        // committed synchronously, so clearing has something to keep and something to drop.
        OpenPrivacyProtect.record(mApp);
        ProtectEyeMode.change(mApp, false);
        mApp.getSharedPreferences("junk", Context.MODE_PRIVATE).edit().putString("k", "v").commit();
        File prefs = new File(mApp.getApplicationInfo().dataDir, "shared_prefs");
        // Flag writes may reach disk later, so both files must exist before clearing or the
        // kept-file checks prove nothing.
        assertTrue(Wait.until(() -> new File(prefs, "protect_eye.xml").exists() && new File(prefs, "privacy_protect.xml").exists()));

        person.findViewById(R.id.layout_clear).performClick();
        // The right button of the confirmation dialog starts the clearing.
        ShadowDialog.getLatestDialog().findViewById(R.id.rightBtn).performClick();
        // The cache label reaches "0MB" only after clearing has finished.
        Wait.until(() -> "0MB".equals(text(person, R.id.tv_cache)));
        assertEquals("0MB", text(person, R.id.tv_cache));
        // Clearing removes other preference files but keeps the navigation flag written by
        // signInToMain and both flags written above.
        assertFalse(new File(prefs, "junk.xml").exists());
        assertTrue(new File(prefs, "navigation.xml").exists());
        assertTrue(new File(prefs, "privacy_protect.xml").exists());
        assertTrue(new File(prefs, "protect_eye.xml").exists());

        // Waits until sign-in has registered stu01 in the backend's Devices, so its absence after
        // logging out is due to the logout.
        assertTrue(Wait.until(() -> mBackend.data("room").getAsJsonObject("Devices").has("stu01")));
        person.findViewById(R.id.tv_exit).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.rightBtn).performClick();
        waitNext(LoginActivity.class);
        // Logging out empties the token and removes the device entry on the backend.
        assertEquals("", CurrentUser.Token);
        assertFalse(mBackend.data("room").getAsJsonObject("Devices").has("stu01"));
    }

    /**
     * Throws ClassCastException if the id is not a TextView, and NullPointerException if the
     * activity has no such view.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
