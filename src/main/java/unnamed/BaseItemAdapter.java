/*
 * Generic RecyclerView adapter over a list of items. It builds each row by inflating a layout
 * resource or by using a view made by the subclass, wraps the row in a ViewHolder, and leaves
 * filling it to the subclass's bindItem. Click listeners are attached when a holder is created,
 * and addItem and removeItem change the list before notifying the RecyclerView.
 */
package unnamed;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseItemAdapter<T> extends RecyclerView.Adapter {
    /**
     * A list passed to the constructor is stored as is, so changes made here show in the caller's
     * list. A null list is replaced by a new empty ArrayList.
     */
    protected final List<T> items;

    protected LayoutInflater inflater;
    protected OnItemClickListener clickListener;
    protected OnItemLongClickListener longClickListener;

    protected final Context context;

    public BaseItemAdapter(Context context, List<T> items) {
        this.items = items == null ? new ArrayList<T>() : items;
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    /**
     * Layout resource for the view type; -1 means the view comes from {@link #createItemView(int)}.
     */
    protected int getItemLayout(int viewType) {
        return -1;
    }

    protected View createItemView(int viewType) {
        return null;
    }

    public ViewHolder createItemHolder(ViewGroup parent, int viewType) {
        // getItemLayout picks the source: -1 calls createItemView, and any other value is inflated
        // into parent without attaching it, because RecyclerView attaches rows itself.
        View view = getItemLayout(viewType) == -1 ? createItemView(viewType): inflater.inflate(getItemLayout(viewType), parent, false);
        final ViewHolder viewHolder = new ViewHolder(context, view);

        // Listeners are read once, here. A listener set after a holder exists only reaches holders
        // created later.
        if (clickListener != null) {
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // getLayoutPosition is read at click time, so the reported position stays
                    // correct after inserts or removals shift the row.
                    clickListener.onItemClick(viewHolder.itemView, viewHolder.getLayoutPosition());
                }

            });
        }

        if (longClickListener != null) {
            viewHolder.itemView.setOnLongClickListener(new View.OnLongClickListener() {

                @Override
                public boolean onLongClick(View v) {
                    longClickListener.onItemLongClick(viewHolder.itemView, viewHolder.getLayoutPosition());
                    // Returning true consumes the long press, so no normal click follows it.
                    return true;
                }
            });
        }
        return viewHolder;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void bindItemHolder(ViewHolder holder, int position) {
        bindItem(holder, position, items.get(position));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        bindItemHolder((ViewHolder) holder, position);
    }

    public abstract void bindItem(ViewHolder holder, int position, T item);

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemHolder(parent, viewType);
    }

    public void addItem(int position, T item) {
        items.add(position, item);
        // The list changes before the notify call, so getItemCount already matches what
        // RecyclerView is told.
        notifyItemInserted(position);
    }

    public void removeItem(int position) {
        items.remove(position);
        notifyItemRemoved(position);
    }

    public T getItem(int position) {
        // Returns null instead of throwing when the list is empty or position is at or past its
        // end.
        if (items != null && items.size() > 0 && position < items.size()) {
            return items.get(position);
        }
        return null;
    }


    public void setOnItemClickListener(OnItemClickListener listener) {
        this.clickListener = listener;
    }

    public interface OnItemLongClickListener {
        void onItemLongClick(View view, int position);
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }
}
