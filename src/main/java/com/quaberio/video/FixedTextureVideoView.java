/*
 * Either openVideo or the arrival of the surface can call openPlayer, and the player is opened
 * only when both the uri and the surface are set, so their order does not matter. The player
 * prepares asynchronously; when it is ready it records the video size, rescales the texture,
 * notifies the listener and may start. Losing the surface releases the player but keeps the uri,
 * so a new surface reopens the video from the start. release() clears the uri, which stops any
 * reopening.
 */
package com.quaberio.video;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.TextureView;

import java.io.IOException;

/**
 * TextureView that plays one video with a MediaPlayer, drawn at the video's own aspect ratio,
 * centred in the view. The player is opened once both the video and the surface are there.
 */
public class FixedTextureVideoView extends TextureView implements TextureView.SurfaceTextureListener {

    private MediaPlayer mediaPlayer;
    private Surface surface;
    private Uri videoUri;
    /**
     * Read in onPrepared after the outer listener runs.
     */
    private boolean startWhenPrepared;
    private int videoWidth, videoHeight;
    private MediaPlayer.OnPreparedListener onPreparedListener;
    private MediaPlayer.OnErrorListener onErrorListener;

    public FixedTextureVideoView(Context context) {
        this(context, null);
    }

    public FixedTextureVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSurfaceTextureListener(this);
    }

    public void setOnPreparedListener(MediaPlayer.OnPreparedListener listener) {
        onPreparedListener = listener;
    }

    public void setOnErrorListener(MediaPlayer.OnErrorListener listener) {
        onErrorListener = listener;
    }

    /**
     * Plays the video; with startWhenPrepared false the prepared listener starts it.
     */
    protected void openVideo(Uri uri, boolean startWhenPrepared) {
        videoUri = uri;
        this.startWhenPrepared = startWhenPrepared;
        openPlayer();
    }

    protected void release() {
        videoUri = null;
        releasePlayer();
    }

    private void openPlayer() {
        if (videoUri == null || surface == null) {
            return;
        }
        // Releases any previous player first, so only one player ever renders into the surface.
        releasePlayer();
        final MediaPlayer player = new MediaPlayer();
        mediaPlayer = player;
        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                videoWidth = mp.getVideoWidth();
                videoHeight = mp.getVideoHeight();
                fitVideo();
                if (onPreparedListener != null) {
                    onPreparedListener.onPrepared(mp);
                }
                if (startWhenPrepared) {
                    mp.start();
                }
            }
        });
        player.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
            @Override
            public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
                videoWidth = width;
                videoHeight = height;
                fitVideo();
            }
        });
        player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                // Returns false when no listener is set or the listener declines, and MediaPlayer
                // then treats the error as unhandled.
                return onErrorListener != null && onErrorListener.onError(mp, what, extra);
            }
        });
        try {
            player.setDataSource(getContext(), videoUri);
            player.setSurface(surface);
            player.prepareAsync();
        } catch (IOException | IllegalArgumentException | IllegalStateException e) {
            e.printStackTrace();
            if (onErrorListener != null) {
                onErrorListener.onError(player, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
            }
        }
    }

    private void releasePlayer() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    /**
     * Scales the stretched texture back to the video's aspect ratio, centred.
     */
    private void fitVideo() {
        final int width = getWidth();
        final int height = getHeight();
        // Until both the video size and the view size are known there is nothing to fit.
        if (videoWidth <= 0 || videoHeight <= 0 || width <= 0 || height <= 0) {
            return;
        }
        // Example: a 1000x1000 view with a 1920x1080 video gives scale 0.5208, so x scales by 1.0
        // and y by 0.5625, which leaves the stretched texture 562.5 px tall, centred.
        float scale = Math.min((float) width / videoWidth, (float) height / videoHeight);
        Matrix matrix = new Matrix();
        matrix.setScale(videoWidth * scale / width, videoHeight * scale / height, width / 2f, height / 2f);
        setTransform(matrix);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The correct scale depends on the view size as well, so it is recomputed on every resize.
        fitVideo();
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
        surface = new Surface(surfaceTexture);
        openPlayer();
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        releasePlayer();
        // The Surface wrapper is released here and recreated when a new texture becomes available.
        surface.release();
        surface = null;
        // Returning true lets TextureView release the SurfaceTexture itself.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
    }
}
