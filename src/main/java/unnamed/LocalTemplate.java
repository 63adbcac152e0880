/*
 * Reads a template pack's resources once, at construction, into plain fields that the getters
 * return. loadResources fills them in order and stops at the first missing resource or bad number,
 * leaving the remaining fields at their defaults. isValid then decides whether the template can be
 * used.
 */
package unnamed;

import android.content.res.Resources;

import com.almevio.module.edit.utils.ResourceUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * A template pack: drawable icon and background, the canvas size (integers width and height, in
 * pixels) and one photo cell per item of the string-array area_arr, each "x0,y0,x1,y1,..." in
 * fractions of the canvas.
 */
public class LocalTemplate extends BaseResourceConfig {
    private int iconRes;
    private int backgroundRes;
    private int width;
    private int height;
    private List<float[]> areas;

    public LocalTemplate(String path) {
        super(path);
        loadResources();
    }

    @Override
    protected void loadResources() {
        super.loadResources();
        Resources resources = getResources();
        // Without pack resources every field keeps its default, so isValid fails on iconRes.
        if (resources == null) {
            return;
        }

        // Any exception ends parsing; width and height are read before the areas, so a missing
        // size leaves areas null.
        try {
            iconRes = ResourceUtils.getIdentifier(resources, "icon", "drawable", getResId());
            backgroundRes = ResourceUtils.getIdentifier(resources, "background", "drawable", getResId());
            width = resources.getInteger(ResourceUtils.getIdentifier(resources, "width", "integer", getResId()));
            height = resources.getInteger(ResourceUtils.getIdentifier(resources, "height", "integer", getResId()));
            // Assigned before parsing, so cells parsed ahead of a failing entry stay in the list.
            areas = new ArrayList<>();
            for (String area : ResourceUtils.getStringArray(resources, "area_arr", getResId())) {
                // For example " 0.1, 0.2,0.9,0.2" splits into four strings, trimmed and parsed to
                // 0.1, 0.2, 0.9, 0.2; a cell may have any count of numbers.
                String[] values = area.split(",");
                float[] xy = new float[values.length];
                for (int i = 0; i < values.length; i++) {
                    xy[i] = Float.parseFloat(values[i].trim());
                }
                areas.add(xy);
            }
        } catch (Exception e) {

        }
    }

    @Override
    public boolean isValid() {
        return super.isValid()
                && iconRes > 0
                && backgroundRes > 0
                && width > 0
                && height > 0
                && areas != null && areas.size() > 0;
    }

    public int getIconRes() {
        return iconRes;
    }

    public int getBackgroundRes() {
        return backgroundRes;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public String getPath() {
        return path;
    }

    public List<float[]> getAreas() {
        return areas;
    }

    /**
     * One photo per cell.
     */
    public int getPhotoCount() {
        // Zero when loading stopped before area_arr was reached.
        return areas == null ? 0 : areas.size();
    }
}
