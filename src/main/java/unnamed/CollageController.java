package unnamed;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;

import com.almevio.module.collage.bean.CollageTemplate;
import com.almevio.module.collage.bean.CollageType;
import com.almevio.module.collage.view.CollageLayout;
import com.almevio.module.collage.view.CollageView;
import com.almevio.module.edit.bean.MediaBean;

import java.util.ArrayList;
import java.util.List;

/**
 * The state of one collage: template, aspect ratio, gap, corner rounding, background and overlay,
 * and its own lists of photos and of the bitmaps the cells show, index by index. Each change is
 * pushed into the CollageLayout it belongs to.
 */
public class CollageController {

    public static class Settings {
        public float aspectRatio = CollageType.Presets.DEFAULT.ratio;
    }

    private final CollageLayout collageLayout;
    private final Settings settings = new Settings();
    private CollageTemplate layout;
    private CollageEdgeController changeHelper;
    private List<MediaBean> mediaBeans = new ArrayList<>();
    private List<Bitmap> bitmaps = new ArrayList<>();
    private int borderSize;
    private int roundSize;
    private int backgroundColor = Color.WHITE;
    private boolean colorBackground = true;
    private Bitmap backgroundBitmap;
    private Bitmap overlayBitmap;
    private int mode = 2;
    private int outputWidth;
    private int outputHeight;
    private final List<CollageType> collageTypes = new ArrayList<>();
    private int ratioIndex;
    private int defaultIndex;

    /**
     * Called while the CollageLayout is still being built, so it keeps the reference only.
     */
    public CollageController(CollageLayout collageLayout) {
        this.collageLayout = collageLayout;
    }

    /**
     * The template is copied, so dragging its edges leaves the template list as it is.
     */
    public void setLayout(CollageTemplate template) {
        layout = new CollageTemplate(template);
        changeHelper = new CollageEdgeController(layout);
        collageLayout.layoutCollage(true, true);
    }

    public CollageTemplate getLayout() {
        return layout;
    }

    public CollageEdgeController getChangeHelper() {
        return changeHelper;
    }

    public Settings getSettings() {
        return settings;
    }

    public void setRatio(CollageType type) {
        settings.aspectRatio = type.ratio;
        collageLayout.layoutCollage(true, true);
    }

    public void setRatioIndex(int index) {
        ratioIndex = index;
        updateRatio();
    }

    public void setDefaultIndex(int index) {
        defaultIndex = index;
        updateRatio();
    }

    public void addCollageType(CollageType type) {
        collageTypes.add(type);
        updateRatio();
    }

    /**
     * The ratio index counts from the end of the added types when negative, -1 being the last one
     * added; an index out of range falls back to the default index.
     */
    private void updateRatio() {
        int size = collageTypes.size();
        if (size == 0) {
            return;
        }
        int index = ratioIndex < 0 ? size + ratioIndex : ratioIndex;
        if (index < 0 || index >= size) {
            index = defaultIndex;
        }
        if (index >= 0 && index < size && settings.aspectRatio != collageTypes.get(index).ratio) {
            setRatio(collageTypes.get(index));
        }
    }

    /**
     * The gap between cells, in percent of CollagePathUtils.MARGIN.
     */
    public void setBorderSize(int size) {
        borderSize = size;
        collageLayout.layoutCollage(false, false);
    }

    public int getBorderSize() {
        return borderSize;
    }

    /**
     * The corner rounding, in percent of CollagePathUtils.ROUND_RADIUS.
     */
    public void setRoundSize(int size) {
        roundSize = size;
        collageLayout.layoutCollage(false, false);
    }

    public int getRoundSize() {
        return roundSize;
    }

    public void setBgColor(int color) {
        backgroundColor = color;
        colorBackground = true;
        collageLayout.refreshBackground();
    }

    public void setBgBitmap(Bitmap bitmap) {
        backgroundBitmap = bitmap;
        colorBackground = false;
        collageLayout.refreshBackground();
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public boolean isColorBackground() {
        return colorBackground;
    }

    public Bitmap getBackgroundBitmap() {
        return backgroundBitmap;
    }

    /**
     * The template art, drawn over the cells.
     */
    public void setBackgroundBitmap(Bitmap bitmap) {
        overlayBitmap = bitmap;
        refreshOverlay();
    }

    public Bitmap getOverlayBitmap() {
        return overlayBitmap;
    }

    public void setPageMode(int mode) {
        this.mode = mode;
    }

    public int getMode() {
        return mode;
    }

    public void setCanvasSize(int width, int height) {
        outputWidth = width;
        outputHeight = height;
    }

    public boolean hasOutputSize() {
        return outputWidth > 0 && outputHeight > 0;
    }

    public int getOutputWidth() {
        return outputWidth;
    }

    public int getOutputHeight() {
        return outputHeight;
    }

    public void setMediaBeans(List<MediaBean> beans) {
        mediaBeans = new ArrayList<>(beans);
        refreshCells();
    }

    public List<MediaBean> getMediaBeans() {
        return mediaBeans;
    }

    public void setBitmaps(List<Bitmap> list) {
        bitmaps = new ArrayList<>(list);
        refreshCells();
    }

    public List<Bitmap> getBitmaps() {
        return bitmaps;
    }

    /**
     * Filtered copies of the photos, index by index. Cells that show a photo keep their pan, zoom,
     * rotation and flip.
     */
    public void setFilteredBitmaps(List<Bitmap> list) {
        bitmaps = new ArrayList<>(list);
        int cell = 0;
        for (int i = 0; i < collageLayout.getChildCount(); i++) {
            View child = collageLayout.getChildAt(i);
            if (!(child instanceof CollageView)) {
                continue;
            }
            int index = mediaBeans.size() == 1 ? 0 : cell;
            cell++;
            if (index < bitmaps.size()) {
                CollageView collageView = (CollageView) child;
                if (collageView.getSourceBitmap() == null) {
                    collageView.setSourceBitmap(bitmaps.get(index));
                } else {
                    collageView.setFilterBitmap(bitmaps.get(index));
                }
            }
        }
    }

    /**
     * Shows bitmap, a filtered copy, in every cell that holds bean.
     */
    public void updateMediaBitmap(Bitmap bitmap, MediaBean bean) {
        int index = mediaBeans.indexOf(bean);
        if (index >= 0 && index < bitmaps.size()) {
            bitmaps.set(index, bitmap);
        }
        for (int i = 0; i < collageLayout.getChildCount(); i++) {
            View child = collageLayout.getChildAt(i);
            if (child instanceof CollageView && bean.equals(((CollageView) child).getMediaBean())) {
                ((CollageView) child).setFilterBitmap(bitmap);
                child.invalidate();
            }
        }
    }

    /**
     * Puts photo k into cell k (every cell shows photo 0 when there is one photo) and fits the
     * overlay to the collage box. The CollageLayout calls this after it has built its cells anew.
     */
    public void refreshCells() {
        int cell = 0;
        for (int i = 0; i < collageLayout.getChildCount(); i++) {
            View child = collageLayout.getChildAt(i);
            if (!(child instanceof CollageView)) {
                continue;
            }
            int index = mediaBeans.size() == 1 ? 0 : cell;
            cell++;
            if (index < mediaBeans.size() && index < bitmaps.size()) {
                CollageView collageView = (CollageView) child;
                collageView.setMediaBean(mediaBeans.get(index));
                collageView.setSourceBitmap(bitmaps.get(index));
            }
        }
        refreshOverlay();
    }

    private void refreshOverlay() {
        if (collageLayout.getAllChildRect().width() >= 1 && collageLayout.getAllChildRect().height() >= 1) {
            collageLayout.refreshOverlay();
        }
    }
}
