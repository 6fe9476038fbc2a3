/*
 * Maps ChatInfo objects to rows of a SQLite table for greenDAO's AbstractDao, which drives the
 * insert, load and update paths and calls back into the methods here. The column layout is spelled
 * out in four places that must agree: the Properties ordinals, createTable's column order, the
 * 1-based indices in bindValues and the cursor offsets in both readEntity methods. On write,
 * bindValues fills a reused statement from the getters. On read, readEntity builds or refills a
 * ChatInfo column by column, and after an insert updateKeyAfterInsert copies the new row id into
 * the entity.
 */
package com.brivinex.eke.activity.db.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * Maps ChatInfo to the CHAT_INFO table; the key is the message id the server sent, so storing the same message again replaces its row.
 */
public class ChatInfoDao extends AbstractDao<ChatInfo, Long> {

    /**
     * Holds the table name only; createTable and dropTable spell it out again in their SQL.
     */
    public static final String TABLENAME = "CHAT_INFO";

    /**
     * Properties of entity ChatInfo.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Id is the only property flagged as primary key and maps to _id. Its ordinal 0 makes it
         * cursor column offset+0 and bind index 1.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property MsgId = new Property(1, Long.class, "msgId", false, "MSG_ID");
        public final static Property Type = new Property(2, Short.class, "type", false, "TYPE");
        public final static Property ContentType = new Property(3, Short.class, "contentType", false, "CONTENT_TYPE");
        public final static Property Content = new Property(4, String.class, "content", false, "CONTENT");
        public final static Property Owner = new Property(5, Long.class, "owner", false, "OWNER");
        /**
         * from and to use the column names FROM_ID and TO_ID rather than their property names.
         */
        public final static Property From = new Property(6, Long.class, "from", false, "FROM_ID");
        public final static Property To = new Property(7, Long.class, "to", false, "TO_ID");
        public final static Property FromRole = new Property(8, Short.class, "fromRole", false, "FROM_ROLE");
        public final static Property ToRole = new Property(9, Short.class, "toRole", false, "TO_ROLE");
        public final static Property GroupId = new Property(10, Long.class, "groupId", false, "GROUP_ID");
        public final static Property SendTime = new Property(11, Long.class, "sendTime", false, "SEND_TIME");
        public final static Property State = new Property(12, Integer.class, "state", false, "STATE");
        public final static Property Status = new Property(13, Integer.class, "status", false, "STATUS");
        public final static Property CreateTime = new Property(14, Long.class, "createTime", false, "CREATE_TIME");
        public final static Property LabelName = new Property(15, String.class, "labelName", false, "LABEL_NAME");
    }

    public ChatInfoDao(DaoConfig config) {
        super(config);
    }

    public ChatInfoDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS and does nothing
        // when the table exists; with false it fails in that case.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // _id is declared INTEGER PRIMARY KEY, which in SQLite makes it the row id, so an insert
        // with no id bound receives a new value.
        db.execSQL("CREATE TABLE " + constraint + "\"CHAT_INFO\" (" +
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"MSG_ID\" INTEGER," + // 1: msgId
                "\"TYPE\" INTEGER," + // 2: type
                "\"CONTENT_TYPE\" INTEGER," + // 3: contentType
                "\"CONTENT\" TEXT," + // 4: content
                "\"OWNER\" INTEGER," + // 5: owner
                "\"FROM_ID\" INTEGER," + // 6: from
                "\"TO_ID\" INTEGER," + // 7: to
                "\"FROM_ROLE\" INTEGER," + // 8: fromRole
                "\"TO_ROLE\" INTEGER," + // 9: toRole
                "\"GROUP_ID\" INTEGER," + // 10: groupId
                "\"SEND_TIME\" INTEGER," + // 11: sendTime
                "\"STATE\" INTEGER," + // 12: state
                "\"STATUS\" INTEGER," + // 13: status
                "\"CREATE_TIME\" INTEGER," + // 14: createTime
                "\"LABEL_NAME\" TEXT);"); // 15: labelName
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists false, dropping a table that does not exist throws.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"CHAT_INFO\"";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, ChatInfo entity) {
        // greenDAO reuses compiled statements across entities. Clearing first makes each null
        // field below end up as SQL NULL instead of keeping the previous entity's value.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            // Bind indices are 1-based, one above the Properties ordinal. The id is left unbound
            // when null, so SQLite assigns the key.
            stmt.bindLong(1, id);
        }

        Long msgId = entity.getMsgId();
        if (msgId != null) {
            stmt.bindLong(2, msgId);
        }

        Short type = entity.getType();
        if (type != null) {
            // Short and Integer values are widened to long, because bindLong is the integer binder
            // for SQLite statements.
            stmt.bindLong(3, type);
        }

        Short contentType = entity.getContentType();
        if (contentType != null) {
            stmt.bindLong(4, contentType);
        }

        String content = entity.getContent();
        if (content != null) {
            stmt.bindString(5, content);
        }

        Long owner = entity.getOwner();
        if (owner != null) {
            stmt.bindLong(6, owner);
        }

        Long from = entity.getFrom();
        if (from != null) {
            stmt.bindLong(7, from);
        }

        Long to = entity.getTo();
        if (to != null) {
            stmt.bindLong(8, to);
        }

        Short fromRole = entity.getFromRole();
        if (fromRole != null) {
            stmt.bindLong(9, fromRole);
        }

        Short toRole = entity.getToRole();
        if (toRole != null) {
            stmt.bindLong(10, toRole);
        }

        Long groupId = entity.getGroupId();
        if (groupId != null) {
            stmt.bindLong(11, groupId);
        }

        Long sendTime = entity.getSendTime();
        if (sendTime != null) {
            stmt.bindLong(12, sendTime);
        }

        Integer state = entity.getState();
        if (state != null) {
            stmt.bindLong(13, state);
        }

        Integer status = entity.getStatus();
        if (status != null) {
            stmt.bindLong(14, status);
        }

        Long createTime = entity.getCreateTime();
        if (createTime != null) {
            stmt.bindLong(15, createTime);
        }

        String labelName = entity.getLabelName();
        if (labelName != null) {
            stmt.bindString(16, labelName);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is the first column of this entity's slice, which starts at offset.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public ChatInfo readEntity(Cursor cursor, int offset) {
        // offset is where this entity's columns start in the cursor, so the same code can read a
        // plain query at offset 0 or a slice of a wider row. Each column is tested with isNull
        // first, so SQL NULL becomes a null field rather than a number.
        ChatInfo entity = new ChatInfo( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // msgId
                cursor.isNull(offset + 2) ? null : cursor.getShort(offset + 2), // type
                cursor.isNull(offset + 3) ? null : cursor.getShort(offset + 3), // contentType
                cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // content
                cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5), // owner
                cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6), // from
                cursor.isNull(offset + 7) ? null : cursor.getLong(offset + 7), // to
                cursor.isNull(offset + 8) ? null : cursor.getShort(offset + 8), // fromRole
                cursor.isNull(offset + 9) ? null : cursor.getShort(offset + 9), // toRole
                cursor.isNull(offset + 10) ? null : cursor.getLong(offset + 10), // groupId
                cursor.isNull(offset + 11) ? null : cursor.getLong(offset + 11), // sendTime
                cursor.isNull(offset + 12) ? null : cursor.getInt(offset + 12), // state
                cursor.isNull(offset + 13) ? null : cursor.getInt(offset + 13), // status
                cursor.isNull(offset + 14) ? null : cursor.getLong(offset + 14), // createTime
                cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15) // labelName
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, ChatInfo entity, int offset) {
        // Refills an existing object in place, using the same column order as the constructor
        // path.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setMsgId(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setType(cursor.isNull(offset + 2) ? null : cursor.getShort(offset + 2));
        entity.setContentType(cursor.isNull(offset + 3) ? null : cursor.getShort(offset + 3));
        entity.setContent(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setOwner(cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5));
        entity.setFrom(cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6));
        entity.setTo(cursor.isNull(offset + 7) ? null : cursor.getLong(offset + 7));
        entity.setFromRole(cursor.isNull(offset + 8) ? null : cursor.getShort(offset + 8));
        entity.setToRole(cursor.isNull(offset + 9) ? null : cursor.getShort(offset + 9));
        entity.setGroupId(cursor.isNull(offset + 10) ? null : cursor.getLong(offset + 10));
        entity.setSendTime(cursor.isNull(offset + 11) ? null : cursor.getLong(offset + 11));
        entity.setState(cursor.isNull(offset + 12) ? null : cursor.getInt(offset + 12));
        entity.setStatus(cursor.isNull(offset + 13) ? null : cursor.getInt(offset + 13));
        entity.setCreateTime(cursor.isNull(offset + 14) ? null : cursor.getLong(offset + 14));
        entity.setLabelName(cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15));
    }

    @Override
    protected Long updateKeyAfterInsert(ChatInfo entity, long rowId) {
        // rowId is the id of the row just inserted. Because _id is INTEGER PRIMARY KEY, rowId is
        // the key itself, so an entity inserted with a null id now holds its assigned value.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(ChatInfo entity) {
        // A null entity yields a null key rather than an exception.
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    protected boolean isEntityUpdateable() {
        // Tells AbstractDao that entities of this type may be updated after they are stored.
        return true;
    }

}
