/*
 * Translates GroupMember objects to and from SQLite rows through greenDAO, mapping each boxed
 * field straight to an INTEGER or TEXT column with no other conversion. The Properties ordinals,
 * the CREATE TABLE list, the 1-based bind indexes in bindValues and the cursor offsets in both
 * readEntity methods share one column order and must change together. createTable also builds a
 * unique index on member id and role id, and that index decides which inserts succeed.
 */
package com.brivinex.eke.activity.db.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * Maps GroupMember to the GROUP_MEMBER table.
 */
public class GroupMemberDao extends AbstractDao<GroupMember, Long> {

    /**
     * createTable and dropTable spell the table name out rather than using this constant, so a
     * rename has to change all three places.
     */
    public static final String TABLENAME = "GROUP_MEMBER";

    /**
     * Properties of entity GroupMember.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Arguments are ordinal, Java type, property name, primary-key flag and column name; the
         * ordinal is the column's position in every bind and read.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property GroupId = new Property(1, Long.class, "groupId", false, "GROUP_ID");
        public final static Property MemberId = new Property(2, Long.class, "memberId", false, "MEMBER_ID");
        public final static Property RoleId = new Property(3, Integer.class, "roleId", false, "ROLE_ID");
        public final static Property Name = new Property(4, String.class, "name", false, "NAME");
        public final static Property Avatar = new Property(5, String.class, "avatar", false, "AVATAR");
        public final static Property StoreName = new Property(6, String.class, "storeName", false, "STORE_NAME");
        public final static Property JianPin = new Property(7, String.class, "jianPin", false, "JIAN_PIN");
        public final static Property QuanPin = new Property(8, String.class, "quanPin", false, "QUAN_PIN");
    }

    public GroupMemberDao(DaoConfig config) {
        super(config);
    }

    public GroupMemberDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // The same prefix goes on the index, so with true both statements do nothing on an
        // existing schema; with false, execSQL throws if the table already exists.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"GROUP_MEMBER\" (" +
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"GROUP_ID\" INTEGER," + // 1: groupId
                "\"MEMBER_ID\" INTEGER," + // 2: memberId
                "\"ROLE_ID\" INTEGER," + // 3: roleId
                "\"NAME\" TEXT," + // 4: name
                "\"AVATAR\" TEXT," + // 5: avatar
                "\"STORE_NAME\" TEXT," + // 6: storeName
                "\"JIAN_PIN\" TEXT," + // 7: jianPin
                "\"QUAN_PIN\" TEXT);"); // 8: quanPin
        // One row per (MEMBER_ID, ROLE_ID): insertOrReplace of a member read again replaces the old row, so lookups by member and role stay unique.
        db.execSQL("CREATE UNIQUE INDEX " + constraint + "IDX_GROUP_MEMBER_MEMBER_ID_ROLE_ID ON GROUP_MEMBER" +
                " (\"MEMBER_ID\",\"ROLE_ID\");");
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"GROUP_MEMBER\"";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, GroupMember entity) {
        // The statement is reused across entities, so old bindings are cleared first; otherwise a
        // null field would keep the previous entity's value instead of becoming NULL.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            // The bind index is the ordinal plus one, so quanPin, ordinal 8, binds at 9. A null id
            // leaves _id unbound, so SQLite assigns a new row id on insert.
            stmt.bindLong(1, id);
        }

        Long groupId = entity.getGroupId();
        if (groupId != null) {
            stmt.bindLong(2, groupId);
        }

        Long memberId = entity.getMemberId();
        if (memberId != null) {
            // A plain insert of a second row with an existing memberId and roleId pair violates
            // the unique index and fails. A null memberId or roleId does not collide, since SQLite
            // treats NULLs in a unique index as distinct.
            stmt.bindLong(3, memberId);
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

        String jianPin = entity.getJianPin();
        if (jianPin != null) {
            stmt.bindString(8, jianPin);
        }

        String quanPin = entity.getQuanPin();
        if (quanPin != null) {
            stmt.bindString(9, quanPin);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns begin in the cursor, nonzero when they follow
        // another entity's columns.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public GroupMember readEntity(Cursor cursor, int offset) {
        // Column i comes from cursor column offset + i; with offset 2, memberId is read from
        // column 4. NULL columns become null fields.
        GroupMember entity = new GroupMember( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // groupId
                cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2), // memberId
                cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3), // roleId
                cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // name
                cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // avatar
                cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // storeName
                cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // jianPin
                cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8) // quanPin
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, GroupMember entity, int offset) {
        // Refills an existing instance in place with the same mapping as the constructor-based
        // readEntity, so the two must change together.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setGroupId(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setMemberId(cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2));
        entity.setRoleId(cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3));
        entity.setName(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setAvatar(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setStoreName(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setJianPin(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setQuanPin(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
    }

    @Override
    protected Long updateKeyAfterInsert(GroupMember entity, long rowId) {
        // _id is INTEGER PRIMARY KEY, so it is SQLite's row id; writing rowId back gives the
        // inserted object its key.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(GroupMember entity) {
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
