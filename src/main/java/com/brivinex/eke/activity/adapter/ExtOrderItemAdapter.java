/*
 * Lists the products of one external order in a ListView with two row layouts: regular goods show
 * image, name, spec, unit price times quantity, line total and refund status, while gifts show
 * image, name and quantity. getItemViewType picks the layout from each item's gift status and
 * getViewTypeCount declares two types, so the ListView hands back a recycled view carrying the
 * holder of the same type.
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
import com.brivinex.eke.activity.model.vo.ExtOrderItemVo;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.cyvemex.activity.R;

import java.util.List;

/**
 * 外部订单详情商品列表
 *
 */
public class ExtOrderItemAdapter extends BaseAdapter {

    private Context context;

    private LayoutInflater inflater;

    private List<ExtOrderItemVo> items;

    /**
     * Loaded from resources; getSkuText and getPriceText return it only when the item is null.
     */
    private String defaultSkuText;
    
    /**
     * Thumbnail size in pixels passed to toImageUrl for regular goods; gift images are loaded from
     * their raw URL.
     */
    private int imageSize;

    private ImageLoader imageLoader;

    public ExtOrderItemAdapter(Context context, List<ExtOrderItemVo> items) {
        this.context = context;
        this.items = items;
        this.inflater = LayoutInflater.from(this.context);
        this.imageLoader = ImageLoader.getInstance();
        this.defaultSkuText = this.context.getResources().getString(R.string.default_sku_content);
        this.imageSize = CommonUtils.dimenPixels(    	                context,
    	                R.dimen.tiny_product_image_size);
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int location) {
        return getOrderItem(location);
    }

    public ExtOrderItemVo getOrderItem(int location) {
        // Returns null instead of throwing for a null list or an out-of-range index, e.g. location
        // -1 or location equal to the size.
        return items == null || location < 0 || location >= items.size() ? null : items.get(location);
    }

    @Override
    public long getItemId(int location) {
        ExtOrderItemVo orderItem = getOrderItem(location);
        // The SKU id is the row id, with 0 when the item or its SKU id is missing, so such items
        // share id 0.
        return orderItem == null || orderItem.getSkuId() == null ? 0 : orderItem.getSkuId();
    }

    @Override
    public int getItemViewType(int position) {
    	// Gift status doubles as the view type, so it has to be 0 (regular goods) or 1 (gift) to
    	// stay within the two types declared below.
    	return items.get(position).getGiftStatus();
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
    	ExtOrderItemVo vo = items.get(position);
        int type = getItemViewType(position);
    	View view = convertView;
    	switch (type) {
		case 0://非赠品
			GoodsHolder goodsHolder;
	    	if (view == null) {
				goodsHolder = new GoodsHolder();
				view = inflater.inflate(R.layout.view_order_detail_item_goods_info,
						parent, false);
				goodsHolder.imageView = (ImageView) view.findViewById(R.id.goods_image_view);
				goodsHolder.nameView = (TextView) view.findViewById(R.id.goods_name_text_view);
				goodsHolder.skuView = (TextView) view.findViewById(R.id.sku_content_text_view);
				goodsHolder.tagPriceView = (TextView)view.findViewById(R.id.goods_tag_price);
				goodsHolder.nowPriceView = (TextView)view.findViewById(R.id.goods_now_price);
				goodsHolder.refundStatusView = (TextView)view.findViewById(R.id.goods_refund_status_tv);
				view.setTag(goodsHolder);
			} else {
				goodsHolder = (GoodsHolder) view.getTag();
			}
	    	String imageUrl = CommonUtils.toImageUrl(vo.getProductPicUrl(), imageSize);
			imageLoader.displayImage(imageUrl, goodsHolder.imageView);
			goodsHolder.nameView.setText(vo.getProductName());
			goodsHolder.skuView.setText(getSkuText(vo));
			goodsHolder.tagPriceView.setText(getPriceText(vo));
			// The line total comes from the item's totalPrice formatted in yuan, not from skuPrice
			// times count.
			goodsHolder.nowPriceView.setText(CommonUtils.formatYuanValue(vo.getTotalPrice()) + "元");
			// A refund status of 0 hides the label; any other value shows the text from
			// getRefundStatusText, which is empty for codes it doesn't list.
			if(vo.getRefundStatus() != 0){
				goodsHolder.refundStatusView.setVisibility(View.VISIBLE);
				goodsHolder.refundStatusView.setText(getRefundStatusText(vo.getRefundStatus()));
			}else{
				goodsHolder.refundStatusView.setVisibility(View.GONE);
			}
			break;
		case 1:
			GiftHolder giftHolder;
			if (view == null) {
				giftHolder = new GiftHolder();
				view = inflater.inflate(R.layout.item_gifts_layout,
						parent, false);
				giftHolder.icon = (ImageView) view.findViewById(R.id.iv_gifts);
				giftHolder.nameView = (TextView) view.findViewById(R.id.tv_gifts_name);
				giftHolder.countView = (TextView) view.findViewById(R.id.tv_gifts_num);
				view.setTag(giftHolder);
			} else {
				giftHolder = (GiftHolder) view.getTag();
			}
			imageLoader.displayImage(vo.getProductPicUrl(), giftHolder.icon);
			giftHolder.nameView.setText(vo.getProductName());
			giftHolder.countView.setText("x" + vo.getShoppingCount());
			break;
		default:
			break;
		}
    	return view;
    }
    
    /**
     * Maps a refund status code to its display text; codes not listed, including 0, give an empty
     * string.
     */
    private String getRefundStatusText(int status){
    	String statusText = "";
    	switch (status) {
		case 1:
			statusText = "发起售后申请";
			break;
		case 2:
			statusText = "同意售后申请并要求填写物流单";
			break;
		case 3:
			statusText = "拒绝售后申请";
			break;
		case 4:
			statusText = "完成物流单填写，待审核";
			break;
		case 5:
			statusText = "审核不通过，重新填写售后单";
			break;
		case 10:
			statusText = "主动退款失败";
			break;
		case 80:
			statusText = "审核通过，退款处理中";
			break;
		case 88:
			statusText = "退款成功";
			break;
		default:
			break;
		}
    	return statusText;
    }

    private String getSkuText(ExtOrderItemVo vo) {
    	String skuText = defaultSkuText;
    	if (vo != null) {
    		StringBuilder sBuilder = new StringBuilder();
    	    // An empty spec value is shown as 默认 ("default"), e.g. norms1 Red with an empty norms2
    	    // gives Red/默认.
    	    sBuilder.append(TextUtils.isEmpty(vo.getNorms1Value()) ? "默认" : vo.getNorms1Value()).append("/")
    		    	.append(TextUtils.isEmpty(vo.getNorms2Value()) ? "默认" : vo.getNorms2Value());
    	    skuText = sBuilder.toString();
    	}
        return skuText;
    }
    
    private String getPriceText(ExtOrderItemVo vo) {
    	String priceText = defaultSkuText;
    	if (vo != null) {
    		StringBuilder sBuilder = new StringBuilder();
    	    // Unit price as formatted by CommonUtils.formatYuanValue, then " x " and the count,
    	    // e.g. a formatted 12.50 and count 3 give "12.50 x 3".
    	    sBuilder.append(CommonUtils.formatYuanValue(vo.getSkuPrice()))
    	    		.append(" x ").append(vo.getShoppingCount());
    	    priceText = sBuilder.toString();
    	}
        return priceText;
    }

    class GoodsHolder {

        private ImageView imageView;

        private TextView nameView;

        private TextView skuView;
        
        private TextView tagPriceView;
        private TextView nowPriceView;
        private TextView refundStatusView;
    }
    
    class GiftHolder {

        private ImageView icon;

        private TextView nameView;

        private TextView countView;
    }
}
