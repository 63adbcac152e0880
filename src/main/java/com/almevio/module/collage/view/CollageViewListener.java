package com.almevio.module.collage.view;

/**
 * Callbacks for long press, tap, selection, dragging, transforming, size change and edit start and
 * end on collage cells.
 */
public interface CollageViewListener {

    public void onLongPress();

    public void onCollageSelected(CollageView collageView);

    public void onCollageDragged(CollageView collageView, float dx, float dy);

    public void onCollageTransformed(CollageView collageView, float scaleFactor, float degree, float dx, float dy);

    public void onTranslated(float dx, float dy);

    public void onSizeChanged(int w, int h);

    public void onEditStart();

    public void onEditEnd();

    public void onSingleTap();
}
