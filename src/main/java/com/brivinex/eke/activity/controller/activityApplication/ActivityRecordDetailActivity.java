/*
 * Shows one entry from a list of marketing discount records passed in by the launching screen,
 * either as an activity record (type 0) or an interest-subsidy record (type 1). initData reads the
 * list, index and type from the intent and selects the entry, and initView picks the title by
 * type. bindData copies the entry's store, status, dates, amount, materials and first vehicle type
 * into the views.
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
import com.brivinex.eke.activity.view.widget.CircleImageView;
import com.fennonix.lib.manager.activity.BaseTitleHttpEventDispatchActivity;
import com.fennonix.lib.manager.common.utils.DateUtils;
import com.fennonix.lib.manager.mq.HttpResponseEventMessage;
import com.cyvemex.activity.R;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 活动/贴息详情页面
 * type  0 活动     1 贴息
 *
 */
public class ActivityRecordDetailActivity extends BaseTitleHttpEventDispatchActivity<GuideAppLike>{
  private CircleImageView headImage;//车辆图标
  private TextView nameTextView, statusTextView, numberTextView, activityTitleTextView, startTimeTextView, endTimeTextView, discountTextView,
      vehicleNameTextView, productNickTextView, explainTextView;

  /**
   * The full list arrives through the intent; only the element at position is shown.
   */
  private List<MarketingDiscountVo> discountList;

  private int position;

  private MarketingDiscountVo discountVo;

  private TextView titleTextView;

  /**
   * 0 selects the activity title and the discountType status, and 1 selects the subsidy title and
   * the discountRecordType status. Any other value leaves both the title and the status unset.
   */
  private int type = 0;

  @Override
  protected int getContentLayoutId() {
    return R.layout.activity_record_detail;
  }

  @Override
  protected void initData() {
    Intent intent = this.getIntent();
    if(null != intent && null != intent.getExtras() && intent.getExtras().containsKey("data")){
      // Unchecked cast: the extra must hold a serializable List of MarketingDiscountVo.
      discountList = (List<MarketingDiscountVo>) intent.getSerializableExtra("data");
    }

    if(null != intent && null != intent.getExtras() && intent.getExtras().containsKey("position")){
      // Defaults to 0 when absent, so the first entry is shown.
      position = intent.getExtras().getInt("position");
    }

    if(null != intent && null != intent.getExtras() && intent.getExtras().containsKey("type")){
      type = intent.getExtras().getInt("type");
    }

    // Needs "data" to be present and position to fall inside the list. For example, position 2
    // needs at least three entries.
    discountVo = discountList.get(position);
  }

  @Override
  protected void initView() {
    titleTextView = (TextView)findViewById(R.id.title_text_view);
    if(type == 0){
      titleTextView.setText("活动记录详情");
    }else if(type == 1){
      titleTextView.setText("贴息详情");
    }

    headImage = (CircleImageView) findViewById(R.id.floating_head_image);
    nameTextView = (TextView)findViewById(R.id.name_text_view);
    statusTextView = (TextView)findViewById(R.id.activity_status_tv);
    numberTextView = (TextView)findViewById(R.id.activity_number_tv);
    activityTitleTextView = (TextView)findViewById(R.id.activity_title_tv);
    startTimeTextView = (TextView)findViewById(R.id.start_time_tv);
    endTimeTextView = (TextView)findViewById(R.id.end_time_tv);
    discountTextView = (TextView)findViewById(R.id.activity_discount_tv);
    vehicleNameTextView = (TextView)findViewById(R.id.activity_vehicle_name_tv);
    productNickTextView = (TextView)findViewById(R.id.activity_product_nick_tv);
    explainTextView = (TextView)findViewById(R.id.activity_explain_tv);
  }

  @Override
  protected void bindData() {
    // The icon comes from the first stock entry's picture URL. With an empty stock list the image
    // view is hidden.
    if(discountVo.getStockList().size() > 0){
      mImageLoader.displayImage(discountVo.getStockList().get(0).getProductPicUrl(), headImage);
    }else{
      headImage.setVisibility(View.GONE);
    }

    // Without a MarketingDiscount, the store, status, number, title, dates, amount and explanation
    // views keep their layout text.
    if(null != discountVo.getMarketingDiscount()){
      MarketingDiscount md = discountVo.getMarketingDiscount();
      nameTextView.setText(CommonUtils.nullToEmpty(md.getStoreName()));

      if(type == 0){
        statusTextView.setText(CommonUtils.getRefundStatusText(md.getDiscountType()));
      }else if(type == 1){
        statusTextView.setText(CommonUtils.getRefundStatusText(md.getDiscountRecordType()));
      }

      numberTextView.setText(String.valueOf(md.getDiscountId()));
      activityTitleTextView.setText(CommonUtils.nullToEmpty(md.getDiscountName()));
      startTimeTextView.setText(DateUtils.formatDateTime(md.getDiscountStartTime(), 0));
      endTimeTextView.setText(DateUtils.formatDateTime(md.getDiscountEndTime(), 0));
      // The amount is narrowed to float before formatting and gets a "/元" suffix.
      discountTextView.setText(CommonUtils.formatDecimalFloat((float)md.getDiscountAmount()) + "/元");
      explainTextView.setText(CommonUtils.nullToEmpty(md.getDiscountMateriel()));
    }

    // Only the first vehicle type is shown. With an empty list, the two vehicle fields keep their
    // layout text.
    if(discountVo.getDiscountVehicleTypeList().size() > 0){
      DiscountVehicleType discountVehicleType = discountVo.getDiscountVehicleTypeList().get(0);
      vehicleNameTextView.setText(CommonUtils.nullToEmpty(discountVehicleType.getTypesName()));
      productNickTextView.setText(CommonUtils.nullToEmpty(discountVehicleType.getProductNick()));
    }

  }

  @Override
  public void onClick(View view){
    switch (view.getId()){
      case R.id.back_image_view:
        finish();
        break;

      default:
        break;
    }
  }

  @Override
  @Subscribe(priority=0, sticky=false, threadMode= ThreadMode.POSTING)
  public boolean onReceiveHttpResponseEvent(HttpResponseEventMessage msg){
    return true;
  }
}
