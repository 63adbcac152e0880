package com.almevio.module.store.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.almevio.camera.R;
import com.ully.android.IntentUtils;
import com.ully.android.WindowUtils;

import unnamed.EventTracker;

public class ResUpdateDialog extends Dialog {

    private View nextTimeButton;

    private View updateNowButton;

    public ResUpdateDialog(Context context) {
        super(context, R.style.TransparentDialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_res_update);

        Window window = getWindow();
        if (window != null) {
            // The width fills the screen while the height follows the layout content; the window
            // can be null, so both steps are guarded.
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
            WindowUtils.setupDialogWindow(window);
        }

        nextTimeButton = findViewById(R.id.next_time);
        updateNowButton = findViewById(R.id.update_now);

        nextTimeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        updateNowButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The URI takes the running package's own name, so it targets this app's listing
                // in every build variant.
                IntentUtils.openUri(getContext(), "market://details?id=" + getContext().getPackageName(), true);
                EventTracker.event("shop_upgrade_yes_c")
                        .send();
            }
        });
    }

    @Override
    public void show() {
        super.show();

        // The event is sent after super.show() returns, so one impression is logged each time the
        // dialog is shown, including re-shows of the same instance.
        EventTracker.event("shop_upgrade_s")
                .send();
    }
}
