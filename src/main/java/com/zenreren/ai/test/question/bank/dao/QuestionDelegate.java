/*
 * Builds a question paper and its listening audio off the caller's thread, then hosts the paper's
 * views. Each startCreate wraps its input in a CreateDataTask handed to Global.submit; the task
 * parses a Paper from a file or string (or takes the given one), runs DataCreator, and posts the
 * outcome to the stored OnPaperCreateCallback through Global.runOnUiThread. startParseAudio does
 * the same with ParseAudioTask, which attaches PlayTasks to matching questions of a PaperTask. The
 * view methods forward to a ViewCreator that exists only after startView, and destroy() raises a
 * flag the tasks check before reporting.
 */
package com.zenreren.ai.test.question.bank.dao;

import android.text.TextUtils;
import android.view.MotionEvent;

import androidx.collection.ArrayMap;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.zenreren.ai.test.base.lib.Global;
import com.zenreren.ai.test.question.bank.api.OnAudioParseCallback;
import com.zenreren.ai.test.question.bank.api.OnPaperCreateCallback;
import com.zenreren.ai.test.question.bank.api.OnQuestionChangeListener;
import com.zenreren.ai.test.question.bank.api.ParameterConfig;
import com.zenreren.ai.test.question.bank.bean.Audio;
import com.zenreren.ai.test.question.bank.bean.PaperTask;
import com.zenreren.ai.test.question.bank.bean.PlayTask;
import com.zenreren.ai.test.question.bank.bean.Question;
import com.zenreren.ai.test.question.bank.bean.WholeQuestion;
import com.zenreren.ai.test.question.bank.paper.PaperParse;
import com.zenreren.ai.test.question.bank.paper.VoiceParse;
import com.zenreren.ai.test.question.bank.paper.bean.Paper;
import com.zenreren.ai.test.question.bank.paper.bean.Voice;

import java.io.File;
import java.util.ArrayList;

/**
 * 试卷代理
 */
public class QuestionDelegate {

    /**
     * Written by destroy() on the caller's thread and read by the submitted tasks, hence volatile;
     * CreateDataTask checks it before each post so no creation result is delivered after
     * destroy().
     */
    private volatile boolean mIsDestroy;

    private ParameterConfig mConfig;
    private ViewCreator mViewCreator;
    /**
     * One field is shared by every creation task, so calling startCreate again replaces the
     * callback an earlier, still-running task will report to.
     */
    private OnPaperCreateCallback mPaperCreateCallback;
    private OnAudioParseCallback mAudioParseCallback;

    public QuestionDelegate(ParameterConfig config) {

        this.mConfig = config;
    }

    // 开始创建题目
    public void startCreate(File file, OnPaperCreateCallback callback) {

        this.mPaperCreateCallback = callback;
        // The overloads differ only in which CreateDataTask constructor they use; the work and the
        // callback happen later, not inside this call.
        Global.submit(new CreateDataTask(file));
    }

    // 开始创建题目
    public void startCreate(String spec, OnPaperCreateCallback callback) {

        this.mPaperCreateCallback = callback;
        Global.submit(new CreateDataTask(spec));
    }

    // 开始创建题目
    public void startCreate(Paper paper, OnPaperCreateCallback callback) {

        this.mPaperCreateCallback = callback;
        Global.submit(new CreateDataTask(paper));
    }

    // 开始创建听力音频
    public void startParseAudio(File file, PaperTask paperTask, OnAudioParseCallback callback) {
        this.mAudioParseCallback = callback;
        Global.submit(new ParseAudioTask(file, paperTask));
    }

    // 开始创建视图
    public void startView(PaperTask paper, FragmentActivity activity, Fragment fragment) {

        // Until this runs mViewCreator is null, so the listener, skip, touch and scroll methods
        // below do nothing (dispatchTouchEvent returns false).
        this.mViewCreator = new ViewCreator(paper, this.mConfig, activity, fragment);
    }

    // 设置切换题目监听
    public void setQuestionChangeListener(OnQuestionChangeListener listener) {

        if (this.mViewCreator != null) this.mViewCreator.setQuestionChangeListener(listener);
    }

    // 指定跳转
    public void skipTo(int wholePosition, int questionPosition, int subQuestionPosition) {

        if (this.mViewCreator != null) this.mViewCreator.skipTo(wholePosition, questionPosition, subQuestionPosition);
    }

    // 分发触摸事件
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return this.mViewCreator != null && this.mViewCreator.dispatchTouchEvent(ev);
    }

    // 设置可滑动
    public void setScroll(boolean isScroll) {
        if (this.mViewCreator != null) this.mViewCreator.setScroll(isScroll);
    }

    // 设置滑动范围
    public void setScrollRange(int[] range) {
        if (this.mViewCreator != null) this.mViewCreator.setScrollRange(range);
    }

    // 释放
    public void destroy() {

        // The flag is raised before the view is torn down so tasks still running see it as early
        // as possible.
        this.mIsDestroy = true;

        if (this.mViewCreator != null) this.mViewCreator.destroy();

    }

    // 创建数据任务
    private class CreateDataTask implements Runnable {

        /**
         * Each constructor sets just one of these three fields; run() prefers the file, then the
         * spec, and otherwise uses the given paper unchanged.
         */
        private File xmlFile;
        private String spec;
        private Paper paper;

        public CreateDataTask(File file) {
            this.xmlFile = file;
        }

        public CreateDataTask(String spec) {
            this.spec = spec;
        }

        public CreateDataTask(Paper paper) {
            this.paper = paper;
        }

        @Override
        public void run() {

            PaperParse parse = new PaperParse();

            if (this.xmlFile != null) {
                this.paper = parse.parse(this.xmlFile);
            } else if (this.spec != null) {
                this.paper = parse.parse(this.spec);
            }

            // A null paper means parsing failed or no input was given; the failure is reported
            // only while the delegate is still alive.
            if (this.paper == null && !mIsDestroy) {
                Global.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mPaperCreateCallback.onCreateFail();
                    }
                });
                return;
            }

            DataCreator creator = new DataCreator(this.paper, mConfig);
            // A null PaperTask from DataCreator is treated as a creation failure, like a null
            // paper.
            final PaperTask task = creator.startCreate();

            if (task == null && !mIsDestroy) {
                Global.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mPaperCreateCallback.onCreateFail();
                    }
                });
                return;
            }

            // Image sources gathered by DataCreator during startCreate, handed to the callback so
            // the caller can fetch them.
            final ArrayList<String> imgSrcList = creator.getImgSrcList();

            if (mIsDestroy) return;

            Global.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // CreateDataTask.this.paper is the parsed paper, or the one passed in
                    // directly.
                    mPaperCreateCallback.onDataCreated(CreateDataTask.this.paper, task, imgSrcList);
                }
            });
        }
    }

    // 解析聆听音频任务
    private class ParseAudioTask implements Runnable {

        private File xmlFile;
        private PaperTask paperTask;

        public ParseAudioTask(File file, PaperTask task) {
            this.xmlFile = file;
            this.paperTask = task;
        }

        @Override
        public void run() {

            // A null Voice (parse failure) leaves both lists empty, so the callback still fires,
            // with an empty list.
            Voice voice = new VoiceParse().parse(this.xmlFile);

            final ArrayList<Audio> audioList = new ArrayList<>();

            // 与audioList一一对应的有效音频配置
            ArrayList<Voice.Sound> soundList = new ArrayList<>();

            if (voice != null) {

                ArrayList<Voice.Sound> allSoundList = voice.getSoundList();

                if (allSoundList != null && !allSoundList.isEmpty()) {

                    for (Voice.Sound sound : allSoundList) {

                        Audio audio = new Audio();

                        String audio_ppt = sound.getValue();

                        if (audio_ppt != null) {
                            // Normalises the path, e.g. " \audio\\p1//s.mp3 " becomes
                            // "/audio/p1/s.mp3" and then "audio/p1/s.mp3" once the leading slash
                            // is dropped.
                            audio_ppt = audio_ppt.trim().replaceAll("\\\\+", "/").replaceAll("/+", "/");
                            audio_ppt = audio_ppt.startsWith("/") ? audio_ppt.substring(1) : audio_ppt;
                        }

                        // Sounds with no usable path are skipped before either list grows, keeping
                        // audioList and soundList index-aligned.
                        if (TextUtils.isEmpty(audio_ppt)) continue;

                        audio.setAudio(audio_ppt);

                        String waitTime = sound.getWaitTime();
                        // A missing or non-numeric wait time throws NumberFormatException
                        // (parseInt(null) included); the audio is still added, only without
                        // setWaitTime being called.
                        try {
                            audio.setWaitTime(Integer.parseInt(waitTime));
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                        audioList.add(audio);
                        soundList.add(sound);
                    }
                }

            }

            audioList.trimToSize();

            // PlayTasks are attached only when at least one audio survived the filter.
            if (!audioList.isEmpty()) createPlayTask(audioList, soundList);

            Global.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mAudioParseCallback.onAudioParsed(audioList);
                }
            });
        }

        // 创建Play任务到Question
        private void createPlayTask(ArrayList<Audio> audioList, ArrayList<Voice.Sound> soundList) {

            // Groups the audios by their sound's question index, keeping file order within a
            // group, then gives each question whose computed index matches a group a PlayTask
            // holding that group.
            int audioCount = audioList.size();

            ArrayMap<String, ArrayList<Audio>> audioMap = new ArrayMap<>();

            for (int i = 0; i < audioCount; i++) {

                Voice.Sound sound = soundList.get(i);
                Audio audio = audioList.get(i);

                String quesChildIndex = sound.getQuesChildIndex();

                // Several sounds may share an index; they end up in one list played as one task.
                ArrayList<Audio> audios = audioMap.get(quesChildIndex);

                if (audios == null) {
                    audios = new ArrayList<>();
                    audioMap.put(quesChildIndex, audios);
                }

                audios.add(audio);
            }

            ArrayList<WholeQuestion> wholeQuestions = this.paperTask.getWholeQuestions();

            int wholeSize = wholeQuestions.size();
            for (int i = 0; i < wholeSize; i++) {

                ArrayList<Question> questions = wholeQuestions.get(i).getQuestions();
                int questionSize = questions.size();
                for (int j = 0; j < questionSize; j++) {

                    Question question = questions.get(j);
                    // The key must match the form of Sound.getQuesChildIndex, e.g. "1|3";
                    // questions with no matching group get no PlayTask.
                    String smallIndex = createSmallIndex(question.getIndexList());

                    ArrayList<Audio> audios = audioMap.get(smallIndex);

                    if (audios != null && !audios.isEmpty()) {
                        audios.trimToSize();
                        PlayTask playTask = new PlayTask();
                        playTask.setAudios(audios);

                        question.setPlayTask(playTask);
                    }
                }

            }

            audioMap.clear();

            // Counts every valid audio, including ones whose index matched no question.
            this.paperTask.setListenerAudioNumber(audioCount);
        }

        // 创建试题层级信息，多级以"|"分隔
        private String createSmallIndex(ArrayList<String> indexList) {
            // Joins the question's index levels with "|". For customised papers each level is
            // shifted by one, an empty level counting as 0: ["0","2"] gives "1|3", [""] gives "1".
            // Otherwise levels are kept, e.g. ["1","2"] gives "1|2". An empty list yields "".
            int indexCount = indexList.size();
            if (indexCount == 1) {
                String index = indexList.get(0);
                // A non-numeric level here throws NumberFormatException out of the task.
                return this.paperTask.isCustomize() ? String.valueOf(Integer.parseInt(TextUtils.isEmpty(index) ? "0" : index) + 1) : index;
            } else {
                StringBuilder builder = new StringBuilder();
                for (int i = 0; i < indexCount; i++) {
                    String index = indexList.get(i);
                    if (this.paperTask.isCustomize()) {
                        index = TextUtils.isEmpty(index) ? "0" : index;
                        index = String.valueOf(Integer.parseInt(index) + 1);
                    }
                    builder.append(index);
                    if (i != indexCount - 1) builder.append("|");
                }
                return builder.toString();
            }
        }
    }

}
