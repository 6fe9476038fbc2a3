/*
 * Shows the details of one published marketing activity picked from a list handed over by the
 * launching screen. initData resolves the entry from the "data" and "position" extras, and
 * initView binds the text views. bindData fills them in two independent parts. The first part
 * takes activity-level name, dates, materials, yes/no flags and store from the MarketingDiscount;
 * the second takes loan, rate, fee and vehicle figures from the first DiscountVehicleType. Either
 * part is skipped when its source is null or empty, leaving those views as laid out.
 */
package com.brivinex.eke.activity.controller.activityApplication;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.brivinex.eke.activity.app.GuideAppLike;
import com.brivinex.eke.activity.common.util.CommonUtils;
import com.brivinex.eke.activity.model.vo.DiscountVehicleType;
import com.brivinex.eke.activity.model.vo.MarketingDiscount;
import com.brivinex.eke.activity.model.vo.MarketingDiscountVo;
import com.fennonix.lib.manager.activity.BaseTitleHttpEventDispatchActivity;
import com.fennonix.lib.manager.common.utils.DateUtils;
import com.fennonix.lib.manager.mq.HttpResponseEventMessage;
import com.cyvemex.activity.R;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 活动发布详情页面
 *
 */
public class ActivityReleaseDetailActivity extends BaseTitleHttpEventDispatchActivity<GuideAppLike>{

  //标题、活动名称、起止时间、所需物料
  private TextView titleTextView, activityNameTv, startTimeTv, endTimeTv, needMaterielTv;

  //贷款金额...GPS信息、活动车型...
  private TextView loanPriceTv, periodsTv, interestRateTv, grossInterestRateTv, monthlySupplyTv, interestPriceTv, interestProportionTv,
      servicePriceTv, serviceProportionTv, gpsInfoTv, cyvemexPackageTv, orderSheetPriceTv, activityVehicleTv;

  //客户选定价、折扣价固定、是否退商...
  private TextView customerSelectPriceTv, discountPriceFixedTv, refundsMerchantTv, merchantPaidDiscountTv, merchantPaidDiscountRateTv, takeEffectStoreTv;

  /**
   * Whole list from the intent; bindData reads only the entry at position.
   */
  private List<MarketingDiscountVo> discountList;

  private MarketingDiscountVo discountVo;

  private int position;

  @Override
  protected int getContentLayoutId() {
    return R.layout.activity_release_detail;
  }

  @Override
  protected void initData() {
    Intent intent = this.getIntent();
    if(null != intent && null != intent.getExtras() && intent.getExtras().containsKey("data")){
      // Unchecked cast: the extra must be a serializable List of MarketingDiscountVo.
      discountList = (List<MarketingDiscountVo>) intent.getSerializableExtra("data");
    }

    if(null != intent && null != intent.getExtras() && intent.getExtras().containsKey("position")){
      // Defaults to 0 when absent, so the first entry is used.
      position = intent.getExtras().getInt("position");
    }

    // Works only if "data" was supplied and position lies inside the list.
    discountVo = discountList.get(position);
  }

  @Override
  protected void initView() {
    titleTextView = (TextView)findViewById(R.id.title_text_view);
    // The title is fixed. Unlike the record detail screen, there is no type extra to choose
    // between titles.
    titleTextView.setText("Acme发布详情");

    activityNameTv = (TextView)findViewById(R.id.activity_name);
    startTimeTv = (TextView)findViewById(R.id.start_time_tv);
    endTimeTv = (TextView)findViewById(R.id.end_time_tv);
    needMaterielTv = (TextView)findViewById(R.id.need_materiel_tv);

    loanPriceTv = (TextView)findViewById(R.id.loan_price);
    periodsTv = (TextView)findViewById(R.id.number_of_periods);
    interestRateTv = (TextView)findViewById(R.id.interest_rate);
    grossInterestRateTv = (TextView)findViewById(R.id.sum_interest_rate);
    monthlySupplyTv = (TextView)findViewById(R.id.monthly_supply);
    interestPriceTv = (TextView)findViewById(R.id.interest_price);
    interestProportionTv = (TextView)findViewById(R.id.interest_proportion);
    servicePriceTv = (TextView)findViewById(R.id.service_price);
    serviceProportionTv = (TextView)findViewById(R.id.service_proportion);
    gpsInfoTv = (TextView)findViewById(R.id.gps_info);
    cyvemexPackageTv = (TextView)findViewById(R.id.cyvemex_package);
    orderSheetPriceTv = (TextView)findViewById(R.id.order_sheet_price);

    customerSelectPriceTv = (TextView)findViewById(R.id.customer_select_price);
    discountPriceFixedTv = (TextView)findViewById(R.id.discount_price_is_fixed);
    refundsMerchantTv = (TextView)findViewById(R.id.refunds_merchant);
    activityVehicleTv = (TextView)findViewById(R.id.activity_vehicle);
    takeEffectStoreTv = (TextView)findViewById(R.id.take_effect_store);
    merchantPaidDiscountTv = (TextView)findViewById(R.id.merchant_paid_discount);
    merchantPaidDiscountRateTv = (TextView)findViewById(R.id.merchant_paid_discount_proportion);
  }

  @Override
  protected void bindData() {
    if(null != discountVo.getMarketingDiscount()){
      MarketingDiscount md = discountVo.getMarketingDiscount();
      activityNameTv.setText(CommonUtils.nullToEmpty(md.getDiscountName()));
      // Dates use DateUtils.formatDate rather than the formatDateTime call of the record detail
      // screen.
      startTimeTv.setText(DateUtils.formatDate(md.getDiscountStartTime()));
      endTimeTv.setText(DateUtils.formatDate(md.getDiscountEndTime()));
      needMaterielTv.setText(CommonUtils.nullToEmpty(md.getDiscountMateriel()));

      // Each flag becomes display text through CommonUtils.getYesNoText. The down-payment flag
      // feeds the customer-selected price row, and the merchant return-point flag feeds the
      // refunds row.
      customerSelectPriceTv.setText(CommonUtils.getYesNoText(md.getIsDownPayment()));
      discountPriceFixedTv.setText(CommonUtils.getYesNoText(md.getIsDescountAmountFixed()));
      refundsMerchantTv.setText(CommonUtils.getYesNoText(md.getIsMerchantReturnPoint()));
      takeEffectStoreTv.setText(CommonUtils.nullToEmpty(md.getStoreName()));
    }

    // Only the first vehicle type is read. Amounts go through formatYuanUnit, while rates are
    // printed as Java's string conversion gives them, with "%" appended and no rounding.
    if(discountVo.getDiscountVehicleTypeList().size() > 0){
      DiscountVehicleType dvt = discountVo.getDiscountVehicleTypeList().get(0);
      loanPriceTv.setText(CommonUtils.formatYuanUnit(dvt.getLoanAmount()));
      // The number of periods is shown as a plain number.
      periodsTv.setText(String.valueOf(dvt.getPeriods()));
      interestRateTv.setText(dvt.getInterestRate() + "%");
      grossInterestRateTv.setText(dvt.getGrossInterestRate() + "%");
      monthlySupplyTv.setText(CommonUtils.formatYuanUnit(dvt.getMonthlySupply()));
      // The merchant-paid discount amount and rate come from the business discount fields.
      merchantPaidDiscountTv.setText(CommonUtils.formatYuanUnit(dvt.getBusinessDiscountAmount()));
      merchantPaidDiscountRateTv.setText(dvt.getBusinessDiscountRate() + "%");
      interestPriceTv.setText(CommonUtils.formatYuanUnit(dvt.getInterestAmount()));
      interestProportionTv.setText(dvt.getInterestRate() + "%");
      servicePriceTv.setText(CommonUtils.formatYuanUnit(dvt.getServicechargeAmount()));
      serviceProportionTv.setText(dvt.getServicechargeRatio() + "%");
      gpsInfoTv.setText(CommonUtils.formatYuanUnit(dvt.getGps()));
      cyvemexPackageTv.setText(CommonUtils.formatYuanUnit(dvt.getCyvemexSpree()));
      orderSheetPriceTv.setText(CommonUtils.formatYuanUnit(dvt.getHandlingCharge()));
      // The vehicle row shows the type name from the same first entry.
      activityVehicleTv.setText(CommonUtils.nullToEmpty(dvt.getTypesName()));
    }
  }

  @Override
  public void onClick(View view){
    switch (view.getId()){
      // The back arrow closes the screen; all other clicks are ignored.
      case R.id.back_image_view:
        finish();
        break;

      default:
        break;
    }
  }

  /**
   * EventBus subscriber on the posting thread. It ignores the message and returns true.
   */
  @Override
  @Subscribe(priority=0, sticky=false, threadMode= ThreadMode.POSTING)
  public boolean onReceiveHttpResponseEvent(HttpResponseEventMessage msg){
    return true;
  }
}
