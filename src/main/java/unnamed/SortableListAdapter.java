/*
 * Binds rows of locally stored stickers, filters and templates. Each row shows an icon and title,
 * opens the item's info screen on tap, and deletes the item after a confirm dialog. bindItem first
 * resets the recycled row, then branches on the item's entity type. An item whose resource is
 * missing or invalid returns early and stays blank with no click handlers. Built-in stickers and
 * two named filters keep a dimmed, disabled delete button. Confirming a delete removes the row,
 * deletes the file and database record, posts a ResChangeEvent and sends a tracking event.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.almevio.camera.R;
import com.almevio.db.DbHelper;
import com.almevio.db.FilterEntity;
import com.almevio.db.StickerEntity;
import com.almevio.db.TemplateEntity;
import com.almevio.module.store.LocalResManager;
import com.almevio.module.store.activity.FilterInfoActivity;
import com.almevio.module.store.activity.StickerInfoActivity;
import com.almevio.module.store.activity.TemplateInfoActivity;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.util.List;

public class SortableListAdapter extends BaseItemAdapter {

  /**
   * Passed unchanged to every info screen this adapter opens.
   */
  private boolean enterFromHome;

  public SortableListAdapter(Context context, List dataList, boolean enterFromHome) {
    super(context, dataList);
    this.enterFromHome = enterFromHome;
  }

  @Override
  protected int getItemLayout(int viewType) {
    return R.layout.item_view_local_res_item;
  }

  @Override
  public void bindItem(final ViewHolder viewHolder, final int position, final Object theItem) {
    final ImageView resImg = viewHolder.getView(R.id.res_img);
    TextView resTitle = viewHolder.getView(R.id.res_title);
    View resDeleteImg = viewHolder.getView(R.id.delete_img);
    // The delete button is re-enabled and undimmed because a recycled row may have been disabled
    // for a built-in item.
    resDeleteImg.setAlpha(1f);
    resDeleteImg.setEnabled(true);
    // A recycled row keeps nothing of its last item, even when this item's resource is missing.
    resImg.setImageDrawable(null);
    resTitle.setText(null);
    viewHolder.getItemView().setOnClickListener(null);
    resDeleteImg.setOnClickListener(null);
    // Set by one of the three branches and attached at the end. An unknown item type leaves it
    // null.
    View.OnClickListener deleteAction = null;
    if (theItem instanceof StickerEntity) {
      StickerEntity stickerEntity = (StickerEntity) theItem;
      EditResourceConfig res = stickerEntity.getRes();
      // Returning here skips the final listener assignment, so the row keeps the null listeners
      // and empty views set above.
      if (res == null || !res.isValid()) {
        return;
      }
      // Every built-in id is compared, and a match dims the delete button to 0.3 alpha and
      // disables it, so a built-in sticker cannot be deleted from this list.
      for (String id : BuiltInResIds.STICKER_IDS) {
        if (TextUtils.equals(id, res.getResId())) {
          resDeleteImg.setAlpha(0.3f);
          resDeleteImg.setEnabled(false);
        }
      }
      // Only the first drawable of the resource is shown as the icon.
      resImg.setImageDrawable(res.getResources().getDrawable(res.getDrawables().get(0)));
      resTitle.setText(res.getTitle());
      viewHolder.getItemView().setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          // The tap uses the item captured at bind time, not whatever now sits at this position.
          StickerInfoActivity
              .startWithPluginPath(viewHolder.getItemView().getContext(),
                  ((StickerEntity) theItem).getPath(), enterFromHome);
        }
      });
      deleteAction = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          ConfirmDialog dialog = new ConfirmDialog(resImg.getContext());
          dialog.setTitle(R.string.dialog_title);
          dialog.setMessage(R.string.local_delete_tips);
          dialog.setNegativeButton(R.string.dialog_btn_no, null);
          dialog.setPositiveButton(R.string.dialog_btn_yes, new Mapper() {
            @Override
            public Object invoke(Object o) {
              return handleConfirm((View) o);
            }

            public kotlin.Unit handleConfirm(View v) {
              // position was captured at bind time. If earlier deletions shrank the list past it,
              // the confirm does nothing. For example, with 3 items left, position 3 gives 3 > 2
              // and returns.
              if (position > (items.size() - 1)) {
                return null;
              }
              // The row is removed and the list redrawn before the file and database record are
              // deleted.
              removeItem(position);
              notifyDataSetChanged();
              new File(((StickerEntity) theItem).getPath()).delete();
              DbHelper.getInstance().getDaoSession().getStickerDao()
                  .delete((StickerEntity) theItem);
              // Listeners on the event bus learn of the removal, keyed by resource type and id.
              EventBus.getDefault().post(
                  new ResChangeEvent(LocalResManager.ResType.STICKER,
                      ((StickerEntity) theItem).getResId()));
              String id = ((StickerEntity) theItem).getResId();
              // eb_key1 names the resource kind and eb_key2 carries its id.
              EventTracker.event("shop_manage_delete_c")
                  .param("eb_key1", "stickers")
                  .param("eb_key2", id)
                  .send();
              // Null stands for the Unit result the Mapper's invoke returns.
              return null;
            }
          });
          dialog.show();
        }
      };
    } else if (theItem instanceof FilterEntity) {
      FilterEntity filterEntity = (FilterEntity) theItem;
      FilterPluginInfo res = filterEntity.getRes();
      if (res == null || !res.isValid()) {
        return;
      }
      // Two filters, matched by exact resource id, get the same dimmed, disabled delete button as
      // built-in stickers.
      if (TextUtils.equals(res.getResId(), "editor.beauty.photo.res.filter.portrait")
          || TextUtils.equals(res.getResId(), "editor.beauty.photo.res.filter.sweet")) {
        resDeleteImg.setEnabled(false);
        resDeleteImg.setAlpha(0.3f);
      }
      resImg.setImageDrawable(res.getResources().getDrawable(res.getIconRes()));
      resTitle.setText(res.getTitle());
      viewHolder.getItemView().setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          FilterInfoActivity
              .startWithZipPath(viewHolder.getItemView().getContext(),
                  ((FilterEntity) theItem).getPath(), enterFromHome);
        }
      });
      deleteAction = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          ConfirmDialog dialog = new ConfirmDialog(resImg.getContext());
          dialog.setTitle(R.string.dialog_title);
          dialog.setMessage(R.string.local_delete_tips);
          dialog.setNegativeButton(R.string.dialog_btn_no, null);
          dialog.setPositiveButton(R.string.dialog_btn_yes, new Mapper() {
            @Override
            public Object invoke(Object o) {
              return handleConfirm((View) o);
            }

            public kotlin.Unit handleConfirm(View v) {
              // Same stale-position guard as the sticker branch: a position past the current end
              // ends the confirm without deleting.
              if (position > (items.size() - 1)) {
                return null;
              }
              removeItem(position);
              notifyDataSetChanged();
              new File(((FilterEntity) theItem).getPath()).delete();
              DbHelper.getInstance().getDaoSession().getFilterDao()
                  .delete((FilterEntity) theItem);
              EventBus.getDefault().post(
                  new ResChangeEvent(LocalResManager.ResType.FILTER,
                      ((FilterEntity) theItem).getResId()));
              String id = ((FilterEntity) theItem).getResId();
              // Same tracking event as stickers, with the kind set to filters.
              EventTracker.event("shop_manage_delete_c")
                  .param("eb_key1", "filters")
                  .param("eb_key2", id)
                  .send();
              return null;
            }
          });
          dialog.show();
        }
      };
    } else if (theItem instanceof TemplateEntity) {
      // Templates have no built-in check, so their delete button stays enabled from the reset
      // above.
      final TemplateEntity templateEntity = (TemplateEntity) theItem;
      LocalTemplate res = templateEntity.getRes();
      if (res == null || !res.isValid()) {
        return;
      }
      resImg.setImageDrawable(res.getResources().getDrawable(res.getIconRes()));
      resTitle.setText(res.getTitle());
      viewHolder.getItemView().setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          TemplateInfoActivity
              .startWithPath(viewHolder.getItemView().getContext(), templateEntity.getPath(),
                  enterFromHome);
        }
      });
      deleteAction = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          ConfirmDialog dialog = new ConfirmDialog(resImg.getContext());
          dialog.setTitle(R.string.dialog_title);
          dialog.setMessage(R.string.local_delete_tips);
          dialog.setNegativeButton(R.string.dialog_btn_no, null);
          dialog.setPositiveButton(R.string.dialog_btn_yes, new Mapper() {
            @Override
            public Object invoke(Object o) {
              return handleConfirm((View) o);
            }

            public kotlin.Unit handleConfirm(View v) {
              // Same stale-position guard as the other branches.
              if (position > (items.size() - 1)) {
                return null;
              }
              removeItem(position);
              notifyDataSetChanged();
              new File(((TemplateEntity) theItem).getPath()).delete();
              DbHelper.getInstance().getDaoSession().getTemplateDao()
                  .delete((TemplateEntity) theItem);
              EventBus.getDefault().post(
                  new ResChangeEvent(LocalResManager.ResType.TEMPLATE,
                      ((TemplateEntity) theItem).getResId()));
              String id = ((TemplateEntity) theItem).getResId();
              EventTracker.event("shop_manage_delete_c")
                  .param("eb_key1", "templates")
                  .param("eb_key2", id)
                  .send();
              return null;
            }
          });
          dialog.show();
        }
      };
    }
    // Attached last, so each valid item's branch listener replaces the one the recycled row
    // carried.
    resDeleteImg.setOnClickListener(deleteAction);
  }
}
