/*
 * Assembles the current user's menu and privilege items from stored preferences and derives code
 * sets and change messages from them. getPrivilegeMenus is the common source: it returns three
 * fixed workspace entries for login role 5 and otherwise the privilege list of the stored sales
 * bean. The filter methods select items by their field byte and sort them, while the apply and
 * collect methods write codes into a set the caller supplies. saveMenuPrivileges compares the
 * codes of a new item list with the stored ones, builds a message naming added and removed
 * privileges from the fixed name table, and then writes the new list back to preferences.
 */
package com.brivinex.eke.activity.common.util;

import android.content.Context;
import android.text.TextUtils;
import android.util.SparseArray;

import com.alibaba.fastjson.JSONObject;
import com.brivinex.eke.activity.model.vo.PrivilegeMenuItem;
import com.brivinex.eke.activity.model.vo.SalesBean;
import com.fennonix.lib.manager.common.utils.PreferenceUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class PrivilegeHelper {

    /**
     * Values of PrivilegeMenuItem.field that mark an item's group: 21 for main menu entries, 26
     * for sales privileges, 27 for cashier privileges and 13 for the boss workspace; items are
     * matched through byteValue, so these must stay within byte range.
     */
    public static final short FIELD_MAIN_MENU = 21;
    public static final short FIELD_22 = 22;
    public static final short FIELD_23 = 23;
    public static final short FIELD_24 = 24;
    public static final short FIELD_25 = 25;

    public static final short FIELD_SALES_PRIVILEGE = 26;
    public static final short FIELD_CASHIER_PRIVILEGE = 27;
    public static final short FIELD_BOSS_MENU = 13;    //老板版
    public static final short FIELD_14 = 14;

    /**
     * Always returns a new, non-null list the caller may change; it is empty when no sales bean or
     * privilege list is stored. The role is read from the "current_login_role_detail" preference
     * on each call, so a role change takes effect on the next call.
     */
    public static List<PrivilegeMenuItem> getPrivilegeMenus(Context activity) {
        List<PrivilegeMenuItem> privilegeMenuItems = new ArrayList<>();
        int potal_type = PreferenceUtils.getInt(activity, "current_login_role_detail");
        // Role 5 never reads the sales bean; it gets a fixed set of three entries tagged
        // FIELD_BOSS_MENU, with sortNo 10, 30 and 50.
        if (potal_type == 5) {
            PrivilegeMenuItem taskCenterItem = new PrivilegeMenuItem();
            taskCenterItem.setName("任务中心");
            taskCenterItem.setSortNo(10);
            taskCenterItem.setId((long) 283);
            taskCenterItem.setMode((byte) 2);
            taskCenterItem.setAndroidParam("{\"name\": \"name\",\"value\": \"BossTaskCenterFragment\"}");
            taskCenterItem.setPic("http://static.shop.example/ic_boss_workspace_9f76c83725650438cae7aa76641cbe2d");
            taskCenterItem.setUrl("");
            taskCenterItem.setNoReadno(0);
            taskCenterItem.setAndroidClass("BossTasksActivity");
            taskCenterItem.setBigNonRead(false);
            taskCenterItem.setField(((byte) FIELD_BOSS_MENU));

            PrivilegeMenuItem dataCenterItem = new PrivilegeMenuItem();
            dataCenterItem.setName("数据中心");
            dataCenterItem.setSortNo(30);
            dataCenterItem.setId((long) 281);
            dataCenterItem.setMode((byte) 0);
            dataCenterItem.setAndroidParam("{\"name\": \"name\",\"value\": \"NormalWebViewFragment\"}");
            dataCenterItem.setPic("http://static.shop.example/ic_boss_workspace_adc4cd92195dc80b97f598b555fc926e");
            // The two web entries carry a relative url, mode 0 and WebViewUIActivity, whereas the
            // task entry uses mode 2, an empty url and its own screen class.
            dataCenterItem.setUrl("sales/dataOverview.htm");
            dataCenterItem.setNoReadno(0);
            dataCenterItem.setAndroidClass("WebViewUIActivity");
            dataCenterItem.setBigNonRead(false);
            dataCenterItem.setField(((byte) FIELD_BOSS_MENU));

            PrivilegeMenuItem indexCenterItem = new PrivilegeMenuItem();
            indexCenterItem.setName("指标中心");
            indexCenterItem.setSortNo(50);
            indexCenterItem.setId((long) 341);
            indexCenterItem.setMode((byte) 0);
            indexCenterItem.setAndroidParam("{\"name\": \"name\",\"value\": \"NormalWebViewFragment\"}");
            indexCenterItem.setPic("https://qncdn.shop.example/ic_boss_workspace_c0ec763bb7d6a1d6c23bd716251283de");
            indexCenterItem.setUrl("mall5/appshare.html#/data");
            indexCenterItem.setNoReadno(0);
            indexCenterItem.setAndroidClass("WebViewUIActivity");
            indexCenterItem.setBigNonRead(false);
            indexCenterItem.setField(((byte) FIELD_BOSS_MENU));

            privilegeMenuItems.add(taskCenterItem);
            privilegeMenuItems.add(dataCenterItem);
            privilegeMenuItems.add(indexCenterItem);
        } else {
            SalesBean detail = CommonUtils.getSalesBean(activity);
            if (detail != null && detail.getPrivileges() != null) {
                // The items are copied into the new list, so adding or removing on the result
                // leaves the bean's own list alone, though the item objects are shared.
                privilegeMenuItems.addAll(detail.getPrivileges());
            }
        }
        return privilegeMenuItems;
    }

    /**
     * Keeps items whose field equals the given value, skipping items with no field, and sorts the
     * matches by PrivilegeMenuItem's natural ordering; the input list is left unchanged and must
     * not be null.
     */
    public static List<PrivilegeMenuItem> filterMenusByField(List<PrivilegeMenuItem> menus, short field) {
        List<PrivilegeMenuItem> webMenus = new ArrayList<>();
        for (PrivilegeMenuItem menu : menus) {
            if (menu.field != null
                    && menu.field.byteValue() == field) {
                webMenus.add(menu);
            }
        }
        Collections.sort(webMenus);
        return webMenus;
    }

    /**
     * 将父菜单和子菜单分开
     */
    @Deprecated
    public static HashMap<PrivilegeMenuItem, List> groupMenusByParent(List<PrivilegeMenuItem> menus) {
        // Only FIELD_MAIN_MENU items are grouped: each item with no parentId becomes a key whose
        // value is the sorted list of items with that parentId. Children whose parent is not in
        // the input are gathered but never returned.
        HashMap<PrivilegeMenuItem, List> maps = new HashMap<>();
        SparseArray<List> subMenus = new SparseArray<>();
        ArrayList<PrivilegeMenuItem> parentMenus = new ArrayList<>();
        for (PrivilegeMenuItem menu : menus) {
            if (menu.field != null
                    && menu.field.byteValue() == FIELD_MAIN_MENU) {
                if (menu.parentId == null) {
                    // A child may come before its parent, so the parent reuses any list the child
                    // already created instead of replacing it; [child with parentId 7, parent with
                    // id 7] ends as {parent 7: [child]}.
                    if (subMenus.get(menu.id.intValue()) == null) {
                        List subList = new ArrayList();
                        subMenus.put(menu.id.intValue(), subList);
                    }

                    // contains relies on PrivilegeMenuItem's equals, so a parent listed twice
                    // appears once.
                    if (!parentMenus.contains(menu)) {
                        parentMenus.add(menu);
                    }
                } else if (subMenus.get(menu.parentId.intValue()) != null) {
                    List subs = subMenus.get(menu.parentId.intValue());
                    subs.add(menu);
                } else {
                    List subList = new ArrayList();
                    subList.add(menu);
                    subMenus.put(menu.parentId.intValue(), subList);
                }
            }
        }

        for (PrivilegeMenuItem menu : parentMenus) {
            List<PrivilegeMenuItem> childrens = subMenus.get(menu.id.intValue());
            // Never null here, since every parent registered a list for its id before this loop.
            Collections.sort(childrens);
            maps.put(menu, childrens);
        }

        return maps;
    }

    /**
     * 读取已存的权限到 Set 中
     */
    public static void applyUserPrivileges(Context mActivity, Set<String> privileges) {
        // Fills the given set in place; applyPrivilegeCodes decides which codes are added.
        List<PrivilegeMenuItem> salesPrivilege = getPrivilegeMenus(mActivity);
        applyPrivilegeCodes(salesPrivilege, privileges);
    }

    /**
     * 收集权限标识
     */
    public static void collectPrivilegeCodes(Context mActivity, Set<String> privileges) {
        if (privileges == null) {
            privileges = new HashSet<>();
        }

        // Unlike applyPrivilegeCodes, only FIELD_SALES_PRIVILEGE codes are added and the cashier
        // code is not. Codes reach the caller only through the set it passes in.
        List<PrivilegeMenuItem> salesPrivilege = filterMenusByField(getPrivilegeMenus(mActivity), PrivilegeHelper.FIELD_SALES_PRIVILEGE);
        for (PrivilegeMenuItem privilegeMenuItem : salesPrivilege) {
            privileges.add(privilegeMenuItem.code);
        }
    }

    public static void applyPrivilegeCodes(List<PrivilegeMenuItem> menuItems, Set<String> privileges) {
        if (privileges == null) {
            privileges = new HashSet<>();
        }

        // Codes reach the caller only through the set it passes in; a null set leaves the caller
        // with no result.
        List<PrivilegeMenuItem> salesPrivilege = filterMenusByField(menuItems, PrivilegeHelper.FIELD_SALES_PRIVILEGE);
        List<PrivilegeMenuItem> cashierPrivilege = filterMenusByField(menuItems, PrivilegeHelper.FIELD_CASHIER_PRIVILEGE);
        for (PrivilegeMenuItem privilegeMenuItem : salesPrivilege) {
            privileges.add(privilegeMenuItem.code);
        }
        // Only two cashier codes are taken; with sales codes {"net_pay"} and cashier codes
        // {"p_income", "new_deliver_goods"} the set becomes {"net_pay", "new_deliver_goods",
        // "new_fennonix_cashier"}.
        for (PrivilegeMenuItem privilegeMenuItem : cashierPrivilege) {
            if ("new_deliver_goods".equals(privilegeMenuItem.code)
                    || "new_fennonix_cashier".equals(privilegeMenuItem.code)) {
                privileges.add(privilegeMenuItem.code);
            }
        }
        // "new_fennonix_cashier" is added whether or not any menu item grants it.
        privileges.add("new_fennonix_cashier");
    }

    /**
     * Adds every non-empty code regardless of field, so items of all groups are included;
     * menuItems must not be null.
     */
    public static void collectMenuCodes(List<PrivilegeMenuItem> menuItems, Set<String> menuCodes) {
        if (menuCodes == null) {
            menuCodes = new HashSet<>();
        }

        for (PrivilegeMenuItem menuItem : menuItems) {
            if (!TextUtils.isEmpty(menuItem.code)) {
                menuCodes.add(menuItem.code);
            }
        }
    }

    /**
     * 保存权限并返回变更内容
     */
    public static String saveMenuPrivileges(Context mActivity, List<PrivilegeMenuItem> menuItems) {
        // Returns the change message even when nothing is saved because no sales bean is stored;
        // an empty string means no named privilege changed.
        String changeContent = null;
        Set<String> newMenuCodes = new HashSet<>();
        collectMenuCodes(menuItems, newMenuCodes);
        List<String> menuCodes = new ArrayList<>();
        // Copied into a list because buildPrivilegeChangeMessage takes the new codes as a List.
        menuCodes.addAll(newMenuCodes);

        // Old codes are read from the stored bean before it is overwritten below; in the reverse
        // order the new list would be compared with itself and the message would always be empty.
        Set<String> oldMenuCodes = new HashSet<>();
        collectMenuCodes(getPrivilegeMenus(mActivity), oldMenuCodes);

        changeContent = buildPrivilegeChangeMessage(menuCodes, oldMenuCodes);

        if (menuItems != null) {
            SalesBean salesBean = CommonUtils.getSalesBean(mActivity);
            if (salesBean != null) {
                salesBean.setPrivileges(menuItems);
                // The whole bean is serialized with fastjson and stored under "sales_bean_data".
                PreferenceUtils.putString(mActivity, "sales_bean_data", JSONObject.toJSONString(salesBean));
            }
        }

        return changeContent;
    }

    /**
     * 多字符串拼接做减法生成消息内容
     */
    public static String buildPrivilegeChangeMessage(List<String> menuCodes, Set<String> oldMenuCodes) {
        // A null menuCodes lists every named old code as removed; otherwise only codes present on
        // one side and not the other count, and codes absent from getPrivilegeNames are ignored.
        HashMap<String, String> privilegeNames = getPrivilegeNames();
        StringBuilder sb = new StringBuilder();
        if (menuCodes == null) {
            for (String code : oldMenuCodes) {
                if (privilegeNames.containsKey(code)) {
                    sb.append(privilegeNames.get(code)).append("、");
                }
            }

            if (sb.length() > 0) {
                // Each name is followed by "、", so the last one is dropped before the suffix is
                // appended and the prefix is inserted at the front.
                sb.deleteCharAt(sb.length() - 1).append("权限");
                sb.insert(0, "您的账户删除了 ");
            }
        } else {
            // New ["net_pay", "cash_pay"] against old {"cash_pay", "p_income"} gives 您的账户新增了
            // 支付宝/微信支付权限；您的账户删除了 我的收入权限. Names follow the iteration order of the collections,
            // which for a HashSet is not fixed.
            for (String code : menuCodes) {
                if (!oldMenuCodes.contains(code) && privilegeNames.containsKey(code)) {
                    sb.append(privilegeNames.get(code)).append("、");
                }
            }

            if (sb.length() > 0) {
                sb.deleteCharAt(sb.length() - 1).append("权限；");
                sb.insert(0, "您的账户新增了 ");
            }

            StringBuilder sb2 = new StringBuilder();
            for (String code : oldMenuCodes) {
                // menuCodes is a List, so each contains call scans it from the start.
                if (!menuCodes.contains(code) && privilegeNames.containsKey(code)) {
                    sb2.append(privilegeNames.get(code)).append("、");
                }
            }

            if (sb2.length() > 0) {
                sb2.deleteCharAt(sb2.length() - 1).append("权限");
                sb2.insert(0, "您的账户删除了 ");
            }

            // Either part may be empty, so the result holds only additions, only removals, both,
            // or nothing.
            sb.append(sb2.toString());
        }

        return sb.toString();
    }

    /**
     * Builds a new map on every call; only these codes can appear in change messages, so a
     * privilege needs an entry here to be reported.
     */
    public static HashMap getPrivilegeNames() {
        HashMap<String, String> maps = new HashMap<>();
        maps.put("add_store_product", "门店自建商品");
        maps.put("modify_product_storecount", "门店商品库存修改");
        maps.put("modify_product_picture", "总库商品(主图)编辑");
        maps.put("net_pay", "支付宝/微信支付");
        maps.put("cash_pay", "现金支付");
        maps.put("modify_order_price", "订单改价");
        maps.put("view_store_orders", "查看全店订单");
        maps.put("store_performance_query", "门店业绩查询");
        maps.put("supplier_performance_query", "全门店数据");
        maps.put("cashier_store_sales", "收银台可选择开单服务顾问");
        maps.put("invite_sales", "邀请服务顾问");
        maps.put("invite_customer_for_sales", "代其他服务顾问邀请会员");
        maps.put("coupon_write_off_for_sales", "代其他服务顾问核销优惠券");
        maps.put("p_new_invite", "邀请会员");
        maps.put("p_new_coupon_write_off", "优惠券核销");
        maps.put("new_fennonix_cashier", "快捷收银");
        maps.put("p_new_order_write_off", "自提订单核销");
        maps.put("p_new_appointment", "预约");
        maps.put("new_deliver_goods", "快速发货");
        maps.put("p_new_product_manage", "商品管理");
        maps.put("p_new_order_manage", "订单管理");
        maps.put("p_new_activity_share", "活动分享");
        maps.put("p_evaluate", "我的评价");
        maps.put("p_income", "我的收入");
        maps.put("p_teach_video", "视频教学");
        maps.put("p_new_refund_manage", "退货管理");
        maps.put("p_opencard", "会员开卡");
        maps.put("p_code_verify", "扫码验证");
        maps.put("p_quick_bind_order", "火速抢单");
        maps.put("c_mate_pic", "相册(同事聊天)");
        maps.put("c_mate_photo", "拍照(同事聊天)");
        maps.put("c_mates_photo", "拍照(同事群聊)");
        maps.put("c_mates_pic", "相册(同事群聊)");
        maps.put("c_customer_photo", "拍照(顾客聊天)");
        maps.put("c_customer_pic", "相册(顾客聊天)");
        maps.put("c_customer_product", "商品(顾客聊天)");
        maps.put("c_customer_share", "晒图(顾客聊天)");
        maps.put("c_customer_coupon", "优惠券(顾客聊天)");
        maps.put("c_customer_quick_reply", "快捷回复(顾客聊天)");
        maps.put("c_customer_activity", "商家活动(顾客聊天)");
        maps.put("c_customers_photo", "拍照(顾客群聊)");
        maps.put("c_customers_pic", "相册(顾客群聊)");
        maps.put("c_customers_product", "商品(顾客群聊)");
        maps.put("c_customers_share", "晒图(顾客群聊)");
        maps.put("c_customers_quick_reply", "快捷回复(顾客群聊)");
        maps.put("c_customers_activity", "商家活动(顾客群聊)");

        return maps;
    }

    /**
     * 读取已存的权限到 Set 中，同 applyUserPrivileges
     */
    public static void loadPrivileges(Context context, Set<String> privileges) {
        // Delegates unchanged to applyUserPrivileges.
        applyUserPrivileges(context, privileges);
    }
}
