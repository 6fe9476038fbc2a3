/*
 * Maps MoreCustomerChat objects to and from the MORE_CUSTOMER_CHAT SQLite table for greenDAO's
 * AbstractDao, which calls the methods here. createTable and dropTable manage the schema, and
 * bindValues fills insert and update statements. readEntity and readKey turn cursor rows back into
 * objects, and updateKeyAfterInsert writes the generated row id into the object. Column positions
 * must agree in four places: the Properties ordinals, the CREATE TABLE column order, the 1-based
 * bind indexes and the 0-based cursor offsets.
 */
package com.brivinex.eke.activity.db.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * Maps MoreCustomerChat to the MORE_CUSTOMER_CHAT table.
 */
public class MoreCustomerChatDao extends AbstractDao<MoreCustomerChat, Long> {

    public static final String TABLENAME = "MORE_CUSTOMER_CHAT";

    /**
     * Properties of entity MoreCustomerChat.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal 0 is the primary key column _id; each ordinal is also the cursor offset
         * readEntity uses, so moving a column means changing every method below in step.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property OwnId = new Property(1, Long.class, "ownId", false, "OWN_ID");
        public final static Property Msg = new Property(2, String.class, "msg", false, "MSG");
        public final static Property LabelName = new Property(3, String.class, "labelName", false, "LABEL_NAME");
        public final static Property SendTime = new Property(4, Long.class, "sendTime", false, "SEND_TIME");
        public final static Property Status = new Property(5, Integer.class, "status", false, "STATUS");
    }

    public MoreCustomerChatDao(DaoConfig config) {
        super(config);
    }

    public MoreCustomerChatDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true the SQL reads CREATE TABLE IF NOT EXISTS, so calling this on an
        // existing table does nothing instead of raising an SQL error.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"MORE_CUSTOMER_CHAT\" (" +
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"OWN_ID\" INTEGER," + // 1: ownId
                "\"MSG\" TEXT," + // 2: msg
                "\"LABEL_NAME\" TEXT," + // 3: labelName
                "\"SEND_TIME\" INTEGER," + // 4: sendTime
                "\"STATUS\" INTEGER);"); // 5: status
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"MORE_CUSTOMER_CHAT\"";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, MoreCustomerChat entity) {
        // The statement is reused across entities and a null field skips its bind, so without
        // clearing, a null field would keep the previous entity's value instead of being written
        // as NULL.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            // SQLite bind indexes start at 1, so the column with ordinal n binds at n + 1; for
            // example msg, ordinal 2, binds at 3.
            stmt.bindLong(1, id);
        }

        Long ownId = entity.getOwnId();
        if (ownId != null) {
            stmt.bindLong(2, ownId);
        }

        String msg = entity.getMsg();
        if (msg != null) {
            stmt.bindString(3, msg);
        }

        String labelName = entity.getLabelName();
        if (labelName != null) {
            stmt.bindString(4, labelName);
        }

        Long sendTime = entity.getSendTime();
        if (sendTime != null) {
            stmt.bindLong(5, sendTime);
        }

        Integer status = entity.getStatus();
        if (status != null) {
            // status is widened from Integer to long for bindLong; readEntity narrows it back with
            // getInt.
            stmt.bindLong(6, status);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is the index of this entity's first column in the cursor row; the key is the
        // column at offset + 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public MoreCustomerChat readEntity(Cursor cursor, int offset) {
        // Each column is checked with isNull first so that SQL NULL becomes Java null rather than
        // whatever getLong or getInt return for a null column; the argument order must match the
        // constructor's parameter order.
        MoreCustomerChat entity = new MoreCustomerChat( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // ownId
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // msg
                cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // labelName
                cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4), // sendTime
                cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5) // status
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, MoreCustomerChat entity, int offset) {
        // Refills an existing object in place, using the same offsets as the constructor path
        // above.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setOwnId(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setMsg(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setLabelName(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setSendTime(cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4));
        entity.setStatus(cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5));
    }

    @Override
    protected Long updateKeyAfterInsert(MoreCustomerChat entity, long rowId) {
        // rowId is the SQLite row id of the new row, which is the _id value. For example,
        // inserting with id null into an empty table gives rowId 1, and the entity's id becomes 1.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(MoreCustomerChat entity) {
        // Returns null both for a null entity and for one that has not been inserted yet.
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
