/*
 * Creates one StorePageContentView per CategoryGroupBean when the ViewPager asks for a page, adds
 * it to the container, and removes it on destroy. The returned page is itself the key, matched by
 * identity in isViewFromObject. setData swaps in a new group list and tells the pager to rebuild.
 */
package unnamed;

import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.almevio.module.store.bean.CategoryGroupBean;
import com.almevio.module.store.view.StorePageContentView;

import java.util.List;

/**
 * The store's pages, one per category group, titled with the group's name.
 */
public class StorePagerAdapter extends PagerAdapter {
    private List<CategoryGroupBean> groups;

    public void setData(List<CategoryGroupBean> groups) {
        this.groups = groups;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list before setData counts as zero pages, so the pager never calls the methods
        // that index groups directly.
        return groups == null ? 0 : groups.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return groups.get(position).name;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        StorePageContentView page = new StorePageContentView(container.getContext(), groups.get(position));
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }
}
