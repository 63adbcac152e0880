package unnamed;

import android.support.v7.widget.GridLayoutManager;

/**
 * The home list's header and store groups each take a whole row of the grid.
 */
public class HomeSpanSizeLookup extends GridLayoutManager.SpanSizeLookup {
    private final HomeAdapter adapter;
    private final GridLayoutManager manager;

    public HomeSpanSizeLookup(HomeAdapter adapter, GridLayoutManager manager) {
        this.adapter = adapter;
        this.manager = manager;
    }

    @Override
    public int getSpanSize(int position) {
        int type = adapter.getItemViewType(position);
        return type == HomeAdapter.TYPE_HEADER || type == HomeAdapter.TYPE_STORE ? manager.getSpanCount() : 1;
    }
}
