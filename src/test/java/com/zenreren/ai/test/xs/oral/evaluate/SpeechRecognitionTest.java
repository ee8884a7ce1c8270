/*
 * Tests speech to text through Speech, from a recording to its text. setUp starts the server,
 * grants the recording and storage permissions, mounts external storage and sets up FileManager,
 * because Speech needs all of these to record and keep files. The test inits Speech and waits,
 * through reflection, until its static sSpeech is set. It then gives SingEngine the text to
 * recognise and records through say(). Finally it checks the text, with or without punctuation,
 * and whether the recording file stays.
 */
package com.zenreren.ai.test.xs.oral.evaluate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.os.Environment;

import org.robolectric.RuntimeEnvironment;

import com.xs.SingEngine;
import com.zenreren.ai.test.Wait;
import com.zenreren.ai.test.base.lib.FileManager;
import com.zenreren.ai.test.question.bank.dao.Speech;
import com.zenreren.stub.backend.Backend;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.lang.reflect.Field;

/** Speech to text through Speech: the recording goes to the speech engine, its text comes back. */
@RunWith(RobolectricTestRunner.class)
public class SpeechRecognitionTest {
    private Backend mBackend;
    private Activity mActivity;

    /** What a question screen hears back from Speech. */
    static class Answer implements Speech.OnSpeechCallback {
        /**
         * volatile, because Speech calls back on other threads while say() polls these fields.
         */
        volatile boolean recording;
        volatile String text;
        volatile String audio;
        volatile String failure;

        @Override
        public void onRecord(double decibel) {
            recording = true;
        }

        @Override
        public void onSuccess(String res, Object extra) {
            // extra carries the recording's file path, which the test opens as a File.
            audio = (String) extra;
            text = res;
        }

        @Override
        public void onFailure(String message) {
            failure = message;
        }

        @Override
        public boolean isCancel() {
            // Never cancelling lets every recording run until shutUp.
            return false;
        }
    }

    @Before
    public void setUp() throws Exception {
        mBackend = Backend.start();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        FileManager.init(app, "AiTestRoom");
        mActivity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        mBackend.stop();
    }

    @Test
    public void speechComesBackAsText() throws Exception {
        new Speech(mActivity).init();
        // Speech has no accessor for sSpeech, so init is awaited by reading the private static
        // field directly.
        Field ready = Speech.class.getDeclaredField("sSpeech");
        ready.setAccessible(true);
        assertTrue(Wait.until(() -> get(ready) != null));

        // English keeps its punctuation, and the recording is kept when asked for.
        SingEngine.setRecognition("Hello world, I am here.");
        Speech.config(false, false, true);
        Answer english = say();
        assertEquals("Hello world, I am here.", english.text);
        // A kept recording must exist and be longer than 44 bytes.
        assertTrue(new File(english.audio).length() > 44);

        // Chinese without punctuation; a recording not asked for is removed after.
        SingEngine.setRecognition("你好，世界。");
        Speech.setChinese();
        Speech.setNoPunctuation();
        Speech.config(false, false, false);
        Answer chinese = say();
        // With setNoPunctuation the full-width comma and full stop are removed from the recognised
        // text.
        assertEquals("你好世界", chinese.text);
        // The removal may happen after the result arrives, so it is waited for.
        assertTrue(Wait.until(() -> !new File(chinese.audio).exists()));
        Speech.release();
    }

    private static Object get(Field field) {
        // A static field is read with a null instance.
        try {
            return field.get(null);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Answer say() throws Exception {
        final Answer answer = new Answer();
        Speech.speak(answer);
        // Recording has begun once the first decibel callback arrives; the sleep lets some audio
        // be recorded before shutUp ends it.
        assertTrue(Wait.until(() -> answer.recording));
        Thread.sleep(200);
        Speech.shutUp();
        // Either callback ends the wait, and any failure message is then reported by the
        // assertion.
        assertTrue(Wait.until(() -> answer.text != null || answer.failure != null));
        assertNull(answer.failure);
        return answer;
    }
}
