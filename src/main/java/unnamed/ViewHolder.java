/*
 * Wraps a list row's view and finds its children by id. The typed getters narrow the generic
 * lookup, so an id of the wrong view type fails with a ClassCastException in the caller.
 */
package unnamed;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public class ViewHolder extends RecyclerView.ViewHolder {

    public ViewHolder(Context context, View itemView) {
        super(itemView);
    }

    public View getItemView() {
        return itemView;
    }

    public <T extends View> T getView(int id) {
        return itemView.findViewById(id);
    }

    public TextView getTextView(int id) {
        return getView(id);
    }

    public ImageView getImageView(int id) {
        return getView(id);
    }
}
