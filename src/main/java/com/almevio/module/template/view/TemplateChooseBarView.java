/*
 * Shows a horizontal strip of template icons filtered by photo count, and reports the chosen
 * template to a single listener. setTemplateCount builds a fresh adapter from LocalResManager's
 * installed templates, then calls select(), which looks the package up by name and calls
 * onItemClick. A selection made in code therefore takes the same path as a tap: mark the position,
 * redraw the list, notify the listener. The adapter's selectedPosition is the state that bindItem
 * reads, and recyclerView must be set by onFinishInflate before setTemplateCount runs.
 */
package com.almevio.module.template.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.almevio.camera.R;
import com.almevio.db.TemplateEntity;
import com.almevio.module.edit.view.base.BaseBarView;
import com.almevio.module.store.LocalResManager;
import com.almevio.module.template.bean.TemplatePackageDataBean;

import java.util.ArrayList;
import java.util.List;

import unnamed.BaseItemAdapter;
import unnamed.LocalTemplate;
import unnamed.ViewHolder;

/**
 * The installed templates that take the number of photos being edited, by their icons. Picking
 * one, or being given one by name, reports it to the listener.
 */
public class TemplateChooseBarView extends BaseBarView implements BaseItemAdapter.OnItemClickListener {

    public interface OnTemplateSelectedListener {
        void onTemplateSelected(TemplatePackageDataBean templatePackage);
    }

    private RecyclerView recyclerView;
    private TemplateAdapter adapter;
    private OnTemplateSelectedListener listener;

    public TemplateChooseBarView(Context context) {
        this(context, null);
    }

    public TemplateChooseBarView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TemplateChooseBarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // recyclerView is set only here, and both setTemplateCount and select use it, so those
        // calls need the view to be inflated first.
        recyclerView = findViewById(R.id.template_bar_rv);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
    }

    @Override
    protected int getEditFun() {
        return R.id.template_choose_bar;
    }

    public void setOnTemplateSelectedListener(OnTemplateSelectedListener listener) {
        this.listener = listener;
    }

    /**
     * Lists the installed templates for photoCount photos and selects selectedPkg, if listed.
     */
    public void setTemplateCount(int photoCount, @Nullable String selectedPkg) {
        // The list is rebuilt on each call and keeps only templates whose photo count equals
        // photoCount exactly; with photoCount 3, a 2-photo template is left out, and the list can
        // end up empty.
        List<TemplatePackageDataBean> templates = new ArrayList<>();
        for (TemplateEntity entity : LocalResManager.getInstance().getTemplates()) {
            LocalTemplate template = entity.getRes();
            if (template.getPhotoCount() == photoCount) {
                templates.add(new TemplatePackageDataBean(template));
            }
        }
        // A new adapter replaces the old one, so selectedPosition starts at -1 again and any
        // earlier selection is dropped.
        adapter = new TemplateAdapter(getContext(), templates);
        adapter.setOnItemClickListener(this);
        recyclerView.setAdapter(adapter);
        // When selectedPkg is not in the list, nothing is selected and the listener is not called.
        select(selectedPkg);
    }

    @Override
    public void setEnterFuncData(String funcData) {
        super.setEnterFuncData(funcData);
        // A null or empty funcData keeps the current selection.
        if (!TextUtils.isEmpty(funcData)) {
            select(funcData);
        }
    }

    private void select(String packageName) {
        // Before the first setTemplateCount there is no adapter, so a name passed in earlier is
        // ignored.
        if (adapter == null) {
            return;
        }
        for (int i = 0; i < adapter.getItemCount(); i++) {
            // Only the first item whose package name matches is selected.
            if (TextUtils.equals(adapter.getItem(i).packageName, packageName)) {
                // The null view is never read by onItemClick; going through it means the listener
                // hears selections made in code as well as taps.
                onItemClick(null, i);
                recyclerView.scrollToPosition(i);
                return;
            }
        }
    }

    @Override
    public void onItemClick(View view, int position) {
        TemplatePackageDataBean template = adapter.getItem(position);
        // A null item is ignored and the current selection stays as it was.
        if (template == null) {
            return;
        }
        adapter.selectedPosition = position;
        // The whole list is redrawn so that both the previously selected item and the new one
        // update their selected state.
        adapter.notifyDataSetChanged();
        if (listener != null) {
            listener.onTemplateSelected(template);
        }
    }

    static class TemplateAdapter extends BaseItemAdapter<TemplatePackageDataBean> {

        /**
         * An index into the adapter's items; -1 means nothing is selected.
         */
        int selectedPosition = -1;

        TemplateAdapter(Context context, List<TemplatePackageDataBean> items) {
            super(context, items);
        }

        @Override
        protected int getItemLayout(int viewType) {
            return R.layout.item_rv_template_bar;
        }

        @Override
        public void bindItem(ViewHolder holder, int position, TemplatePackageDataBean item) {
            // The icon is loaded from the template's own Resources, not the app's.
            LocalTemplate template = item.sizeInfo.getTemplateConfig();
            ImageView imageView = holder.getView(R.id.item_img);
            try {
                imageView.setImageDrawable(template.getResources().getDrawable(template.getIconRes()));
            } catch (Exception e) {
                // Any failure while loading the template icon falls back to the default photo
                // icon.
                imageView.setImageResource(R.drawable.icon_photo_default);
            }
            // The selected state goes on the item view, where the item layout can use it for
            // styling.
            holder.itemView.setSelected(position == selectedPosition);
        }
    }
}
