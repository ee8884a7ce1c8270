/*
 * Plays a paper's listening audio in order and keeps the answer view on the question being heard,
 * resuming after the audios already played. tryJump hands the search to a background task.
 * tryJumpToFirstListenerQuestion finds the first unplayed audio, and setCurrent turns the rest of
 * that section into PlayItems. startPlay, play and handlerAudio then loop through those items
 * through the player's completion callback, moving to the next section when one runs out. The
 * played count is kept in the memo JSON of DataCache.sOutSideTest, and the static sIsListenFinish
 * becomes true once the count reaches the paper's listening audio number.
 */
package com.zenreren.ai.test.examination.dao;

import android.text.TextUtils;

import com.zenreren.ai.test.base.lib.AudioPlayerCore;
import com.zenreren.ai.test.base.lib.FileManager;
import com.zenreren.ai.test.base.lib.Global;
import com.zenreren.ai.test.base.lib.JsonUtil;
import com.zenreren.ai.test.base.lib.MD5;
import com.zenreren.ai.test.examination.bean.exam.Mode1;
import com.zenreren.ai.test.examination.util.DataCache;
import com.zenreren.ai.test.question.bank.bean.Audio;
import com.zenreren.ai.test.question.bank.bean.PaperTask;
import com.zenreren.ai.test.question.bank.bean.PlayTask;
import com.zenreren.ai.test.question.bank.bean.Question;
import com.zenreren.ai.test.question.bank.bean.WholeQuestion;

import java.io.File;
import java.util.ArrayList;

/**
 * 听力播放
 */
public class AudioPlayer {

    /**
     * Shared by all instances. It is set from the stored count in the constructor, and again
     * whenever the played count reaches the listening audio number.
     */
    public static boolean sIsListenFinish;
    private OnAudioPlayStateChangeCallback mCallback;
    private PaperTask mPaperTask;

    //已经播放的音频个数
    private int mPlayedAudioSize;

    private AudioPlayerCore mPlayerCore;

    /**
     * 是否正在播放音频
     */
    private boolean mIsPlaying;

    /**
     * Seconds left before the current audio may start, counted down once per second in startPlay.
     */
    private int mWaitTime;

    /**
     * When set, play first moves the view to the current PlayItem's question and then starts the
     * audio.
     */
    private boolean mIsJump;

    /**
     * mIndex selects the PlayItem, and mAudioIndex selects the audio inside its task.
     */
    private int mIndex;
    private int mAudioIndex;

    /**
     * Resume state handed from tryJumpToFirstListenerQuestion to setCurrent: the played audio
     * paths of the question where playback resumes, and that question's index.
     */
    private ArrayList<String> mCurrentQuestionPlayedAudios;
    private int mCurrentQuestionIndex;

    private ArrayList<PlayItem> mPlayItems;

    public AudioPlayer(PaperTask paperTask, OnAudioPlayStateChangeCallback callback) {
        this.mPaperTask = paperTask;
        this.mCallback = callback;

        String json = DataCache.sOutSideTest.getsMemo1();
        if (!TextUtils.isEmpty(json)) {
            Mode1 mode1 = JsonUtil.parseJson(json, Mode1.class);
            if (mode1 != null) {
                mPlayedAudioSize = mode1.getPlayedAudioSize();

                if (mPlayedAudioSize >= mPaperTask.getListenerAudioNumber()) {
                    sIsListenFinish = true;
                } else {
                    sIsListenFinish = false;
                }
            }
        } else {
            sIsListenFinish = false;
        }

        mPlayItems = new ArrayList<>();

        mPlayerCore = new AudioPlayerCore();
        mCurrentQuestionPlayedAudios = new ArrayList<>();
    }

    /**
     * Does nothing while audio is playing. When every listening audio has been played, it marks
     * the player as playing, so this call and later ones return at once.
     */
    public void tryJump(int index) {
        if (mIsPlaying) {
            return;
        }

        if (mPlayedAudioSize >= mPaperTask.getListenerAudioNumber()) {
            sIsListenFinish = true;
            mIsPlaying = true;

            return;
        }

        final int wholeIndex = index;

        Global.submit(new Runnable() {
            @Override
            public void run() {
                tryJumpToFirstListenerQuestion(wholeIndex);
            }
        });
    }

    private synchronized void tryJumpToFirstListenerQuestion(int value) {
        // Checked again inside the lock, so a search queued behind one that started playback
        // returns here.
        if (mIsPlaying) {
            return;
        }

        // 如果有听力则跳转

        ArrayList<WholeQuestion> wholeQuestions = mPaperTask.getWholeQuestions();
        int wholeSize = wholeQuestions.size();

        if (value >= wholeSize) {
            return;
        }

        WholeQuestion wholeQuestion = wholeQuestions.get(value);

        ArrayList<Question> questions = wholeQuestion.getQuestions();

        // Only the section at the requested index decides whether listening applies. If none of
        // its questions has a play task, scrolling is re-enabled and nothing plays.
        boolean hasPlayTask = false;
        int size = questions.size();
        for (int j = 0; j < size; j++) {
            Question question = questions.get(j);
            PlayTask playTask = question.getPlayTask();
            if (playTask != null) {
                hasPlayTask = true;
                break;
            }
        }

        if (hasPlayTask) {
            // 存在听力
            mCallback.onChangeScrollState(false, true);

            int wholeIndex = 0;
            int questionIndex = 0;

            boolean found = false;

            // Counts audios across the whole paper, starting at -1 so the first audio is 0.
            // Example: 3 audios played, question A holds 2 and the next question B holds 2. A's
            // audios get 0 and 1, and B's first gets 2 and is recorded as played. B's second gets
            // 3, the first unplayed one, so playback resumes at B.
            int globalIndex = -1;

            // 跳转到听力播放位置
            for (wholeIndex = 0; wholeIndex < wholeSize; wholeIndex++) {
                wholeQuestion = wholeQuestions.get(wholeIndex);
                questions = wholeQuestion.getQuestions();
                // 定位到第几个题目进行播放
                for (questionIndex = 0, size = questions.size(); questionIndex < size; questionIndex++) {
                    Question question = questions.get(questionIndex);
                    PlayTask playTask = question.getPlayTask();

                    // Reset at each question, so the list ends up holding only the played audios
                    // of the question where the search stops.
                    mCurrentQuestionPlayedAudios.clear();
                    mCurrentQuestionIndex = 0;

                    if (playTask != null) {

                        ArrayList<Audio> audios = playTask.getAudios();
                        int audiosSize = audios.size();

                        for (int i = 0; i < audiosSize; i++) {
                            globalIndex++;

                            if (globalIndex < mPlayedAudioSize) {
                                String audio = audios.get(i).getAudio();
                                mCurrentQuestionPlayedAudios.add(audio);
                            } else {
                                found = true;
                                mCurrentQuestionIndex = questionIndex;
                                break;
                            }
                        }
                    }

                    if (found) {
                        break;
                    }
                }

                if (found) {
                    break;
                }
            }

            // 未找到未播放的音频时保持当前大题
            if (!found) {
                wholeIndex = value;
                questionIndex = 0;
            }

            final int wi = wholeIndex;
            final int qi = questionIndex;

            // The view jump waits 1.5 seconds, while setCurrent below starts playback without
            // waiting for it.
            Global.postDelay(new Runnable() {
                @Override
                public void run() {

                    // 跳转到听力位置
                    mCallback.onQuestionJump(wi, qi);
                }
            }, 1500L);

            // 开始播放
            mIsPlaying = setCurrent(wholeIndex);
        } else {
            mCallback.onChangeScrollState(true, false);
        }
    }

    /**
     * Builds one PlayItem for each question in section value, from mCurrentQuestionIndex on, that
     * still has unplayed audio, then starts the first. Continuing the example, B's first audio
     * matches the played path at position 0 and is left out. globalIndex is not reset between
     * questions, so later questions index past the played list and keep all of their audios.
     * Returns false when value is past the last section or nothing is left to play.
     */
    private boolean setCurrent(int value) {

        mPlayItems.clear();

        // 定位到相应的音频播放
        ArrayList<WholeQuestion> wholeQuestions = mPaperTask.getWholeQuestions();

        // 取出一个大题
        WholeQuestion wholeQuestion;
        if (value >= wholeQuestions.size()) {
            return false;
        }
        wholeQuestion = wholeQuestions.get(value);

        // 定位到第几个题目进行播放
        ArrayList<Question> questions = wholeQuestion.getQuestions();
        int questionIndex = 0;
        Question question;
        int size = questions.size();

        int globalIndex = -1;

        int count = mCurrentQuestionIndex;

        for (questionIndex = count; questionIndex < size; questionIndex++) {
            question = questions.get(questionIndex);
            PlayTask playTask = question.getPlayTask();

            if (playTask == null) {
                continue;
            }
            ArrayList<Audio> audios = playTask.getAudios();
            int audiosSize = audios.size();

            // Collects this question's unplayed audios. It stays null when all were played, so the
            // question gets no PlayItem.
            PlayTask sameTask = null;

            for (int i = 0; i < audiosSize; i++) {
                Audio audio = audios.get(i);
                String path = audio.getAudio();

                globalIndex++;
                String aPath = null;

                if (globalIndex < mCurrentQuestionPlayedAudios.size()) {
                    aPath = mCurrentQuestionPlayedAudios.get(globalIndex);
                }

                if (TextUtils.isEmpty(aPath) || !TextUtils.equals(path, aPath)) {
                    // 还没播放
                    ArrayList<Audio> audios1;
                    if (sameTask == null) {
                        sameTask = new PlayTask();
                        audios1 = new ArrayList<>();

                        sameTask.setAudios(audios1);
                    } else {
                        audios1 = sameTask.getAudios();
                    }
                    audios1.add(audio);
                }
            }

            if (sameTask != null) {
                PlayItem item = new PlayItem(value, questionIndex, sameTask);
                mPlayItems.add(item);
            }
        }

        // Resume state is used once, so later sections start from their first question with
        // nothing skipped.
        mCurrentQuestionPlayedAudios.clear();
        mCurrentQuestionIndex = 0;

        boolean isFound = !mPlayItems.isEmpty();

        if (isFound) {

            mIndex = 0;
            mAudioIndex = 0;

            startPlay();
        }

        return isFound;
    }

    /**
     * Plays the audio at mAudioIndex of the current PlayItem from the download folder named by the
     * MD5 of exam id plus paper id. The completion listener is installed only once, and every
     * finished audio goes to handlerAudio.
     */
    private void startPlay() {

        if (mPlayerCore != null) {
            if (mPlayerCore.getListener() == null) {
                mPlayerCore.setListener(new AudioPlayerCore.OnStateUpdateAdapter() {
                    @Override
                    public void onCompletion() {
                        handlerAudio();
                    }
                });
            }
        }

        PlayItem playItem = mPlayItems.get(mIndex);
        Audio audio = playItem.playTask.getAudios().get(mAudioIndex);

        int waitTime = audio.getWaitTime();
        File dir = FileManager.getDir(FileManager.getRootDir(), "download");

        if (DataCache.sOutSideTest == null) {
            return;
        }

        String uniqueID = MD5.string2Md5(DataCache.sOutSideTest.getExamInfo().getExamID() +
                DataCache.sOutSideTest.getsPaperID());

        dir = FileManager.getDir(dir, uniqueID);

        final File file = FileManager.getFile(dir, audio.getAudio());
        final String audioPath = file.getAbsolutePath();

        // A positive wait delays playback by that many seconds. With 3, the listener shows 3, then
        // 2 and 1 a second apart; a second later the count hits 0, onWaitFinish fires and the
        // audio plays.
        if (waitTime > 0) {
            mWaitTime = waitTime;

            if (mListener != null) {
                Global.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mListener.onWaitStateChange(String.valueOf(mWaitTime));
                    }
                });
            }

            Global.postDelay(new Runnable() {
                @Override
                public void run() {
                    mWaitTime--;

                    if (mWaitTime == 0) {
                        if (mListener != null) {
                            mListener.onWaitFinish();
                        }
                        // 可以开始播放
                        play(audioPath);
                    } else {
                        if (mListener != null) {
                            mListener.onWaitStateChange(String.valueOf(mWaitTime));
                        }
                        Global.postDelay(this, 1000);
                    }
                }
            }, 1000);
        } else {
            // 可以开始播放
            play(audioPath);
        }
    }

    private void play(final String path) {

        // A pending jump is consumed before the audio starts, so the view shows the current item's
        // question.
        if (mIsJump) {
            mIsJump = false;
            jump();
        }

        if (mPlayerCore != null) {
            mPlayerCore.playUrl(path);
        }
    }

    /**
     * Runs after each audio completes. It counts and stores the audio, then moves to the next
     * audio, the next PlayItem, or the next section, in that order.
     */
    private void handlerAudio() {
        mPlayedAudioSize++;

        if (mPlayedAudioSize >= mPaperTask.getListenerAudioNumber()) {
            sIsListenFinish = true;
        }

        // On a background task, reads the current memo, keeping any other Mode1 fields, writes the
        // new count and saves it back.
        Global.submit(new Runnable() {
            @Override
            public void run() {

                Mode1 mode1 = null;

                String json = DataCache.sOutSideTest.getsMemo1();
                if (!TextUtils.isEmpty(json)) {
                    mode1 = JsonUtil.parseJson(json, Mode1.class);
                }
                if (mode1 == null) {
                    mode1 = new Mode1();
                }

                mode1.setPlayedAudioSize(mPlayedAudioSize);
                json = JsonUtil.toJson(mode1);

                DataCache.sOutSideTest.setsMemo1(json);
            }
        });

        PlayItem playItem = mPlayItems.get(mIndex);
        int size = playItem.playTask.getAudios().size();

        int nextAudioIndex = mAudioIndex + 1;

        if (nextAudioIndex < size) {
            mAudioIndex++;

            // In the first of several items, reaching its last audio requests a jump to that
            // item's question before that audio plays.
            if (mPlayItems.size() > 1 && mIndex == 0 && mAudioIndex == size - 1) {
                mIsJump = true;
            }

            startPlay();

            return;
        }

        // Moving to another item always requests a jump, so the view follows to that item's
        // question.
        mIsJump = true;
        size = mPlayItems.size();

        int nextIndex = mIndex + 1;

        if (nextIndex < size) {
            mIndex++;
            mAudioIndex = 0;

            startPlay();
        } else {
            // 最后一个也播放了，看下一个大题里面有没有
            int wholeIndex = playItem.wholeIndex;
            // Goes on to the following section through setCurrent. When it has no unplayed audio,
            // scrolling is enabled with a reset and mIsPlaying is cleared, so tryJump can start
            // again.
            boolean found = setCurrent(wholeIndex + 1);
            if (!found) {
                mCallback.onChangeScrollState(true, true);
                // 已无播放
                mIsPlaying = false;
            }
        }
    }

    private void jump() {
        PlayItem playItem = mPlayItems.get(mIndex);

        int wholeIndex = playItem.wholeIndex;
        int questionIndex = playItem.questionIndex;

        // 跳转
        mCallback.onQuestionJump(wholeIndex, questionIndex);
    }

    /**
     * After release the player core is null, and startPlay and play skip it.
     */
    public void release() {
        if (mPlayerCore != null) {
            mPlayerCore.release();
            mPlayerCore = null;
        }
    }

    private OnWaitTimeChangeListener mListener;

    /**
     * One question to play: its position in the paper and a task holding only its unplayed audios.
     */
    private static class PlayItem {
        int wholeIndex;
        int questionIndex;

        PlayTask playTask;

        public PlayItem(int wIndex, int qIndex, PlayTask playTask) {
            this.wholeIndex = wIndex;
            this.questionIndex = qIndex;

            this.playTask = playTask;
        }
    }

    public interface OnAudioPlayStateChangeCallback {
        /**
         * Called with (false, true) when listening starts, (true, false) when the chosen section
         * has no listening, and (true, true) when no audio is left.
         */
        void onChangeScrollState(boolean scroll, boolean needReset);

        void onQuestionJump(int wholeIndex, int questionIndex);
    }

    public void setWaitTimeChangeListener(OnWaitTimeChangeListener listener) {
        this.mListener = listener;
    }

    public interface OnWaitTimeChangeListener {
        void onWaitStateChange(final String time);

        void onWaitFinish();
    }
}
