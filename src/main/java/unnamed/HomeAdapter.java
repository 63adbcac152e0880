/*
 * Feeds a RecyclerView two kinds of rows from one list of Items: an Item with no category group
 * becomes the function-grid header, and any other becomes a store section. The view type, the
 * layout inflated and the bind step all follow from that null check. The listener from
 * setFuncClickListener is handed to the header each time it binds.
 */
package unnamed;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.almevio.camera.R;
import com.almevio.module.main.view.MainFuncLayout;
import com.almevio.module.main.view.MainStoreLayout;
import com.almevio.module.store.bean.CategoryGroupBean;

import java.util.List;

/**
 * The home screen's list: the function grid as header, then a store category group.
 */
public class HomeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Package-visible so that HomeSpanSizeLookup can give both types a full grid row.
     */
    static final int TYPE_HEADER = 0;
    static final int TYPE_STORE = 1;

    private final Context context;
    /**
     * Held as given, not copied, so changes to it must be followed by the adapter's notify calls.
     */
    private final List<Item> items;
    private MainFuncLayout.OnFuncClickListener funcClickListener;

    public HomeAdapter(Context context, List<Item> items) {
        this.context = context;
        this.items = items;
    }

    public void setFuncClickListener(MainFuncLayout.OnFuncClickListener listener) {
        funcClickListener = listener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position).group == null ? TYPE_HEADER : TYPE_STORE;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int layout = viewType == TYPE_HEADER ? R.layout.item_home_header : R.layout.item_home_store;
        // ViewHolder is abstract, hence the empty anonymous subclass.
        return new RecyclerView.ViewHolder(LayoutInflater.from(context).inflate(layout, parent, false)) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Item item = items.get(position);
        // The casts need the root views of item_home_header and item_home_store to be a
        // MainFuncLayout and a MainStoreLayout.
        if (item.group == null) {
            ((MainFuncLayout) holder.itemView).setCallback(funcClickListener);
        } else {
            ((MainStoreLayout) holder.itemView).setStoreData(item.group);
        }
    }

    public static class Item {
        final CategoryGroupBean group;

        private Item(CategoryGroupBean group) {
            this.group = group;
        }

        public static Item createHeader() {
            return new Item(null);
        }

        public static Item createItem(CategoryGroupBean group) {
            return new Item(group);
        }
    }
}
