/*
 * Shows a bottom bar with a back button, an OK button and a title, inflated from
 * view_edit_bottom_bar when the view is constructed. Taps on either button pass through onClick to
 * a single BottomBarCallback. Because the child views exist as soon as construction ends, setTitle
 * can be called right after creation.
 */
package com.almevio.module.edit.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.almevio.camera.R;

/**
 * 底部Bar
 */
public class EditBottomBarView extends FrameLayout implements View.OnClickListener {

    public interface BottomBarCallback {
        void onOkClicked();

        void onBackClicked();
    }

    private ImageView backButton;
    private ImageView okButton;
    private TextView titleView;
    /**
     * If this is null, taps on both buttons are ignored.
     */
    private BottomBarCallback callback;

    /**
     * The constructors chain to the three-argument form, so initViews runs whichever constructor
     * is used.
     */
    public EditBottomBarView(Context context) {
        this(context, null);
    }

    public EditBottomBarView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EditBottomBarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initViews();
    }

    private void initViews() {
        // Passing this as the root attaches the inflated children to this FrameLayout, which the
        // findViewById calls below depend on.
        LayoutInflater.from(getContext()).inflate(R.layout.view_edit_bottom_bar, this);
        this.backButton = findViewById(R.id.edit_bottom_bar_back);
        this.okButton = findViewById(R.id.edit_bottom_bar_ok);
        this.titleView = findViewById(R.id.edit_bottom_bar_txt);
        backButton.setOnClickListener(this);
        okButton.setOnClickListener(this);
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public void setCallback(BottomBarCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onClick(View v) {
        if (callback == null) {
            return;
        }
        // Buttons are told apart by object identity; clicks from any other view are ignored.
        if (v == backButton) {
            callback.onBackClicked();
        } else if (v == okButton) {
            callback.onOkClicked();
        }
    }
}
