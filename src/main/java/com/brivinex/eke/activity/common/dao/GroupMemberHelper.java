package com.brivinex.eke.activity.common.dao;

import com.brivinex.eke.activity.db.dao.GroupMember;
import com.brivinex.eke.activity.db.dao.GroupMemberDao;

import de.greenrobot.dao.AbstractDaoSession;

import java.util.List;

/**
 * Looks group members up in GROUP_MEMBER. A member is identified by its member id together with
 * its role (an administrator and a sales account may share a number).
 */
public class GroupMemberHelper {

    /**
     * The stored member, or null when it has not been fetched yet.
     */
    public static GroupMember queryMember(AbstractDaoSession daoSession, long memberId, int roleId) {
        // Without a session there is nothing to look in, so callers get the same null as for an
        // unknown member.
        if (daoSession == null) {
            return null;
        }
        // Both id and role must match. limit(1) keeps the first row if the pair is stored more
        // than once.
        List<GroupMember> members = daoSession.queryBuilder(GroupMember.class)
                .where(GroupMemberDao.Properties.MemberId.eq(memberId),
                        GroupMemberDao.Properties.RoleId.eq(roleId))
                .limit(1)
                .list();
        return members.isEmpty() ? null : members.get(0);
    }

    /**
     * The sender of a group message; null for a null sender id.
     */
    public static GroupMember findMember(AbstractDaoSession daoSession, Long memberId, int roleId) {
        if (memberId == null) {
            return null;
        }
        return queryMember(daoSession, memberId, roleId);
    }

    /**
     * The creator of a group notice.
     */
    public static GroupMember queryGroupMember(AbstractDaoSession daoSession, long creatorId, int roleId) {
        // This is the same lookup as for message senders: the creator id is matched with the given
        // role like any member.
        return queryMember(daoSession, creatorId, roleId);
    }
}
