package com.almevio.module.edit.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.annotation.NonNull;

import com.almevio.module.additive.view.AdditiveView;
import com.almevio.module.edit.bean.StickerItem;

import unnamed.BaseEventTracker;
import unnamed.TextPosition;
import unnamed.TransformableItem;
import unnamed.mosaicView;

/**
 * Sticker overlay layer: stickers picked in the sticker bar are added at the centre and can then
 * be moved, turned, stretched, mirrored, faded and deleted. Holding the compare button hides them.
 */
public class StickerAdditiveView extends AdditiveView implements ContrastView.OnContrastTouchListener {

    private String statisticsEventName = "stcikerbox_c";

    public StickerAdditiveView(@NonNull Context context) {
        super(context);
    }

    public void setStatisticsEventName(String statisticsEventName) {
        this.statisticsEventName = statisticsEventName;
    }

    /**
     * Adds the sticker at the centre, a third of the view wide. Before the first layout there is
     * nowhere to put it and it is dropped.
     */
    public void addSticker(StickerItem item) {
        if (itemManager == null || item == null || item.resources == null) {
            return;
        }
        Bitmap bitmap = BitmapFactory.decodeResource(item.resources, item.resId);
        if (bitmap == null) {
            return;
        }
        itemManager.addItem(new mosaicView(bitmap, item.title + "#" + item.position),
                new TextPosition(0.5f, 0.5f, 0f, 0.33f));
    }

    public boolean hasChanges() {
        return itemManager != null && itemManager.getItems().size() > 0;
    }

    /**
     * The stickers on the view, e.g. "pack#3,pack#0".
     */
    public String getAllAddedStickerString() {
        StringBuilder builder = new StringBuilder();
        if (itemManager != null) {
            for (TransformableItem item : itemManager.getItems()) {
                if (item instanceof mosaicView) {
                    if (builder.length() > 0) {
                        builder.append(',');
                    }
                    builder.append(((mosaicView) item).getName());
                }
            }
        }
        return builder.toString();
    }

    @Override
    public void onItemDeleted(TransformableItem item) {
        super.onItemDeleted(item);
        BaseEventTracker.event(statisticsEventName).param("eb_key1", "delete").send();
    }

    @Override
    public void onItemRotated(TransformableItem item) {
        super.onItemRotated(item);
        BaseEventTracker.event(statisticsEventName).param("eb_key1", "rotate_scale").send();
    }

    @Override
    public void showOpacityPopup(TransformableItem item) {
        super.showOpacityPopup(item);
        BaseEventTracker.event(statisticsEventName).param("eb_key1", "transparency").send();
    }

    @Override
    public void onItemFlipped(TransformableItem item) {
        super.onItemFlipped(item);
        BaseEventTracker.event(statisticsEventName).param("eb_key1", "flip").send();
    }

    @Override
    public String getStatisticsName() {
        return "sticker";
    }

    @Override
    public void onContrastStart() {
        setShowOriginOnly(true);
    }

    @Override
    public void onContrastEnd() {
        setShowOriginOnly(false);
    }
}
