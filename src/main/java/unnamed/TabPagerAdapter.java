/*
 * Serves a fixed list of GalleryFragment instances to a FragmentPagerAdapter. Each tab is named
 * from its fragment's type: type 1 gets the albums string and any other type gets the photos
 * string. updateMedia passes a change on to every fragment in the list, in list order.
 */
package unnamed;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.almevio.camera.R;
import com.almevio.module.edit.bean.MediaBean;
import com.almevio.module.gallery.view.GalleryFragment;

import java.util.List;

/**
 * The gallery's tabs, one GalleryFragment each, titled by the fragment's type (photos or
 * folders).
 */
public class TabPagerAdapter extends FragmentPagerAdapter {
    private final Context context;
    private final List<GalleryFragment> fragments;

    public TabPagerAdapter(FragmentManager manager, Context context, List<GalleryFragment> fragments) {
        super(manager);
        this.context = context;
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        // Returns the instance already held in the list rather than creating a new one. The list
        // must not be null, since getCount reads its size directly.
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return context.getString(fragments.get(position).getType() == 1
                ? R.string.gallery_tab_albums : R.string.gallery_tab_photos);
    }

    /**
     * Hands a changed pick (null: all) to every tab.
     */
    public void updateMedia(@Nullable MediaBean media) {
        for (GalleryFragment fragment : fragments) {
            fragment.updateMedia(media);
        }
    }
}
