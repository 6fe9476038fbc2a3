/*
 * Shows one salesperson's profile and lets the user message or phone them. The id arrives as the
 * long extra "data", and initView sends a GET_MATE_DETAIL request with the token and that id. The
 * response handler parses the JSON into detailBean and calls initListener, which fills the views
 * and attaches the click listeners. Because initListener does nothing while detailBean is null,
 * the screen stays empty and taps are ignored until a successful response arrives. onCreate also
 * sends a praised-design query, and the handler here does not act on its reply.
 */
package com.brivinex.eke.activity.controller;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.brivinex.eke.activity.app.GuideAppLike;
import com.brivinex.eke.activity.common.image.ImageDisplayOptionEnum;
import com.brivinex.eke.activity.common.util.CommonUtils;
import com.brivinex.eke.activity.http.MateHttpAction;
import com.brivinex.eke.activity.http.ShowDesginAction;
import com.brivinex.eke.activity.model.vo.CustomerVo;
import com.brivinex.eke.activity.model.vo.MateDetailBean;
import com.brivinex.eke.activity.model.vo.Sales;
import com.brivinex.eke.activity.model.vo.Store;
import com.fennonix.lib.manager.activity.BaseTitleHttpEventDispatchActivity;
import com.fennonix.lib.manager.common.utils.DateUtils;
import com.fennonix.lib.manager.mq.EventStatusEnum;
import com.fennonix.lib.manager.mq.HttpResponseEventMessage;
import com.cyvemex.activity.R;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 导购详情
 */
public class MateDetialActivity extends BaseTitleHttpEventDispatchActivity<GuideAppLike> implements
        View.OnClickListener {


    public static final int REQUEST_CODE_ADD_LABEL = 1;

    /**
     * 设计总数
     */
    private LinearLayout designCountLayout;
    /**
     * 被赞总数
     */
    private LinearLayout praisedCountLayout;
    /**
     * 设计总数
     */
    private TextView designCountTextView;
    /**
     * 销量
     */
    private TextView salesVolumeTextView;
    /**
     * 被赞总数
     */
    private TextView praisedCountTextView;
    /**
     * 发消息
     */
    private LinearLayout sendMessageLayout;
    /**
     * 打电话
     */
    private LinearLayout dialPhoneLayout;
    /**
     * 头像
     */
    private ImageView headImageView;

    private TextView mateNameTextView;

    private TextView storeNameTextView;

    private TextView phoneTextView;

    private TextView sexTextView;

    private TextView birthdayTextView;

    /**
     * Null until a GET_MATE_DETAIL response succeeds; each later successful response replaces it
     * and redraws the views.
     */
    private MateDetailBean detailBean;

    /**
     * Id read from the "data" extra, left at 0 if the extra is missing; it is both the request
     * parameter and the id given to the chat screen.
     */
    private long salesId;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_mate_detail;
    }

    @Override
    protected void initView() {
        Bundle extras = getIntent().getExtras();
        // Without the "data" extra no request is sent, so detailBean never loads and the screen
        // keeps its layout defaults.
        if (extras != null && extras.containsKey("data")) {
            salesId = extras.getLong("data");
            loadMateDetail(salesId);
        }
    }

    @Override
    protected void initData() {
        headImageView = (ImageView) findViewById(R.id.head_image_view);
        mateNameTextView = (TextView) findViewById(R.id.mate_name);
        designCountLayout = (LinearLayout) findViewById(R.id.design_count_linear_layout);
        designCountTextView = (TextView) findViewById(R.id.design_count_text_view);
        salesVolumeTextView = (TextView) findViewById(R.id.sales_volume_text_view);
        praisedCountLayout = (LinearLayout) findViewById(R.id.praised_count_linear_layout);
        praisedCountTextView = (TextView) findViewById(R.id.praised_count_text_view);
        storeNameTextView =(TextView)findViewById(R.id.store_name_text_view);
        phoneTextView =(TextView)findViewById(R.id.phone_text_view);
        sexTextView =(TextView)findViewById(R.id.sex_text_view);
        birthdayTextView =(TextView)findViewById(R.id.birthday_text_view);
        sendMessageLayout = (LinearLayout) findViewById(R.id.send_message_linear_layout);
        dialPhoneLayout = (LinearLayout) findViewById(R.id.dial_phone_linear_layout);
    }

    @Override
    protected void initListener() {
        if(detailBean!=null){
            Sales sales = detailBean.getSales();
            if (sales!=null){
                // The avatar URL is turned into a JPG thumbnail sized to the avatar_xxl_width
                // dimension in pixels before the loader shows it with the XXL avatar options.
                String avatarNew = CommonUtils.toJpgThumbnailUrl(sales.getAvatar(), CommonUtils.dimenPixels(
                        mContext, R.dimen.avatar_xxl_width), false);
                mImageLoader
                        .displayImage(avatarNew, headImageView,
                                ImageDisplayOptionEnum.AVATAR_XXL.getImageOption());
                mateNameTextView.setText(sales.getName());
                // Server fields may hold the literal text "null"; it is treated like an empty
                // value, and the view keeps its layout text.
                if (!TextUtils.isEmpty(sales.getPhone()) && !sales.getPhone().equals("null")) {
                    phoneTextView.setText(String.valueOf(sales.getPhone()));
                }
                if (!TextUtils.isEmpty(sales.getGender()) && !sales.getGender().equals("null")) {
                    // Gender "1" shows the male label; any other non-empty value except "null"
                    // shows the female label, so "0" and "2" both read as female.
                    if(sales.getGender().equals("1")){
                        sexTextView.setText(getResources().getString(R.string.male));
                    }else{
                        sexTextView.setText(getResources().getString(R.string.female));
                    }
                }
                if (!TextUtils.isEmpty(sales.getBirthday()) && !sales.getBirthday().equals("null")) {
                    // The birthday must be a decimal long string, which Long.parseLong converts
                    // and DateUtils.formatDate renders; non-numeric text throws
                    // NumberFormatException here.
                    birthdayTextView.setText(DateUtils.formatDate(Long.parseLong(sales.getBirthday())));
                }
            }
            Store store = detailBean.getStore();
            if (store!=null && !TextUtils.isEmpty(store.getName()) && !store.getName().equals("null")){
                storeNameTextView.setText(store.getName());
            }
            // Design and praise counts are shown as plain integers, while the order volume goes
            // through CommonUtils.formatDecimal.
            designCountTextView.setText(String.valueOf(detailBean.getSharePhotoCount()));

            salesVolumeTextView.setText(CommonUtils.formatDecimal(detailBean.getOrderVolume()));
            praisedCountTextView.setText(String.valueOf(detailBean.getPraiseOtherCount()));
            // Listeners are attached only here, so before a successful load the layouts and back
            // button ignore taps; a repeated load just sets the same listener again.
            designCountLayout.setOnClickListener(this);
            praisedCountLayout.setOnClickListener(this);
            sendMessageLayout.setOnClickListener(this);
            dialPhoneLayout.setOnClickListener(this);
            // backImageView comes from the base title activity; its click ends the screen through
            // onClick.
            backImageView.setOnClickListener(this);

        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sent right after the base onCreate with the same token; the handler below filters on
        // GET_MATE_DETAIL, so this reply passes through without changing the screen.
        loadPraisedDesigns();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back_image_view:
                finish();
                break;
            case R.id.send_message_linear_layout:
                // The chat target takes its id from salesId and its avatar and name from the
                // loaded salesperson.
                CustomerVo vo = new CustomerVo();
                vo.setId(salesId);
                // The listener is attached only after a successful load; a response without a
                // salesperson makes the tap do nothing.
                if (detailBean.getSales() == null) break;
                vo.setAvatar(detailBean.getSales().getAvatar());
                vo.setName(detailBean.getSales().getName());
                Intent intent1 = new Intent(mContext, ChatCustomerActivity.class);
                Bundle bundle2 = new Bundle();
                // The chat screen receives the type value 2 and the CustomerVo under
                // "customer_info".
                bundle2.putInt("type", 2);
                bundle2.putSerializable("customer_info",vo);
                intent1.putExtras(bundle2);
                startActivity(intent1);
                break;
            case R.id.dial_phone_linear_layout:
                // Every link is checked because the bean, salesperson or phone may be missing, or
                // the phone may be the literal "null"; in those cases the tap does nothing.
                if (detailBean!=null && detailBean.getSales()!=null && !TextUtils.isEmpty(detailBean.getSales().getPhone()) && !detailBean.getSales().getPhone().equals("null")){
                    // ACTION_DIAL opens the dialer with the number filled in and does not place
                    // the call itself.
                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"
                            + detailBean.getSales().getPhone()));
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }

                break;
            default:
                break;
        }
    }

    private void loadMateDetail(long salesId) {
        Map<String, String> httpParams = new HashMap<>();
        httpParams.put("token", mApp.getToken());
        httpParams.put("salesId", String.valueOf(salesId));
        sendHttpRequest(httpParams, MateHttpAction.GET_MATE_DETAIL);
    }

    /**
     * Requests praised designs with the current token and index "0" and length "0".
     */
    private void loadPraisedDesigns() {
        Map<String, String> httpParams = new HashMap<>();
        httpParams.put("token", mApp.getToken());
        httpParams.put("index", "0");
        httpParams.put("length", "0");
        sendHttpRequest(httpParams, ShowDesginAction.QUERY_CUSTOMER_PRAISED_DESIGN);
    }

    @Override
    @Subscribe(priority = 0, sticky = false, threadMode = ThreadMode.POSTING)
    public boolean onReceiveHttpResponseEvent(HttpResponseEventMessage event) {
        // Only the mate-detail action is handled; FAIL and NOT_ZERO results leave detailBean and
        // the views unchanged.
        if (MateHttpAction.GET_MATE_DETAIL.equals(event.actionEnum)) {
            if (event.eventType == EventStatusEnum.FAIL.ordinal()) {

            } else if (event.eventType == EventStatusEnum.NOT_ZERO.ordinal()) {

            } else if (event.eventType == EventStatusEnum.SUCCESS.ordinal()) {
                // event.obj must be the JSON text of the response; fastjson parses it into
                // MateDetailBean, then initListener redraws the views.
                detailBean = JSONObject.parseObject(
                        (String) event.obj,MateDetailBean.class);
                initListener();
            }
        }
        // Returns true for every event, whatever its action or status.
        return true;
    }
}
