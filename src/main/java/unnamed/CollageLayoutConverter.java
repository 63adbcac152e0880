package unnamed;

import com.almevio.module.collage.bean.CollageArea;
import com.almevio.module.collage.bean.CollageTemplate;
import com.almevio.module.template.bean.TemplatePackageDataBean;

/**
 * Turns the photo cells of a template into a collage layout. The cells sit in the template's
 * art, so their edges are locked.
 */
public class CollageLayoutConverter {

    /**
     * @return null for a template without cells
     */
    public static CollageTemplate convert(TemplatePackageDataBean templatePackage) {
        if (templatePackage == null || templatePackage.areas == null || templatePackage.areas.isEmpty()) {
            return null;
        }
        CollageTemplate layout = new CollageTemplate();
        for (float[] xy : templatePackage.areas) {
            layout.addArea(new CollageArea(xy), null);
        }
        layout.setEnabled(true);
        return layout;
    }
}
