/*
 * Maps NotifyCategory objects to and from the NOTIFY_CATEGORY SQLite table for greenDAO's
 * AbstractDao. The schema is created and dropped by the static methods, bindValues turns an entity
 * into statement parameters, and the two readEntity overloads and readKey turn cursor columns back
 * into fields. After an insert, updateKeyAfterInsert copies the new row id into the entity. The
 * seven columns must keep the same order in Properties, the CREATE TABLE text, the bind indexes
 * and the cursor offsets.
 */
package com.brivinex.eke.activity.db.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * Maps NotifyCategory to the NOTIFY_CATEGORY table.
 */
public class NotifyCategoryDao extends AbstractDao<NotifyCategory, Long> {

    public static final String TABLENAME = "NOTIFY_CATEGORY";

    /**
     * Properties of entity NotifyCategory.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinals 0 to 6 are the cursor offsets relative to the entity's first column; only Id is
         * flagged as the primary key.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property OwnId = new Property(1, Long.class, "ownId", false, "OWN_ID");
        public final static Property CategoryType = new Property(2, Integer.class, "categoryType", false, "CATEGORY_TYPE");
        public final static Property Title = new Property(3, String.class, "title", false, "TITLE");
        public final static Property Content = new Property(4, String.class, "content", false, "CONTENT");
        public final static Property UnreadCount = new Property(5, Integer.class, "unreadCount", false, "UNREAD_COUNT");
        public final static Property UpdateTime = new Property(6, Long.class, "updateTime", false, "UPDATE_TIME");
    }

    public NotifyCategoryDao(DaoConfig config) {
        super(config);
    }

    public NotifyCategoryDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // ifNotExists true adds IF NOT EXISTS, so repeating the call on an existing table is
        // harmless instead of failing.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"NOTIFY_CATEGORY\" (" +
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"OWN_ID\" INTEGER," + // 1: ownId
                "\"CATEGORY_TYPE\" INTEGER," + // 2: categoryType
                "\"TITLE\" TEXT," + // 3: title
                "\"CONTENT\" TEXT," + // 4: content
                "\"UNREAD_COUNT\" INTEGER," + // 5: unreadCount
                "\"UPDATE_TIME\" INTEGER);"); // 6: updateTime
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"NOTIFY_CATEGORY\"";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, NotifyCategory entity) {
        // Clears leftovers from the entity previously bound to this reused statement; a null field
        // is not bound at all, so it ends up as NULL only because of this clear.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        Long ownId = entity.getOwnId();
        if (ownId != null) {
            stmt.bindLong(2, ownId);
        }

        Integer categoryType = entity.getCategoryType();
        if (categoryType != null) {
            // categoryType has ordinal 2 and binds at index 3, because statement parameters are
            // 1-based while ordinals are 0-based.
            stmt.bindLong(3, categoryType);
        }

        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(4, title);
        }

        String content = entity.getContent();
        if (content != null) {
            stmt.bindString(5, content);
        }

        Integer unreadCount = entity.getUnreadCount();
        if (unreadCount != null) {
            // An Integer such as an unreadCount of 5 is stored through bindLong as 5L and read
            // back with getInt.
            stmt.bindLong(6, unreadCount);
        }

        Long updateTime = entity.getUpdateTime();
        if (updateTime != null) {
            stmt.bindLong(7, updateTime);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key sits at offset + 0; a NULL _id yields null rather than 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public NotifyCategory readEntity(Cursor cursor, int offset) {
        // The isNull checks keep NULL columns as null fields, and the arguments run in ordinal
        // order to match the seven-argument constructor.
        NotifyCategory entity = new NotifyCategory( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // ownId
                cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2), // categoryType
                cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // title
                cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // content
                cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5), // unreadCount
                cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6) // updateTime
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, NotifyCategory entity, int offset) {
        // Overwrites every field of an existing object, including setting fields to null where the
        // column is NULL.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setOwnId(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setCategoryType(cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2));
        entity.setTitle(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setContent(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setUnreadCount(cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5));
        entity.setUpdateTime(cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6));
    }

    @Override
    protected Long updateKeyAfterInsert(NotifyCategory entity, long rowId) {
        // Stores the SQLite row id, which equals _id, so the in-memory entity and its row share
        // the same key after insert.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(NotifyCategory entity) {
        // A null entity or one never inserted both give null.
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }

}
