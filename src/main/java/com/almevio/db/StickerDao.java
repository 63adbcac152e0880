/*
 * Maps StickerEntity to the STICKER_ENTITY table for greenDAO. createTable builds the five
 * columns, bindValues writes an entity into an insert or update statement, and readEntity fills
 * one from a cursor row starting at a column offset. Column order is shared by Properties, the
 * CREATE statement, the bind indices (ordinal + 1) and the read offsets (offset + ordinal), so all
 * four change together. updateKeyAfterInsert puts the assigned row id back into the entity.
 */
package com.almevio.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

public class StickerDao extends AbstractDao<StickerEntity, Long> {

    public static final String TABLENAME = "STICKER_ENTITY";

    /**
     * Each ordinal is the column's position, and these Property objects are what greenDAO query
     * conditions use.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Index = new Property(1, int.class, "index", false, "INDEX");
        public final static Property Path = new Property(2, String.class, "path", false, "PATH");
        public final static Property ResId = new Property(3, String.class, "resId", false, "RES_ID");
        public final static Property Version = new Property(4, int.class, "version", false, "VERSION");
    }

    public StickerDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // The quotes let INDEX, an SQL keyword, be a column name. The int fields are NOT NULL
        // INTEGER and the Strings are nullable TEXT.
        db.execSQL("CREATE TABLE " + constraint + "\"STICKER_ENTITY\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," +
                "\"INDEX\" INTEGER NOT NULL ," +
                "\"PATH\" TEXT," +
                "\"RES_ID\" TEXT," +
                "\"VERSION\" INTEGER NOT NULL );");
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, StickerEntity entity) {
        // A reused statement would otherwise keep the last entity's values in the parameters that
        // a null field leaves unbound.
        stmt.clearBindings();
        Long id = entity.getId();
        // If the id is left NULL, the AUTOINCREMENT key assigns one on insert.
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getIndex());
        String path = entity.getPath();
        if (path != null) {
            stmt.bindString(3, path);
        }
        String resId = entity.getResId();
        if (resId != null) {
            stmt.bindString(4, resId);
        }
        stmt.bindLong(5, entity.getVersion());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, StickerEntity entity) {
        // This mirrors the DatabaseStatement overload for the SQLiteStatement path, and the two
        // must stay in step.
        stmt.clearBindings();
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getIndex());
        String path = entity.getPath();
        if (path != null) {
            stmt.bindString(3, path);
        }
        String resId = entity.getResId();
        if (resId != null) {
            stmt.bindString(4, resId);
        }
        stmt.bindLong(5, entity.getVersion());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // A NULL _id gives a null key, not 0.
        return cursor.isNull(offset) ? null : cursor.getLong(offset);
    }

    @Override
    public StickerEntity readEntity(Cursor cursor, int offset) {
        StickerEntity entity = new StickerEntity();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, StickerEntity entity, int offset) {
        // Columns are read at offset + ordinal. With offset 0, _id is column 0 and VERSION is
        // column 4.
        entity.setId(cursor.isNull(offset) ? null : cursor.getLong(offset));
        entity.setIndex(cursor.getInt(offset + 1));
        entity.setPath(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setResId(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setVersion(cursor.getInt(offset + 4));
    }

    @Override
    protected final Long updateKeyAfterInsert(StickerEntity entity, long rowId) {
        // Writes the SQLite row id into the entity, so a row inserted with a null id can later be
        // updated or deleted by key.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(StickerEntity entity) {
        return entity != null ? entity.getId() : null;
    }

    @Override
    public boolean hasKey(StickerEntity entity) {
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
}
