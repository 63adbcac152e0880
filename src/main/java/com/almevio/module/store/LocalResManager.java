/*
 * Keeps a database catalogue of locally stored stickers, filters and templates, one row per item
 * with path, resource id, version and sort index. addResource wraps the path in a resource item
 * and rejects it if invalid. It then deletes any rows with the same id, appends a new row after
 * the highest index and posts an ADD event on the default EventBus. The delete methods remove one
 * row and post DELETE. Lookups return the first row for an id, and the list getters return rows in
 * index order, minus those whose resource is not valid.
 */
package com.almevio.module.store;

import android.support.annotation.WorkerThread;

import com.almevio.db.DbHelper;
import com.almevio.db.FilterDao;
import com.almevio.db.FilterEntity;
import com.almevio.db.StickerDao;
import com.almevio.db.StickerEntity;
import com.almevio.db.TemplateDao;
import com.almevio.db.TemplateEntity;

import org.greenrobot.eventbus.EventBus;

import java.util.Iterator;
import java.util.List;

import unnamed.EditResourceConfig;
import unnamed.FilterPluginInfo;
import unnamed.LocalTemplate;
import unnamed.ResourceItem;

public class LocalResManager {

    private static LocalResManager instance;

    /**
     * Lazily created singleton; synchronized so concurrent first calls still create only one
     * instance.
     */
    public static synchronized LocalResManager getInstance() {
        if (instance == null) {
            instance = new LocalResManager();
        }

        return instance;
    }

    /**
     * Synchronized on the manager, so two adds cannot interleave their delete, index and save
     * steps. Returns false only when the resource item built from the path is invalid, and then
     * touches nothing. A resType matching no branch, such as null, leaves resourceItem null, saves
     * nothing, posts nothing and still returns true.
     */
    @WorkerThread
    public synchronized boolean addResource(ResType resType, String path) {
        ResourceItem resourceItem = null;

        // 如果已存在则先删除
        // 排序号重置成最大
        // 版本号重置

        if (resType == ResType.STICKER) {
            // The item built from the path supplies the resource id and version stored in the row,
            // and its isValid check gates the insert.
            resourceItem = new EditResourceConfig(path);
            if (!resourceItem.isValid()) {
                return false;
            }

            StickerDao dao = DbHelper.getInstance().getDaoSession().getStickerDao();
            // Old rows are removed before the index is computed, so re-adding an existing id moves
            // it to the end of the order with the new version.
            List<StickerEntity> oldStickers = dao.queryBuilder().where(StickerDao.Properties.ResId.eq(resourceItem.getResId())).list();
            if (oldStickers != null && oldStickers.size() > 0) {
                for (StickerEntity oldSticker : oldStickers) {
                    // Each deleteSticker call posts its own DELETE event, so listeners see DELETE
                    // for every old row before the ADD below.
                    deleteSticker(oldSticker);
                }
            }

            // The count is only a fallback for an empty table, where it is 0. Otherwise the index
            // is the highest stored index plus one: stored indexes 0, 3, 7 give 8, not the count
            // of 3.
            int index = (int) dao.count();
            List<StickerEntity> stickers = dao.queryBuilder().orderAsc(StickerDao.Properties.Index).list();
            if (stickers != null && stickers.size() > 0) {
                // The list is sorted ascending by index, so its last element holds the maximum.
                index = stickers.get(stickers.size() - 1).getIndex() + 1;
            }

            StickerEntity sticker = new StickerEntity();
            sticker.setIndex(index);
            sticker.setPath(path);
            sticker.setResId(resourceItem.getResId());
            sticker.setVersion(resourceItem.getVersion());
            dao.save(sticker);
        } else if (resType == ResType.FILTER) {
            resourceItem = new FilterPluginInfo(path);
            if (!resourceItem.isValid()) {
                return false;
            }

            FilterDao dao = DbHelper.getInstance().getDaoSession().getFilterDao();
            List<FilterEntity> oldFilters = dao.queryBuilder().where(FilterDao.Properties.ResId.eq(resourceItem.getResId())).list();
            if (oldFilters != null && oldFilters.size() > 0) {
                for (FilterEntity oldFilter : oldFilters) {
                    deleteFilter(oldFilter);
                }
            }

            int index = (int) dao.count();
            List<FilterEntity> filters = dao.queryBuilder().orderAsc(FilterDao.Properties.Index).list();
            if (filters != null && filters.size() > 0) {
                index = filters.get(filters.size() - 1).getIndex() + 1;
            }

            FilterEntity filter = new FilterEntity();
            filter.setIndex(index);
            filter.setPath(path);
            filter.setResId(resourceItem.getResId());
            filter.setVersion(resourceItem.getVersion());
            dao.save(filter);
        } else if (resType == ResType.TEMPLATE) {
            resourceItem = new LocalTemplate(path);
            if (!resourceItem.isValid()) {
                return false;
            }

            TemplateDao dao = DbHelper.getInstance().getDaoSession().getTemplateDao();
            List<TemplateEntity> oldTemplates = dao.queryBuilder().where(TemplateDao.Properties.ResId.eq(resourceItem.getResId())).list();
            if (oldTemplates != null && oldTemplates.size() > 0) {
                for (TemplateEntity oldTemplate : oldTemplates) {
                    deleteTemplate(oldTemplate);
                }
            }

            int index = (int) dao.count();
            List<TemplateEntity> templates = dao.queryBuilder().orderAsc(TemplateDao.Properties.Index).list();
            if (templates != null && templates.size() > 0) {
                index = templates.get(templates.size() - 1).getIndex() + 1;
            }

            TemplateEntity template = new TemplateEntity();
            template.setIndex(index);
            template.setPath(path);
            template.setResId(resourceItem.getResId());
            template.setVersion(resourceItem.getVersion());
            dao.save(template);
        }

        // Posted after the save, so ADD listeners can already find the new row.
        if (resourceItem != null) {
            OnStoreResEvent event = new OnStoreResEvent(OnStoreResEvent.EventType.ADD, resType, resourceItem.getResId());
            EventBus.getDefault().post(event);
        }

        return true;
    }

    /**
     * Null returns false with no event. Otherwise the row is deleted and a DELETE event carrying
     * its resource id is posted.
     */
    public boolean deleteSticker(StickerEntity sticker) {
        if (sticker == null) {
            return false;
        }

        StickerDao dao = DbHelper.getInstance().getDaoSession().getStickerDao();
        dao.delete(sticker);

        OnStoreResEvent event = new OnStoreResEvent(OnStoreResEvent.EventType.DELETE, ResType.STICKER, sticker.getResId());
        EventBus.getDefault().post(event);

        return true;
    }

    public boolean deleteFilter(FilterEntity filter) {
        if (filter == null) {
            return false;
        }

        FilterDao dao = DbHelper.getInstance().getDaoSession().getFilterDao();
        dao.delete(filter);

        OnStoreResEvent event = new OnStoreResEvent(OnStoreResEvent.EventType.DELETE, ResType.FILTER, filter.getResId());
        EventBus.getDefault().post(event);

        return true;
    }

    public boolean deleteTemplate(TemplateEntity template) {
        if (template == null) {
            return false;
        }

        TemplateDao dao = DbHelper.getInstance().getDaoSession().getTemplateDao();
        dao.delete(template);

        OnStoreResEvent event = new OnStoreResEvent(OnStoreResEvent.EventType.DELETE, ResType.TEMPLATE, template.getResId());
        EventBus.getDefault().post(event);

        return true;
    }

    /**
     * Returns the first row matching the id, or null if none. addResource deletes older rows for
     * an id before inserting, so normally there is at most one.
     */
    public StickerEntity findSticker(String resId) {
        StickerDao dao = DbHelper.getInstance().getDaoSession().getStickerDao();
        List<StickerEntity> stickers = dao.queryBuilder().where(StickerDao.Properties.ResId.eq(resId)).list();
        if (stickers != null && stickers.size() > 0) {
            return stickers.get(0);
        }

        return null;
    }

    public FilterEntity findFilter(String resId) {
        FilterDao dao = DbHelper.getInstance().getDaoSession().getFilterDao();
        List<FilterEntity> filters = dao.queryBuilder().where(FilterDao.Properties.ResId.eq(resId)).list();
        if (filters != null && filters.size() > 0) {
            return filters.get(0);
        }

        return null;
    }

    public TemplateEntity findTemplate(String resId) {
        TemplateDao dao = DbHelper.getInstance().getDaoSession().getTemplateDao();
        List<TemplateEntity> templates = dao.queryBuilder().where(TemplateDao.Properties.ResId.eq(resId)).list();
        if (templates != null && templates.size() > 0) {
            return templates.get(0);
        }

        return null;
    }

    /**
     * Rows come back in ascending index order, which is the order addResource assigns at the end.
     */
    public List<StickerEntity> getStickers() {
        StickerDao dao = DbHelper.getInstance().getDaoSession().getStickerDao();
        List<StickerEntity> stickers = dao.queryBuilder().orderAsc(StickerDao.Properties.Index).list();
        Iterator<StickerEntity> it = stickers.iterator();
        while (it.hasNext()) {
            StickerEntity item = it.next();
            // Invalid entries are removed only from the returned list; their database rows remain
            // and still count toward the next index.
            if (!item.getRes().isValid()) {
                it.remove();
            }
        }

        return stickers;
    }

    public List<FilterEntity> getFilters() {
        FilterDao dao = DbHelper.getInstance().getDaoSession().getFilterDao();
        List<FilterEntity> filters = dao.queryBuilder().orderAsc(FilterDao.Properties.Index).list();
        Iterator<FilterEntity> it = filters.iterator();
        while (it.hasNext()) {
            FilterEntity item = it.next();
            if (!item.getRes().isValid()) {
                it.remove();
            }
        }

        return filters;
    }

    public List<TemplateEntity> getTemplates() {
        TemplateDao dao = DbHelper.getInstance().getDaoSession().getTemplateDao();
        List<TemplateEntity> templates = dao.queryBuilder().orderAsc(TemplateDao.Properties.Index).list();
        Iterator<TemplateEntity> it = templates.iterator();
        while (it.hasNext()) {
            TemplateEntity item = it.next();
            if (!item.getRes().isValid()) {
                it.remove();
            }
        }

        return templates;
    }

    /**
     * Selects which of the three tables addResource works on and is carried in every store event.
     */
    public enum ResType {
        STICKER,
        FILTER,
        TEMPLATE
    }

}
