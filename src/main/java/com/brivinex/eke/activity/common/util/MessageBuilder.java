/*
 * Builds chat message payloads as nested maps, each holding an int under "type" and the payload
 * under "content". MessageSender reads "type" as an int from these maps and sends the whole map as
 * JSON. Most builders copy fields from a model object into a content map; photoMessage and
 * audioMessage also read the local file, and the goods, product-share and share-photo builders add
 * the sales id from CommonUtils. goodsMessage, couponMessage and sharePhotoMessage return null
 * when their input is missing, and such a null must not reach MessageSender, which calls msg.get
 * on it.
 */
package com.brivinex.eke.activity.common.util;

import android.content.Context;
import android.media.MediaPlayer;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.brivinex.eke.activity.app.GuideAppLike;
import com.brivinex.eke.activity.model.vo.ChatPerformanceBean;
import com.brivinex.eke.activity.model.vo.Coupon;
import com.brivinex.eke.activity.model.vo.OrderItemVo;
import com.brivinex.eke.activity.model.vo.OrderListVo;
import com.brivinex.eke.activity.model.vo.ProductSkuListPack;
import com.brivinex.eke.activity.model.vo.SalesCouponVo;
import com.brivinex.eke.activity.model.vo.SelectGoodsBean;
import com.brivinex.eke.activity.model.vo.SharePhoto;
import com.fennonix.lib.manager.common.upload.QiniuUploader;
import com.fennonix.lib.manager.common.upload.UploadCallback;
import com.fennonix.lib.manager.model.vo.BitmapWidthHeigh;
import com.cyvemex.activity.R;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MessageBuilder {

    /**
     * widthHeight must be non-null. The content carries the url, a size read through
     * FileUtils.getFileSize for that same url, a fixed name and the ext "jpg", with the photo's
     * width and height nested under "meta". The outer type is 1.
     */
    public static Map<String, Object> photoMessage(BitmapWidthHeigh widthHeight, String url) {
        Map<String, Object> _map = new HashMap<>();
        Map<String, Object> _content = new HashMap<>();
        Map<String, Object> _meta = new HashMap<>();
        _meta.put("width", widthHeight.getPhotoWidth());
        _meta.put("height", widthHeight.getPhotoHeigh());
        _content.put("size", FileUtils.getFileSize(url));
        _content.put("name", "postchatimg");
        _content.put("ext", "jpg");
        _content.put("url", url);
        _content.put("meta", _meta);
        _map.put("content", _content);
        _map.put("type", 1);
        return _map;
    }

    /**
     * Here the content is the bare string rather than a nested map, with type 0.
     */
    public static Map<String, Object> textMessage(String msg) {
        Map<String, Object> textMap = new HashMap<>();
        textMap.put("content", msg);
        textMap.put("type", 0);
        return textMap;
    }

    /**
     * The content keys keep the capitalised parameter names Title, Description, PicUrl, Url and
     * ContentType, and the outer type is 7.
     */
    public static Map<String, Object> linkMessage(String Title, String Description, String PicUrl, String Url, int ContentType) {
        Map<String, Object> params = new HashMap<>();
        Map<String, Object> content = new HashMap<>();
        content.put("Title", Title);
        content.put("Description", Description);
        content.put("PicUrl", PicUrl);
        content.put("Url", Url);
        content.put("ContentType", ContentType);
        params.put("content", content);
        params.put("type", 7);
        return params;
    }

    /**
     * Size comes from File.length in bytes and duration from getAudioDuration in milliseconds. The
     * name is the file name with every ".mp3" removed, e.g. voice_12.mp3 becomes voice_12. In this
     * message, ext keeps its leading dot.
     */
    public static Map<String, Object> audioMessage(File recordFile, String url) {
        Map<String, Object> _map = new HashMap<>();
        Map<String, Object> _content = new HashMap<>();
        Map<String, Object> _meta = new HashMap<>();
        _meta.put("duration",
                getAudioDuration(recordFile.getAbsolutePath()));
        _content.put("name", recordFile.getName().replace(".mp3", ""));
        _content.put("ext", ".mp3");
        _content.put("url", url);
        _content.put("size", recordFile.length());
        _content.put("meta", _meta);
        _map.put("content", _content);
        _map.put("type", 2);
        return _map;
    }

    /**
     * Opens the file in a MediaPlayer and prepares it synchronously on the calling thread, only to
     * read its length in milliseconds. An empty path, or any exception while loading, gives 0. The
     * player is reset and released on both paths, so no player is left open.
     */
    public static int getAudioDuration(String audioFilePath) {
        if (TextUtils.isEmpty(audioFilePath)) {
            return 0;
        }
        MediaPlayer mp = new MediaPlayer();
        int duration = 0;
        try {
            mp.setDataSource(audioFilePath);
            mp.prepare();
            duration = mp.getDuration();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        mp.reset();
        mp.release();
        return duration;
    }

    /**
     * Returns null for a null bean. A stockSkuId of 0 or less builds a product-level card with
     * price and maxPrice. A positive one builds a SKU card with price, color, size and stockSkuId
     * but no maxPrice. Both carry storeId from App and salesId from CommonUtils, and the outer
     * type is 8.
     */
    public static Map<String, Object> goodsMessage(GuideAppLike App, Context context, SelectGoodsBean goodsBean) {
        Map<String, Object> map = null;
        if (goodsBean != null) {
            map = new HashMap<>();
            Map<String, Object> content = new HashMap<>();
            if (goodsBean.getStockSkuId() <= 0) {
                content.put("price", goodsBean.getPrice());
                content.put("maxPrice", goodsBean.getMaxPrice());
                content.put("productName", goodsBean.getProductName());
                content.put("productPicUrl", goodsBean.getProductPicUrl());
                content.put("stockId", goodsBean.getStockId());
                content.put("storeId", App.getStoreId());
                content.put("salesId", CommonUtils.getSalesId(context));
                content.put("delivery", goodsBean.getLimitDelivery());
            } else {
                content.put("price", goodsBean.getPrice());
                content.put("productName", goodsBean.getProductName());
                content.put("productPicUrl", goodsBean.getProductPicUrl());
                content.put("stockId", goodsBean.getStockId());
                content.put("color", goodsBean.getColor());
                content.put("size", goodsBean.getSize());
                content.put("stockSkuId", goodsBean.getStockSkuId());
                content.put("storeId", App.getStoreId());
                content.put("salesId", CommonUtils.getSalesId(context));
                content.put("delivery", goodsBean.getLimitDelivery());
            }
            map.put("content", content);
            map.put("type", 8);
        }
        return map;
    }

    /**
     * Returns null unless both the SalesCouponVo and its Coupon are present. Every field comes
     * from the Coupon except salesCouponId, which comes from the vo, and the outer type is 10.
     */
    public static Map<String, Object> couponMessage(SalesCouponVo vo) {
        Map<String, Object> map = null;
        if (vo != null && vo.getCoupon() != null) {
            map = new HashMap<>();
            Map<String, Object> content = new HashMap<>();
            Coupon coupon = vo.getCoupon();
            String color = coupon.getColor();
            int couponId = coupon.getId();

            String couponName = coupon.getCouponName();
            double couponValue = coupon.getCouponValue();
            long endTime = coupon.getEndTime();
            double orderLimitValue = coupon.getOrderLimitValue();
            long startTime = coupon.getStartTime();
            int salesCouponId = vo.getSalesCouponId();
            int couponType = coupon.getCouponType();
            String productName = coupon.getProductName();

            content.put("color", color);
            content.put("couponId", couponId);
            content.put("couponName", couponName);
            content.put("couponValue", couponValue);
            content.put("endTime", endTime);
            content.put("orderLimitValue", orderLimitValue);
            content.put("startTime", startTime);
            content.put("couponType", couponType);
            content.put("productName", productName);
            content.put("salesCouponId", salesCouponId);

            map.put("content", content);
            map.put("type", 10);
        }
        return map;
    }

    /**
     * Returns null for a null SharePhoto. photoUrl must hold JSON object text, since fastjson
     * parses it and the parsed object, not the string, goes into the content. The title is a fixed
     * string resource, and the outer type is 9.
     */
    public static Map<String, Object> sharePhotoMessage(Context context, SharePhoto sharePhoto) {
        Map<String, Object> _map = null;
        if (sharePhoto != null) {
            _map = new HashMap<>();
            Map<String, Object> _content = new HashMap<>();
            String desc = sharePhoto.getContent();
            String photoUrl = sharePhoto.getPhotoUrl();
            int id = sharePhoto.getId();
            Double totalPrice = sharePhoto.getTotalPrice();
            _content.put("title", context.getResources().getString(R.string.chat_title_sended_design));
            _content.put("content", desc);
            _content.put("photoUrl", JSONObject.parseObject(photoUrl));
            _content.put("sharePhotoId", id);
            _content.put("totalPrice", totalPrice);
            _content.put("salesId", CommonUtils.getSalesId(context));
            _map.put("content", _content);
            _map.put("type", 9);
        }
        return _map;
    }

    /**
     * productSkuListPack and its stock must be non-null. The Url is the shop base plus the stock
     * info path with the stock id filled into %s, then the sales id; e.g. stock 15 and sales 3
     * give .../getStockInfoForCustomer.htm?stockId=15&type=share&salesId=3. The content reuses
     * linkMessage's Title, Description, PicUrl and Url keys with an inner type of 7, while the
     * outer type is 8.
     */
    public static Map<String, Object> productShareMessage(Context context, ProductSkuListPack productSkuListPack) {
        Map<String, Object> map = new HashMap<>();
        Map<String, Object> _content = new HashMap<>();
        String _title = context.getResources().getString(R.string.share_products);
        String s = "https://shop.example" + String.format("/mall/getStockInfoForCustomer.htm?stockId=%s&type=share", productSkuListPack.getStock().getId()) + "&salesId=" + CommonUtils.getSalesId(context);
        _content.put("Url", s);
        _content.put("PicUrl", productSkuListPack.getStock().getProductPicUrl());
        _content.put("Description", productSkuListPack.getStock().getProductName());
        _content.put("Title", _title);
        _content.put("type", 7);
        map.put("content", _content);
        map.put("type", 8);
        return map;
    }

    /**
     * The list goes in as is and is serialised with the rest of the map when MessageSender
     * converts it to JSON; the outer type is 20.
     */
    public static Map<String, Object> performanceMessage(Context context, List<ChatPerformanceBean> data, String title) {
        Map<String, Object> _map = new HashMap<>();
        Map<String, Object> _content = new HashMap<>();
        _content.put("data", data);
        _content.put("title", title);
        _map.put("content", _content);
        _map.put("type", 20);
        return _map;
    }

    /**
     * Only the first order item is described, so the item list must be non-empty. orderId and
     * orderCode come from the customer order, and the outer type is 21.
     */
    public static Map<String, Object> orderMessage(Context context, OrderListVo listVo) {
        Map<String, Object> _map = new HashMap<>();
        Map<String, Object> _content = new HashMap<>();
        OrderItemVo orderItemVo = listVo.getOrderItemList().get(0);
        _content.put("orderId", listVo.getCustomerOrder().getId());
        _content.put("orderCode", listVo.getCustomerOrder().getCode());
        _content.put("goodsPic", orderItemVo.getProductPicUrl());
        _content.put("goodsName", orderItemVo.getProductName());
        String norm1 = "";
        // normal1 pairs the second norm name with the size. It is filled only when both are
        // non-empty and not the text "null"; e.g. "Size" and "M" give "Size：M" with a full-width
        // colon. Otherwise it stays empty.
        if (!(TextUtils.isEmpty(orderItemVo.getSize()) || orderItemVo.getSize().equals("null")) && !(TextUtils.isEmpty(orderItemVo.getNorms2Name()) || orderItemVo.getNorms2Name().equals("null"))) {
            norm1 = orderItemVo.getNorms2Name() + "：" + orderItemVo.getSize();
        }
        _content.put("normal1", norm1);
        String norm2 = "";
        // normal2 follows the same rule, pairing the first norm name with the color.
        if (!(TextUtils.isEmpty(orderItemVo.getColor()) || orderItemVo.getColor().equals("null")) && !(TextUtils.isEmpty(orderItemVo.getNorms1Name()) || orderItemVo.getNorms1Name().equals("null"))) {
            norm2 = orderItemVo.getNorms1Name() + "：" + orderItemVo.getColor();
        }
        _content.put("normal2", norm2);
        _map.put("content", _content);
        _map.put("type", 21);
        return _map;
    }

    /**
     * Hands the file and callback unchanged to a QiniuTokenApi through the QiniuUploader type,
     * with null as the last argument.
     */
    public static void uploadFile(Context context, int code, final File file, final UploadCallback callback) {
        QiniuUploader uploader = new QiniuTokenApi();
        uploader.uploadFile(context, code, file, callback,null);
    }

    public interface MessageCallback {
        void onSuccess(Map<String, Object> msg);

        void onError(String errMsg);

        void onComplete();
    }

    /**
     * 分享链接卡片，同 linkMessage
     */
    public static Map<String, Object> buildShareContent(String title, String description, String picUrl, String url, int contentType) {
        return linkMessage(title, description, picUrl, url, contentType);
    }

    public static Map<String, Object> buildShareMap(String title, String description, String picUrl, String url, int contentType) {
        return linkMessage(title, description, picUrl, url, contentType);
    }

    /**
     * 分享晒图，同 sharePhotoMessage
     */
    public static Map<String, Object> buildShareMessage(Context context, SharePhoto sharePhoto) {
        return sharePhotoMessage(context, sharePhoto);
    }
}
