package com.brivinex.eke.activity.db.dao;

import android.database.sqlite.SQLiteDatabase;

import de.greenrobot.dao.b.a_2;
import de.greenrobot.dao.c_2;
import de.greenrobot.dao.identityscope.IdentityScopeType;

import java.util.Map;

/**
 * Session holding one config and one DAO for each of the ten entity tables. Each DAO is handed
 * this session, so all ten share the database passed to the constructor.
 */
public class DaoSession extends c_2 {

	private final a_2 designOperationDaoConfig;
	private final a_2 customerBeanDaoConfig;
	private final a_2 customerChatRecordDaoConfig;
	private final a_2 chatInfoDaoConfig;
	private final a_2 fittingRoomDetailDaoConfig;
	private final a_2 moreCustomerChatDaoConfig;
	private final a_2 mateBeanDaoConfig;
	private final a_2 notifyCategoryDaoConfig;
	private final a_2 notifyDetailDaoConfig;
	private final a_2 groupMemberDaoConfig;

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
	 * daoConfigMap must hold an entry for every one of the ten DAO classes. A missing entry makes
	 * get() return null and the constructor throws a NullPointerException. The same identity scope
	 * type is applied to every config.
	 */
	public DaoSession(SQLiteDatabase db, IdentityScopeType type, Map<Class<? extends de.greenrobot.dao.a_2<?, ?>>, a_2>
			daoConfigMap) {
		super(db);

		designOperationDaoConfig = daoConfigMap.get(DesignOperationDao.class).a();
		designOperationDaoConfig.a(type);

		customerBeanDaoConfig = daoConfigMap.get(CustomerBeanDao.class).a();
		customerBeanDaoConfig.a(type);

		customerChatRecordDaoConfig = daoConfigMap.get(CustomerChatRecordDao.class).a();
		customerChatRecordDaoConfig.a(type);

		chatInfoDaoConfig = daoConfigMap.get(ChatInfoDao.class).a();
		chatInfoDaoConfig.a(type);

		fittingRoomDetailDaoConfig = daoConfigMap.get(FittingRoomDetailDao.class).a();
		fittingRoomDetailDaoConfig.a(type);

		moreCustomerChatDaoConfig = daoConfigMap.get(MoreCustomerChatDao.class).a();
		moreCustomerChatDaoConfig.a(type);

		mateBeanDaoConfig = daoConfigMap.get(MateBeanDao.class).a();
		mateBeanDaoConfig.a(type);

		notifyCategoryDaoConfig = daoConfigMap.get(NotifyCategoryDao.class).a();
		notifyCategoryDaoConfig.a(type);

		notifyDetailDaoConfig = daoConfigMap.get(NotifyDetailDao.class).a();
		notifyDetailDaoConfig.a(type);

		groupMemberDaoConfig = daoConfigMap.get(GroupMemberDao.class).a();
		groupMemberDaoConfig.a(type);

		// DAOs are built only after every config has received the scope type, so no DAO sees a
		// config without it.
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

		// Adding a table means adding its config, its DAO, its registration here and its line in
		// clear(). Leaving out any one of these breaks that table while the rest keep working.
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
	 * Calls b().a() on all ten configs, in the same order as the fields. A config left off this
	 * list keeps its state after clear().
	 */
	public void clear() {
		designOperationDaoConfig.b().a();
		customerBeanDaoConfig.b().a();
		customerChatRecordDaoConfig.b().a();
		chatInfoDaoConfig.b().a();
		fittingRoomDetailDaoConfig.b().a();
		moreCustomerChatDaoConfig.b().a();
		mateBeanDaoConfig.b().a();
		notifyCategoryDaoConfig.b().a();
		notifyDetailDaoConfig.b().a();
		groupMemberDaoConfig.b().a();
	}

	/**
	 * Returns the one instance built in the constructor, so every caller shares it.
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
