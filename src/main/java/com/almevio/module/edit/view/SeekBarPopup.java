/*
 * A full-width, non-focusable popup holding a seek bar, a fading value label and two toggle
 * buttons that start hidden. Showing waits on a Handler delay and is then placed from the anchor
 * view's screen position; cancelAndDismiss drops any pending show before dismissing. Every seek
 * bar change flashes the value and goes to the ProgressListener. Tracking start/stop and button
 * choices reach that listener only when it also implements TrackingListener or SelectionListener.
 * The buttons keep one selected index, 1 for left and 2 for right, starting at right.
 */
package com.almevio.module.edit.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.IBinder;
import android.support.constraint.Group;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatSeekBar;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.almevio.camera.R;
import com.quaberio.utils.DensityUtils;

import java.util.Locale;

public class SeekBarPopup extends PopupWindow implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {

    /**
     * Created with the constructing thread's looper; it holds the delayed show runnables, which
     * cancelAndDismiss clears.
     */
    private Handler handler = new Handler();

    private View contentView;

    protected TextView valueText;

    protected AppCompatSeekBar seekBar;

    /**
     * Pixel height from the dimension resource, used both as the window height and to move the
     * window up by its own height when placing it.
     */
    private int barHeight;

    private ProgressListener listener;

    private Group mosaicGroup;

    private AppCompatImageView leftButton;

    private AppCompatImageView rightButton;

    /**
     * 1 means left, 2 means right; selectButton compares against it to ignore repeated choices.
     */
    private int selectedButton;

    public SeekBarPopup(Context context, ProgressListener listener) {
        super(context);
        this.listener = listener;
        initView(context);
    }

    private void initView(Context context) {
        setContentView(LayoutInflater.from(context).inflate(R.layout.view_edit_seek_bar, null));
        // Not focusable and needing no input method, so the window below keeps focus while the bar
        // itself still takes touches.
        setFocusable(false);
        setInputMethodMode(INPUT_METHOD_NOT_NEEDED);
        setTouchable(true);
        setOutsideTouchable(false);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        barHeight = context.getResources().getDimensionPixelSize(R.dimen.edit_seek_bar_height);
        setHeight(barHeight);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        contentView = getContentView();
        valueText = contentView.findViewById(R.id.edit_seek_bar_txt);
        seekBar = contentView.findViewById(R.id.edit_seek_bar);
        seekBar.setOnSeekBarChangeListener(this);
        initButtons();
    }

    private void initButtons() {
        mosaicGroup = contentView.findViewById(R.id.group_mosaic);
        // The group ties both buttons' visibility together, so one call hides or shows the pair.
        mosaicGroup.setReferencedIds(new int[]{
                R.id.edit_seek_bar_left_btn,
                R.id.edit_seek_bar_right_btn,
        });
        mosaicGroup.setVisibility(View.INVISIBLE);
        leftButton = contentView.findViewById(R.id.edit_seek_bar_left_btn);
        rightButton = contentView.findViewById(R.id.edit_seek_bar_right_btn);
        // Right is the starting choice, set directly so no listener is told.
        selectedButton = 2;
        rightButton.setSelected(true);
        leftButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);
    }

    protected void showValue(int progress) {
        valueText.setText(String.format(Locale.getDefault(), "%d", progress));
        valueText.setAlpha(1);
        valueText.setVisibility(View.VISIBLE);
        // Stops the fade still running from an earlier change, so each new value restarts a full
        // 800 ms fade from opacity 1.
        valueText.animate().cancel();
        valueText.animate().alpha(0).setDuration(800).withEndAction(new Runnable() {
            @Override
            public void run() {
                valueText.setVisibility(View.INVISIBLE);
            }
        }).start();
    }

    /**
     * SeekBar calls onProgressChanged with fromUser false when the value actually changes, so the
     * label flashes and the listener is told here too.
     */
    public void setProgress(int progress) {
        seekBar.setProgress(progress);
    }

    /**
     * Default placement: above the anchor after 500 ms.
     */
    public void show(View anchor) {
        if (isShowing()) {
            return;
        }
        showWithDelay(anchor, 500, Gravity.TOP);
    }

    public void showWithDelay(final View anchor, long delay, final int gravity) {
        if (isShowing()) {
            return;
        }
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                View rootView = anchor.getRootView();
                int height = rootView.getHeight();
                int screenHeight = DensityUtils.getScreenHeight(anchor.getContext());

                // Screen height not covered by the root view, taken off the screen y. E.g. screen
                // 1920, root 1794: rootOffset is 126.
                int rootOffset = screenHeight - height;

                IBinder token = anchor.getWindowToken();
                // The anchor can leave its window during the delay; without a live window token
                // there is nothing to attach the popup to, so the show is skipped.
                if (null == token || !token.isBinderAlive()) {
                    return;
                }
                int[] pos = new int[2];
                anchor.getLocationOnScreen(pos);
                int[] pos2 = new int[2];
                anchor.getLocationInWindow(pos2);
                // TOP puts the popup's bottom edge on the anchor's top: anchor at y 1500, bar 120,
                // rootOffset 126 gives 1254. Otherwise its bottom edge lines up with the anchor's
                // bottom.
                if (gravity == Gravity.TOP) {
                    showAtLocation(anchor, Gravity.NO_GRAVITY, pos[0], pos[1] - barHeight - rootOffset);
                } else {
                    showAtLocation(anchor, Gravity.NO_GRAVITY, pos[0], pos[1] + anchor.getHeight() - barHeight - rootOffset);
                }
            }
        }, delay);
    }

    public void cancelAndDismiss(View view) {
        // A null token removes every pending callback and message, so a queued show cannot pop the
        // window up again after this dismiss.
        handler.removeCallbacksAndMessages(null);
        super.dismiss();
    }

    public void showButtons() {
        mosaicGroup.setVisibility(View.VISIBLE);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Programmatic changes flash the value too, not only drags.
        showValue(progress);
        if (listener != null) {
            listener.onProgress(seekBar, progress, fromUser);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Only listeners that also implement TrackingListener hear about touch start and stop.
        if (listener != null && listener instanceof TrackingListener) {
            ((TrackingListener) listener).onSeekStart(seekBar);
        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (listener != null && listener instanceof TrackingListener) {
            ((TrackingListener) listener).onSeekStop(seekBar);
        }
    }

    @Override
    public void onClick(View view) {
        if (view == leftButton) {
            selectButton(1, true);
        } else if (view == rightButton) {
            selectButton(2, true);
        }
    }

    /**
     * Does nothing when the index is already selected. Selected states are set from the index, so
     * a value other than 1 or 2 deselects both buttons. The listener is told only for user
     * choices, so calls with fromUser false stay silent.
     */
    public void selectButton(int which, boolean fromUser) {
        if (which == selectedButton) {
            return;
        }
        selectedButton = which;
        leftButton.setSelected(which == 1);
        rightButton.setSelected(which == 2);
        if (fromUser && listener instanceof SelectionListener) {
            ((SelectionListener) listener).onSelected(which);
        }
    }

    /**
     * Hides the inflated content while the popup window itself stays shown.
     */
    public void setContentVisibility(int visibility) {
        contentView.setVisibility(visibility);
    }

    public interface ProgressListener {
        void onProgress(SeekBar seekBar, int progress, boolean fromUser);
    }

    public interface TrackingListener extends ProgressListener {
        void onSeekStart(SeekBar seekBar);

        void onSeekStop(SeekBar seekBar);
    }

    public interface SelectionListener extends ProgressListener {
        void onSelected(int which);
    }
}
