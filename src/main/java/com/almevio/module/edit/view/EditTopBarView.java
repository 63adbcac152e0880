/*
 * Shows the editor's top bar with a back button and a save button, which are looked up once XML
 * inflation has finished. Each tap is reported to TopBarClickListener as an index: 0 for back, 1
 * for save. setSaveViewEnabled switches the save button between usable and dimmed.
 */
package com.almevio.module.edit.view;

import android.content.Context;
import android.support.constraint.ConstraintLayout;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.almevio.camera.R;

/**
 * 顶部的TopBar
 */
public class EditTopBarView extends ConstraintLayout implements View.OnClickListener {

    public interface TopBarClickListener {
        void onTopBarClick(View v, int index);
    }

    /**
     * If this is null, taps on both buttons are ignored.
     */
    private TopBarClickListener listener;
    private ImageView backButton;
    private TextView saveButton;

    public EditTopBarView(Context context) {
        this(context, null);
    }

    public EditTopBarView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * No children are looked up here. They are bound in onFinishInflate, so the bar only works
     * when it is inflated from XML with both button ids.
     */
    public EditTopBarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Both lookups must find their views; the next lines dereference them directly.
        backButton = findViewById(R.id.edit_top_bar_back);
        saveButton = findViewById(R.id.edit_top_bar_save);
        backButton.setOnClickListener(this);
        saveButton.setOnClickListener(this);
    }

    public void setOnEditTopBarClickListener(TopBarClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        if (listener == null) {
            return;
        }
        if (v == backButton) {
            // Back is reported as index 0 and save as index 1.
            listener.onTopBarClick(v, 0);
        } else if (v == saveButton) {
            listener.onTopBarClick(v, 1);
        }
    }

    /**
     * Can only be used after onFinishInflate. A disabled button is drawn at half opacity and no
     * longer delivers clicks to onClick.
     */
    public void setSaveViewEnabled(boolean enabled) {
        saveButton.setEnabled(enabled);
        saveButton.setAlpha(enabled ? 1f : 0.5f);
    }

}
