/*
 * Feeds a ViewPager with one page per sticker package, and the package's state sets the page's
 * form: a download button, a download progress layout, or a horizontal list of the package's
 * stickers. A tap on the button starts the download and changes the state, and the download
 * callbacks change it again. Each change goes through notifyDataSetChanged, which together with
 * getItemPosition makes the pager rebuild every page. Taps on a sticker are logged under eventTag
 * and then passed to the additive view and the item listener.
 */
package com.almevio.module.edit.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.support.v7.widget.LinearLayoutManager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.almevio.camera.R;
import com.almevio.module.camera.view.BaseRecyclerView;
import com.almevio.module.edit.bean.StickerItem;
import com.almevio.module.edit.bean.StickerPackageDataBean;
import com.almevio.module.edit.view.StickerAdditiveView;
import com.almevio.module.edit.view.StickerDownloadProcessLayout;
import com.almevio.module.store.LocalResManager;
import com.almevio.module.store.ResourceDownloader;
import com.quaberio.utils.DensityUtils;
import com.space.dlmodule.NetworkUtils;

import java.util.ArrayList;
import java.util.List;

import unnamed.BaseItemAdapter;
import unnamed.BaseEventTracker;
import unnamed.StickerPackManager;

public class StickerPagerAdapter extends PagerAdapter {
    private List<StickerPackageDataBean> stickerPackages;
    /**
     * How many of the next getItemPosition calls still answer POSITION_NONE; every
     * notifyDataSetChanged sets it to the page count.
     */
    private int pendingRefreshCount = 0;
    /**
     * Event name for sticker taps; it is read when a tap happens, so setEventTag also affects
     * pages already built.
     */
    private String eventTag = "sticker_c";
    private ItemClickListener itemClickListener;
    private StickerAdditiveView additiveView;

    /**
     * Stores the given list reference, not a copy, and rebuilds all pages; a null list gives zero
     * pages.
     */
    public void setStickerPackages(List<StickerPackageDataBean> stickerPackages) {
        this.stickerPackages = stickerPackages;
        notifyDataSetChanged();
    }

    public StickerPackageDataBean getStickerPackage(int position) {
        // Returns null for a null list or an index outside it; e.g. with three packages, position
        // 3 fails because 3 - 1 < 3, and position -1 fails too.
        if (this.stickerPackages == null ||
                this.stickerPackages.size() - 1 < position || position < 0) {
            return null;
        }
        return this.stickerPackages.get(position);
    }

    @Override
    public int getCount() {
        return stickerPackages == null ? 0 : stickerPackages.size();
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        // The list must be non-null here; with a null list getCount is zero, so the pager asks for
        // no page.
        final StickerPackageDataBean bean = this.stickerPackages.get(position);
        // The page kind follows bean.type: NO_READY gives the download button, DOWNLOADING gives
        // the progress layout, and any other value, READY, gives the sticker list.
        if (bean.type == StickerPackageDataBean.TYPE.NO_READY) {
            return createDownloadButton(container, bean);
        } else if (bean.type == StickerPackageDataBean.TYPE.DOWNLOADING) {
            return createDownloadingView(container, bean);
        } else {
            return createStickerPage(container, bean, position);
        }
    }

    /**
     * Builds a centered download button, 124 by 38 dp, on a full-size frame and adds the frame to
     * the container, since instantiateItem must attach the view it returns.
     */
    private View createDownloadButton(ViewGroup container,
                                      final StickerPackageDataBean bean) {
        final Context context = container.getContext();
        FrameLayout frameLayout = new FrameLayout(context);
        frameLayout.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        TextView textView = new TextView(context);
        textView.setBackgroundResource(R.drawable.bg_download_btn);
        textView.setText(R.string.stickers_download);
        textView.setTextSize(16);
        textView.setGravity(Gravity.CENTER);
        textView.setTextColor(Color.WHITE);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                DensityUtils.dpToPx(context, 124), DensityUtils.dpToPx(context, 38), Gravity.CENTER);
        textView.setLayoutParams(params);
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without network only a toast is shown and the bean stays NO_READY, so the button
                // remains.
                if (NetworkUtils.isNetworkAvailable(context)) {
                    ResourceDownloader.getInstance().download(
                            LocalResManager.ResType.STICKER,
                            bean.packageId,
                            bean.description,
                            null);
                    // The bean changed here is the same object held in the list, so marking it
                    // DOWNLOADING and rebuilding the pages swaps this button for the progress
                    // layout, which also receives the userTriggerDownload flag.
                    bean.type = StickerPackageDataBean.TYPE.DOWNLOADING;
                    bean.userTriggerDownload = true;
                    notifyDataSetChanged();
                } else {
                    Toast.makeText(context, R.string.download_fail, Toast.LENGTH_SHORT).show();
                }
            }
        });

        frameLayout.addView(textView);
        container.addView(frameLayout);
        return frameLayout;
    }

    /**
     * Builds the progress page for a running download, linked to it by a task id derived from
     * packageId; its listener callbacks change the bean in place and rebuild the pages.
     */
    private View createDownloadingView(ViewGroup container, final StickerPackageDataBean bean) {
        StickerDownloadProcessLayout layout = new StickerDownloadProcessLayout(container.getContext());
        layout.setTaskId(ResourceDownloader.hashOf(bean.packageId));
        layout.setUserTriggerDownload(bean.userTriggerDownload);
        layout.setDownloadListener(new StickerDownloadProcessLayout.DownloadListener() {
            @Override
            public void onStart() {
                // On onStart the bean goes back to NO_READY, so after the rebuild this position
                // shows the download button again.
                bean.type = StickerPackageDataBean.TYPE.NO_READY;
                notifyDataSetChanged();
            }

            @Override
            public void onFinish() {
                // Looks up the package by id. When found, its fields are copied into this bean,
                // the object held in the list, so the rebuilt page takes the new type; e.g. READY
                // gives the sticker list. When not found, nothing changes and the progress page
                // stays.
                StickerPackageDataBean newBean = StickerPackManager.findStickerPackage(bean.packageId);
                if (newBean != null) {
                    bean.copyFrom(newBean);
                    notifyDataSetChanged();
                }
            }
        });
        container.addView(layout, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return layout;
    }

    /**
     * Builds a horizontal list with one StickerItem per drawable of the package, all sharing the
     * package's resources, label, frame and title.
     */
    private View createStickerPage(ViewGroup container, final StickerPackageDataBean bean,
                                   int position) {
        BaseRecyclerView recyclerView = new BaseRecyclerView(container.getContext());
        final Resources resources = bean.stickerPackage.getResources();
        List<StickerItem> list = new ArrayList<>();

        int count = 0;
        for (int resId : bean.stickerPackage.getDrawables()) {
            StickerItem item = new StickerItem();
            item.resources = resources;
            item.resId = resId;
            item.labelResId = bean.stickerPackage.getLabelResId();
            item.frameResId = bean.stickerPackage.getFrameResId();
            item.title = bean.stickerPackage.getTitle();
            // position is the drawable's index in the package, counted from 0; e.g. three
            // drawables give 0, 1 and 2.
            item.position = count;
            list.add(item);
            ++count;
        }

        final StickerPackageContentAdapter<StickerItem> adapter = new StickerPackageContentAdapter<>(container.getContext(), list);
        recyclerView.setLayoutManager(new LinearLayoutManager(container.getContext(), LinearLayoutManager.HORIZONTAL, false));
        recyclerView.setAdapter(adapter);
        //noinspection unchecked
        adapter.setOnItemClickListener(new BaseItemAdapter.OnItemClickListener() {
            // This position is the tapped row in the list, and it shadows the page position of the
            // enclosing method.
            @Override
            public void onItemClick(View view, int position) {
                BaseEventTracker.event(eventTag)
                        .param("eb_key1", bean.description)
                        .param("eb_key2", position)//贴纸位置
                        .send();

                StickerItem item = adapter.getItemAt(position);
                // Both receivers are read at tap time and each is skipped when null, so either may
                // be set after the pages exist.
                if (additiveView != null) {
                    additiveView.addSticker(item);
                }
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(view, position, item);
                }
            }
        });

        container.addView(recyclerView,
                new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return recyclerView;
    }

    public void setEventTag(String tag) {
        this.eventTag = tag;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // The object is the view that instantiateItem returned, so it can be removed directly.
        container.removeView((View) object);
    }


    @Override
    public void notifyDataSetChanged() {
        // Sets getItemPosition to answer POSITION_NONE once per current page, so the pager drops
        // and recreates every page it holds instead of keeping views built for an earlier state.
        this.pendingRefreshCount = getCount();
        super.notifyDataSetChanged();
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        // Counts down from the value set in notifyDataSetChanged: with three packages, the next
        // three calls return POSITION_NONE and later calls fall back to the default answer.
        if (this.pendingRefreshCount > 0) {
            --this.pendingRefreshCount;
            return POSITION_NONE;
        }
        return super.getItemPosition(object);
    }

    /**
     * The view a tapped sticker is added to; read at tap time, so it also serves pages already
     * built.
     */
    public void setAdditiveView(StickerAdditiveView additiveView) {
        this.additiveView = additiveView;
    }

    public void setItemClickListener(ItemClickListener listener) {
        this.itemClickListener = listener;
    }

    /**
     * Receives the tapped view, its index in the page's list and the item built for it.
     */
    public interface ItemClickListener {
        void onItemClick(View view, int position, StickerItem item);
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // Each page is returned as its own key, so identity is the match.
        return view == object;
    }
}
