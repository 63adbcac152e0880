/*
 * Looks up an edit item's icon, drawable list, label, frame and show/edit sizes by resource name
 * in the Resources from the base class. The item counts as usable only when the required values
 * were found. The constructor runs these lookups right after the base constructor.
 */
package unnamed;

import android.content.res.Resources;

import com.almevio.module.edit.utils.ResourceUtils;

import java.util.ArrayList;
import java.util.List;

public class EditResourceConfig extends BaseResourceConfig implements EditItemResource {
    private int iconRes;
    private List<Integer> drawables;
    private int showWidth;
    private int showHeight;
    private int editWidth;
    private int editHeight;
    private int labelRes;
    private int frameRes;

    public EditResourceConfig(String path) {
        super(path);
        loadResources();
    }

    /**
     * Any exception ends loading without a report, leaving the fields not yet set at 0, so isValid
     * fails when a required one is missing.
     */
    @Override
    protected void loadResources() {
        super.loadResources();
        Resources resources = getResources();
        if (resources == null) {
            return;
        }

        try {
            this.iconRes = ResourceUtils.getIdentifier(resources, "icon", "drawable", getResId());
            String[] arrs = ResourceUtils.getStringArray(resources, "res_arr", getResId());
            this.drawables = new ArrayList<>();
            // Array names are resolved in order, and names with no drawable (id 0 or less) are
            // dropped, so the list can be shorter than the array.
            for (String arr : arrs) {
                int res = ResourceUtils.getIdentifier(resources, arr, "drawable", getResId());
                if (res > 0) {
                    this.drawables.add(res);
                }
            }
            // Dimensions are truncated to int, e.g. 120.7 becomes 120; a value below 1 becomes 0
            // and fails isValid.
            this.editWidth = (int) ResourceUtils.getDimension(resources, "item_edit_size_width", getResId());
            this.editHeight = (int) ResourceUtils.getDimension(resources, "item_edit_size_height", getResId());
            this.showWidth = (int) ResourceUtils.getDimension(resources, "item_show_size_width", getResId());
            this.showHeight = (int) ResourceUtils.getDimension(resources, "item_show_size_height", getResId());
            this.labelRes = ResourceUtils.getIdentifier(resources, "label", "drawable", getResId());
            this.frameRes = ResourceUtils.getIdentifier(resources, "frame", "drawable", getResId());
        } catch (Exception e) {

        }
    }

    /**
     * Label and frame ids are not required, so getLabelResId and getFrameResId may return 0 for a
     * valid item.
     */
    @Override
    public boolean isValid() {
        return super.isValid()
                && this.iconRes > 0
                && this.drawables != null && this.drawables.size() > 0
                && this.showWidth > 0
                && this.showHeight > 0
                && this.editWidth > 0
                && this.editHeight > 0;
    }

    @Override
    public int getIconRes() {
        return iconRes;
    }

    @Override
    public List<Integer> getDrawables() {
        return drawables;
    }

    @Override
    public int getEditWidth() {
        return editWidth;
    }

    @Override
    public int getEditHeight() {
        return editHeight;
    }

    @Override
    public int getLabelResId() {
        return labelRes;
    }

    @Override
    public int getFrameResId() {
        return frameRes;
    }
}
