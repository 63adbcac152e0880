/*
 * Shows the locally stored stickers, filters and templates as three tabs of a pager, with one
 * section per resource kind, and writes each section's current order back to the database when the
 * screen pauses. initData reads the launch extras and fills resGroups from LocalResManager.
 * initViews then hands that same list to the ResPagerAdapter, so onCreate must call them in that
 * order. onPause walks the sections on a background thread, stores each entry's position as its
 * index, and posts a ResChangeEvent for each kind whose order changed. The screen listens for
 * CloseEvent between onCreate and onDestroy, and start builds the intent that initData expects.
 */
package com.almevio.module.store.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.almevio.camera.R;
import com.almevio.db.DbHelper;
import com.almevio.db.FilterDao;
import com.almevio.db.FilterEntity;
import com.almevio.db.StickerDao;
import com.almevio.db.StickerEntity;
import com.almevio.db.TemplateDao;
import com.almevio.db.TemplateEntity;
import com.almevio.module.store.LocalResManager;
import com.almevio.module.store.bean.SectionBean;
import com.almevio.module.store.view.TabPageIndicator;
import com.quaberio.base.OneActivity;
import com.quaberio.utils.DensityUtils;
import com.quaberio.utils.ThreadUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import unnamed.CloseEvent;
import unnamed.BaseEventTracker;
import unnamed.ResChangeEvent;
import unnamed.ResPagerAdapter;

public class ResLocalManageActivity extends OneActivity {
    private ImageView backImg;
    private TabPageIndicator pageIndicator;
    private ViewPager viewPager;
    /**
     * When true, it is passed to the adapter and makes onEvent ignore CloseEvent.
     */
    private boolean enterFromHome;
    /**
     * Page index to open first, taken from a ResType ordinal and 0 by default; out-of-range values
     * leave the pager on its first page.
     */
    private int resType;

    /**
     * Built in the instance initializer, so it is never null; initData fills it once in the order
     * stickers, filters, templates, and page positions follow that order.
     */
    private List<SectionBean> resGroups;

    {
        resGroups = new ArrayList<>();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_local_res_manager);
        // initData must come first, because the adapter and the resType checks in initViews read
        // resGroups and resType.
        initData();
        initViews();
        // Paired with the unregister call in onDestroy; CloseEvent is delivered only while the
        // screen is registered.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Persist the current ordering of each section and notify when it changed
        ThreadUtils.runInBackground(new Runnable() {
            @Override
            public void run() {
                for (int index = 0; index < resGroups.size(); index++) {
                    SectionBean section = resGroups.get(index);
                    // Sections are matched by their titles, the same strings initData gives them.
                    if (section.entries != null && TextUtils.equals(section.title, getString(R.string.manage_tab_title_sticker))) {
                        boolean update = false;
                        StickerDao stickerDao = DbHelper.getInstance().getDaoSession().getStickerDao();
                        for (int j = 0; j < section.entries.size(); j++) {
                            StickerEntity entity = (StickerEntity) section.entries.get(j);
                            // Every entry is saved whether or not it moved, and update only
                            // decides if the event is posted. For example, stored indices 0, 2, 1
                            // become 0, 1, 2, and update turns true at j = 1.
                            if (entity.getIndex() != j) {
                                update = true;
                            }
                            entity.setIndex(j);
                            stickerDao.save(entity);
                        }

                        if (update) {
                            // Posted at most once per kind on each pause, and only when at least
                            // one index differed.
                            EventBus.getDefault().post(new ResChangeEvent(LocalResManager.ResType.STICKER));
                        }
                    } else if (section.entries != null && TextUtils.equals(section.title, getString(R.string.manage_tab_title_filter))) {
                        boolean update = false;
                        FilterDao filterDao = DbHelper.getInstance().getDaoSession().getFilterDao();
                        for (int j = 0; j < section.entries.size(); j++) {
                            FilterEntity entity = (FilterEntity) section.entries.get(j);
                            if (entity.getIndex() != j) {
                                update = true;
                            }
                            entity.setIndex(j);
                            filterDao.save(entity);
                        }

                        if (update) {
                            EventBus.getDefault().post(new ResChangeEvent(LocalResManager.ResType.FILTER));
                        }
                    } else if (section.entries != null && TextUtils.equals(section.title, getString(R.string.manage_tab_title_template))) {
                        boolean update = false;
                        TemplateDao templateDao = DbHelper.getInstance().getDaoSession().getTemplateDao();
                        for (int j = 0; j < section.entries.size(); j++) {
                            TemplateEntity entity = (TemplateEntity) section.entries.get(j);
                            if (entity.getIndex() != j) {
                                update = true;
                            }
                            entity.setIndex(j);
                            templateDao.save(entity);
                        }

                        if (update) {
                            EventBus.getDefault().post(new ResChangeEvent(LocalResManager.ResType.TEMPLATE));
                        }
                    }

                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    private void initViews() {
        backImg = findViewById(R.id.back_img);
        backImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        pageIndicator = findViewById(R.id.page_indicator);
        viewPager = findViewById(R.id.view_pager);
        ResPagerAdapter adapter = new ResPagerAdapter(enterFromHome);
        adapter.setData(resGroups);
        viewPager.setAdapter(adapter);

        pageIndicator.setViewPager(viewPager);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Ignores positions outside the three sections built in initData.
                if (position < 0 || position >= resGroups.size()) {
                    return;
                }
                reportTab(resGroups.get(position).title);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // A tab opened through the initial setCurrentItem(0) is not reported by onPageSelected,
        // which fires only on selection changes, so the first tab is reported here. get(0) cannot
        // fail because initData always adds three sections.
        if (resType == 0 ) {
            reportTab(resGroups.get(0).title);
        }
        if (resType >= 0 && resType < resGroups.size()) {
            // Posting defers the page switch until initViews and styleIndicator have finished.
            // Since 0 is already the current page, it only moves the pager for 1 or 2.
            pageIndicator.post(new Runnable() {
                @Override
                public void run() {
                    viewPager.setCurrentItem(resType);
                }
            });
        }
        styleIndicator();
    }

    private void reportTab(String key) {
        // The key is the localized tab title in lower case, so the reported value depends on the
        // device language.
        BaseEventTracker.event("shop_manage_s")
                .param("eb_key1", key.toLowerCase())
                .send();
    }

    @Override
    public String getPageName() {
        return "shop_manage";
    }

    @Subscribe
    public void onEvent(CloseEvent event) {
        // When opened from home, CloseEvent is ignored and this screen stays open.
        if (enterFromHome) {
            return;
        }
        finish();
    }

    private void styleIndicator() {
        pageIndicator.setDividerColor(Color.parseColor("#ffffff"));
        pageIndicator.setDividerPadding(10);
        pageIndicator.setIndicatorColor(Color.parseColor("#ff6671"));
        pageIndicator.setTextColorSelected(Color.parseColor("#ff6671"));
        pageIndicator.setTextColor(Color.parseColor("#666666"));
        // The 15sp size is converted to pixels for the current display density.
        pageIndicator.setTextSize(DensityUtils.spToPx(this, 15.0F));
    }

    private void initData() {
        enterFromHome = getIntent().getBooleanExtra("intent_key_enter_from_home", false);
        // A missing extra gives 0, which opens the sticker tab.
        resType = getIntent().getIntExtra("intent_key_restype", 0);
        SectionBean sectionStickers = new SectionBean();
        sectionStickers.entries = LocalResManager.getInstance().getStickers();
        sectionStickers.title = getString(R.string.manage_tab_title_sticker);
        SectionBean sectionFilters = new SectionBean();
        sectionFilters.entries = LocalResManager.getInstance().getFilters();
        sectionFilters.title = getString(R.string.manage_tab_title_filter);
        SectionBean sectionTemplate = new SectionBean();
        sectionTemplate.entries = LocalResManager.getInstance().getTemplates();
        sectionTemplate.title = getString(R.string.manage_tab_title_template);
        resGroups.add(sectionStickers);
        resGroups.add(sectionFilters);
        resGroups.add(sectionTemplate);
    }

    public static void start(Context context, LocalResManager.ResType resType, boolean enterFromHome) {
        Intent intent = new Intent(context, ResLocalManageActivity.class);
        intent.putExtra("intent_key_enter_from_home", enterFromHome);
        // A null type maps to 0, the first tab. The ordinal is used directly as the page index, so
        // it picks the intended tab only while ResType's order matches the section order set in
        // initData.
        intent.putExtra("intent_key_restype", resType == null ? 0 : resType.ordinal());
        context.startActivity(intent);
    }
}
