/*
 * Translates CustomerBean objects to and from rows of a SQLite table through greenDAO. bindValues
 * fills a reused insert or update statement, the two readEntity methods build or refill a bean
 * from a cursor, and readKey, getKey and updateKeyAfterInsert handle the _id key. Four places
 * share one column order and must change together: the Properties ordinals, the CREATE TABLE
 * column list, the 1-based bind indexes and the cursor offsets in readEntity. customerVo is
 * converted on the way, via fastjson to JSON text and back, and hasCard and subscribe are narrowed
 * to and from integers.
 */
package com.brivinex.eke.activity.db.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.alibaba.fastjson.JSON;
import com.brivinex.eke.activity.model.vo.CustomerVo;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * Maps CustomerBean to the CUSTOMER_BEAN table. The customer profile is kept as one JSON text column.
 */
public class CustomerBeanDao extends AbstractDao<CustomerBean, Long> {

    /**
     * createTable and dropTable spell the table name out in their SQL rather than using this
     * constant, so a rename has to change all three places.
     */
    public static final String TABLENAME = "CUSTOMER_BEAN";

    /**
     * Properties of entity CustomerBean.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Arguments are ordinal, Java type, property name, primary-key flag and column name; the
         * ordinal is the column's position in every bind and read below.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property OwnId = new Property(1, Long.class, "ownId", false, "OWN_ID");
        public final static Property UpdateTime = new Property(2, Long.class, "updateTime", false, "UPDATE_TIME");
        /**
         * Declared String because the column holds JSON text, not a CustomerVo, so query
         * conditions on this property compare against that text.
         */
        public final static Property CustomerVo = new Property(3, String.class, "customerVo", false, "CUSTOMER_VO");
        public final static Property HasCard = new Property(4, Boolean.class, "hasCard", false, "HAS_CARD");
        public final static Property LevelName = new Property(5, String.class, "levelName", false, "LEVEL_NAME");
        public final static Property Point = new Property(6, Integer.class, "point", false, "POINT");
        public final static Property Unit = new Property(7, String.class, "unit", false, "UNIT");
        public final static Property LastActiveTime = new Property(8, Long.class, "lastActiveTime", false, "LAST_ACTIVE_TIME");
        public final static Property Subscribe = new Property(9, Byte.class, "subscribe", false, "SUBSCRIBE");
        public final static Property TagCount = new Property(10, Integer.class, "tagCount", false, "TAG_COUNT");
    }

    public CustomerBeanDao(DaoConfig config) {
        super(config);
    }

    public CustomerBeanDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists false, running this against a database that already has the table makes
        // execSQL throw.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"CUSTOMER_BEAN\" (" +
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"OWN_ID\" INTEGER," + // 1: ownId
                "\"UPDATE_TIME\" INTEGER," + // 2: updateTime
                "\"CUSTOMER_VO\" TEXT," + // 3: customerVo
                "\"HAS_CARD\" INTEGER," + // 4: hasCard
                "\"LEVEL_NAME\" TEXT," + // 5: levelName
                "\"POINT\" INTEGER," + // 6: point
                "\"UNIT\" TEXT," + // 7: unit
                "\"LAST_ACTIVE_TIME\" INTEGER," + // 8: lastActiveTime
                "\"SUBSCRIBE\" INTEGER," + // 9: subscribe
                "\"TAG_COUNT\" INTEGER);"); // 10: tagCount
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"CUSTOMER_BEAN\"";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, CustomerBean entity) {
        // The statement is reused across entities, so earlier bindings are cleared first; without
        // this a null field would keep the previous entity's value instead of becoming NULL.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            // SQLite parameters are 1-based, so each index is the property ordinal plus one;
            // tagCount, ordinal 10, binds at 11. A null id stays unbound, so an insert gets a new
            // row id from SQLite.
            stmt.bindLong(1, id);
        }

        Long ownId = entity.getOwnId();
        if (ownId != null) {
            stmt.bindLong(2, ownId);
        }

        Long updateTime = entity.getUpdateTime();
        if (updateTime != null) {
            stmt.bindLong(3, updateTime);
        }

        CustomerVo customerVo = entity.getCustomerVo();
        if (customerVo != null) {
            // The whole profile is serialized on every write, so a change to any CustomerVo field
            // changes the stored text; a null profile leaves the column NULL.
            stmt.bindString(4, JSON.toJSONString(customerVo));
        }

        Boolean hasCard = entity.getHasCard();
        if (hasCard != null) {
            // The column is INTEGER, so true is stored as 1 and false as 0.
            stmt.bindLong(5, hasCard ? 1 : 0);
        }

        String levelName = entity.getLevelName();
        if (levelName != null) {
            stmt.bindString(6, levelName);
        }

        Integer point = entity.getPoint();
        if (point != null) {
            stmt.bindLong(7, point);
        }

        String unit = entity.getUnit();
        if (unit != null) {
            stmt.bindString(8, unit);
        }

        Long lastActiveTime = entity.getLastActiveTime();
        if (lastActiveTime != null) {
            stmt.bindLong(9, lastActiveTime);
        }

        Byte subscribe = entity.getSubscribe();
        if (subscribe != null) {
            stmt.bindLong(10, subscribe);
        }

        Integer tagCount = entity.getTagCount();
        if (tagCount != null) {
            stmt.bindLong(11, tagCount);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns start in the cursor; it is nonzero when they
        // follow another entity's columns in a joined row.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public CustomerBean readEntity(Cursor cursor, int offset) {
        // Column i of this entity is read from cursor column offset + i, in the constructor's
        // parameter order; with offset 3, ownId comes from column 4 and tagCount from 13.
        // Malformed JSON in CUSTOMER_VO makes fastjson throw here. subscribe is read as a short
        // and cast to byte, so a stored 300 would come back as 44.
        CustomerBean entity = new CustomerBean( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // ownId
                cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2), // updateTime
                cursor.isNull(offset + 3) ? null : JSON.parseObject(cursor.getString(offset + 3), CustomerVo.class), // customerVo
                cursor.isNull(offset + 4) ? null : cursor.getShort(offset + 4) != 0, // hasCard
                cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // levelName
                cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6), // point
                cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // unit
                cursor.isNull(offset + 8) ? null : cursor.getLong(offset + 8), // lastActiveTime
                cursor.isNull(offset + 9) ? null : (byte) cursor.getShort(offset + 9), // subscribe
                cursor.isNull(offset + 10) ? null : cursor.getInt(offset + 10) // tagCount
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, CustomerBean entity, int offset) {
        // Refills an existing instance in place with the same mapping and conversions as the
        // constructor-based readEntity, so a change to one must be mirrored in the other.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setOwnId(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setUpdateTime(cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2));
        entity.setCustomerVo(cursor.isNull(offset + 3) ? null : JSON.parseObject(cursor.getString(offset + 3), CustomerVo.class));
        entity.setHasCard(cursor.isNull(offset + 4) ? null : cursor.getShort(offset + 4) != 0);
        entity.setLevelName(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setPoint(cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6));
        entity.setUnit(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setLastActiveTime(cursor.isNull(offset + 8) ? null : cursor.getLong(offset + 8));
        entity.setSubscribe(cursor.isNull(offset + 9) ? null : (byte) cursor.getShort(offset + 9));
        entity.setTagCount(cursor.isNull(offset + 10) ? null : cursor.getInt(offset + 10));
    }

    @Override
    protected Long updateKeyAfterInsert(CustomerBean entity, long rowId) {
        // _id is declared INTEGER PRIMARY KEY, so it is SQLite's row id; storing rowId here gives
        // a freshly inserted bean the key it was assigned.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(CustomerBean entity) {
        // A null entity yields a null key rather than an exception.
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
