package com.almevio.module.store.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.almevio.camera.R;
import com.bumptech.glide.Glide;

/**
 * Offers a reward-locked pack for a short video: the pack's picture, a word on the deal and the
 * watch button. The listener hears when it shows and when the user confirms.
 */
public class VideoDialog extends Dialog implements View.OnClickListener {

    public interface Listener {
        void onDetailClick();

        void onConfirm(boolean rewarded);
    }

    private Listener listener;
    private final ImageView hintImage;

    public VideoDialog(Context context) {
        super(context, R.style.TransparentDialog);
        setContentView(R.layout.dialog_video);
        hintImage = findViewById(R.id.video_hint_image);
        findViewById(R.id.video_confirm).setOnClickListener(this);
        findViewById(R.id.video_close).setOnClickListener(this);
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * Shows the pack's picture from this URL.
     */
    public void setHint(String imageUrl) {
        Glide.with(getContext()).load(imageUrl).placeholder(R.drawable.icon_photo_default).into(hintImage);
    }

    @Override
    public void show() {
        super.show();
        if (listener != null) {
            listener.onDetailClick();
        }
    }

    @Override
    public void onClick(View v) {
        dismiss();
        if (v.getId() == R.id.video_confirm && listener != null) {
            listener.onConfirm(false);
        }
    }
}
