/*
 * Builds one greenDAO session over an opened database. Each of the three DAOs gets its own
 * DaoConfig with a session-wide identity scope, is built against this session, and is registered
 * under its entity class so the session's generic entity calls reach it. The getters hand out
 * those same instances for the session's whole life.
 */
package com.almevio.db;

import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

public class DaoSession extends AbstractDaoSession {

    private final StickerDao stickerDao;
    private final FilterDao filterDao;
    private final TemplateDao templateDao;

    public DaoSession(Database db) {
        super(db);

        DaoConfig stickerDaoConfig = new DaoConfig(db, StickerDao.class);
        // With the session identity scope, loading the same row twice through this session returns
        // the same cached entity object, so the res that object opened lazily is reused as well.
        stickerDaoConfig.initIdentityScope(IdentityScopeType.Session);
        DaoConfig filterDaoConfig = new DaoConfig(db, FilterDao.class);
        filterDaoConfig.initIdentityScope(IdentityScopeType.Session);
        DaoConfig templateDaoConfig = new DaoConfig(db, TemplateDao.class);
        templateDaoConfig.initIdentityScope(IdentityScopeType.Session);

        stickerDao = new StickerDao(stickerDaoConfig, this);
        filterDao = new FilterDao(filterDaoConfig, this);
        templateDao = new TemplateDao(templateDaoConfig, this);

        registerDao(StickerEntity.class, stickerDao);
        registerDao(FilterEntity.class, filterDao);
        registerDao(TemplateEntity.class, templateDao);
    }

    public StickerDao getStickerDao() {
        return stickerDao;
    }

    public FilterDao getFilterDao() {
        return filterDao;
    }

    public TemplateDao getTemplateDao() {
        return templateDao;
    }
}
