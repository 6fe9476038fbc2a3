/*
 * Order-confirmation screen that lists the fitting-room items passed in the "fitting_room_detail"
 * extra, shows today's date and offers three payment methods. selectedPayType holds the payment
 * code: 99 for cash, which is the default, 2 for WeChat and 1 for Alipay. A tap on a payment row
 * stores its code and swaps the check icons so that only that row shows icon_selected. Setup runs
 * from initListener, which calls initViews and needs the views bound in findViews.
 */
package com.brivinex.eke.activity.controller;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brivinex.eke.activity.adapter.OrderGoodsAdapter;
import com.brivinex.eke.activity.app.GuideAppLike;
import com.brivinex.eke.activity.db.dao.FittingRoomDetail;
import com.brivinex.eke.activity.model.vo.CouponPaymentTypeInfo;
import com.fennonix.lib.manager.activity.BaseTitleActivity;
import com.fennonix.lib.manager.common.utils.DateUtils;
import com.fennonix.lib.manager.view.widget.ClearableEditText;
import com.cyvemex.activity.R;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Serves as its own click listener for the three payment rows and the change-price view.
 */
public class SubmitOrderActivity extends BaseTitleActivity<GuideAppLike> implements View.OnClickListener {
    /**
     * 订单合计
     **/
    private TextView totalPriceTextView;
    /**
     * 调整金额
     **/
    private TextView changePriceTextView;
    /**
     * 实收金额
     **/
    private TextView orderTotalPriceTextView;
    /**
     * 优惠券合计
     **/
    private TextView couponPriceTextView;
    /**
     * 备注
     **/
    private ClearableEditText markEditText;
    /**
     * 优惠券条款
     **/
    private TextView couponClauseTextView;
    /**
     * 开单日期
     **/
    private TextView dateTextView;
    /**
     * 导购员
     **/
    private TextView guideTextView;
    /**
     * 顾客信息
     **/
    private TextView customerNameTextView;
    /**
     * 手机号码
     **/
    private TextView phoneTextView;
    /**
     * 商品列表
     **/
    private ListView goodsListView;
    /**
     * 现金支付
     **/
    private ImageView cashOptionImage;
    /**
     * Along with cashOptionImage, these icons are switched between icon_selected and
     * icon_selected_1 by onClick.
     */
    private ImageView wechatOptionImage;
    private ImageView alipayOptionImage;

    /**
     * The tappable rows; each one's id picks its case in onClick.
     */
    private RelativeLayout cashPayLayout;
    private RelativeLayout wechatPayLayout;
    private RelativeLayout aliPayLayout;

    /**
     * Null when the launching intent has no "fitting_room_detail" extra; it is passed to the
     * adapter as it is.
     */
    private List<FittingRoomDetail> fittingRoomDetails;
    /** 商品列表适配器 **/
    private OrderGoodsAdapter goodsAdapter;
    /**
     * 优惠券类型
     **/
    private List<CouponPaymentTypeInfo> couponPaymentTypes = new ArrayList<>(4);
    private Set<String> selectedIds = new HashSet<>();
    /** 当前选中的支付方式 **/
    private int selectedPayType = -1;

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.cash_pay_layout:
                // Each case checks the current code first, so tapping the row already chosen
                // changes nothing. Otherwise the other two icons get icon_selected_1 and this one
                // gets icon_selected.
                if(selectedPayType!=99){
                    selectedPayType = 99;
                    alipayOptionImage.setImageResource(R.drawable.icon_selected_1);
                    wechatOptionImage.setImageResource(R.drawable.icon_selected_1);
                    cashOptionImage.setImageResource(R.drawable.icon_selected);
                }
                break;
            case R.id.wechat_pay_layout:
                if(selectedPayType!=2){
                    selectedPayType = 2;
                    alipayOptionImage.setImageResource(R.drawable.icon_selected_1);
                    cashOptionImage.setImageResource(R.drawable.icon_selected_1);
                    wechatOptionImage.setImageResource(R.drawable.icon_selected);
                }
                break;
            case R.id.ali_pay_layout:
                if(selectedPayType!=1){
                    selectedPayType = 1;
                    cashOptionImage.setImageResource(R.drawable.icon_selected_1);
                    wechatOptionImage.setImageResource(R.drawable.icon_selected_1);
                    alipayOptionImage.setImageResource(R.drawable.icon_selected);
                }
                break;
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_confirm_billing_order;
    }


    @Override
    protected void initData() {

        Intent intent = getIntent();
        if (intent.hasExtra("fitting_room_detail")) {
            // The extra is cast without a check, so the sender must put in a Serializable list of
            // FittingRoomDetail.
            fittingRoomDetails = (List<FittingRoomDetail>) intent.getSerializableExtra("fitting_room_detail");
        }

    }

    @Override
    protected void findViews() {
        titleTextView.setText(R.string.confirm_order);

        totalPriceTextView = (TextView) findViewById(R.id.total_price_text_view);
        changePriceTextView = (TextView) findViewById(R.id.change_price_text_view);
        orderTotalPriceTextView = (TextView) findViewById(R.id.order_total_price_text_view);
        couponPriceTextView = (TextView) findViewById(R.id.coupon_price_text_view);
        couponClauseTextView = (TextView) findViewById(R.id.coupon_clause_text_view);
        dateTextView = (TextView) findViewById(R.id.date_text_view);
        guideTextView = (TextView) findViewById(R.id.guide_text_view);
        customerNameTextView = (TextView) findViewById(R.id.customer_name_text_view);
        phoneTextView = (TextView) findViewById(R.id.phone_text_view);

        goodsListView = (ListView) findViewById(R.id.goods_list_view);
        markEditText = (ClearableEditText) findViewById(R.id.mark_edit_text);
        cashOptionImage = (ImageView) findViewById(R.id.cash_option);
        wechatOptionImage = (ImageView) findViewById(R.id.wechat_option);
        alipayOptionImage = (ImageView) findViewById(R.id.alipay_option);
        cashPayLayout = (RelativeLayout) findViewById(R.id.cash_pay_layout);
        wechatPayLayout = (RelativeLayout) findViewById(R.id.wechat_pay_layout);
        aliPayLayout = (RelativeLayout) findViewById(R.id.ali_pay_layout);
    }

    @Override
    protected void initView() {
    }

    @Override
    protected void initListener() {
        // All listener and view setup lives in initViews and runs from this hook; initView is left
        // empty.
        initViews();
    }

    protected void initViews() {
        changePriceTextView.setOnClickListener(this);
        cashPayLayout.setOnClickListener(this);
        wechatPayLayout.setOnClickListener(this);
        aliPayLayout.setOnClickListener(this);


        titleTextView.setText(getString(R.string.confirm_order));

        //商品列表
         goodsAdapter = new OrderGoodsAdapter(this, fittingRoomDetails);

        // The adapter is built from fittingRoomDetails exactly as initData read it.
        goodsListView.setAdapter(goodsAdapter);
        goodsListView.setVisibility(View.VISIBLE);

        //默认为现金支付
        selectedPayType = 99;
        //默认为现金支付
        cashOptionImage.setImageResource(R.drawable.icon_selected);

        //开单日期
        dateTextView.setText(DateUtils.formatDate(DateUtils.now()));

    }


}
