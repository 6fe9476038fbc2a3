/*
 * Shared int codes declared as interface constants: message content kinds, message state, a
 * generic app result and message send status. Several groups reuse 0, 1 and -1, so a value only
 * has meaning next to the field it is compared against.
 */
package com.brivinex.eke.activity.model.vo;

public interface AState {
	/**
	 * Content codes are not contiguous: 4 to 6 and 12 to 19 are absent, and 26 is declared after
	 * 28. Compare against the names rather than assuming a range.
	 */
	int CHAT_TEXT = 0 ;
	int CHAT_PHOTO = 1 ;
	int CHAT_AUDIO = 2 ;
	int CHAT_FILE = 3 ;
	int CHAT_GOODS = 8 ;
	int SHOW_DESIGN = 9 ;
	int CHAT_IMA_TEXT = 7;
	int CHAT_PERFORMANCE = 20; // 业绩通知
	int CHAT_ORDER = 21;  // 订单通知
	int CHAT_GRAB_ORDER = 22 ; // 可抢订单
	int CHAT_GRAB_CONSULT = 23 ; // 可抢咨询
	int CHAT_NOTICE = 24 ; // 官方通知
	int CHAT_GRAB_ORDER_SUCCESS = 25; //抢单成功消息
	int CHAT_LOG = 27; //备注
	int CHAT_GRAB_ORDER_INFO = 28 ; // 抢单信息发送
	int CHAT_GRAB_CONSULT_SUCCESS = 26; //抢咨询成功消息
    int COUPON = 10; //优惠券
    int COUPON_COUNT = 11; //优惠券

	int SALES_PK_SEND_MESSAGE = 100; // 销售PK发出的消息
	int SALES_PK_RECEIVE_MESSAGE= 101; // 销售PK收到的消息
	
	/*
	 * 消息状态
	 */
	int STATE_NORMAL = 0 ;
	int STATE_CHECK = 1 ;
	int STATE_READ = 2 ;
	int STATE_ERROR = -1 ;
	
	/*
	 * eke
	 */
	int APP_OK = 0 ;
	int APP_YES = 1 ;
	int APP_ERROR = -1 ;
	
	/*
	 * 消息传输状态
	 */
	int SENDING = 1 ;
	int SENDACCESS = 0 ;
	int SENDFIALD = -1 ;
}
