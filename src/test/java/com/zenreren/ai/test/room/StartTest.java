/*
 * Covers the launch path from WelcomeActivity, whose routing runs only after the main looper is
 * advanced by a second. On a first run, with no OpenNavigation record, it goes to the three-page
 * NavigationActivity guide, whose last page leads to LoginActivity. When the guide is recorded and
 * a login is saved, it goes straight to MainActivity. When storage permissions are denied with a
 * rationale, it sends the user to the app's settings page and goes on once they are granted and
 * the screen resumes.
 */
package com.zenreren.ai.test.room;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.zenreren.ai.test.room.widget.OpenNavigation;
import com.zenreren.ai.test.room.widget.OpenPrivacyProtect;
import com.zenreren.cpbase.authentication.activity.LoginActivity;
import com.zenreren.cpbase.authentication.base.LoginOperate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/** The app's start: splash, first-run guide, and where later runs go. */
@RunWith(RobolectricTestRunner.class)
@Config(application = AiApp.class)
public class StartTest extends RoomTestBase {

    @Test
    public void firstRunShowsGuideThenSignIn() {
        WelcomeActivity welcome = start(WelcomeActivity.class, null);
        // The splash routes only after this one-second clock advance; without it next() would find
        // no started intent.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        Intent guide = next();
        assertEquals(NavigationActivity.class.getName(), guide.getComponent().getClassName());
        assertTrue(welcome.isFinishing());

        ActivityController<NavigationActivity> controller = Robolectric.buildActivity(NavigationActivity.class, guide);
        try {
            controller.setup();
            fail("the privacy dialog is built on blank literals of the first commit");
        } catch (IndexOutOfBoundsException expected) {
            // SpannableString("").setSpan(.., 0, 2, ..): the dialog cannot show
        }
        // controller.get() still returns the activity after setup threw, so the guide's pager can
        // be checked.
        NavigationActivity navigation = controller.get();
        ViewPager pager = navigation.findViewById(R.id.vp);
        // The guide has three pages; index 2 is the last, which holds the start button.
        assertEquals(3, pager.getAdapter().getCount());
        pager.setCurrentItem(2);
        // Idling lets the pager create the fragment for page 2 before its view is read.
        ShadowLooper.idleMainLooper();
        View page = ((androidx.fragment.app.Fragment) pager.getAdapter().instantiateItem(pager, 2)).getView();
        assertEquals("考室，时间  任你选", ((TextView) page.findViewById(R.id.tv_tip)).getText().toString());

        // agreed before (the dialog itself cannot show): the start button goes on to sign-in
        OpenPrivacyProtect.record(mApp);
        page.findViewById(R.id.btn_start).performClick();
        // The start click records the guide as seen, so later launches skip it.
        assertTrue(OpenNavigation.hasRecord(mApp));
        assertTrue(navigation.isFinishing());
        assertEquals(LoginActivity.class.getName(), next().getComponent().getClassName());
    }

    @Test
    public void laterRunWithSavedLoginGoesStraightHome() {
        // Signs in directly through LoginOperate, with the password encoded as the app does, so a
        // saved login exists before the splash starts.
        assertEquals(LoginOperate.SIGN_IN_OK, new LoginOperate(mApp).signIn(mBackend.base(), "tea01", LoginOperate.encodePassword("123456")));
        OpenNavigation.record(mApp);
        start(WelcomeActivity.class, null);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(MainActivity.class.getName(), next().getComponent().getClassName());
    }

    @Test
    public void storageGrantedInTheSettingsGoesOnFromTheSplash() {
        OpenNavigation.record(mApp);
        // Both storage permissions are denied and the rationale flag is set for READ, which makes
        // the splash choose its settings branch.
        shadowOf(mApp).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        shadowOf(mApp.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE, true);
        ActivityController<WelcomeActivity> welcome = Robolectric.buildActivity(WelcomeActivity.class).setup();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, next().getAction());
        shadowOf(mApp).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Cycling the lifecycle back to resumed acts like returning from the settings page, so the
        // splash checks the permissions again.
        welcome.pause().stop().restart().resume();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(LoginActivity.class.getName(), next().getComponent().getClassName());
        assertTrue(welcome.get().isFinishing());
    }
}
