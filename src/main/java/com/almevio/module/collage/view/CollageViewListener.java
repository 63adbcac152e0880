package com.almevio.module.collage.view;

/**
 * Callbacks for tap, selection, dragging, transforming, swapping and edit start and end on collage
 * cells.
 */
public interface CollageViewListener {

    public void onSwapFinished();

    public void onCollageSelected(CollageView collageView);

    public void onCollageDragged(CollageView collageView, float x, float y);

    public void onCollageTransformed(CollageView collageView, float x, float y, float offsetX, float offsetY);

    public void onTranslated(float x, float y);

    public void onMediaSwapped(int from, int to);

    public void onEditStart();

    public void onEditEnd();

    public void onSingleTap();
}
