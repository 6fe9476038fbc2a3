package com.brivinex.eke.activity.common.dao;

import com.brivinex.eke.activity.db.dao.NotifyDetail;
import com.brivinex.eke.activity.db.dao.NotifyDetailDao;

import de.greenrobot.dao.AbstractDaoSession;

/**
 * Keeps the privilege changes pushed to an account (push types 20 and 21) as notifications in
 * NOTIFY_DETAIL. The row of one change is keyed by the push message id that came with the
 * change ("version"), and holds the list of changed privileges as its text. A row with status 0 has
 * not been read yet; every other notification is stored read (status 1).
 */
public class PrivilegeCacheHelper {

    /**
     * Push type of an operation-privilege change.
     */
    private static final int TYPE_PRIVILEGE_CHANGE = 20;
    /**
     * Service notifications category, as NotifyDetailFactory files types 20 and 21.
     */
    private static final int CATEGORY_SERVICE = 6;

    /**
     * Unread rows are the only ones getUnreadNotifyCount counts.
     */
    private static final int STATUS_UNREAD = 0;
    private static final int STATUS_READ = 1;

    /**
     * Stores the changed privileges of a sales account as an unread notification.
     */
    public static void savePrivilegeCache(AbstractDaoSession daoSession, long ownId, Long version, String privileges) {
        // This stores the same row as savePrivilegeChange; the kind of account changes nothing in
        // it.
        saveChange(daoSession, ownId, version, privileges);
    }

    /**
     * Stores the changed privileges of a boss account as an unread notification.
     */
    public static void savePrivilegeChange(AbstractDaoSession daoSession, long ownId, Long version, String privileges) {
        saveChange(daoSession, ownId, version, privileges);
    }

    /**
     * The privileges fetched for this version did not change anything: its notification is
     * dropped.
     */
    public static void removePrivilegeChange(AbstractDaoSession daoSession, long ownId, Long version) {
        // A null version has no row to match, so nothing is deleted.
        if (daoSession == null || version == null) {
            return;
        }
        // Matching the owner as well means one account never deletes another account's row that
        // has the same id.
        daoSession.queryBuilder(NotifyDetail.class)
                .where(NotifyDetailDao.Properties.Id.eq(version),
                        NotifyDetailDao.Properties.OwnId.eq(ownId))
                .buildDelete()
                .executeDeleteWithoutDetachingEntities();
    }

    /**
     * The privileges of this version are already applied: a notification kept for it counts as
     * read from now on.
     */
    public static void updatePrivilegeVersion(AbstractDaoSession daoSession, long ownId, Long version) {
        NotifyDetail detail = findChange(daoSession, ownId, version);
        if (detail != null) {
            // A missing row stays missing: marking a version read never creates one.
            detail.setStatus(STATUS_READ);
            daoSession.update(detail);
        }
    }

    /**
     * Number of unread notifications of the account.
     */
    public static int getUnreadNotifyCount(AbstractDaoSession daoSession, long ownId) {
        if (daoSession == null) {
            return 0;
        }
        // This counts every unread notification of the owner, not only privilege changes, and the
        // count is cast to int.
        return (int) daoSession.queryBuilder(NotifyDetail.class)
                .where(NotifyDetailDao.Properties.OwnId.eq(ownId),
                        NotifyDetailDao.Properties.Status.eq(STATUS_UNREAD))
                .count();
    }

    private static void saveChange(AbstractDaoSession daoSession, long ownId, Long version, String privileges) {
        if (daoSession == null || version == null) {
            return;
        }
        NotifyDetail detail = new NotifyDetail();
        // The push message id is the primary key, so the same version pushed twice replaces the
        // first row and makes it unread again.
        detail.setId(version);
        detail.setOwnId(ownId);
        detail.setDestId(ownId);
        detail.setSrcId(8L);
        detail.setType(TYPE_PRIVILEGE_CHANGE);
        detail.setCategoryType(CATEGORY_SERVICE);
        detail.setContent(privileges);
        detail.setCreateTime(System.currentTimeMillis());
        detail.setIsShowDetail(1);
        detail.setStatus(STATUS_UNREAD);
        daoSession.insertOrReplace(detail);
    }

    private static NotifyDetail findChange(AbstractDaoSession daoSession, long ownId, Long version) {
        if (daoSession == null || version == null) {
            return null;
        }
        // Id is the key, so unique() sees at most one row. A row owned by another account gives
        // null.
        return daoSession.queryBuilder(NotifyDetail.class)
                .where(NotifyDetailDao.Properties.Id.eq(version),
                        NotifyDetailDao.Properties.OwnId.eq(ownId))
                .unique();
    }
}
