/*
 * Maps a notification's category type, and within it its type code, to the Intent that opens the
 * matching screen. createIntent dispatches to a private builder per category. Each builder reads
 * an id, JSON or URL part from bizInfo, extra or srcId and puts it into extras. Several builders
 * assemble web page URLs on the app server host with the login token from CommonUtils. A null
 * result means nothing is to be opened: no rule matched, needed data was absent, or the builder
 * already started the activity itself.
 */
package com.brivinex.eke.activity.common.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.brivinex.eke.activity.controller.AccountBalanceActivity;
import com.brivinex.eke.activity.controller.AsignOrderActivity;
import com.brivinex.eke.activity.controller.ChatCustomerActivity;
import com.brivinex.eke.activity.controller.CouponListActivity;
import com.brivinex.eke.activity.controller.CustomerDetailActivity;
import com.brivinex.eke.activity.controller.GoodsActivity;
import com.brivinex.eke.activity.controller.OrderAssignDetailActivity;
import com.brivinex.eke.activity.controller.OrderDetailActivity;
import com.brivinex.eke.activity.controller.OrdersActivity;
import com.brivinex.eke.activity.controller.SaleMainTabActivity;
import com.brivinex.eke.activity.controller.SaleTasksActivity;
import com.brivinex.eke.activity.controller.SalesCommentActivity;
import com.brivinex.eke.activity.controller.SettingFragmentActivity;
import com.brivinex.eke.activity.controller.ShareActivityActivity;
import com.brivinex.eke.activity.controller.SignInManagerActivity;
import com.brivinex.eke.activity.controller.WebViewActivity;
import com.brivinex.eke.activity.controller.WebViewUIActivity;
import com.brivinex.eke.activity.controller.business.ShareDesignControlActivity;
import com.brivinex.eke.activity.controller.goods.GoodsListViewFragment;
import com.brivinex.eke.activity.controller.tasks.TaskWebViewFragment;
import com.brivinex.eke.activity.db.dao.NotifyDetail;
import com.brivinex.eke.activity.model.vo.CustomerVo;
import com.brivinex.eke.activity.view.fragment.MyPrivilegesContentFragment;
import com.brivinex.eke.activity.view.fragment.NormalWebViewFragment;
import com.brivinex.eke.activity.view.fragment.ShareDesign.DesignDetailFragment;

/**
 * 根据通知详情创建需要跳转的Intent意图
 * 
 */
public class NotifyIntentFactory {

	/**
	 * notifyDetail must be non-null. Builders may return null, and exceptions from parsing bizInfo
	 * reach the caller.
	 */
	public static Intent createIntent(Context context, NotifyDetail notifyDetail) {
		Intent intent = null;
		// Categories 2 and 17 share the order-detail screen; 13, 14 and any unlisted category give
		// null.
		switch (notifyDetail.getCategoryType()) {
		case 1:
			intent = createCustomerDetailIntent(context, notifyDetail);
			break;
		case 2:
		case 17:
			intent = createOrderDetailIntent(context, notifyDetail);
			break;
		case 3:
			intent = createGoodsIntent(context, notifyDetail);
			break;
		case 4:
			intent = createSalesCommentIntent(context, notifyDetail);
			break;
		case 5:
			intent = createAppointmentIntent(context, notifyDetail);
			break;
		case 6:
			intent = createMessageIntent(context, notifyDetail);
			break;
		case 7:
			intent = createShareDesignIntent(context, notifyDetail);
			break;
		case 8:
			intent = createRefundIntent(context, notifyDetail);
			break;
		case 9:
			intent = createSaleTaskIntent(context, notifyDetail);
			break;
		case 10:
			intent = createOrderIntent(context, notifyDetail);
			break;
		case 11:
			intent = createSignInIntent(context, notifyDetail);
			break;
		case 12:
			intent = createChatIntent(context, notifyDetail);
			break;
		case 15:
			intent = createAccountBalanceIntent(context, notifyDetail);
			break;
		case 16:
			intent = createOrderAssignDetailIntent(context, notifyDetail);
			break;
		default:
			break;
		}
		return intent;
	}

	private static Intent createShareDesignIntent(Context context, NotifyDetail notifyDetail) {
		Intent intent = new Intent(context, ShareDesignControlActivity.class);
		intent.putExtra("MULTI_FRAGMENT_CLASS_NAME", DesignDetailFragment.class.getName());
		// bizInfo must be a plain integer; anything else throws NumberFormatException to the
		// caller.
		int designId = Integer.parseInt(notifyDetail.getBizInfo());
		intent.putExtra("data", designId);
		return intent;
	}

	private static Intent createMessageIntent(Context context, NotifyDetail notifyDetail) {
		Intent intent = null;
		// Types 20 and 21 share the privileges page; types with no branch return null.
		if (notifyDetail.getType() == 20 || notifyDetail.getType() == 21) {
			intent = new Intent(context, SettingFragmentActivity.class);
			intent.putExtra("name", MyPrivilegesContentFragment.class.getSimpleName());
		} else if (notifyDetail.getType() == 27) {
			intent = new Intent(context, SalesCommentActivity.class);
		} else if (notifyDetail.getType() == 26) {
			// Type 26 needs bizInfo JSON with type 7 and a content field that is itself a JSON
			// string holding capitalised Url and Title keys.
			JSONObject bizJson = JSONObject.parseObject(notifyDetail.getBizInfo());
			if (bizJson != null && !bizJson.isEmpty() && bizJson.containsKey("type")) {
				Integer type = bizJson.getInteger("type");
				if (type != null && type == 7 && bizJson.containsKey("content")) {
					JSONObject jsonData = JSONObject.parseObject(bizJson.getString("content"));
					if (jsonData != null) {
						String clickUrl = jsonData.getString("Url");
						intent = new Intent(context, WebViewActivity.class);
						intent.putExtra("data", clickUrl);
						// A missing Url or Title leaves a null extra, since getString returns null
						// for absent keys.
						intent.putExtra("title", jsonData.getString("Title"));
					}
				}
			}
		} else if (notifyDetail.getType() == 38) {
			// Type 38 reads capitalised Url and Title directly from bizInfo and adds the token for
			// app server links.
			JSONObject jsonData = JSONObject.parseObject(notifyDetail.getBizInfo());
			if (jsonData != null && !jsonData.isEmpty() && jsonData.containsKey("Url")) {
				String clickUrl = jsonData.getString("Url");
				intent = new Intent(context, WebViewActivity.class);
				clickUrl = appendTokenToUrl(context, clickUrl);
				intent.putExtra("data", clickUrl);
				intent.putExtra("title", jsonData.getString("Title"));
			}
		} else if (notifyDetail.getType() == 40) { 
			JSONObject jsonData = JSONObject.parseObject(notifyDetail.getBizInfo());
			// Type 40 uses lowercase url and title keys. It starts the web page here and returns
			// null, so null also comes back after a screen has opened. A missing url returns null
			// without opening anything.
			if (jsonData != null && !jsonData.isEmpty() && jsonData.containsKey("url")) {
				String clickUrl = jsonData.getString("url");
				intent = new Intent(context, WebViewActivity.class);
				clickUrl = appendTokenToUrl(context, clickUrl);
				intent.putExtra("data", clickUrl);
				intent.putExtra("title", jsonData.getString("title"));
				context.startActivity(intent);
				return null;
			} 
		}  else if (notifyDetail.getType() == 71) {
			intent = new Intent(context, CouponListActivity.class);
		}
		return intent;
	}
	
	private static String appendTokenToUrl(Context context, String url){
		String token = CommonUtils.getToken(context);
		if(!TextUtils.isEmpty(url) && isAppServerUrl(url)){
			if(url.contains("?")){
				url += "&token=" + token;
			} else {
				url += "?token=" + token;
			}
		}
		return url;
	}

	private static boolean isAppServerUrl(String url) {
		Uri uri = Uri.parse(url.trim());
		// Scheme and host are compared without regard to case but otherwise exactly, so http links
		// and other subdomains do not match. Trimming affects only this check, not the returned
		// url.
		return "https".equalsIgnoreCase(uri.getScheme()) && "app.shop.example".equalsIgnoreCase(uri.getHost());
	}

	private static Intent createGoodsIntent(Context context, NotifyDetail notifyDetail) {
		Intent intent = null;
		// Type 36 opens the share activity and 71 the coupon list; all other types go to the goods
		// list.
		if (notifyDetail != null && notifyDetail.getType() != null && notifyDetail.getType() == 36) {
			intent = new Intent(context, ShareActivityActivity.class);
		}else if(notifyDetail.getType() == 71) {
			intent = new Intent(context, CouponListActivity.class);
		} else {
			intent = new Intent(context, GoodsActivity.class);
			intent.putExtra("name", GoodsListViewFragment.class.getSimpleName());
		}
		return intent;
	}

	private static Intent createAppointmentIntent(Context context, NotifyDetail notifyDetail) {
		// The appointment id comes from extra, not bizInfo, and the token is appended directly
		// rather than through appendTokenToUrl.
		String url = "https://app.shop.example/sales/appointmentDetail.htm?id=" + notifyDetail.getExtra() + "&token=" + CommonUtils.getToken(context);
		Intent intent = new Intent(context, WebViewActivity.class);
		intent.putExtra("data", url);
		return intent;
	}

	private static Intent createOrderDetailIntent(Context context, NotifyDetail notifyDetail) {
		Intent intent = new Intent(context, OrderDetailActivity.class);
		Bundle orderBundle = new Bundle();
		// bizInfo is passed as the order id string without parsing.
		orderBundle.putString("order_id_key", notifyDetail.getBizInfo());
		// Type 107 marks the detail screen with type 2; every order detail from here gets
		// clear_new_flag 1.
		if (notifyDetail.getType() == 107) {
			orderBundle.putInt("type", 2);
		}
		orderBundle.putInt("clear_new_flag", 1);
		intent.putExtras(orderBundle);
		return intent;
	}
	
	private static Intent createOrderAssignDetailIntent(Context context, NotifyDetail notifyDetail) {
		Intent intent = new Intent(context, OrderAssignDetailActivity.class);
		Bundle orderBundle = new Bundle();
		// Unlike order detail, only the order id is passed here.
		orderBundle.putString("order_id_key", notifyDetail.getBizInfo());
		intent.putExtras(orderBundle);
		return intent;
	}

	private static Intent createCustomerDetailIntent(Context context, NotifyDetail notifyDetail) {
		Intent intent = null;
		String extra = notifyDetail.getExtra();
		// Only an extra equal to "1" opens a customer, and bizInfo must then parse to a
		// CustomerVo. Other extras return null.
		if ("1".equals(extra)) {
			CustomerVo customer = JSONObject.parseObject(notifyDetail.getBizInfo(), CustomerVo.class);
			long customerId = customer.getId();
			intent = new Intent(context, CustomerDetailActivity.class);
			intent.putExtra("customer_id", customerId);
		}
		return intent;
	}
	
	private static Intent createSalesCommentIntent(Context context, NotifyDetail notifyDetail) {
		return new Intent(context, SalesCommentActivity.class);
	}

	private static Intent createRefundIntent(Context context, NotifyDetail notifyDetail) {
		Intent intent = null;
		String bizInfo = notifyDetail.getBizInfo();
		// An empty bizInfo, which serves as the serviceId, returns null.
		if (!TextUtils.isEmpty(bizInfo)) {
			String url = "https://app.shop.example/mall5/appshare.html#/refundDetail?serviceId=" + bizInfo + "&token=" + CommonUtils.getToken(context);

			intent = new Intent(context, WebViewUIActivity.class);
			intent.putExtra("name", NormalWebViewFragment.class.getSimpleName());
			intent.putExtra("data", url);
		}
		return intent;
	}

	private static Intent createSaleTaskIntent(Context context, NotifyDetail notifyDetail) {
		Intent intent = null;
		if (notifyDetail.getType() == 105) {
			String url = "https://app.shop.example/sales/taskDetail.htm?taskId=" + notifyDetail.getBizInfo() + "&token=" + CommonUtils.getToken(context);
			intent = new Intent(context, SaleTasksActivity.class);
			intent.putExtra("name", TaskWebViewFragment.class.getSimpleName());
			intent.putExtra("data", url);
		} else {
			StringBuilder sb = new StringBuilder("https://app.shop.example");
			if (CommonUtils.getLoginRole(context) == 1) {
				sb.append("/sales/taskDetail.htm?taskId=").append(notifyDetail.getBizInfo());
			} else {
				String salesTaskId = notifyDetail.getBizInfo();
				sb.append("/sales/guideTaskDetail.htm?salesTaskId=").append(salesTaskId);
			}
			// Both role paths already contain a query, so the token joins with &.
			sb.append("&token=").append(CommonUtils.getToken(context));
			intent = new Intent(context, SaleTasksActivity.class);
			intent.putExtra("name", TaskWebViewFragment.class.getSimpleName());
			intent.putExtra("data", sb.toString());
		}
		return intent;
	}
	
	private static Intent createSignInIntent(Context context, NotifyDetail notifyDetail){
		return new Intent(context, SignInManagerActivity.class);
	}

	private static Intent createOrderIntent(Context context, NotifyDetail notifyDetail) {
		Intent intent = null;
		// Type 63 opens AsignOrderActivity; 60 and 72 open the order list with status 1 and
		// CLEAR_TOP; 61 opens a web page keyed by extra; 64 opens the detail with menuType 1. Type
		// 65 and all other types open the plain detail.
		if (notifyDetail.getType() == 63) {
			intent = new Intent(context, AsignOrderActivity.class);
		} else if (notifyDetail.getType() == 60 || notifyDetail.getType() == 72) {
			intent = new Intent(context, OrdersActivity.class);
			// CLEAR_TOP reuses an OrdersActivity already in the task and closes the screens above
			// it.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("name", "NewOrderManagerFragment");
			intent.putExtra("status", 1);
		} else if (notifyDetail.getType() == 61) {
			// As with appointments, the id comes from extra.
			String url = "https://app.shop.example/sales/robOrderDetail.htm?id=" + notifyDetail.getExtra() + "&token=" + CommonUtils.getToken(context);
			intent = new Intent(context, SaleTasksActivity.class);
			intent.putExtra("name", TaskWebViewFragment.class.getSimpleName());
			intent.putExtra("data", url);
		} else if (notifyDetail.getType() == 64) {
			intent = new Intent(context, OrderDetailActivity.class);
			Bundle orderBundle = new Bundle();
			orderBundle.putString("order_id_key", notifyDetail.getBizInfo());
			orderBundle.putInt("clear_new_flag", 1);
			orderBundle.putInt("menuType", 1);
			intent.putExtras(orderBundle);
		} else if (notifyDetail.getType() == 65) {
			intent = new Intent(context, OrderDetailActivity.class);
			Bundle orderBundle = new Bundle();
			orderBundle.putString("order_id_key", notifyDetail.getBizInfo());
			orderBundle.putInt("clear_new_flag", 1);
			intent.putExtras(orderBundle);
		} else {
			intent = new Intent(context, OrderDetailActivity.class);
			Bundle orderBundle = new Bundle();
			orderBundle.putString("order_id_key", notifyDetail.getBizInfo());
			orderBundle.putInt("clear_new_flag", 1);
			intent.putExtras(orderBundle);
		}
		return intent;
	}

	/**
	 * Passes srcId unchanged as the data extra.
	 */
	private static Intent createAccountBalanceIntent(Context context, NotifyDetail notifyDetail) {
		Intent intent = new Intent(context, AccountBalanceActivity.class);
		intent.putExtra("data", notifyDetail.getSrcId());
		return intent;
	}

	private static Intent createChatIntent(Context context, NotifyDetail notifyDetail) {
		Intent intent = null;
		// Type 66 opens AsignOrderActivity; 67 opens the customer chat with the CustomerVo from
		// bizInfo as a serializable extra; 62 opens a web page keyed by bizInfo. Other types, or
		// 67 when parsing yields null, return null.
		if (notifyDetail.getType() == 66) {
			intent = new Intent(context, AsignOrderActivity.class);
		} else if (notifyDetail.getType() == 67) {
			CustomerVo customer = JSONObject.parseObject(notifyDetail.getBizInfo(), CustomerVo.class);
			if (customer != null) {
				intent = new Intent(context, ChatCustomerActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("customer_info", customer);
				intent.putExtras(bundle);
			}
		} else if (notifyDetail.getType() == 62) {
			String url = "https://app.shop.example/sales/robChatDetail.htm?id=" + notifyDetail.getBizInfo() + "&token=" + CommonUtils.getToken(context);
			intent = new Intent(context, SaleTasksActivity.class);
			intent.putExtra("name", TaskWebViewFragment.class.getSimpleName());
			intent.putExtra("data", url);
		}
		return intent;
	}
	
	public static Intent createMainTabIntent(Context context, int messageType){
		Intent intent = new Intent(context, SaleMainTabActivity.class);
		// Always targets tab index 0. Message types 117 and 118 add type 1, 119 adds type 2, and
		// others add no type extra. CLEAR_TOP brings an existing main tab screen forward and
		// closes what is above it.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		Bundle args = new Bundle();
		args.putInt("index", 0);
		switch (messageType) {
		case 117:
		case 118:
			args.putInt("type", 1);
			break;
		case 119:
			args.putInt("type", 2);
			break;
			
		default:
			break;
		}
		intent.putExtras(args);
		return intent;
	}
}
