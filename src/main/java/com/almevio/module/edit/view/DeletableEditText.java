/*
 * An edit text that treats a press on its right compound drawable as a delete request and reports
 * it to an OnDeleteListener; all other touches behave as normal.
 */
package com.almevio.module.edit.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;

/**
 * @Description: edittext with a delete icon on the right
 */
public class DeletableEditText extends AppCompatEditText {
    private OnDeleteListener deleteListener;

    public DeletableEditText(Context context) {
        super(context);
    }

    public DeletableEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DeletableEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnDeleteListener(OnDeleteListener deleteListener) {
        this.deleteListener = deleteListener;
    }

    /**
     * setCompoundDrawables为EditText绘制上去的按钮的左上右下添加图标
     * 本例只在右邊添加按钮，所以只对[2]做判断
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // getCompoundDrawables returns left, top, right and bottom in that order, so index 2
            // is the right-side icon.
            Drawable drawableRight = getCompoundDrawables()[2];
            if (drawableRight == null)
                return super.onTouchEvent(event);

            // The hit zone is the rightmost strip, as wide as the icon's bounds, e.g. a
            // 600-pixel-wide view with a 48-pixel icon reacts for x ≥ 552.
            if (event.getX() >= (getWidth() - drawableRight.getBounds().width())) {
                if (deleteListener != null) {
                    Log.d("Test", "do clean item");
                    deleteListener.onDelete();
                }
                // The press is consumed even with no listener, so it never reaches the text
                // field's own touch handling.
                return true;
            }
        }
        return super.onTouchEvent(event);
    }


    public interface OnDeleteListener {
        void onDelete();
    }
}
