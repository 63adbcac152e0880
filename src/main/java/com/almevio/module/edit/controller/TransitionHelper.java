/*
 * Animates the edit screen between its original constraint layout and an edit layout. attach takes
 * one snapshot of the layout's constraints. showEditLayout and reset each begin a delayed
 * transition and then apply a ConstraintSet, so the change animates through BoundsFadeTransition.
 * Either call before attach throws.
 */
package com.almevio.module.edit.controller;

import android.support.constraint.ConstraintLayout;
import android.support.constraint.ConstraintSet;
import android.transition.ChangeBounds;
import android.transition.Fade;
import android.transition.TransitionManager;
import android.transition.TransitionSet;
import android.transition.Visibility;

import com.almevio.camera.R;

/**
 * 编辑界面布局切换的约束动画辅助类.
 */

public class TransitionHelper {

    /**
     * Once set, later attach calls are ignored, so the snapshot always comes from the first layout
     * given.
     */
    private boolean attached;

    private ConstraintLayout layout;
    private BoundsFadeTransition transition;
    private ConstraintSet originalSet;

    public TransitionHelper() {
        originalSet = new ConstraintSet();
        transition = new BoundsFadeTransition();
    }

    public void attach(ConstraintLayout layout) {
        if (attached) {
            return;
        }
        this.layout = layout;
        // The snapshot is taken at attach time, so reset restores the constraints as they were
        // then.
        originalSet.clone(this.layout);
        // This 300 ms duration is set on the whole set and applies to each child transition.
        transition.setDuration(300);
        attached = true;
    }

    /**
     * Stretches content_zone from the parent top down to control_zone and hangs control_zone below
     * it. edit_bar_view's top is pinned to the parent bottom, which places it just below the
     * visible edge.
     */
    public void showEditLayout() {
        if (!attached) {
            throw new IllegalArgumentException("must first call attach!");
        }
        ConstraintSet editBarSet = new ConstraintSet();
        editBarSet.clone(layout);
        editBarSet.connect(R.id.content_zone, ConstraintSet.TOP,
                ConstraintSet.PARENT_ID, ConstraintSet.TOP);
        editBarSet.connect(R.id.content_zone, ConstraintSet.BOTTOM,
                R.id.control_zone, ConstraintSet.TOP);

        editBarSet.connect(R.id.control_zone, ConstraintSet.TOP,
                R.id.content_zone, ConstraintSet.BOTTOM);

        editBarSet.connect(R.id.edit_bar_view, ConstraintSet.TOP,
                ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM);
        applyConstraints(editBarSet);
    }

    public void reset() {
        if (!attached) {
            throw new IllegalArgumentException("must first call attach!");
        }
        applyConstraints(originalSet);
    }

    private void applyConstraints(ConstraintSet set) {
        // The transition must begin before applyTo so it captures the start bounds before the
        // constraints change.
        TransitionManager.beginDelayedTransition(layout, transition);
        set.applyTo(layout);
    }

    /**
     * For each listed id, the children of that view are left out of the animation and jump
     * straight to their new state.
     */
    public void excludeViews(int[] viewIds) {
        if (viewIds == null) {
            return;
        }
        for (int id : viewIds) {
            transition.excludeChildren(id, true);
        }
    }

    /**
     * 组合动画
     */
    public static class BoundsFadeTransition extends TransitionSet {

        private Fade fadeOut = new Fade(Visibility.MODE_OUT);
        private Fade fadeIn = new Fade(Visibility.MODE_IN);
        private ChangeBounds changeBounds = new ChangeBounds();

        public BoundsFadeTransition() {
            configure();
        }

        private void configure() {
            // Sequential order runs the bounds change first, then the fade-out.
            setOrdering(ORDERING_SEQUENTIAL);
            addTransition(changeBounds).addTransition(fadeOut);
        }

    }

}
