/*
 * An ImageView whose picture is fitted, zoomed and panned by a PhotoViewAttacher through the image
 * matrix. The constructor builds the attacher and sets the ImageView's own scale type to MATRIX.
 * Each way of setting a picture, and each size change, makes the attacher fit the picture again. A
 * GIF chosen by URI is decoded into a Movie whose frames are drawn into a bitmap that serves as
 * the shown drawable. onDraw keeps redrawing that bitmap while a Movie is set.
 */
package com.quaberio.photoview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;

/**
 * ImageView whose picture can be pinched and dragged (see PhotoViewAttacher). It can also play a
 * GIF set by setImageURI, once setDecodeGif(true) is called.
 */
public class PhotoView extends ImageView {

    private PhotoViewAttacher attacher;
    /**
     * Any scale type given before the attacher exists is parked here and applied in the
     * constructor.
     */
    private ScaleType pendingScaleType;
    /**
     * The last URI is kept so that setDecodeGif can open it again.
     */
    private Uri imageUri;
    private Movie gifMovie;
    /**
     * The GIF's frames are painted into this bitmap, which is what the ImageView actually draws.
     */
    private Bitmap gifFrame;
    private long gifStart;

    public PhotoView(Context context) {
        this(context, null);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PhotoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The ImageView constructor runs before this line and may call the overridden setters,
        // which is why they check for a null attacher.
        attacher = new PhotoViewAttacher(this);
        // Calling super bypasses the override. The ImageView always applies the attacher's matrix,
        // while the requested type stays with the attacher.
        super.setScaleType(ScaleType.MATRIX);
        if (pendingScaleType != null) {
            attacher.setScaleType(pendingScaleType);
            pendingScaleType = null;
        }
    }

    public PhotoViewAttacher getAttacher() {
        return attacher;
    }

    public void setZoomable(boolean zoomable) {
        attacher.setZoomable(zoomable);
    }

    public void setOnMatrixChangeListener(OnMatrixChangedListener listener) {
        attacher.setOnMatrixChangeListener(listener);
    }

    @Override
    public ScaleType getScaleType() {
        return attacher == null ? super.getScaleType() : attacher.getScaleType();
    }

    @Override
    public void setScaleType(ScaleType scaleType) {
        // ImageView's constructor sets the XML scale type before the attacher exists.
        if (attacher == null) {
            pendingScaleType = scaleType;
        } else {
            attacher.setScaleType(scaleType);
        }
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        // Any new picture stops the GIF playback.
        gifMovie = null;
        super.setImageDrawable(drawable);
        if (attacher != null) {
            attacher.update();
        }
    }

    @Override
    public void setImageResource(int resId) {
        gifMovie = null;
        super.setImageResource(resId);
        attacher.update();
    }

    @Override
    public void setImageURI(Uri uri) {
        gifMovie = null;
        imageUri = uri;
        super.setImageURI(uri);
        attacher.update();
    }

    /**
     * With true, the picture last set by setImageURI is decoded as a GIF and played in a loop; a
     * file that is no GIF stays as it was shown.
     */
    public void setDecodeGif(boolean decodeGif) {
        if (!decodeGif || imageUri == null) {
            gifMovie = null;
            return;
        }
        Movie movie = null;
        // The stream is closed by try-with-resources. A null stream leaves the movie null.
        try (InputStream in = getContext().getContentResolver().openInputStream(imageUri)) {
            movie = in == null ? null : Movie.decodeStream(in);
        } catch (IOException | SecurityException e) {
            // A failed read also leaves the movie null, so the method returns below and the shown
            // picture is unchanged.
            e.printStackTrace();
        }
        if (movie == null || movie.width() <= 0 || movie.height() <= 0) {
            return;
        }
        Bitmap frame = Bitmap.createBitmap(movie.width(), movie.height(), Bitmap.Config.ARGB_8888);
        // setImageDrawable clears gifMovie, so the Movie has to be stored after this call.
        setImageDrawable(new BitmapDrawable(getResources(), frame));
        gifMovie = movie;
        gifFrame = frame;
        // The start is taken on the uptime clock, the same clock onDraw reads.
        gifStart = SystemClock.uptimeMillis();
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        attacher.update();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (gifMovie != null) {
            int duration = gifMovie.duration();
            // With a 1000 ms GIF and 2500 ms elapsed, frame time 500 is drawn. A duration of 0
            // always shows time 0.
            gifMovie.setTime(duration > 0 ? (int) ((SystemClock.uptimeMillis() - gifStart) % duration) : 0);
            // The bitmap is cleared to transparent first, so pixels left from the last frame do
            // not show through.
            gifFrame.eraseColor(0);
            gifMovie.draw(new Canvas(gifFrame), 0, 0);
            // Asks for the next frame, which keeps the loop going until gifMovie is cleared.
            postInvalidateOnAnimation();
        }
        // The ImageView draws the drawable that wraps gifFrame through the attacher's matrix.
        super.onDraw(canvas);
    }
}
