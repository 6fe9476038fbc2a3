/*
 * Gives web-view activities a way to send HTTP requests over EventBus and to recognise their own
 * responses. Each request gets an id built from the current time, this activity's hash and the
 * action's hash. That id is stored in pendingMessages and sent as the message id, and subclasses
 * treat a response as theirs when onReceiveHttpResponseEvent returns false.
 */
package com.brivinex.eke.activity.controller;

import android.os.Bundle;

import com.alibaba.fastjson.JSONObject;
import com.fennonix.lib.manager.app.FennonixApp;
import com.fennonix.lib.manager.http.HttpAction;
import com.fennonix.lib.manager.model.vo.HttpRequestData;
import com.fennonix.lib.manager.mq.HttpRequestEventMessage;
import com.fennonix.lib.manager.mq.HttpResponseEventMessage;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public abstract class BaseHttpEventDispatchWebViewActivity<T extends FennonixApp> extends BaseEventDispatchWebViewActivity<T>{
	/**
	 * Ids of requests this activity sent; entries stay until onDestroy clears the map.
	 */
	private Map<Long,Boolean> pendingMessages = new HashMap<Long,Boolean>(20); 

	protected void sendHttpRequest(Map<String,String> params , Object bean){
		HttpRequestEventMessage message = HttpRequestEventMessage.obtain();
		message.eventType = 2;
		message.actionEnum = bean;
		// The same sum is used as the message id and inside HttpRequestData, so the response can
		// be matched back to the request.
		long timeStamp = System.currentTimeMillis()+this.hashCode();
		long id = timeStamp+bean.hashCode();
		pendingMessages.put(id, true);
		HttpAction action = (HttpAction) message.actionEnum;
		Bundle data = new Bundle();
		data.putInt("type", 1);
		data.putString("data",com.alibaba.fastjson.JSONObject.toJSONString(new HttpRequestData(timeStamp+bean.hashCode(), action.getHttpMethod(), true, action.getUrl(), action.getRetryCount(), params)));
		message.msgId = id;
		message.obj = id;
		message.setData(data);
		EventBus.getDefault().post(message);
	}

	/**
	 * Same as sendHttpRequest, but attaches the caller's Bundle as the message extra and leaves
	 * obj unset.
	 */
	protected void sendHttpRequestWithExtra(Map<String, String> params, Object bean, Bundle extra) {
		HttpRequestEventMessage message = HttpRequestEventMessage.obtain();
		message.eventType = 2;
		message.actionEnum = bean;
		long timeStamp = System.currentTimeMillis() + this.hashCode();
		long id = timeStamp + bean.hashCode();
		pendingMessages.put(id, true);
		HttpAction action = (HttpAction) message.actionEnum;
		Bundle data = new Bundle();
		data.putInt("type", 1);
		data.putString("data", JSONObject.toJSONString(new HttpRequestData(timeStamp + bean.hashCode(), action.getHttpMethod(), true, action.getUrl(), action.getRetryCount(), params)));
		message.msgId = id;
		message.setData(data);
		message.setExtra(extra);
		EventBus.getDefault().post(message);
	}

	@Override
	public boolean onReceiveHttpResponseEvent(HttpResponseEventMessage event){
		// True means not ours: a null event, a non-positive id, or an id this activity never sent.
		return event==null||event.msgId<=0||pendingMessages.get(event.msgId)==null;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		pendingMessages.clear();
	}
}
