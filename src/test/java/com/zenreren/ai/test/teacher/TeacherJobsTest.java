/*
 * Robolectric tests that drive the teacher's screens: the exam track list, an exam in progress,
 * results and publishing, and marking packages. Each test builds real activities or fragments
 * against a local Backend server and waits through Wait.untilClock until the server's answers
 * reach the adapters. It then taps rows and buttons and checks two things: what the screens show,
 * and the server's in-memory JSON that the app's calls changed. setUp points the static Constant
 * addresses and identity at the new server before any screen is built, and tearDown stops it
 * again. The private helpers find rows in RecyclerViews, views of ViewPager pages and the intents
 * of screens started by a tap.
 */
package com.zenreren.ai.test.teacher;

import com.zenreren.ai.test.Wait;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.zenreren.ai.test.base.base.EventBus;
import com.zenreren.ai.test.base.bean.TeaScreen;
import com.zenreren.ai.test.base.lib.Constant;
import com.zenreren.ai.test.base.lib.JsonUtil;
import com.zenreren.ai.test.base.lib.ToastUtil;
import com.zenreren.ai.test.base.view.AutoFlowLayout;
import com.zenreren.ai.test.base.view.wheel.WheelView;
import com.zenreren.ai.test.score.mark.bean.rich.TextItem;
import com.zenreren.ai.test.score.mark.ui.adapter.MarkAdapter;
import com.zenreren.ai.test.score.mark.ui.activity.UnMarkSplitsActivity;
import com.zenreren.ai.test.score.mark.ui.adapter.PageAdapter;
import com.zenreren.ai.test.teacher.ui.activity.MarkPackageActivity;
import com.zenreren.ai.test.teacher.ui.activity.MarkScoreActivity;
import com.zenreren.ai.test.teacher.ui.activity.ResultActivity;
import com.zenreren.ai.test.teacher.ui.activity.TestingActivity;
import com.zenreren.ai.test.teacher.ui.activity.TestingRoomDetailActivity;
import com.zenreren.ai.test.teacher.ui.activity.TrackSearchActivity;
import com.zenreren.ai.test.teacher.ui.adapter.ScoreAdapter;
import com.zenreren.ai.test.teacher.ui.adapter.TestingRoomDetailAdapter;
import com.zenreren.ai.test.teacher.ui.adapter.TrackAdapter;
import com.zenreren.ai.test.teacher.ui.fragment.TrackFragment;
import com.zenreren.stub.backend.Backend;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

/** The teacher's jobs through their screens, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class TeacherJobsTest {
    /** The filter data the home screen loads (GetMainFilterCondition), "all" first. */
    private static final String SCREEN = "{\"Subject\":[{\"SubjectID\":\"-1\",\"SubjectName\":\"All\"},"
            + "{\"SubjectID\":\"S1\",\"SubjectName\":\"English\"},{\"SubjectID\":\"S2\",\"SubjectName\":\"Maths\"}],"
            + "\"ExamType\":[{\"ExamTypeCode\":-1,\"ExamTypeName\":\"All\"},{\"ExamTypeCode\":1,\"ExamTypeName\":\"Unit\"}],"
            + "\"ExamStatus\":[{\"ExamStatusCode\":-1,\"ExamStatusName\":\"All\"}],"
            + "\"TimeType\":[{\"key\":\"All\",\"value\":\"0\"},{\"key\":\"This month\",\"value\":\"2\"}],"
            + "\"ServerAddr\":{\"MQAddr\":\"\"}}";
    /**
     * A new server per test: Backend.data reads each data file once per instance, so changes one
     * test makes never reach the next.
     */
    private Backend mBackend;

    /**
     * Runs before each test builds a screen, so every call the screens make goes to this test's
     * server with a known token and user.
     */
    @Before
    public void setUp() throws Exception {
        mBackend = Backend.start();
        // The system and marking addresses both point at the same server; base() already ends with
        // a slash.
        Constant.sSystemAddress = mBackend.base();
        Constant.sMarkSystemAddress = mBackend.base();
        // The token has to belong to a user the server knows, or every call registered through
        // signedIn answers "token lost" (code 8502).
        Constant.sToken = "tok-tea01";
        Constant.sUserType = 1;
        Constant.sUserID = "tea01";
        Constant.sSchoolId = "S001";
        // The filter options are set directly, parsed by the app's own JsonUtil. Each list starts
        // with "All" (ID -1), so on the subject wheel English is position 1 and Maths position 2.
        TeaScreen.sScreen = JsonUtil.parseJson(SCREEN, TeaScreen.class);
        // Toasts have to be initialised with the application before ShadowToast can read what the
        // screens report.
        ToastUtil.init(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        // Stops the server's listener and closes any state objects it kept.
        mBackend.stop();
        // EventBus is static, so it is cleared here to keep one test's registrations out of the
        // next.
        EventBus.clear();
    }

    /**
     * Filters the track list by subject on the wheel, then runs a keyword search, and checks which
     * result screen each exam row opens.
     */
    @Test
    public void trackListFilterAndSearch() {
        TrackFragment track = new TrackFragment();
        // commitNow adds the fragment synchronously, so getView() is not null on the next line.
        Robolectric.buildActivity(AppCompatActivity.class).setup().get().getSupportFragmentManager()
                .beginTransaction().add(android.R.id.content, track).commitNow();
        RecyclerView rv = track.getView().findViewById(R.id.rv);
        TrackAdapter list = (TrackAdapter) rv.getAdapter();
        // Unfiltered, the list shows all three exams.
        assertTrue(Wait.untilClock(20, () -> !list.isNull() && list.getItemCount() == 3));

        // filter: subject Maths on the wheel, then ensure
        track.getView().findViewById(R.id.view_screen).performClick();
        // The filter dialog is not kept by the fragment, so it is taken as the last dialog
        // Robolectric recorded.
        Dialog screen = ShadowDialog.getLatestDialog();
        WheelView wheel = screen.findViewById(R.id.wv_subject);
        // More than two children are needed so that the Maths row, the third, has been laid out.
        assertTrue(Wait.untilClock(20, () -> wheel.getChildCount() > 2));
        // The row is matched by its label rather than by index, because the wheel's children need
        // not start at its first entry.
        for (int i = 0; i < wheel.getChildCount(); i++) {
            View item = wheel.getChildAt(i);
            if ("Maths".contentEquals(((TextView) item.findViewById(R.id.tv)).getText())) {
                Wait.tap(item);
            }
        }
        // Position 2 follows from the order in SCREEN: All, English, Maths.
        assertTrue(Wait.untilClock(20, () -> wheel.getSelectedItemPosition() == 2));
        // Runs what is posted on the main looper for one second so the wheel settles before ensure
        // reads the selection.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        screen.findViewById(R.id.tv_ensure).performClick();
        // Only exam E2 is a Maths exam, so after the filter the list holds exactly that one row.
        assertTrue(Wait.untilClock(20, () -> !list.isNull() && list.getItemCount() == 1 && "E2".equals(list.getItem(0).getExamId())));
        Wait.tap(row(rv, 0));
        // The E2 row opens ResultActivity, while the E1 row found by the search below opens
        // TestingActivity.
        assertEquals("E2", started(track.getActivity(), ResultActivity.class).getStringExtra("TestId"));

        // search: the same "all" defaults as the list, then the keyword
        TrackSearchActivity search = Robolectric.buildActivity(TrackSearchActivity.class).setup().get();
        EditText et = search.findViewById(R.id.et);
        et.setText("English");
        // The search runs on the IME search action, not on text changes, so the editor action has
        // to be sent after setText.
        et.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        TrackAdapter found = (TrackAdapter) ((RecyclerView) search.findViewById(R.id.rv)).getAdapter();
        // The keyword English matches two exams.
        assertTrue(Wait.untilClock(20, () -> found.getItemCount() == 2));
        Wait.tap(row(search.findViewById(R.id.rv), 0));
        assertEquals("E1", started(search, TestingActivity.class).getStringExtra("TestId"));
    }

    /**
     * Checks an exam in progress, first by student (adjusting one pass state) and then by room,
     * where the room screen must show the adjustment.
     */
    @Test
    public void examInProgressByStudentAndByRoom() {
        TestingActivity testing = Robolectric.buildActivity(TestingActivity.class,
                new Intent().putExtra("TestId", "E1")).setup().get();
        // The task title shows once the exam details have loaded for E1.
        assertTrue(Wait.untilClock(20, () -> "English oral test".equals(text(testing, R.id.tv_task))));
        ViewPager pager = testing.findViewById(R.id.viewPager);
        // Page 0 of the pager is the by-student list.
        RecyclerView students = awaitFragmentList(testing, 0);
        ScoreAdapter rows = (ScoreAdapter) students.getAdapter();
        // Class 1: Zhang San (1 test), Li Si (2 tests), Wang Wu (none)
        assertTrue(Wait.untilClock(20, () -> rows.getItemCount() == 6 && rows.getStuCount() == 3));

        // open Zhang San and set him to "not passed"
        Wait.tap(row(students, 0));
        // The first tap only expands the row; the pass buttons are usable once layout_adjust is
        // visible.
        assertTrue(Wait.untilClock(20, () -> row(students, 0).findViewById(R.id.layout_adjust).getVisibility() == View.VISIBLE));
        row(students, 0).findViewById(R.id.layout_un_pass).performClick();
        assertTrue(Wait.untilClock(20, () -> "未通过".equals(((TextView) row(students, 0).findViewById(R.id.tv_pass)).getText().toString())));
        // The change is checked in the server's data too: Exams[0] is E1 and Students[0] is the
        // first student.
        JsonObject zhang = mBackend.data("teacher").getAsJsonArray("Exams").get(0).getAsJsonObject()
                .getAsJsonArray("Students").get(0).getAsJsonObject();
        assertFalse(zhang.get("IsPassExam").getAsBoolean());
        // IsAdjust is set to 1 as well as IsPassExam being cleared.
        assertEquals(1, zhang.get("IsAdjust").getAsInt());

        // by room: the tab set by the layout's onClick
        testing.findViewById(R.id.layout_room).performClick();
        // The click changes the pager's page at once, but the slide itself still has to finish
        // (see below).
        assertEquals(1, pager.getCurrentItem());
        RecyclerView rooms = awaitFragmentList(testing, 1);
        assertTrue(Wait.untilClock(20, () -> rooms.getAdapter().getItemCount() == 3));
        // the page slides in on draws, which do not run here: the test lets the slide end
        assertTrue(Wait.untilClock(20, () -> {
            // computeScroll advances the pager's Scroller by hand; a scroll of one page width
            // means page 1 is fully in place.
            pager.computeScroll();
            return pager.getScrollX() == pager.getWidth();
        }));
        Wait.tap(row(rooms, 0));
        // The room screen is built from the intent the row tap started, so it gets exactly the
        // extras the app passed.
        TestingRoomDetailActivity room = Robolectric.buildActivity(TestingRoomDetailActivity.class,
                started(testing, TestingRoomDetailActivity.class)).setup().get();
        TestingRoomDetailAdapter seated = (TestingRoomDetailAdapter) ((RecyclerView) room.findViewById(R.id.rv)).getAdapter();
        assertTrue(Wait.untilClock(20, () -> seated.getItemCount() == 3));
        assertEquals("Zhang San", seated.getItem(0).getStudentName());
        assertFalse(seated.getItem(0).isPass()); // the room follows the adjustment
        room.findViewById(R.id.layout_score_px).performClick(); // by score, lowest first
        // The sort reloads the list, so the wait checks both the row count and the new first
        // student.
        assertTrue(Wait.untilClock(20, () -> seated.getItemCount() == 3 && "Li Si".equals(seated.getItem(0).getStudentName())));
    }

    /**
     * Publishes the results of exam E2 from one screen and checks that a second screen for the
     * same exam is then refused by the server.
     */
    @Test
    public void resultsStatisticsAndPublish() {
        Intent e2 = new Intent().putExtra("TestId", "E2");
        ResultActivity result = Robolectric.buildActivity(ResultActivity.class, e2).setup().get();
        // A second screen on the same exam loads before the publish, so it still offers the
        // publish button.
        ResultActivity otherDevice = Robolectric.buildActivity(ResultActivity.class, e2).setup().get();
        // The waits cover both screens: the first has loaded its counts, and the second shows the
        // publish label on tv_right.
        assertTrue(Wait.untilClock(20, () -> "3".equals(text(result, R.id.tv_yingkao)) && "发布成绩".equals(text(otherDevice, R.id.tv_right))));
        assertEquals("成绩管理", text(result, R.id.tv_title));

        result.findViewById(R.id.layout_count).performClick();
        // The statistics tab switches the pager to page 1.
        assertEquals(1, ((ViewPager) result.findViewById(R.id.viewPager)).getCurrentItem());
        assertTrue(Wait.untilClock(20, () -> pageView(result, 1) != null
                && ((AutoFlowLayout) pageView(result, 1).findViewById(R.id.afl_info)).getChildCount() == 10));
        // Once loaded, the statistics show 10 info cells and 5 percent cells.
        assertEquals(5, ((AutoFlowLayout) pageView(result, 1).findViewById(R.id.afl_percent)).getChildCount());
        // Class 1 scored 88 and 41: their mean and standard deviation
        AutoFlowLayout info = pageView(result, 1).findViewById(R.id.afl_info);
        // Child 4 is the mean: (88 + 41) / 2 = 64.5.
        assertEquals("64.5", ((TextView) info.getChildAt(4).findViewById(R.id.tv_number)).getText().toString());
        // Child 5 is the standard deviation over the class itself: each score is 23.5 from the
        // mean, so sqrt((23.5² + 23.5²) / 2) = 23.5. Dividing by n - 1 instead would give about
        // 33.23.
        assertEquals("23.5", ((TextView) info.getChildAt(5).findViewById(R.id.tv_number)).getText().toString());

        result.findViewById(R.id.layout_paper).performClick();
        // paper, "Fill in the blanks", 3 rows, divider, "Problems", 2 rows
        assertTrue(Wait.untilClock(20, () -> pageView(result, 2) != null
                && ((RecyclerView) pageView(result, 2).findViewById(R.id.rv)).getAdapter().getItemCount() == 9));

        // publish without showing the scores to the students
        result.findViewById(R.id.tv_right).performClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        // selectBtn ticks the option in the confirm dialog before rightBtn confirms; the second
        // device below confirms without it.
        ask.findViewById(R.id.selectBtn).performClick();
        ask.findViewById(R.id.rightBtn).performClick();
        assertTrue(Wait.untilClock(20, () -> "发布成功".equals(toast())));
        // After a successful publish the title text changes and the publish button is hidden.
        assertEquals("成绩查看", text(result, R.id.tv_title));
        assertEquals(View.GONE, result.findViewById(R.id.tv_right).getVisibility());
        // Exams[1] in the server data is E2; its state becomes 3 and ShowScore follows the option
        // ticked above.
        JsonObject exam = mBackend.data("teacher").getAsJsonArray("Exams").get(1).getAsJsonObject();
        assertEquals(3, exam.getAsJsonObject("Track").getAsJsonObject("ExamInfo").get("ExamState").getAsInt());
        assertFalse(exam.get("ShowScore").getAsBoolean());

        // the other device still offers it: the server refuses and says why
        otherDevice.findViewById(R.id.tv_right).performClick();
        // The confirm dialog of the second screen is now the latest one recorded.
        ShadowDialog.getLatestDialog().findViewById(R.id.rightBtn).performClick();
        assertTrue(Wait.untilClock(20, () -> "该考试的成绩已发布或尚不能发布".equals(toast())));
        // A refused publish leaves the button in place.
        assertEquals(View.VISIBLE, otherDevice.findViewById(R.id.tv_right).getVisibility());
    }

    /**
     * Gives every class-1 student of E2 a MaxScore of -1 and checks that both the statistics page
     * and the paper page first show their empty view, then load class 2's data when it is picked.
     */
    @Test
    public void aClassWithNoScoresYetLeavesTheClassPickerWorking() {
        // data() returns the live object the server answers from, so edits made here, before the
        // screen is built, are what the app receives.
        for (JsonElement student : mBackend.data("teacher").getAsJsonArray("Exams").get(1).getAsJsonObject()
                .getAsJsonArray("Students")) {
            if ("C1".equals(student.getAsJsonObject().get("ClassId").getAsString())) {
                student.getAsJsonObject().addProperty("MaxScore", -1);
            }
        }
        ResultActivity result = Robolectric.buildActivity(ResultActivity.class,
                new Intent().putExtra("TestId", "E2")).setup().get();
        // the statistics, then the paper analysis: class 1 shows "nothing yet", class 2 its data
        int[] tabs = {R.id.layout_count, R.id.layout_paper};
        // tabs[page - 1] opens pager page 1 (statistics) and then page 2 (paper analysis).
        for (int page = 1; page <= 2; page++) {
            // The lambdas below need an effectively final copy of the loop variable.
            final int shown = page;
            result.findViewById(tabs[page - 1]).performClick();
            assertTrue(Wait.untilClock(20, () -> pageView(result, shown) != null
                    && pageView(result, shown).findViewById(R.id.layout_null).getVisibility() == View.VISIBLE));
            pageView(result, shown).findViewById(R.id.layout_class).performClick();
            // The class picker is a PopupWindow, found through the shadow application as the last
            // one shown.
            PopupWindow classes = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            assertTrue(classes != null && classes.isShowing());
            ((ListView) classes.getContentView().findViewById(R.id.lv)).performItemClick(null, 1, 1);
            assertTrue(Wait.untilClock(20, () -> pageView(result, shown).findViewById(R.id.layout_null).getVisibility() == View.GONE));
        }
        // After the loop both pages hold class 2's data: the full 10 info cells and a non-empty
        // paper list.
        assertEquals(10, ((AutoFlowLayout) pageView(result, 1).findViewById(R.id.afl_info)).getChildCount());
        assertTrue(((RecyclerView) pageView(result, 2).findViewById(R.id.rv)).getAdapter().getItemCount() > 0);
    }

    /**
     * Walks through marking package work for task T1: a package held by someone else is refused,
     * another is picked, incomplete marks block the submit, and the final scores reach the server.
     */
    @Test
    public void pickAndMarkAPackage() {
        MarkPackageActivity packages = Robolectric.buildActivity(MarkPackageActivity.class,
                new Intent().putExtra("TaskId", "T1").putExtra("IsFree", true)).setup().get();
        RecyclerView rv = packages.findViewById(R.id.rv);
        // package 3 is marked already and left out
        assertTrue(Wait.untilClock(20, () -> rv.getAdapter().getItemCount() == 3));
        assertEquals("共3个阅卷包", text(packages, R.id.tv_number));

        // package 4 is held by another teacher
        Wait.tap(row(rv, 2));
        MarkScoreActivity held = mark(started(packages, MarkScoreActivity.class));
        // tv_right picks the package; for package 4 the server refuses with a toast.
        held.findViewById(R.id.tv_right).performClick();
        assertTrue(Wait.untilClock(20, () -> "该阅卷包已被其他教师选取啦~".equals(toast())));

        Wait.tap(row(rv, 0));
        MarkScoreActivity marking = mark(started(packages, MarkScoreActivity.class));
        // Page 0 of the marking pager is the first question; its rows are checked by adapter
        // position.
        RecyclerView answers = markList(marking, 0);
        // Zhang San's fill-in answer has an unrecognised split: its link opens the list
        View unMark = row(answers, 1).findViewById(R.id.layout_unMark);
        assertEquals(View.VISIBLE, unMark.getVisibility());
        Wait.tap(unMark);
        // The link starts UnMarkSplitsActivity with the two splits in DataList.
        Intent splits = started(marking, UnMarkSplitsActivity.class);
        assertEquals(2, splits.getStringArrayListExtra("DataList").size());
        UnMarkSplitsActivity splitList = Robolectric.buildActivity(UnMarkSplitsActivity.class, splits).setup().get();
        assertEquals(2, ((RecyclerView) splitList.findViewById(R.id.rv)).getAdapter().getItemCount());

        // pick it: Li Si's blank answer gets 0
        marking.findViewById(R.id.tv_right).performClick();
        // After the pick, tv_right changes to the submit label, and a blank answer gets 0 without
        // any input.
        assertTrue(Wait.untilClock(20, () -> "提交".equals(text(marking, R.id.tv_right))));
        assertEquals("0", ((EditText) row(answers, 4).findViewById(R.id.et_input)).getText().toString());
        // a question first shown after the pick can be marked too
        ((ViewPager) marking.findViewById(R.id.viewPager)).setCurrentItem(2);
        // A page opened only after the pick must still build its rows with editable inputs.
        assertTrue(Wait.untilClock(20, () -> markList(marking, 2) != null && markList(marking, 2).getChildCount() > 1));
        assertTrue(row(markList(marking, 2), 1).findViewById(R.id.et_input).isFocusable());
        marking.findViewById(R.id.tv_right).performClick();
        // Submitting now is refused with a toast, because the first student's answer at row 1 has
        // no score yet.
        assertTrue(Wait.untilClock(20, () -> "还存在学生没有评分，请评阅后再提交！".equals(toast())));

        ((EditText) row(answers, 1).findViewById(R.id.et_input)).setText("5");
        marking.findViewById(R.id.tv_right).performClick();
        // The submit asks for confirmation, given through rightBtn of the latest dialog.
        ShadowDialog.getLatestDialog().findViewById(R.id.rightBtn).performClick();
        // Packages.T1[0] in the server data is package 1; markState 2 is the marked state the test
        // waits for.
        JsonObject pkg = mBackend.data("teacher").getAsJsonObject("Packages").getAsJsonArray("T1").get(0).getAsJsonObject();
        assertTrue(Wait.untilClock(20, () -> pkg.getAsJsonObject("Info").get("markState").getAsInt() == 2));
        JsonObject item = pkg.getAsJsonObject("Content").getAsJsonArray("itemContents").get(0).getAsJsonObject();
        // Student 0's teacherScore is the 5 typed at row 1, and student 1 keeps the 0 given to the
        // blank answer.
        assertEquals(5, score(item, 0), 0);
        assertEquals(0, score(item, 1), 0);
        // After the submit the marking screen finishes.
        assertTrue(Wait.untilClock(20, marking::isFinishing));
    }

    /**
     * Opens package 2 as already picked (PackageState 1), so tv_right offers the submit at once; a
     * save must store the typed mark on the server.
     */
    @Test
    public void savingAPickedPackageKeepsTheMarks() {
        MarkScoreActivity marking = mark(new Intent().putExtra("TaskId", "T1").putExtra("PackageId", "2")
                .putExtra("PackageName", "阅卷包02").putExtra("IsFree", true).putExtra("PackageState", 1));
        assertEquals("提交", text(marking, R.id.tv_right));
        ((EditText) row(markList(marking, 0), 4).findViewById(R.id.et_input)).setText("3");
        marking.findViewById(R.id.iv_save).performClick();
        assertTrue(Wait.untilClock(20, () -> "保存成功".equals(toast())));
        JsonObject item = mBackend.data("teacher").getAsJsonObject("Packages").getAsJsonArray("T1").get(1)
                .getAsJsonObject().getAsJsonObject("Content").getAsJsonArray("itemContents").get(0).getAsJsonObject();
        // Student 1 of package 2 now holds the 3 typed at row 4.
        assertEquals(3, score(item, 1), 0);
        // The server reports the package as 100% marked after this save.
        assertEquals(100, mBackend.data("teacher").getAsJsonObject("Packages").getAsJsonArray("T1").get(1)
                .getAsJsonObject().getAsJsonObject("Info").get("markProgress").getAsDouble(), 0);
    }

    /**
     * Binds row 4's data into the view holder that shows row 1, as recycling would, and checks
     * that each item keeps its own score.
     */
    @Test
    public void aRecycledMarkRowKeepsTheMarkOfTheRowItShowedBefore() {
        MarkScoreActivity marking = mark(new Intent().putExtra("TaskId", "T1").putExtra("PackageId", "2")
                .putExtra("PackageName", "阅卷包02").putExtra("IsFree", true).putExtra("PackageState", 1));
        RecyclerView answers = markList(marking, 0);
        ((EditText) row(answers, 4).findViewById(R.id.et_input)).setText("3");
        MarkAdapter adapter = (MarkAdapter) answers.getAdapter();
        // the list recycles Zhang San's row (28 points) for Li Si's
        adapter.onBindViewHolder(answers.findViewHolderForAdapterPosition(1), 4);
        assertEquals(28, ((TextItem) adapter.getItem(1)).getScore(), 0);
        assertEquals(3, ((TextItem) adapter.getItem(4)).getScore(), 0);
    }

    /**
     * Builds the marking screen, waits for page 0's list to show rows, then dismisses the guide if
     * present; it is looked up on the decor view because it may sit outside the content view.
     */
    private MarkScoreActivity mark(Intent intent) {
        MarkScoreActivity activity = Robolectric.buildActivity(MarkScoreActivity.class, intent).setup().get();
        assertTrue(Wait.untilClock(20, () -> markList(activity, 0) != null && markList(activity, 0).getChildCount() > 0));
        View guide = activity.getWindow().getDecorView().findViewById(R.id.iv_guide_i_know);
        if (guide != null) {
            guide.performClick();
        }
        return activity;
    }

    /**
     * Gives null until the pager has a PageAdapter, the page's fragment has a view and its list
     * has an adapter, so callers can poll on it.
     */
    private static RecyclerView markList(MarkScoreActivity activity, int page) {
        PageAdapter pages = (PageAdapter) ((ViewPager) activity.findViewById(R.id.viewPager)).getAdapter();
        if (pages == null || pages.getItem(page).getView() == null) {
            return null;
        }
        RecyclerView rv = pages.getItem(page).getView().findViewById(R.id.rv);
        return rv.getAdapter() == null ? null : rv;
    }

    /**
     * The score is the teacherScore of the first entry in the scores array of that student within
     * the item.
     */
    private static double score(JsonObject item, int student) {
        return item.getAsJsonArray("itemStudents").get(student).getAsJsonObject().getAsJsonArray("scores")
                .get(0).getAsJsonObject().get("teacherScore").getAsDouble();
    }

    /**
     * Fails the test unless the page's view appears, then returns the list inside it.
     */
    private static RecyclerView awaitFragmentList(AppCompatActivity activity, int page) {
        assertTrue(Wait.untilClock(20, () -> pageView(activity, page) != null));
        return pageView(activity, page).findViewById(R.id.rv);
    }

    /**
     * Null while the pager has no adapter; otherwise the view of the page's fragment, which is
     * null until that fragment is created.
     */
    private static View pageView(AppCompatActivity activity, int page) {
        ViewPager pager = activity.findViewById(R.id.viewPager);
        return pager.getAdapter() == null ? null
                : ((FragmentStatePagerAdapter) pager.getAdapter()).getItem(page).getView();
    }

    private static View row(RecyclerView rv, int position) {
        // Only laid-out positions have views, so the list is scrolled to the position and the wait
        // holds until the layout manager has placed it.
        rv.scrollToPosition(position);
        assertTrue(Wait.untilClock(20, () -> rv.getLayoutManager().findViewByPosition(position) != null));
        return rv.getLayoutManager().findViewByPosition(position);
    }

    /** The intent of the screen started last, once it has been started. */
    private static Intent started(Activity from, Class<? extends Activity> type) {
        // peek only looks at the queue of started intents; getNextStartedActivity then takes the
        // intent off it.
        assertTrue(Wait.untilClock(20, () -> shadowOf(from).peekNextStartedActivity() != null));
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // The queue must be empty afterwards, so the tap started exactly one screen.
        assertNull(shadowOf(from).peekNextStartedActivity());
        return intent;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String toast() {
        // Null before any toast, so comparisons inside waits read false instead of throwing.
        CharSequence text = ShadowToast.getTextOfLatestToast();
        return text == null ? null : text.toString();
    }
}
