/*
 * Drives one run of the app under Robolectric as a JUnit method. start wires the app to a fresh
 * local backend and builds each activity that the previous one starts, then reports the last
 * screen; collect gathers that screen's visible texts depth-first.
 */
package com.zenreren.ai.test;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenreren.ai.test.room.WelcomeActivity;
import com.zenreren.cpbase.authentication.base.AddressOperater;
import com.zenreren.stub.backend.Backend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

/**
 * The app's start in Robolectric, its host (not a test: the README's start command runs it):
 * starts the backend stand-in, points the app's base address at it, launches the launcher
 * activity and follows the activities it starts while the clock and main looper run, then prints
 * the screen that shows and writes a picture of it to target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        Backend backend = Backend.start();
        // Set before the first activity is built, so code reading AddressOperater.PROPERTY gets
        // this backend's base address.
        System.setProperty(AddressOperater.PROPERTY, backend.base());
        // the host's storage is mounted and its permissions granted, as on a device that allows them
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // setup takes the launcher through create, start and resume before the clock moves.
        Activity shown = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        // Ten rounds of one looper second each. Whatever activity was started last becomes shown,
        // so shown ends as the final screen reached.
        for (int second = 0; second < 10; second++) {
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            // Real time for background threads, such as the backend calls, to answer before the
            // started intent is read.
            Thread.sleep(100);
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            // Only intents that name a component are followed, because the class to build comes
            // from it.
            if (next != null && next.getComponent() != null) {
                Class<? extends Activity> type = Class.forName(next.getComponent().getClassName())
                        .asSubclass(Activity.class);
                // Built from the intent itself, so the new screen gets its extras.
                ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, next);
                // Taken before setup, so a screen whose setup throws is still the one reported.
                shown = controller.get();
                try {
                    controller.setup();
                } catch (RuntimeException e) {
                    // what the app throws while it sets the screen up; the screen still shows
                    System.out.println("The app threw while starting " + type.getSimpleName() + ": " + e);
                }
            }
        }
        View decor = shown.getWindow().getDecorView();
        StringBuilder texts = new StringBuilder();
        collect(decor, texts);
        System.out.println("Screen: " + shown.getClass().getName() + "\nTexts:" + texts);
        // At least 1 by 1, because createBitmap rejects a zero size, as with a decor that was
        // never laid out.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(decor.getWidth(), 1), Math.max(decor.getHeight(), 1),
                Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // Relative to the working directory; the target folder must already exist there.
        File png = new File("target/start.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Picture: " + png.getAbsolutePath());
        backend.stop();
    }

    private static void collect(View view, StringBuilder texts) {
        // A hidden view hides its whole subtree, so nothing under it is listed.
        if (!view.isShown()) {
            return;
        }
        // Buttons and edit fields are TextViews too; empty texts add no line.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.append("\n  ").append(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
