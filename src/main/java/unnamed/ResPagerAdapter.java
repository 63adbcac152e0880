/*
 * Builds one LocalPageContentView per section when the ViewPager asks for a page, adds it to the
 * container, and removes it again on destroy. The page view is itself the key object, so
 * isViewFromObject matches by identity. setData replaces the whole section list and tells the
 * pager to refresh; until it is called the pager has no pages.
 */
package unnamed;

import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.almevio.module.store.bean.SectionBean;
import com.almevio.module.store.view.LocalPageContentView;

import java.util.List;

/**
 * The pages of the installed-packs screen, one per kind of pack, titled with the section title.
 */
public class ResPagerAdapter extends PagerAdapter {
    private final boolean enterFromHome;
    private List<SectionBean> sections;

    public ResPagerAdapter(boolean enterFromHome) {
        this.enterFromHome = enterFromHome;
    }

    public void setData(List<SectionBean> sections) {
        this.sections = sections;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list before setData counts as zero pages, so the pager never reaches the methods
        // below, which index sections directly.
        return sections == null ? 0 : sections.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return sections.get(position).title;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        LocalPageContentView page = new LocalPageContentView(container.getContext(), sections.get(position), enterFromHome);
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
