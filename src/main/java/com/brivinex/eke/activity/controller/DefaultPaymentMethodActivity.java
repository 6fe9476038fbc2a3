/*
 * Lets the user choose between two default payment modes and stores the choice as the int
 * preference "default_payment_method": 0 for QR code, 1 for scan. initListener reads the stored
 * value, sets the two radio buttons to match, and registers this activity as the click listener
 * for both rows and both buttons. onClick keeps the two buttons mutually exclusive and writes the
 * new value. Network responses go only to the base class.
 */
package com.brivinex.eke.activity.controller;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import com.brivinex.eke.activity.app.GuideAppLike;
import com.fennonix.lib.manager.activity.BaseTitleHttpEventDispatchActivity;
import com.fennonix.lib.manager.common.utils.PreferenceUtils;
import com.fennonix.lib.manager.mq.HttpResponseEventMessage;
import com.cyvemex.activity.R;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 默认支付方式
 */
public class DefaultPaymentMethodActivity extends BaseTitleHttpEventDispatchActivity<GuideAppLike> {

	private LinearLayout qrCodeModeLayout;
	private LinearLayout scanModeLayout;
	
	private RadioButton qrCodeModeRadioButton;
	private RadioButton scanModeRadioButton;

	@Override
	protected int getLayoutId() {
		return R.layout.activity_default_payment_method;
	}

	@Override
	protected void initView() {
	
	}

	@Override
	protected void initData() {
		qrCodeModeLayout = (LinearLayout) findViewById(R.id.qr_code_mode_layout);
		scanModeLayout = (LinearLayout) findViewById(R.id.scan_mode_layout);
		
		qrCodeModeRadioButton = (RadioButton) findViewById(R.id.qr_code_mode_radio_button);
		scanModeRadioButton = (RadioButton) findViewById(R.id.scan_mode_radio_button);
	}

	@Override
	protected void initListener() {
		titleTextView.setText(R.string.default_payment_method);
		
		// Any value other than 0 shows the scan mode as chosen.
		int paymentMethod = PreferenceUtils.getInt(mContext, "default_payment_method");
		if(paymentMethod == 0){
			qrCodeModeRadioButton.setChecked(true);
			scanModeRadioButton.setChecked(false);
		}else{
			qrCodeModeRadioButton.setChecked(false);
			scanModeRadioButton.setChecked(true);
		}
		
		qrCodeModeLayout.setOnClickListener(this);
		scanModeLayout.setOnClickListener(this);
		qrCodeModeRadioButton.setOnClickListener(this);
		scanModeRadioButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.back_image_view:
				finish();
				break;
			case R.id.qr_code_mode_layout:
				// A tap on a row saves only when that mode is not already checked, so repeated
				// taps do not rewrite the preference.
				if(!qrCodeModeRadioButton.isChecked()){
					qrCodeModeRadioButton.setChecked(true);
					scanModeRadioButton.setChecked(false);
					PreferenceUtils.putInt(mContext, "default_payment_method", 0);
				}
				break;
			case R.id.scan_mode_layout:
				if(!scanModeRadioButton.isChecked()){
					qrCodeModeRadioButton.setChecked(false);
					scanModeRadioButton.setChecked(true);
					PreferenceUtils.putInt(mContext, "default_payment_method", 1);
				}
				break;
			case R.id.qr_code_mode_radio_button:
				// A RadioButton has already checked itself by the time the click listener runs, so
				// this branch unchecks the other button and saves.
				if(qrCodeModeRadioButton.isChecked()){
					scanModeRadioButton.setChecked(false);
					PreferenceUtils.putInt(mContext, "default_payment_method", 0);
				}
				break;
			case R.id.scan_mode_radio_button:
				if(scanModeRadioButton.isChecked()){
					qrCodeModeRadioButton.setChecked(false);
					PreferenceUtils.putInt(mContext, "default_payment_method", 1);
				}
				break;
		}
	}
	
	@Subscribe(threadMode = ThreadMode.POSTING, sticky = false, priority = 0)
	@Override
	public boolean onReceiveHttpResponseEvent(HttpResponseEventMessage eventMessage) {
		if (super.onReceiveHttpResponseEvent(eventMessage)) {
			return true;
		}
			
		// Reports every event as handled, whether or not the base class took it.
		return true;
	}
	
}
