/*
 * Moves the filter panel of a ControlPanelView between a collapsed layout and an expanded one by
 * swapping ConstraintSets under an animated transition. attach must run first: it snapshots the
 * collapsed constraints and sets up the background view, and show and hide throw if it has not
 * run. On the first show after attach or a ratio change, the code measures whether the panel fits
 * under the current aspect-ratio guide. That decides whether the panel is pinned to the bottom of
 * the screen or hung from the guide. setRatio switches the guide and the background colour, then
 * redoes the layout for the current state.
 */
package com.almevio.module.camera.controller;

import android.graphics.Color;
import android.support.annotation.IdRes;
import android.support.constraint.ConstraintSet;
import android.transition.ChangeBounds;
import android.transition.Fade;
import android.transition.TransitionManager;
import android.transition.TransitionSet;
import android.util.Log;
import android.view.View;

import com.almevio.camera.R;
import com.almevio.module.camera.view.ControlPanelView;
import com.quaberio.utils.DensityUtils;
import com.ully.android.AdDebugLog;
import com.ully.android.DisplayUtils;

import static android.support.constraint.ConstraintSet.BOTTOM;
import static android.support.constraint.ConstraintSet.PARENT_ID;
import static android.support.constraint.ConstraintSet.TOP;

/**
 * 用来控制过滤面板的缩放
 */
public class FilterPanelController {
    private boolean attached;
    /**
     * Tracks the last show or hide call so setRatio can rebuild the matching layout.
     */
    private boolean expanded;
    /**
     * layoutDone caches the fit check behind fitsBelow; resetLayoutFlags clears both so the next
     * show measures again.
     */
    private boolean layoutDone;
    private boolean fitsBelow;

    private FilterTransition transition;
    /**
     * Captured once in bindPanel; hide restores exactly this snapshot, so any changes made to the
     * panel after attach are undone on hide.
     */
    private ConstraintSet collapsedConstraints;
    private ControlPanelView panelView;
    private View filterBgView;
    private int filterBgColor;
    private int buttonWidth;
    private int marginPx;
    @IdRes
    private int guideId;

    private static final int overlayColor = Color.parseColor("#7f000000");

    {
        collapsedConstraints = new ConstraintSet();
        transition = new FilterTransition();
        guideId = R.id.guide_3to4;
        filterBgColor = Color.WHITE;
        buttonWidth = DisplayUtils.dpToPx(100.0F);
        // marginPx serves as the bottom margin, the small shutter button's height and part of the
        // fit check.
        marginPx = DisplayUtils.dpToPx(40.0F);
    }

    public void attach(ControlPanelView panelView) {
        if (attached) return;
        bindPanel(panelView);
        filterBgView = panelView.findViewById(R.id.panel_filter_bg_view);
        filterBgView.setBackgroundColor(filterBgColor);
        // The two filter lists are left out of the animation, so their rows are not faded or moved
        // by it.
        excludeFromTransition(new int[]{R.id.rv_filter_title, R.id.rv_filter_content});
        resetLayoutFlags();
        attached = true;
    }

    private void bindPanel(ControlPanelView panelView) {
        this.panelView = panelView;
        collapsedConstraints.clone(panelView);
    }

    public void show() {
        if (!attached) throw new IllegalArgumentException("must first call attach!");
        expanded = true;
        ConstraintSet settled = new ConstraintSet();
        settled.clone(panelView);
        // The fit check runs at show time rather than in attach, when the guide and panel already
        // have their laid-out heights.
        if (!layoutDone) {
            fitsBelow = fitsBelowGuide(guideId);
            layoutDone = true;
        }
        // If the panel fits, it sits marginPx above the parent bottom and the background and toast
        // follow its top edge; otherwise all three hang from the guide's bottom.
        if (fitsBelow) {
            settled.clear(R.id.panel_filter_view, TOP);
            settled.connect(R.id.panel_filter_view, BOTTOM, PARENT_ID, BOTTOM, marginPx);
            settled.connect(R.id.panel_filter_bg_view, TOP, R.id.panel_filter_view, TOP);
            settled.connect(R.id.txt_filter_toast, BOTTOM, R.id.panel_filter_view, TOP);
        } else {
            settled.clear(R.id.panel_filter_view, BOTTOM);
            settled.connect(R.id.panel_filter_view, TOP, guideId, BOTTOM);
            settled.connect(R.id.panel_filter_bg_view, TOP, guideId, BOTTOM);
            settled.connect(R.id.txt_filter_toast, BOTTOM, guideId, BOTTOM);
        }
        settled.setVisibility(R.id.ibtn_small_take_photo, View.VISIBLE);
        settled.constrainWidth(R.id.ibtn_small_take_photo, buttonWidth);
        settled.constrainHeight(R.id.ibtn_small_take_photo, marginPx);
        // The small shutter button sits right under the panel, and the full photo group is hidden
        // but keeps its space.
        settled.connect(R.id.ibtn_small_take_photo, TOP, R.id.panel_filter_view, BOTTOM);
        settled.setVisibility(R.id.group_photo, View.INVISIBLE);
        applyWithTransition(settled);
    }

    public void hide() {
        if (!attached) throw new IllegalArgumentException("must first call attach!");
        expanded = false;
        applyWithTransition(collapsedConstraints);
    }

    private void applyWithTransition(ConstraintSet constraints) {//应用过渡
        // beginDelayedTransition must run before applyTo so it records the starting bounds that
        // the new constraints then animate from.
        TransitionManager.beginDelayedTransition(panelView, transition);
        constraints.applyTo(panelView);
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void excludeFromTransition(int[] ids) {
        if (ids == null) return;
        for (int id : ids) {
            transition.excludeChildren(id, true);
        }
    }

    public void setRatio(int ratio) {
        // Ratio 1 selects the 1:1 guide; any other value, including 2, falls back to the 3:4
        // guide.
        if (ratio == 1) {
            guideId = R.id.guide_1to1;
        } else {
            guideId = R.id.guide_3to4;
        }
        resetLayoutFlags();
        updateFilterBackground(ratio);
        // A collapsed panel only needs the toast moved to the new guide.
        if (expanded) {
            show();
        } else {
            alignToastToGuide();
        }
    }

    private void resetLayoutFlags() {
        layoutDone = false;
        fitsBelow = false;
    }

    private boolean fitsBelowGuide(@IdRes int guideId) {
        View guide = panelView.findViewById(guideId);
        if (guide == null) return false;
        // Space left below the guide: a 1920 px screen with a 1440 px guide gives y = 480; with
        // marginPx 120 and a 400 px panel, smallestH is 520, so 480 <= 520 returns true and the
        // panel is pinned to the bottom.
        int y = DensityUtils.getScreenHeight(panelView.getContext()) - guide.getHeight();
        View filterPanelView = panelView.getPanelFilterView();
        if (filterPanelView == null) return false;
        int smallestH = marginPx + filterPanelView.getHeight();
        if (AdDebugLog.isEnabled()) {
            Log.d("lccc", "getWindowHeight h: " + DensityUtils.getScreenHeight(panelView.getContext()));
            Log.d("lccc", "y: " + y);
            Log.d("lccc", "smallestH: " + smallestH);
        }
        return y <= smallestH;
    }

    private void alignToastToGuide() {
        ConstraintSet settled = new ConstraintSet();
        settled.clone(panelView);
        settled.connect(R.id.txt_filter_toast, BOTTOM, guideId, BOTTOM);
        applyWithTransition(settled);
    }

    private void updateFilterBackground(int ratio) {
        // Ratio 2 gets the overlay colour and every other ratio gets white; the view is updated
        // only once attach has found it.
        if (ratio == 2) {
            filterBgColor = overlayColor;
        } else {
            filterBgColor = Color.WHITE;
        }
        if (filterBgView != null) {
            filterBgView.setBackgroundColor(filterBgColor);
        }
    }

    /**
     * Fades and bounds changes run together, so views appearing, disappearing and moving animate
     * at the same time.
     */
    static class FilterTransition extends TransitionSet {
        private Fade fadeOut;
        private Fade fadeIn;
        private ChangeBounds changeBounds;

        {
            fadeOut = new Fade(Fade.OUT);
            fadeIn = new Fade(Fade.IN);
            changeBounds = new ChangeBounds();
        }

        public FilterTransition() {
            setup();
        }

        private void setup() {
            setOrdering(ORDERING_TOGETHER);
            addTransition(fadeOut).addTransition(changeBounds).addTransition(fadeIn);
        }


    }

}
