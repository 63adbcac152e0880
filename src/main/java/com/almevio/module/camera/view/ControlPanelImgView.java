package com.almevio.module.camera.view;

import android.content.Context;
import android.graphics.PorterDuff;
import android.support.annotation.ColorRes;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import com.almevio.camera.R;

/**
 * A camera panel icon tinted with one colour: light over the full-view preview (mode 2), dark
 * over the white bars of the other modes.
 */
public class ControlPanelImgView extends AppCompatImageView implements ModeChangeListener {

    public ControlPanelImgView(Context context) {
        this(context, null);
    }

    public ControlPanelImgView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ControlPanelImgView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setColor(@ColorRes int colorRes) {
        setColorFilter(getResources().getColor(colorRes), PorterDuff.Mode.SRC_IN);
    }

    @Override
    public void onModeChanged(int mode) {
        setColor(mode == 2 ? R.color.panel_item_light : R.color.panel_item_dark);
    }
}
