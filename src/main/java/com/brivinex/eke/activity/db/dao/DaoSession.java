/*
 * Builds one greenDAO session over a SQLiteDatabase that holds a DAO for each of ten entity types.
 * The constructor runs three steps in order. It clones each DAO's config from the shared map and
 * gives the copy an identity scope of the requested type. It then builds each DAO on its own copy,
 * and finally registers each DAO under its entity class so the base session can route generic
 * calls to it. All ten DAOs use the same database, while each config's identity scope caches
 * entities for this session only. clear() empties those caches, and the getters return the DAOs
 * built here.
 */
package com.brivinex.eke.activity.db.dao;

import android.database.sqlite.SQLiteDatabase;

import de.greenrobot.dao.internal.DaoConfig;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;

import java.util.Map;

public class DaoSession extends AbstractDaoSession {

	/**
	 * One cloned config per DAO. Because initIdentityScope is called on the clone, two sessions
	 * built from the same map do not share entity caches.
	 */
	private final DaoConfig designOperationDaoConfig;
	private final DaoConfig customerBeanDaoConfig;
	private final DaoConfig customerChatRecordDaoConfig;
	private final DaoConfig chatInfoDaoConfig;
	private final DaoConfig fittingRoomDetailDaoConfig;
	private final DaoConfig moreCustomerChatDaoConfig;
	private final DaoConfig mateBeanDaoConfig;
	private final DaoConfig notifyCategoryDaoConfig;
	private final DaoConfig notifyDetailDaoConfig;
	private final DaoConfig groupMemberDaoConfig;

	private final DesignOperationDao designOperationDao;
	private final CustomerBeanDao customerBeanDao;
	private final CustomerChatRecordDao customerChatRecordDao;
	private final ChatInfoDao chatInfoDao;
	private final FittingRoomDetailDao fittingRoomDetailDao;
	private final MoreCustomerChatDao moreCustomerChatDao;
	private final MateBeanDao mateBeanDao;
	private final NotifyCategoryDao notifyCategoryDao;
	private final NotifyDetailDao notifyDetailDao;
	private final GroupMemberDao groupMemberDao;

	/**
	 * The map must hold an entry for each of the ten DAO classes. For a missing one, get() returns
	 * null and the clone() call throws NullPointerException, so the session is never built. The
	 * same type is applied to all ten configs.
	 */
	public DaoSession(SQLiteDatabase db, IdentityScopeType type, Map<Class<? extends de.greenrobot.dao.AbstractDao<?, ?>>, DaoConfig>
			daoConfigMap) {
		super(db);

		// Cloning before initIdentityScope leaves the map's shared config untouched. The scope set
		// here is where the DAO built below will cache its entities.
		designOperationDaoConfig = daoConfigMap.get(DesignOperationDao.class).clone();
		designOperationDaoConfig.initIdentityScope(type);

		customerBeanDaoConfig = daoConfigMap.get(CustomerBeanDao.class).clone();
		customerBeanDaoConfig.initIdentityScope(type);

		customerChatRecordDaoConfig = daoConfigMap.get(CustomerChatRecordDao.class).clone();
		customerChatRecordDaoConfig.initIdentityScope(type);

		chatInfoDaoConfig = daoConfigMap.get(ChatInfoDao.class).clone();
		chatInfoDaoConfig.initIdentityScope(type);

		fittingRoomDetailDaoConfig = daoConfigMap.get(FittingRoomDetailDao.class).clone();
		fittingRoomDetailDaoConfig.initIdentityScope(type);

		moreCustomerChatDaoConfig = daoConfigMap.get(MoreCustomerChatDao.class).clone();
		moreCustomerChatDaoConfig.initIdentityScope(type);

		mateBeanDaoConfig = daoConfigMap.get(MateBeanDao.class).clone();
		mateBeanDaoConfig.initIdentityScope(type);

		notifyCategoryDaoConfig = daoConfigMap.get(NotifyCategoryDao.class).clone();
		notifyCategoryDaoConfig.initIdentityScope(type);

		notifyDetailDaoConfig = daoConfigMap.get(NotifyDetailDao.class).clone();
		notifyDetailDaoConfig.initIdentityScope(type);

		groupMemberDaoConfig = daoConfigMap.get(GroupMemberDao.class).clone();
		groupMemberDaoConfig.initIdentityScope(type);

		// DAOs are built only after every config is ready, because each takes its config and this
		// session when it is constructed.
		designOperationDao = new DesignOperationDao(designOperationDaoConfig, this);
		customerBeanDao = new CustomerBeanDao(customerBeanDaoConfig, this);
		customerChatRecordDao = new CustomerChatRecordDao(customerChatRecordDaoConfig, this);
		chatInfoDao = new ChatInfoDao(chatInfoDaoConfig, this);
		fittingRoomDetailDao = new FittingRoomDetailDao(fittingRoomDetailDaoConfig, this);
		moreCustomerChatDao = new MoreCustomerChatDao(moreCustomerChatDaoConfig, this);
		mateBeanDao = new MateBeanDao(mateBeanDaoConfig, this);
		notifyCategoryDao = new NotifyCategoryDao(notifyCategoryDaoConfig, this);
		notifyDetailDao = new NotifyDetailDao(notifyDetailDaoConfig, this);
		groupMemberDao = new GroupMemberDao(groupMemberDaoConfig, this);

		// registerDao keys each DAO by its entity class. Base-session calls made on a bare entity,
		// such as insert or load, look up the DAO this way. An entity class not registered here
		// cannot use those generic calls.
		registerDao(DesignOperation.class, designOperationDao);
		registerDao(CustomerBean.class, customerBeanDao);
		registerDao(CustomerChatRecord.class, customerChatRecordDao);
		registerDao(ChatInfo.class, chatInfoDao);
		registerDao(FittingRoomDetail.class, fittingRoomDetailDao);
		registerDao(MoreCustomerChat.class, moreCustomerChatDao);
		registerDao(MateBean.class, mateBeanDao);
		registerDao(NotifyCategory.class, notifyCategoryDao);
		registerDao(NotifyDetail.class, notifyDetailDao);
		registerDao(GroupMember.class, groupMemberDao);
	}

	/**
	 * Calls getIdentityScope().clear() on all ten configs, in the same order as the fields. A config left off this
	 * list keeps its state after clear().
	 */
	public void clear() {
		designOperationDaoConfig.getIdentityScope().clear();
		customerBeanDaoConfig.getIdentityScope().clear();
		customerChatRecordDaoConfig.getIdentityScope().clear();
		chatInfoDaoConfig.getIdentityScope().clear();
		fittingRoomDetailDaoConfig.getIdentityScope().clear();
		moreCustomerChatDaoConfig.getIdentityScope().clear();
		mateBeanDaoConfig.getIdentityScope().clear();
		notifyCategoryDaoConfig.getIdentityScope().clear();
		notifyDetailDaoConfig.getIdentityScope().clear();
		groupMemberDaoConfig.getIdentityScope().clear();
	}

	/**
	 * Each getter returns the single instance built in the constructor, so every caller shares the
	 * same DAO and its identity scope.
	 */
	public DesignOperationDao getDesignOperationDao() {
		return designOperationDao;
	}

	public CustomerBeanDao getCustomerBeanDao() {
		return customerBeanDao;
	}

	public CustomerChatRecordDao getCustomerChatRecordDao() {
		return customerChatRecordDao;
	}

	public ChatInfoDao getChatInfoDao() {
		return chatInfoDao;
	}

	public FittingRoomDetailDao getFittingRoomDetailDao() {
		return fittingRoomDetailDao;
	}

	public MoreCustomerChatDao getMoreCustomerChatDao() {
		return moreCustomerChatDao;
	}

	public MateBeanDao getMateBeanDao() {
		return mateBeanDao;
	}

	public NotifyCategoryDao getNotifyCategoryDao() {
		return notifyCategoryDao;
	}

	public NotifyDetailDao getNotifyDetailDao() {
		return notifyDetailDao;
	}

	public GroupMemberDao getGroupMemberDao() {
		return groupMemberDao;
	}

}
