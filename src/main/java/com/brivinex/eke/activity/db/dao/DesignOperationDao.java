/*
 * Maps DesignOperation objects to rows of the DESIGN_OPERATION table for greenDAO. Properties
 * gives each column an ordinal, which is also its cursor offset and, plus one, its statement
 * parameter index. createTable lists the columns in that same order. bindValues writes an entity
 * into an insert or update statement, and the two readEntity methods rebuild one from a cursor
 * row. The base DAO calls these hooks, and after an insert it passes the new row id to
 * updateKeyAfterInsert so the object carries its key.
 */
package com.brivinex.eke.activity.db.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;

public class DesignOperationDao extends AbstractDao<DesignOperation, Long> {

	public static final String TABLENAME = "DESIGN_OPERATION";

	/**
	 * Ordinal 0 is the primary key, mapped to column _id. Reordering any entry requires the same
	 * change in createTable, bindValues and both readEntity methods, because all four use these
	 * positions directly.
	 */
	public static class Properties {
		public final static Property Id = new Property(0, Long.class, "id", true, "_id");
		public final static Property OwnId = new Property(1, Long.class, "ownId", false, "OWN_ID");
		public final static Property CommentGmtCreate = new Property(2, Long.class, "commentGmtCreate", false,
				"COMMENT_GMT_CREATE");
		public final static Property CommentName = new Property(3, String.class, "commentName", false, "COMMENT_NAME");
		public final static Property SharePhotoPic = new Property(4, String.class, "sharePhotoPic", false, "SHARE_PHOTO_PIC");
		public final static Property CommentType = new Property(5, String.class, "commentType", false, "COMMENT_TYPE");
		public final static Property SharePhotoId = new Property(6, Long.class, "sharePhotoId", false, "SHARE_PHOTO_ID");
		public final static Property State = new Property(7, Integer.class, "state", false, "STATE");
		public final static Property Memo = new Property(8, String.class, "memo", false, "MEMO");
	}

	public DesignOperationDao(de.greenrobot.dao.internal.DaoConfig config) {
		super(config);
	}

	public DesignOperationDao(de.greenrobot.dao.internal.DaoConfig config, DaoSession daoSession) {
		super(config, daoSession);
	}

	/**
	 * With ifNotExists true, the statement does nothing when the table already exists. With false,
	 * creating an existing table makes execSQL throw.
	 */
	public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
		String constraint = ifNotExists ? "IF NOT EXISTS " : "";
		db.execSQL("CREATE TABLE " + constraint + "'DESIGN_OPERATION' (" +
				"'_id' INTEGER PRIMARY KEY ," + // 0: id
				"'OWN_ID' INTEGER," + // 1: ownId
				"'COMMENT_GMT_CREATE' INTEGER," + // 2: commentGmtCreate
				"'COMMENT_NAME' TEXT," + // 3: commentName
				"'SHARE_PHOTO_PIC' TEXT," + // 4: sharePhotoPic
				"'COMMENT_TYPE' TEXT," + // 5: commentType
				"'SHARE_PHOTO_ID' INTEGER," + // 6: sharePhotoId
				"'STATE' INTEGER," + // 7: state
				"'MEMO' TEXT);"); // 8: memo
	}

	/**
	 * With ifExists false, dropping a missing table makes execSQL throw. With true, the call does
	 * nothing.
	 */
	public static void dropTable(SQLiteDatabase db, boolean ifExists) {
		String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'DESIGN_OPERATION'";
		db.execSQL(sql);
	}

	@Override
	protected void bindValues(SQLiteStatement stmt, DesignOperation entity) {
		// Clearing first resets every parameter to NULL. A field skipped below because it is null
		// then writes NULL, not a value left over from the previous entity bound to this reused
		// statement.
		stmt.clearBindings();

		Long id = entity.getId();
		// A null id leaves parameter 1 NULL, so on insert SQLite chooses the INTEGER PRIMARY KEY
		// value itself.
		if (id != null) {
			stmt.bindLong(1, id);
		}

		Long ownId = entity.getOwnId();
		if (ownId != null) {
			stmt.bindLong(2, ownId);
		}

		Long commentGmtCreate = entity.getCommentGmtCreate();
		if (commentGmtCreate != null) {
			stmt.bindLong(3, commentGmtCreate);
		}

		String commentName = entity.getCommentName();
		if (commentName != null) {
			stmt.bindString(4, commentName);
		}

		String sharePhotoPic = entity.getSharePhotoPic();
		if (sharePhotoPic != null) {
			stmt.bindString(5, sharePhotoPic);
		}

		String commentType = entity.getCommentType();
		if (commentType != null) {
			stmt.bindString(6, commentType);
		}

		Long sharePhotoId = entity.getSharePhotoId();
		if (sharePhotoId != null) {
			stmt.bindLong(7, sharePhotoId);
		}

		Integer state = entity.getState();
		if (state != null) {
			stmt.bindLong(8, state);
		}

		// memo has ordinal 8. Parameters count from 1, so it is bound at index 9 and read at
		// offset + 8.
		String memo = entity.getMemo();
		if (memo != null) {
			stmt.bindString(9, memo);
		}
	}

	@Override
	public Long readKey(Cursor cursor, int offset) {
		return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
	}

	@Override
	public DesignOperation readEntity(Cursor cursor, int offset) {
		// Each column is checked with isNull first, because getLong or getInt may return 0 for a
		// NULL column. For example, a NULL STATE gives state null, not 0.
		return new DesignOperation(
				cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0),
				cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1),
				cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2),
				cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3),
				cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4),
				cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5),
				cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6),
				cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7),
				cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8)
		);
	}

	@Override
	public void readEntity(Cursor cursor, DesignOperation entity, int offset) {
		entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
		entity.setOwnId(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
		entity.setCommentGmtCreate(cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2));
		entity.setCommentName(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
		entity.setSharePhotoPic(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
		entity.setCommentType(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
		entity.setSharePhotoId(cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6));
		entity.setState(cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7));
		entity.setMemo(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
	}

	@Override
	protected Long updateKeyAfterInsert(DesignOperation entity, long rowId) {
		entity.setId(rowId);
		return rowId;
	}

	@Override
	public Long getKey(DesignOperation entity) {
		// A null entity gives a null key instead of an exception.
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
