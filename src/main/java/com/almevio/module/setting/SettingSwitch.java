/*
 * A Switch that forces its track width to 27dp by writing the private mSwitchWidth field after the
 * normal measure.
 */
package com.almevio.module.setting;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Switch;

import com.quaberio.utils.DensityUtils;

import java.lang.reflect.Field;

public class SettingSwitch extends Switch {

    public SettingSwitch(Context context) {
        super(context);
    }

    public SettingSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SettingSwitch(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Override the hidden switch width with a fixed size
        try {
            // The width is written after super.onMeasure, so this pass's measured size still
            // reflects the stock width; only code that reads the field later sees the fixed value.
            // If the field is missing, the stack trace is printed and the stock width stays.
            Field field = Switch.class.getDeclaredField("mSwitchWidth");
            field.setAccessible(true);
            field.set(this, DensityUtils.dpToPx(getContext(), 27.0F));
        } catch (NoSuchFieldException | IllegalAccessException e) {
            e.printStackTrace();
        }
    }
}
