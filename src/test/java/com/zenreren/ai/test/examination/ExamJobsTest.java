/*
 * Runs the exam module's jobs end to end under Robolectric. setUp starts a fresh backend, fills
 * the static Constant user fields, adds a front camera and clears the static holders a previous
 * test left. Each test then drives real activities or a ReadyProxy against the backend and checks
 * what it recorded through ExamApi. The waits use Wait.untilClock, so countdowns, saves and
 * retries posted with delays on the main looper really run. enterExam is the shared path from the
 * exams tab to an AnswerActivity ready for answers, and connect gives a connected ReadyProxy
 * without the screens.
 */
package com.zenreren.ai.test.examination;

import com.zenreren.ai.test.Wait;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.hardware.Camera;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.JsonObject;
import com.zenreren.ai.test.base.base.EventBus;
import com.zenreren.ai.test.base.lib.Constant;
import com.zenreren.ai.test.base.lib.FileManager;
import com.zenreren.ai.test.base.lib.ToastUtil;
import com.zenreren.ai.test.base.net.OnResultCallback;
import com.zenreren.ai.test.examination.bean.CatalogItem;
import com.zenreren.ai.test.examination.dao.AnswerProxy;
import com.zenreren.ai.test.examination.dao.AnswerUploader;
import com.zenreren.ai.test.examination.dao.CatalogCreator;
import com.zenreren.ai.test.examination.dao.LocalSave;
import com.zenreren.ai.test.examination.dao.ReadyProxy;
import com.zenreren.ai.test.examination.dao.file.FileTransfer;
import com.zenreren.ai.test.examination.dao.ws.WsCall;
import com.zenreren.ai.test.examination.ui.AnswerActivity;
import com.zenreren.ai.test.examination.ui.PaperSummaryActivity;
import com.zenreren.ai.test.examination.ui.ReadyActivity;
import com.zenreren.ai.test.examination.ui.widget.SubmitDialog;
import com.zenreren.ai.test.examination.util.DataCache;
import com.zenreren.ai.test.examination.view.RoundCamera;
import com.zenreren.ai.test.examination.view.WaitProgressView;
import com.zenreren.ai.test.question.bank.ui.adapter.PageAdapter;
import com.zenreren.ai.test.question.bank.ui.fragment.small.ChoiceFragment;
import com.zenreren.ai.test.question.bank.ui.fragment.small.SimpleAnswerFragment;
import com.zenreren.stub.backend.Backend;
import com.zenreren.stub.backend.ExamApi;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Sitting an exam from the exams tab: ReadyActivity (permissions, screen capture, connect, device
 * check, face recognition, paper download) leads to the summary and the answer screens, against
 * the exam server stand-in (ZeroMQ, with FTP or OBS for the files).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = ExamJobsTest.JpegYuvImage.class)
public class ExamJobsTest {
    /**
     * Used in every request and in the server paths checked below, such as Answer/E1001/P1001 and
     * Temp/S2001/Android.
     */
    private static final String USER = "S2001";
    private static final String EXAM = "E1001";
    private Backend mBackend;
    private Application mApp;

    /** The camera frame's JPEG encoder, which Robolectric leaves out: a grey picture of the frame's size. */
    @Implements(YuvImage.class)
    public static class JpegYuvImage {
        @Implementation
        protected boolean compressToJpeg(Rect rect, int quality, OutputStream stream) {
            // A picture of the requested rect's size, so the saved frame matches the preview size.
            Bitmap picture = Bitmap.createBitmap(rect.width(), rect.height(), Bitmap.Config.ARGB_8888);
            picture.eraseColor(0xff808080);
            // compress's result is returned, since compressToJpeg reports success the same way.
            return picture.compress(Bitmap.CompressFormat.JPEG, quality, stream);
        }
    }

    @Before
    public void setUp() throws Exception {
        mBackend = Backend.start();
        mApp = RuntimeEnvironment.getApplication();
        // Mounted storage for FileManager.init below to put the app's folders on.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        FileManager.init(mApp, "AiTestRoom");
        ToastUtil.init(mApp);
        // Static user fields that the exam screens and requests read.
        Constant.sUserID = USER;
        Constant.sUserName = "李明";
        Constant.sClassId = "C01";
        Constant.sSex = "男";
        // The student's photo is a file served by the backend.
        Constant.sPhotoPath = mBackend.base() + "files/exam-photo.png";
        // Camera 0 is registered as front-facing, so the face check has a front camera to open.
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(0, front);
        // What a previous exam left in the process-wide holders.
        if (WsCall.getInstance() != null) {
            WsCall.getInstance().release();
        }
        // FileTransfer's private static instance is cleared by reflection, so no transfer object
        // made against a previous test's backend is reused.
        ReflectionHelpers.setStaticField(FileTransfer.class, "sFileTransfer", null);
        DataCache.recycle();
        // Drops handlers that earlier tests left registered, so the posts below reach only this
        // test's screens.
        EventBus.clear();
    }

    @After
    public void tearDown() {
        // Stopped after every test, since setUp starts a new one.
        mBackend.stop();
    }

    @Test
    public void anExamOverSubmitsAfterItsCountdownThoughTheScreenLags() throws Exception {
        // A bare activity only gives the dialog a window.
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        AtomicInteger submits = new AtomicInteger();
        SubmitDialog dialog = new SubmitDialog(host);
        dialog.setOnSubmitCallback(new SubmitDialog.OnSubmitCallback() {
            @Override
            public void onSubmit() {
                submits.incrementAndGet();
            }

            @Override
            public void onCancel() {
            }
        });
        // An exam that is already over: the dialog runs its own countdown and then submits without
        // being asked, which is what gets counted.
        SubmitDialog.ExamState over = new SubmitDialog.ExamState();
        over.setOver(true);
        dialog.show(over);
        // the screen is busy while the countdown's five seconds pass
        Thread.sleep(6500);
        // The sleep held the test thread, so no looper work ran for 6.5 s. The clock steps then
        // run what the countdown posted, and one submit must follow.
        assertTrue(Wait.untilClock(100, () -> submits.get() == 1));
    }

    @Test
    public void sitsAnExamFromReadyToSubmit() throws Exception {
        AnswerActivity answer = enterExam(false);
        // record is the backend's live JSON for this student and exam, so later requests show up
        // in it while the test waits.
        JsonObject record = ExamApi.student(mBackend, USER, EXAM);
        // The face check's similarity reached the server with the exam's process data.
        assertTrue(Wait.untilClock(100, () -> record.getAsJsonArray("process").size() == 1));
        // The similarity sits in the first process entry's inData and is compared to a thousandth.
        assertEquals(0.92, record.getAsJsonArray("process").get(0).getAsJsonObject()
                .getAsJsonArray("inData").get(0).getAsJsonObject().get("similarity").getAsDouble(), 0.001);
        // 01:30:00 is 5400 s, the whole exam with no time used yet.
        assertEquals("01:30:00", ((TextView) answer.findViewById(R.id.tv_countdown)).getText().toString());

        // Question 1, a choice: the second option.
        PageAdapter pages = (PageAdapter) ((ViewPager) answer.findViewById(R.id.vp)).getAdapter();
        // The outer fragment of page 0 holds the choice question as its first inner page.
        Fragment choice = small(show(answer, pages, 0), ChoiceFragment.class);
        // Row 1 of the option list is the second option; it appears as "2" in the submitted
        // answers and as B in the marking data.
        Wait.tap(item(choice.getView(), com.zenreren.ai.test.question.bank.R.id.rv, 1));
        // Question 2, a free answer given as a photo of the written answer.
        SimpleAnswerFragment simple = (SimpleAnswerFragment) small(show(answer, pages, 1), SimpleAnswerFragment.class);
        // The photo paths are handed over as an image pick would hand them, which starts the FTP
        // upload.
        simple.onImageSelected(photo());
        // The upload bar at the bottom goes away once the photo is on the FTP server.
        ViewGroup main = answer.findViewById(R.id.main_layout);
        // The upload bar is the last child of main_layout; once it is GONE, the upload is done.
        assertTrue(Wait.untilClock(100, () -> main.getChildAt(main.getChildCount() - 1) instanceof WaitProgressView
                && main.getChildAt(main.getChildCount() - 1).getVisibility() == View.GONE));
        // Exactly one file under the answer folder for this exam and paper.
        assertEquals(1, ExamApi.ftpFiles(mBackend, "Answer/E1001/P1001").size());
        // The server-side path that the answers must name, built from the folder and the file
        // found there.
        String image = "/Answer/E1001/P1001/" + ExamApi.ftpFiles(mBackend, "Answer/E1001/P1001").get(0);

        // Submitting: the summary dialog, then paper, marking data and answer times, then leaving.
        EventBus.post("TARGET_Examination_AnswerActivity", new EventBus.EventHandle("EVENT_submit_paper"));
        // The submit event opens the summary dialog, and its submit button is clicked at once.
        ShadowDialog.getLatestDialog().getWindow().findViewById(R.id.tv_submit).performClick();
        // The answer screen finishes once the paper, marking data and answer times are sent.
        assertTrue(Wait.untilClock(100, answer::isFinishing));
        JsonObject submitted = record.getAsJsonObject("submitted");
        assertEquals(20, submitted.get("nState").getAsInt());
        String answers = submitted.get("sStuAns").getAsString();
        // The answers are JSON array text: the choice first as "2", then an entry holding the
        // uploaded image path.
        assertTrue(answers, answers.startsWith("[\"2\",") && answers.contains(image));
        JsonObject mark = record.getAsJsonObject("mark");
        assertEquals("B", mark.getAsJsonArray("StuAnswers").get(0).getAsJsonObject().get("AnswerContent").getAsString());
        assertTrue(record.has("answerTime"));
        // connected is false because the client left the server when it finished.
        assertFalse(record.get("connected").getAsBoolean());
        // The network check's test file is gone from the server again.
        assertEquals(0, ExamApi.ftpFiles(mBackend, "Temp/S2001/Android").size());
    }

    @Test
    public void resumesWithTheNewerOfServerAndLocalCopy() throws Exception {
        // The server kept the state of 2 minutes in; the device saved 10 minutes in before it lost it.
        JsonObject record = ExamApi.student(mBackend, USER, EXAM);
        // One attempt is already counted for this student.
        record.addProperty("stuTestTimes", 1);
        // The server's copy: 120 s in, with answers starting with 3.
        record.add("test", state(120, "[\"3\",\"\"]"));
        // The device's copy: 600 s in, with answers starting with 1, saved under the paper, the
        // user and attempt "1".
        new LocalSave("P1001", USER, "1").save(state(600, "[\"1\",\"\"]").toString());

        AnswerActivity answer = enterExam(true);
        // Worked: 5400 s less the local 600 s leaves 4800 s, shown as 01:20:00. The server's 120 s
        // would have left 01:28:00, so the newer local copy won.
        assertEquals("01:20:00", ((TextView) answer.findViewById(R.id.tv_countdown)).getText().toString());
        // Both resumes (ready screen and summary) kept the local copy, and the server now has it.
        int resumes = 0;
        // Counts the resume commands the backend logged; both screens resume, so there are at
        // least two.
        for (int i = 0; i < record.getAsJsonArray("commands").size(); i++) {
            resumes += "TS_ResumeTest".equals(record.getAsJsonArray("commands").get(i).getAsString()) ? 1 : 0;
        }
        assertTrue(resumes >= 2);
        // The server then gets the local copy back: 600 s, with answers starting with 1.
        assertTrue(Wait.untilClock(100, () -> record.getAsJsonObject("test").get("nPassTime").getAsInt() == 600));
        assertTrue(record.getAsJsonObject("test").get("sStuAns").getAsString().startsWith("[\"1\","));
    }

    @Test
    public void keepsAnsweringThroughALostConnection() throws Exception {
        AnswerActivity answer = enterExam(false);
        JsonObject record = ExamApi.student(mBackend, USER, EXAM);
        ConnectivityManager manager = (ConnectivityManager) mApp.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The connected network, kept so it can be restored below.
        NetworkInfo online = manager.getActiveNetworkInfo();
        // A disconnected Wi-Fi network becomes the active one, so the app finds itself offline.
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        // The exam time when the network dropped; a save sent just before may still be on its way with it.
        int dropped = DataCache.sOutSideTest.getnPassTime();

        // Half a minute of the exam: the periodic save fails, the device keeps its own copy.
        tick(30);
        // mAnswerProxy and its mIsLost are private, so both are read by reflection; the failed
        // periodic save is what sets mIsLost.
        AnswerProxy proxy = ReflectionHelpers.getField(answer, "mAnswerProxy");
        assertTrue(Wait.untilClock(100, () -> ReflectionHelpers.<Boolean>getField(proxy, "mIsLost")));
        // Said once; each failed reconnect attempt then shows its own toast over it.
        assertTrue(ShadowToast.showedToast("网络连接中断，正在重新连接..."));
        // Another 30 s offline, 60 s in total.
        tick(30);
        // Same key as the resume test's save: the paper, the user and attempt "1".
        LocalSave local = new LocalSave("P1001", USER, "1");
        // The device's own copy has reached 60 s while the server's has not moved.
        assertTrue(Wait.untilClock(100, () -> local.read().contains("\"nPassTime\":60")));
        // Nothing of the offline half minute reached the server.
        assertEquals(dropped, record.getAsJsonObject("test").get("nPassTime").getAsInt());

        // Back online: the next reconnect attempt connects again and sends the state kept meanwhile.
        shadowOf(manager).setActiveNetworkInfo(online);
        // A reconnect attempt posted on the looper runs during the clock steps and sends the kept
        // state, so the server reaches 60 s.
        assertTrue(Wait.untilClock(100, () -> record.getAsJsonObject("test").get("nPassTime").getAsInt() == 60));
        assertEquals("已重新连接", String.valueOf(ShadowToast.getTextOfLatestToast()));
        // The outage never closed the answer screen.
        assertFalse(answer.isFinishing());
    }

    @Test
    public void noAttemptLeftStopsTheStart() throws Exception {
        // Two attempts are already used for this student.
        ExamApi.student(mBackend, USER, EXAM).addProperty("stuTestTimes", 2);
        ReadyProxy proxy = connect(false);
        String[] failure = new String[1];
        // Only the failure is kept; PaperInfo ignores the other steps.
        proxy.getExamInfo(new PaperInfo() {
            @Override
            public void onObtainFail(String errMsg) {
                failure[0] = errMsg;
            }
        });
        assertTrue(Wait.untilClock(100, () -> failure[0] != null));
        // The call fails with the maximum-attempts message.
        assertEquals("超过了最大考试次数！", failure[0]);
    }

    @Test
    public void anotherDeviceTakingTheSeatEndsThisOne() throws Exception {
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        ReadyProxy proxy = connect(host, false);
        // The same student connects from another device.
        ExamApi.student(mBackend, USER, EXAM).addProperty("device", "another-device");
        // A no-op callback, since only the host's reaction is checked.
        proxy.getExamInfo(new PaperInfo());
        assertTrue(Wait.untilClock(100, host::isFinishing));
        assertEquals("该账号已经在其他机器登录", String.valueOf(ShadowToast.getTextOfLatestToast()));
        // WsCall's static instance is released on the way out.
        assertNull(WsCall.getInstance());
    }

    @Test
    public void obsCarriesPaperAndAnswerFilesWhenTheServerSaysSo() throws Exception {
        // The storage switch in the backend's exam data; connecting then sets
        // DataCache.sSupportObs.
        mBackend.data("exam").addProperty("storage", "obs");
        ReadyProxy proxy = connect(false);
        assertTrue(DataCache.sSupportObs);
        String[] paper = new String[1];
        proxy.getExamInfo(new PaperInfo() {
            @Override
            public void onPaperIdObtain(String localFilePath, String paperId) {
                // The path of the downloaded paper on the device.
                paper[0] = localFilePath;
            }
        });
        assertTrue(Wait.untilClock(100, () -> paper[0] != null));
        String downloaded = new String(Files.readAllBytes(new File(paper[0]).toPath()), StandardCharsets.UTF_8);
        // The downloaded file carries the paper's code attribute.
        assertTrue(downloaded.contains("paperCode=\"P1001\""));

        String[][] uploaded = new String[1][];
        // Uploads the same photo as an answer file; on success the first result is its path on the
        // server.
        new AnswerUploader(EXAM, "P1001").upload(photo(), new OnResultCallback<String[], String>() {
            @Override
            public void onSuccess(String[] result, Object extra) {
                uploaded[0] = result;
            }

            @Override
            public void onFailure(String msg) {
            }

            @Override
            public boolean isCancel() {
                return false;
            }
        });
        assertTrue(Wait.untilClock(100, () -> uploaded[0] != null));
        // The returned path starts with a slash that the backend's file keys don't have, hence
        // substring(1).
        assertTrue(mBackend.files().containsKey(uploaded[0][0].substring(1)));
    }

    @Test
    public void catalogPositionIsNegativeForAQuestionNotInIt() {
        ArrayList<CatalogItem> catalog = new ArrayList<>();
        // Two big items, each with one small item at index big and small index 0.
        for (int big = 0; big < 2; big++) {
            CatalogItem item = new CatalogItem();
            ArrayList<CatalogItem.CatalogSmallItem> smallItems = new ArrayList<>();
            CatalogItem.CatalogSmallItem smallItem = new CatalogItem.CatalogSmallItem();
            smallItem.setIndex(big);
            smallItem.setSmallIndex(0);
            smallItems.add(smallItem);
            item.setSmallItems(smallItems);
            catalog.add(item);
        }
        // Question (1, 0) is at position 1; (5, 0) matches no small item and gives -1.
        assertEquals(1, CatalogCreator.findPosition(catalog, 1, 0));
        assertEquals(-1, CatalogCreator.findPosition(catalog, 5, 0));
    }

    /** Goes from the exams tab through ReadyActivity and the summary into the answer screen. */
    private AnswerActivity enterExam(boolean resume) throws Exception {
        // A plain activity launches ReadyActivity the way the exams tab does.
        Activity tab = Robolectric.buildActivity(Activity.class).setup().get();
        ReadyActivity.start(tab, USER, "李明", EXAM, ExamApi.zmqAddress(mBackend), resume);
        // Built from the intent that start produced, so it gets the student, the exam, the server
        // address and the resume flag.
        ReadyActivity ready = Robolectric.buildActivity(ReadyActivity.class,
                shadowOf(tab).getNextStartedActivity()).setup().get();

        // The permission explanation; agreeing asks for the runtime permissions, then screen capture.
        ShadowDialog.getLatestDialog().getWindow().findViewById(R.id.tv_agree).performClick();
        // Grants exactly what was asked and reports it as granted: new int[n] holds zeros, and 0
        // is PERMISSION_GRANTED.
        String[] wanted = shadowOf(ready).getLastRequestedPermission().requestedPermissions;
        shadowOf(mApp).grantPermissions(wanted);
        ready.onRequestPermissionsResult(shadowOf(ready).getLastRequestedPermission().requestCode, wanted,
                new int[wanted.length]);
        // The screen-capture request is answered with RESULT_OK.
        Intent capture = shadowOf(ready).getNextStartedActivityForResult().intent;
        shadowOf(ready).receiveResult(capture, Activity.RESULT_OK, new Intent());

        // The camera preview comes up once its texture is there; meanwhile the server is connected.
        RoundCamera camera = (RoundCamera) ((ViewGroup) ready.findViewById(R.id.recognition)).getChildAt(0);
        // The texture callback is called by hand to bring the preview up.
        camera.onSurfaceTextureAvailable(null, 100, 100);
        TextView start = ready.findViewById(R.id.tv_start);
        // The connecting dialog closes once the server is connected.
        assertTrue(Wait.untilClock(100, () -> !ShadowDialog.getLatestDialog().isShowing()));

        // Device check: network (a file up to FTP and back), recording, camera.
        start.performClick();
        // The button's label moves on to the face-recognition step once the device check passes.
        assertTrue(Wait.untilClock(100, () -> "人脸识别".contentEquals(start.getText())));
        // Face recognition: one preview frame is saved and compared by the server.
        start.performClick();
        // RoundCamera's opened camera, taken by reflection so it can be fed a frame.
        Camera opened = ReflectionHelpers.getField(camera, "mCamera");
        Camera.Size size = opened.getParameters().getPreviewSize();
        // One YUV 4:2:0 frame of the preview size is width*height*3/2 bytes, e.g. 15000 for 100 by
        // 100. Its content doesn't matter, because the JPEG shadow paints grey anyway.
        shadowOf(opened).invokePreviewCallback(new byte[size.width * size.height * 3 / 2]);
        // The label that follows depends on whether the exam is resumed.
        String next = resume ? "继续考试" : "开始考试";
        assertTrue(Wait.untilClock(100, () -> next.contentEquals(start.getText())));
        assertEquals("人脸识别通过", ((TextView) ready.findViewById(R.id.tv_state)).getText().toString());

        // The paper: exam info, paper id, download and parse, then the summary screen.
        start.performClick();
        // ReadyActivity finishes after starting the summary screen.
        assertTrue(Wait.untilClock(100, ready::isFinishing));
        PaperSummaryActivity summary = Robolectric.buildActivity(PaperSummaryActivity.class,
                shadowOf(ready).getNextStartedActivity()).setup().get();
        // iv_bottom leads on to the answer screen.
        summary.findViewById(R.id.iv_bottom).performClick();
        assertTrue(Wait.untilClock(100, summary::isFinishing));
        AnswerActivity answer = Robolectric.buildActivity(AnswerActivity.class,
                shadowOf(summary).getNextStartedActivity()).setup().get();
        // 1.2 s of posted work runs before the guide is closed.
        ShadowLooper.idleMainLooper(1200, TimeUnit.MILLISECONDS);
        // The first-use guide over the screen is closed.
        answer.getWindow().getDecorView().findViewById(R.id.iv_guide_i_know).performClick();
        return answer;
    }

    private ReadyProxy connect(boolean resume) throws Exception {
        return connect(Robolectric.buildActivity(AppCompatActivity.class).setup().get(), resume);
    }

    /** A ReadyProxy connected to the exam server, as ReadyActivity has it after its permissions. */
    private ReadyProxy connect(Activity host, boolean resume) throws Exception {
        // The DataCache statics that ReadyActivity would set: the server address and whether an
        // exam is being resumed.
        DataCache.sZmqAddress = ExamApi.zmqAddress(mBackend);
        DataCache.sIsTesting = resume;
        ReadyProxy proxy = new ReadyProxy(host);
        proxy.setParameter(USER, "李明", EXAM);
        proxy.connect();
        // Returns only once the proxy reports itself connected.
        assertTrue(Wait.untilClock(100, proxy::isConnected));
        return proxy;
    }

    /** The exam's state as the client sends it, after the given seconds with the given answers. */
    private static JsonObject state(int passTime, String answers) {
        JsonObject info = new JsonObject();
        info.addProperty("MarkID", "M1001");
        info.addProperty("ExamID", EXAM);
        info.addProperty("ExamName", "英语单元测验");
        info.addProperty("ExamLong", "90");
        // 5400 s is ExamLong's 90 minutes in seconds, the base for the countdowns checked above.
        info.addProperty("lngExamLong", 5400);
        info.addProperty("ExamTimeBeginEnd", "2020-01-01 08:00:00~2099-12-31 23:59:59");
        info.addProperty("CanTestTimes", 2);
        info.addProperty("stuTestTimes", 1);
        JsonObject test = new JsonObject();
        test.addProperty("XH", USER);
        test.addProperty("nState", 10);
        test.addProperty("nPassTime", passTime);
        test.addProperty("sPaperID", "P1001");
        // answers is JSON array text with one entry per question.
        test.addProperty("sStuAns", answers);
        test.addProperty("nItemIndex", 1);
        test.add("examInfo", info);
        return test;
    }

    private ArrayList<String> photo() throws Exception {
        // nanoTime keeps each copy's name new, because Files.copy throws when the target already
        // exists.
        File photo = new File(mApp.getCacheDir(), "written-" + System.nanoTime() + ".png");
        // The exam photo from Backend.DATA, copied into the app cache the way a picked image would
        // be.
        Files.copy(new File(Backend.DATA, "files/exam-photo.png").toPath(), photo.toPath());
        ArrayList<String> paths = new ArrayList<>();
        paths.add(photo.getAbsolutePath());
        return paths;
    }

    /** Seconds of the exam clock, as TimerManager posts them. */
    private static void tick(int seconds) {
        for (int i = 0; i < seconds; i++) {
            // EventBus.post runs the handlers at once, so thirty posts are thirty exam seconds
            // with no waiting.
            EventBus.post("TARGET_Examination_TimerManager");
        }
    }

    private static Fragment show(AnswerActivity answer, PageAdapter pages, int page) {
        ((ViewPager) answer.findViewById(R.id.vp)).setCurrentItem(page, false);
        // Lets the pager attach the page's fragment.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        Fragment fragment = pages.getItem(page);
        // Passes only if getItem returns the fragment the pager attached, whose view then exists.
        assertTrue(Wait.untilClock(100, () -> fragment.getView() != null));
        return fragment;
    }

    private static Fragment small(Fragment common, Class<? extends Fragment> type) {
        // The common fragment's inner pager of small questions; item 0 is the first.
        ViewPager small = common.getView().findViewById(com.zenreren.ai.test.question.bank.R.id.viewPager);
        Fragment fragment = ((FragmentStatePagerAdapter) small.getAdapter()).getItem(0);
        // Fails when the question isn't of the expected fragment type.
        assertEquals(type, fragment.getClass());
        assertTrue(Wait.untilClock(100, () -> fragment.getView() != null));
        return fragment;
    }

    private static View item(View root, int listId, int position) {
        RecyclerView list = root.findViewById(listId);
        // Waits until the list has laid out the row at position; getChildAt then gives that row
        // while the list is unscrolled.
        assertTrue(Wait.untilClock(100, () -> list.getChildCount() > position));
        return list.getChildAt(position);
    }

    /** A paper callback that does nothing unless overridden. */
    private static class PaperInfo implements ReadyProxy.OnPaperInfoObtainCallback {
        @Override
        public void onObtainStateChange(String nextStep) {
        }

        @Override
        public void onObtainFail(String errMsg) {
        }

        @Override
        public void onExamInfoObtain() {
        }

        @Override
        public void onPaperIdObtain() {
        }

        @Override
        public void onPaperIdObtain(String localFilePath, String paperId) {
        }
    }
}
