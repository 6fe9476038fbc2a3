/*
 * Registers every DAO of the database, creates or drops all their tables, opens sessions and
 * migrates older databases to the current schema. SQLiteOpenHelper drives the lifecycle. For a new
 * database, OpenHelper.onCreate builds every table at SCHEMA_VERSION directly; for an older one,
 * DevOpenHelper.onUpgrade runs the update steps between the stored version and the new one in
 * ascending order. The constructor registers DAO classes so that AbstractDaoMaster builds their
 * configurations, which newSession passes on to each DaoSession.
 */
package com.brivinex.eke.activity.db.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.fennonix.lib.manager.common.utils.LogUtils;

import de.greenrobot.dao.AbstractDaoMaster;
import de.greenrobot.dao.identityscope.IdentityScopeType;

/**
 * Master of DAO (schema version 7): knows all DAOs.
 */
public class DaoMaster extends AbstractDaoMaster {
    /**
     * Given to SQLiteOpenHelper, which calls onUpgrade with the stored version and this one when
     * the stored version is lower.
     */
    public static final int SCHEMA_VERSION = 7;

    /** Creates underlying database table using DAOs. */
    public static void createAllTables(SQLiteDatabase db, boolean ifNotExists) {
        // Called from onCreate with false, when the database is new; with false, a table that
        // already exists makes the matching createTable throw and stops the rest.
        DesignOperationDao.createTable(db, ifNotExists);
        CustomerBeanDao.createTable(db, ifNotExists);
        CustomerChatRecordDao.createTable(db, ifNotExists);
        ChatInfoDao.createTable(db, ifNotExists);
        FittingRoomDetailDao.createTable(db, ifNotExists);
        MoreCustomerChatDao.createTable(db, ifNotExists);
        MateBeanDao.createTable(db, ifNotExists);

        NotifyCategoryDao.createTable(db, ifNotExists);
        NotifyDetailDao.createTable(db, ifNotExists);
        GroupMemberDao.createTable(db, ifNotExists);
    }

    /** Drops underlying database table using DAOs. */
    public static void dropAllTables(SQLiteDatabase db, boolean ifExists) {
        // With ifExists true, missing tables are skipped instead of making execSQL throw.
        DesignOperationDao.dropTable(db, ifExists);
        CustomerBeanDao.dropTable(db, ifExists);
        CustomerChatRecordDao.dropTable(db, ifExists);
        ChatInfoDao.dropTable(db, ifExists);
        FittingRoomDetailDao.dropTable(db, ifExists);
        MoreCustomerChatDao.dropTable(db, ifExists);
        MateBeanDao.dropTable(db, ifExists);
        NotifyCategoryDao.dropTable(db, ifExists);
        NotifyDetailDao.dropTable(db, ifExists);
        GroupMemberDao.dropTable(db, ifExists);
    }

    /**
     * Brings a version 2 database to version 3: two new CHAT_INFO columns, the chat record unique
     * index and the GROUP_MEMBER table.
     */
    private static void update2_3(SQLiteDatabase db) {
        String addColumnSql = String.format("ALTER TABLE %s ADD COLUMN %s INTEGER", "CHAT_INFO", ChatInfoDao.Properties.CreateTime.columnName);
        String addColumnSql2 = String.format("ALTER TABLE %s ADD COLUMN %s INTEGER", "CHAT_INFO", ChatInfoDao.Properties.LabelName.columnName);
        // ADD COLUMN throws if the column already exists, so this step expects CHAT_INFO without
        // CreateTime and LabelName.
        db.execSQL(addColumnSql);
        db.execSQL(addColumnSql2);
        // IF NOT EXISTS leaves an existing index in place; duplicate keys still make this throw
        // and abort the whole upgrade, including the GROUP_MEMBER table creation.
        String createIndexSql = String.format("CREATE UNIQUE INDEX IF NOT EXISTS IDX_CUSTOMER_CHAT_RECORD_OWN_ID_OTHER_TYPE ON %s (\"%s\", \"%s\", \"%s\")", CustomerChatRecordDao.TABLENAME,
                CustomerChatRecordDao.Properties.OwnId.columnName,
                CustomerChatRecordDao.Properties.Other.columnName,
                CustomerChatRecordDao.Properties.Type.columnName
        );
        db.execSQL(createIndexSql);
        // true adds IF NOT EXISTS, so an existing GROUP_MEMBER table is left in place.
        GroupMemberDao.createTable(db, true);
    }

    private static void update1_2(SQLiteDatabase db) {
        // Every FITTING_ROOM_DETAIL row is deleted before the four columns are added, so the table
        // keeps none of its data across this step and no row has NULL in the new columns.
        db.execSQL(String.format("DELETE FROM %s", "FITTING_ROOM_DETAIL"));
        String addColumnSql = String.format("ALTER TABLE %s ADD COLUMN %s TEXT", "FITTING_ROOM_DETAIL", FittingRoomDetailDao.Properties.Norms1Name.columnName);
        String addColumnSql2 = String.format("ALTER TABLE %s ADD COLUMN %s TEXT", "FITTING_ROOM_DETAIL", FittingRoomDetailDao.Properties.Norms2Name.columnName);
        String addColumnSql3 = String.format("ALTER TABLE %s ADD COLUMN %s INTEGER", "FITTING_ROOM_DETAIL", FittingRoomDetailDao.Properties.SalesId.columnName);
        String addColumnSql4 = String.format("ALTER TABLE %s ADD COLUMN %s INTEGER", "FITTING_ROOM_DETAIL", FittingRoomDetailDao.Properties.StoreId.columnName);
        db.execSQL(addColumnSql);
        db.execSQL(addColumnSql2);
        db.execSQL(addColumnSql3);
        db.execSQL(addColumnSql4);
    }

    private static void update3_4(SQLiteDatabase db) {
        // Only data changes here: both notification tables are emptied and their columns stay as
        // they are.
        db.execSQL(String.format("DELETE FROM %s", "NOTIFY_CATEGORY"));
        db.execSQL(String.format("DELETE FROM %s", "NOTIFY_DETAIL"));
    }

    private static void update4_5(SQLiteDatabase db) {
        // All CUSTOMER_BEAN rows are lost; the table is rebuilt with the columns the current
        // CustomerBeanDao.createTable defines.
        CustomerBeanDao.dropTable(db, true);
        CustomerBeanDao.createTable(db, true);
    }

    private static void update5_6(SQLiteDatabase db) {
        // ALTER TABLE ADD COLUMN fails if the column already exists, so the column is added only
        // when missing: update4_5 and a version 6 database already have it.
        String addColumnSql = String.format("ALTER TABLE %s ADD COLUMN %s INTEGER", "CUSTOMER_BEAN", CustomerBeanDao.Properties.TagCount.columnName);
        // LIMIT 0 returns no rows, but the cursor still carries the table's column names, which
        // getColumnIndex searches; -1 means the column is missing.
        Cursor cursor = db.rawQuery("SELECT * FROM CUSTOMER_BEAN LIMIT 0", null);
        boolean hasTagCount = cursor.getColumnIndex(CustomerBeanDao.Properties.TagCount.columnName) >= 0;
        cursor.close();
        if (!hasTagCount) {
            db.execSQL(addColumnSql);
        }
    }

    /**
     * Leaves onUpgrade to subclasses; onCreate runs only when SQLiteOpenHelper finds a database
     * with no version yet, so new installs skip every update step.
     */
    public static abstract class OpenHelper extends SQLiteOpenHelper {

        public OpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            LogUtils.log("greenDAO", "Creating tables for schema version " + SCHEMA_VERSION);
            // false is enough here because a new database has no tables; a table present anyway
            // would make this throw.
            createAllTables(db, false);
        }
    }

    /**
     * Applies the step-by-step schema migrations from the old version up to the new one.
     */
    public static class DevOpenHelper extends OpenHelper {
        public DevOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // The outer switch picks the stored version and the inner one the target. Each case
            // runs every step from old to new in ascending order, since each step expects the
            // schema the previous one leaves. For example, old 3 and new 7 runs update3_4,
            // update4_5 and update5_6. A pair with no matching case runs nothing.
            switch (oldVersion) {
                case 1:
                    switch (newVersion) {
                        case 2:
                            // A failure propagates, so SQLiteOpenHelper rolls the upgrade back and
                            // records no new version; the steps run again on the next open.
                            update1_2(db);
                            break;
                        case 3:
                            update1_2(db);
                            update2_3(db);
                            break;
                        case 4:
                            update1_2(db);
                            update2_3(db);
                            update3_4(db);
                            break;
                        case 5:
                            update1_2(db);
                            update2_3(db);
                            update3_4(db);
                            update4_5(db);
                            break;
                        case 6:
                        // Version 7 has no step of its own, so a target of 7 runs the same chain
                        // as a target of 6.
                        case 7:
                            update1_2(db);
                            update2_3(db);
                            update3_4(db);
                            update4_5(db);
                            update5_6(db);
                            break;
                    }
                    break;
                case 2:
                    switch (newVersion) {
                        case 3:
                            update2_3(db);
                            break;
                        case 4:
                            update2_3(db);
                            update3_4(db);
                            break;
                        case 5:
                            update2_3(db);
                            update3_4(db);
                            update4_5(db);
                            break;
                        case 6:
                        case 7:
                            update2_3(db);
                            update3_4(db);
                            update4_5(db);
                            update5_6(db);
                            break;
                    }

                    break;
                case 3:
                    switch (newVersion) {
                        case 4:
                            update3_4(db);
                            break;
                        case 5:
                            update3_4(db);
                            update4_5(db);
                            break;
                        case 6:
                        case 7:
                            update3_4(db);
                            update4_5(db);
                            update5_6(db);
                            break;
                    }

                    break;
                case 4:
                    switch (newVersion) {
                        case 5:
                            update4_5(db);
                            break;
                        case 6:
                        case 7:
                            update4_5(db);
                            update5_6(db);
                            break;
                    }
                    break;
                case 5:
                    switch (newVersion) {
                        case 6:
                        case 7:
                            update5_6(db);
                            break;
                    }
                    break;
                // Moving from 6 to 7 runs update5_6 again; it leaves the existing TagCount as it is.
                case 6:
                    switch (newVersion) {
                        case 7:
                            update5_6(db);
                            break;
                    }
                    break;
            }
        }
    }

    /**
     * Registers the same ten DAO classes that createAllTables and dropAllTables cover.
     * AbstractDaoMaster builds a DaoConfig for each into daoConfigMap, which both newSession
     * overloads hand to the DaoSession.
     */
    public DaoMaster(SQLiteDatabase db) {
        super(db, SCHEMA_VERSION);
        registerDaoClass(DesignOperationDao.class);
        registerDaoClass(CustomerBeanDao.class);
        registerDaoClass(CustomerChatRecordDao.class);
        registerDaoClass(ChatInfoDao.class);
        registerDaoClass(FittingRoomDetailDao.class);
        registerDaoClass(MoreCustomerChatDao.class);
        registerDaoClass(MateBeanDao.class);

        registerDaoClass(NotifyCategoryDao.class);
        registerDaoClass(NotifyDetailDao.class);
        registerDaoClass(GroupMemberDao.class);
    }

    @Override
    public DaoSession newSession() {
        // Session scope caches loaded entities by key, so within one session a row loaded twice
        // comes back as the same object.
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    @Override
    public DaoSession newSession(IdentityScopeType type) {
        // Lets the caller choose the identity scope, for example IdentityScopeType.None to turn
        // off that caching.
        return new DaoSession(db, type, daoConfigMap);
    }

}
