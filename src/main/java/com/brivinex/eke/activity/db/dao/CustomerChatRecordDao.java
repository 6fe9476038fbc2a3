/*
 * Maps CustomerChatRecord to the CUSTOMER_CHAT_RECORD SQLite table for greenDAO. DaoMaster calls
 * createTable and dropTable to build or remove the table and its unique index. On writes,
 * bindValues copies entity fields into an insert or update statement by 1-based parameter number.
 * On reads, readEntity takes fields from cursor columns at offset plus a fixed position, and
 * updateKeyAfterInsert writes the new row id back into the entity. The column order in
 * createTable, the parameter numbers in bindValues, the cursor positions in readEntity and the
 * Properties ordinals must all stay in step.
 */
package com.brivinex.eke.activity.db.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.alibaba.fastjson.JSONObject;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

public class CustomerChatRecordDao extends AbstractDao<CustomerChatRecord, Long> {

    /**
     * Also used by DaoMaster.update2_3 to name the table when it adds the unique index to older
     * databases.
     */
    public static final String TABLENAME = "CUSTOMER_CHAT_RECORD";

    public CustomerChatRecordDao(DaoConfig config) {
        super(config);
    }

    public CustomerChatRecordDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // The same prefix goes on both the table and the index statement; with false, calling this
        // on a database that already has the table makes execSQL throw.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // An INTEGER PRIMARY KEY column is an alias for SQLite's rowid, so inserting with id left
        // unbound makes SQLite assign a new id.
        db.execSQL("CREATE TABLE " + constraint + "\"CUSTOMER_CHAT_RECORD\" (" +
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"OWN_ID\" INTEGER," + // 1: ownId
                "\"OTHER\" INTEGER," + // 2: other
                "\"SEND_TIME\" INTEGER," + // 3: sendTime
                "\"OTHER_NAME\" TEXT," + // 4: otherName
                "\"CONTENT\" TEXT," + // 5: content
                "\"CONTENT_TYPE\" INTEGER," + // 6: contentType
                "\"OTHER_AVATAR\" TEXT," + // 7: otherAvatar
                "\"OTHER_COMMENT\" TEXT," + // 8: otherComment
                "\"UN_READ_SUM\" INTEGER," + // 9: unReadSum
                "\"GROUP_ID\" INTEGER," + // 10: groupId
                "\"TYPE\" INTEGER," + // 11: type
                "\"TYPE_NAME\" TEXT," + // 12: typeName
                "\"REAL_NAME\" TEXT);"); // 13: realName

        // SQLite counts NULLs as distinct in a unique index, so rows with ownId, other or type
        // null are never rejected as duplicates; the index name matches the one update2_3 creates,
        // so its IF NOT EXISTS finds this index.
        db.execSQL("CREATE UNIQUE INDEX " + constraint + "IDX_CUSTOMER_CHAT_RECORD_OWN_ID_OTHER_TYPE ON CUSTOMER_CHAT_RECORD" +
                " (\"OWN_ID\",\"OTHER\",\"TYPE\");");
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"CUSTOMER_CHAT_RECORD\"";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, CustomerChatRecord entity) {
        // The statement can be reused across entities, and clearing first sets every parameter to
        // NULL, so a null field writes NULL instead of a value left over from the previous entity.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        Long ownId = entity.getOwnId();
        if (ownId != null) {
            stmt.bindLong(2, ownId);
        }

        Long other = entity.getOther();
        if (other != null) {
            stmt.bindLong(3, other);
        }

        // getSendTime never returns null, so this check always passes and a record with no time is
        // stored with System.currentTimeMillis() at the moment of binding.
        Long sendTime = entity.getSendTime();
        if (sendTime != null) {
            stmt.bindLong(4, sendTime);
        }

        String otherName = entity.getOtherName();
        if (otherName != null) {
            stmt.bindString(5, otherName);
        }

        // getContent returns what setContent or the constructor stored, so text set through
        // setContent is written already reduced to its "content" field.
        String content = entity.getContent();
        if (content != null) {
            stmt.bindString(6, content);
        }

        // getContentType and getUnReadSum never return null, so their columns receive 0 rather
        // than NULL when the fields are unset.
        Short contentType = entity.getContentType();
        if (contentType != null) {
            stmt.bindLong(7, contentType);
        }

        String otherAvatar = entity.getOtherAvatar();
        if (otherAvatar != null) {
            stmt.bindString(8, otherAvatar);
        }

        String otherComment = entity.getOtherComment();
        if (otherComment != null) {
            stmt.bindString(9, otherComment);
        }

        Integer unReadSum = entity.getUnReadSum();
        if (unReadSum != null) {
            stmt.bindLong(10, unReadSum);
        }

        Long groupId = entity.getGroupId();
        if (groupId != null) {
            stmt.bindLong(11, groupId);
        }

        Integer type = entity.getType();
        if (type != null) {
            stmt.bindLong(12, type);
        }

        String typeName = entity.getTypeName();
        if (typeName != null) {
            stmt.bindString(13, typeName);
        }

        String realName = entity.getRealName();
        if (realName != null) {
            stmt.bindString(14, realName);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is the cursor column holding _id; a NULL there yields a null key.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /** @inheritdoc */
    @Override
    public CustomerChatRecord readEntity(Cursor cursor, int offset) {
        // Each field is read at offset plus its Properties ordinal; a NULL column becomes a null
        // field, and the constructor stores CONTENT as read, without the JSON handling of
        // setContent.
        CustomerChatRecord entity = new CustomerChatRecord( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // ownId
                cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2), // other
                cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3), // sendTime
                cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // otherName
                cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // content
                cursor.isNull(offset + 6) ? null : cursor.getShort(offset + 6), // contentType
                cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // otherAvatar
                cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // otherComment
                cursor.isNull(offset + 9) ? null : cursor.getInt(offset + 9), // unReadSum
                cursor.isNull(offset + 10) ? null : cursor.getLong(offset + 10), // groupId
                cursor.isNull(offset + 11) ? null : cursor.getInt(offset + 11), // type
                cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12), // typeName
                cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13) // realName
        );
        return entity;
    }

    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, CustomerChatRecord entity, int offset) {
        // Refreshes an existing entity in place: every field is overwritten from the same
        // positions, including with null where the column is NULL.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setOwnId(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setOther(cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2));
        entity.setSendTime(cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3));
        entity.setOtherName(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        // setContent keeps only the "content" field of JSON text, so the stored text goes in as that
        // field and is kept as it is, as the constructor above keeps it (null becomes "").
        entity.setContent(cursor.isNull(offset + 5) ? null
                : new JSONObject().fluentPut("content", cursor.getString(offset + 5)).toJSONString());
        entity.setContentType(cursor.isNull(offset + 6) ? null : cursor.getShort(offset + 6));
        entity.setOtherAvatar(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setOtherComment(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setUnReadSum(cursor.isNull(offset + 9) ? null : cursor.getInt(offset + 9));
        entity.setGroupId(cursor.isNull(offset + 10) ? null : cursor.getLong(offset + 10));
        entity.setType(cursor.isNull(offset + 11) ? null : cursor.getInt(offset + 11));
        entity.setTypeName(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setRealName(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
    }

    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(CustomerChatRecord entity, long rowId) {
        // Because _id aliases the rowid, rowId equals the stored _id; writing it into the entity
        // lets later updates and deletes by key find this row.
        entity.setId(rowId);
        return rowId;
    }

    /** @inheritdoc */
    @Override
    public Long getKey(CustomerChatRecord entity) {
        // A null entity has no key, so null is returned rather than throwing.
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }

    /**
     * Properties of entity CustomerChatRecord.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinals equal the cursor positions readEntity uses, the last argument is the column
         * name, and true marks Id as the primary key. DaoMaster takes column names from here when
         * it builds migration SQL.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property OwnId = new Property(1, Long.class, "ownId", false, "OWN_ID");
        public final static Property Other = new Property(2, Long.class, "other", false, "OTHER");
        public final static Property SendTime = new Property(3, Long.class, "sendTime", false, "SEND_TIME");
        public final static Property OtherName = new Property(4, String.class, "otherName", false, "OTHER_NAME");
        public final static Property Content = new Property(5, String.class, "content", false, "CONTENT");
        public final static Property ContentType = new Property(6, Short.class, "contentType", false, "CONTENT_TYPE");
        public final static Property OtherAvatar = new Property(7, String.class, "otherAvatar", false, "OTHER_AVATAR");
        public final static Property OtherComment = new Property(8, String.class, "otherComment", false, "OTHER_COMMENT");
        public final static Property UnReadSum = new Property(9, Integer.class, "unReadSum", false, "UN_READ_SUM");
        public final static Property GroupId = new Property(10, Long.class, "groupId", false, "GROUP_ID");
        public final static Property Type = new Property(11, Integer.class, "type", false, "TYPE");
        public final static Property TypeName = new Property(12, String.class, "typeName", false, "TYPE_NAME");
        public final static Property RealName = new Property(13, String.class, "realName", false, "REAL_NAME");
    }

}
