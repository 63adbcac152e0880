/*
 * Lists collage templates. The last position uses a separate entry layout, and every other
 * position shows a template preview whose colour marks the single selected item.
 */
package unnamed;

import android.content.Context;

import com.almevio.camera.R;
import com.almevio.module.collage.bean.CollageTemplate;
import com.almevio.module.collage.view.CollagePreviewView;

import java.util.List;

public class CollageTemplateAdapter extends BaseItemAdapter<CollageTemplate> {

    public static int TYPE_ENTER = 2;
    public static int TYPE_ITEM = 1;

    private int selectedPosition = -1;

    public CollageTemplateAdapter(Context context, List<CollageTemplate> items) {
        super(context, items);
    }

    @Override
    public int getItemViewType(int position) {
        // Only the last position is the entry item. For example, with 5 items position 4 uses
        // TYPE_ENTER and positions 0 to 3 use TYPE_ITEM.
        if (getItemCount() > 0 && position == getItemCount() - 1) {
            return TYPE_ENTER;
        }
        return TYPE_ITEM;
    }


    @Override
    protected int getItemLayout(int itemViewType) {
        int layout = R.layout.item_view_collage_template;
        if (itemViewType == TYPE_ENTER) {
            layout = R.layout.item_view_collage_template_enter;
        }
        return layout;
    }

    @Override
    public void bindItem(ViewHolder holder, int position, CollageTemplate item) {
        // The entry item binds nothing, so its layout is shown as inflated.
        if (getItemViewType(position) == TYPE_ENTER) {

        } else if (getItemViewType(position) == TYPE_ITEM) {
            CollagePreviewView collageTemplateView = (CollagePreviewView) holder.getView(R.id.collage_template_view);
            collageTemplateView.setTemplate(item);
            if (position == selectedPosition) {
                collageTemplateView.setColor(0xffff6671);
            } else {
                collageTemplateView.setColor(0xff333333);
            }
        }
    }

    /**
     * Out-of-range positions are ignored. Otherwise the previous selection, if any, and the new
     * one are both redrawn, so only one item shows the highlight; selecting the same position
     * again refreshes it twice.
     */
    public void selectItem(int pos) {
        if (pos < 0 || pos >= items.size()) {
            return;
        }
        if (selectedPosition != -1) {
            notifyItemChanged(selectedPosition);
        }
        selectedPosition = pos;
        notifyItemChanged(selectedPosition);
    }
}
