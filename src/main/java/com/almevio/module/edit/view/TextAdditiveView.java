/*
 * Hosts an editable text item on top of the base additive view and lets the user change its
 * wording in a full-screen editor added straight to the window manager. onViewReady seeds a
 * default centred item. The second edit callback within one interaction opens the editor for that
 * item, and confirming writes the text back and rescales the item by how much its maximum scale
 * changed. The editor layout, its listeners and the window parameters are built on first show and
 * reused afterwards. TextChooseBarView sets the three event names, which tag the statistics events
 * sent here, and listens for resets after deletion.
 */
package com.almevio.module.edit.view;

import android.content.Context;
import android.graphics.PixelFormat;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import com.almevio.camera.R;
import com.almevio.module.additive.view.AdditiveView;

import java.util.ArrayList;
import java.util.List;

import unnamed.BaseEventTracker;
import unnamed.TransformableItem;
import unnamed.TextBean;
import unnamed.TextPosition;

public class TextAdditiveView extends AdditiveView {

    private WindowManager windowManager;
    private WindowManager.LayoutParams layoutParams;
    private FrameLayout editLayout;
    private ImageView cancelButton;
    private ImageView confirmButton;
    private DeletableEditText editText;
    private TextBean textBean;
    /**
     * Set by the first edit callback; cleared on delete and at the end of an interaction (see
     * onItemEdited).
     */
    private boolean pendingUpdate;
    /**
     * When true, deleting the last item leaves the view empty instead of seeding the default item
     * again.
     */
    private boolean manualMode;

    /**
     * These defaults equal the names TextChooseBarView passes for BarType.EDIT; the three setters
     * below replace them.
     */
    private String statisticsEventName = "textbox_c";
    private String showEditEventName = "textbox_edit_s";
    private String editEventName = "textbox_edit_c";

    /**
     * Each listener's onReset runs whenever an item is deleted.
     */
    private List<Listener> listeners = new ArrayList<>();

    public TextAdditiveView(@NonNull Context context) {
        super(context);
    }

    public TextAdditiveView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public TextAdditiveView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setStatisticsEventName(String statisticsEventName) {
        this.statisticsEventName = statisticsEventName;
    }

    public void setShowEditDialogEventName(String showEditDialogEventName) {
        this.showEditEventName = showEditDialogEventName;
    }

    public void setEditDialogEventName(String editDialogEventName) {
        this.editEventName = editDialogEventName;
    }

    @Override
    protected void onViewReady() {
        super.onViewReady();
        init();
    }

    /**
     * Adds the default text item only when the item manager exists and is empty, so it is harmless
     * to call again. onItemDeleted calls it to put a fresh item back when the last one has gone.
     */
    public void init() {
        if (itemManager != null && itemManager.getItems().size() == 0) {
            // textBean is the item that the editor and TextChooseBarView act on.
            textBean = new TextBean(getResources().getString(R.string.edit_tips_enter_text));
            // Same order as in applyTextScale: centre at half the view width and height, no
            // rotation, and a width of 0.55 of the view width.
            TextPosition textPosition = new TextPosition(0.5f, 0.5f, 0f, 0.55f);
            itemManager.addItem(textBean, textPosition);
        }
    }

    public TextBean getTextAdditiveBean() {
        return textBean;
    }

    @Override
    public void onItemEdited(TransformableItem textAdditiveBase) {
        super.onItemEdited(textAdditiveBase);
        // The first callback only arms the flag; later ones open the editor
        if (pendingUpdate && textAdditiveBase != null) {
            // Assumes every edited item is a TextBean; any other item would throw
            // ClassCastException here.
            textBean = (TextBean) textAdditiveBase;
            openEditorFor(textBean);
        } else {
            // onItemDeleted and onInteractionEnd clear this flag, so the editor opens only on a
            // second edit callback within one interaction.
            pendingUpdate = true;
        }
    }

    private void openEditorFor(TextBean textAdditiveBean) {
        showEditor(textAdditiveBean.getText());
        BaseEventTracker.event(statisticsEventName).param("eb_key1", "edit").send();
    }

    /**
     * One editor layout is reused across calls. If it is still attached from an earlier show, it
     * is removed synchronously before addView. Any exception from the window manager is swallowed,
     * so the editor then does not appear and no show event or keyboard request follows.
     */
    public void showEditor(String text) {
        if (windowManager == null) {
            windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        }
        if (editLayout == null) {
            editLayout = (FrameLayout) LayoutInflater.from(getContext())
                    .inflate(R.layout.view_text_edit, null, false);
            cancelButton = editLayout.findViewById(R.id.cancel);
            confirmButton = editLayout.findViewById(R.id.confirm);
            editText = editLayout.findViewById(R.id.edit_text);
            editText.requestFocus();
            editText.setFocusable(true);
            editText.setFocusableInTouchMode(true);

            // Cancel and a tap on the backdrop both close the editor without changing the text;
            // the parent check skips removal when the layout is not in the window.
            cancelButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (editLayout.getParent() != null) {
                        hideKeyboard();
                        windowManager.removeView(editLayout);
                    }
                }
            });
            editLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (editLayout.getParent() != null) {
                        hideKeyboard();
                        windowManager.removeView(editLayout);
                    }
                }
            });
            // The delete control clears the whole field, not one character.
            editText.setOnDeleteListener(new DeletableEditText.OnDeleteListener() {
                @Override
                public void onDelete() {
                    editText.setText("");
                    BaseEventTracker.event(editEventName).param("eb_key1", "refresh").send();
                }
            });
            confirmButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    String text = editText.getText().toString();
                    // Empty input keeps the editor open and leaves the item unchanged.
                    if (TextUtils.isEmpty(text)) {
                        Toast.makeText(getContext(), "Text is empty", Toast.LENGTH_SHORT).show();
                    } else {
                        if (textBean != null) {
                            // The scale is the new max scale over the old one: if new text drops
                            // it from 2.0 to 1.0, the item is resized by 0.5. A zero old value
                            // does not throw in float division, so the catch keeps 1 only when
                            // getMaxScale throws.
                            float lastMaxScale = textBean.getMaxScale();
                            textBean.setText(text);
                            float scale = 1f;
                            try {
                                scale = textBean.getMaxScale() / lastMaxScale;
                            } catch (Exception ignored) {
                            }

                            BaseEventTracker.event(editEventName).param("eb_key1", "confirm").send();
                            applyTextScale(scale);
                        }
                        hideKeyboard();
                        if (editLayout.getParent() != null) {
                            windowManager.removeView(editLayout);
                        }
                    }
                }
            });
        }
        if (layoutParams == null) {
            layoutParams = new WindowManager.LayoutParams();
            // A full-screen application window that lets touches outside it reach windows behind.
            // The keyboard resizes it and is not shown on its own, which is why showKeyboard
            // requests it.
            layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION;
            layoutParams.format = PixelFormat.RGBA_8888;
            layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
            layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
            layoutParams.alpha = 1f;
            layoutParams.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN;
        }

        editText.setText(text);
        // Puts the caret after the existing text.
        editText.setSelection(text.length());

        try {
            if (editLayout.getParent() != null) {
                windowManager.removeViewImmediate(editLayout);
            }
            windowManager.addView(editLayout, layoutParams);

            BaseEventTracker.event(showEditEventName).send();
            // Runs only after addView has succeeded.
            showKeyboard();
        } catch (Exception ignored) {
        }
    }

    // Rescales the item relative to the view width, capped at 80%
    public void applyTextScale(float scale) {
        // The width is zero before layout; returning avoids dividing by it below.
        if (textBean == null || getWidth() == 0) {
            return;
        }
        // The new width is the base width times the scale, as a fraction of the view width. For
        // example, 300 px × 2 over a 1000 px view gives 0.6, while 500 px × 2 gives 1.0 and is cut
        // to 0.8. The centre and rotation are kept.
        float mScale = textBean.getBaseRect().width() * scale / getWidth();
        if (mScale > 0.8f) {
            mScale = 0.8f;
        }
        TextPosition textPosition = new TextPosition(textBean
                .getBaseRect().centerX() / getWidth(), textBean
                .getBaseRect().centerY() / getHeight(), textBean.getRotation(), mScale);
        itemManager.updateItem(textBean, textPosition);
        itemManager.invalidate();
    }

    private void hideKeyboard() {
        // The editor window is removed before the task runs, and the input method then serves
        // this view's window, so its token is the one that hides the keyboard.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                InputMethodManager manager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                manager.hideSoftInputFromWindow(getWindowToken(), 0);
            }
        }, 100);
    }

    private void showKeyboard() {
        // Posts the request 100 ms later on this view's handler, after addView has returned.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                InputMethodManager manager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                manager.showSoftInput(editText, 0);
            }
        }, 100);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The editor lives in its own window, so it is removed here or it would stay on screen
        // after this view leaves.
        if (editLayout != null && editLayout.getParent() != null) {
            windowManager.removeViewImmediate(editLayout);
        }
    }

    public void setManualMode(boolean manualMode) {
        this.manualMode = manualMode;
    }

    @Override
    public void onItemDeleted(TransformableItem textAdditiveBase) {
        super.onItemDeleted(textAdditiveBase);
        // init seeds only when no items remain, so deleting one of several items adds nothing.
        if (!manualMode) {
            init();
        }
        pendingUpdate = false;
        // TextChooseBarView answers by going back to the first font and colour.
        for (Listener listener : listeners) {
            listener.onReset();
        }
        // Items other than TextBean are deleted without a statistics event.
        if (textAdditiveBase instanceof TextBean) {
            BaseEventTracker.event(statisticsEventName).param("eb_key1", "delete").send();
        }
    }

    @Override
    public void onInteractionEnd() {
        super.onInteractionEnd();
        pendingUpdate = false;
    }

    @Override
    public void onItemRotated(TransformableItem textAdditiveBase) {
        super.onItemRotated(textAdditiveBase);
        if (textAdditiveBase instanceof TextBean) {
            BaseEventTracker.event(statisticsEventName).param("eb_key1", "rotate_scale").send();
        }
    }

    @Override
    public void showOpacityPopup(TransformableItem textAdditiveBase) {
        super.showOpacityPopup(textAdditiveBase);
        if (textAdditiveBase instanceof TextBean) {
            BaseEventTracker.event(statisticsEventName).param("eb_key1", "transparency").send();
        }
    }

    @Override
    public void onItemFlipped(TransformableItem textAdditiveBase) {
        super.onItemFlipped(textAdditiveBase);
        if (textAdditiveBase instanceof TextBean) {
            BaseEventTracker.event(statisticsEventName).param("eb_key1", "flip").send();
        }
    }

    /**
     * False also before the item manager exists.
     */
    public boolean hasItems() {
        return itemManager != null && itemManager.getItems().size() > 0;
    }

    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    public interface Listener {
        void onReset();
    }
}
