/*
 * Shows the progress of one sticker download, identified by taskId, together with a control button
 * that cancels it. The children are inflated the first time the layout is attached, and the layout
 * listens to ResourceDownloader while it is attached. Completion of its own task is reported
 * through DownloadListener.onFinish. A failure toast appears only for its own task, and only when
 * the download was marked as user-triggered.
 */
package com.almevio.module.edit.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import com.almevio.camera.R;
import com.almevio.module.store.ResourceDownloader;

import unnamed.DownloadTask;

/**
 * Provide loading UI for download sticker package
 */
public class StickerDownloadProcessLayout extends FrameLayout implements View.OnClickListener {
    private boolean userTriggered;
    /**
     * Compared with task.getTaskId() in every callback. With TextUtils.equals, a null id matches
     * only tasks whose id is also null.
     */
    private String taskId;
    private ImageView controlButton;
    private StickerDownloadProgressView progressView;
    private DownloadListener downloadListener;

    private com.space.dlmodule.DownloadListener.Callback downloadCallback = new com.space.dlmodule.DownloadListener.Callback() {
        @Override
        public void onFailed(DownloadTask task, int errorCode, String errorMsg) {
            // The failure toast is shown only for this layout's task, and only when
            // setUserTriggerDownload(true) was called.
            if (userTriggered && TextUtils.equals(task.getTaskId(), taskId)) {
                Toast.makeText(getContext(), R.string.download_fail, Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onComplete(DownloadTask task) {
            // Completions of any other task are ignored.
            if (!TextUtils.equals(task.getTaskId(), taskId)) {
                return;
            }

            if (downloadListener != null) {
                downloadListener.onFinish();
            }
        }
    };

    public StickerDownloadProcessLayout(@NonNull Context context) {
        super(context);
    }

    public StickerDownloadProcessLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public StickerDownloadProcessLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The children exist only after the first attach. Until then setTaskId just stores the id,
        // and it is applied to progressView here.
        if (progressView == null) {
            LayoutInflater.from(getContext()).inflate(R.layout.view_sticker_download_process, this, true);
            progressView = findViewById(R.id.progress_view);
            controlButton = findViewById(R.id.control_btn);
            controlButton.setOnClickListener(this);
        }
        // Runs on every attach, so a reattached layout reads the task's current progress again.
        progressView.setTaskId(taskId);

        ResourceDownloader.getInstance().addListener(downloadCallback);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        ResourceDownloader.getInstance().removeListener(downloadCallback);
    }

    public void setUserTriggerDownload(boolean userTriggerDownload) {
        userTriggered = userTriggerDownload;
    }

    /**
     * Forwards the id at once if the children exist; otherwise onAttachedToWindow applies it.
     */
    public void setTaskId(String downloadTaskId) {
        taskId = downloadTaskId;
        if (progressView != null) {
            progressView.setTaskId(taskId);
        }
    }

    /**
     * After the task is cancelled, the owner is told through onStart.
     */
    @Override
    public void onClick(View v) {
        if (v == controlButton) {
            ResourceDownloader.getInstance().cancel(taskId);
            if (downloadListener != null) {
                downloadListener.onStart();
            }
        }
    }

    public void setDownloadListener(DownloadListener downloadListener) {
        this.downloadListener = downloadListener;
    }

    /**
     * Callbacks to the owner: onStart fires after a cancel tap, and onFinish fires when this
     * layout's task completes.
     */
    public interface DownloadListener {
        void onStart();

        void onFinish();
    }
}
