/*
 * Receives the Audio list produced for QuestionContext.startParseAudio.
 */
package com.zenreren.ai.test.question.bank.api;

import com.zenreren.ai.test.question.bank.bean.Audio;

import java.util.ArrayList;

public interface OnAudioParseCallback {

    void onAudioParsed(ArrayList<Audio> audioList);
}
