/*
 * Public entry point of the question bank: each instance method forwards its arguments unchanged
 * to a QuestionDelegate built from the ParameterConfig given to the constructor. A paper is built
 * by one of the startCreate overloads, from a zip file, an id or an existing Paper, with the
 * result arriving through OnPaperCreateCallback. startView and startParseAudio take a PaperTask,
 * the type that callback delivers, and skipTo, the scroll setters and dispatchTouchEvent drive
 * navigation. The static stopRecord works through Speech directly and needs no instance.
 */
package com.zenreren.ai.test.question.bank.api;

import android.view.MotionEvent;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.zenreren.ai.test.question.bank.bean.PaperTask;
import com.zenreren.ai.test.question.bank.dao.QuestionDelegate;
import com.zenreren.ai.test.question.bank.dao.Speech;
import com.zenreren.ai.test.question.bank.paper.bean.Paper;

import java.io.File;

public class QuestionContext {

    private QuestionDelegate mDelegate;

    /**
     * The delegate is the only state held here, created once per instance and used by every later
     * call.
     */
    public QuestionContext(ParameterConfig config) {
        mDelegate = new QuestionDelegate(config);
    }

    public void startCreate(File zip, OnPaperCreateCallback callback) {
        mDelegate.startCreate(zip, callback);
    }

    public void startCreate(String id, OnPaperCreateCallback callback) {
        mDelegate.startCreate(id, callback);
    }

    public void startCreate(Paper paper, OnPaperCreateCallback callback) {
        mDelegate.startCreate(paper, callback);
    }

    public void startParseAudio(File zip, PaperTask task, OnAudioParseCallback audioCallback) {
        mDelegate.startParseAudio(zip, task, audioCallback);
    }

    public void startView(PaperTask task, FragmentActivity activity, Fragment fragment) {
        mDelegate.startView(task, activity, fragment);
    }

    public void setQuestionChangeListener(OnQuestionChangeListener listener) {
        mDelegate.setQuestionChangeListener(listener);
    }

    public void skipTo(int index, int smallIndex, int pointIndex) {
        mDelegate.skipTo(index, smallIndex, pointIndex);
    }

    /**
     * The delegate's boolean is returned as is, so a host activity can route its touch events
     * through here and use the result.
     */
    public boolean dispatchTouchEvent(MotionEvent event) {
        return mDelegate.dispatchTouchEvent(event);
    }

    public void setScroll(boolean isAllow) {
        mDelegate.setScroll(isAllow);
    }

    public void setScrollRange(int[] arr) {
        mDelegate.setScrollRange(arr);
    }

    public void destroy() {
        mDelegate.destroy();
    }

    /**
     * Speech.config runs before Speech.shutUp, with two false flags and isDestroy passed through
     * as its third argument.
     */
    public static void stopRecord(boolean isDestroy) {
        Speech.config(false, false, isDestroy);
        Speech.shutUp();
    }
}
