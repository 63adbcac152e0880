package unnamed;

import com.almevio.module.store.bean.CategoryBean;

import java.util.Iterator;
import java.util.List;

public class CategoryUtils {

    public static void showCategories(List<com.almevio.module.store.bean.CategoryGroupBean>
                                              categoryGroups, ElementData elementData) {
        com.almevio.module.store.activity.StoreDataParser.parseTabs(categoryGroups, elementData);
    }

    public static CategoryBean extractBanner(com.almevio.module.store.bean.CategoryGroupBean curGroup) {
        if (curGroup != null && curGroup.hasCategories()) {
            Iterator<CategoryBean> iterator = curGroup.categories.iterator();
            CategoryBean current;
            while (iterator.hasNext()) {
                current = iterator.next();
                if (current.type == CategoryBean.CategoryType.BANNER) {
                    iterator.remove();
                    return current;
                }
            }
        }
        return null;
    }

}
