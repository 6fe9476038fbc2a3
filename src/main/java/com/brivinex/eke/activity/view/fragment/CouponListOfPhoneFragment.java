/*
 * Looks up a customer by phone number and shows their profile plus a paged list of their coupons,
 * from which one can be picked for write-off. Every search, pull-to-refresh or auto-load goes
 * through requestCustomerCoupons, which sends one HTTP request. The reply arrives as an event in
 * onReceiveHttpResponseEvent, which stores customerInfo and hands a Message to CouponListHandler.
 * That handler then calls showCustomerAndCoupons to render the result. pageIndex and couponList
 * are shared across these steps: setting pageIndex to 0 before a request makes the next render
 * replace the list instead of appending to it.
 */
package com.brivinex.eke.activity.view.fragment;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.brivinex.eke.activity.app.GuideAppLike;
import com.brivinex.eke.activity.common.util.CommonUtils;
import com.brivinex.eke.activity.http.OrderHttpAction;
import com.brivinex.eke.activity.model.vo.Coupon;
import com.brivinex.eke.activity.model.vo.CouponPromotionVo;
import com.brivinex.eke.activity.model.vo.CustomerCouponVo;
import com.brivinex.eke.activity.model.vo.CustomerOfCouponInfo;
import com.fennonix.lib.manager.common.utils.DateUtils;
import com.fennonix.lib.manager.mq.EventStatusEnum;
import com.fennonix.lib.manager.mq.HttpResponseEventMessage;
import com.fennonix.lib.manager.view.fragment.BaseTitleHttpEventDispatchMultiFragment;
import com.cyvemex.activity.R;
import com.ycdyng.refreshnestedlayout.RefreshNestedListViewLayout;
import com.ycdyng.refreshnestedlayout.kernel.RefreshListView;
import com.ycdyng.refreshnestedlayout.kernel.RefreshNestedLayout;
import com.ycdyng.refreshnestedlayout.widget.a.c;
import com.ycdyng.refreshnestedlayout.widget.a.f;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 优惠券列表。(有客户信息)
 */
public class CouponListOfPhoneFragment extends BaseTitleHttpEventDispatchMultiFragment<GuideAppLike> {

    private TextView customerInfoView, levelInfoView, scoreInfoView, searchTextView, emptyContentView;
    private View customerInfoLayout, dividerView;
    private EditText phoneEditText;
    /**
     * Number searched for; it is seeded from the "phone" argument and replaced by each accepted
     * search input.
     */
    private String phone;

    private RefreshNestedListViewLayout refreshLayout; // 下拉刷新布局
    /**
     * Counts the pages rendered so far. It is advanced only in showCustomerAndCoupons after a page
     * with data, and multiplied by the page size to form the request offset.
     */
    private int pageIndex = 0; // 列表数据分页索引

    private List<CouponPromotionVo> couponList = new ArrayList<>(); // 优惠券数据列表
    private f<CouponPromotionVo> couponAdapter; // 优惠券信息列表

    /**
     * Latest parsed customer record, shared by the HTTP callback, the renderer and the item click
     * that forwards it. A failed first-page request sets it to null, which makes the renderer show
     * the no-customer hint.
     */
    private CustomerOfCouponInfo customerInfo;

    private static final int MSG_QUERY_RESULT = 1;

    private CouponListHandler handler;

    /**
     * Moves rendering from the event callback onto the thread whose Looper this handler was
     * created on, and holds the fragment only weakly so a queued message does not keep it alive.
     */
    private static class CouponListHandler extends Handler {
        private WeakReference<CouponListOfPhoneFragment> fragmentRef;

        public CouponListHandler(CouponListOfPhoneFragment fragment) {
            this.fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            // Drops the message once the fragment has been collected.
            if (fragmentRef != null && fragmentRef.get() != null) {
                switch (msg.what) {
                    case MSG_QUERY_RESULT:
                        fragmentRef.get().showCustomerAndCoupons(msg);
                        break;
                    default:
                        break;
                }
            }
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_coupon_list_of_phone;
    }

    @Override
    protected void initData() {
        // Created before any request is sent, because onReceiveHttpResponseEvent obtains its
        // messages from this handler.
        handler = new CouponListHandler(this);
        Bundle bundle = getArguments();
        if (bundle != null && bundle.containsKey("phone")) {
            phone = bundle.getString("phone");
        }
    }

    @Override
    protected void initViews() {
        refreshLayout = (RefreshNestedListViewLayout) findViewById(R.id.refresh_list_view);
        // The customer info layout is added as a list header, so list positions are offset by the
        // header count in the item click handler.
        final View customerInfoHeaderView = View.inflate(context, R.layout.custom_info_of_coupon_layout, null);
        ((RefreshListView) refreshLayout.getRefreshableView()).addHeaderView(customerInfoHeaderView);

        phoneEditText = (EditText) findViewById(R.id.custom_phone_edit_text);
        customerInfoView = (TextView) findViewById(R.id.custom_info_text_view);
        levelInfoView = (TextView) findViewById(R.id.custom_level_info_text_view);
        scoreInfoView = (TextView) findViewById(R.id.custom_score_info_text_view);
        searchTextView = (TextView) findViewById(R.id.search_text_view);
        emptyContentView = (TextView) findViewById(R.id.empty_content_tv);
        customerInfoLayout = findViewById(R.id.customer_info_linear_layout);
        dividerView = findViewById(R.id.line_view);
    }

    @Override
    protected void initListeners() {
        titleTextView.setText(R.string.verify_coupons);
        phoneEditText.setText(phone);

        searchTextView.setOnClickListener(this);
        refreshLayout.setOnRefreshListener(new RefreshNestedLayout.b() {
            @Override
            public void a() {
                // A refresh restarts from the first page, so the next render clears the old list
                // first.
                pageIndex = 0;
                requestCustomerCoupons();
            }
        });
        refreshLayout.setOnAutoLoadListener(new RefreshNestedLayout.a_2() {
            @Override
            public void a() {
                // Auto-load keeps pageIndex, so the request asks for the next page and the result
                // is appended.
                requestCustomerCoupons();
            }
        });

        couponAdapter = new f<CouponPromotionVo>(context, R.layout.coupon_item_info_cart_layout, couponList) {

            @Override
			protected void a(int positionOfList, c holder, CouponPromotionVo data) {
				// Binds one coupon row from the Coupon and CustomerCoupon parts of the item.
				Coupon coupon = data.getCoupon();
				String startTime = DateUtils.formatDate(coupon.getStartTime());
				String endTime = DateUtils.formatDate(coupon.getEndTime());
				StringBuilder stringBuilder = new StringBuilder();
				stringBuilder.append("优惠券名：").append(coupon.getCouponName());
				stringBuilder.append("\n有效期：").append(startTime).append(" - ").append(endTime);
				stringBuilder.append("\n使用限制：").append(coupon.getCouponDescription());
				holder.a(R.id.card_detail_text_view, stringBuilder);
				if (coupon.getCouponType() == 2) {// 赠品券
					holder.a(R.id.card_title_text_view, CouponListOfPhoneFragment.this.getString(R.string.coupon_present));
					String cardUse;
					// With no order limit, a present coupon shows no condition line: the content
					// view is hidden and its text is set to empty.
					if (coupon.getOrderLimitValue() <= 0) {
						cardUse = "";
						holder.b().findViewById(R.id.card_content_text_view).setVisibility(View.GONE);
					} else {
						cardUse = String.format(context.getString(R.string.coupon_present_content), String.valueOf(coupon.getOrderLimitValue()));
					}
					holder.a(R.id.card_content_text_view, cardUse);
				} else {// 现金券/折扣券
					String cardTitle;
					// Type 0 uses the coupon_title format, and any other non-2 type uses
					// coupon_cash_content; both are filled with the coupon value as text.
					if (coupon.getCouponType() == 0) {
						cardTitle = String.format(context.getString(R.string.coupon_title), String.valueOf(coupon.getCouponValue()));
					} else {
						cardTitle = String.format(context.getString(R.string.coupon_cash_content), String.valueOf(coupon.getCouponValue()));
					}
					holder.a(R.id.card_title_text_view, cardTitle);
					String cardUse = String.format(context.getString(R.string.coupon_content), String.valueOf(coupon.getOrderLimitValue()));
					// Restores visibility, because a reused row may have had this view hidden by
					// the type-2 branch.
					holder.b().findViewById(R.id.card_content_text_view).setVisibility(View.VISIBLE);
					holder.a(R.id.card_content_text_view, cardUse);
				}
				CustomerCouponVo customerCoupon = data.getCustomerCoupon();
				// Prefers the coupon code and falls back to the bar code only when the code is
				// null or empty.
				String couponNo = TextUtils.isEmpty(customerCoupon.getCouponCode()) ?
						"NO：" + customerCoupon.getBarCode() : "NO：" + customerCoupon.getCouponCode();
				holder.a(R.id.card_no_text_view, couponNo);
			}
        };
        couponAdapter.g(true);
        refreshLayout.setAdapter(couponAdapter);
        refreshLayout.setShowEmptyLayout(false);
        ((RefreshListView) refreshLayout.getRefreshableView()).setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Header views take the first positions, so with one header view, position 1 maps
                // to couponList index 0. A tap on a header gives a negative index and is ignored.
                int index = position - ((RefreshListView) refreshLayout.getRefreshableView()).getHeaderViewsCount();
                if (index >= 0 && index < couponList.size()) {
                    CouponPromotionVo coupon = couponList.get(index);
                    // Opens the write-off screen with the current customer and the chosen coupon,
                    // using request code 0.
                    Intent intent = new Intent(getActivity(), CouponWriteByPhoneFragment.class);
                    intent.putExtra("customer_info", customerInfo);
                    intent.putExtra("data", coupon);
                    startFragmentForResult(intent, 0);
                }
            }
        });
        // First load, using the phone passed in the arguments; it runs after the adapter and
        // listeners are set up.
        requestCustomerCoupons();
        phoneEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean result = false;
                // Only the keyboard search action is handled; returning false for any other action
                // leaves it to default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    String input = phoneEditText.getText().toString().trim();
                    // Accepts any trimmed input of at least 11 characters and does not otherwise
                    // check the content, so "12345678901" passes while a 10-character input gets
                    // the field error.
                    if (!TextUtils.isEmpty(input) && input.length() >= 11) {
                        pageIndex = 0;
                        phone = input;
                        requestCustomerCoupons();
                        result = true;
                    } else {
                        phoneEditText.setError("请输入手机号码");
                    }
                }
                return result;
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_image_view:
                goBack();
                break;
            case R.id.search_text_view:
                // Applies the same validation and page reset as the keyboard search action.
                hideKeyboard();
                String input = phoneEditText.getText().toString().trim();
                if (!TextUtils.isEmpty(input) && input.length() >= 11) {
                    pageIndex = 0;
                    phone = input;
                    requestCustomerCoupons();
                } else {
                    phoneEditText.setError("请输入手机号码");
                }
                break;
            default:
                break;
        }
    }

    @Override
    @Subscribe(priority = 0, sticky = false, threadMode = ThreadMode.POSTING)
    public boolean onReceiveHttpResponseEvent(HttpResponseEventMessage eventMessage) {
        // The base class sees the event first; if it reports the event as handled, nothing here
        // runs.
        if (super.onReceiveHttpResponseEvent(eventMessage)) {
            return true;
        }
        // 手机号码查询客户信息Http请求处理
        if (OrderHttpAction.QUERY_CUSTOMER_INFO_AND_COUPON_PHONE.equals(eventMessage.actionEnum)) {
            dismissProgressDialog();
            // A freshly obtained Message has arg1 0 and obj null. A missing "all" key therefore
            // leaves arg1 0 (more pages expected), and a failed request leaves obj null (nothing
            // appended).
            Message msg = handler.obtainMessage(MSG_QUERY_RESULT);
            if (eventMessage.eventType == EventStatusEnum.SUCCESS.ordinal()) {// 请求成功
                // The success payload is a JSON string whose "customerInfo" object carries both
                // the customer and this page's coupons.
                JSONObject result = JSONObject.parseObject((String) eventMessage.obj);
                if (result.containsKey("all")) {
                    msg.arg1 = result.getBoolean("all") ? 1 : 0;
                }
                customerInfo = JSONObject.parseObject(result.getString("customerInfo"), CustomerOfCouponInfo.class);
                msg.obj = customerInfo;
            } else {
                CommonUtils.showHttpResponseToast(context, eventMessage);
                // A failed later page keeps the existing customer, so the list already shown
                // stays. A failed first page clears it, and the renderer then shows the
                // no-customer hint.
                if (pageIndex == 0) {
                    customerInfo = null;
                }
            }
            // Sent on success and on failure alike, so the list and refresh state are settled in
            // both cases.
            msg.sendToTarget();
        }
        return true;
    }

    /**
     * 优惠券信息列表分页查询。
     */
    private void requestCustomerCoupons() {
        showProgressDialog();
        // Page size 18: pageIndex 2 gives index 36, which asks for items 36 through 53.
        final int LENGTH = 18;
        int index = pageIndex * LENGTH;
        Map<String, String> paramMap = new HashMap<>();
        paramMap.put("token", app.getToken());
        paramMap.put("index", String.valueOf(index));
        paramMap.put("length", String.valueOf(LENGTH));
        paramMap.put("phone", phone);
        sendHttpRequest(paramMap, OrderHttpAction.QUERY_CUSTOMER_INFO_AND_COUPON_PHONE);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (handler != null) {
            // Clears every pending message so that no render runs against a destroyed fragment.
            handler.removeCallbacksAndMessages(null);
        }
        handler = null;
    }

    /**
     * 显示客户信息及优惠券列表
     *
     * @param msg 客户信息和优惠券列表查询结果
     */
    private void showCustomerAndCoupons(Message msg) {
        boolean hasMore = false;
        // Page 0 replaces the list; later pages append to it.
        if (pageIndex == 0) {
            couponList.clear();
        }
        if (msg != null && customerInfo != null) {
            customerInfoLayout.setVisibility(View.VISIBLE);
            // Shows the number as the server returned it, overwriting what was typed.
            phoneEditText.setText(customerInfo.getPhone());

            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append("姓名：").append(customerInfo.getName()).append("\n");
            stringBuilder.append("手机号：").append(customerInfo.getPhone()).append("\n");
            stringBuilder.append("生日：");
            // An empty birthday is shown as "/".
            if (TextUtils.isEmpty(customerInfo.getBirthMonDay())) {
                stringBuilder.append("/");
            } else {
                stringBuilder.append(customerInfo.getBirthMonDay());
            }
            stringBuilder.append("\n");
            stringBuilder.append("年龄：").append(customerInfo.getAge()).append("\n");
            customerInfoView.setText(stringBuilder.toString());

            Resources resources = context.getResources();
            if (customerInfo.isVipAvailable()) {
                levelInfoView.setVisibility(View.VISIBLE);

                StringBuilder levelBuilder = new StringBuilder();
                if (!TextUtils.isEmpty(customerInfo.getVipLevelName())) {
                    levelBuilder.append("等级：").append(customerInfo.getVipLevelName());
                    SpannableStringBuilder spannableStringBuilder =
                            new SpannableStringBuilder(levelBuilder.toString());
                    // Start 3 skips the three-character label, so only the level name is coloured.
                    // For example, the label plus a 4-character name gives length 7 and colours
                    // indices 3 to 6.
                    spannableStringBuilder.setSpan(new ForegroundColorSpan(resources.getColor(R.color.dominant_color)),
                            3, levelBuilder.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                    levelInfoView.setText(spannableStringBuilder);
                } else {
                    levelInfoView.setText("等级：/");
                }
            } else {
                levelInfoView.setVisibility(View.GONE);
            }

            if (customerInfo.isPointAvailable()) {
                StringBuilder scoreBuilder = new StringBuilder();
                if (!TextUtils.isEmpty(customerInfo.getPointName())) {
                    // A missing point name falls back to a fixed unit word. The colour span again
                    // starts after the three-character label and covers the number and the unit.
                    scoreBuilder.append("积分：").append(customerInfo.getPoint()).append(customerInfo.getPointName());
                } else {
                    scoreBuilder.append("积分：").append(customerInfo.getPoint()).append("积分");
                }
                SpannableStringBuilder spannableStringBuilder =
                        new SpannableStringBuilder(scoreBuilder.toString());
                spannableStringBuilder.setSpan(new ForegroundColorSpan(resources.getColor(R.color.dominant_color)), 3,
                        scoreBuilder.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                scoreInfoView.setText(spannableStringBuilder);
                scoreInfoView.setVisibility(View.VISIBLE);
            } else {
                scoreInfoView.setVisibility(View.GONE);
            }

            if (customerInfo.isVipAvailable() || customerInfo.isPointAvailable()) {
                dividerView.setVisibility(View.VISIBLE);
            }

            // Appends and advances pageIndex only when the reply carried data. hasMore is true
            // unless the server marked the list complete with "all" true, which sets arg1 to 1.
            if (msg.obj != null && customerInfo.getCouponPromotionVoList() != null) {
                couponList.addAll(customerInfo.getCouponPromotionVoList());
                ++pageIndex;
                hasMore = msg.arg1 == 0 ? true : false;
            }
            // The empty-coupon hint applies only when a customer was found.
            if (couponList.isEmpty()) {
                emptyContentView.setText(R.string.empty_coupon_of_customer_hint);
                emptyContentView.setVisibility(View.VISIBLE);
            } else {
                emptyContentView.setVisibility(View.GONE);
            }
        } else {
            // With no customer, the info block is hidden and the no-customer hint is shown
            // instead.
            customerInfoLayout.setVisibility(View.GONE);
            emptyContentView.setText(R.string.customer_info_empty_hint);
            emptyContentView.setVisibility(View.VISIBLE);
        }
        couponAdapter.notifyDataSetChanged();
        // hasMore stays false on any path that appended nothing, so auto-load is turned off after
        // a failure or after the last page.
        refreshLayout.setAutoLoadUsable(hasMore);
        // Picks one of three calls on refreshLayout according to the g() and i() checks, passing
        // hasMore to whichever applies.
        if (refreshLayout.g()) {
            refreshLayout.b(hasMore);
        } else if (refreshLayout.i()) {
            refreshLayout.c(hasMore);
        } else {
            refreshLayout.a(hasMore);
        }
    }
}
