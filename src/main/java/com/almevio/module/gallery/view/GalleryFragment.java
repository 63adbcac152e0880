/*
 * Shows one page of the photo picker as a RecyclerView, with the adapter chosen once from the type
 * argument in onCreateView. Each onResume reloads the data. A background task queries
 * MediaRepository, then the main thread replaces the shared media and folders lists and notifies
 * the adapter, so those lists change only on the main thread. Taps go to the listener set by
 * setListener. Each photo's pick badge is worked out on every bind from the hosting
 * AlbumActivity's current selection.
 */
package com.almevio.module.gallery.view;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.almevio.camera.R;
import com.almevio.module.edit.bean.MediaBean;
import com.almevio.module.edit.bean.MediaItem;
import com.almevio.module.gallery.controller.AlbumActivity;
import com.bumptech.glide.Glide;
import com.quaberio.utils.ThreadUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import unnamed.MediaRepository;

/**
 * One gallery page: type 0 is a grid of photos (all of them, or one folder's), type 1 the list of
 * folders. In the collage and template modes a picked photo shows how often it was picked.
 */
public class GalleryFragment extends Fragment {

    /**
     * Receives taps from the page; clicks are dropped while no listener has been set.
     */
    public interface GalleryFragmentListener {
        void onFolderSelected(MediaItem folder);

        /**
         * loadOrigin is true when the page has no folder path, and currentID is the tapped item's
         * adapter position.
         */
        void onMediaItemClick(MediaBean media, boolean loadOrigin, int currentID);
    }

    private GalleryFragmentListener listener;
    private int type;
    private String folderPath;
    /**
     * The list for the other page type stays empty, because load fills it with an empty list; both
     * adapters read these lists by position.
     */
    private final List<MediaBean> media = new ArrayList<>();
    private final List<MediaItem> folders = new ArrayList<>();
    /**
     * Null until onCreateView runs, which is why load and updateMedia check it before notifying.
     */
    private RecyclerView.Adapter adapter;

    /**
     * The type and folder travel in the arguments Bundle, so a fragment the system recreates reads
     * the same values back in onCreateView.
     */
    public static GalleryFragment newInstance(int type, @Nullable String folderPath) {
        GalleryFragment fragment = new GalleryFragment();
        Bundle args = new Bundle();
        args.putInt("type", type);
        args.putString("folder_path", folderPath);
        fragment.setArguments(args);
        return fragment;
    }

    public void setListener(GalleryFragmentListener listener) {
        this.listener = listener;
    }

    public int getType() {
        // Falls back to type 0, the photo grid, when no arguments were set.
        return getArguments() == null ? 0 : getArguments().getInt("type");
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        type = getType();
        folderPath = getArguments() == null ? null : getArguments().getString("folder_path");
        RecyclerView recyclerView = (RecyclerView) inflater.inflate(R.layout.fragment_gallery, container, false);
        // Folders show as a one-column list, photos as a four-column grid.
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), type == 1 ? 1 : 4));
        adapter = type == 1 ? new FolderAdapter() : new MediaAdapter();
        recyclerView.setAdapter(adapter);
        return recyclerView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Loading on every resume lets photos added while the page was hidden appear when it comes
        // back.
        load();
    }

    /**
     * Reads the photos or folders off the main thread and shows them.
     */
    private void load() {
        // The application context is taken here on the main thread, so the background query holds
        // no reference to the fragment's activity.
        final android.content.Context context = getContext().getApplicationContext();
        ThreadUtils.runInBackground(new Runnable() {
            @Override
            public void run() {
                // Only the list for this page's type is queried; the other becomes an empty list,
                // so the clear below leaves it empty.
                final List<MediaBean> loadedMedia = type == 1 ? Collections.<MediaBean>emptyList()
                        : MediaRepository.queryMedia(context, folderPath);
                final List<MediaItem> loadedFolders = type == 1 ? MediaRepository.queryFolders(context)
                        : Collections.<MediaItem>emptyList();
                ThreadUtils.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        // Swapping the contents here, on the main thread, means the adapters never
                        // see the lists change between layout passes.
                        media.clear();
                        media.addAll(loadedMedia);
                        folders.clear();
                        folders.addAll(loadedFolders);
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                });
            }
        });
    }

    /**
     * Redraws the pick marks of this photo, or of all photos when it is null.
     */
    public void updateMedia(@Nullable MediaBean bean) {
        // Folder pages show no pick marks, so there is nothing to redraw.
        if (adapter == null || type == 1) {
            return;
        }
        if (bean == null) {
            adapter.notifyDataSetChanged();
            return;
        }
        // Every position whose bean equals the given one is refreshed, not only the first, and
        // only those rows run pickCount again.
        for (int i = 0; i < media.size(); i++) {
            if (media.get(i).equals(bean)) {
                adapter.notifyItemChanged(i);
            }
        }
    }

    /**
     * Counts how often this photo appears in the activity's selection using equals, so a photo
     * picked twice gives 2. Outside AlbumActivity, or outside the collage and template modes, it
     * returns 0 and the badge stays hidden.
     */
    private int pickCount(MediaBean bean) {
        if (!(getActivity() instanceof AlbumActivity)) {
            return 0;
        }
        AlbumActivity album = (AlbumActivity) getActivity();
        if (!album.isCollageMode() && !album.isTemplateMode()) {
            return 0;
        }
        int count = 0;
        for (MediaBean picked : album.getSelectedMedia()) {
            if (bean.equals(picked)) {
                count++;
            }
        }
        return count;
    }

    /**
     * Binds photo cells. RecyclerView.ViewHolder is abstract, so an empty anonymous subclass is
     * used, and views are looked up by id on each bind.
     */
    private class MediaAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_gallery_media, parent, false)) {
            };
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
            final MediaBean bean = media.get(position);
            ImageView image = holder.itemView.findViewById(R.id.iv_media);
            // dontAnimate stops a recycled cell from fading between its old and new picture.
            Glide.with(image.getContext()).load(bean.uri).placeholder(R.drawable.icon_photo_default)
                    .dontAnimate().into(image);
            TextView count = holder.itemView.findViewById(R.id.tv_pick_count);
            int picked = pickCount(bean);
            count.setVisibility(picked > 0 ? View.VISIBLE : View.GONE);
            // The text is set even when hidden, so a recycled cell never keeps a stale count.
            count.setText(String.valueOf(picked));
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read at click time rather than captured at bind, because the
                    // item may have moved since; NO_POSITION means the row is being removed or the
                    // data was just replaced.
                    int pos = holder.getAdapterPosition();
                    if (listener != null && pos != RecyclerView.NO_POSITION) {
                        listener.onMediaItemClick(media.get(pos), folderPath == null, pos);
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return media.size();
        }
    }

    /**
     * Binds one row per folder, with a cover taken from the folder's media and the folder's title.
     */
    private class FolderAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_gallery_folder, parent, false)) {
            };
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
            MediaItem folder = folders.get(position);
            ImageView cover = holder.itemView.findViewById(R.id.iv_folder_cover);
            Glide.with(cover.getContext()).load(folder.getMedia().uri).placeholder(R.drawable.icon_photo_default)
                    .dontAnimate().into(cover);
            ((TextView) holder.itemView.findViewById(R.id.tv_folder_name)).setText(folder.getTitle());
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int pos = holder.getAdapterPosition();
                    if (listener != null && pos != RecyclerView.NO_POSITION) {
                        listener.onFolderSelected(folders.get(pos));
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return folders.size();
        }
    }
}
