package com.quaberio.video;

import android.net.Uri;

/**
 * Plays a video in a FixedTextureVideoView from the start, once it is prepared.
 */
public class MediaController {

    private final FixedTextureVideoView videoView;

    public MediaController(FixedTextureVideoView videoView) {
        this.videoView = videoView;
    }

    public void play(String uri) {
        videoView.openVideo(Uri.parse(uri), true);
    }

    /**
     * Stops and frees the player; play may be called again afterwards.
     */
    public void destroy() {
        videoView.release();
    }
}
