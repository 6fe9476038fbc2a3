/*
 * Shows a customer coupon passed in the launching intent and lets a clerk confirm its write-off by
 * entering an order total, choosing a payment type, a sales person and goods, and then creating
 * the order. Entering a total, or changing the pay type after a successful check, sends a prepare
 * request. Its response sets couponUsable and the payable amount, which reach the confirm button
 * through PriceHandler messages. Confirm sends a create request only when the typed total meets
 * the coupon's order limit and the last check marked the coupon usable. On success it opens the
 * payment screen with the new order id and closes. Feature strings in enabledFeatures decide which
 * payment types are offered and whether a sales person must be chosen.
 */
package com.brivinex.eke.activity.controller;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.alibaba.fastjson.JSONObject;
import com.brivinex.eke.activity.adapter.CouponGoodsAdapter;
import com.brivinex.eke.activity.adapter.PaymentTypeAdapter;
import com.brivinex.eke.activity.app.GuideAppLike;
import com.brivinex.eke.activity.common.Enum.PaymentEnum;
import com.brivinex.eke.activity.common.util.CommonUtils;
import com.brivinex.eke.activity.common.util.PrivilegeHelper;
import com.brivinex.eke.activity.controller.goods.GoodsListViewFragment;
import com.brivinex.eke.activity.http.OrderHttpAction;
import com.brivinex.eke.activity.model.vo.Coupon;
import com.brivinex.eke.activity.model.vo.CouponPaymentTypeInfo;
import com.brivinex.eke.activity.model.vo.ProductSkuListPack;
import com.brivinex.eke.activity.model.vo.Sales;
import com.brivinex.eke.activity.model.vo.SalesBean;
import com.brivinex.eke.activity.model.vo.SalesCouponVo;
import com.brivinex.eke.activity.model.vo.StockSkuVo;
import com.fennonix.lib.manager.activity.BaseTitleHttpEventDispatchActivity;
import com.fennonix.lib.manager.common.utils.DateUtils;
import com.fennonix.lib.manager.common.utils.LogUtils;
import com.fennonix.lib.manager.common.utils.PreferenceUtils;
import com.fennonix.lib.manager.common.utils.ToastUtils;
import com.fennonix.lib.manager.mq.EventStatusEnum;
import com.fennonix.lib.manager.mq.HttpResponseEventMessage;
import com.cyvemex.activity.R;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ConfirmVerifyCouponActivity extends BaseTitleHttpEventDispatchActivity<GuideAppLike> {
  private static final String logTag = ConfirmVerifyCouponActivity.class.getSimpleName();

  /**
   * The message code PriceHandler switches on; any other what value is ignored.
   */
  private static final int MSG_PRICE_UPDATE = 1;
  /**
   * Request code for the goods picker in gotoGoodsDetail; onActivityResult replaces selectedGoods
   * only for this code together with RESULT_OK.
   */
  private static final int REQUEST_ADD_GOODS = 3;

  private TextView couponTitleText;
  private TextView couponNameText;
  private TextView couponTimeText;
  private TextView orderTotalEdit;

  private Button confirmButton;
  private ListView goodsListView;
  private LinearLayout salesLayout;
  private TextView paymentTypeText;
  private TextView saleNameText;
  private PaymentTypeAdapter paymentTypeAdapter;
  /**
   * Payment choices shown in the picker dialog, filled in showCouponInfo only while empty. The
   * adapter's selected index points into this list, so that index is checked against its size
   * before every use.
   */
  private List<CouponPaymentTypeInfo> paymentTypes = new ArrayList<>(4);
  private String payTotalHint;
  private CouponGoodsAdapter goodsAdapter;
  /**
   * Goods chosen for the order. The same list object backs goodsAdapter, is handed to the goods
   * picker and is serialized by buildShoppingList, so it is changed in place rather than replaced.
   */
  private List<ProductSkuListPack> selectedGoods = new ArrayList<>(12);
  private Resources resources;
  /**
   * Feature strings such as net_pay, cash_pay and coupon_write_off_for_sales; cleared on each
   * showCouponInfo call, then passed to PrivilegeHelper, and read by the click and order paths.
   */
  private Set<String> enabledFeatures = new HashSet<>();
  /**
   * Id sent as salesId when the sales feature is on. It comes from the selected_stock_id extra or
   * from a pick in SalesListActivity, and 0 means nothing has been chosen, which makes
   * ensureSalesSelected block.
   */
  private long selectedStockId;
  private int defaultPaymentMethod;
  /**
   * Pay type sent with the price check. 99 is the value the cash entry carries; the field is
   * updated from the adapter when the picker is confirmed.
   */
  private int payType = 99;
  /**
   * Amount returned by the last successful price check, or 0 after sendErrorMsg; this, not the
   * typed total, is passed to the payment screen.
   */
  private double payment = 0.00;
  private PriceHandler priceHandler;
  private MaterialDialog loadingDialog;
  /**
   * True only after a price check whose response carried couponUseFlag true; any failed check sets
   * it false, and confirming needs it.
   */
  private boolean couponUsable = false;

  private SalesCouponVo salesCoupon;

  @Override
  protected int getLayoutId() {
    return R.layout.activity_confirm_verify_coupon;
  }

  @Override
  protected void initData() {
    // sendErrorMsg and the price response both post through this handler, so it has to exist
    // before either runs.
    priceHandler = new PriceHandler(ConfirmVerifyCouponActivity.this);
  }

  @Override
  protected void initViews() {
    findViewById(R.id.coupon_detail_tv).setOnClickListener(this);
    findViewById(R.id.payment_type_linear_layout).setOnClickListener(this);
    findViewById(R.id.add_goods_bt).setOnClickListener(this);

    paymentTypeText = (TextView) findViewById(R.id.payment_type_tv);
    couponTitleText = (TextView) findViewById(R.id.coupon_title_tv);
    couponTimeText = (TextView) findViewById(R.id.coupon_time_tv);
    confirmButton = (Button) findViewById(R.id.confirm_use_coupon_bt);
    confirmButton.setOnClickListener(this);
    orderTotalEdit = (TextView) findViewById(R.id.order_total_et);
    goodsListView = (ListView) findViewById(R.id.goods_list_view);
    couponNameText = (TextView) findViewById(R.id.coupon_name_tv);
    salesLayout = (LinearLayout) findViewById(R.id.sales_linear_layout);
    saleNameText = (TextView) findViewById(R.id.sale_name_text_view);
  }

  @Override
  protected void showCouponInfo() {
    // Without a serialized SalesCouponVo under data the screen cannot work, so it closes; the
    // return keeps the rest of the method from using a null coupon.
    Bundle bundle = getIntent().getExtras();
    if (bundle != null && bundle.containsKey("data")) {
      Serializable obj = bundle.getSerializable("data");
      salesCoupon = (SalesCouponVo) obj;
    } else {
      finish();
      return;
    }

    if (bundle != null && bundle.containsKey("selected_stock_id")) {
      selectedStockId = bundle.getLong("selected_stock_id");
    }

    resources = getResources();
    payTotalHint = resources.getString(R.string.pay_total_hint);

    // The right title item doubles as the cancel action that onClick handles.
    titleTextView.setText(getResources().getString(R.string.confirm_verify));
    rightTextView.setOnClickListener(this);
    rightTextView.setText(R.string.cancel_verify);
    rightTextView.setVisibility(View.VISIBLE);

    // Starts grey with the plain label; refreshConfirmButton switches it to the highlighted amount
    // once a check succeeds.
    confirmButton.setText(R.string.confirm_verify);
    confirmButton.setBackgroundColor(resources.getColor(R.color.grey));

    final Coupon coupon = salesCoupon.getCoupon();
    // Integer part of each amount, taken by splitting its decimal text: 100.0 becomes 100, and
    // 99.5 becomes 99.
    final int orderLimitValue = Integer.parseInt(String.valueOf(coupon.getOrderLimitValue()).split("\\.")[0]);
    final int couponValue = Integer.parseInt(String.valueOf(coupon.getCouponValue()).split("\\.")[0]);
    String couponTitle;
    // A fractional amount shows up as the integer part being smaller. For a limit of 99.5 the two
    // format strings receive the exact values, while 100.0 and 20.0 produce the literal
    // whole-number title built from 100 and 20.
    if ((orderLimitValue < coupon.getOrderLimitValue())
        || (couponValue < coupon.getCouponValue())) {
      couponTitle = "";
      couponTitle += String.format(resources.getString(R.string.coupon_desc_full),
          coupon.getOrderLimitValue());
      couponTitle += String.format(resources.getString(R.string.coupon_desc_reduce),
          coupon.getCouponValue());
    } else {
      couponTitle = "满" + String.valueOf(orderLimitValue) + "减"
          + String.valueOf(couponValue) + "优惠券";
    }
    // The coupon suffix is appended in both branches, but coupon types 1 and 2 then replace the
    // whole title.
    couponTitle += resources.getString(R.string.coupon);
    if (coupon.getCouponType() == 1) {
      couponTitle = String.format(mContext.getString(R.string.coupon_cash_content),
          String.valueOf(coupon.getCouponValue()));
    } else if (coupon.getCouponType() == 2) {
      couponTitle = getString(R.string.coupon_present);
    }
    couponTitleText.setText(couponTitle);

    couponNameText.setText(coupon.getCouponName());
    final String startTime = DateUtils.formatDate(coupon.getStartTime());
    final String endTime = DateUtils.formatDate(coupon.getEndTime());
    couponTimeText.setText(String.format(resources.getString(R.string.coupon_date),
        startTime, endTime));
    // Tapping the total opens the amount dialog in onClick instead of editing the view in place.
    orderTotalEdit.setOnClickListener(this);

    enabledFeatures.clear();
    PrivilegeHelper.applyUserPrivileges(mContext, enabledFeatures);

    // Filled only while empty, so a repeated call does not add each entry twice. The default
    // payment method preference is also read only on that first pass.
    if (paymentTypes.size() == 0) {
      defaultPaymentMethod = PreferenceUtils.getIntPref(mContext, "default_payment_method");
      // Online entries need the net_pay feature plus a stored pay status; a status of 0 adds the
      // entry with pay type 1 or 2.
      if (enabledFeatures.contains("net_pay")) {
        SalesBean salesBean = CommonUtils.getSalesBean(mContext);
        if (null != salesBean && null != salesBean.getPayStatus()) {
          SalesBean.PayStatus payStatus = salesBean.getPayStatus();
          if (payStatus.getAlipayStatus() == 0) {
            CouponPaymentTypeInfo couponPaymentTypeInfo = new
                CouponPaymentTypeInfo(R.drawable.zhifubao_payment, R.string.zhifubao_payment,
                R.string.zhifubao_payment_hint, 1);
            paymentTypes.add(couponPaymentTypeInfo);
          }

          if (payStatus.getWechatStatus() == 0) {
            CouponPaymentTypeInfo couponPaymentTypeInfo = new
                CouponPaymentTypeInfo(R.drawable.wechat_payment, R.string.wechat_payment,
                R.string.wechat_payment_hint, 2);
            paymentTypes.add(couponPaymentTypeInfo);
          }
        }
      }

      // Cash carries pay type 99, the same value used as the default when no entry is selected.
      if (enabledFeatures.contains("cash_pay")) {
        CouponPaymentTypeInfo couponPaymentTypeInfo = new
            CouponPaymentTypeInfo(R.drawable.casher_payment, R.string.cash_payment,
            R.string.cash_payment_hint, 99);
        paymentTypes.add(couponPaymentTypeInfo);
      }
    }

    // The adapter is kept across calls so its selected index survives. The label and payType
    // follow it only when that index is in range.
    if (paymentTypeAdapter == null) {
      paymentTypeAdapter = new PaymentTypeAdapter(mContext, paymentTypes);
    }
    int selected = paymentTypeAdapter.getSelected();
    if (selected >= 0 && selected < paymentTypes.size()) {
      paymentTypeText.setText(paymentTypes.get(selected).titleResId);
      payType = paymentTypes.get(selected).payType;
    }

    // A new adapter over the same selectedGoods list, so in-place edits show after
    // notifyDataSetChanged.
    goodsAdapter = new CouponGoodsAdapter(mContext, selectedGoods);
    goodsListView.setAdapter(goodsAdapter);
    goodsListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
      @Override
      public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
        new MaterialDialog.Builder(mContext)
            .content(R.string.delete_goods_hint)
            .positiveColorRes(R.color.dominant_color)
            .positiveText(R.string.confirm).negativeColorRes(R.color.grey_text)
            .negativeText(R.string.cancel).callback(new MaterialDialog.ButtonCallback() {
          @Override
          public void onPositive(MaterialDialog dialog) {
            // The position is rechecked against the current list size before removing, so a stale
            // index cannot throw.
            if (position >= 0 && position < selectedGoods.size()) {
              selectedGoods.remove(position);
              goodsAdapter.notifyDataSetChanged();
            }
            super.onPositive(dialog);
          }
        }).show();

        // Returning true consumes the long press, so no item click follows it.
        return true;
      }
    });

    // The sales row is shown and clickable only with coupon_write_off_for_sales; without that
    // feature createWriteOffOrder takes the sales id from the stored SalesBean.
    if (enabledFeatures.contains("coupon_write_off_for_sales")) {
      salesLayout.setOnClickListener(this);
      salesLayout.setVisibility(View.VISIBLE);
    } else {
      salesLayout.setVisibility(View.GONE);
    }
  }

  @Override
  public void onClick(View v) {
    Intent intent;
    final Bundle bundle;
    switch (v.getId()) {
      case R.id.back_image_view:
        finish();
        break;
      case R.id.right_text_view:
        // Confirming cancel starts SaleMainTabActivity with single-top and new-task flags; this
        // screen does not call finish here.
        new MaterialDialog.Builder(ConfirmVerifyCouponActivity.this)
            .title(R.string.cancel_verify_coupon_title)
            .content(R.string.cancel_verify_coupon_content)
            .positiveColorRes(R.color.dominant_color)
            .positiveText(R.string.confirm)
            .negativeColorRes(R.color.grey_text)
            .negativeText(R.string.cancel)
            .callback(new MaterialDialog.ButtonCallback() {
              @Override
              public void onPositive(MaterialDialog dialog) {
                Intent intent = new Intent(ConfirmVerifyCouponActivity.this,
                    SaleMainTabActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                super.onPositive(dialog);
              }
            }).show();
        break;
      case R.id.coupon_detail_tv:
        intent = new Intent(ConfirmVerifyCouponActivity.this, CouponDetailActivity.class);
        bundle = new Bundle();
        // Opens the coupon detail view with type 5, item 0 and the same coupon object.
        bundle.putInt("type", 5);
        bundle.putInt("select_item", 0);
        bundle.putSerializable("data", salesCoupon);
        intent.putExtras(bundle);
        startActivityForResult(intent, 1021);
        break;
      case R.id.sales_linear_layout:
        // The feature is rechecked before launching; 12248 is the request code under which
        // onActivityResult reads back a Sales.
        if (enabledFeatures.contains("coupon_write_off_for_sales")) {
          intent = new Intent(mContext, SalesListActivity.class);
          startActivityForResult(intent, 12248);
        }
        break;
      case R.id.order_total_et:
        // The dialog's input callback does nothing; the value is read in onPositive instead.
        final MaterialDialog dialog = new MaterialDialog.Builder(mContext)
            .title("订单金额")
            .input("请输入金额", "", new MaterialDialog.InputCallback() {
              @Override
              public void onInput(MaterialDialog dialog, CharSequence input) {
              }
            })
            .positiveColorRes(R.color.dominant_color).positiveText(R.string.confirm).negativeColorRes(R.color.grey_text)
            .negativeText(R.string.cancel).inputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL)
            .callback(new MaterialDialog.ButtonCallback() {
              @Override
              public void onPositive(MaterialDialog dialog) {
                // An empty entry only shows a hint. A non-empty one is shown formatted and, once a
                // sales person is available, sent for a price check that uses the payType field.
                String content = dialog.getInputEditText().getText().toString().trim();
                if (!TextUtils.isEmpty(content)) {
                  if (null == salesCoupon) {
                    return;
                  }
                  // This local payment shadows the field; the field is set only from the server
                  // response.
                  double payment = Double.valueOf(content);
                  orderTotalEdit.setText(CommonUtils.formatDecimal(payment));

                  // If a sales person is required but missing, the prompt appears and no check is
                  // sent, while the typed total stays displayed.
                  if (!ensureSalesSelected()) {
                    return;
                  }
                  prepareWriteOffOrder(
                      0,
                      getCustomerIdOrDefault(),
                      salesCoupon.getCustomerCouponId(),
                      null,
                      payment);
                } else {
                  ToastUtils.showToast(mContext, R.string.non_price_hint, 0);
                }
                super.onPositive(dialog);
              }

              @Override
              public void onNegative(MaterialDialog dialog) {
                dialog.dismiss();
                super.onNegative(dialog);
              }
            }).build();
        final EditText editText = dialog.getInputEditText();
        if (editText != null) {
          editText.setHint("不能超过8位金额");
          // The watcher rewrites the text in onTextChanged. Each setText fires it again, but the
          // clipped text passes every check, so the rewriting stops after one round.
          editText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
              if (s.toString().contains(".")) {
                // More than two digits after the point are cut: 12.345 becomes 12.34.
                if (s.length() - 1 - s.toString().indexOf(".") > 2) {
                  s = s.toString().subSequence(0,
                      s.toString().indexOf(".") + 3);
                  editText.setText(s);
                  editText.setSelection(editText.getText().length());
                }
                // The integer part is kept to eight digits: 123456789.5 becomes 12345678.5.
                if (s.toString().substring(0, s.toString().indexOf(".")).length() > 8) {
                  s = s.toString().substring(0, 8)
                      + s.toString().substring(s.toString().indexOf("."));
                  editText.setText(s);
                  editText.setSelection(editText.getText().length());
                }
              } else {
                // Without a point, the whole text is cut to eight digits.
                if (s.toString().length() > 8) {
                  s = s.toString().subSequence(0, 8);
                  editText.setText(s);
                  editText.setSelection(editText.getText().length());
                }
              }
              // A lone point becomes 0. with the cursor placed after it.
              if (s.toString().trim().equals(".")) {
                s = "0" + s;
                editText.setText(s);
                editText.setSelection(2);
              }

              // A leading zero may only be followed by the point, so 05 collapses to 0.
              if (s.toString().startsWith("0") && s.toString().trim().length() > 1
                  && !s.toString().substring(1, 2).equals(".")) {
                editText.setText(s.subSequence(0, 1));
                editText.setSelection(1);
              }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
          });
        }
        dialog.show();
        break;
      case R.id.payment_type_linear_layout:
        // The index is saved so that Cancel can undo a tap that already moved the adapter's
        // selection.
        final int previousSelected = paymentTypeAdapter.getSelected();
        new MaterialDialog.Builder(ConfirmVerifyCouponActivity.this)
            .title(R.string.payment_type_choice_hint)
            .positiveColorRes(R.color.dominant_color).positiveText(R.string.confirm)
            .negativeColorRes(R.color.grey_text).negativeText(R.string.cancel)
            .adapter(paymentTypeAdapter, new MaterialDialog.ListCallback() {
              @Override
              public void onSelection(final MaterialDialog dialog, final View itemView, int which,
                  CharSequence text) {
                // A tap only moves the adapter's marker; payType and the label change on Confirm.
                if (which >= 0 && which < paymentTypes.size()) {
                  paymentTypeAdapter.setSelected(which);
                  paymentTypeAdapter.notifyDataSetChanged();
                }
              }
            })
            .callback(new MaterialDialog.ButtonCallback() {
              @Override
              public void onPositive(MaterialDialog dialog) {
                dialog.dismiss();
                int selected = paymentTypeAdapter.getSelected();
                if (selected >= 0 && selected < paymentTypes.size()) {
                  paymentTypeText.setText(paymentTypes.get(selected).titleResId);
                  String orderTotal = orderTotalEdit.getText().toString();
                  int prePayType = payType;
                  payType = paymentTypes.get(selected).payType;

                  // Re-prices only when the type really changed, the previous check succeeded and
                  // a total exists. Text equal to input_money_hint counts as no total.
                  if (prePayType != payType
                      && couponUsable
                      && !TextUtils.isEmpty(orderTotal)
                      && !orderTotal.equals(getString(R.string.input_money_hint))) {
                    double tempPayment = Double.valueOf(orderTotal);
                    prepareWriteOffOrder(
                        0,
                        getCustomerIdOrDefault(),
                        salesCoupon.getCustomerCouponId(),
                        null,
                        tempPayment);
                  }
                }
                super.onPositive(dialog);
              }

              @Override
              public void onNegative(MaterialDialog dialog) {
                paymentTypeAdapter.setSelected(previousSelected);
                paymentTypeAdapter.notifyDataSetChanged();
                dialog.dismiss();
                super.onNegative(dialog);
              }
            })
            .show();
        break;
      case R.id.add_goods_bt:
        gotoGoodsDetail();
        break;
      case R.id.confirm_use_coupon_bt:
        // A missing total, or one equal to input_money_hint, counts as not entered.
        String orderTotal = orderTotalEdit.getText().toString();
        if (TextUtils.isEmpty(orderTotal)
            || orderTotal.equals(getString(R.string.input_money_hint))) {
          ToastUtils.showToast(mContext, R.string.non_price_hint);
        } else {
          double payment = Double.valueOf(orderTotal);
          // Checks the typed total against the coupon's order limit as well as the last server
          // verdict. For a limit of 100, typing 80 shows the cannot-use hint even when
          // couponUsable is true.
          if (payment < salesCoupon.getCoupon().getOrderLimitValue() || !couponUsable) {
            ToastUtils.showToast(mContext, R.string.coupon_can_not_use_hint);
          } else {
            createWriteOffOrder(payment, getCustomerIdOrDefault(), salesCoupon.getCustomerCouponId());
          }
        }
        break;
      default:
        break;
    }
  }

  /**
   * Returns true when no sales person is needed or one is already set. Otherwise it shows a prompt
   * whose Confirm opens SalesListActivity with code 12248, and it returns false, so callers must
   * stop and let onActivityResult set selectedStockId.
   */
  private boolean ensureSalesSelected() {
    if (enabledFeatures.contains("coupon_write_off_for_sales")
        && selectedStockId == 0) {
      MaterialDialog.Builder builder = new MaterialDialog.Builder(mContext)
          .content(R.string.tip_add_sale_for_order)
          .cancelable(true)
          .positiveColorRes(R.color.dominant_color).positiveText(R.string.confirm).negativeColorRes(R.color.grey_text)
          .negativeText(R.string.cancel)
          .callback(new MaterialDialog.ButtonCallback() {
            @Override
            public void onPositive(MaterialDialog dialog) {
              // 去选择销售
              Intent intent = new Intent(mContext, SalesListActivity.class);
              startActivityForResult(intent, 12248);
            }
          });
      builder.build().show();
      return false;
    }

    return true;
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // The goods picker returns the whole new list, so the old content is replaced rather than
    // merged.
    if (requestCode == REQUEST_ADD_GOODS && resultCode == RESULT_OK) {
      if (null != data && data.hasExtra("data")) {
        List<ProductSkuListPack> tempData = (List<ProductSkuListPack>) data
            .getSerializableExtra("data");
        selectedGoods.clear();
        selectedGoods.addAll(tempData);
        goodsAdapter.notifyDataSetChanged();
      }
    } else if (requestCode == 12248
        && resultCode == RESULT_OK) {
      // A returned Sales sets both the displayed name and the id later sent as salesId; a null one
      // leaves the previous choice in place.
      if (data != null && data.getExtras() != null
          && data.getExtras().containsKey("data")) {
        // reset the sales
        Sales sales = (Sales) data.getExtras().getSerializable("data");
        if (sales != null) {
          saleNameText.setText(sales.getName());
          selectedStockId = sales.getId();
        }
      }
    }
  }

  /**
   * Passes the current list so the picker opens with these goods; type 6 and the fragment name go
   * to GoodsActivity as extras.
   */
  private void gotoGoodsDetail() {
    Intent intent = new Intent(mContext, GoodsActivity.class);
    intent.putExtra("name", GoodsListViewFragment.class.getSimpleName());
    Bundle bundle = new Bundle();
    bundle.putInt("type", 6);
    bundle.putSerializable("data", (Serializable) selectedGoods);
    intent.putExtras(bundle);
    startActivityForResult(intent, REQUEST_ADD_GOODS);
  }

  /**
   * Builds and sends the create-order request. The answer arrives in onReceiveHttpResponseEvent,
   * which re-enables the confirm button.
   */
  private void createWriteOffOrder(double payment, long customerId, long customerCouponId) {
    // The pay type is read again from the adapter here, defaulting to 99 when the index is out of
    // range, rather than taken from the payType field.
    int selected = paymentTypeAdapter.getSelected();
    int payType = 99;
    if (selected >= 0 && selected < paymentTypes.size()) {
      payType = paymentTypes.get(selected).payType;
    }

    SalesBean salesBean = CommonUtils.getSalesBean(mContext);
    long salesId = 0;
    // With the sales feature, the id must come from a pick. The early return happens before the
    // button is disabled, so the button stays usable.
    if (enabledFeatures.contains("coupon_write_off_for_sales")) {
      if (!ensureSalesSelected()) {
        return;
      }
      salesId = selectedStockId;
    } else {
      if (salesBean != null && salesBean.getSales() != null) {
        salesId = salesBean.getSales().getId();
      }
    }

    // The store id stays 0 when no store sales record is stored.
    int storeId = 0;
    if (salesBean != null && salesBean.getStoreSales() != null) {
      storeId = salesBean.getStoreSales().getStoreId();
    }
    // Disabled until the response arrives, so a second tap cannot send another create request.
    confirmButton.setEnabled(false);
    Map<String, String> map = new HashMap<>();
    map.put("token", mApp.getToken());
    map.put("customerId", String.valueOf(customerId));
    map.put("salesId", String.valueOf(salesId));
    map.put("storeId", String.valueOf(storeId));
    map.put("payType", String.valueOf(payType));
    map.put("payPassive", String.valueOf(defaultPaymentMethod));
    map.put("shoppingListJson", JSONObject.toJSONString(buildShoppingList()));
    map.put("specialPayment", String.valueOf(payment));

    // A zero coupon id is left out of the request entirely.
    if (customerCouponId != 0) {
      map.put("customerCouponId", String.valueOf(customerCouponId));
    }
    // the token is left out of the log
    Map<String, String> logMap = new HashMap<>(map);
    logMap.remove("token");
    LogUtils.debug(logTag, "createOrderFromSales: " + logMap.toString());
    sendHttpRequest(map, OrderHttpAction.CREATE_WRITE_OFF_ORDER_FROM_SALES);
  }

  /**
   * Turns each selected pack into shoppingCount, skuId and stockId. Only the first StockSkuVo of a
   * pack is used, so each pack needs at least one, because get(0) on an empty list throws. An
   * empty selection gives an empty array.
   */
  private List<Map<String, Object>> buildShoppingList() {
    List<Map<String, Object>> params = new ArrayList<>();

    for (ProductSkuListPack pack : selectedGoods) {
      Map<String, Object> item = new HashMap<>();
      StockSkuVo stockSkuVo = pack.getStockSkuVoList().get(0);
      item.put("shoppingCount", pack.getSelectCount());
      item.put("skuId", stockSkuVo.getStockSku().getSkuId());
      item.put("stockId", stockSkuVo.getStockSku().getStockId());
      params.add(item);
    }
    return params;
  }

  /**
   * Uses the coupon's customer id, falling back to 8 for zero or negative ids.
   */
  private long getCustomerIdOrDefault() {
    long customerId = salesCoupon.getCustomerId();
    if (customerId <= 0) {
      customerId = 8;
    }
    return customerId;
  }

  private void prepareWriteOffOrder(final int dataType, long customerId, long customerCouponId,
      String shopLists, double payment) {
    // Asks the server to price the order and judge the coupon. The loading dialog and the disabled
    // confirm button stay until onReceiveHttpResponseEvent handles the answer.
    loadingDialog = new MaterialDialog.Builder(mContext)
        .content(R.string.loading_data)
        .progress(true, 0)
        .progressIndeterminateStyle(false)
        .build();
    loadingDialog.show();
    confirmButton.setEnabled(false);

    Map<String, String> map = new HashMap<>();
    map.put("customerId", String.valueOf(customerId));
    map.put("token", mApp.getToken());
    map.put("shoppingListJson", shopLists);
    map.put("specialPayment", String.valueOf(payment));
    if (customerCouponId != 0) {
      map.put("customerCouponId", String.valueOf(customerCouponId));
    }
    // Unlike createWriteOffOrder, this reads the payType field, so callers update it before
    // calling.
    map.put("payType", String.valueOf(payType));
    Bundle bundle = new Bundle();
    // dataType and the coupon id travel with the request in this bundle.
    bundle.putInt("data", dataType);
    bundle.putLong("coupon_id", customerCouponId);

    // the token is left out of the log
    Map<String, String> logMap = new HashMap<>(map);
    logMap.remove("token");
    LogUtils.debug(logTag, "getPrice: " + logMap.toString());
    sendHttpRequest(map, OrderHttpAction.PREPARE_WRITE_OFF_ORDER_FROM_SALES, bundle);
  }

  @Override
  @Subscribe(priority = 0, sticky = false, threadMode = ThreadMode.POSTING)
  public boolean onReceiveHttpResponseEvent(HttpResponseEventMessage event) {
    Message message;
    // Events the base class has already handled are skipped, and every path returns true.
    if (!super.onReceiveHttpResponseEvent(event)) {
      if (OrderHttpAction.CREATE_WRITE_OFF_ORDER_FROM_SALES.equals(event.actionEnum)) {
        confirmButton.setEnabled(true);
        if (loadingDialog != null) {
          loadingDialog.dismiss();
          loadingDialog = null;
        }
        // FAIL and NOT_ZERO leave the screen open with a toast; NOT_ZERO prefers the server's
        // errmsg text.
        if (event.eventType == EventStatusEnum.FAIL.ordinal()) {
          ToastUtils.showToast(this, R.string.create_order_fail);
        } else if (event.eventType == EventStatusEnum.NOT_ZERO.ordinal()) {
          if (null != event.obj) {
            JSONObject jsonObject = JSONObject.parseObject((String) event.obj);
            if (jsonObject != null && jsonObject.containsKey("errmsg")) {
              ToastUtils.showToast(this, jsonObject.getString("errmsg"));
            } else {
              ToastUtils.showToast(this, R.string.create_order_fail);
            }
          }
        } else if (event.eventType == EventStatusEnum.SUCCESS.ordinal()
            && event.obj != null) {
          JSONObject jsonObject = JSONObject.parseObject((String) event.obj);

          // The chosen pay type is read from the adapter again, with 99 as the default, for the
          // payment screen.
          int selected = paymentTypeAdapter.getSelected();
          int payType = 99;
          if (selected >= 0 && selected < paymentTypes.size()) {
            payType = paymentTypes.get(selected).payType;
          }

          long orderId = jsonObject.getLongValue("orderId");
          Intent intent = new Intent(this, WechatPaymentActivity.class);
          intent.putExtra("data_type", PaymentEnum.VERIFY_COUPON);
          intent.putExtra("order_id_key", orderId);
          // payment is the field set by the last price check, not the typed total.
          intent.putExtra("order_payment", payment);
          intent.putExtra("order_payment_type", payType);
          intent.putExtra("order_default_payment_method", defaultPaymentMethod);

          StringBuilder sb = new StringBuilder(96);
          // The title is the typed total in the coupon_total_price format followed by the coupon
          // title; a typed 120 is filled in as 120.0.
          final double totalPrice = Double.valueOf(orderTotalEdit
              .getText().toString());
          sb.append(String.format(resources.getString(R.string.coupon_total_price),
              String.valueOf(totalPrice)));
          sb.append(couponTitleText.getText().toString());

          intent.putExtra("order_title", sb.toString());
          startActivity(intent);
          // The screen closes so that the payment screen replaces it.
          finish();
        }
      } else if (OrderHttpAction.PREPARE_WRITE_OFF_ORDER_FROM_SALES.equals(event.actionEnum)) {
        confirmButton.setEnabled(true);
        // Both failure kinds clear couponUsable and grey the button through sendErrorMsg. For
        // NOT_ZERO without a body, only the flag and the dialog are reset.
        if (event.eventType == EventStatusEnum.FAIL.ordinal()) {
          couponUsable = false;
          if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
          }
          sendErrorMsg();
          ToastUtils.showToast(this, R.string.create_order_fail);
        } else if (event.eventType == EventStatusEnum.NOT_ZERO.ordinal()) {
          couponUsable = false;
          if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
          }
          if (null != event.obj) {
            sendErrorMsg();
            JSONObject jsonObject = JSONObject.parseObject((String) event.obj);
            if (jsonObject != null && jsonObject.containsKey("errmsg")) {
              ToastUtils.showToast(this, jsonObject.getString("errmsg"));
            } else {
              ToastUtils.showToast(this, R.string.create_order_fail);
            }
          }
        } else if (event.eventType == EventStatusEnum.SUCCESS.ordinal()
            && event.obj != null) {
          if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
          }

          JSONObject jsonObject = JSONObject.parseObject((String) event.obj);
          // A response without couponUseFlag keeps the previous verdict.
          if (jsonObject.containsKey("couponUseFlag")) {
            couponUsable = jsonObject.getBoolean("couponUseFlag");
          }

          // An accepted price reaches the button through the handler; a refused coupon greys the
          // button and shows a hint instead.
          if (couponUsable) {
            payment = jsonObject.getDoubleValue("payment");
            message = priceHandler.obtainMessage();
            message.what = MSG_PRICE_UPDATE;
            message.obj = payment;
            priceHandler.sendMessage(message);
          } else {
            sendErrorMsg();
            ToastUtils.showToast(mContext, R.string.coupon_can_not_apply_to_verify);
          }
        } else if (event.eventType == EventStatusEnum.ERROR.ordinal()) {
          // An ERROR event only clears the flag; the loading dialog and the button are left as
          // they are.
          couponUsable = false;
        }
      }
    }
    return true;
  }

  @Override
  protected void onStop() {
    super.onStop();
    // A stopped screen drops its loading dialog; later responses find null and skip dismissing it.
    if (loadingDialog != null) {
      loadingDialog.dismiss();
      loadingDialog = null;
    }
  }

  /**
   * Resets the stored price to 0 and posts -1, which refreshConfirmButton treats as no valid
   * price.
   */
  public void sendErrorMsg() {
    payment = 0.00f;
    Message message = priceHandler.obtainMessage();
    message.what = MSG_PRICE_UPDATE;
    message.obj = -1.0;
    priceHandler.sendMessage(message);
  }

  /**
   * A negative amount restores the grey default label. Zero or more highlights the button and
   * fills payTotalHint with the formatted amount. A NumberFormatException from formatting resets
   * the total to 0.0, greys the button and shows the non-price hint.
   */
  private void refreshConfirmButton(double payment) {
    try {
      if (payment < 0) {
        confirmButton.setText(R.string.confirm_verify);
        confirmButton.setBackgroundColor(resources.getColor(R.color.grey));
      } else {
        confirmButton.setBackgroundColor(resources.getColor(R.color.dominant_color));
        String text = String.format(payTotalHint, CommonUtils
            .formatDecimal(payment));
        confirmButton.setText(text);
      }
    } catch (NumberFormatException exp) {
      orderTotalEdit.setText("0.0");
      confirmButton.setText(R.string.confirm_verify);
      confirmButton.setBackgroundColor(resources.getColor(R.color.grey));
      ToastUtils.showToast(mContext, R.string.non_price_hint);
    }
  }

  /**
   * Holds the activity weakly so queued messages do not keep it alive, and a message that arrives
   * after the activity is collected is dropped. Built without a Looper argument, the handler uses
   * the looper of the thread that constructs it.
   */
  private static class PriceHandler extends Handler {
    private WeakReference<ConfirmVerifyCouponActivity> activityRef;

    /**
     * Handler使用弱引用避免Handler泄露
     */
    public PriceHandler(ConfirmVerifyCouponActivity activity) {
      super();
      this.activityRef = new WeakReference<ConfirmVerifyCouponActivity>(activity);
    }

    @Override
    public void handleMessage(Message msg) {
      super.handleMessage(msg);
      if (null != activityRef.get()) {
        switch (msg.what) {
          case MSG_PRICE_UPDATE:
            // Both senders put a boxed Double here, so the cast unboxes it.
            double payment = (double) msg.obj;
            activityRef.get().refreshConfirmButton(payment);
            break;
          default:
            break;
        }
      }
    }
  }
}
