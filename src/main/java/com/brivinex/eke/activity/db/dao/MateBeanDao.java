/*
 * Translates MateBean objects to and from SQLite rows through greenDAO, mapping each boxed field
 * straight to an INTEGER or TEXT column. The Properties ordinals, the CREATE TABLE list, the
 * 1-based bind indexes in bindValues and the cursor offsets in both readEntity methods share one
 * column order and must change together. The table has no index beyond its primary key, so
 * duplicates of the same owner and colleague are not prevented by the schema.
 */
package com.brivinex.eke.activity.db.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * Maps MateBean to the MATE_BEAN table.
 */
public class MateBeanDao extends AbstractDao<MateBean, Long> {

    /**
     * createTable and dropTable spell the table name out rather than using this constant, so a
     * rename has to change all three places.
     */
    public static final String TABLENAME = "MATE_BEAN";

    /**
     * Properties of entity MateBean.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Arguments are ordinal, Java type, property name, primary-key flag and column name; the
         * ordinal is the column's position in every bind and read.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property OwnId = new Property(1, Long.class, "ownId", false, "OWN_ID");
        public final static Property MateId = new Property(2, Long.class, "mateId", false, "MATE_ID");
        public final static Property RoleId = new Property(3, Integer.class, "roleId", false, "ROLE_ID");
        public final static Property Name = new Property(4, String.class, "name", false, "NAME");
        public final static Property Avatar = new Property(5, String.class, "avatar", false, "AVATAR");
        public final static Property StoreName = new Property(6, String.class, "storeName", false, "STORE_NAME");
        public final static Property Phone = new Property(7, String.class, "phone", false, "PHONE");
        public final static Property JianPin = new Property(8, String.class, "jianPin", false, "JIAN_PIN");
        public final static Property QuanPin = new Property(9, String.class, "quanPin", false, "QUAN_PIN");
    }

    public MateBeanDao(DaoConfig config) {
        super(config);
    }

    public MateBeanDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists false, execSQL throws if the table already exists; with true it does
        // nothing in that case.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // Only _id is constrained, so inserting the same ownId and mateId twice with null ids
        // creates two separate rows.
        db.execSQL("CREATE TABLE " + constraint + "\"MATE_BEAN\" (" +
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"OWN_ID\" INTEGER," + // 1: ownId
                "\"MATE_ID\" INTEGER," + // 2: mateId
                "\"ROLE_ID\" INTEGER," + // 3: roleId
                "\"NAME\" TEXT," + // 4: name
                "\"AVATAR\" TEXT," + // 5: avatar
                "\"STORE_NAME\" TEXT," + // 6: storeName
                "\"PHONE\" TEXT," + // 7: phone
                "\"JIAN_PIN\" TEXT," + // 8: jianPin
                "\"QUAN_PIN\" TEXT);"); // 9: quanPin
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"MATE_BEAN\"";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, MateBean entity) {
        // The statement is reused across entities, so old bindings are cleared first; otherwise a
        // null field would keep the previous entity's value instead of becoming NULL.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            // The bind index is the ordinal plus one, so quanPin, ordinal 9, binds at 10. A null
            // id leaves _id unbound, so SQLite assigns a new row id on insert.
            stmt.bindLong(1, id);
        }

        Long ownId = entity.getOwnId();
        if (ownId != null) {
            stmt.bindLong(2, ownId);
        }

        Long mateId = entity.getMateId();
        if (mateId != null) {
            stmt.bindLong(3, mateId);
        }

        Integer roleId = entity.getRoleId();
        if (roleId != null) {
            stmt.bindLong(4, roleId);
        }

        String name = entity.getName();
        if (name != null) {
            stmt.bindString(5, name);
        }

        String avatar = entity.getAvatar();
        if (avatar != null) {
            stmt.bindString(6, avatar);
        }

        String storeName = entity.getStoreName();
        if (storeName != null) {
            stmt.bindString(7, storeName);
        }

        String phone = entity.getPhone();
        if (phone != null) {
            stmt.bindString(8, phone);
        }

        String jianPin = entity.getJianPin();
        if (jianPin != null) {
            stmt.bindString(9, jianPin);
        }

        String quanPin = entity.getQuanPin();
        if (quanPin != null) {
            stmt.bindString(10, quanPin);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns begin in the cursor, nonzero when they follow
        // another entity's columns in a joined row.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public MateBean readEntity(Cursor cursor, int offset) {
        // Column i comes from cursor column offset + i; with offset 4, phone (ordinal 7) is read
        // from column 11. NULL columns become null fields.
        MateBean entity = new MateBean( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // ownId
                cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2), // mateId
                cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3), // roleId
                cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // name
                cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // avatar
                cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // storeName
                cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // phone
                cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // jianPin
                cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9) // quanPin
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, MateBean entity, int offset) {
        // Refills an existing instance in place with the same mapping as the constructor-based
        // readEntity, so the two must change together.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setOwnId(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setMateId(cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2));
        entity.setRoleId(cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3));
        entity.setName(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setAvatar(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setStoreName(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setPhone(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setJianPin(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setQuanPin(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
    }

    @Override
    protected Long updateKeyAfterInsert(MateBean entity, long rowId) {
        // _id is INTEGER PRIMARY KEY, so it is SQLite's row id; writing rowId back gives the
        // inserted object its key.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(MateBean entity) {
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
