package unnamed;

import java.util.List;

/**
 * The filters of one filter pack, shown under the pack's name.
 */
public class FilterGroup {
    public String name;
    public String className;
    public List<FilterItem> filterItems;
    public boolean selected;

    public FilterGroup(String name, String className, List<FilterItem> filterItems, boolean selected) {
        this.name = name;
        this.className = className;
        this.filterItems = filterItems;
        this.selected = selected;
    }
}
