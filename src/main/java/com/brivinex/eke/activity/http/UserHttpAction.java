/*
 * Maps each server endpoint the app calls for accounts, login and registration, sales and boss
 * profiles, store data and app configuration to a request descriptor that the shared HTTP layer
 * reads through the HttpAction interface. Each constant stores a relative path, a method code and
 * a session flag. The layer gets the full address from getUrl, which joins a fixed host prefix to
 * that path. Every constant shown passes 1 as its method code and false as its session flag, so
 * isSessionRequest returns false for all of them, and getRetryCount returns 0 for all of them.
 */
package com.brivinex.eke.activity.http;

import com.fennonix.lib.manager.http.HttpAction;

/**
 * 账号、登录注册、导购/老板信息、应用配置等接口。每个常量依次为路径、请求方式和是否需要会话。
 */
public enum UserHttpAction implements HttpAction {

    /** 应用配置 */
    APP_CONFIG_VALUE("/app/getAppConfigValue.json", 1, false),
    /** 检查新版本 */
    GET_NEW_VERSION_BY_APP("/app/getNewVersionByApp.json", 1, false),

    /** 角色登录 */
    ROLE_LOGIN("/user/roleLogin.json", 1, false),
    /** 导购登录 */
    SALES_LOGIN("/sales/login.json", 1, false),
    /** 退出登录 */
    LOG_OUT("/user/logout.json", 1, false),
    /** 注册 */
    REGISTER("/user/register.json", 1, false),
    /** 检查手机号是否已注册 */
    CHECK_MOBILE("/user/checkMobile.json", 1, false),
    /** 获取短信验证码 */
    GET_VERIFY_CODE("/user/getVerifyCode.json", 1, false),
    /** 获取图片验证码 */
    GET_IMAGE_AUTH_CODE("/user/getImageAuthCode.json", 1, false),
    /** 找回密码：短信验证码 */
    GET_MODIFY_PASSWORD_SMS_VERIFY_CODE("/user/getModifyPasswordSmsVerifyCode.json", 1, false),
    /** 找回密码：语音验证码 */
    GET_MODIFY_PASSWORD_VOICE_VERIFY_CODE("/user/getModifyPasswordVoiceVerifyCode.json", 1, false),
    /** 修改密码 */
    MODIFY_PASSWORD("/user/modifyPassword.json", 1, false),
    /** 提交试用购买意向 */
    INSERT_SUPPLIER_BUY_INTENTION("/user/insertSupplierBuyIntention.json", 1, false),
    /** 订阅精简版产品 */
    SUBSCRIBE_LITE_PRODUCT("/user/subscribeLiteProduct.json", 1, false),

    /** 老板完善信息（注册流程） */
    UPDATE_BOSS_INFO("/boss/updateBossInfo.json", 1, false),
    /** 老板修改资料（设置） */
    BOSS_UPDATE_INFO("/boss/updateInfo.json", 1, false),

    /** 导购信息 */
    GET_SALES_INFO("/sales/getSalesInfo.json", 1, false),
    /** 修改导购信息 */
    UPDATE_SALES_INFO("/sales/updateSalesInfo.json", 1, false),
    /** 导购经理修改资料 */
    SALES_MANAGER_UPDATE_INFO("/sales/updateSalesManagerInfo.json", 1, false),
    /** 导购绑定门店 */
    REGISTER_TO_STORE("/sales/registerToStore.json", 1, false),
    /** 门店信息 */
    STORE_INFO("/sales/getStoreInfo.json", 1, false),
    /** 导购权限 */
    GET_SALES_PRIVILEGES("/sales/getSalesPrivileges.json", 1, false),
    /** 导购平均评价 */
    GET_SALES_AVG_APPRAISE("/sales/getSalesAvgAppraise.json", 1, false),
    /** 导购评价标签 */
    GET_SALES_TAG("/sales/getSalesTag.json", 1, false),
    /** 导购今日数据 */
    GET_SALES_TODAY_INFO("/sales/getSalesTodayInfo.json", 1, false),
    /** 门店今日数据 */
    GET_STORE_SALES_TODAY_INFO("/sales/getStoreSalesTodayInfo.json", 1, false),
    /** 导购个人中心数据 */
    GET_SALES_PERSONAL_CENTER_DARA("/sales/getSalesPersonalCenterData.json", 1, false),
    /** 导购个人或门店的工作台数据 */
    GET_SALES_PERSONAL_OR_STPRE_CENTER_DARA("/sales/getSalesPersonalOrStoreCenterData.json", 1, false),
    /** 客户详情 */
    GET_CUSTOMER_DETAIL("/sales/getCustomerDetail.json", 1, false),
    /** 客户筛选条件 */
    SALES_GET_CUSTOMER_FILTER_PARAM_V5("/sales/getCustomerFilterParamV5.json", 1, false),
    /** 客户筛选条件（简版） */
    SALES_GET_SIMPLE_CUSTOMER_FILTER_PARAM("/sales/getSimpleCustomerFilterParam.json", 1, false),
    /** 门店活动 */
    GET_STORE_ACTIVITY("/sales/getStoreActivity.json", 1, false),
    /** 额度测试 */
    GET_APPLICATION_LIMIT_TEST("/sales/getApplicationLimitTest.json", 1, false),
    /** 商家邀请码 */
    GET_SUPPLIER_INVITE_CODE("/sales/getSupplierInviteCode.json", 1, false),
    /** 商家微信配置 */
    GET_SUPPLIER_WECHAT_CONFIG("/sales/getSupplierWechatConfig.json", 1, false),
    /** 推广二维码 */
    GET_EXTENSION_QR_CODE("/sales/getExtensionQrCode.json", 1, false),
    /** 快递下单二维码 */
    GET_EXPRESS_ORDER_QR_CODE("/sales/getExpressOrderQrCode.json", 1, false),
    /** 更新门店快速下单二维码 */
    UPDATE_STORE_QUICK_ORDER_QR_CODE("/sales/updateStoreQuickOrderQrCode.json", 1, false),

    /**
     * The lone semicolon ends the constant list so that fields and methods can follow; new
     * endpoints go above it, each ending with a comma.
     */
    ;

    /**
     * Prefix shared by every constant; every path begins with a slash, so this value must not end
     * with one or each URL would contain a double slash.
     */
    private static final String BASE_URL = "https://mall.shop.example";

    /**
     * Relative path of the endpoint, kept apart from the host so the host is changed in one place
     * only.
     */
    private String mValue;
    private boolean mIsSessionRequest;
    private int mHttpMethod;

    /**
     * A new constant must supply the path, then the method code, then the session flag; the int
     * and boolean types make the compiler reject a swap of the last two.
     */
    UserHttpAction(String value, int httpMethod, boolean isSessionRequest) {
        mValue = value;
        mIsSessionRequest = isSessionRequest;
        mHttpMethod = httpMethod;
    }

    @Override
    public int getHttpMethod() {
        return mHttpMethod;
    }

    @Override
    public boolean isSessionRequest() {
        return mIsSessionRequest;
    }

    /**
     * Returns 0 for every constant, so no endpoint in this group asks for a retry.
     */
    @Override
    public int getRetryCount() {
        return 0;
    }

    /**
     * Builds the address anew on each call by concatenation; for REGISTER it yields the host
     * prefix followed by /user/register.json.
     */
    @Override
    public String getUrl() {
        return BASE_URL + mValue;
    }
}
