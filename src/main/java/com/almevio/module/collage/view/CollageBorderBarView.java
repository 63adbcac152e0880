/*
 * Lets the user set the collage border width and corner rounding with two seek bars. Each progress
 * change, including one set in code, goes straight to the matching listener. A tracking event with
 * the final value is sent only when a drag ends. setBarType puts both bars back to their start
 * values and relies on onFinishInflate having found them.
 */
package com.almevio.module.collage.view;

import android.content.Context;
import android.support.v7.widget.AppCompatSeekBar;
import android.util.AttributeSet;
import android.widget.SeekBar;

import com.almevio.camera.R;
import com.almevio.module.edit.view.base.BaseBarView;

import unnamed.BaseEventTracker;

public class CollageBorderBarView extends BaseBarView implements SeekBar
        .OnSeekBarChangeListener {

    public interface OnBorderSizeChangeListener{
        void onBorderSizeChanged(int borderSize);
    }

    public interface OnRoundSizeChangeListener{
        void onRoundSizeChanged(int roundSize);
    }

    private AppCompatSeekBar borderSeekBar;
    private AppCompatSeekBar roundSeekBar;

    private OnBorderSizeChangeListener borderListener;
    private OnRoundSizeChangeListener roundListener;

    public CollageBorderBarView(Context context) {
        super(context);
    }

    public CollageBorderBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CollageBorderBarView(Context context, AttributeSet attrs, int
            defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        borderSeekBar = findViewById(R.id.border_seek_bar);
        borderSeekBar.setOnSeekBarChangeListener(this);
        roundSeekBar = findViewById(R.id.round_seek_bar);
        roundSeekBar.setOnSeekBarChangeListener(this);
    }

    /**
     * The start values are border 25 and rounding 0. SeekBar calls onProgressChanged when
     * setProgress changes the value, so the listeners receive these defaults unless the bars
     * already held them.
     */
    @Override
    public void setBarType(BarType barType) {
        super.setBarType(barType);
        borderSeekBar.setProgress(25);
        roundSeekBar.setProgress(0);
    }

    /**
     * fromUser is ignored, so the raw progress is passed on as the size for taps, drags and resets
     * alike.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean
            fromUser) {
        if (seekBar == borderSeekBar){
            if (borderListener != null){
                borderListener.onBorderSizeChanged(progress);
            }
        } else if (seekBar == roundSeekBar){
	        if (roundListener != null){
	            roundListener.onRoundSizeChanged(progress);
	        }
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    /**
     * Sends one event per drag, on release, with the value the bar ended on.
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (seekBar == borderSeekBar) {
            BaseEventTracker.event("border_width_o")
                    .param("eb_key1", seekBar.getProgress())
                    .send();
        } else if (seekBar == roundSeekBar) {
            BaseEventTracker.event("border_round_o")
                    .param("eb_key1", seekBar.getProgress())
                    .send();
        }
    }

    public void setOnBorderSizeChangeListener(OnBorderSizeChangeListener borderSizeChangeListener){
        this.borderListener = borderSizeChangeListener;
    }

    public void setOnRoundSizeChangeListener(OnRoundSizeChangeListener listener){
        this.roundListener = listener;
    }
}
