/*
 * Shows undo and redo buttons that call a HistoryListener, and greys out whichever one the
 * listener reports as unavailable. A Handler polls canUndo and canRedo every 500 ms while the
 * window is visible and the screen is on. Window visibility changes and screen on/off broadcasts
 * start and stop that polling loop. A click runs undo or redo, then refreshes both buttons at
 * once. Until setOnHistoryViewListener supplies a listener, clicks and refreshes do nothing.
 */
package com.almevio.module.edit.view;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.almevio.camera.R;

/**
 * 撤销重做
 */
public class HistoryView extends LinearLayout implements View.OnClickListener {

    private ImageView undoView;
    private ImageView redoView;

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // Message 1 drives the polling loop: each run refreshes the buttons and queues the
            // next run 500 ms later. Removing pending copies first keeps a single loop going, even
            // when screen-on and visibility events both send message 1.
            if (msg.what == 1) {
                updateButtons();
                removeMessages(1);
                sendEmptyMessageDelayed(1, 500);
            }
        }
    };

    private BroadcastReceiver screenReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Screen off clears every pending message, which stops the loop; screen on restarts it
            // with an immediate message.
            if (TextUtils.equals(action, Intent.ACTION_SCREEN_OFF)) {
                handler.removeCallbacksAndMessages(null);
            } else if (TextUtils.equals(action, Intent.ACTION_SCREEN_ON)) {
                handler.sendEmptyMessage(1);
            }
        }
    };

    public HistoryView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public HistoryView(Context context) {
        this(context, null);
    }

    public HistoryView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Both ids must be in the inflated layout, because later calls use these views without
        // null checks.
        undoView = findViewById(R.id.edit_top_bar_revoke_l);
        redoView = findViewById(R.id.edit_top_bar_revoke_r);
        undoView.setOnClickListener(this);
        redoView.setOnClickListener(this);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_SCREEN_ON);
        // Registration is tied to attachment and undone in onDetachedFromWindow. The immediate
        // refresh sets the button state before the first poll.
        getContext().registerReceiver(screenReceiver, filter);
        updateButtons();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // unregisterReceiver throws IllegalArgumentException when the receiver is not registered,
        // so the exception is swallowed and a detach without a matching registration does not
        // crash.
        try {
            getContext().unregisterReceiver(screenReceiver);
        } catch (Exception ignored) {
        }
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        if (visibility == VISIBLE) {
            handler.sendEmptyMessage(1);
        } else if (visibility == INVISIBLE || visibility == GONE) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public void onClick(View v) {
        if (listener == null) {
            return;
        }
        if (v == undoView) {
            listener.undo();
        } else if (v == redoView) {
            listener.redo();
        }
        // Refreshes right after the action instead of waiting up to 500 ms for the next poll.
        updateButtons();
    }

    public void updateButtons() {
        if (listener == null) {
            return;
        }
        // An available action is enabled at full opacity; an unavailable one is disabled at half
        // opacity.
        if (listener.canRedo()) {
            redoView.setEnabled(true);
            redoView.setAlpha(1f);
        } else {
            redoView.setEnabled(false);
            redoView.setAlpha(0.5f);
        }
        if (listener.canUndo()) {
            undoView.setEnabled(true);
            undoView.setAlpha(1f);
        } else {
            undoView.setEnabled(false);
            undoView.setAlpha(0.5f);
        }
    }

    private HistoryListener listener;

    public void setOnHistoryViewListener(HistoryListener listener) {
        this.listener = listener;
    }

    public interface HistoryListener {
        /**
         * 是否可撤销
         *
         * @return true/false
         */
        boolean canUndo();

        /**
         * 是否可恢复
         *
         * @return true/false
         */
        boolean canRedo();

        /**
         * 撤销
         */
        void undo();

        /**
         * 恢复
         */
        void redo();
    }
}
