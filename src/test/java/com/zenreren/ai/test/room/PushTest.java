/*
 * Robolectric tests that feed push messages into the app from its own WebSocket channel, from
 * umeng and from a vendor intent, then check which screen each message opens. Every path meets in
 * MipushTestActivity, whose dialog shows the message text. tapMessage clicks that text and gets
 * back the RemindHandlerActivity intent. The test then starts that handler itself. The handler
 * reads the target built by link(), and the test checks the started activity's extras or the tab
 * shown in MainActivity.
 */
package com.zenreren.ai.test.room;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.TextView;

import com.zenreren.ai.test.Wait;
import com.zenreren.ai.test.base.lib.Base64DecoderUtil;
import com.zenreren.ai.test.base.lib.EncryptUtil;
import com.zenreren.ai.test.subject.ui.StuResultDetailActivity;
import com.zenreren.ai.test.teacher.ui.activity.ResultActivity;
import com.zenreren.ai.test.room.widget.OpenNavigation;
import com.zenreren.ai.test.room.widget.OpenTarget;
import com.zenreren.cpbase.authentication.base.LoginOperate;
import com.zenreren.cpk12.umengpush.MipushTestActivity;
import com.zenreren.cpk12.umengpush.ws.MyJobIntentService;
import com.zenreren.stub.backend.RoomApi;
import com.umeng.message.PushAgent;
import com.umeng.message.entity.UMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

/** Push messages: the app's own channel (WebSocket), umeng and a vendor channel, each opening its target. */
@RunWith(RobolectricTestRunner.class)
@Config(application = AiApp.class)
public class PushTest extends RoomTestBase {

    @Test
    public void ownChannelMessageOpensThePaperResult() throws Exception {
        signInToMain("stu01");
        SharedPreferences steward = mApp.getSharedPreferences("lg_steward_sp", Context.MODE_PRIVATE);
        // The job below is run only after sign-in has stored a non-empty key_ws_url in the
        // lg_steward_sp preferences.
        assertTrue(Wait.until(() -> !steward.getString("key_ws_url", "").isEmpty()));
        // the job the app enqueued (the job scheduler runs no jobs here)
        MyJobIntentService service = Robolectric.setupService(MyJobIntentService.class);
        // onHandleWork is not public, so it is reached by reflection and run directly with an
        // empty Intent.
        Method work = MyJobIntentService.class.getDeclaredMethod("onHandleWork", Intent.class);
        work.setAccessible(true);
        work.invoke(service, new Intent());
        // push is asserted to return 1 at the next step, so the stu01 socket must be connected
        // before anything is sent.
        assertTrue(Wait.until(() -> RoomApi.isConnected(mBackend, "stu01")));

        String text = "Your English paper is marked";
        // Pushtype "3" with a type 20 target that carries the test id T1 and the paper id P1.
        assertEquals(1, RoomApi.push(mBackend, "stu01", "3", text, link("{\"type\":20,\"testId\":\"T1\",\"paperId\":\"P1\"}")));
        NotificationManager manager = (NotificationManager) mApp.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification is posted after the socket delivers the message, so the test waits for
        // it.
        assertTrue(Wait.until(() -> !shadowOf(manager).getAllNotifications().isEmpty()));
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        // The expected title is a fixed string, not the pushed text.
        assertEquals("系统消息", notification.extras.getString(Notification.EXTRA_TITLE));

        // a tap: the message dialog, then its target
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        Intent target = tapMessage(tap, text);
        // Robolectric only records started activities, so the handler intent returned by the tap
        // is started here by hand.
        start(RemindHandlerActivity.class, target);
        Intent paper = waitNext(StuResultDetailActivity.class);
        // A type 20 target reaches StuResultDetailActivity as the TestId and PaperId extras.
        assertEquals("T1", paper.getStringExtra("TestId"));
        assertEquals("P1", paper.getStringExtra("PaperId"));
    }

    @Test
    public void ownChannelMessageWithoutItsDataShowsNothing() {
        // Two cases: a message with a code and a pushtype but no data, and a missing message extra
        // (null).
        for (String message : new String[]{"{\"code\":1004,\"pushtype\":\"3\"}", null}) {
            // The broadcast is limited to the app's own package, and idling the main looper
            // delivers it before the next case.
            mApp.sendBroadcast(new Intent("com.xch.servicecallback.content").setPackage(mApp.getPackageName())
                    .putExtra("message", message));
            ShadowLooper.idleMainLooper();
        }
        NotificationManager manager = (NotificationManager) mApp.getSystemService(Context.NOTIFICATION_SERVICE);
        // Checked right after idling with no wait, so neither message may post a notification.
        assertTrue(shadowOf(manager).getAllNotifications().isEmpty());
    }

    @Test
    public void umengMessageOpensTheTeacherResult() {
        signInToMain("tea01");
        UMessage message = new UMessage("成绩", "Unit test results are in",
                Collections.singletonMap("AndroidLink", link("{\"type\":200,\"testId\":\"T9\"}")));
        // The click is expected to start MipushTestActivity, and tapMessage takes that activity's
        // intent.
        PushAgent.getInstance(mApp).click(message);
        Intent target = tapMessage(waitNext(MipushTestActivity.class), "Unit test results are in");
        start(RemindHandlerActivity.class, target);
        // A type 200 target opens ResultActivity with its testId as the TestId extra.
        assertEquals("T9", waitNext(ResultActivity.class).getStringExtra("TestId"));
    }

    @Test
    public void aMessageThatCannotBeReadLeavesTheNextOneWorking() throws Exception {
        signInToMain("tea01");
        // a result message without its test id
        start(RemindHandlerActivity.class, new Intent(mApp, RemindHandlerActivity.class)
                .putExtra("IsOnline", true).putExtra("Data", link("{\"type\":200}")));
        // sIsRunning is a private static field, so it is read by reflection with a null instance.
        // If the unreadable message left it set, this wait fails.
        Field running = OpenTarget.class.getDeclaredField("sIsRunning");
        running.setAccessible(true);
        assertTrue(Wait.until(() -> {
            try {
                return !running.getBoolean(null);
            } catch (IllegalAccessException e) {
                // The lambda cannot throw the checked exception, so it is rethrown as an
                // AssertionError to fail the test.
                throw new AssertionError(e);
            }
        }));
        start(RemindHandlerActivity.class, new Intent(mApp, RemindHandlerActivity.class)
                .putExtra("IsOnline", true).putExtra("Data", link("{\"type\":200,\"testId\":\"T9\"}")));
        assertEquals("T9", waitNext(ResultActivity.class).getStringExtra("TestId"));
    }

    @Test
    public void vendorChannelMessageOpensTheResultsTab() {
        MainActivity main = signInToMain("stu01");
        // The body imitates a vendor message: notification text in "body" and the link in
        // extra.AndroidLink, here a type 300 target.
        String body = "{\"display_type\":\"notification\",\"body\":{\"title\":\"互动课堂\",\"text\":\"Class starts\",\"after_open\":\"go_app\"},"
                + "\"extra\":{\"AndroidLink\":\"" + link("{\"type\":300}") + "\"}}";
        Intent vendor = new Intent(mApp, MipushTestActivity.class).putExtra("body", body);
        Intent target = tapMessage(vendor, "Class starts");
        start(RemindHandlerActivity.class, target);
        // A type 300 target switches MainActivity to the fragment tagged stu_1. The fragment's
        // visibility changes later, so the test waits for it.
        assertTrue(Wait.until(() -> main.getSupportFragmentManager().findFragmentByTag("stu_1") != null
                && main.getSupportFragmentManager().findFragmentByTag("stu_1").isVisible()));
    }

    @Test
    public void messageWhileTheAppIsClosedStartsItThenOpensTheTarget() {
        // signed in before; the app is not running (nothing initialised)
        assertEquals(LoginOperate.SIGN_IN_OK, new LoginOperate(mApp).signIn(mBackend.base(), "stu01", LoginOperate.encodePassword("123456")));
        OpenNavigation.record(mApp);
        Intent handler = new Intent(mApp, RemindHandlerActivity.class)
                .putExtra("IsOnline", true)
                .putExtra("Data", link("{\"type\":20,\"testId\":\"T2\",\"paperId\":\"P2\"}"));
        start(RemindHandlerActivity.class, handler);
        // With the app not running, the handler starts WelcomeActivity, and the test starts it
        // with that intent.
        start(WelcomeActivity.class, waitNext(WelcomeActivity.class));
        // Runs main-looper tasks posted up to one second ahead, covering work the welcome screen
        // delays.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // the token is checked, then the home screen starts on the results tab with the target
        Intent main = waitNext(MainActivity.class);
        // The target tab travels in the MainActivity intent. The default 0 makes a missing extra
        // fail the assertion.
        assertEquals(1, main.getIntExtra("ModuleState", 0));
        MainActivity activity = startMain(main);
        assertEquals("T2", waitNext(StuResultDetailActivity.class).getStringExtra("TestId"));
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("stu_1").isVisible());
    }

    /** Opens the message activity, taps the message in its dialog; returns the handler it starts. */
    private Intent tapMessage(Intent intent, String text) {
        MipushTestActivity activity = start(MipushTestActivity.class, intent);
        // The dialog is shown after the activity starts, so the test waits until the latest dialog
        // is showing and holds tv_msg.
        assertTrue(Wait.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.tv_msg) != null));
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView msg = dialog.findViewById(R.id.tv_msg);
        assertEquals(text, msg.getText().toString());
        // Clicking the message text is what starts RemindHandlerActivity.
        msg.performClick();
        return waitNext(RemindHandlerActivity.class);
    }

    /** package%@%handler%@%target, the target encrypted with the app's blank key as OpenTarget reads it. */
    private String link(String target) {
        return mApp.getPackageName() + "%@%" + RemindHandlerActivity.class.getName() + "%@%"
                + Base64DecoderUtil.encode(EncryptUtil.EncryptCode("", target), "UTF-8");
    }
}
