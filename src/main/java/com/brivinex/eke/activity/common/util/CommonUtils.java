/*
 * Static helpers used across the app's screens. They keep no state of their own; what they share
 * is the preference store and the greenDAO session passed in. Login state flows through
 * saveLoginInfo, which turns one login JSON into LoginBean and SalesBean snapshots in preferences.
 * Getters such as getSalesBean, getSalesId, getToken and isStoreManager re-parse those snapshots
 * on every call, so they return null, 0 or false until it has run and again after clearLocalData
 * wipes them. Other methods format money and status codes as display text, build thumbnail URLs,
 * QR bitmaps and share menus, post TCP and status events on the default EventBus, and bind
 * customer and sales rows in list adapters. The tail of the class holds aliases that forward to
 * these methods.
 */
package com.brivinex.eke.activity.common.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.ValueCallback;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.brivinex.eke.activity.app.EkeAppConstants;
import com.brivinex.eke.activity.app.GuideAppLike;
import com.brivinex.eke.activity.common.Enum.ShareActionEnum;
import com.brivinex.eke.activity.common.dao.CustomerQueryUtils;
import com.brivinex.eke.activity.common.image.ImageDisplayOptionEnum;
import com.brivinex.eke.activity.controller.SelectSendCustomerActivity;
import com.brivinex.eke.activity.db.ChatRecordHelper;
import com.brivinex.eke.activity.db.dao.ChatInfo;
import com.brivinex.eke.activity.db.dao.CustomerBean;
import com.brivinex.eke.activity.db.dao.CustomerBeanDao;
import com.brivinex.eke.activity.db.dao.CustomerChatRecordDao;
import com.brivinex.eke.activity.db.dao.DaoSession;
import com.brivinex.eke.activity.db.dao.GroupMember;
import com.brivinex.eke.activity.model.vo.CustomerOrder;
import com.brivinex.eke.activity.model.vo.CustomerOrderPayVo;
import com.brivinex.eke.activity.model.vo.CustomerVo;
import com.brivinex.eke.activity.model.vo.ExternalOrder;
import com.brivinex.eke.activity.model.vo.LoginBean;
import com.brivinex.eke.activity.model.vo.ProductSupplier;
import com.brivinex.eke.activity.model.vo.Sales;
import com.brivinex.eke.activity.model.vo.SalesBean;
import com.brivinex.eke.activity.model.vo.SalesStatus;
import com.brivinex.eke.activity.model.vo.ShareItem;
import com.brivinex.eke.activity.model.vo.Stock;
import com.brivinex.eke.activity.view.widget.iconView.utils.DimenUtils;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.fennonix.lib.manager.common.utils.AndroidUtils;
import com.fennonix.lib.manager.common.utils.LogUtils;
import com.fennonix.lib.manager.common.utils.PreferenceUtils;
import com.fennonix.lib.manager.common.utils.ToastUtils;
import com.fennonix.lib.manager.model.vo.ServerInfo;
import com.fennonix.lib.manager.model.vo.TcpRequestData;
import com.fennonix.lib.manager.mq.EventStatusEnum;
import com.fennonix.lib.manager.mq.HttpResponseEventMessage;
import com.fennonix.lib.manager.mq.InterNotifyEventMessage;
import com.fennonix.lib.manager.mq.TcpRequestEventMessage;
import com.fennonix.lib.manager.security.SecurePreferences;
import com.cyvemex.activity.R;

import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.query.QueryBuilder;

import java.io.File;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.EventBus;

@SuppressLint({"DefaultLocale", "UseSparseArrays"})
public class CommonUtils {

    /***
     * 生成带尺寸参数的图片地址
     *
     * @param url
     * @param width
     * @return
     */
    public static String toJpgThumbnailUrl(String url, int width) {
        // Forwards with shrinkQuality set to true, so callers of the two-argument form always get
        // the reduced-quality variant.
        return ImageThumbnailUtils.buildJpgThumbnailUrl(url, width, true);
    }

    public static String toJpgThumbnailUrl(String url, int width, boolean shrinkQuality) {
        return ImageThumbnailUtils.buildJpgThumbnailUrl(url, width, shrinkQuality);
    }

    public static String toSmallImageUrl(String urlStr) {
        // Uses a fixed width of 320 with no height limit (0) in the interlaced width mode.
        // toImageUrl makes the same call with a size the caller chooses.
        return ImageThumbnailUtils.buildThumbnailUrl(urlStr, 320, 0, ImageThumbnailUtils.ThumbnailMode.WIDTH_INTERLACED);
    }

    public static String toImageUrl(String urlStr, int size) {
        return ImageThumbnailUtils.buildThumbnailUrl(urlStr, size, 0, ImageThumbnailUtils.ThumbnailMode.WIDTH_INTERLACED);
    }

    public static String toImageUrlWithFormat(String urlStr, int size) {
        // Same call as toImageUrl, but in the low-quality JPEG width mode.
        return ImageThumbnailUtils.buildThumbnailUrl(urlStr, size, 0, ImageThumbnailUtils.ThumbnailMode.WIDTH_JPEG_LOW_QUALITY);
    }

    /**
     * 去掉图片地址中的图片处理参数
     *
     * @param urlStr
     * @return
     */
    public static String stripImageViewParams(String urlStr) {
        // Cuts the URL at the first "?imageView", dropping the marker and everything after it, so
        // "a.jpg?imageView2/1/w/200" gives "a.jpg". Null, empty or marker-free URLs come back as
        // given.
        return !TextUtils.isEmpty(urlStr) && urlStr.contains("?imageView")
                ? urlStr.substring(0, urlStr.indexOf("?imageView")) : urlStr;
    }

    // Three items per row, rounding up: 7 items give 3 rows. Each row is its 14sp text plus two
    // spacing dimensions.
    public static int calcGridHeight(Context activity, int gemLength) {
        int rowCount = gemLength % 3 == 0 ? gemLength / 3 : gemLength / 3 + 1;
        // The row height is computed once, in pixels. The 14sp term follows the user's font scale,
        // while the two dimension resources scale with density only.
        int gemHeight = DimenUtils.sp2px(activity, 14.0F) + dimenPixels(activity, R.dimen.large_space_size)
                + dimenPixels(activity, R.dimen.medium_large_space_size);

        return rowCount * gemHeight;
    }

    public static void addCommaLimitWatcher(final Context context, EditText editText, final int resid) {
        // A null context or null field makes this a no-op, and no watcher is attached.
        if ((context == null) || (editText == null)) return;

        editText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Only the last character is inspected. A comma typed at the end is removed, but
                // one inside pasted text stays. Deleting from the Editable here notifies the
                // watchers again, so a run of trailing commas is removed one per pass.
                if (s.length() > 0) {
                    int len = s.length() - 1;

                    char word = s.charAt(len);
                    // Both the ASCII comma and the full-width comma are rejected.
                    if (word == ',' || word == '，') {
                        s.delete(len, len + 1);
                        // A positive resid selects the caller's toast text. Zero or a negative
                        // value falls back to the generic invalid-character message.
                        if (resid > 0) {
                            ToastUtils.showToast(context, resid);
                        } else {
                            ToastUtils.showToast(context, R.string.unvalid_label_char);
                        }
                    }
                }
            }
        });
    }

    public static boolean isSameSupplier(Context context, ProductSupplier supplier) {
        SalesBean salesBean = getSalesBean(context);

        // The two sentinels differ, so if either side has no id the result is false rather than a
        // match between two missing values.
        long sourceSupplierId = -1;
        long newSupplierId = -2;

        if (salesBean != null && salesBean.getStoreSales() != null) {
            sourceSupplierId = salesBean.getStoreSales().getSupplierId();
        }

        if (supplier != null && supplier.getSupplierId() != null) {
            newSupplierId = supplier.getSupplierId();
        }

        // For example, store supplier 12 and argument supplier 12 give true. A supplier with a
        // null id stays at -2 and gives false.
        return sourceSupplierId == newSupplierId;
    }

    public static boolean isSameStoreStock(Context context, Stock stock) {
        SalesBean salesBean = getSalesBean(context);

        // These sentinels also never match each other, so a missing sales record or a null stock
        // gives false.
        long sourceStoreId = -3;
        long newStroeId = -4;

        if (salesBean != null && salesBean.getStoreSales() != null) {
            sourceStoreId = salesBean.getStoreSales().getStoreId();
        }

        if (stock != null) {
            // The stock's owner id is compared with the store id kept in the saved SalesBean.
            newStroeId = stock.getOwnerId();
        }

        return newStroeId == sourceStoreId;
    }

    public static CustomerBean findCustomerBean(GuideAppLike fennonixApp, long customerId) {
        CustomerBean customerBean = null;

        // A null app or a non-positive id returns null without touching the database.
        if (fennonixApp == null || customerId <= 0) return customerBean;

        QueryBuilder<CustomerBean> queryBuilder = fennonixApp.getDaoSession().queryBuilder(CustomerBean.class);
        // Both conditions must hold: the row id and an owner equal to the app's current sales id.
        // A customer owned by another sales account is therefore not found, and unique() returns
        // null when nothing matches.
        queryBuilder.where(CustomerBeanDao.Properties.Id.eq(customerId), CustomerBeanDao.Properties.OwnId.eq(fennonixApp.getSalesId()));
        customerBean = queryBuilder.unique();
        return customerBean;
    }

    public static CustomerBean findCustomerBeanForSales(GuideAppLike fennonixApp, long customerId) {
        CustomerBean customerBean = null;

        if (fennonixApp == null || customerId <= 0) return customerBean;

        QueryBuilder<CustomerBean> queryBuilder = fennonixApp.getDaoSession().queryBuilder(CustomerBean.class);
        // Runs the same owner-restricted query as findCustomerBean.
        queryBuilder.where(CustomerBeanDao.Properties.Id.eq(customerId), CustomerBeanDao.Properties.OwnId.eq(fennonixApp.getSalesId()));
        customerBean = queryBuilder.unique();
        return customerBean;
    }

    /**
     * 解析URL
     *
     * @param contentWithUrl
     * @return
     */
    public static String extractUrlFromJson(String contentWithUrl) {
        String url = "";
        // Null or empty input gives "".
        if (TextUtils.isEmpty(contentWithUrl)) return url;
        try {
            JSONObject urlJson = JSONObject.parseObject(contentWithUrl);
            // Valid JSON that has no "url" key also gives "".
            if (urlJson != null && !urlJson.isEmpty() && urlJson.containsKey("url")) {
                url = urlJson.getString("url");
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Input that fails to parse as a JSON object is treated as a bare URL and returned
            // unchanged. "{\"url\":\"x\"}" gives "x", and plain text gives itself.
            url = contentWithUrl;
        }
        return url;
    }

    public static CustomerVo findCustomerVo(GuideAppLike fennonixApp, Long customerId) {
        CustomerVo vo = null;

        // Id 8 is the id that createDefaultCustomerVo assigns, so that id gets a newly built
        // default profile with no database lookup. customerId must not be null, because comparing
        // the Long with 8 unboxes it.
        if (customerId == 8) {
            return createDefaultCustomerVo(null);
        }

        CustomerBean customer = findCustomerBean(fennonixApp, customerId);
        if (customer != null) {
            // Null when the owner-restricted lookup finds no row.
            vo = customer.getCustomerVo();
        }

        return vo;
    }

    public static CustomerBean findCustomerBeanOrDefault(GuideAppLike fennonixApp, Long customerId) {
        CustomerBean customer = null;

        // Id 8 maps to a new default bean that wraps createDefaultCustomerVo. Any other id goes
        // through findCustomerBean's owner-restricted query.
        if (customerId == 8) {
            customer = createDefaultCustomerBean(null);
        } else {
            customer = findCustomerBean(fennonixApp, customerId);
        }

        return customer;
    }

    public static CustomerVo createDefaultCustomerVo(Context context) {
        // A new object is built on every call, with a fixed avatar, name, gender "1" and relate id
        // 0. The context is not read.
        CustomerVo vo = new CustomerVo();
        vo.setId(8L);
        vo.setAvatar("http://static.shopwise.example/webim/MrShopwise.png");
        vo.setId(8L);
        vo.setGender(String.valueOf(1));
        vo.setName("Mr.Shopwise");
        vo.setRelateId(0);

        return vo;
    }

    public static CustomerBean createDefaultCustomerBean(Context context) {
        CustomerBean customerBean = new CustomerBean();
        // The bean carries only the default profile; its other fields keep their initial values.
        customerBean.setCustomerVo(createDefaultCustomerVo(context));

        return customerBean;
    }

    // Width in units of the audio_blank_view_width dimension. Durations under 10 give 10 units and
    // over 30 give 30, and 10 through 30 give one unit per second.
    public static int calcAudioBlankWidth(Context activity, int duration) {
        int value = 0;
        if (duration <= 30) {
            value = duration < 10 ? 10 : duration;
        } else {
            value = 30;
        }

        return getDimensionPixels(activity, R.dimen.audio_blank_view_width) * value;
    }

    public static int getDimensionPixels(Context context, int resId) {
        // getDimensionPixelSize converts the dimension to whole pixels for the current density, so
        // results differ between screens.
        return context.getResources().getDimensionPixelSize(resId);
    }

    public static String getCustomerDisplayName(CustomerVo customerVo) {
        // A null profile and a profile with no usable name both give the same fixed fallback
        // label.
        if (customerVo == null) {
            return "悦途用户";
        }
        // The order is real name, then name comment, then name. An empty string counts as missing
        // and moves on to the next source.
        if (!TextUtils.isEmpty(customerVo.getRealName())) {
            return customerVo.getRealName();
        } else if (!TextUtils.isEmpty(customerVo.getNameComment())) {
            return customerVo.getNameComment();
        } else if (!TextUtils.isEmpty(customerVo.getName())) {
            return customerVo.getName();
        } else {
            return "悦途用户";
        }
    }

    public static int dimenPixels(Context activity, int resId) {
        // Performs the same conversion as getDimensionPixels and getDimensionPixelSize.
        return activity.getResources().getDimensionPixelSize(resId);
    }

    @SuppressWarnings("unchecked")
    public static ChatInfo replaceChatInfoKeywords(Map<String, String> opts, ChatInfo chatInfo) {
        // An empty map returns null instead of the input, so callers must handle null. opts itself
        // must not be null.
        if (opts.size() > 0) {
            for (String tag : opts.keySet()) {
                // For each key found in the current text, every occurrence is replaced and the
                // content is rewritten as a JSON object with "type" and "content" keys. The
                // ChatInfo passed in is changed in place and is also the return value.
                if (ChatRecordHelper.extractTextContent(chatInfo).contains(tag)) {
                    String replacedText = ChatRecordHelper.extractTextContent(chatInfo).replace(tag, opts.get(tag));

                    Map<String, Object> dataMap = new HashMap<String, Object>();
                    dataMap.put("type", chatInfo.getContentType());
                    dataMap.put("content", replacedText);
                    chatInfo.setContent(JSONObject.toJSONString(dataMap));
                }
            }
        } else {
            chatInfo = null;
        }

        return chatInfo;
    }

    /***
     * int类型转换为long类型
     *
     * @param intValue
     * @return
     */
    public static long intToLong(int intValue) {
        // Goes through the decimal string and ends with the same value a widening cast would give.
        return Long.parseLong(String.valueOf(intValue));
    }

    /***
     * long类型转换为int类型
     *
     * @param longValue
     * @return
     */
    public static int longToInt(long longValue) {
        // Values outside the int range make Integer.parseInt throw NumberFormatException instead
        // of wrapping: 42L gives 42, while 3000000000L throws.
        return Integer.parseInt(String.valueOf(longValue));
    }

    // Accepts only digits with optional dots and a value of at least 0.01. "0.01" is accepted and
    // "0.001" is not; more than one dot is rejected.
    public static boolean isValidPrice(String price) {
        // Null is rejected before any string test.
        if (price == null) return false;

        if (!TextUtils.isEmpty(price) && TextUtils.isDigitsOnly(price)) {
            // Plain digit strings are compared after parsing, so "0" is rejected and "5" is
            // accepted.
            return Float.parseFloat(price) >= 0.01f;
        }

        String priceWithoutDot = price.replace(".", "");
        if (!TextUtils.isEmpty(priceWithoutDot) && TextUtils.isDigitsOnly(priceWithoutDot)
                && price.length() - priceWithoutDot.length() <= 1) {
            return Float.parseFloat(price) >= 0.01f;
        }

        return false;
    }

    /**
     * 将文本复制到剪切板
     *
     * @param context
     * @param text
     */
    public static void copyToClipboard(Context context, String text) {
        // Catching NoClassDefFoundError covers a platform where a clipboard class can't be loaded.
        // The error is logged and a failure toast is shown.
        try {
            // Honeycomb and later use android.content.ClipboardManager with a ClipData. Older
            // releases use the text-only android.text.ClipboardManager.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                class ManagerGetter {
                    ClipboardManager getCmFromContext(Context context) {
                        return (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                    }
                }

                // The local ManagerGetter class only fetches and casts the service. The copied
                // string serves as both the clip label and its text.
                ClipboardManager cm = new ManagerGetter().getCmFromContext(context);

                // 将文本内容放到系统剪贴板里
                cm.setPrimaryClip(ClipData.newPlainText(text, text));
            } else {
                android.text.ClipboardManager cm = (android.text.ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);

                cm.setText(text);
            }
        } catch (NoClassDefFoundError e) {
            e.printStackTrace();

            ToastUtils.showToast(context, R.string.copy_fail);
        }

        ToastUtils.showToast(context, R.string.already_copy);
    }

    // Copies in the same steps as copyToClipboard, but the closing toast uses the caller's
    // tipResId.
    public static void copyToClipboardWithTip(Context context, String text, int tipResId) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                class ManagerGetter {
                    ClipboardManager getCmFromContext(Context context) {
                        return (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                    }
                }

                ClipboardManager cm = new ManagerGetter().getCmFromContext(context);

                // 将文本内容放到系统剪贴板里
                cm.setPrimaryClip(ClipData.newPlainText(text, text));
            } else {
                android.text.ClipboardManager cm = (android.text.ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);

                cm.setText(text);
            }
        } catch (NoClassDefFoundError e) {
            e.printStackTrace();

            ToastUtils.showToast(context, R.string.copy_fail);
        }

        ToastUtils.showToast(context, tipResId);
    }

    /***
     * 得到剪切板的内容
     *
     * @param context
     * @return
     */
    public static CharSequence getClipboardText(Context context) {
        // Stays null when the clipboard is empty or the clip classes can't be loaded.
        CharSequence result = null;

        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                class ManagerGetter {
                    ClipboardManager getCmFromContext(Context context) {
                        return (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                    }
                }

                ClipboardManager cm = new ManagerGetter().getCmFromContext(context);

                ClipData cd = cm.getPrimaryClip();

                // Only the first item is read. Its getText() is null when the clip holds a URI or
                // an intent instead of text.
                if (cd != null) result = cd.getItemAt(0).getText();
            } else {
                android.text.ClipboardManager cm = (android.text.ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);

                result = cm.getText();
            }
        } catch (NoClassDefFoundError e) {
            e.printStackTrace();

            ToastUtils.showToast(context, R.string.paste_fail_content);
        }

        return result;
    }

    /**
     * 获取屏幕宽度
     *
     * @param context
     * @return
     */
    public static int getScreenWidth(Context context) {
        // Reads the value cached by setScreenWidth; nothing here measures the display, unlike
        // getScreenSize.
        return PreferenceUtils.getInt(context, "screen_width");
    }

    public static void setScreenWidth(Context context, int screenWidth) {
        PreferenceUtils.putInt(context, "screen_width", screenWidth);
    }

    /**
     * 获取屏幕高度
     *
     * @param context
     * @return
     */
    public static int getScreenHeight(Context context) {
        // Reads the value cached by setScreenHeight.
        return PreferenceUtils.getInt(context, "screen_height");
    }

    public static void setScreenHeight(Context context, int screenHeight) {
        PreferenceUtils.putInt(context, "screen_height", screenHeight);
    }

    /**
     * 获取状态栏高度
     *
     * @param context
     * @return
     */
    public static int getScreenStatusBarHeight(Context context) {
        // Reads the value cached by setScreenStatusBarHeight.
        return PreferenceUtils.getInt(context, "screen_status_bar");
    }

    public static void setScreenStatusBarHeight(Context context, int statusBarHeight) {
        PreferenceUtils.putInt(context, "screen_status_bar", statusBarHeight);
    }

    /**
     * 获取当前用户信息
     *
     * @param context
     * @return
     */
    public static LoginBean getCurrentUserInfo(Context context) {
        // The JSON is parsed anew on every call, so each caller gets a separate object, and
        // editing it does not change the stored login.
        LoginBean loginBean = null;

        // "current_user_info" is written by saveLoginInfo and removed by clearLocalData. The
        // result is null while it is absent.
        String jsonData = PreferenceUtils.getString(context, "current_user_info");
        if (!TextUtils.isEmpty(jsonData)) {
            loginBean = JSONObject.parseObject(jsonData, LoginBean.class);
        }

        return loginBean;
    }

    /**
     * 获取当前销售员登录信息
     *
     * @param context
     * @return
     */
    public static SalesBean getSalesBean(Context context) {
        SalesBean salesBean = null;

        // Written by saveLoginInfo from the same login JSON and re-parsed on every call, so
        // frequent callers pay a JSON parse each time.
        String jsonData = PreferenceUtils.getString(context, "sales_bean_data");
        if (!TextUtils.isEmpty(jsonData)) {
            salesBean = JSONObject.parseObject(jsonData, SalesBean.class);
        }

        return salesBean;
    }

    /***
     * 销售员数据存储
     *
     * @param context
     * @return
     */
    public static LoginBean getSalesManagerInfo(Context context) {
        LoginBean loginBean = null;

        // Also written by saveLoginInfo, as a LoginBean parsed straight from the login JSON,
        // without the account and password overrides that "current_user_info" gets.
        String jsonData = PreferenceUtils.getString(context, "sales_manager_data");
        if (!TextUtils.isEmpty(jsonData)) {
            loginBean = JSONObject.parseObject(jsonData, LoginBean.class);
        }

        return loginBean;
    }

    public static SalesStatus getDefaultSalesStatus(Context context, long phone) {
        SalesStatus defaultSalesSatatus = null;

        // The key is the phone value followed by "_default_sales_data", so 100 reads
        // "100_default_sales_data". Returns null when nothing was saved under it.
        String jsonData = PreferenceUtils.getString(context, phone + "_default_sales_data");
        if (!TextUtils.isEmpty(jsonData)) {
            defaultSalesSatatus = JSONObject.parseObject(jsonData, SalesStatus.class);
        }

        return defaultSalesSatatus;
    }

    public static void setDefaultSalesStatus(Context context, long phone, SalesStatus defaultSalesSatatus) {
        // A null status is ignored, leaving any earlier saved value in place.
        if (defaultSalesSatatus == null) {
            return;
        }
        PreferenceUtils.putString(context, phone + "_default_sales_data", JSONObject.toJSONString(defaultSalesSatatus));
    }

    /**
     * 获取token
     *
     * @param context
     * @return
     */
    public static String getToken(Context context) {
        String token = null;
        // Null when no login is stored.
        LoginBean loginBean = getCurrentUserInfo(context);
        if (loginBean != null) {
            token = loginBean.getToken();
        }

        return token;
    }

    /**
     * 获取当前登录用户的角色
     *
     * @param context
     * @return 0：未登录
     */
    public static int getLoginRole(Context context) {
        int loginRole = 0;
        LoginBean loginBean = getCurrentUserInfo(context);
        if (loginBean != null) {
            loginRole = loginBean.getLoginRole();
        }

        return loginRole;
    }

    public static String getStoreName(Context context) {
        String storeName = "";
        SalesBean salesBean = getSalesBean(context);
        if (salesBean != null && salesBean.getStore() != null) {
            storeName = salesBean.getStore().getName();
        }

        return storeName;
    }

    // Prefers the sales member's id, then the boss's id, and gives 0 when neither is stored.
    public static long getSalesId(Context context) {
        long salesId = 0;
        SalesBean salesBean = getSalesBean(context);
        if (salesBean != null) {
            if (salesBean.getSales() != null) {
                salesId = salesBean.getSales().getId();
            } else if (salesBean.getBoss() != null) {
                salesId = salesBean.getBoss().getId();
            }
        }

        return salesId;
    }

    public static long getStoreId(Context context) {
        long storeId = 0;
        SalesBean salesBean = getSalesBean(context);
        // 0 when no store membership is stored.
        if (salesBean != null && salesBean.getStoreSales() != null) {
            storeId = salesBean.getStoreSales().getStoreId();
        }

        return storeId;
    }

    public static boolean isStoreManager(Context context) {
        boolean isManager = false;
        SalesBean salesBean = getSalesBean(context);
        if (salesBean != null && salesBean.getStoreSales() != null
                && salesBean.getStoreSales().getPosition() == 5) {
            isManager = true;
        }

        return isManager;
    }

    /**
     * 保存登录用户信息
     *
     * @param context
     * @param fennonixApp
     */
    public static void saveLoginInfo(Context context, GuideAppLike fennonixApp, String loginJson, String account, String password, int fromLogin) {

        // The state-change event goes out first, carrying an empty Bundle, before any part of the
        // new login is stored.
        CommonUtils.postInterNotify(0);

        // loginJson must parse to an object, because the lines below use the result without a null
        // check.
        LoginBean loginBean = JSONObject.parseObject(loginJson, LoginBean.class);

        // 存储基本登录信息
        if (!TextUtils.isEmpty(account)) {
            // A non-empty account or password passed in overrides the value in the JSON; empty
            // ones keep the JSON values.
            loginBean.setAccount(account);
        }
        if (!TextUtils.isEmpty(password)) {
            loginBean.setPassword(password);
        }

        // The app object's token, role, base product id and product flag are updated before the
        // preferences, so code reading the app object sees the new login at once.
        fennonixApp.setToken(loginBean.getToken());
        fennonixApp.setLoginRole(loginBean.getLoginRole());
        fennonixApp.setBaseProductId(loginBean.getBaseProductId());
        fennonixApp.setHasProduct(loginBean.getHasProduct());

        // Saved separately so that isBossRole can read the role without parsing the whole login
        // JSON.
        PreferenceUtils.putInt(context, "current_login_role", loginBean.getLoginRole());
        // Flags keyed by the login sales id are reset: id 42 clears "42_force_re_login" and
        // "42_kick_off_status". The role-switch flag is cleared as well.
        PreferenceUtils.putBoolean(context, loginBean.getLoginSalesId() + "_force_re_login", false);
        PreferenceUtils.putBoolean(context, loginBean.getLoginSalesId() + "_kick_off_status", false);
        PreferenceUtils.putBoolean(context, "switch_role_ing", false);

        // Only fromLogin 1 clears the user-exit flag; other values leave it as it was.
        if (fromLogin == 1) {
            PreferenceUtils.putBoolean(context, "is_user_exit", false);
        }

        // The same JSON is parsed a second time as a SalesBean and a third time as a LoginBean,
        // and each parse yields an independent object.
        SalesBean sales = JSONObject.parseObject(loginJson, SalesBean.class);

        LoginBean salesManagerInfo = JSONObject.parseObject(loginJson, LoginBean.class);
        // 保存销售信息
        PreferenceUtils.putString(context, "sales_bean_data", JSONObject.toJSONString(sales));
        PreferenceUtils.putString(context, "sales_manager_data", JSONObject.toJSONString(salesManagerInfo));

        // The deposit flag is only ever written true here, when any privilege carries the matching
        // name. No branch in this method writes false.
        if (sales.getPrivileges() != null) {
            for (int i = 0; i < sales.getPrivileges().size(); i++) {
                if (sales.getPrivileges().get(i).getName().equals("储值")) {
                    PreferenceUtils.putBoolean(context, "is_deposit_manage", true);
                }
            }
        }

        // The prompt flag is true only when there is a store membership whose disable value is not
        // 1.
        if (sales.getStoreSales() != null && sales.getStoreSales().getDisable() != 1) {
            PreferenceUtils.putBoolean(context, "is_notification_prompt", true);
        } else {
            PreferenceUtils.putBoolean(context, "is_notification_prompt", false);
        }

        // Role 1 takes its sales id from the boss record, so the JSON must contain one. Every
        // other role uses loginSalesId.
        if (loginBean.getLoginRole() == 1) {// boss登录
            fennonixApp.setSalesId(sales.getBoss().getId());
        } else {// 销售员登录
            fennonixApp.setSalesId(loginBean.getLoginSalesId());
        }

        PreferenceUtils.putBoolean(context, "isBindStore", true);

        // 保存用户信息
        PreferenceUtils.putString(context, "current_user_info", JSONObject.toJSONString(loginBean));

        // 向TCP服务发登录请求
        if (loginBean.getLoginRole() != 5) {
            // Role 5 skips the TCP login. For other roles, fromLogin 0 gives request type 2 and
            // any other value gives 1.
            short reqType = fromLogin == 0 ? (short) 2 : (short) 1;
            // The store id falls back to 0 when there is no store membership.
            long storeId = sales.getStoreSales() == null ? 0 : sales.getStoreSales().getStoreId();
            // imPort must be numeric, or Integer.parseInt throws. By that point every preference
            // above has already been written.
            sendTcpRequest(1, JSONObject.toJSONString(new ServerInfo(loginBean.getImServer(),
                    Integer.parseInt(loginBean.getImPort()), loginBean.getToken(), storeId, reqType, (short) loginBean.getLoginRole())));
        }
    }

    public static void sendTcpRequest(int requestType, String tcpData) {
        // The message is filled here and posted on the default EventBus, so only subscribers
        // registered there receive it.
        TcpRequestEventMessage message = TcpRequestEventMessage.obtain();
        message.eventType = 3;
        // The current time in milliseconds serves as the message id and is stored both in the JSON
        // payload and on the message.
        long msgId = System.currentTimeMillis();
        Bundle bundle = new Bundle();
        bundle.putInt("type", 2);
        // Null or empty tcpData is sent as "".
        bundle.putString("data", JSONObject.toJSONString(new TcpRequestData(msgId, requestType, TextUtils.isEmpty(tcpData) ? "" : tcpData)));
        message.msgId = msgId;
        message.setData(bundle);
        EventBus.getDefault().post(message);
    }

    /***
     * 当前是否有访问权限
     *
     * @param context
     * @return true:有权限
     */
    public static boolean isPermissionGranted(Context context) {
        boolean result = false;

        SalesBean salesBean = getSalesBean(context);

        // A permission value of 0 counts as granted. Any other value, or no store membership,
        // gives false.
        if (salesBean != null && salesBean.getStoreSales() != null && salesBean.getStoreSales().getPermission() == 0) {
            result = true;
        }

        return result;
    }

    public static void setStrikethroughPriceText(TextView textView, float price) {
        // The text comes from formatYuan, so 9.9f shows "¥9.90".
        textView.setText(CommonUtils.formatYuan(price));

        // 自加文本删除线
        textView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
    }

    /***
     * 设置价格文本
     *
     * @param textView
     * @param price
     */
    public static void setPriceText(TextView textView, float price) {
        // Same formatting as setStrikethroughPriceText, without changing the paint.
        textView.setText(CommonUtils.formatYuan(price));
    }

    /**
     * 设置double
     *
     * @param textView
     * @param price
     */
    public static void setDoublePriceText(TextView textView, double price) {
        // Uses formatYuanValue, so 0.5 shows "¥0.50".
        textView.setText(CommonUtils.formatYuanValue(price));
    }

    /**
     * @param number
     * @return double的保留2为小数
     */
    public static double roundToTwoDecimals(double number) {
        // new BigDecimal(double) keeps the exact binary value, so 2.675 (stored as 2.67499...)
        // rounds to 2.67. formatBigDecimal(double) gives "2.68" for the same input.
        return new BigDecimal(number).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
    }

    /**
     * @param money
     * @return
     */
    public static String formatBigDecimal(BigDecimal money) {
        if (money == null) {
            // Null money is shown as "0.00".
            return "0.00";
        }
        // Values with more than two significant decimals are rounded half up, for example 1.235
        // gives 1.24.
        return money.setScale(2, RoundingMode.HALF_UP).toString();
    }

    /**
     * 保留两位小数
     *
     * @param number
     */
    public static String formatYuanFloat(float number) {
        // Rounds as a float and prints with String.valueOf, so trailing zeros vanish: 1.5f gives
        // "¥1.5" and 2f gives "¥2.0".
        return "¥" + String.valueOf(CommonUtils.roundToTwoDecimalsFloat(number));
    }

    public static String formatQuantity(int number) {
        // 3 gives "x3".
        return "x" + String.valueOf(number);
    }

    /**
     * @param number
     * @return float的保留2为小数
     */
    public static float roundToTwoDecimalsFloat(float number) {
        // Same exact-binary rounding as roundToTwoDecimals, with the result narrowed back to
        // float.
        return new BigDecimal(number).setScale(2, BigDecimal.ROUND_HALF_UP).floatValue();
    }

    /**
     * 只显示到小数点后两位
     *
     * @param f
     * @return
     */
    public static String formatDecimal(double f) {
        // "###.00" prints no leading zero, so 0.5 becomes ".50" and the next step adds the "0".
        // DecimalFormat rounds half-even by default, so 0.125 gives ".12" and then "0.12".
        String money = new DecimalFormat("###.00").format(f);
        if (money.startsWith(".")) {
            money = "0" + money;
        }
        return money;
    }

    /**
     * 判断性别
     */
    public static String getGenderText(String gender) {
        if ("1".endsWith(gender)) {
            return "男";
        } else {
            return "女";
        }
    }

    /**
     * 只显示到小数点后两位
     *
     * @param f
     * @return
     */
    public static String formatDoubleMoney(Double f) {
        if (f == null) {
            return "0.00";
        }
        // Same steps as formatDecimal once null has been handled.
        String money = new DecimalFormat("###.00").format(f);
        if (money.startsWith(".")) {
            money = "0" + money;
        }
        return money;
    }

    /** 金额为 BigDecimal 时（抢单列表的金额与奖励），同样只显示到小数点后两位 */
    public static String formatDoubleMoney(BigDecimal f) {
        // A null BigDecimal becomes a null Double and so "0.00". Otherwise the value passes
        // through double: 3.456 gives "3.46".
        return formatDoubleMoney(f == null ? null : f.doubleValue());
    }

    /**
     * 判断Object的类型
     *
     * @return
     */
    public static String toSafeString(Object obj) {
        if (obj == null) {
            if (obj instanceof Integer)
                return "0";
            else if (obj instanceof Long)
                return "0";
            else if (obj instanceof Float)
                return "0.0";
            else if (obj instanceof Double)
                return "0.00";
            return "";
        }
        // Non-null values are turned into text by toString() through string concatenation.
        return obj + "";
    }

    /**
     * 判断钱，并且填写符号
     */
    public static String formatYuan(float f) {
        // Negative values between -1 and 0 also lose the leading zero. -0.5f prints "-.50" and
        // becomes "¥-0.50", while 12f gives "¥12.00".
        String money = new DecimalFormat("###.00").format(f);
        if (money.startsWith(".")) {
            money = "¥0" + money;
        } else if (money.startsWith("-.")) {
            money = "¥" + money.replace("-.", "-0.");
        } else {
            money = "¥" + money;
        }
        return money;
    }

    /**
     * 只显示到小数点后两位
     *
     * @param f
     * @return
     */
    public static String formatDecimalFloat(float f) {
        // Same leading-zero repair as formatYuan, without the currency sign: -0.25f gives "-0.25"
        // and 0.25f gives "0.25".
        String money = new DecimalFormat("###.00").format(f);
        if (money.startsWith(".")) {
            money = "0" + money;
        } else if (money.startsWith("-.")) {
            money = money.replace("-.", "-0.");
        }
        return money;
    }

    /**
     * double类型处理
     *
     * @param price
     * @return
     */
    public static String formatYuanDouble(Double price) {
        if (price == null) {
            // Null shows "¥0.00", and 0.5 gives "¥0.50".
            return "¥0.00";
        }
        String money = new DecimalFormat("###.00").format(price);
        if (money.startsWith(".")) {
            return "¥0" + money;
        }
        return "¥" + money;
    }

    /**
     * double值格式化
     *
     * @param f
     * @return
     */
    public static String formatYuanValue(double f) {
        String money = new DecimalFormat("###.00").format(f);
        if (money.startsWith(".")) {
            return "¥0" + money;
        }
        return "¥" + money;
    }

    /**
     * 以元为单位
     *
     * @param f
     * @return
     */
    public static String formatYuanUnit(double f) {
        String money = new DecimalFormat("###.00").format(f);
        if (money.startsWith(".")) {
            // The unit suffix follows the number, so 3 gives "3.00" plus the unit.
            // getPayDetailsText uses this form.
            return "0" + money + "元";
        }
        return money + "元";
    }

    /**
     * double类型,取舍原则向下,保留两位小数
     *
     * @param f
     * @return
     */
    public static String formatYuanFloor(double f) {
        DecimalFormat decimalFormat = new DecimalFormat("###.00");
        // FLOOR rounds toward negative infinity, so 1.239 gives "¥1.23" and -1.231 gives "¥-1.24".
        decimalFormat.setRoundingMode(RoundingMode.FLOOR);
        String money = decimalFormat.format(f);
        if (money.startsWith(".")) {
            return "¥0" + money;
        }
        return "¥" + money;
    }

    /**
     * double类型,取舍原则向下,保留两位小数
     *
     * @param f
     * @return
     */
    public static String formatFloorDecimal(double f) {
        // "##0.00" always prints a leading digit, so 0.509 gives "0.50" without any prefix repair.
        DecimalFormat decimalFormat = new DecimalFormat("##0.00");
        decimalFormat.setRoundingMode(RoundingMode.FLOOR);
        return decimalFormat.format(f);
    }

    /**
     * 判断某个Activity是否是栈顶
     *
     * @param cx
     * @param cls
     * @return
     */
    public static boolean isActivityTop(Context cx, Class<?> cls) {
        ActivityManager am = (ActivityManager) cx.getSystemService(Context.ACTIVITY_SERVICE);

        // Above API 20 the names come from process and task lookups. On older releases, the first
        // running task's top activity is compared directly.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH) {// android api 版本
            String[] activityNames = getRunningActivityNames(am, cx.getPackageName());
            if (activityNames != null) {
                String activityName = cls.getName();
                // A match anywhere among the collected names is enough; their order isn't checked.
                for (String name : activityNames) {
                    if (name.equals(activityName)) {
                        return true;
                    }
                }
                return false;
            }
        } else {
            // getRunningTasks(1) returns at most the top task, and .get(0) expects at least one
            // entry.
            ComponentName cn = am.getRunningTasks(1).get(0).topActivity;
            return cn.getClassName().equals(cls.getName());
        }

        return false;
    }

    private static String[] getRunningActivityNames(ActivityManager am, String packageName) {
        // A set, so a top activity found through several processes appears only once.
        Set<String> activityNames = new HashSet<String>();
        List<ActivityManager.RunningAppProcessInfo> runningAppProcessInfoList = am.getRunningAppProcesses();
        for (ActivityManager.RunningAppProcessInfo app : runningAppProcessInfoList) {
            // Only foreground processes whose process name equals the package name are used.
            // Processes of the app that run under another name are not.
            if (app.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND &&
                    packageName.equals(app.processName)) {
                try {
                    // Reads the first running task's top activity. If that throws, the catch tries
                    // the first app task on API 23 and later, and adds nothing on older releases.
                    ActivityManager.RunningTaskInfo info = am.getRunningTasks(1).get(0);
                    activityNames.add(info.topActivity.getClassName());
                } catch (Exception e) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        List<ActivityManager.AppTask> appTasks = am.getAppTasks();
                        if (appTasks != null) {
                            ActivityManager.RecentTaskInfo recentTaskInfo = appTasks.get(0).getTaskInfo();
                            if (recentTaskInfo != null) {
                                activityNames.add(recentTaskInfo.topActivity.getClassName());
                            }
                        }
                    }
                }
            }
        }
        // Never null; the array is empty when no process qualified.
        return activityNames.toArray(new String[activityNames.size()]);
    }

    private static boolean isAppInForeground(ActivityManager am) {
        // Returns true as soon as any listed process has foreground importance.
        List<ActivityManager.RunningAppProcessInfo> runningAppProcessInfoList = am.getRunningAppProcesses();
        for (ActivityManager.RunningAppProcessInfo app : runningAppProcessInfoList) {
            if (app.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                return true;
            }
        }
        return false;
    }

    /**
     * 订单状态
     *
     * @param tradeStatus
     * @return
     */
    public static String getOrderPayStatusText(int tradeStatus) {
        // Codes that are not listed keep this fixed unknown label. The other status-text methods
        // below follow the same pattern.
        String text = "未知状态";

        switch (tradeStatus) {
            case 1:
                text = "待付款";
                break;
            case 2:
                text = "待收货";
                break;
            case 5:
                text = "已关闭";
                break;
            case 10:
                text = "待发货";
                break;
            case 3:
                text = "待评价";
                break;
            case 4:
                text = "已评价";
                break;
            case 11:
                text = "待付尾款";
                break;
            case 12:
                text = "付款未完成";
                break;
            case 14:
                text = "拼团成功";
                break;
            case 15:
                text = "拼团失败";
                break;
            case 13:
                text = "已付款未成团";
                break;
        }

        return text;
    }

    /**
     * 退款状态
     *
     * @param returnsStatus
     * @return
     */
    public static String getRefundStatusText(int returnsStatus) {
        // Codes 1 and 3 are not listed, so they get the unknown label.
        String text = "未知状态";

        switch (returnsStatus) {
            case 0:
                text = "审核中";
                break;
            case 2:
                text = "已拒绝";
                break;
            case 4:
                text = "未开始";
                break;
            case 5:
                text = "进行中";
                break;
            case 6:
                text = "已结束";
                break;
        }

        return text;
    }

    /**
     * 支付方式
     *
     * @param payType
     * @return
     */
    public static String getPayStatusText(int payType) {
        // Only 0 to 2 have labels; every other pay type is unknown.
        String text = "未知状态";

        switch (payType) {
            case 0:
                text = "等待付款";
                break;
            case 1:
                text = "商户已付款";
                break;
            case 2:
                text = "悦途已收款";
                break;
        }

        return text;
    }

    /**
     * 订单有效性
     *
     * @param orderValidStatus
     * @return
     */
    public static String getOrderValidityText(int orderValidStatus) {
        // Codes 1 to 6 have labels; 0 and anything above 6 are unknown.
        String text = "未知状态";

        switch (orderValidStatus) {
            case 1:
                text = "无效订单";
                break;
            case 2:
                text = "有效订单";
                break;
            case 3:
                text = "贷前滞留";
                break;
            case 4:
                text = "贷中滞留";
                break;
            case 5:
                text = "被拒绝";
                break;
            case 6:
                text = "已放款";
                break;
        }

        return text;
    }

    /***
     * 逾期状态
     *
     * @param overdueStatus
     * @return
     */
    public static String getOverdueStatusText(int overdueStatus) {
        String text = "未知状态";

        switch (overdueStatus) {
            case 0:
                // Code 0 returns an empty string rather than the unknown label, so nothing is
                // shown for it.
                text = "";
                break;
            case 1:
                text = "正常";
                break;
            case 2:
                text = "逾期";
                break;
        }

        return text;
    }

    public static String getDispatchStatusText(int dispatchStatus) {
        String text = "未知状态";

        // Codes 1 to 3 have labels; others stay unknown.
        switch (dispatchStatus) {
            case 1:// 未派单
                text = "未派单";
                break;
            case 2:// 未接单
                text = "未接单";
                break;
            case 3: // 已接单
                text = "已接单";
                break;
        }

        return text;
    }

    public static String getProductTypeText(int productType) {
        String text = "未知";

        // Codes 1 to 3 have labels; other codes keep the fixed unknown word.
        switch (productType) {
            case 1:
                text = "普通";
                break;
            case 2:
                text = "车型";
                break;
            case 3:
                text = "配件";
                break;
        }

        return text;
    }

    public static String getChannelText(int channelType){
        String text = "其他";

        // Code 6 and every unlisted code share the same fallback label.
        switch (channelType){
            case 1:
                text = "CAPP";
                break;
            case 2:
                text = "微商城";
                break;
            case 3:
                text = "M站";
                break;
            case 4:
                text = "悦途公众号";
                break;
            case 5:
                text = "旗舰店";
                break;
            case 6:
            default:
                text = "其他";
                break;
        }

        return text;
    }

    public static String convertGbkToAscii(String text) {
        String result = null;

        try {
            // Encodes to GBK bytes and decodes them as ASCII. Plain ASCII text passes through
            // unchanged, while each byte above 127 becomes a replacement character. A null text
            // throws NullPointerException, and an unsupported encoding leaves the result null.
            result = new String(text.getBytes("GBK"), "ASCII");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return result;
    }

    public static String getCustomerTypeText(int orderClient) {
        // Only 0 to 4 are used as indexes into EkeAppConstants.saleChannelNames. Anything else
        // gets the unknown label.
        if (orderClient > 4 || orderClient < 0) {
            return "未知类型";
        }

        return EkeAppConstants.saleChannelNames[orderClient];
    }

    public static String getExpressCompanyName(Context context, CustomerOrder customerOrder) {
        String expressName = null;
        if (customerOrder != null) {
            // Any delivery type other than 1 shows the no-express string resource. Type 1 shows
            // the courier name stored on the order.
            if (customerOrder.getDeliveryType() != 1) {
                expressName = context.getString(R.string.order_detail_no_express);
            } else {
                expressName = customerOrder.getExpressCompany();
            }
        }

        // A null order or an empty courier name falls back to a fixed label.
        if (TextUtils.isEmpty(expressName)) {
            expressName = "快递";
        }

        return expressName;
    }

    public static String getExternalExpressName(Context context, ExternalOrder externalOrder) {
        String expressName = null;
        if (externalOrder != null) {
            // Same rules as getExpressCompanyName, applied to an external order.
            if (externalOrder.getDeliveryType() != 1) {
                expressName = context.getString(R.string.order_detail_no_express);
            } else {
                expressName = externalOrder.getExpressCompany();
            }
        }

        if (TextUtils.isEmpty(expressName)) {
            expressName = "快递";
        }

        return expressName;
    }

    public static String getPayTypeName(int payType) {
        String name = "";
        // Unlisted pay types give "".
        switch (payType) {
            case 99:
                name = "现金支付";
                break;
            case 108:
                name = "刷卡";
                break;
            case 111:
                name = "余额支付";
                break;
            case 100:
                name = "积分兑换";
                break;
            case 101:
                name = "积分抽奖";
                break;
            case 102:
                name = "混合支付";
                break;
            case 103:
                name = "积分支付";
                break;
            case 104:
                name = "储值卡支付";
                break;
            case 105:
                name = "优惠券";
                break;
            case 106:
                name = "银行卡支付";
                break;
            case 107:
                name = "信用卡支付";
                break;
            case 1:
                name = "支付宝支付";
                break;
            case 2:
                name = "微信支付";
                break;
        }

        return name;
    }

    public static String getStoredValueTypeName(int changeType, int storedValueType) {
        String name = "";

        // Change type 1 is split by storedValueType: 2 gives one label and every other value the
        // other. Unlisted change types give "".
        switch (changeType) {
            case 1:
                switch (storedValueType) {
                    case 2:
                        name = "线下储值";
                        break;
                    default:
                        name = "线上储值";
                        break;
                }
                break;
            case 2:
                name = "消费";
                break;
            case 3:
                name = "退款";
                break;
            case 4:
                name = "赠送";
                break;
            case 5:
                name = "申请储值退款";
                break;
            case 6:
                name = "储值退款驳回";
                break;
        }

        return name;
    }

    public static String getRefundApplyStatusText(int refundStatus) {
        StringBuilder sb = new StringBuilder();
        // Unlisted statuses leave the builder empty, so "" is returned.
        switch (refundStatus) {
            case 1:
                sb.append("申请中");
                break;
            case 2:
                sb.append("已同意");
                break;
            case 3:
                sb.append("已拒绝");
                break;
            case 4:
                sb.append("退款中");
                break;
            case 5:
                sb.append("退款完成");
                break;
            case 6:
                sb.append("退款失败");
                break;
        }
        return sb.toString();
    }

    public static String getPayTypesSummary(List<CustomerOrderPayVo> customerOrderPayVos) {
        StringBuilder payTypes = new StringBuilder();
        if (customerOrderPayVos != null) {
            for (CustomerOrderPayVo customerOrderPayVo : customerOrderPayVos) {
                // The separator goes before every entry after the first, so types 1 then 2 give
                // the two labels joined by " + ".
                if (!TextUtils.isEmpty(payTypes.toString())) {
                    payTypes.append(" + ");
                }
                switch (customerOrderPayVo.getPayType()) {
                    case 99:
                        payTypes.append("现金支付");
                        break;
                    case 100:
                        payTypes.append("积分兑换");
                        break;
                    case 101:
                        payTypes.append("积分抽奖");
                        break;
                    case 103:
                        payTypes.append("积分支付");
                        break;
                    case 104:
                        payTypes.append("储值卡支付");
                        break;
                    case 106:
                        payTypes.append("银行卡");
                        break;
                    case 111:
                        payTypes.append("余额支付");
                        break;
                    case 1:
                        payTypes.append("支付宝支付");
                        break;
                    case 2:
                        payTypes.append("微信支付");
                        break;
                    case 112:
                        payTypes.append("积分抵现");
                        break;
                }
            }
        }

        // A null list, an empty list, or a list of only unlisted types gives the fixed fallback
        // label.
        return TextUtils.isEmpty(payTypes.toString()) ? "其它支付" : payTypes.toString();
    }

    public static String getPayDetailsText(List<CustomerOrderPayVo> customerOrderPayVos) {
        StringBuilder payTypes = new StringBuilder();
        // Details are built only for two or more payments. A single payment or a null list returns
        // "".
        if (customerOrderPayVos != null && customerOrderPayVos.size() > 1) {
            for (CustomerOrderPayVo customerOrderPayVo : customerOrderPayVos) {
                if (!TextUtils.isEmpty(payTypes.toString())) {
                    // Entries are separated by CRLF. Each entry is a label, a full-width colon and
                    // formatYuanUnit of that payment.
                    payTypes.append("\r\n");
                }
                switch (customerOrderPayVo.getPayType()) {
                    case 99:
                        payTypes.append("现金支付：").append(formatYuanUnit(customerOrderPayVo.getPayment()));
                        break;
                    case 111:
                        payTypes.append("余额支付：").append(formatYuanUnit(customerOrderPayVo.getPayment()));
                        break;
                    case 100:
                        payTypes.append("积分兑换：").append(formatYuanUnit(customerOrderPayVo.getPayment()));
                        break;
                    case 101:
                        payTypes.append("积分抽奖：").append(formatYuanUnit(customerOrderPayVo.getPayment()));
                        break;
                    case 103:
                        payTypes.append("积分支付：").append(formatYuanUnit(customerOrderPayVo.getPayment()));
                        break;
                    case 104:
                        payTypes.append("储值卡支付：").append(formatYuanUnit(customerOrderPayVo.getPayment()));
                        break;
                    case 1:
                        payTypes.append("支付宝支付：").append(formatYuanUnit(customerOrderPayVo.getPayment()));
                        break;
                    case 2:
                        payTypes.append("微信支付：").append(formatYuanUnit(customerOrderPayVo.getPayment()));
                        break;
                }
            }
        }

        return payTypes.toString();
    }

    public static Bitmap createQrCodeBitmap(Context context, String contents, int dimenResId) throws WriterException {
        // The requested side length comes from a dimension resource and is used for both width and
        // height.
        int matrixSize = context.getResources().getDimensionPixelSize(dimenResId);

        BitMatrix matrix = new MultiFormatWriter().encode(contents, BarcodeFormat.QR_CODE, matrixSize, matrixSize);
        int matrixWidth = matrix.getWidth();
        int matrixHeight = matrix.getHeight();
        // The buffer is row-major: module (x, y) lands at y * width + x, the layout setPixels
        // expects when the stride equals the width.
        int[] pixels = new int[matrixWidth * matrixHeight];
        for (int y = 0; y < matrixHeight; y++) {
            for (int x = 0; x < matrixWidth; x++) {
                if (matrix.get(x, y)) {
                    // Set modules are opaque black and unset ones fully transparent, so whatever
                    // is behind the bitmap shows through instead of white.
                    pixels[y * matrixWidth + x] = 0xFF000000;
                } else {
                    pixels[y * matrixWidth + x] = 0x00000000;
                }
            }
        }

        Bitmap bitmap = Bitmap.createBitmap(matrixWidth, matrixHeight, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, matrixWidth, 0, 0, matrixWidth, matrixHeight);

        return bitmap;
    }

    public static Bitmap createQrCodeBitmapWithMargin(Context context, String contents, int dimenResId) throws WriterException {
        int matrixSize = context.getResources().getDimensionPixelSize(dimenResId);

        // MARGIN "0" removes the quiet zone the writer would otherwise add, so the symbol fills
        // the bitmap. The charset hint encodes contents as UTF-8.
        Map<EncodeHintType, String> hints = new HashMap<EncodeHintType, String>();
        //设置二维码边的空度，非负数
        hints.put(EncodeHintType.MARGIN, "0");
        //设置字符集编码类型
        hints.put(EncodeHintType.CHARACTER_SET, "utf-8");

        QRCodeWriter qrCodeWriter = new QRCodeWriter();
        BitMatrix matrix = qrCodeWriter.encode(contents, BarcodeFormat.QR_CODE, matrixSize, matrixSize, hints);
        int matrixWidth = matrix.getWidth();
        int matrixHeight = matrix.getHeight();
        int[] pixels = new int[matrixWidth * matrixHeight];
        for (int y = 0; y < matrixHeight; y++) {
            for (int x = 0; x < matrixWidth; x++) {
                if (matrix.get(x, y)) {
                    pixels[y * matrixWidth + x] = 0xFF000000;
                } else {
                    pixels[y * matrixWidth + x] = 0x00000000;
                }
            }
        }

        Bitmap bitmap = Bitmap.createBitmap(matrixWidth, matrixHeight, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, matrixWidth, 0, 0, matrixWidth, matrixHeight);

        return bitmap;
    }

    public static String toResizedImageUrl(String imgUrl, int sizePower) {
        // Same URL building as toImageUrl, using sizePower as the width.
        return ImageThumbnailUtils.buildThumbnailUrl(imgUrl, sizePower, 0, ImageThumbnailUtils.ThumbnailMode.WIDTH_INTERLACED);
    }

    /**
     * 分享到客户
     */
    public static void openSelectCustomer(Context context, int type, Map<String, Object> shareData) {
        // No new-task flag is added, so the context passed in should be an Activity.
        Intent intent = new Intent(context, SelectSendCustomerActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        // shareData must be a Serializable map such as HashMap; any other map type fails this cast
        // with ClassCastException.
        bundle.putSerializable("share_data", (Serializable) shareData);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    public static void openSelectCustomerForResult(Activity activity, int type, Map<String, Object> shareData, int successTipResId, int failureTipResId) {
        Intent intent = new Intent(activity, SelectSendCustomerActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        bundle.putSerializable("share_data", (Serializable) shareData);
        bundle.putInt("success_tip_resid", successTipResId);
        bundle.putInt("failure_tip_resid", failureTipResId);
        intent.putExtras(bundle);
        // The result comes back to the activity's onActivityResult with request code 1040. The two
        // tip resource ids travel in the extras for the picker screen.
        activity.startActivityForResult(intent, 1040);
    }

    public static List<CustomerVo> getCustomersFromDb(AbstractDaoSession daoSession, long salesId, String newText) {
        // A null session or null text returns null; an empty string is still passed on to the
        // search.
        if (daoSession != null && newText != null) {
            return CustomerQueryUtils.searchCustomers(daoSession, salesId, newText);
        } else {
            return null;
        }
    }

    public static void sendNewIndicatorCancel(AbstractDaoSession daoSession, LocalBroadcastManager localBroadcastManager, long salesId) {
        int unreadChatCount = countUnreadChats(daoSession, salesId);
        // Broadcasts only when no unread chats remain. The local broadcast manager keeps delivery
        // inside this app.
        if (unreadChatCount <= 0) {
            localBroadcastManager.sendBroadcast(new Intent("com.fennonix.guide.cancel_new_indicator"));
        }
    }

    public static int countUnreadChats(AbstractDaoSession daoSession, long salesId) {
        int result = 0;

        // Sums the unread column over rows of type 0 owned by salesId, so salesId 42 ends the
        // filter with "= 42". The alias new_count is the name used to find the column in the
        // cursor.
        final String UNREAD_CHAT_SQL = "SELECT sum(%s) AS %s FROM %s WHERE (%s = 0) AND (%s = %d) ;";
        final String NEW_COUNT_COLUMN = "new_count";

        String newCountSql = String.format(UNREAD_CHAT_SQL, CustomerChatRecordDao.Properties.UnReadSum.columnName, NEW_COUNT_COLUMN, "CUSTOMER_CHAT_RECORD",
                CustomerChatRecordDao.Properties.Type.columnName, CustomerChatRecordDao.Properties.OwnId.columnName, salesId);

        // The raw SQL skips greenDAO entities and names the table by the literal
        // "CUSTOMER_CHAT_RECORD".
        Cursor cursor = daoSession.getDatabase().rawQuery(newCountSql, null);

        // The result stays 0 when the cursor is null or has no first row.
        if (cursor != null && cursor.moveToFirst()) {
            result = cursor.getInt(cursor.getColumnIndex(NEW_COUNT_COLUMN));
        }

        // The cursor is closed even when no row was read.
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }

        return result;
    }

    public static String getPackageNameSafe(Context context) {
        String packageName = null;
        try {
            // Any exception leaves the result null.
            packageName = context.getPackageName();
        } catch (Exception e) {

        }
        return packageName;
    }

    public static void saveUserLongPref(Context context, long value, String userId) {
        if (context != null) {
            // The key is the current sales id followed directly by userId, so sales id 12 and
            // userId "_x" give "12_x". A null context does nothing.
            PreferenceUtils.putLong(context, getSalesId(context) + userId, value);
        }
    }

    public static long getUserLongPref(Context context, String userId) {
        // A null context returns -1 without reading.
        return context == null ? -1 : PreferenceUtils.getLong(context, getSalesId(context) + userId);
    }

    public static List<ShareItem> getShareItems(int style) {
        ArrayList<ShareItem> shareItems = new ArrayList<>();
        // Style 1 gives five entries. Style 2 gives the same five plus copy-link and company-chat,
        // seven in all. Style 3 gives only the first two, and any other style an empty list.
        if (style == 1) {
            shareItems.add(new ShareItem(R.string.weixin_friends, R.drawable.ic_wx_hy));
            shareItems.add(new ShareItem(R.string.friends_circle, R.drawable.ic_wx_pyq));
            shareItems.add(new ShareItem(R.string.qq_friends, R.drawable.qq));
            shareItems.add(new ShareItem(R.string.qq_space, R.drawable.ic_qq_kj));
            shareItems.add(new ShareItem(R.string.my_customer, R.drawable.ic_my_kh));
        } else if (style == 2) {
            shareItems.add(new ShareItem(R.string.weixin_friends, R.drawable.ic_wx_hy));
            shareItems.add(new ShareItem(R.string.friends_circle, R.drawable.ic_wx_pyq));
            shareItems.add(new ShareItem(R.string.qq_friends, R.drawable.qq));
            shareItems.add(new ShareItem(R.string.qq_space, R.drawable.ic_qq_kj));
            shareItems.add(new ShareItem(R.string.my_customer, R.drawable.ic_my_kh));
            shareItems.add(new ShareItem(R.string.copy_link, R.drawable.share_link));
            shareItems.add(new ShareItem(R.string.company_wechat, R.drawable.share_wwk));
        } else if (style == 3) {
            shareItems.add(new ShareItem(R.string.weixin_friends, R.drawable.ic_wx_hy));
            shareItems.add(new ShareItem(R.string.friends_circle, R.drawable.ic_wx_pyq));
        }
        return shareItems;
    }

    public static List<ShareItem> getShareCenterItems(int id, boolean isAccessory) {
        ArrayList<ShareItem> shareItems = new ArrayList<>();
        // Only id 1 fills the list: seven items, or five when isAccessory leaves out coupon and
        // design. Other ids give an empty list.
        if (id == 1) {
            shareItems.add(new ShareItem(R.string.share_centre_store, R.drawable.ic_share_centre_store, ShareActionEnum.SHARE_STORE));
            shareItems.add(new ShareItem(R.string.share_centre_preview, R.drawable.ic_share_centre_preview, ShareActionEnum.PREVIEW_STORE));
            shareItems.add(new ShareItem(R.string.share_centre_activity, R.drawable.ic_share_centre_activity, ShareActionEnum.SHARE_ACTIVITY));
            if (!isAccessory) {
                shareItems.add(new ShareItem(R.string.share_centre_coupon, R.drawable.ic_share_centre_coupon, ShareActionEnum.SHARE_COUPON));
                shareItems.add(new ShareItem(R.string.share_centre_design, R.drawable.ic_share_centre_design, ShareActionEnum.SHARE_DESIGN));
            }
            shareItems.add(new ShareItem(R.string.share_centre_goods, R.drawable.ic_share_centre_goods, ShareActionEnum.SHARE_GOODS));
            shareItems.add(new ShareItem(R.string.share_center_materiel, R.drawable.ic_share_center_materiel, ShareActionEnum.SHARE_MATERIEL));
        }
        return shareItems;
    }

    public static Point getScreenSize(Context context) {
        // Measured from the current display metrics on every call, unlike the cached values behind
        // getScreenWidth.
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        int screenWidth = metrics.widthPixels;
        int screenHeight = metrics.heightPixels;
        return new Point(screenWidth, screenHeight);
    }

    public static String getScreenResolutionKey(int screenWidth, int screenHeight) {
        String pixelsKey = null;

        // Exact matches are tested by the sum of both sides only, so 1080×1920 and 1920×1080 both
        // give "1080_1920".
        if (screenWidth + screenHeight == 3000) {
            pixelsKey = "1080_1920";
        } else if (screenWidth + screenHeight == 2000) {
            pixelsKey = "720_1280";
        } else if (screenWidth + screenHeight == 3072) {
            pixelsKey = "1152_1920";
        } else if (screenWidth + screenHeight == 1280) {
            pixelsKey = "480_800";
        } else {
            // The ratio is always the short side divided by the long side.
            float ratio;
            if (screenWidth < screenHeight) {
                ratio = screenWidth / (float) screenHeight;
            } else {
                ratio = screenHeight / (float) screenWidth;
            }
            // A ratio nearer 0.6 chooses between "1152_1920" and "480_800" by relative width
            // distance; nearer 0.5625 chooses between "1080_1920" and "720_1280". For example,
            // 1440×2560 has ratio 0.5625, with distance 0.33 from width 1080 and 1.0 from width
            // 720, so it gives "1080_1920".
            if (Math.abs(ratio - 0.5625f) > Math.abs(ratio - 0.6f)) {
                float diffWidth1920 = Math.abs(screenWidth - 1152) / (float) 1152;
                float deffWidth800 = Math.abs(screenWidth - 480) / (float) 480;
                if (deffWidth800 > diffWidth1920) {
                    pixelsKey = "1152_1920";
                } else {
                    pixelsKey = "480_800";
                }
            } else if (Math.abs(ratio - 0.5625f) < Math.abs(ratio - 0.6f)) {
                float diffWidth1920 = Math.abs(screenWidth - 1080) / (float) 1080;
                float deffWidth800 = Math.abs(screenWidth - 720) / (float) 720;
                if (deffWidth800 > diffWidth1920) {
                    pixelsKey = "1080_1920";
                } else {
                    pixelsKey = "720_1280";
                }
            } else {
                // A ratio exactly halfway between the two shapes gives "720_1280".
                pixelsKey = "720_1280";
            }
        }

        return pixelsKey;
    }

    public static void playNotificationSound(Context context) {
        // Uses the user's default notification sound. Nothing plays when no ringtone can be
        // created for it.
        Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        Ringtone ringtone = RingtoneManager.getRingtone(context, notification);
        if (ringtone != null) {
            if (!ringtone.isPlaying()) {
                ringtone.play();
            }
        }
    }

    public static String getGemName(int gemType) {
        String name = "";
        // Types 1 to 4 have names; any other type gives "".
        if (gemType == 1) {
            name = "白宝石";
        } else if (gemType == 2) {
            name = "蓝宝石";
        } else if (gemType == 3) {
            name = "紫色宝石";
        } else if (gemType == 4) {
            name = "橙色宝石";
        }

        return name;
    }

    public static void saveNotifyLastReadTime(Context context, long timeMills, int notifyIndex) {
        if (context != null) {
            // The key is salesId + "notify_list_last_read_time_index" + index, so sales id 7 and
            // index 2 give "7notify_list_last_read_time_index2".
            StringBuilder sb = new StringBuilder("notify_list_last_read_time");
            sb.append("_index").append(String.valueOf(notifyIndex));

            PreferenceUtils.putLong(context, getSalesId(context) + sb.toString(), timeMills);
        }
    }

    public static long getNotifyLastReadTime(Context context, int notifyIndex) {
        if (context == null) {
            // A null context returns -1.
            return -1;
        } else {
            StringBuilder sb = new StringBuilder("notify_list_last_read_time");
            sb.append("_index").append(notifyIndex);

            return PreferenceUtils.getLong(context, getSalesId(context) + sb.toString());
        }
    }

    public static void showHttpResponseToast(Context context, HttpResponseEventMessage message) {
        // A null default means that a NOT_ZERO response without errmsg shows the generic
        // request-exception string.
        showHttpResponseToastWithMessage(context, message, null);
    }

    public static void showHttpResponseToastWithRes(Context context, HttpResponseEventMessage message, int messageRes) {
        // FAIL shows the network error, NOT_ZERO prefers the server's "errmsg" over the given
        // resource, and ERROR shows try-again. Other event types show nothing. For NOT_ZERO,
        // message.obj must be the response body as a String.
        if (message.eventType == EventStatusEnum.FAIL.ordinal()) {
            Toast.makeText(context, R.string.tip_network_error, Toast.LENGTH_LONG).show();
        } else if (message.eventType == EventStatusEnum.NOT_ZERO.ordinal()) {
            JSONObject jsonObject = JSONObject.parseObject((String) message.obj);
            if (jsonObject == null || jsonObject.isEmpty() || !jsonObject.containsKey("errmsg")) {
                Toast.makeText(context, messageRes, Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(context, jsonObject.getString("errmsg"), Toast.LENGTH_LONG).show();
            }
        } else if (message.eventType == EventStatusEnum.ERROR.ordinal()) {
            Toast.makeText(context, R.string.tip_try_again_later, Toast.LENGTH_SHORT).show();
        }
    }

    public static void showHttpResponseToastWithMessage(Context context, HttpResponseEventMessage message, String defaultMessage) {
        // Same branches as showHttpResponseToastWithRes. The fallback for NOT_ZERO is
        // defaultMessage when it is non-empty, otherwise the request-exception resource.
        if (message.eventType == EventStatusEnum.FAIL.ordinal()) {
            Toast.makeText(context, R.string.tip_network_error, Toast.LENGTH_LONG).show();
        } else if (message.eventType == EventStatusEnum.NOT_ZERO.ordinal()) {
            JSONObject jsonObject = JSONObject.parseObject((String) message.obj);
            if (jsonObject == null || jsonObject.isEmpty() || !jsonObject.containsKey("errmsg")) {
                if (TextUtils.isEmpty(defaultMessage)) {
                    Toast.makeText(context, R.string.tip_request_exception, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(context, defaultMessage, Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(context, jsonObject.getString("errmsg"), Toast.LENGTH_LONG).show();
            }
        } else if (message.eventType == EventStatusEnum.ERROR.ordinal()) {
            Toast.makeText(context, R.string.tip_try_again_later, Toast.LENGTH_SHORT).show();
        }
    }

    // A callback pair for customer selection: one call when the count changes and one when the
    // list of beans is loaded.
    public interface CustomerSelectListener {

        void onCountChanged(int count);

        void onCustomersLoaded(List<CustomerBean> customers);
    }

    // A callback pair for group member selection: a selected index and a selected member.
    public interface GroupMemberListener {
        void onIndexSelected(int selectedIndex);

        void onMemberSelected(GroupMember member);
    }

    public static int getJsonType(String data) {
        int type = 0;
        // Parse errors are not caught here, unlike in extractUrlFromJson. A missing "type" key
        // gives 0.
        JSONObject imageJson = JSONObject.parseObject(data);
        if (imageJson != null && !imageJson.isEmpty() && imageJson.containsKey("type")) {
            type = imageJson.getIntValue("type");
        }
        return type;
    }

    public static int getDeviceType(Context context) {
        String brand = AndroidUtils.getBrand().toLowerCase();
        // 目前所有品牌都返回同一类型
        if (!TextUtils.isEmpty(brand) && !brand.contains("xiaomi") && !brand.contains("huawei") && brand.contains("meizu")) {
        }
        // Returns 2 for every device.
        return 2;
    }

    public static boolean checkPatchUpdate(Context context, String patchInfo) {
        if (TextUtils.isEmpty(patchInfo)) {
            return false;
        }
        int patchVer, usedVer;
        String suitableVer;
        List<String> devices = null;
        JSONObject jsonObject = JSONObject.parseObject(patchInfo);
        // Three conditions must hold: the app version name ends with suitable_ver, patch_ver is
        // above the stored used_patch_ver, and suitable_device is absent, empty, or names this
        // device. For example, version "2.3.1" with suitable_ver "3.1", patch_ver 3 over a stored
        // 2, and no device list gives true.
        patchVer = jsonObject.getIntValue("patch_ver");
        usedVer = PreferenceUtils.getInt(context, "used_patch_ver");
        suitableVer = jsonObject.getString("suitable_ver");
        String version = AndroidUtils.getVersionName(context);
        String deviceStr = jsonObject.getString("suitable_device");
        devices = JSONObject.parseArray(deviceStr, String.class);

        // suitable_ver must be present, because endsWith(null) throws.
        if (version.endsWith(suitableVer)) {
            if (patchVer > usedVer) {
                if (devices == null || devices.isEmpty()) {
                    return true;
                } else {
                    String androidDevice = AndroidUtils.getDeviceName();
                    LogUtils.d("checkUpdatePatch", androidDevice);

                    for (String device : devices) {
                        // Device names are compared exactly, case included.
                        if (device.equals(androidDevice)) {
                            return true;
                        }
                    }

                    return false;
                }
            }
        }

        return false;
    }

    public static boolean shouldShowHuaweiGuide(Context context) {
        String model = Build.MODEL;
        boolean notPrompt = PreferenceUtils.getBoolean(context, "not_prompt_tag", false);
        // Model prefixes are matched in upper case. Once not_prompt_tag is stored true, the guide
        // is no longer shown.
        return !TextUtils.isEmpty(model) && (model.toUpperCase().startsWith("HUAWEI MT")
                || model.toUpperCase().startsWith("HUAWEI P")
                || model.toUpperCase().startsWith("HUAWEI NXT-AL10")) && !notPrompt;
    }

    public static void openHuaweiStartupSettings(Context context) {
        try {
            // Opens two system-manager screens in turn: a startup list, then a protection list on
            // top of it. The NXT-AL10 model uses a different startup screen class. Any exception,
            // such as a missing screen, is printed and ends the sequence, so a failure on the
            // first screen skips the second.
            Intent intent = new Intent(Intent.ACTION_MAIN);
            String model = Build.MODEL;
            if (!TextUtils.isEmpty(model) && model.toUpperCase().startsWith("HUAWEI NXT-AL10")) {
                intent.setClassName("com.huawei.systemmanager", "com.huawei.systemmanager.startupmgr.ui.StartupNormalAppListActivity");
            } else {
                intent.setClassName("com.huawei.systemmanager", "com.huawei.systemmanager.optimize.bootstart.BootStartActivity");
            }
            context.startActivity(intent);

            intent = new Intent(Intent.ACTION_MAIN);
            intent.setClassName("com.huawei.systemmanager", "com.huawei.systemmanager.optimize.process.ProtectActivity");
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static boolean containsMention(String nimMsg, String myName) {
        // A plain substring test: "hi @Li" with name "Li" gives true. An empty message or an empty
        // name gives false.
        return !TextUtils.isEmpty(nimMsg) && !TextUtils.isEmpty(myName) && nimMsg.contains("@" + myName);
    }

    public static void showHttpErrorToast(Context context, HttpResponseEventMessage message, String defaultError) {
        // A null body shows nothing. Otherwise the toast shows errmsg when present, else
        // defaultError.
        if (message.obj != null) {
            JSONObject jsonObject = JSONObject.parseObject((String) message.obj);
            if (jsonObject == null || jsonObject.isEmpty() || !jsonObject.containsKey("errmsg")) {
                Toast.makeText(context, defaultError, Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(context, jsonObject.getString("errmsg"), Toast.LENGTH_SHORT).show();
            }
        }
    }

    public static long getServerTimeMillis(Context context) {
        // Adds the stored server offset to the local clock, so an offset of 5000 turns a local
        // 1000 into 6000.
        return PreferenceUtils.getLong(context, "time_diff_with_server") + System.currentTimeMillis();
    }

    public static String getAddressFromLocation(Context context, Location location) {
        // The Geocoder lookup blocks and may use the network, so this belongs off the main thread.
        // Up to five results are requested, but only the first is used.
        Geocoder geocoder = new Geocoder(context, Locale.CHINA);
        List<Address> addresses;
        try {
            addresses = geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 5);// 解析经纬度，参数一为纬度，参数二为经度
            if (addresses != null && addresses.size() > 0) {
                // Index 1 is the second address line; getAddressLine returns null when the address
                // has no such line.
                return addresses.get(0).getAddressLine(1);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure, such as no geocoder service being available, yields "".
            return "";
        }
        return "";
    }

    /**
     * 重置计数器
     *
     * @param context
     */
    public static void resetCounter(Context context, String flagKey, long salesId) {
        // The key is salesId + "_" + flagKey, so 42 and "chat" give "42_chat". addCounter and
        // getCounter use the same layout.
        PreferenceUtils.putInt(context, salesId + "_" + flagKey, 0);
    }

    /**
     * 增加计数器，结果不小于0
     *
     * @param context
     */
    public static void addCounter(Context context, String flagKey, long salesId, int addCount) {
        // Reads, adds, then writes. A result below zero is clamped, so a stored 2 plus -5 stores
        // 0.
        int temp = getCounter(context, salesId, flagKey);
        temp += addCount;
        if (temp < 0) {
            temp = 0;
        }

        PreferenceUtils.putInt(context, salesId + "_" + flagKey, temp);
    }

    public static int getCounter(Context context, long salesId, String flagKey) {
        return PreferenceUtils.getInt(context, salesId + "_" + flagKey);
    }

    /**
     * 保存布尔值且广播状态改变
     */
    public static void saveBooleanAndBroadcast(Context context, long salesId, String flagKey, boolean value, String action) {
        // The value is saved before broadcasting, so receivers that read it back see the new
        // state. The intent carries only the action.
        PreferenceUtils.putBooleanForId(context, flagKey, salesId, value);

        Intent intent = new Intent();
        intent.setAction(action);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * 是否是店长角色
     *
     * @param context
     * @return
     */
    public static boolean isBossRole(Context context) {
        // Reads the role saved by saveLoginInfo. Role 1 is the same role for which saveLoginInfo
        // takes the boss id.
        return PreferenceUtils.getInt(context, "current_login_role") == 1;
    }

    // 获取音频缓存目录
    public static File getAudioCacheDir(String bizType, String targetId) {
        File audioFileDir = null;

        // Returns null when external storage is not mounted.
        String storage_state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(storage_state)) {
            // Path layout: CACHE_ROOT_PATH + "contact/" + bizType + "/" + targetId + "/audio/".
            File EXTERNAL_CACHE_DIRS = new File(
                    EkeAppConstants.CACHE_ROOT_PATH + "contact/"
                            + bizType + File.separatorChar + targetId + File.separatorChar + "audio"
                            + File.separatorChar);

            if (EXTERNAL_CACHE_DIRS != null) {
                // mkdirs returns false both on failure and when the folder already exists, so
                // exists() tells the two apart. Only a folder that still doesn't exist gives null.
                if (!EXTERNAL_CACHE_DIRS.mkdirs()) {
                    if (!EXTERNAL_CACHE_DIRS.exists()) {
                        return audioFileDir;
                    }
                }
            }
            audioFileDir = EXTERNAL_CACHE_DIRS;
        }

        return audioFileDir;
    }

    /**
     * 设置cookie
     */
    public static void setLoginCookie(Context context, final String token) {
        // createInstance must run before CookieSyncManager.getInstance on the older branch.
        CookieSyncManager.createInstance(context);
        final CookieManager instance = CookieManager.getInstance();
        instance.setAcceptCookie(true);
        String cookieLabel;
        // Before Lollipop, removal and setting are synchronous and sync() persists them. From
        // Lollipop on, removeAllCookies is asynchronous, so the token cookie is set in its
        // callback after removal finishes, and flush() writes it to storage.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            instance.removeAllCookie();
            CookieSyncManager.getInstance().sync();
            // The cookie holds the token with a leading-dot domain and path "/", so it is sent for
            // the whole domain.
            cookieLabel = "FENNONIX_T=" + token + ";domain=.shopwise.example;path=/";

            CookieManager.getInstance().setCookie("my.shopwise.example", cookieLabel);

            CookieSyncManager.getInstance().sync();
        } else {
            instance.removeAllCookies(new ValueCallback<Boolean>() {
                @Override
                public void onReceiveValue(Boolean value) {
                    String cookieLabel = "FENNONIX_T=" + token + ";domain=.shopwise.example;path=/";

                    CookieManager.getInstance().setCookie("my.shopwise.example", cookieLabel);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        CookieManager.getInstance().flush();
                    }
                }
            });
        }

    }

    public static float dpToPx(Context context, float dp) {
        // Adds 0.5 so that a later int cast rounds to nearest; the float keeps the half, so 10dp
        // at density 2 gives 20.5.
        return dp * context.getResources().getDisplayMetrics().density + 0.5f;
    }

    /**
     * 获取会员卡文本
     *
     * @param customerBean
     * @return
     */
    public static String getMemberCardText(CustomerBean customerBean) {
        // With a card, the text is the level, " | ", the points and the unit, such as "Gold |
        // 120pts". Without a card it is a fixed label.
        if (customerBean.getHasCard()) {
            return customerBean.getLevelName() + " | " + customerBean.getPoint() + customerBean.getUnit();
        } else {
            return "未开通会员卡";
        }
    }

    /**
     * 绑定客户数据
     *
     * @param fennonixApp
     * @param viewHolder
     * @param customerBean
     */
    public static void bindCustomerItem(GuideAppLike fennonixApp, com.ycdyng.refreshnestedlayout.widget.adapter.ViewHolder viewHolder, CustomerBean customerBean, ImageLoader imageLoader, int size) {

        // 基本信息
        if (customerBean.getCustomerVo() != null) {
            // 添加点击背景
            if (viewHolder.getConvertView().getBackground() == null) {
                // The background is set only when the row view has none, so one already on a
                // recycled view is kept.
                viewHolder.getConvertView().setBackgroundResource(R.drawable.selector_item_select);
            }

            String headImageUrl = CommonUtils.toJpgThumbnailUrl(customerBean.getCustomerVo().getAvatar(), size);
            ImageView headImageView = (ImageView) viewHolder.getView(R.id.head_image_view);
            // The avatar URL is cached in a view tag, and the image loader runs only when the tag
            // differs. A recycled row showing the same avatar is therefore not reloaded.
            if (headImageView.getTag(R.id.avatar_url_tag) != null) {
                if (!((String) headImageView.getTag(R.id.avatar_url_tag)).equals(headImageUrl)) {

                    headImageView.setTag(R.id.avatar_url_tag, headImageUrl);
                    imageLoader.displayImage(headImageUrl, headImageView,
                            ImageDisplayOptionEnum.AVATAR_M.getImageOption());
                }
            } else {

                headImageView.setTag(R.id.avatar_url_tag, headImageUrl);
                imageLoader.displayImage(headImageUrl, headImageView,
                        ImageDisplayOptionEnum.AVATAR_M.getImageOption());
            }

            final String customerTitle = CommonUtils.getCustomerDisplayName(customerBean.getCustomerVo());
            TextView nameTextView = (TextView) viewHolder.getView(R.id.name_text_view);
            nameTextView.setText(customerTitle);
            // Setting the same layout params again requests a new layout, so the changed text is
            // measured again.
            nameTextView.setLayoutParams(nameTextView.getLayoutParams());
        }

        // 活跃度
        if (customerBean.getLastActiveTime() != null
                && ((System.currentTimeMillis() - customerBean.getLastActiveTime()) < 48 * 60 * 60 * 1000)) {
            // Active means the last activity happened within 48 hours, that is 172,800,000 ms. A
            // null time hides the flag.
            viewHolder.setVisibility(R.id.active_flag_image_view, View.VISIBLE);
        } else {
            viewHolder.setVisibility(R.id.active_flag_image_view, View.GONE);
        }

        // 关注
        if (customerBean.getSubscribe() != null && customerBean.getSubscribe() == (byte) 1) {
            // Only a subscribe value of 1 shows the follow flag; null or any other value hides it.
            viewHolder.setVisibility(R.id.follow_flag_image_view, View.VISIBLE);
        } else {
            viewHolder.setVisibility(R.id.follow_flag_image_view, View.GONE);
        }

        // 绑定
        if (customerBean.getCustomerVo() != null && customerBean.getCustomerVo().getRelBind() != null && customerBean.getCustomerVo().getRelBind()) {
            // The bound flag needs relBind to be non-null and true.
            viewHolder.setVisibility(R.id.bind_flag_image_view, View.VISIBLE);
        } else {
            viewHolder.setVisibility(R.id.bind_flag_image_view, View.GONE);
        }

        // 标签
        if (customerBean.getTagCount() != null && customerBean.getTagCount() > 0) {
            // The tag flag shows only for a positive tag count.
            viewHolder.setVisibility(R.id.label_flag_image_view, View.VISIBLE);
        } else {
            viewHolder.setVisibility(R.id.label_flag_image_view, View.GONE);
        }

        // 是否有会员卡
        if (fennonixApp.getBaseProductId() == 1) {
            // The member card text appears only when the app's base product id is 1. A card
            // holder's text is grey, otherwise orange.
            String memberCardMsg = CommonUtils.getMemberCardText(customerBean);
            TextView memberCardTextView = (TextView) viewHolder.getView(R.id.extra_text_view);
            memberCardTextView.setText(memberCardMsg);
            memberCardTextView.setVisibility(View.VISIBLE);
            if (customerBean.getHasCard()) {
                memberCardTextView.setTextColor(Color.parseColor("#9B9B9B"));
            } else {
                memberCardTextView.setTextColor(Color.parseColor("#FF5607"));
            }
        }
    }

    public static void bindSalesItem(com.ycdyng.refreshnestedlayout.widget.adapter.ViewHolder viewHolder, Sales sales, ImageLoader imageLoader, int size) {
        if (sales != null) {
            TextView nameTextView = (TextView) viewHolder.getView(R.id.name_text_view);
            nameTextView.setText(sales.getName());
            nameTextView.setLayoutParams(nameTextView.getLayoutParams());

            // 店长标签
            if (sales.getAdmin() != 0) {
                // Any non-zero admin value gets the manager label.
                viewHolder.setText(R.id.flag_text_view, "店长");
            } else {
                viewHolder.setText(R.id.flag_text_view, "服务顾问员");
            }

            // Avatar loading uses the same URL-tag check as bindCustomerItem.
            String headImageUrl = CommonUtils.toJpgThumbnailUrl(sales.getAvatar(), size);
            ImageView headImageView = (ImageView) viewHolder.getView(R.id.head_image_view);
            if (headImageView.getTag(R.id.avatar_url_tag) != null) {
                if (!((String) headImageView.getTag(R.id.avatar_url_tag)).equals(headImageUrl)) {

                    headImageView.setTag(R.id.avatar_url_tag, headImageUrl);
                    imageLoader.displayImage(headImageUrl, headImageView,
                            ImageDisplayOptionEnum.AVATAR_M.getImageOption());
                }
            } else {

                headImageView.setTag(R.id.avatar_url_tag, headImageUrl);
                imageLoader.displayImage(headImageUrl, headImageView,
                        ImageDisplayOptionEnum.AVATAR_M.getImageOption());
            }
        }
    }

    public static void postInterNotify(int eventType) {
        // 登录状态改变事件
        InterNotifyEventMessage userStatusEventMessage = InterNotifyEventMessage.obtain();
        // The event type is always 8. The argument only chooses the data: an empty Bundle for 0,
        // and null for every other value.
        userStatusEventMessage.eventType = 8;
        if (eventType == 0) {
            userStatusEventMessage.setData(new Bundle());
        } else {
            userStatusEventMessage.setData(null);
        }

        EventBus.getDefault().post(userStatusEventMessage);
    }

    public static void clearLocalData(Context context, GuideAppLike fennonixApp) {
        // The session is cast to the generated DaoSession to reach each DAO, and ten tables are
        // emptied.
        DaoSession daoSession = (DaoSession) fennonixApp.getDaoSession();

        if (daoSession != null) {
            daoSession.getDesignOperationDao().deleteAll();
            daoSession.getCustomerBeanDao().deleteAll();
            daoSession.getCustomerChatRecordDao().deleteAll();
            daoSession.getChatInfoDao().deleteAll();
            daoSession.getFittingRoomDetailDao().deleteAll();
            daoSession.getMoreCustomerChatDao().deleteAll();
            daoSession.getMateBeanDao().deleteAll();
            daoSession.getNotifyCategoryDao().deleteAll();
            daoSession.getNotifyDetailDao().deleteAll();
            daoSession.getGroupMemberDao().deleteAll();
        }

        // Every preference entry is removed, including the login, sales data, counters and cached
        // screen sizes. commit() writes synchronously before returning.
        SecurePreferences.Editor editor = PreferenceUtils.getPreferences(context).edit();
        editor.clear();
        editor.commit();
    }

    public static String appendToken(String originalUrl, GuideAppLike fennonixApp) {
        if (TextUtils.isEmpty(originalUrl)) {
            return originalUrl;
        }

        StringBuilder sb = new StringBuilder(originalUrl);
        // A token is appended only to URLs that contain the fixed mall prefix and don't already
        // contain "token" anywhere. "?" starts a query when there is none, and "&" extends an
        // existing one.
        if (originalUrl.contains("https://mall.ridemart.example") && !originalUrl.contains("token")) {
            if (originalUrl.contains("?")) {
                sb.append("&");
            } else {
                sb.append("?");
            }
            sb.append("token=").append(fennonixApp.getToken());
        }
        return sb.toString();
    }

    public static boolean isValidAmount(String amount) {
        // The whole string must match: an integer part of "0", or of 1 to 8 digits without a
        // leading zero, then an optional dot with up to two decimals. "12." and "0.05" pass, while
        // "012" and "123456789" fail. amount must not be null.
        Pattern p = Pattern.compile("(^[1-9][0-9]{0,7}(\\.[0-9]{0,2})?)|(^0(\\.[0-9]{0,2})?)");
        return p.matcher(amount).matches();
    }

    public static long randomLong() {
        // A new Random is created on every call.
        Random random = new Random();
        return random.nextLong();
    }

    public static String nullToEmpty(String param) {
        return param == null ? "" : param;
    }

    public static String getYesNoText(int value) {
        // 0 gives one label, and every other value, negatives included, gives the other.
        return value == 0 ? "否" : "是";
    }

    public static Long nullToZero(Long param) {
        return param == null ? 0L : param;
    }

    public static long unboxLong(Long param) {
        // Unboxes, giving 0 for null.
        return param != null ? param : 0;
    }

    // ****************************************** 以下为调用方使用的其他名称 ********************************************//

    /** 两位小数（四舍五入），不带符号，如 1234.5 -> "1234.50"，可再被 Double.valueOf 解析 */
    private static String formatTwoDecimals(double value) {
        // "0.00" always prints at least one integer digit, unlike the "###.00" pattern used above.
        DecimalFormat decimalFormat = new DecimalFormat("0.00");
        decimalFormat.setRoundingMode(RoundingMode.HALF_UP);
        return decimalFormat.format(value);
    }

    public static String formatPrice(float price) {
        // The float is widened to double before formatting.
        return formatTwoDecimals(price);
    }

    public static String formatPrice(double price) {
        return formatTwoDecimals(price);
    }

    public static String formatPrice(Double price) {
        // Null gives "0.00".
        return price == null ? "0.00" : formatTwoDecimals(price);
    }

    public static String formatMoney(double money) {
        return formatTwoDecimals(money);
    }

    public static String formatMoney(Double money) {
        return money == null ? "0.00" : formatTwoDecimals(money);
    }

    public static String formatAmount(double amount) {
        return formatTwoDecimals(amount);
    }

    // A text that is not a number is returned unchanged; null gives "0.00".
    public static String formatAmount(String amount) {
        if (TextUtils.isEmpty(amount)) {
            return "0.00";
        }
        try {
            return formatTwoDecimals(Double.parseDouble(amount));
        } catch (NumberFormatException e) {
            return amount;
        }
    }

    public static String formatDiscountAmount(double amount) {
        return formatTwoDecimals(amount);
    }

    public static String formatPaymentValue(Double payment) {
        return payment == null ? "0.00" : formatTwoDecimals(payment);
    }

    public static String formatBigDecimal(double money) {
        // BigDecimal.valueOf uses the double's shortest decimal string, so 2.675 gives "2.68",
        // unlike roundToTwoDecimals.
        return BigDecimal.valueOf(money).setScale(2, RoundingMode.HALF_UP).toString();
    }

    /** 去掉多余的 0，如 10.0 -> "10"，10.50 -> "10.5" */
    public static String formatNumber(double number) {
        DecimalFormat decimalFormat = new DecimalFormat("0.##");
        decimalFormat.setRoundingMode(RoundingMode.HALF_UP);
        return decimalFormat.format(number);
    }

    public static String formatQuantity(Long number) {
        // Unlike formatQuantity(int), no "x" prefix is added, and null gives "0".
        return number == null ? "0" : String.valueOf(number);
    }

    public static double roundPrice(double price) {
        return roundToTwoDecimals(price);
    }

    public static void showPrice(TextView textView, float price) {
        setPriceText(textView, price);
    }

    public static String formatName(String name) {
        return nullToEmpty(name);
    }

    public static String formatAddress(String address) {
        return nullToEmpty(address);
    }

    public static String safeString(String text) {
        // Trims surrounding whitespace; null gives "".
        return text == null ? "" : text.trim();
    }

    public static String toValidText(String text) {
        return safeString(text);
    }

    public static String nullToEmpty(int value) {
        return String.valueOf(value);
    }

    /** 非负的整数或小数，如 "12"、"8.5" */
    public static boolean isValidNumber(String number) {
        // Digits with at most one dot, and digits on both sides of it: "8.5" passes, while "8."
        // and ".5" fail.
        return !TextUtils.isEmpty(number) && Pattern.matches("[0-9]+(\\.[0-9]+)?", number);
    }

    // 1-创新融合自定义分组, 2-爆款, 3-冷门 (ActivityStock.stockType); other values give "".
    public static String getStockTypeName(int stockType) {
        switch (stockType) {
            case 1:
                return "创新融合";
            case 2:
                return "爆款";
            case 3:
                return "冷门";
            default:
                return "";
        }
    }

    public static String getInstallmentStatusText(int installmentStatus) {
        // Installment statuses share the order-validity labels.
        return getOrderValidityText(installmentStatus);
    }

    public static String getRepaymentStatusText(int repaymentStatus) {
        // Repayment statuses share the overdue labels, including "" for 0.
        return getOverdueStatusText(repaymentStatus);
    }

    // The order screens show the customer by name.
    public static String getMemberCardText(CustomerVo customerVo) {
        return getCustomerDisplayName(customerVo);
    }

    public static String getCustomerName(CustomerVo customerVo) {
        return getCustomerDisplayName(customerVo);
    }

    public static CustomerVo getDefaultCustomerVo(Context context) {
        return createDefaultCustomerVo(context);
    }

    public static CustomerBean findCustomer(GuideAppLike fennonixApp, Long customerId) {
        // Id 8 yields the default bean. customerId must not be null.
        return findCustomerBeanOrDefault(fennonixApp, customerId);
    }

    public static int getDimensionPixelSize(Context context, int resId) {
        return context.getResources().getDimensionPixelSize(resId);
    }

    // ---- image urls ----

    public static String getImageUrl(String url) {
        // Both one-argument forms use the fixed 320 width.
        return toSmallImageUrl(url);
    }

    public static String formatImageUrl(String url) {
        return toSmallImageUrl(url);
    }

    public static String getImageUrl(String url, int size) {
        // The size-taking aliases here all forward to toImageUrl.
        return toImageUrl(url, size);
    }

    public static String getAvatarUrl(String url, int size) {
        return toImageUrl(url, size);
    }

    public static String toAvatarUrl(String url, int size) {
        return toImageUrl(url, size);
    }

    public static String getThumbnailUrl(String url, int size) {
        return toImageUrl(url, size);
    }

    public static String getSizedImageUrl(String url, int size) {
        return toImageUrl(url, size);
    }

    public static String getResizedImageUrl(String url, int size) {
        return toResizedImageUrl(url, size);
    }

    // ---- login, role and session ----

    public static long getLoginUserId(Context context) {
        LoginBean loginBean = getCurrentUserInfo(context);
        // 0 when no login is stored.
        return loginBean == null ? 0 : loginBean.getLoginSalesId();
    }

    public static int getClientType(Context context) {
        // Always 2, whatever the device.
        return getDeviceType(context);
    }

    // 导购（销售员）账号，登录角色 2
    public static boolean isSalesAccount(Context context) {
        // Reads the role from the parsed login JSON, not from the separate role preference that
        // isBossRole reads.
        return getLoginRole(context) == 2;
    }

    // 老板或店长可以按销售员筛选
    public static boolean canSelectSales(Context context) {
        // True for role preference 1 or for store position 5.
        return isBossRole(context) || isStoreManager(context);
    }

    public static boolean canEditVehicle(Context context) {
        return isBossRole(context) || isStoreManager(context);
    }

    // 店长可切换查看自己的/门店的订单
    public static boolean canSwitchOrderType(Context context) {
        // True only for store position 5.
        return isStoreManager(context);
    }

    public static void handleLoginResult(Context context, GuideAppLike fennonixApp, String loginJson, String account, String password, int fromLogin) {
        // Both login aliases run the full saveLoginInfo sequence, TCP request included.
        saveLoginInfo(context, fennonixApp, loginJson, account, password, fromLogin);
    }

    public static void handleLoginSuccess(Context context, GuideAppLike fennonixApp, String loginJson, String account, String password, int fromLogin) {
        saveLoginInfo(context, fennonixApp, loginJson, account, password, fromLogin);
    }

    // 门店/供应商变化或离职换店时清除本地数据
    public static void clearLoginInfo(Context context, GuideAppLike fennonixApp) {
        // Wipes the database tables and every preference, not only login entries.
        clearLocalData(context, fennonixApp);
    }

    public static void handleAccountChange(Context context, GuideAppLike fennonixApp) {
        clearLocalData(context, fennonixApp);
    }

    public static void sendServiceCommand(int requestType, String tcpData) {
        // Posts through sendTcpRequest, so the message id is the current millisecond time.
        sendTcpRequest(requestType, tcpData);
    }

    public static void updateClientStatus(int eventType) {
        // Only 0 yields an empty Bundle; event type 8 is always used.
        postInterNotify(eventType);
    }

    public static void syncToken(Context context, String token) {
        // Replaces all WebView cookies with the token cookie.
        setLoginCookie(context, token);
    }

    public static boolean isPatchApplicable(Context context, String patchInfo) {
        // Both patch aliases apply the same three checks as checkPatchUpdate.
        return checkPatchUpdate(context, patchInfo);
    }

    public static boolean shouldApplyPatch(Context context, String patchInfo) {
        return checkPatchUpdate(context, patchInfo);
    }

    public static String getResolutionSuffix(int screenWidth, int screenHeight) {
        return getScreenResolutionKey(screenWidth, screenHeight);
    }

    // ---- counters and indicators ----

    public static void increaseCount(Context context, String flagKey, long salesId, int addCount) {
        // Clamps at zero, like addCounter.
        addCounter(context, flagKey, salesId, addCount);
    }

    public static void clearUnreadCount(Context context, String flagKey, long salesId) {
        resetCounter(context, flagKey, salesId);
    }

    public static int getUnreadCount(Context context, long salesId, String flagKey) {
        return getCounter(context, salesId, flagKey);
    }

    public static void updateNewIndicator(Context context, long salesId, String flagKey, boolean value, String action) {
        saveBooleanAndBroadcast(context, salesId, flagKey, value, action);
    }

    // ---- http errors ----

    public static void handleHttpError(Context context, HttpResponseEventMessage message) {
        // All five HTTP aliases use the generic fallback message.
        showHttpResponseToast(context, message);
    }

    public static void showHttpError(Context context, HttpResponseEventMessage message) {
        showHttpResponseToast(context, message);
    }

    public static void showHttpErrorMessage(Context context, HttpResponseEventMessage message) {
        showHttpResponseToast(context, message);
    }

    public static void handleErrorResponse(Context context, HttpResponseEventMessage message) {
        showHttpResponseToast(context, message);
    }

    public static void handleResponseError(Context context, HttpResponseEventMessage message) {
        showHttpResponseToast(context, message);
    }

    // ---- sharing ----

    public static void copyLink(Context context, String url) {
        // Copies the URL and shows the already-copied toast.
        copyToClipboard(context, url);
    }

    // 分享给我的客户：打开选择客户页
    public static void shareToCustomers(Context context, int type, Map<String, Object> shareData) {
        openSelectCustomer(context, type, shareData);
    }

    public static void shareToChat(Context context, int type, Map<String, Object> shareData) {
        openSelectCustomer(context, type, shareData);
    }

    public static void shareBySms(Context context, int type, Map<String, Object> shareData) {
        // Opens the same customer picker as shareToCustomers; no SMS is sent here.
        openSelectCustomer(context, type, shareData);
    }
}
