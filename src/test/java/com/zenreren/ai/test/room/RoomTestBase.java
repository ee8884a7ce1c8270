/*
 * Prepares and cleans up each Robolectric test of the app. Before each test it starts a Backend
 * and passes its base address through a system property. It also mounts external storage, grants
 * storage permissions, ends any leftover session and resets static fields so each test starts from
 * a fresh state. Every activity is built through start, which records its controller; afterwards
 * the controllers are torn down in reverse order, the push connection is closed and the backend
 * stops. Helpers walk the app's started-activity queue, so tests must consume intents in the order
 * the app started them.
 */
package com.zenreren.ai.test.room;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.widget.EditText;

import com.zenreren.ai.test.Wait;
import com.zenreren.ai.test.base.base.EventBus;
import com.zenreren.ai.test.base.lib.Constant;
import com.zenreren.ai.test.room.widget.LoginSkip;
import com.zenreren.ai.test.room.widget.OpenNavigation;
import com.zenreren.ai.test.room.widget.OpenTarget;
import com.zenreren.cpbase.authentication.R;
import com.zenreren.cpbase.authentication.activity.LoginActivity;
import com.zenreren.cpbase.authentication.base.AddressOperater;
import com.zenreren.cpbase.authentication.base.FileManager;
import com.zenreren.cpbase.authentication.base.LoginOperate;
import com.zenreren.cpbase.authentication.base.TokenManager;
import com.zenreren.cpk12.umengpush.ws.MyJobIntentService;
import com.zenreren.cpk12.umengpush.ws.StewardRemoteUrlUtil;
import com.zenreren.cpk12.umengpush.ws.wsservice.WServiceUtils;
import com.zenreren.stub.backend.Backend;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** Starts the backend stand-in and points the app at it; clears what a previous run left. */
public abstract class RoomTestBase {
    /**
     * New per test; the property set in setUpRoom is built from its base address.
     */
    protected Backend mBackend;
    protected Application mApp;
    /**
     * Controllers in the order start built them; teardown walks them backwards and
     * toBackgroundAndBack resumes the last.
     */
    private final List<ActivityController<?>> mControllers = new ArrayList<>();

    @Before
    public void setUpRoom() throws Exception {
        // Started first because the address property below needs its base.
        mBackend = Backend.start();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        System.setProperty(AddressOperater.PROPERTY, mBackend.base());
        mApp = RuntimeEnvironment.getApplication();
        shadowOf(mApp).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Ends the service and session of a previous test before the static fields below are
        // cleared.
        new LoginOperate(mApp).stopService();
        FileManager.getInstence().writeExit();
        // Static fields survive between tests in the same JVM, so each is reset to its starting
        // value.
        Constant.sToken = null;
        Constant.sUserType = 0;
        Constant.sSystemAddress = null;
        Constant.sBaseSystemAddress = null;
        Constant.sStewardRemoteUrl = null;
        Constant.sMarkSystemAddress = null;
        OpenTarget.sIsInit = false;
        OpenTarget.sIsStartRunning = false;
        set(OpenTarget.class, "sIsRunning", false);
        EventBus.clear();
        LoginSkip.sData = null;
        AiApp.sActivityLinkedList.clear();
        // singletons holding the previous test's application
        set(StewardRemoteUrlUtil.class, "mInstance", null);
        set(WServiceUtils.class, "sUtils", null);
        set(TokenManager.class, "sInstance", null);
    }

    @After
    public void tearDownRoom() {
        // Reverse order tears down later activities before the ones that started them; failures
        // are swallowed so every controller is still visited.
        for (int i = mControllers.size() - 1; i >= 0; i--) {
            try {
                mControllers.get(i).pause().stop().destroy();
            } catch (Throwable ignored) {
                // an activity a step of the test already closed
            }
        }
        // The push connection is closed before the backend stops, and the property is cleared so
        // no later code reads a dead address.
        MyJobIntentService.closeConnect();
        System.clearProperty(AddressOperater.PROPERTY);
        mBackend.stop();
    }

    /**
     * Only sets static fields, since the target object is null; throws NoSuchFieldException if the
     * field is renamed.
     */
    private static void set(Class<?> type, String field, Object value) throws Exception {
        Field f = type.getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, value);
    }

    /** The next activity the app started, or null. */
    protected Intent next() {
        // Each call removes the intent it returns from Robolectric's queue.
        return shadowOf(mApp).getNextStartedActivity();
    }

    /** Waits for the app to start an activity of that class (others started meanwhile are skipped). */
    protected Intent waitNext(Class<?> type) {
        // A one-element array lets the lambda hand back its result.
        final Intent[] found = new Intent[1];
        Wait.until(() -> {
            Intent intent;
            // Drains the queue and discards non-matching intents; with queued WelcomeActivity then
            // LoginActivity, waitNext(LoginActivity.class) drops WelcomeActivity for good.
            while ((intent = next()) != null) {
                if (intent.getComponent() != null && intent.getComponent().getClassName().equals(type.getName())) {
                    found[0] = intent;
                    return true;
                }
            }
            return false;
        });
        // Wait.until may time out silently; this turns that into a failure naming the class.
        assertNotNull("no " + type.getSimpleName() + " started", found[0]);
        return found[0];
    }

    protected <T extends Activity> T start(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent);
        mControllers.add(controller);
        // setup runs create, start and resume; the controller is kept for teardown.
        return controller.setup().get();
    }

    /** Every started activity stops (the app goes to the background), then the last one comes back. */
    protected void toBackgroundAndBack() {
        for (ActivityController<?> controller : mControllers) {
            controller.pause().stop();
        }
        // Throws IndexOutOfBoundsException if no activity has been started.
        mControllers.get(mControllers.size() - 1).restart().resume();
    }

    /** A later run (guide seen): the splash, then the sign-in screen, signed in as the account. */
    protected MainActivity signInToMain(String account) {
        // With the guide marked as seen, the splash goes to sign-in.
        OpenNavigation.record(mApp);
        start(WelcomeActivity.class, null);
        // One second of idling lets the splash's delayed navigation run.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // Uses next rather than waitNext, so the sign-in screen must be the very next activity
        // started.
        Intent intent = next();
        assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());
        LoginActivity login = start(LoginActivity.class, intent);
        // Every test account signs in with this same password.
        signIn(login, account, "123456");
        // The sign-in screen finishes only on success; MainActivity must then be the next intent.
        assertTrue(Wait.until(login::isFinishing));
        intent = next();
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        return startMain(intent);
    }

    /** The home screen, once the system address and filter data are in (InitFragment gone). */
    protected MainActivity startMain(Intent intent) {
        final MainActivity main = start(MainActivity.class, intent);
        // The "init" fragment is removed once the system address and filter data have loaded.
        assertTrue(Wait.until(() -> main.getSupportFragmentManager().findFragmentByTag("init") == null));
        return main;
    }

    /** Fills in the sign-in screen and presses the button. */
    protected void signIn(LoginActivity login, String account, String password) {
        ((EditText) login.findViewById(R.id.et_account)).setText(account);
        ((EditText) login.findViewById(R.id.et_password)).setText(password);
        // The click only starts sign-in; callers wait for its result.
        login.findViewById(R.id.btn_login).performClick();
    }
}
