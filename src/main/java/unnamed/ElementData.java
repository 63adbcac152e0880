package unnamed;

import android.os.Bundle;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * One node of a data tree from the server (a tab, a category or an item), as JsonBundleParser
 * reads it.
 */
public class ElementData {
    public int type;
    public String name;
    public int index;
    public int count;
    public NestedExtras nested;
    public Bundle extras;
    public JSONObject raw;
    private final List<ElementData> children = new ArrayList<>();

    public void addChild(ElementData child) {
        if (child != null) {
            children.add(child);
        }
    }

    public List<ElementData> getChildren() {
        return children;
    }

    public int getSortOrder() {
        return index;
    }

    public String getName() {
        return name;
    }

    public int getType() {
        return type;
    }

    public Bundle getExtras() {
        return extras;
    }

    public NestedExtras getItem() {
        return nested;
    }
}
