package unnamed;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;

public class CrossFadeTransition<T extends Drawable> implements ResourceTransition<T> {

    private final ResourceTransition<T> target;
    private final int duration;

    public CrossFadeTransition(ResourceTransition<T> target, int duration) {
        this.target = target;
        this.duration = duration;
    }

    @Override
    public boolean transition(T current, ResourceTransition.ViewAdapter adapter) {
        Drawable previous = adapter.getCurrentDrawable();
        if (previous != null) {
            Drawable[] layers = new Drawable[] { previous, current };
            TransitionDrawable transitionDrawable = new TransitionDrawable(layers);
            transitionDrawable.setCrossFadeEnabled(true);
            transitionDrawable.startTransition(duration);

            adapter.setDrawable(transitionDrawable);
            return true;
        } else {
            target.transition(current, adapter);
            return false;
        }
    }
}
