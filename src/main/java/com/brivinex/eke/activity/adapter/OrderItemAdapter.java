/*
 * Adapts order line items to a ListView using two row layouts, one for regular goods and one for
 * gifts, chosen by each item's giftStatus. getView reuses a recycled row through the holder stored
 * in its tag. Goods rows show a resized image, colour/size text, unit price times quantity, the
 * line total and an optional refund label. Gift rows show the image, name and count.
 * getViewTypeCount declares two types, so giftStatus must be 0 or 1 for the ListView to return a
 * recycled row of the matching layout.
 */
package com.brivinex.eke.activity.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivinex.eke.activity.common.util.CommonUtils;
import com.brivinex.eke.activity.model.vo.OrderItemVo;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.cyvemex.activity.R;

import java.util.List;

public class OrderItemAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private Context context;
    private List<OrderItemVo> items;
    private ImageLoader imageLoader;
    /**
     * The pixel size passed to CommonUtils.toImageUrl for goods images; gift images load their raw
     * URL instead.
     */
    private int imageSize;
    /**
     * The fallback text that getSpecText and getPriceText return for a null item.
     */
    private String defaultSkuText;


    public OrderItemAdapter(Context context, List<OrderItemVo> items) {
        this.context = context;
        this.items = items;
        this.inflater = LayoutInflater.from(context);
        this.imageLoader = ImageLoader.getInstance();
        this.defaultSkuText = this.context.getResources().getString(R.string.default_sku_content);
        this.imageSize = CommonUtils.dimenPixels(context, R.dimen.tiny_product_image_size);
    }

    @Override
    public int getCount() {
        return items != null ? items.size() : 0;
    }

    public OrderItemVo getOrderItem(int position) {
        // Checks bounds: a null list or an out-of-range index gives null, so position 3 in a
        // three-item list returns null.
        return items == null || (position < 0 || position >= items.size()) ? null : items.get(position);
    }

    @Override
    public Object getItem(int i) {
        return getOrderItem(i);
    }

    @Override
    public long getItemId(int i) {
        OrderItemVo item = getOrderItem(i);
        // Uses the stock id as the row id, with 0 when the item or its stock id is missing, so
        // several rows can share id 0.
        return item == null || item.getStockId() == null ? 0 : item.getStockId();
    }

    @Override
    public int getItemViewType(int position) {
        //根据giftStatus   0--正常商品 1--赠品
        return items.get(position).getGiftStatus();
    }

    @Override
    public int getViewTypeCount() {
        // This must match the number of distinct giftStatus values that getItemViewType can
        // return.
        return 2;
    }

    @Override
    public View getView(int i, View view, ViewGroup parent) {
        // Reads the list directly without the bounds check that getOrderItem does.
        OrderItemVo item = items.get(i);
        switch (getItemViewType(i)) {
            case 0:
                // A fresh holder is created on every call but is replaced by the tagged one when a
                // view is reused. This works because the ListView passes back only views of the
                // same type.
                GoodsViewHolder goodsViewHolder = new GoodsViewHolder();
                if (view == null) {
                    view = inflater.inflate(R.layout.view_order_detail_item_goods_info, parent, false);
                    goodsViewHolder.image = (ImageView) view.findViewById(R.id.goods_image_view);
                    goodsViewHolder.name = (TextView) view.findViewById(R.id.goods_name_text_view);
                    goodsViewHolder.sku = (TextView) view.findViewById(R.id.sku_content_text_view);
                    goodsViewHolder.tagPrice = (TextView) view.findViewById(R.id.goods_tag_price);
                    goodsViewHolder.nowPrice = (TextView) view.findViewById(R.id.goods_now_price);
                    goodsViewHolder.refundStatus = (TextView) view.findViewById(R.id.goods_refund_status_tv);
                    view.setTag(goodsViewHolder);
                } else {
                    goodsViewHolder = (GoodsViewHolder) view.getTag();
                }
                String imageUrl = CommonUtils.toImageUrl(item.getProductPicUrl(), imageSize);
                imageLoader.displayImage(imageUrl,goodsViewHolder.image);
                goodsViewHolder.name.setText(item.getProductName());
                goodsViewHolder.sku.setText(getSpecText(item));
                goodsViewHolder.tagPrice.setText(getPriceText(item));
                // The line total comes from allPrice, while tagPrice shows the unit price and
                // count separately.
                String nowPrice = CommonUtils.formatYuanValue(item.getAllPrice()) + "元";
                goodsViewHolder.nowPrice.setText(nowPrice);
                // Status 0 hides the label. Any other value shows getRefundText's result, and a
                // code that has no mapping still shows the label with empty text.
                if (item.getRefundStatus() != 0) {
                    goodsViewHolder.refundStatus.setVisibility(View.VISIBLE);
                    goodsViewHolder.refundStatus.setText(getRefundText(item.getRefundStatus()));
                } else {
                    goodsViewHolder.refundStatus.setVisibility(View.GONE);
                }
                break;
            case 1:
                GiftViewHolder giftViewHolder = new GiftViewHolder();
                if(view == null){
                    view = inflater.inflate(R.layout.item_gifts_layout,parent,false);
                    giftViewHolder.image = (ImageView) view.findViewById(R.id.iv_gifts);
                    giftViewHolder.name = (TextView) view.findViewById(R.id.tv_gifts_name);
                    giftViewHolder.count = (TextView) view.findViewById(R.id.tv_gifts_num);
                    view.setTag(giftViewHolder);
                }else {
                    giftViewHolder = (GiftViewHolder) view.getTag();
                }
                imageLoader.displayImage(item.getProductPicUrl(),giftViewHolder.image);
                giftViewHolder.name.setText(item.getProductName());
                // Count 3 gives "x3".
                giftViewHolder.count.setText("x"+item.getShoppingCount());
                break;
        }


        return view;
    }

    /**
     * Maps each known refund code to a fixed label; 0 and any unlisted code give an empty string.
     */
    private String getRefundText(int refundStatus) {
        String refundText = "";
        switch (refundStatus) {
            case 1:
                refundText = "发起售后申请";
                break;
            case 2:
                refundText = "同意售后申请";
                break;
            case 3:
                refundText = "拒绝售后申请";
                break;
            case 4:
                refundText = "完成物流单填写，待审核";
                break;
            case 5:
                refundText = "审核不通过，重新填写售后单";
                break;
            case 10:
                refundText = "主动退款失败";
                break;
            case 80:
                refundText = "审核通过，退款处理中";
                break;
            case 88:
                refundText = "退款成功";
                break;
            case 99:
                refundText = "售后关闭";
                break;
            default:
                refundText = "";
        }

        return refundText;
    }

    /**
     * Missing colour or size falls back to the default word, so an empty colour with size "L"
     * gives that word followed by "/L".
     */
    private String getSpecText(OrderItemVo item) {
        String specText = defaultSkuText;
        if (item != null) {
            String color = TextUtils.isEmpty(item.getColor()) ? "默认" : item.getColor();
            String size =TextUtils.isEmpty(item.getSize()) ? "默认" : item.getSize();
            specText = color + "/" + size;
        }

        return specText;
    }

    /**
     * Builds the formatted unit price, then " x ", then the count, so a count of 2 ends the text
     * with " x 2".
     */
    private String getPriceText(OrderItemVo item) {
        String price = defaultSkuText;
        if (item != null) {
            String priceText = CommonUtils.formatYuanValue(item.getPrice());
            String quantityText = String.valueOf(item.getShoppingCount());
            price = priceText + " x " + quantityText;
        }

        return price;
    }

    class GoodsViewHolder{
        private ImageView image;
        private TextView name;
        private TextView sku;
        private TextView tagPrice;
        private TextView nowPrice;
        private TextView refundStatus;
    }

    class GiftViewHolder{
        ImageView image;
        TextView name;
        TextView count;
    }
}
