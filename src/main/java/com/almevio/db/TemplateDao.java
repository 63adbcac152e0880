/*
 * Maps TemplateEntity to the TEMPLATE_ENTITY table for greenDAO, with the same five columns as the
 * sticker table. createTable makes the table, bindValues writes an entity's fields into a
 * statement, and readEntity rebuilds one from a cursor row at a column offset. Properties, the
 * CREATE statement, the 1-based bind indices and the offset-based reads all use the same column
 * order, so they have to change together. updateKeyAfterInsert copies the new row id into the
 * entity after an insert.
 */
package com.almevio.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

public class TemplateDao extends AbstractDao<TemplateEntity, Long> {

    public static final String TABLENAME = "TEMPLATE_ENTITY";

    /**
     * Each ordinal is the column's position, and greenDAO builds query conditions from these
     * Property objects.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Index = new Property(1, int.class, "index", false, "INDEX");
        public final static Property Path = new Property(2, String.class, "path", false, "PATH");
        public final static Property ResId = new Property(3, String.class, "resId", false, "RES_ID");
        public final static Property Version = new Property(4, int.class, "version", false, "VERSION");
    }

    public TemplateDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // The quotes are needed because INDEX is an SQL keyword. The int fields are NOT NULL
        // INTEGER and the Strings are nullable TEXT.
        db.execSQL("CREATE TABLE " + constraint + "\"TEMPLATE_ENTITY\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," +
                "\"INDEX\" INTEGER NOT NULL ," +
                "\"PATH\" TEXT," +
                "\"RES_ID\" TEXT," +
                "\"VERSION\" INTEGER NOT NULL );");
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, TemplateEntity entity) {
        // A null String or id is left unbound, so clearing first makes it NULL instead of the
        // previous entity's bound value.
        stmt.clearBindings();
        Long id = entity.getId();
        // If the id is null, SQLite picks the AUTOINCREMENT key.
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
    protected final void bindValues(SQLiteStatement stmt, TemplateEntity entity) {
        // This is the SQLiteStatement twin of the overload above, and any change must be made in
        // both.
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
        // offset is the _id column, and a NULL there gives a null key.
        return cursor.isNull(offset) ? null : cursor.getLong(offset);
    }

    @Override
    public TemplateEntity readEntity(Cursor cursor, int offset) {
        TemplateEntity entity = new TemplateEntity();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, TemplateEntity entity, int offset) {
        // Columns are read at offset + ordinal. For example, with offset 2, PATH is read from
        // column 4.
        entity.setId(cursor.isNull(offset) ? null : cursor.getLong(offset));
        entity.setIndex(cursor.getInt(offset + 1));
        entity.setPath(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setResId(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setVersion(cursor.getInt(offset + 4));
    }

    @Override
    protected final Long updateKeyAfterInsert(TemplateEntity entity, long rowId) {
        // Stores the new row id so the inserted entity now has a key. The first row in an empty
        // table gets 1.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(TemplateEntity entity) {
        return entity != null ? entity.getId() : null;
    }

    @Override
    public boolean hasKey(TemplateEntity entity) {
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
}
