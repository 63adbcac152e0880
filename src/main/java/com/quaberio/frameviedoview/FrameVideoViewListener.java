package com.quaberio.frameviedoview;

import android.media.MediaPlayer;

public interface FrameVideoViewListener {

    /** The video is ready; start the player to play it. */
    void mediaPlayerPrepared(MediaPlayer mediaPlayer);

    void mediaPlayerPrepareFailed(MediaPlayer mediaPlayer, String error);
}
