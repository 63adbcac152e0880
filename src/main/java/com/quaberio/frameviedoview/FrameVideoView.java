/*
 * Wraps the base texture video view for a single video URI. setup opens the URI through openVideo
 * with false as the second argument, and setFrameVideoViewListener routes the player's prepared
 * and error callbacks to one FrameVideoViewListener.
 */
package com.quaberio.frameviedoview;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;

import com.quaberio.video.FixedTextureVideoView;

/**
 * A video page: prepares the video set by setup and tells the listener, which starts it.
 */
public class FrameVideoView extends FixedTextureVideoView {

    public FrameVideoView(Context context) {
        this(context, null);
    }

    public FrameVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setup(Uri videoUri) {
        openVideo(videoUri, false);
    }

    public void setFrameVideoViewListener(final FrameVideoViewListener listener) {
        setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                listener.mediaPlayerPrepared(mp);
            }
        });
        // Every player error goes to mediaPlayerPrepareFailed, including errors that come after
        // preparation has succeeded.
        setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                // With what 1 and extra -5, for example, the message reads "MediaPlayer error 1
                // (-5)".
                listener.mediaPlayerPrepareFailed(mp, "MediaPlayer error " + what + " (" + extra + ")");
                // True reports the error as handled to whoever calls this error listener.
                return true;
            }
        });
    }
}
