/*
 * Shows one-time, full-screen guide overlays for new users, each picked by an integer guide id
 * from 0 to 6. A call to show checks a stored per-id flag, inflates the layout for that id, and
 * posts the popup onto the anchor's window. It then stores the flag and sends analytics events. A
 * single PopupWindow is created lazily and reused, with its content view replaced on every show.
 * The listener hears onShown once the posted display runs and onDismissed whenever the window
 * closes.
 */
package com.almevio.module.edit.controller;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.IBinder;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.almevio.camera.R;
import com.quaberio.utils.PrefUtil;

import unnamed.EventTracker;
import unnamed.BaseEventTracker;

/**
 * 新用户一些页面的引导图弹窗
 */

public class GuidePopup {

    /**
     * Callbacks for the overlay: onShown comes from the posted display step, and only when the
     * anchor has a live window; onDismissed comes from the PopupWindow's dismiss listener.
     */
    public interface GuideListener {
        void onShown();

        void onDismissed();
    }

    private Context context;
    private PopupWindow popupWindow;
    private GuideListener listener;
    /**
     * Id of the last requested guide; -1 means none yet, so dismiss does nothing before the first
     * accepted guide.
     */
    private int shownGuide = -1;

    public GuidePopup(Context context, GuideListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /**
     * Returns true once the guide is accepted; the flag is written here, before the posted display
     * step runs.
     */
    public boolean show(int guide, final View anchor) {
        if (!shouldShow(guide)) {
            return false;
        }
        // A request for a different id closes the current overlay before the new id is recorded.
        if (guide != shownGuide) {
            dismiss();
            shownGuide = guide;
        }
        // A false result means an unknown id, so nothing is stored or tracked.
        if (inflateGuide(guide, anchor)) {
            markShown(guide);
            trackGuide(guide);
            return true;
        }
        return false;
    }

    public void dismiss() {
        if (shownGuide == -1) {
            return;
        }
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    /**
     * Maps the id to a layout and sends the first impression event. Ids 4 and 5 keep the default
     * edit-filter layout and differ only in the event name. For example, guide 2 selects
     * view_guide_beauty_hip and sends body_guide_s with eb_key1 "waist". Unknown ids return false
     * before anything is inflated.
     */
    private boolean inflateGuide(int guide, final View anchor) {
        int layout = R.layout.view_guide_edit_filter;
        switch (guide) {
            case 4:
                BaseEventTracker.event("filter_picture_s").send();
                break;
            case 6:
                layout = R.layout.view_guide_camera_filter;
                break;
            case 3:
                layout = R.layout.view_guide_beauty_taller;
                BaseEventTracker.event("body_guide_s").param("eb_key1","taller").send();
                break;
            case 2:
                layout = R.layout.view_guide_beauty_hip;
                BaseEventTracker.event("body_guide_s").param("eb_key1","waist").send();
                break;
            case 1:
                layout = R.layout.view_guide_beauty_slim;
                BaseEventTracker.event("body_guide_s").param("eb_key1","slim").send();
                break;
            case 0:
                layout = R.layout.view_guide_beauty_breasts;
                BaseEventTracker.event("body_guide_s").param("eb_key1","breast").send();
                break;
            case 5:
                BaseEventTracker.event("adjust_picture_s").send();
                break;
            default:
                return false;
        }
        // The click listener on the root lets a tap anywhere on the overlay close it.
        View content = LayoutInflater.from(context).inflate(layout, null);
        content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        showPopup(anchor, content);
        return true;
    }

    /**
     * The first call configures the window as non-focusable and touchable, with outside touches
     * enabled. Later calls reuse it and only swap content and size.
     */
    private void showPopup(final View anchor, View content) {
        if (popupWindow == null) {
            popupWindow = new PopupWindow(anchor.getContext());
            popupWindow.setFocusable(false);
            popupWindow.setBackgroundDrawable(new BitmapDrawable());
            popupWindow.setInputMethodMode(
                    PopupWindow.INPUT_METHOD_NOT_NEEDED);
            popupWindow.setTouchable(true);
            popupWindow.setOutsideTouchable(true);
            popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    if (listener != null) {
                        listener.onDismissed();
                    }
                }
            });
        }
        popupWindow.setContentView(content);
        // Match-parent size makes the overlay cover the whole window, so its click listener
        // catches every tap.
        popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        // The show step is deferred to the anchor's message queue. It is skipped, along with
        // onShown, when the anchor has no window token or a dead one, because showAtLocation needs
        // a valid token.
        anchor.post(new Runnable() {
            @Override
            public void run() {
                IBinder token = anchor.getWindowToken();
                if (token == null || !token.isBinderAlive()) {
                    return;
                }
                popupWindow.showAtLocation(anchor, Gravity.NO_GRAVITY, 0, 0);
                if (listener != null) {
                    listener.onShown();
                }
            }
        });
    }

    /**
     * Id -1 is rejected outright; otherwise the key is the prefix plus the id, e.g. 3 gives
     * "IS_SHOW_GUIDE3", and the guide shows only while that flag is not true.
     */
    private boolean shouldShow(int guide) {
        if (guide == -1) {
            return false;
        }
        String key = "IS_SHOW_GUIDE" + guide;
        return !PrefUtil.getBoolean(context, key);
    }

    /**
     * Uses the same key as shouldShow, so later requests for this id return false.
     */
    private void markShown(int guide) {
        String key = "IS_SHOW_GUIDE" + guide;
        PrefUtil.putBoolean(context, key, true);
    }

    /**
     * Second analytics event after a guide is accepted: ids 0–3 go to the beauty tracker, 4 and 5
     * to the compare tracker, and 6 to the filter tracker.
     */
    private void trackGuide(int guide) {
        switch (guide) {
            case 0:
                EventTracker.trackGuideBeauty("breast");
                break;
            case 1:
                EventTracker.trackGuideBeauty("slim");
                break;
            case 2:
                EventTracker.trackGuideBeauty("waist");
                break;
            case 3:
                EventTracker.trackGuideBeauty("taller");
                break;
            case 4:
                EventTracker.trackGuideCompare("filter");
                break;
            case 5:
                EventTracker.trackGuideCompare("adjust");
                break;
            case 6:
                EventTracker.trackGuideFilter();
                break;
            default:
                break;
        }
    }

}
