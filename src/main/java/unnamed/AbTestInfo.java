package unnamed;

import java.util.ArrayList;

/** The A/B test config: one item per test the server put this device in. */
public class AbTestInfo {
    public ArrayList<AbTestItem> items;
}
