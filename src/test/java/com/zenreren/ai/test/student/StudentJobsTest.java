/*
 * Drives the student's screens against a Backend that each test starts fresh, without the
 * RoomTestBase used by the sign-in tests. setUp sets the static Constant fields as a signed-in
 * student stu01. It then loads the screen configuration through ScreenCall, which later fills
 * StuScreen.sScreen with the MQ address. Tests host fragments in a bare AppCompatActivity and poll
 * for background loads with Wait.untilClock. They tap rows and build each next activity from the
 * intent the previous screen started. Live-refresh tests start the TopicManager service on the
 * student's topic. tearDown stops it before stopping the backend and clears EventBus so nothing
 * carries into the next test.
 */
package com.zenreren.ai.test.student;

import com.zenreren.ai.test.Wait;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.zenreren.ai.test.base.base.EventBus;
import com.zenreren.ai.test.base.bean.StuScreen;
import com.zenreren.ai.test.base.call.ScreenCall;
import com.zenreren.ai.test.base.lib.Constant;
import com.zenreren.ai.test.base.lib.ToastUtil;
import com.zenreren.ai.test.base.net.OnResultCallback;
import com.zenreren.ai.test.examination.ui.ReadyActivity;
import com.zenreren.ai.test.student.call.CancelOrderRoom;
import com.zenreren.ai.test.student.ui.activity.AppointmentActivity;
import com.zenreren.ai.test.student.ui.activity.AppointmentHelperActivity;
import com.zenreren.ai.test.student.ui.activity.AppointmentIntellectActivity;
import com.zenreren.ai.test.student.ui.activity.AppointmentOkActivity;
import com.zenreren.ai.test.student.ui.activity.AppointmentSearchActivity;
import com.zenreren.ai.test.student.ui.activity.ResultSearchActivity;
import com.zenreren.ai.test.student.ui.adapter.AppointmentAdapter;
import com.zenreren.ai.test.student.ui.adapter.AppointmentPagerAdapter;
import com.zenreren.ai.test.student.ui.adapter.ResultAdapter;
import com.zenreren.ai.test.student.ui.fragment.AppointmentFragment;
import com.zenreren.ai.test.student.ui.fragment.ResultFragment;
import com.zenreren.ai.test.subject.ui.StuResultDetailActivity;
import com.zenreren.ai.test.subject.ui.TeaResultDetailActivity;
import com.zenreren.ai.test.teacher.call.mark.UpdateMarkResult;
import com.zenreren.ai.test.zmq.TopicManager;
import com.zenreren.stub.backend.Backend;
import com.zenreren.stub.backend.Users;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

/** The student's jobs through their screens, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class StudentJobsTest {
    /** A phone tall enough for the results tab's paper rows to show below its header. */
    private static final String RESULTS_SCREEN = "h800dp";
    /**
     * Started anew in every setUp and stopped in tearDown, so its data edits stay inside one test.
     */
    private Backend mBackend;
    /**
     * Stays null unless listen() ran, which is how tearDown knows whether a subscriber must be
     * stopped.
     */
    private ServiceController<TopicManager> mTopics;

    @Before
    public void setUp() {
        try {
            // Backend.start throws a checked exception, so it is wrapped to keep setUp free of a
            // throws clause.
            mBackend = Backend.start();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        Constant.sSystemAddress = mBackend.base();
        // The fixed token for stu01. The seat-helper test switches to stu02's token briefly and
        // puts this value back.
        Constant.sToken = "tok-stu01";
        Constant.sUserType = 2;
        Constant.sUserID = "stu01";
        Constant.sUserName = "Zhang San";
        // ToastUtil gets the application context before any screen tries to show a toast.
        ToastUtil.init(RuntimeEnvironment.getApplication());
        AtomicBoolean loaded = new AtomicBoolean();
        // Only onSuccess sets the flag. A failure leaves it false, so the assertion below fails
        // setup instead of letting tests run without the configuration.
        new ScreenCall().loadScreen(new OnResultCallback<Void, String>() {
            public void onSuccess(Void v, Object o) {
                loaded.set(true);
            }

            public void onFailure(String s) {
            }

            public boolean isCancel() {
                return false;
            }
        });
        assertTrue(Wait.untilClock(20, loaded::get));
    }

    @After
    public void tearDown() {
        if (mTopics != null) {
            // The subscriber gets a command with Flag -1 before the backend stops.
            mTopics.get().onStartCommand(new Intent().putExtra("Flag", -1), 0, 2);
        }
        mBackend.stop();
        // Clears subscribers left registered by this test's screens so they cannot receive the
        // next test's events.
        EventBus.clear();
    }

    @Test
    public void bookARoomAndSeeItInTheList() {
        AppointmentFragment tab = host(new AppointmentFragment());
        AppointmentAdapter list = examList(tab);
        // Tapping the E101 row makes the tab start AppointmentActivity, which start() then builds.
        tap(rv(tab), find(list, "E101"));
        AppointmentActivity booking = start(tab.getActivity(), AppointmentActivity.class);
        AppointmentPagerAdapter pages = (AppointmentPagerAdapter) ((ViewPager) booking.findViewById(R.id.viewPager)).getAdapter();
        // The pager's first page builds its view in the background, so the test polls before
        // looking up rv_place.
        assertTrue(Wait.untilClock(20, () -> pages.getItem(0).getView() != null));
        RecyclerView places = pages.getItem(0).getView().findViewById(R.id.rv_place);
        // The backend offers twelve place and time rows for this exam.
        assertTrue(Wait.untilClock(20, () -> places.getAdapter().getItemCount() == 12));
        tap(places, 5); // tomorrow 14:00-16:00, Computer Room 1 (08:00 clashes with E105)
        booking.findViewById(R.id.tv_ensure).performClick();
        // Confirms the booking in the dialog that tv_ensure opens.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_btn).performClick();
        AppointmentOkActivity ok = start(booking, AppointmentOkActivity.class);
        assertEquals("Computer Room 1（Lab Building 201）", text(ok, R.id.tv_place));
        assertTrue(text(ok, R.id.tv_duration).endsWith("14:00-16:00"));
        // The list reloads in the background and may be empty for a moment, so the test waits
        // until E101 is back with operate code 1, the booked state.
        assertTrue(Wait.untilClock(20, () -> !list.isNull() && find(list, "E101") >= 0
                && list.getItem(find(list, "E101")).getOperateCode() == 1));
        assertEquals("Computer Room 1", list.getItem(find(list, "E101")).getStuOrderIn().getExamRoomName());
    }

    @Test
    public void cancelABooking() {
        AppointmentFragment tab = host(new AppointmentFragment());
        AppointmentAdapter list = examList(tab);
        // E105 starts out booked (code 1); after cancelling, the wait below expects 0.
        assertEquals(1, list.getItem(find(list, "E105")).getOperateCode());
        tap(rv(tab), find(list, "E105"));
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_btn).performClick();
        assertTrue(Wait.untilClock(20, () -> !list.isNull() && find(list, "E105") >= 0
                && list.getItem(find(list, "E105")).getOperateCode() == 0));
        // The cancelled order, 9001, must also be gone from the backend's Bookings.
        for (JsonElement booking : mBackend.data("student").getAsJsonArray("Bookings")) {
            assertTrue(!"9001".equals(booking.getAsJsonObject().get("OrderId").getAsString()));
        }
    }

    @Test
    public void intelligentBookingRefusesAClashAndBooksAFreeRoom() {
        // The exam window runs from tomorrow to five days from today.
        AppointmentActivity booking = Robolectric.buildActivity(AppointmentActivity.class, examIntent("E101", 1, 5)).setup().get();
        booking.findViewById(R.id.tv_right).performClick();
        AppointmentIntellectActivity smart = start(booking, AppointmentIntellectActivity.class);
        RecyclerView rv = smart.findViewById(R.id.rv);
        // three best rooms, the filter row and the closed "more" rooms
        assertTrue(Wait.untilClock(20, () -> rv.getAdapter().getItemCount() > 4));
        tap(rv, 0); // tomorrow 08:00, when E105 is booked
        smart.findViewById(R.id.tv_ensure).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_btn).performClick();
        // The backend refuses the clashing slot, and the app reports it with this toast.
        assertTrue(Wait.untilClock(20, () -> "与已预约的考试时间冲突".equals(ShadowToast.getTextOfLatestToast())));
        tap(rv, 2); // tomorrow 14:00
        // After row 2 is tapped, row 0 has scrolled off, so it has no view; this sets up the check
        // that iv_2top scrolls back.
        assertNull(rv.getLayoutManager().findViewByPosition(0));
        smart.findViewById(R.id.iv_2top).performClick(); // back to the top, the choice kept
        assertTrue(Wait.untilClock(20, () -> rv.getLayoutManager().findViewByPosition(0) != null));
        smart.findViewById(R.id.tv_ensure).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_btn).performClick();
        AppointmentOkActivity ok = start(smart, AppointmentOkActivity.class);
        assertTrue(text(ok, R.id.tv_duration).endsWith("14:00-16:00"));
    }

    @Test
    public void intelligentBookingWithNoDataSaysSo() {
        // Replaces the backend's GetBestOrderInfo handler for this test so that it answers with
        // null data.
        mBackend.signedIn("api/AiStudent/GetBestOrderInfo", (user, params, body) -> Backend.ok("null"));
        AppointmentActivity booking = Robolectric.buildActivity(AppointmentActivity.class, examIntent("E101", 1, 5)).setup().get();
        booking.findViewById(R.id.tv_right).performClick();
        AppointmentIntellectActivity smart = start(booking, AppointmentIntellectActivity.class);
        assertTrue(Wait.untilClock(20, () -> "无预约方案推荐".equals(text(smart, R.id.tv_state))));
    }

    @Test
    public void seatHelperOpensAndCloses() {
        AppointmentHelperActivity helper = openSeatHelper();
        // Tapping the state icon again, with confirmation, turns the helper off. The backend's
        // SeatHelps then empties and layout_msg shows.
        helper.findViewById(R.id.iv_state).performClick();
        ShadowDialog.getLatestDialog().findViewById(com.zenreren.ai.test.base.R.id.rightBtn).performClick();
        assertTrue(Wait.untilClock(20, () -> mBackend.data("student").getAsJsonArray("SeatHelps").size() == 0));
        assertTrue(Wait.untilClock(20, () -> helper.findViewById(R.id.layout_msg).getVisibility() == View.VISIBLE));
    }

    @Test
    public void seatHelperHearsItsSeatLive() throws Exception {
        // listen() must come first, because the app opens the booked page only on hearing the
        // push.
        listen();
        AppointmentHelperActivity helper = openSeatHelper();
        // another student gives up the only seat; the helper books it and the app hears "SeatOk"
        CancelOrderRoom cancel = new CancelOrderRoom();
        // The cancel is sent with stu02's own token, because the order 9002 it cancels belongs to
        // stu02.
        Constant.sToken = Users.signIn(mBackend, "stu02");
        cancel.request(Constant.sSystemAddress, new String[]{Constant.sToken, "9002"});
        Constant.sToken = "tok-stu01";
        AppointmentOkActivity ok = start(helper, AppointmentOkActivity.class);
        assertEquals("Language Room（Library 102）", text(ok, R.id.tv_place));
    }

    @Test
    @Config(qualifiers = RESULTS_SCREEN)
    public void resultsRefreshLiveWhenMarked() throws Exception {
        ResultFragment tab = host(new ResultFragment());
        RecyclerView rv = rv(tab);
        ResultAdapter results = (ResultAdapter) rv.getAdapter();
        // The results tab loads four rows before the subscriber is started.
        assertTrue(Wait.untilClock(20, () -> results.getItemCount() == 4));
        listen();
        // the teacher submits package 1 of Maths Quiz 1: its machine marks give Zhang San 10 + 10
        new UpdateMarkResult().request(mBackend.base(), "T1", "1", 1, new ArrayList<>());
        // The push makes the tab reload; row 3 reaching marking state 2 shows that the new marks
        // arrived.
        assertTrue(Wait.untilClock(20, () -> !results.isNull() && results.getItemCount() == 4 && results.getTestResult(3).getScoreInfo().getIsMarking() == 2));
        tap(rv, 2); // opens Maths Quiz 1
        // Row 3 shows the paper's total, 10 + 10 = 20, once its view is bound.
        assertTrue(Wait.untilClock(20, () -> rv.findViewHolderForAdapterPosition(3) != null
                && "20".equals(((TextView) rv.findViewHolderForAdapterPosition(3).itemView.findViewById(R.id.tv_score)).getText().toString())));
        tap(rv, 3);
        StuResultDetailActivity detail = start(tab.getActivity(), StuResultDetailActivity.class);
        assertTrue(Wait.untilClock(20, () -> "20".equals(text(detail, R.id.tv_score))));
    }

    @Test
    @Config(qualifiers = RESULTS_SCREEN)
    public void openAResultsPaperDetail() {
        StuResultDetailActivity detail = openListeningPaper();
        assertEquals("50", text(detail, R.id.tv_score));
        // The click sits inside the polled condition so it is repeated until the catalog dialog
        // opens, in case an early click comes before the paper has loaded.
        assertTrue(Wait.untilClock(20, () -> {
            detail.findViewById(R.id.btn_catalog).performClick();
            return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.layout_close) != null;
        }));
        openTeachersMathsPaper();
    }

    @Test
    @Config(qualifiers = RESULTS_SCREEN)
    public void aPaperDetailOpensWhenTheRecordLacksQuestions() {
        JsonObject data = mBackend.data("student");
        for (JsonElement e : data.getAsJsonArray("MarkRecords")) {
            JsonObject record = e.getAsJsonObject();
            if ("MR301".equals(record.get("RecordId").getAsString())) {
                // Removing index 1 leaves the record with one fewer question than the paper.
                record.getAsJsonArray("QuestionList").remove(1); // Q301-2, not answered
            } else if ("201".equals(record.get("RecordId").getAsString())) {
                record.remove("QuestionList");
            }
        }
        // Both detail screens must still open when one record lacks a question and another has no
        // QuestionList at all.
        openListeningPaper();
        openTeachersMathsPaper();
    }

    /** The results tab's Unit 1 listening paper, opened from its row, once its detail shows. */
    private StuResultDetailActivity openListeningPaper() {
        ResultFragment tab = host(new ResultFragment());
        RecyclerView rv = rv(tab);
        assertTrue(Wait.untilClock(20, () -> rv.getAdapter().getItemCount() == 4));
        // Row 0 is tapped before row 1, the same two-tap path the live results test uses before
        // its paper row.
        tap(rv, 0);
        tap(rv, 1);
        StuResultDetailActivity detail = start(tab.getActivity(), StuResultDetailActivity.class);
        assertTrue(Wait.untilClock(20, () -> "Unit 1 Listening Paper".equals(text(detail, R.id.tv_name))));
        return detail;
    }

    /** The teacher's view of Zhang San's Maths paper (record 201), once it shows. */
    private static void openTeachersMathsPaper() {
        // The teacher screen is started directly with test E2 and record 201, without going
        // through any list.
        Intent teacher = new Intent(RuntimeEnvironment.getApplication(), TeaResultDetailActivity.class)
                .putExtra("TestId", "E2").putExtra("RecordId", "201").putExtra("StuName", "Zhang San");
        TeaResultDetailActivity tea = Robolectric.buildActivity(TeaResultDetailActivity.class, teacher).setup().get();
        assertTrue(Wait.untilClock(20, () -> "Maths paper".equals(text(tea, R.id.tv_paper))));
    }

    @Test
    public void filterByStateAndEmptyList() {
        AppointmentFragment tab = host(new AppointmentFragment());
        AppointmentAdapter list = examList(tab);
        // Opening the filter dialog sets up the tab's filter state; the test then dismisses it and
        // calls the selection callback directly.
        tab.getView().findViewById(com.zenreren.ai.test.base.R.id.view_screen).performClick();
        ShadowDialog.getLatestDialog().dismiss();
        // the state wheel leaves out code 2: all, 0, 1, 3 ("Finished" is at 3)
        tab.onAppointmentSelected(0, 3, 0);
        // Only E106 has the finished state among the six exams.
        assertTrue(Wait.untilClock(20, () -> !list.isNull() && list.getItemCount() == 1 && "E106".equals(list.getItem(0).getExamId())));
        tab.onAppointmentSelected(2, 0, 1); // Maths, booked: none
        assertTrue(Wait.untilClock(20, list::isNull));
    }

    @Test
    public void startAnExamOrHearWhenItClashes() {
        // E101 booked to start in about 36 minutes: E103 (40 minutes long) clashes, E102 (30) not
        LocalDateTime begin = LocalDateTime.now().truncatedTo(ChronoUnit.MINUTES).plusMinutes(36);
        JsonObject data = mBackend.data("student");
        JsonObject slot = new JsonObject();
        slot.addProperty("Index", "9");
        slot.addProperty("BeginTime", begin.toLocalTime().toString());
        slot.addProperty("EndTime", begin.plusHours(1).toLocalTime().toString());
        data.getAsJsonArray("OpenTimes").add(slot);
        JsonObject booking = new JsonObject();
        booking.addProperty("OrderId", 9003);
        booking.addProperty("UserID", "stu01");
        booking.addProperty("ExamId", "E101");
        // The plan id joins room R1, the date without dashes and slot index 9, for example
        // R1-20240102-9, which links the booking to the slot added above.
        booking.addProperty("RoomPlanId", "R1-" + begin.toLocalDate().toString().replace("-", "") + "-9");
        data.getAsJsonArray("Bookings").add(booking);
        AppointmentFragment tab = host(new AppointmentFragment());
        AppointmentAdapter list = examList(tab);
        tap(rv(tab), find(list, "E103"));
        // The regex accepts 34 to 36 minutes because time passes between building the slot and
        // tapping E103. For example, at 10:00:20 the slot starts at 10:36, which leaves 35 minutes
        // and 40 seconds.
        assertTrue(Wait.untilClock(20, () -> String.valueOf(ShadowToast.getTextOfLatestToast())
                .matches("距离最近预约的考试开始还剩: 3[456]分\\d+秒")));
        assertTrue(Wait.untilClock(20, () -> !list.isNull() && find(list, "E102") >= 0));
        tap(rv(tab), find(list, "E102"));
        // E102 fits before the booked exam, so instead of a toast the tab starts ReadyActivity for
        // it.
        assertTrue(Wait.untilClock(20, () -> shadowOf(tab.getActivity()).peekNextStartedActivity() != null));
        Intent ready = shadowOf(tab.getActivity()).getNextStartedActivity();
        assertEquals(ReadyActivity.class.getName(), ready.getComponent().getClassName());
        assertEquals("E102", ready.getStringExtra("ExamId"));
    }

    @Test
    public void searchExamsAndResultsByName() {
        AppointmentSearchActivity exams = Robolectric.buildActivity(AppointmentSearchActivity.class).setup().get();
        search(exams, "Listening");
        AppointmentAdapter found = (AppointmentAdapter) ((RecyclerView) exams.findViewById(R.id.rv)).getAdapter();
        // Two exams match "Listening", and E101 comes first.
        assertTrue(Wait.untilClock(20, () -> found.getItemCount() == 2 && "E101".equals(found.getItem(0).getExamId())));
        assertEquals("Unit 3 Listening Test", found.getItem(0).getExamNameRich().toString());
        ResultSearchActivity results = Robolectric.buildActivity(ResultSearchActivity.class).setup().get();
        search(results, "Maths");
        RecyclerView rv = results.findViewById(R.id.rv);
        assertTrue(Wait.untilClock(20, () -> rv.getAdapter().getItemCount() == 2));
    }

    private static void search(Activity screen, String words) {
        TextView field = screen.findViewById(com.zenreren.ai.test.base.R.id.et);
        field.setText(words);
        // Sending IME_ACTION_SEARCH runs the field's editor listener, as the keyboard's search key
        // would.
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    /** Opens exam E104 (its only seat taken), accepts the helper and starts it. */
    private AppointmentHelperActivity openSeatHelper() {
        AppointmentActivity booking = Robolectric.buildActivity(AppointmentActivity.class, examIntent("E104", 2, 2)).setup().get();
        // E104's only seat is taken, so the booking screen shows a dialog whose tv_open button
        // offers the seat helper.
        assertTrue(Wait.untilClock(20, () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.tv_open) != null));
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_open).performClick();
        AppointmentHelperActivity helper = start(booking, AppointmentHelperActivity.class);
        // tv_start is filled only after the helper has loaded its exam data.
        assertTrue(Wait.untilClock(20, () -> text(helper, R.id.tv_start).length() > 0));
        ((TextView) helper.findViewById(R.id.edit_number)).setText("13812345678");
        helper.findViewById(R.id.iv_state).performClick();
        ShadowDialog.getLatestDialog().findViewById(com.zenreren.ai.test.base.R.id.rightBtn).performClick();
        // layout_fresh shows once the backend has accepted the helper.
        assertTrue(Wait.untilClock(20, () -> helper.findViewById(R.id.layout_fresh).getVisibility() == View.VISIBLE));
        JsonObject kept = mBackend.data("student").getAsJsonArray("SeatHelps").get(0).getAsJsonObject();
        assertEquals("13812345678", kept.get("Phone").getAsString());
        assertEquals("[\"R9\"]", kept.get("Rooms").toString());
        // The saved end time always ends at 21:00, whatever date it has.
        assertTrue(kept.get("EndTime").getAsString().endsWith(" 21:00"));
        return helper;
    }

    /** Starts the live-refresh subscriber as the main screen does for a student. */
    private void listen() throws InterruptedException {
        // The Java literal gives the topic a single backslash: student\stu01. The address comes
        // from StuScreen.sScreen, so this only works after setUp has loaded the screen
        // configuration.
        Intent intent = new Intent().putExtra("IsStu", true).putExtra("Topic", "student\\stu01")
                .putExtra("Addr", StuScreen.sScreen.getServerAddr().getMQAddr());
        mTopics = Robolectric.buildService(TopicManager.class, intent).create().startCommand(0, 1);
        Thread.sleep(500); // lets the subscription reach the publisher
    }

    private static Intent examIntent(String examId, int start, int end) {
        // start and end are day offsets from today that set the exam's booking window.
        return new Intent(RuntimeEnvironment.getApplication(), AppointmentActivity.class)
                .putExtra("TestId", examId).putExtra("TestName", examId).putExtra("SubjectName", "English")
                .putExtra("TeacherName", "Wang Li").putExtra("ExamDuration", 60)
                .putExtra("StartDate", LocalDate.now().plusDays(start).toString())
                .putExtra("EndDate", LocalDate.now().plusDays(end).toString());
    }

    private static <F extends Fragment> F host(F fragment) {
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // commitNow adds the fragment at once, so its view exists when this returns.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return fragment;
    }

    private static RecyclerView rv(Fragment fragment) {
        return fragment.getView().findViewById(R.id.rv);
    }

    private static AppointmentAdapter examList(AppointmentFragment tab) {
        AppointmentAdapter list = (AppointmentAdapter) rv(tab).getAdapter();
        assertTrue(Wait.untilClock(20, () -> !list.isNull() && list.getItemCount() == 6));
        return list;
    }

    private static int find(AppointmentAdapter list, String examId) {
        for (int i = 0; i < list.getItemCount(); i++) {
            if (examId.equals(list.getItem(i).getExamId())) {
                return i;
            }
        }
        // -1 means the exam is not in the list; the waits check for it being at least 0 before
        // using the index.
        return -1;
    }

    /** Builds the activity the screen started last, once it has been started. */
    private static <A extends Activity> A start(Activity from, Class<A> type) {
        // Polls for the started intent without consuming it, then takes it and checks that it
        // names the expected activity.
        assertTrue(Wait.untilClock(20, () -> shadowOf(from).peekNextStartedActivity() != null));
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Taps a list row once it is laid out on screen. */
    private static void tap(RecyclerView rv, int position) {
        // Scrolling first makes sure the row is bound, and the wait then lets it be laid out
        // before Wait.tap touches its view.
        rv.scrollToPosition(position);
        assertTrue(Wait.untilClock(20, () -> rv.getLayoutManager().findViewByPosition(position) != null));
        Wait.tap(rv.getLayoutManager().findViewByPosition(position));
    }
}
