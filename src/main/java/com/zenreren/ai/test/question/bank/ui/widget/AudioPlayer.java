/*
 * Shares one AudioPlayerCore across callers through a lazily created singleton. availablePlayer
 * rebinds that core to a new listener and records the caller's small flag, which isSmall reports
 * until the next call; getPlayer returns null before the first availablePlayer call.
 */
package com.zenreren.ai.test.question.bank.ui.widget;

import com.zenreren.ai.test.base.lib.AudioPlayerCore;

public class AudioPlayer {

    private static AudioPlayer sAudioPlayer;

    private AudioPlayerCore mPlayerCore;

    private boolean mIsSmall;

    public static AudioPlayer getInstance() {
        if (sAudioPlayer == null) {
            sAudioPlayer = new AudioPlayer();
        }
        return sAudioPlayer;
    }

    public AudioPlayerCore availablePlayer(AudioPlayerCore.OnStateUpdateListener l) {
        return availablePlayer(l, false);
    }


    public AudioPlayerCore availablePlayer(AudioPlayerCore.OnStateUpdateListener l, boolean isSmall) {
        if (mPlayerCore == null) {
            mPlayerCore = new AudioPlayerCore();
        } else {
            // An existing core is released before it is rebound, so the previous caller's state is
            // cleared before the new listener takes over.
            mPlayerCore.release();
        }
        mPlayerCore.setListener(l);
        mIsSmall = isSmall;
        return mPlayerCore;
    }

    public AudioPlayerCore getPlayer() {
        return mPlayerCore;
    }

    public boolean isSmall() {
        return mIsSmall;
    }
}
