/*
 * Maps NotifyDetail objects to and from the NOTIFY_DETAIL SQLite table for greenDAO's AbstractDao,
 * which calls these methods during inserts, updates and queries. The static methods create and
 * drop the thirteen-column table, and bindValues writes an entity into a prepared statement.
 * readKey and the two readEntity methods rebuild entities from cursor columns, and
 * updateKeyAfterInsert copies the new row id back into the entity. The ordinal of each column must
 * be identical in Properties, the CREATE TABLE text, the bind index minus one and the cursor
 * offset; shifting one column without the others would silently put values into the wrong fields.
 */
package com.brivinex.eke.activity.db.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * Maps NotifyDetail to the NOTIFY_DETAIL table.
 */
public class NotifyDetailDao extends AbstractDao<NotifyDetail, Long> {

    public static final String TABLENAME = "NOTIFY_DETAIL";

    /**
     * Properties of entity NotifyDetail.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinals run 0 to 12 and are also the cursor offsets below; only Id is the primary key.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property OwnId = new Property(1, Long.class, "ownId", false, "OWN_ID");
        public final static Property DestId = new Property(2, Long.class, "destId", false, "DEST_ID");
        public final static Property SrcId = new Property(3, Long.class, "srcId", false, "SRC_ID");
        public final static Property SrcImage = new Property(4, String.class, "srcImage", false, "SRC_IMAGE");
        public final static Property Type = new Property(5, Integer.class, "type", false, "TYPE");
        public final static Property CategoryType = new Property(6, Integer.class, "categoryType", false, "CATEGORY_TYPE");
        public final static Property Content = new Property(7, String.class, "content", false, "CONTENT");
        public final static Property Extra = new Property(8, String.class, "extra", false, "EXTRA");
        public final static Property BizInfo = new Property(9, String.class, "bizInfo", false, "BIZ_INFO");
        public final static Property CreateTime = new Property(10, Long.class, "createTime", false, "CREATE_TIME");
        public final static Property Status = new Property(11, Integer.class, "status", false, "STATUS");
        public final static Property IsShowDetail = new Property(12, Integer.class, "isShowDetail", false, "IS_SHOW_DETAIL");
    }

    public NotifyDetailDao(DaoConfig config) {
        super(config);
    }

    public NotifyDetailDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // IF NOT EXISTS is added only when ifNotExists is true; without it, creating an existing
        // table raises an SQL error.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"NOTIFY_DETAIL\" (" +
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"OWN_ID\" INTEGER," + // 1: ownId
                "\"DEST_ID\" INTEGER," + // 2: destId
                "\"SRC_ID\" INTEGER," + // 3: srcId
                "\"SRC_IMAGE\" TEXT," + // 4: srcImage
                "\"TYPE\" INTEGER," + // 5: type
                "\"CATEGORY_TYPE\" INTEGER," + // 6: categoryType
                "\"CONTENT\" TEXT," + // 7: content
                "\"EXTRA\" TEXT," + // 8: extra
                "\"BIZ_INFO\" TEXT," + // 9: bizInfo
                "\"CREATE_TIME\" INTEGER," + // 10: createTime
                "\"STATUS\" INTEGER," + // 11: status
                "\"IS_SHOW_DETAIL\" INTEGER);"); // 12: isShowDetail
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"NOTIFY_DETAIL\"";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, NotifyDetail entity) {
        // Needed because the statement is reused: every null field below is skipped instead of
        // bound, and only this clear makes it NULL instead of the previous entity's value.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            // Bind indexes are 1-based, so index is ordinal plus one; isShowDetail, ordinal 12,
            // binds at 13.
            stmt.bindLong(1, id);
        }

        Long ownId = entity.getOwnId();
        if (ownId != null) {
            stmt.bindLong(2, ownId);
        }

        Long destId = entity.getDestId();
        if (destId != null) {
            stmt.bindLong(3, destId);
        }

        Long srcId = entity.getSrcId();
        if (srcId != null) {
            stmt.bindLong(4, srcId);
        }

        String srcImage = entity.getSrcImage();
        if (srcImage != null) {
            // Strings go through bindString; a null string is skipped and stays NULL because of
            // the clear above.
            stmt.bindString(5, srcImage);
        }

        Integer type = entity.getType();
        if (type != null) {
            stmt.bindLong(6, type);
        }

        Integer categoryType = entity.getCategoryType();
        if (categoryType != null) {
            stmt.bindLong(7, categoryType);
        }

        String content = entity.getContent();
        if (content != null) {
            stmt.bindString(8, content);
        }

        String extra = entity.getExtra();
        if (extra != null) {
            stmt.bindString(9, extra);
        }

        String bizInfo = entity.getBizInfo();
        if (bizInfo != null) {
            // bizInfo is stored as an opaque string; any JSON in it is neither parsed nor checked
            // here.
            stmt.bindString(10, bizInfo);
        }

        Long createTime = entity.getCreateTime();
        if (createTime != null) {
            stmt.bindLong(11, createTime);
        }

        Integer status = entity.getStatus();
        if (status != null) {
            // status, for example 1 or 100, is widened to long for binding and read back with
            // getInt at offset + 11.
            stmt.bindLong(12, status);
        }

        Integer isShowDetail = entity.getIsShowDetail();
        if (isShowDetail != null) {
            stmt.bindLong(13, isShowDetail);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset marks where this entity's columns begin in the row; the key is the first of them,
        // and a NULL key gives null rather than 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public NotifyDetail readEntity(Cursor cursor, int offset) {
        // Arguments follow ordinal order to line up with the constructor; for example cursor
        // column offset + 9 becomes bizInfo. The isNull guard on each column maps SQL NULL to Java
        // null.
        NotifyDetail entity = new NotifyDetail( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // ownId
                cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2), // destId
                cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3), // srcId
                cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // srcImage
                cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5), // type
                cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6), // categoryType
                cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // content
                cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // extra
                cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // bizInfo
                cursor.isNull(offset + 10) ? null : cursor.getLong(offset + 10), // createTime
                cursor.isNull(offset + 11) ? null : cursor.getInt(offset + 11), // status
                cursor.isNull(offset + 12) ? null : cursor.getInt(offset + 12) // isShowDetail
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, NotifyDetail entity, int offset) {
        // Refreshes an existing instance field by field, with the same offsets as the constructor
        // path.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setOwnId(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setDestId(cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2));
        entity.setSrcId(cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3));
        entity.setSrcImage(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setType(cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5));
        entity.setCategoryType(cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6));
        entity.setContent(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setExtra(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setBizInfo(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setCreateTime(cursor.isNull(offset + 10) ? null : cursor.getLong(offset + 10));
        entity.setStatus(cursor.isNull(offset + 11) ? null : cursor.getInt(offset + 11));
        entity.setIsShowDetail(cursor.isNull(offset + 12) ? null : cursor.getInt(offset + 12));
    }

    @Override
    protected Long updateKeyAfterInsert(NotifyDetail entity, long rowId) {
        // rowId equals the new _id, so after insert the entity carries the key its row was stored
        // under.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(NotifyDetail entity) {
        // Gives null for a null entity as well as for one whose id has not been assigned yet.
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
