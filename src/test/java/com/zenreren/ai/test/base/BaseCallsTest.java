/*
 * Tests the base networking rules against a local Backend that is started fresh for each test. Its
 * base address is written to Constant.sSystemAddress so that calls reach it. Calls report through
 * the Result collector, and because answers arrive asynchronously each test polls Wait.until. The
 * tests cover the SOAP look-up of the sub-system address, screens decoded from WsData for a
 * student and a teacher, the lost-token path, the cipher round trip, EventBus handlers that leave
 * during a post, query encoding in OkHttpUtils and the blocking mode of its instance.
 */
package com.zenreren.ai.test.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.zenreren.ai.test.Wait;
import com.zenreren.ai.test.base.base.EventBus;
import com.zenreren.ai.test.base.bean.StuScreen;
import com.zenreren.ai.test.base.bean.TeaScreen;
import com.zenreren.ai.test.base.bean.WsData;
import com.zenreren.ai.test.base.call.InitSystemInfo;
import com.zenreren.ai.test.base.call.ScreenCall;
import com.zenreren.ai.test.base.lib.Constant;
import com.zenreren.ai.test.base.lib.EncryptUtil;
import com.zenreren.ai.test.base.net.OnResultCallback;
import com.zenreren.ai.test.base.net.http.HttpResponseCallback;
import com.zenreren.ai.test.base.net.http.OkHttpUtils;
import com.zenreren.stub.backend.Backend;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

/** The rules every later job rests on: SOAP look-up, the WsData envelope and its cipher. */
@RunWith(RobolectricTestRunner.class)
public class BaseCallsTest {
    private Backend mBackend;

    @Before
    public void setUp() throws Exception {
        mBackend = Backend.start();
        // Calls build their URLs from this static address, so it must point at the new backend
        // before a test body runs.
        Constant.sSystemAddress = mBackend.base();
    }

    @After
    public void tearDown() {
        mBackend.stop();
        // The token-loss listener is static; clearing it keeps one test's listener from firing in
        // the next.
        WsData.setOnTokenLoseCallback(null);
    }

    /** Collects what a call hands its callback. */
    private static class Result<T> implements OnResultCallback<T, String> {
        /**
         * Atomic fields, because the callback may run on a different thread from the test thread
         * that reads them.
         */
        final AtomicReference<T> value = new AtomicReference<>();
        final AtomicReference<String> failure = new AtomicReference<>();
        /**
         * Both success and failure set this flag, so a test waits on it and then checks which of
         * the two fields was filled.
         */
        final AtomicBoolean done = new AtomicBoolean();

        @Override
        public void onSuccess(T t, Object extra) {
            value.set(t);
            done.set(true);
        }

        @Override
        public void onFailure(String reason) {
            failure.set(reason);
            done.set(true);
        }

        @Override
        public boolean isCancel() {
            return false;
        }
    }

    @Test
    public void subSystemAddressComesOverSoap() {
        Result<String> result = new Result<>();
        InitSystemInfo call = new InitSystemInfo();
        call.setCallback(result);
        // The call returns the address the backend gives in its SOAP answer, and here that address
        // is the backend's own base.
        call.request(mBackend.base());
        assertTrue(Wait.until(result.done::get));
        assertEquals(mBackend.base(), result.value.get());
    }

    @Test
    public void studentAndTeacherScreensDecodeFromWsData() {
        // Token and user type are static and decide which screen is loaded: type 2 fills
        // StuScreen.sScreen, and type 1 fills TeaScreen.sScreen.
        Constant.sToken = "tok-stu01";
        Constant.sUserType = 2;
        Result<Void> student = new Result<>();
        new ScreenCall().loadScreen(student);
        assertTrue(Wait.until(student.done::get));
        assertNull(student.failure.get());
        assertEquals("English", StuScreen.sScreen.getLstSubject().get(0).getSubjectName());
        assertTrue(StuScreen.sScreen.getServerAddr().getNetServerAddr().startsWith("tcp://127.0.0.1:"));

        Constant.sToken = "tok-tea01";
        Constant.sUserType = 1;
        Result<Void> teacher = new Result<>();
        new ScreenCall().loadScreen(teacher);
        assertTrue(Wait.until(teacher.done::get));
        assertEquals(3, TeaScreen.sScreen.getExamType().size());
    }

    @Test
    public void lostTokenFailsAndTellsTheListener() {
        AtomicBoolean lost = new AtomicBoolean();
        WsData.setOnTokenLoseCallback(() -> lost.set(true));
        // With this token the call ends without a value and the static token-loss listener fires.
        // The wait needs both flags so that neither is missed.
        Constant.sToken = "gone";
        Constant.sUserType = 2;
        Result<Void> result = new Result<>();
        new ScreenCall().loadScreen(result);
        assertTrue(Wait.until(() -> result.done.get() && lost.get()));
        assertNull(result.value.get());
    }

    @Test
    public void cipherRoundTripsWithBothKeys() {
        String text = "{\"Token\":\"tok-stu01\",\"名\":\"张三\"}";
        // Under each key the cipher must change the text and restore it exactly, including the
        // Chinese characters.
        for (String key : new String[]{"751", ""}) {
            String secret = EncryptUtil.EncryptCode(key, text);
            assertNotEquals(text, secret);
            assertEquals(text, EncryptUtil.DecryptCode(key, secret));
        }
        // Text encrypted under one key does not decrypt to the same text under the other key.
        assertNotEquals(text, EncryptUtil.DecryptCode("", EncryptUtil.EncryptCode("751", text)));
    }

    /** A handler that leaves while its event is handled; the handler after it still hears it. */
    private static EventBus.OnEventHandleCallback handler(List<String> heard, String name, boolean once) {
        return new EventBus.OnEventHandleCallback() {
            @Override
            public boolean isEventAlive() {
                return true;
            }

            @Override
            public EventBus.EventHandle onEventHandle(EventBus.EventHandle parameter) {
                heard.add(name);
                if (once) {
                    // Unregistering here changes the handler list while post is still going
                    // through it.
                    EventBus.unregister("TARGET_Test", this);
                }
                return null;
            }
        };
    }

    @Test
    public void aHandlerLeavingDuringAPostSkipsNoOther() {
        List<String> heard = new ArrayList<>();
        EventBus.OnEventHandleCallback always = handler(heard, "always", false);
        // The leaving handler is registered first, so it is removed before the other handler's
        // turn in the same post.
        EventBus.register("TARGET_Test", handler(heard, "once", true));
        EventBus.register("TARGET_Test", always);
        EventBus.post("TARGET_Test");
        EventBus.post("TARGET_Test");
        // The remaining handler is removed so that no handler is left on this target for later
        // tests.
        EventBus.unregister("TARGET_Test", always);
        // The first post reaches both handlers and the second reaches only the one that stayed,
        // which gives once, always, always.
        assertEquals(Arrays.asList("once", "always", "always"), heard);
    }

    /** Hands what the server answered, or the failure, to the reference. */
    private static HttpResponseCallback answer(AtomicReference<String> answer) {
        return new HttpResponseCallback() {
            @Override
            public void onFailed(String message) {
                answer.set("failed: " + message);
            }

            @Override
            public void onSucceed(String result) {
                answer.set(result);
            }
        };
    }

    @Test
    public void queryValuesReachTheServerAsGiven() {
        // The echo route joins the three query values with "|", so the answer shows exactly what
        // the server decoded.
        mBackend.http("echo", (params, body) -> params.get("page") + "|" + params.get("name") + "|" + params.get("code"));
        AtomicReference<String> answer = new AtomicReference<>();
        // The URL already carries page=2. The name and code values contain &, +, =, a space and
        // Chinese, which must arrive unchanged.
        OkHttpUtils.getInstance().doGet(mBackend.base() + "echo?page=2", null, null,
                new String[]{"name", "code"}, new String[]{"Tom & Jerry", "a+b=c 数学"}, answer(answer));
        assertTrue(Wait.until(() -> answer.get() != null));
        assertEquals("2|Tom & Jerry|a+b=c 数学", answer.get());
    }

    @Test
    public void aBlockingCallerKeepsItsModeWhenTheUiThreadAsksForTheDefault() throws Exception {
        mBackend.http("echo", (params, body) -> "answered");
        ExecutorService worker = Executors.newSingleThreadExecutor();
        // The worker asks for blocking mode, and the test thread then asks for the default. That
        // second request must not switch the worker's instance.
        OkHttpUtils blocking = worker.submit(() -> OkHttpUtils.getInstance(true)).get();
        OkHttpUtils.getInstance();
        String onReturn = worker.submit(() -> {
            AtomicReference<String> answer = new AtomicReference<>();
            // The answer is read right after doGet returns, without waiting, so it is set only if
            // the call blocked.
            blocking.doGet(mBackend.base() + "echo", null, null, answer(answer));
            return answer.get();
        }).get();
        worker.shutdown();
        assertEquals("answered", onReturn);
    }
}
