/*
 * Tests QuestionContext end to end. startCreate downloads a paper XML from a local Backend and
 * parses it into a PaperTask, and startView lays the task out as pages in a ViewPager inside a
 * screen the test builds. Each test calls create first, which sets mContext for later calls and
 * for the destroy in tearDown. Helpers move the pager to a page, reach the small question inside a
 * common page, find list rows and read answers back from the task, so each check ties a UI action
 * to the Answer it changes. Other tests cover parsing, saved answers, the audio XML and failed
 * downloads.
 */
package com.zenreren.ai.test.question.bank;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.zenreren.ai.test.Wait;
import com.zenreren.ai.test.base.lib.FileManager;
import com.zenreren.ai.test.base.view.NestScrollViewPager;
import com.zenreren.ai.test.examination.util.AnswerUtil;
import com.zenreren.ai.test.question.bank.api.OnAudioParseCallback;
import com.zenreren.ai.test.question.bank.api.OnPaperCreateCallback;
import com.zenreren.ai.test.question.bank.api.OnQuestionChangeListener;
import com.zenreren.ai.test.question.bank.api.ParameterConfig;
import com.zenreren.ai.test.question.bank.api.QuestionContext;
import com.zenreren.ai.test.question.bank.bean.Answer;
import com.zenreren.ai.test.question.bank.bean.Audio;
import com.zenreren.ai.test.question.bank.bean.PaperTask;
import com.zenreren.ai.test.question.bank.bean.Question;
import com.zenreren.ai.test.question.bank.bean.WholeQuestion;
import com.zenreren.ai.test.question.bank.paper.bean.Paper;
import com.zenreren.ai.test.question.bank.ui.activity.ChaptersTranslateActivity;
import com.zenreren.ai.test.question.bank.ui.activity.WriteActivity;
import com.zenreren.ai.test.question.bank.ui.adapter.PageAdapter;
import com.zenreren.ai.test.question.bank.ui.fragment.ChaptersTranslateFragment;
import com.zenreren.ai.test.question.bank.ui.fragment.ChaptersTranslateScoreFragment;
import com.zenreren.ai.test.question.bank.ui.fragment.CommonFragment;
import com.zenreren.ai.test.question.bank.ui.fragment.MatchFragment;
import com.zenreren.ai.test.question.bank.ui.fragment.MatchScoreFragment;
import com.zenreren.ai.test.question.bank.ui.fragment.WriteFragment;
import com.zenreren.ai.test.question.bank.ui.fragment.WriteScoreFragment;
import com.zenreren.ai.test.question.bank.ui.fragment.small.ChoiceFragment;
import com.zenreren.ai.test.question.bank.ui.fragment.small.FillBlankFragment;
import com.zenreren.ai.test.question.bank.ui.fragment.small.FillBlankScoreFragment;
import com.zenreren.ai.test.question.bank.ui.fragment.small.SimpleAnswerFragment;
import com.zenreren.ai.test.question.bank.ui.fragment.small.SimpleAnswerScoreFragment;
import com.zenreren.stub.backend.Backend;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * The question bank's jobs: a paper XML from the backend becomes pages of the right question
 * fragments (answering mode 0, result mode 1), the answers given on them are kept, and the paper's
 * listening audio is attached to its questions.
 */
@RunWith(RobolectricTestRunner.class)
public class QuestionBankTest {
    /**
     * Path under the backend's base address; every test that calls create parses this same file.
     */
    private static final String PAPER = "files/qbank-paper.xml";
    private Backend mBackend;
    private QuestionContext mContext;
    /**
     * Receives position changes once setQuestionChangeListener is called with it.
     */
    private final Positions mPositions = new Positions();

    /** The position the pages report, as the answer screen shows it. */
    static class Positions implements OnQuestionChangeListener {
        String last;

        @Override
        public void onQuestionIndexChanged(int index, int smallIndex, int pointIndex) {
            // The three indexes are kept as one string so a test can compare them in one
            // assertion.
            last = index + "," + smallIndex + "," + pointIndex;
        }

        @Override
        public void onSlideToLastPage() {
        }
    }

    /** What startCreate hands back. */
    static class Created implements OnPaperCreateCallback {
        /**
         * volatile because the callback may run on another thread while the test thread polls
         * these fields.
         */
        volatile boolean failed;
        volatile Paper paper;
        volatile PaperTask task;

        @Override
        public void onCreateFail() {
            failed = true;
        }

        /**
         * The image list is not kept; these tests check only the paper and the task.
         */
        @Override
        public void onDataCreated(Paper paper, PaperTask task, ArrayList<String> images) {
            this.paper = paper;
            this.task = task;
        }
    }

    @Before
    public void setUp() throws Exception {
        mBackend = Backend.start();
        Application app = RuntimeEnvironment.getApplication();
        // FileManager gets its root before any paper is created or shown.
        FileManager.init(app, "AiTestRoom");
    }

    @After
    public void tearDown() {
        // Null when the test body created no context.
        if (mContext != null) {
            mContext.destroy();
        }
        mBackend.stop();
    }

    @Test
    public void answeringPagesKeepEachTypesAnswer() throws Exception {
        // Mode 0 shows the answering pages.
        PaperTask task = create(new ParameterConfig().setMode(0));
        AppCompatActivity host = host();
        mContext.startView(task, host, null);
        mContext.setQuestionChangeListener(mPositions);
        // Runs 600 ms of main-looper time so the pages exist before the adapter is read.
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        PageAdapter pages = (PageAdapter) ((ViewPager) host.findViewById(R.id.vp)).getAdapter();
        // Six pages, one for each whole question the paper parses into.
        assertEquals(6, pages.getCount());

        // 1 choice: tapping the second option answers "2".
        Fragment choice = small(show(host, pages, 0, CommonFragment.class), ChoiceFragment.class);
        // Row 1 is the second option, and its answer is stored as the 1-based number "2".
        Wait.tap(item(choice.getView(), R.id.rv, 1));
        assertEquals("2", answerOf(task, 0, 0).get(0));

        // 2 fill blank: one input per blank, typed text is kept trimmed.
        Fragment fill = small(show(host, pages, 1, CommonFragment.class), FillBlankFragment.class);
        ((EditText) item(fill.getView(), R.id.rv, 0).findViewById(R.id.et_input)).setText(" am ");
        ((EditText) item(fill.getView(), R.id.rv, 1).findViewById(R.id.et_input)).setText("are");
        // Each input writes straight into its own slot of the answer list, and " am " is stored as
        // "am".
        assertEquals(Arrays.asList("am", "are"), answerOf(task, 1, 0));

        // 3 simple answer.
        Fragment simple = small(show(host, pages, 2, CommonFragment.class), SimpleAnswerFragment.class);
        ((EditText) simple.getView().findViewById(R.id.et_input)).setText("He gets up at six. ");
        // The trailing space is trimmed here too.
        assertEquals(Arrays.asList("He gets up at six."), answerOf(task, 2, 0));

        // 4 match: an option answers the current point as a letter; skipTo moves to the next point.
        Fragment match = show(host, pages, 3, MatchFragment.class);
        // Row 1 answers point 0 with the letter B.
        Wait.tap(item(match.getView(), R.id.rv, 1));
        // The looper must run before the reported position and the next tap reflect the skip.
        mContext.skipTo(3, 0, 1);
        ShadowLooper.idleMainLooper();
        assertEquals("3,0,0", mPositions.last);
        Wait.tap(item(match.getView(), R.id.rv, 0));
        // Point 0 kept B from the first tap, and point 1 took A.
        assertEquals(Arrays.asList("B", "A"), answerOf(task, 3, 0));
        // The page shows the chosen letter in the blank through the page's replaceValue.
        assertEquals("javascript:replaceValue('ai_underline_point_1', '(2) A');",
                shadowOf(webViewOf(match.getView())).getLastLoadedUrl());

        // 5 chapters translate: a sentence is translated on its own screen, the answers are joined.
        Fragment chapters = show(host, pages, 4, ChaptersTranslateFragment.class);
        RecyclerView inputs = chapters.getView().findViewById(R.id.rv_input);
        // The list of sentence rows fills after the page is shown, so this waits for two rows.
        assertTrue(Wait.until(() -> inputs.getAdapter() != null && inputs.getChildCount() == 2));
        Wait.tap(inputs.getChildAt(0).findViewById(R.id.tv_input));
        // Passing true rebuilds the screen once, so the test checks that it still writes the
        // answer after a turn.
        ChaptersTranslateActivity translate = started(ChaptersTranslateActivity.class, true);
        ((EditText) translate.findViewById(R.id.et_input)).setText("早上好。");
        translate.findViewById(R.id.tv_right).performClick();
        // The one sentence is stored followed by U+2060, the word joiner character.
        assertEquals(Arrays.asList("早上好。\u2060"), answerOf(task, 4, 0));

        // 6 write: a click on the answer box opens the writing screen.
        WriteFragment write = show(host, pages, 5, WriteFragment.class);
        // Gives the write page time to lay out its answer box.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        View box = write.getView().findViewById(R.id.et_input);
        long now = SystemClock.uptimeMillis();
        // A down and an up at (5, 5) are passed through the context before the box is clicked.
        mContext.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        mContext.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 5, 5, 0));
        // The box is clicked again on each poll until a started activity is recorded. peek leaves
        // the intent in place, so started can still take it.
        assertTrue(Wait.until(() -> {
            box.performClick();
            return shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null;
        }));
        WriteActivity writing = started(WriteActivity.class, true);
        // the split is measured in a scrolling parent too, which gives it no height
        View split = writing.findViewById(R.id.split);
        // With an unspecified height, as a scrolling parent passes, the width must still come out
        // at the exact 320 given.
        split.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        assertEquals(320, split.getMeasuredWidth());
        ((EditText) writing.findViewById(R.id.et_input)).setText("My family has three people.");
        writing.findViewById(R.id.tv_right).performClick();
        // The right button stores the typed text as the write question's answer.
        assertEquals(Arrays.asList("My family has three people."), answerOf(task, 5, 0));
    }

    @Test
    public void resultPagesShowTheSavedAnswers() throws Exception {
        // One answer for each question in paper order, seven in all. The first two belong to the
        // two small questions on page 0, and answer() takes the score first and the texts after
        // it.
        ArrayList<Answer> saved = new ArrayList<>();
        saved.add(answer(2, "3"));
        saved.add(answer(2, "1"));
        saved.add(answer(3, "am", ""));
        saved.add(answer(-1, "At six."));
        saved.add(answer(4, "B", "B"));
        saved.add(answer(6, "早上好。"));
        saved.add(answer(7, "Three people."));
        // The match answer, at index 4, gets point scores of 2 and 0.
        saved.get(4).getPointScores().addAll(Arrays.asList(2.0, 0.0));
        PaperTask task = create(new ParameterConfig().setMode(1).setStudent(false).setAnswers(saved));
        AppCompatActivity host = host();
        mContext.startView(task, host, null);
        mContext.setQuestionChangeListener(mPositions);
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        PageAdapter pages = (PageAdapter) ((ViewPager) host.findViewById(R.id.vp)).getAdapter();
        // The result pages hold no extra last page.
        assertEquals(6, pages.getCount());

        // The choice shows the letter answered against the standard one.
        View choice = small(show(host, pages, 0, CommonFragment.class), ChoiceFragment.class).getView();
        // The saved "3" shows as the letter C, beside the standard answer B.
        assertEquals("C", text(choice, R.id.tv_answer));
        assertEquals("B", text(choice, R.id.tv_answer_std));
        assertEquals("学生得分", text(choice, R.id.tv_score_tag));

        View fill = small(show(host, pages, 1, CommonFragment.class), FillBlankScoreFragment.class).getView();
        RecyclerView points = fill.findViewById(R.id.rv);
        assertEquals("am", text(points.getChildAt(0), R.id.tv_answer));
        // The empty second blank shows 未作答 ("not answered"), with the standard "are" beside it.
        assertEquals("未作答", text(points.getChildAt(1), R.id.tv_answer));
        assertEquals("are", text(points.getChildAt(1), R.id.tv_answer_std));

        // A negative score is still being marked.
        View simple = small(show(host, pages, 2, CommonFragment.class), SimpleAnswerScoreFragment.class).getView();
        assertEquals("At six.", text(simple, R.id.tv_answer));
        assertEquals("评阅中", text(simple, R.id.tv_score));

        View match = show(host, pages, 3, MatchScoreFragment.class).getView();
        assertEquals("B", text(match, R.id.tv_answer));
        // The match page shows 2, which matches the point scores 2 and 0 and not the saved total
        // of 4.
        assertEquals("2", text(match, R.id.tv_score));

        View chapters = show(host, pages, 4, ChaptersTranslateScoreFragment.class).getView();
        assertEquals("早上好。", text(chapters, R.id.tv_answer));

        View write = show(host, pages, 5, WriteScoreFragment.class).getView();
        assertEquals("Three people.", text(write, R.id.tv_answer));
        // The score of 7 shows as a whole number with the unit 分.
        assertEquals("7分", text(write, R.id.tv_score));
    }

    @Test
    public void paperParsesIntoLayoutsAndAnswerTypes() throws Exception {
        final List<String> keys = new ArrayList<>();
        // The extra callback gets the paper code first, then the answer as stored in the paper.
        PaperTask task = create(new ParameterConfig().setMode(0).setExtraCallback((code, answer) -> {
                    keys.add(code + "|" + answer);
                    return answer.replace("He gets up", "Tom gets up");
                }));
        // Seven questions across six wholes, and the paper's listening wait is 5.
        assertEquals(7, task.getQuestionNumber());
        assertEquals(5, task.getStartListenWait());
        ArrayList<WholeQuestion> wholes = task.getWholeQuestions();
        int[] layouts = new int[wholes.size()];
        int[] answers = new int[wholes.size()];
        for (int i = 0; i < wholes.size(); i++) {
            layouts[i] = wholes.get(i).getLayoutType();
            answers[i] = wholes.get(i).getQuestions().get(0).getAnswerType();
        }
        // Layout 1 holds the choice, fill blank and simple answer pages, and layouts 2, 3 and 4
        // are the match, chapters translate and write pages. The answer types follow the same page
        // order.
        assertEquals("[1, 1, 1, 2, 3, 4]", Arrays.toString(layouts));
        assertEquals("[1, 2, 4, 3, 5, 6]", Arrays.toString(answers));
        // One callback per question in order: index 0 is the first choice, and index 3 is the
        // simple answer, after the two choices and the fill blank.
        assertEquals("QB2024001|2", keys.get(0));
        assertEquals("QB2024001|He gets up at six.", keys.get(3));
        assertEquals("Tom gets up at six.", wholes.get(2).getQuestions().get(0).getStandardAnswer().get(0));
        // Blanks get one empty answer each.
        assertEquals(Arrays.asList("", ""), wholes.get(1).getQuestions().get(0).getAnswer().getAnswer());
        assertEquals(Arrays.asList(2.0, 2.0), wholes.get(3).getQuestions().get(0).getPointTotalScores());
        // The listening material is prefixed and the transcript kept.
        assertEquals("audio/r1.mp3", wholes.get(0).getAudio());
    }

    @Test
    public void aMatchPointWithNoSavedAnswerYetTakesTheTappedOption() throws Exception {
        ArrayList<Answer> saved = new ArrayList<>();
        // Five answers with score -1. The fifth, for the match question, has no texts at all, so
        // its points have no slots when the test taps.
        saved.add(answer(-1, ""));
        saved.add(answer(-1, ""));
        saved.add(answer(-1, "", ""));
        saved.add(answer(-1, ""));
        saved.add(answer(-1));
        saved.forEach(unanswered -> unanswered.setImageLocal(new ArrayList<>()));
        PaperTask task = create(new ParameterConfig().setMode(0).setAnswers(saved));
        AppCompatActivity host = host();
        mContext.startView(task, host, null);
        mContext.setQuestionChangeListener(mPositions);
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        PageAdapter pages = (PageAdapter) ((ViewPager) host.findViewById(R.id.vp)).getAdapter();
        Fragment match = show(host, pages, 3, MatchFragment.class);
        Wait.tap(item(match.getView(), R.id.rv, 1));
        // The tap fills point 0 even though the saved list was empty.
        assertEquals(Arrays.asList("B"), answerOf(task, 3, 0));
        mContext.skipTo(3, 0, 1);
        ShadowLooper.idleMainLooper();
        Wait.tap(item(match.getView(), R.id.rv, 0));
        assertEquals(Arrays.asList("B", "A"), answerOf(task, 3, 0));
    }

    @Test
    public void questionsWithoutAStandardAnswerStillGetAnAnswer() throws Exception {
        // An empty string from the extra callback leaves each question without a standard answer.
        PaperTask task = create(new ParameterConfig().setMode(0).setExtraCallback((code, answer) -> ""));
        for (WholeQuestion whole : task.getWholeQuestions()) {
            for (Question question : whole.getQuestions()) {
                // Each question still gets a single empty answer text.
                assertEquals(Arrays.asList(""), question.getAnswer().getAnswer());
                assertTrue(question.getStandardAnswer().isEmpty());
            }
        }
    }

    @Test
    public void savedImageAnswersComeBackOnceOnResume() throws Exception {
        PaperTask task = create(new ParameterConfig().setMode(0));
        // Uses the fill-blank question, whose answer has two text slots.
        Answer blanks = task.getWholeQuestions().get(1).getQuestions().get(0).getAnswer();
        blanks.setAnswer(new ArrayList<>(Arrays.asList("am", "are")));
        blanks.getImageAnswer().add("/Answer/E1001/P1001/p.png");
        // The task's answers are written to a string and read back into the same task. The image
        // path must come back once, and writing again must give the same string.
        String saved = AnswerUtil.createAnswer(task, true, false);
        AnswerUtil.parseAnswer(saved, task);
        Answer resumed = task.getWholeQuestions().get(1).getQuestions().get(0).getAnswer();
        assertEquals(Arrays.asList("/Answer/E1001/P1001/p.png"), resumed.getImageAnswer());
        // Equal output shows that parseAnswer added no second copy of the image entry.
        assertEquals(saved, AnswerUtil.createAnswer(task, true, false));
    }

    @Test
    public void voiceXmlGivesEachQuestionItsAudio() throws Exception {
        PaperTask task = create(new ParameterConfig().setMode(0));
        // The voice XML is copied from the backend's data folder into the app cache so it can be
        // passed as a File.
        File voice = new File(RuntimeEnvironment.getApplication().getCacheDir(), "voice.xml");
        java.nio.file.Files.copy(new File(Backend.DATA, "files/qbank-voice.xml").toPath(), voice.toPath(),
                java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        final List<ArrayList<Audio>> parsed = new ArrayList<>();
        // Parsing finishes later, and the callback receives the whole list of audios.
        mContext.startParseAudio(voice, task, (OnAudioParseCallback) parsed::add);
        assertTrue(Wait.until(() -> !parsed.isEmpty()));

        // Paths are normalised and an empty sound is dropped; a bad wait time counts as 0.
        assertEquals(3, parsed.get(0).size());
        assertEquals(3, task.getListenerAudioNumber());
        List<Audio> first = task.getWholeQuestions().get(0).getQuestions().get(0).getPlayTask().getAudios();
        assertEquals("audio/r1_1.mp3", first.get(0).getAudio());
        assertEquals(3, first.get(0).getWaitTime());
        Audio second = task.getWholeQuestions().get(0).getQuestions().get(1).getPlayTask().getAudios().get(0);
        assertEquals("audio/r1_2.mp3", second.getAudio());
        assertEquals(0, second.getWaitTime());
        // The fill-blank question has no listening audio, so it has no play task.
        assertNull(task.getWholeQuestions().get(1).getQuestions().get(0).getPlayTask());
    }

    @Test
    public void missingOrBrokenPaperFails() throws Exception {
        // Only failure is checked here, so the config is left at its defaults.
        mContext = new QuestionContext(new ParameterConfig());
        Created missing = new Created();
        mContext.startCreate(mBackend.base() + "files/no-such-paper.xml", missing);
        assertTrue(Wait.until(() -> missing.failed));

        // An unclosed XML is put into the backend's file map, where it is reachable as
        // files/broken.xml.
        mBackend.files().put("broken.xml", "<Paper><Kind score=\"1\">".getBytes("UTF-8"));
        Created broken = new Created();
        mContext.startCreate(mBackend.base() + "files/broken.xml", broken);
        assertTrue(Wait.until(() -> broken.failed));
        // A parse failure reports failed without handing over a task.
        assertNull(broken.task);
    }

    // ---------------------------------------------------------------------------------------------

    private PaperTask create(ParameterConfig config) {
        // mContext is replaced, so tearDown destroys only the last context created.
        mContext = new QuestionContext(config);
        Created created = new Created();
        mContext.startCreate(mBackend.base() + PAPER, created);
        // Waits for either outcome, then asserts success so that a failed download stops the test
        // here.
        assertTrue(Wait.until(() -> created.task != null || created.failed));
        assertNotNull(created.task);
        assertEquals("QB2024001", created.paper.getPaperCode());
        return created.task;
    }

    /** A screen with the title, indicator and pager the question views are put in. */
    private static AppCompatActivity host() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        TextView title = new TextView(activity);
        title.setId(R.id.tv_question);
        TextView indicator = new TextView(activity);
        indicator.setId(R.id.tv_indicator);
        NestScrollViewPager pager = new NestScrollViewPager(activity);
        pager.setId(R.id.vp);
        root.addView(title);
        root.addView(indicator);
        // A height of 0 with weight 1 gives the pager the rest of the screen below the two text
        // views.
        root.addView(pager, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        activity.setContentView(root);
        return activity;
    }

    @SuppressWarnings("unchecked")
    private static <T extends Fragment> T show(AppCompatActivity host, PageAdapter pages, int page, Class<T> type) {
        ((ViewPager) host.findViewById(R.id.vp)).setCurrentItem(page, false);
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        // The adapter's fragment for this page must be of the expected type, and the helper then
        // waits until its view exists.
        Fragment fragment = pages.getItem(page);
        assertEquals(type, fragment.getClass());
        assertTrue(Wait.until(() -> fragment.getView() != null));
        return (T) fragment;
    }

    /** The small question page shown first inside a common page. */
    private static Fragment small(Fragment common, Class<? extends Fragment> type) {
        // A common page holds its own pager of small questions, and item 0 is the first of them.
        ViewPager small = common.getView().findViewById(R.id.viewPager);
        Fragment fragment = ((androidx.fragment.app.FragmentStatePagerAdapter) small.getAdapter()).getItem(0);
        assertEquals(type, fragment.getClass());
        assertTrue(Wait.until(() -> fragment.getView() != null));
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        return fragment;
    }

    private static View item(View root, int listId, int position) {
        RecyclerView list = root.findViewById(listId);
        // Rows appear only after layout, so this waits until the requested position exists.
        assertTrue(Wait.until(() -> list.getChildCount() > position));
        return list.getChildAt(position);
    }

    private static ArrayList<String> answerOf(PaperTask task, int whole, int small) {
        Question question = task.getWholeQuestions().get(whole).getQuestions().get(small);
        // The question's live answer list, so a check sees what the views have just written.
        return question.getAnswer().getAnswer();
    }

    private static Answer answer(double score, String... texts) {
        Answer answer = new Answer();
        // Mutable lists, so the code under test and the test itself can add to them, as
        // resultPagesShowTheSavedAnswers does with the point scores.
        answer.setAnswer(new ArrayList<>(Arrays.asList(texts)));
        answer.setImageAnswer(new ArrayList<>());
        answer.setPointScores(new ArrayList<>());
        answer.setScore(score);
        return answer;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static android.webkit.WebView webViewOf(View root) {
        // The web view is the first child of the split view.
        return (android.webkit.WebView) ((android.view.ViewGroup) root.findViewById(R.id.split)).getChildAt(0);
    }

    /**
     * Builds the started screen without recreating it.
     */
    private static <T extends AppCompatActivity> T started(Class<T> type) {
        return started(type, false);
    }

    /** The screen the app started last; a turned one is recreated once, as turning the phone does. */
    @SuppressWarnings("unchecked")
    private static <T extends AppCompatActivity> T started(Class<T> type, boolean turned) {
        // getNextStartedActivity consumes the intent, so each call takes the next screen that was
        // started.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull(intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        // recreate keeps the same controller with a fresh activity, and get returns whichever
        // activity is current.
        T activity = (turned ? controller.recreate() : controller).get();
        // Runs pending main-thread work so the screen is ready before it is used.
        ShadowLooper.idleMainLooper();
        return activity;
    }

}
