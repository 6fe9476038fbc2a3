package com.brivinex.eke.activity.common.dao;

import android.text.TextUtils;

import com.brivinex.eke.activity.db.dao.CustomerBean;
import com.brivinex.eke.activity.db.dao.CustomerBeanDao;
import com.brivinex.eke.activity.model.vo.CustomerVo;

import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.query.QueryBuilder;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Reads and writes the locally cached customers (CUSTOMER_BEAN) of the logged-in sales account.
 */
public class CustomerQueryUtils {

    /**
     * Stores or replaces one customer; the caller sets its owner and update stamp.
     */
    public static void saveCustomer(AbstractDaoSession daoSession, CustomerBean customer) {
        // A null session or customer is ignored silently. A row with the same key is overwritten.
        if (daoSession != null && customer != null) {
            daoSession.insertOrReplace(customer);
        }
    }

    /**
     * Removes the customer with this id, e.g. after it was unbound from the sales account.
     */
    public static void deleteCustomer(AbstractDaoSession daoSession, long customerId) {
        // Deleting an id that is not stored does nothing.
        if (daoSession != null) {
            ((CustomerBeanDao) daoSession.getDao(CustomerBean.class)).deleteByKey(customerId);
        }
    }

    /**
     * Ends a full refresh of the customer list: every page of the run was stored with updateTime
     * set to the run's stamp, so rows still carrying an older (or no) stamp are customers the
     * server no longer lists, and are deleted.
     */
    public static void finishFullRefresh(AbstractDaoSession daoSession, Long refreshTime) {
        // Without a stamp nothing is deleted, so a null refreshTime cannot clear the whole table.
        if (daoSession == null || refreshTime == null) {
            return;
        }
        QueryBuilder<CustomerBean> builder = daoSession.queryBuilder(CustomerBean.class);
        // isNull is needed because lt never matches a row whose updateTime is null in SQL.
        builder.whereOr(CustomerBeanDao.Properties.UpdateTime.isNull(),
                CustomerBeanDao.Properties.UpdateTime.lt(refreshTime));
        // Rows are deleted in the database only. Entities already loaded stay in the DAO's cache
        // and may still be returned from it.
        builder.buildDelete().executeDeleteWithoutDetachingEntities();
    }

    /**
     * Customers of the sales account whose name, remark name, real name or phone contains the
     * text (ignoring case), in the stored order.
     */
    public static List<CustomerVo> searchCustomers(AbstractDaoSession daoSession, long salesId, String text) {
        List<CustomerVo> result = new ArrayList<>();
        // A null text gives an empty list. A blank text matches every customer with any non-empty
        // searched field.
        if (daoSession == null || text == null) {
            return result;
        }
        // The keyword is trimmed and lower-cased with the same locale as contains uses, so case
        // folding agrees on both sides.
        String keyword = text.trim().toLowerCase(Locale.getDefault());
        // All of the account's customers are loaded and filtered in memory, not in SQL.
        List<CustomerBean> customers = daoSession.queryBuilder(CustomerBean.class)
                .where(CustomerBeanDao.Properties.OwnId.eq(salesId))
                .list();
        for (CustomerBean customer : customers) {
            CustomerVo vo = customer.getCustomerVo();
            // Customers without a stored CustomerVo never match.
            if (vo == null) {
                continue;
            }
            if (contains(vo.getName(), keyword) || contains(vo.getNameComment(), keyword)
                    || contains(vo.getRealName(), keyword) || contains(vo.getPhone(), keyword)) {
                result.add(vo);
            }
        }
        return result;
    }

    private static boolean contains(String value, String keyword) {
        // Null or empty fields never match. Phone is matched as a plain substring too.
        return !TextUtils.isEmpty(value) && value.toLowerCase(Locale.getDefault()).contains(keyword);
    }
}
