/*
 * Maps FittingRoomDetail objects to the fifteen columns of the FITTING_ROOM_DETAIL table for
 * greenDAO. The Properties ordinals fix one column order, and createTable, bindValues and both
 * readEntity methods all follow it. A column's cursor offset equals its ordinal, and its statement
 * parameter index is the ordinal plus one. Nulls survive the round trip because every field is
 * bound only when non-null and read only after an isNull check. The Boolean status and Double
 * price are converted to SQLite INTEGER and REAL on the way in and out. After an insert, the base
 * DAO hands the new row id to updateKeyAfterInsert, which stores it in the entity.
 */
package com.brivinex.eke.activity.db.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;

public class FittingRoomDetailDao extends AbstractDao<FittingRoomDetail, Long> {

	public static final String TABLENAME = "FITTING_ROOM_DETAIL";

	/**
	 * Ordinals 0 to 14 are cursor offsets and map to parameter indexes 1 to 15. For example,
	 * limitCount is ordinal 14, bound at 15 and read at offset + 14. Moving an entry requires the
	 * same change in all four mapping methods.
	 */
	public static class Properties {
		public final static Property Id = new Property(0, Long.class, "id", true, "_id");
		public final static Property SalesId = new Property(1, Long.class, "salesId", false, "SALES_ID");
		public final static Property StoreId = new Property(2, Long.class, "storeId", false, "STORE_ID");
		public final static Property StockId = new Property(3, Long.class, "stockId", false, "STOCK_ID");
		public final static Property SkuId = new Property(4, Long.class, "skuId", false, "SKU_ID");
		public final static Property MarketPrice = new Property(5, Double.class, "marketPrice", false, "MARKET_PRICE");
		public final static Property ProductName = new Property(6, String.class, "productName", false, "PRODUCT_NAME");
		public final static Property ProductPicUrl = new Property(7, String.class, "productPicUrl", false, "PRODUCT_PIC_URL");
		public final static Property Color = new Property(8, String.class, "color", false, "COLOR");
		public final static Property Size = new Property(9, String.class, "size", false, "SIZE");
		public final static Property Norms1Name = new Property(10, String.class, "norms1Name", false, "NORMS1_NAME");
		public final static Property Norms2Name = new Property(11, String.class, "norms2Name", false, "NORMS2_NAME");
		public final static Property ShoppingCount = new Property(12, Integer.class, "shoppingCount", false, "SHOPPING_COUNT");
		/**
		 * Declared Boolean but stored in an INTEGER column, so bindValues and readEntity convert
		 * it to and from a number.
		 */
		public final static Property Status = new Property(13, Boolean.class, "status", false, "STATUS");
		public final static Property LimitCount = new Property(14, Integer.class, "limitCount", false, "LIMIT_COUNT");
	}

	public FittingRoomDetailDao(de.greenrobot.dao.internal.DaoConfig config) {
		super(config);
	}

	public FittingRoomDetailDao(de.greenrobot.dao.internal.DaoConfig config, DaoSession daoSession) {
		super(config, daoSession);
	}

	/**
	 * With ifNotExists false, creating an existing table makes execSQL throw. With true, the
	 * statement does nothing in that case.
	 */
	public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
		String constraint = ifNotExists ? "IF NOT EXISTS " : "";
		db.execSQL("CREATE TABLE " + constraint + "\"FITTING_ROOM_DETAIL\" (" +
				"\"_id\" INTEGER PRIMARY KEY ," + // 0: id
				"\"SALES_ID\" INTEGER," + // 1: salesId
				"\"STORE_ID\" INTEGER," + // 2: storeId
				"\"STOCK_ID\" INTEGER," + // 3: stockId
				"\"SKU_ID\" INTEGER," + // 4: skuId
				"\"MARKET_PRICE\" REAL," + // 5: marketPrice
				"\"PRODUCT_NAME\" TEXT," + // 6: productName
				"\"PRODUCT_PIC_URL\" TEXT," + // 7: productPicUrl
				"\"COLOR\" TEXT," + // 8: color
				"\"SIZE\" TEXT," + // 9: size
				"\"NORMS1_NAME\" TEXT," + // 10: norms1Name
				"\"NORMS2_NAME\" TEXT," + // 11: norms2Name
				"\"SHOPPING_COUNT\" INTEGER," + // 12: shoppingCount
				"\"STATUS\" INTEGER," + // 13: status
				"\"LIMIT_COUNT\" INTEGER);"); // 14: limitCount
	}

	/**
	 * With ifExists true, dropping a missing table does nothing. With false, execSQL throws.
	 */
	public static void dropTable(SQLiteDatabase db, boolean ifExists) {
		String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"FITTING_ROOM_DETAIL\"";
		db.execSQL(sql);
	}

	@Override
	protected void bindValues(SQLiteStatement stmt, FittingRoomDetail entity) {
		// Resets all fifteen parameters to NULL first. Any field skipped below as null is then
		// written as NULL instead of keeping the value bound for the previous entity on this
		// reused statement.
		stmt.clearBindings();

		Long id = entity.getId();
		// Leaving parameter 1 unbound for a null id lets SQLite assign the INTEGER PRIMARY KEY on
		// insert.
		if (id != null) {
			stmt.bindLong(1, id);
		}

		Long salesId = entity.getSalesId();
		if (salesId != null) {
			stmt.bindLong(2, salesId);
		}

		Long storeId = entity.getStoreId();
		if (storeId != null) {
			stmt.bindLong(3, storeId);
		}

		Long stockId = entity.getStockId();
		if (stockId != null) {
			stmt.bindLong(4, stockId);
		}

		Long skuId = entity.getSkuId();
		if (skuId != null) {
			stmt.bindLong(5, skuId);
		}

		// The price is bound as a double into a REAL column and read back with getDouble, so it
		// keeps floating-point precision rather than being rounded to an integer.
		Double marketPrice = entity.getMarketPrice();
		if (marketPrice != null) {
			stmt.bindDouble(6, marketPrice);
		}

		String productName = entity.getProductName();
		if (productName != null) {
			stmt.bindString(7, productName);
		}

		String productPicUrl = entity.getProductPicUrl();
		if (productPicUrl != null) {
			stmt.bindString(8, productPicUrl);
		}

		String color = entity.getColor();
		if (color != null) {
			stmt.bindString(9, color);
		}

		String size = entity.getSize();
		if (size != null) {
			stmt.bindString(10, size);
		}

		String norms1Name = entity.getNorms1Name();
		if (norms1Name != null) {
			stmt.bindString(11, norms1Name);
		}

		String norms2Name = entity.getNorms2Name();
		if (norms2Name != null) {
			stmt.bindString(12, norms2Name);
		}

		// Integer counts widen to long for bindLong and are read back with getInt. A stored value
		// outside the int range would not come back unchanged.
		Integer shoppingCount = entity.getShoppingCount();
		if (shoppingCount != null) {
			stmt.bindLong(13, shoppingCount);
		}

		Boolean status = entity.getStatus();
		if (status != null) {
			// true is stored as 1 and false as 0. A null status binds nothing, so the column stays
			// NULL.
			stmt.bindLong(14, status ? 1 : 0);
		}

		Integer limitCount = entity.getLimitCount();
		if (limitCount != null) {
			stmt.bindLong(15, limitCount);
		}
	}

	@Override
	public Long readKey(Cursor cursor, int offset) {
		// offset marks where this entity's columns begin in the row. It is 0 for a plain table
		// query and larger when other columns come first.
		return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
	}

	@Override
	public FittingRoomDetail readEntity(Cursor cursor, int offset) {
		// Values are passed positionally in column order, so the FittingRoomDetail constructor's
		// parameters must follow the same order. Each column is checked with isNull first, because
		// the getters may return 0 for NULL.
		return new FittingRoomDetail(
				cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0),
				cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1),
				cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2),
				cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3),
				cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4),
				cursor.isNull(offset + 5) ? null : cursor.getDouble(offset + 5),
				cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6),
				cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7),
				cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8),
				cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9),
				cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10),
				cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11),
				cursor.isNull(offset + 12) ? null : cursor.getInt(offset + 12),
				cursor.isNull(offset + 13) ? null : cursor.getShort(offset + 13) != 0,
				cursor.isNull(offset + 14) ? null : cursor.getInt(offset + 14)
		);
	}

	@Override
	public void readEntity(Cursor cursor, FittingRoomDetail entity, int offset) {
		entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
		entity.setSalesId(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
		entity.setStoreId(cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2));
		entity.setStockId(cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3));
		entity.setSkuId(cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4));
		entity.setMarketPrice(cursor.isNull(offset + 5) ? null : cursor.getDouble(offset + 5));
		entity.setProductName(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
		entity.setProductPicUrl(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
		entity.setColor(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
		entity.setSize(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
		entity.setNorms1Name(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
		entity.setNorms2Name(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
		entity.setShoppingCount(cursor.isNull(offset + 12) ? null : cursor.getInt(offset + 12));
		// Any non-zero value reads as true. For example, 2 gives true, 0 gives false, and NULL
		// gives null.
		entity.setStatus(cursor.isNull(offset + 13) ? null : cursor.getShort(offset + 13) != 0);
		entity.setLimitCount(cursor.isNull(offset + 14) ? null : cursor.getInt(offset + 14));
	}

	@Override
	protected Long updateKeyAfterInsert(FittingRoomDetail entity, long rowId) {
		entity.setId(rowId);
		return rowId;
	}

	@Override
	public Long getKey(FittingRoomDetail entity) {
		// A null entity yields a null key rather than throwing.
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
