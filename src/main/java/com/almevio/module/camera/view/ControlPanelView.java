/*
 * Wires the camera's on-screen controls to a ControlPanelListener and to CameraSettings, which
 * holds the flash and photo modes shared with the rest of the camera. onFinishInflate finds the
 * child views, routes their clicks to onClick, restores the flash icon, fills the filter panel and
 * registers this view as the callback of the filter panel and of the background. Clicks and filter
 * picks are forwarded to the listener. Mode clicks advance the background, which calls
 * onModeChanged back so the filter panel and every direct ControlPanelImgView child follow. Until
 * setOnControlListener is called, clicks do nothing.
 */
package com.almevio.module.camera.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.constraint.ConstraintLayout;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.almevio.camera.R;
import com.almevio.module.camera.controller.FilterPanelController;
import com.almevio.module.camera.controller.TouchGestureHandler;
import com.almevio.module.edit.bean.MediaBean;
import com.almevio.module.store.activity.ShangDianActivity;
import com.library.gpuimage.GPUImageFilter;

import unnamed.CameraSettings;
import unnamed.FilterItem;
import unnamed.FilterRepository;

/**
 * The camera's controls over the preview: top bar (close, flash, photo mode, switch camera,
 * settings), shutter, gallery thumbnail and the filter panel. A swipe on the preview steps to the
 * next or previous filter.
 */
public class ControlPanelView extends ConstraintLayout implements View.OnClickListener,
        TouchGestureHandler.SwipeListener, ControlPanelFilterView.Callback, ModeChangeListener {

    /**
     * Null until setOnControlListener; onClick drops every click while it is null, but
     * onFilterSelected still shows the toast.
     */
    private ControlPanelListener listener;
    private ControlPanelBgView bgView;
    private ControlPanelFilterView filterView;
    private AlbumImageView albumView;
    private ControlPanelImgView flashView;
    private TextView filterToast;
    /**
     * Attached to this view in onFinishInflate; its expanded state decides both back handling and
     * whether a tap may focus.
     */
    private final FilterPanelController filterPanelController = new FilterPanelController();
    /**
     * One shared instance, so removeCallbacks can cancel the hide that is still pending.
     */
    private final Runnable hideToast = new Runnable() {
        @Override
        public void run() {
            filterToast.setVisibility(INVISIBLE);
        }
    };

    /**
     * Indexed by CameraSettings' flash mode, in the same order as
     * CameraSettings.FlashModes.labels. onClick uses one index for both arrays, so labels must not
     * hold more entries than there are icons.
     */
    private static final int[] FLASH_ICONS = {R.drawable.icon_flash_off, R.drawable.icon_flash_on,
            R.drawable.icon_flash_auto, R.drawable.icon_flash_torch};

    public ControlPanelView(Context context) {
        this(context, null);
    }

    public ControlPanelView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ControlPanelView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        bgView = findViewById(R.id.camera_bg_view);
        filterView = findViewById(R.id.panel_filter_view);
        albumView = findViewById(R.id.iv_album);
        flashView = findViewById(R.id.ibtn_flash);
        filterToast = findViewById(R.id.txt_filter_toast);
        // Each of these ids must be present in the inflated layout, since findViewById's result is
        // used without a null check.
        int[] clickable = {R.id.ibtn_cancel, R.id.ibtn_flash, R.id.ibtn_mode, R.id.ibtn_switch_camera,
                R.id.ibtn_setting, R.id.iv_album, R.id.ibtn_take_photo, R.id.ibtn_filter,
                R.id.ibtn_small_take_photo};
        for (int id : clickable) {
            findViewById(id).setOnClickListener(this);
        }
        // In the layout editor only the click wiring is done; settings, the filter repository and
        // the controller are left alone.
        if (isInEditMode()) {
            return;
        }
        flashView.setImageResource(FLASH_ICONS[CameraSettings.getFlashMode()]);
        filterView.setPosition(ControlPanelFilterView.FilterPosition.CAMERA);
        filterView.setData(FilterRepository.getInstance().getFilterGroups());
        filterView.setCallback(this);
        bgView.setCallback(this);
        // Settings start from the mode the background shows, so the two agree before any mode
        // click.
        CameraSettings.setPhotoMode(bgView.getMode());
        filterPanelController.attach(this);
        // Called directly because the background reports a mode only after a transition; this
        // tints the icons and sizes the filter panel for the starting mode.
        onModeChanged(bgView.getMode());
    }

    public void setOnControlListener(ControlPanelListener listener) {
        this.listener = listener;
    }

    /**
     * Turns the icons against the device rotation (0, 90, 180 or 270) so they stay upright.
     */
    public void setIconRotation(int rotation) {
        // Only direct children are turned; rotation 90 animates each icon to -90.
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof ControlPanelImgView) {
                child.animate().rotation(-rotation).start();
            }
        }
    }

    /**
     * Shows the last photo on the gallery button; null clears it.
     */
    public void setThumbnail(Bitmap bitmap) {
        if (bitmap == null) {
            albumView.setImageDrawable(null);
        } else {
            albumView.setImageBitmap(bitmap);
        }
    }

    /**
     * Back closes an open filter panel first.
     */
    public boolean onBackPressed() {
        // True tells the caller that closing the panel used up the back press.
        if (filterPanelController.isExpanded()) {
            filterPanelController.hide();
            return true;
        }
        return false;
    }

    /**
     * Applies the filter at this position of the filter list (0 is the original).
     */
    public void setFirstFilterItem(int index) {
        filterView.selectItem(index);
    }

    public View getPanelFilterView() {
        return filterView;
    }

    @Override
    public void onClick(View v) {
        if (listener == null) {
            return;
        }
        int id = v.getId();
        if (id == R.id.ibtn_take_photo || id == R.id.ibtn_small_take_photo) {
            listener.takePicture();
        } else if (id == R.id.iv_album) {
            // No item: the preview opens at the newest photo.
            listener.openPreviewActivity(null);
        } else if (id == R.id.ibtn_switch_camera) {
            listener.requestSwitchCamera();
        } else if (id == R.id.ibtn_flash) {
            // Steps through the flash modes and wraps: with four labels, mode 3 gives (3 + 1) % 4
            // = 0. The setting is stored before the icon and the listener are updated.
            int index = (CameraSettings.getFlashMode() + 1) % CameraSettings.FlashModes.labels.length;
            CameraSettings.setFlashMode(index);
            flashView.setImageResource(FLASH_ICONS[index]);
            listener.setFlashMode(CameraSettings.FlashModes.labels[index]);
        } else if (id == R.id.ibtn_mode) {
            // nextMode runs first so getMode reads the new mode. Settings and listener change now,
            // while the tint and panel ratio wait for the background's onModeChanged.
            bgView.nextMode();
            int mode = bgView.getMode();
            CameraSettings.setPhotoMode(mode);
            listener.updateFilterSize(mode);
        } else if (id == R.id.ibtn_filter) {
            filterPanelController.show();
        } else if (id == R.id.ibtn_cancel) {
            listener.onCancelClicked();
        } else if (id == R.id.ibtn_setting) {
            listener.onDoneClicked();
        }
    }

    /**
     * The background tells the mode once its transition has ended, so the filter panel's own
     * transition does not fight it.
     */
    @Override
    public void onModeChanged(int mode) {
        // Same icon walk as setIconRotation: only direct ControlPanelImgView children get the new
        // tint.
        filterPanelController.setRatio(mode);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof ControlPanelImgView) {
                ((ControlPanelImgView) child).onModeChanged(mode);
            }
        }
    }

    @Override
    public void onFilterSelected(FilterItem item) {
        if (listener != null) {
            listener.setPreviewFilter(item.filter);
        }
        filterToast.setText(item.name);
        filterToast.setVisibility(VISIBLE);
        // Cancelling first restarts the 1000 ms timer, so quick successive picks keep the name
        // shown until one second after the last.
        removeCallbacks(hideToast);
        postDelayed(hideToast, 1000);
    }

    /**
     * The filter panel's store button opens the store at its filter page.
     */
    @Override
    public void onStoreClicked() {
        ShangDianActivity.launch(getContext(), ShangDianActivity.EnterStoreType.HOME, 2);
    }

    /**
     * No tap focus while the filter panel is open: the tap was meant for the panel.
     */
    @Override
    public boolean shouldSkipFocus() {
        return filterPanelController.isExpanded();
    }

    @Override
    public void onSwipeLeft() {
        filterView.selectNext();
    }

    @Override
    public void onSwipeRight() {
        filterView.selectPrevious();
    }

    public interface ControlPanelListener {
        void takePicture();

        void setPreviewFilter(GPUImageFilter filter);

        void openPreviewActivity(MediaBean bean);

        void requestSwitchCamera();

        void setFlashMode(String mode);

        void onCancelClicked();

        void onDoneClicked();

        boolean isFrontCamera();

        void updateFilterSize(int photoMode);
    }
}
