/*
 * An image view that spins endlessly about its centre. The rotation starts in the constructor,
 * restarts from 0 degrees each time the view is made visible, and is cleared for any other
 * visibility.
 */
package defpackage;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;

public class LoadingSpinnerView extends AppCompatImageView {

    private Animation rotation;
    /**
     * Milliseconds per full turn.
     */
    private int duration=1000;

    public LoadingSpinnerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAnimation();
    }

    private void initAnimation() {
        rotation = new RotateAnimation(0, 360,
                RotateAnimation.RELATIVE_TO_SELF,0.5f,
                RotateAnimation.RELATIVE_TO_SELF,0.5f);
        rotation.setInterpolator(new LinearInterpolator());
        rotation.setDuration(duration);
        rotation.setRepeatCount(Animation.INFINITE);
        // Keeps the last rotation applied after the animation ends.
        rotation.setFillAfter(true);
        startAnimation(rotation);
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        if (visibility==VISIBLE){
            clearAnimation();
            // Clearing first makes the spin restart from 0 degrees.
            startAnimation(rotation);
        }else {
            clearAnimation();
        }
    }

    public void setDuration(int duration){
        this.duration=duration;
        // Applies to the same animation object, so the next restart uses the new speed.
        rotation.setDuration(this.duration);
    }
}
