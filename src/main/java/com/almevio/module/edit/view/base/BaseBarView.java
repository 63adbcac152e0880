/*
 * Vertical LinearLayout base that links its own visibility to a GuidePopup and turns confirm or
 * back presses into EditFinishListener calls. Setting VISIBLE runs onShow, which asks the guide to
 * show for getGuideFrom(); any other visibility, and detaching from the window, run onHide to
 * dismiss it. setBarType with EDIT appends an EditBottomBarView whose ok and back callbacks come
 * back to this view. Subclasses supply the edit function number, title and guide source by
 * overriding getters whose defaults are 0, null and -1.
 */
package com.almevio.module.edit.view.base;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.almevio.module.edit.controller.GuidePopup;
import com.almevio.module.edit.view.EditBottomBarView;
import com.almevio.module.edit.view.EditFinishListener;

/**
 * Base class for bars, such as EditBar, CollageBar and TemplateBar.
 * Handle touch callback and show popup for guidance.
 */

public abstract class BaseBarView extends LinearLayout implements GuidePopup.GuideListener, EditBottomBarView.BottomBarCallback {

    public enum BarType {
        EDIT,
        COLLAGE,
        TEMPLATE,
    }

    protected GuidePopup controller;

    private EditFinishListener editFinishListener;

    protected BarType barType;

    public BaseBarView(Context context) {
        this(context, null);
    }

    public BaseBarView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BaseBarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initController();
    }

    private void initController() {
        setOrientation(VERTICAL);
        // This view is passed as the GuideListener, so onShown and onDismissed arrive back here.
        controller = new GuidePopup(getContext(), this);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    public void setBarType(BarType barType) {
        this.barType = barType;
        // Only EDIT adds a bottom bar; each call with EDIT appends another one.
        if (barType == BarType.EDIT) {
            addEditBar();
        }
    }

    private void addEditBar() {
        EditBottomBarView editBar = new EditBottomBarView(getContext());
        editBar.setCallback(this);
        editBar.setTitle(getBarTitle());
        // Index getChildCount places the bar after all existing children, at the bottom of the
        // vertical layout.
        addView(editBar, getChildCount());
    }

    public void setOnEditFinishListener(EditFinishListener l) {
        editFinishListener = l;
    }

    @Override
    public void onOkClicked() {
        if (editFinishListener != null) {
            // Confirm passes false for finishForBack; back passes true.
            editFinishListener.onEditFinish(false, getEditFun());
        }
    }

    @Override
    public void onBackClicked() {
        if (editFinishListener != null) {
            editFinishListener.onEditFinish(true, getEditFun());
        }
    }

    public void setEnterFuncData(String funcData) {
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        // INVISIBLE and GONE both dismiss the guide.
        if (visibility == VISIBLE) {
            onShow();
        } else {
            onHide();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Dismisses the guide so it does not outlive this view's window.
        onHide();
    }

    protected void onHide() {
        controller.dismiss();
    }

    protected void onShow() {
        // Whatever it returns, always show the guide popup here.
        controller.show(getGuideFrom(), this);
    }

    @Override
    public void onShown() {

    }

    @Override
    public void onDismissed() {
    }

    public void onReset() {

    }

    protected int getEditFun() {
        return 0;
    }

    protected String getBarTitle() {
        return null;
    }

    protected int getGuideFrom() {
        return -1;
    }

    public int[] getTransitionExcludeId() {
        return null;
    }
}
