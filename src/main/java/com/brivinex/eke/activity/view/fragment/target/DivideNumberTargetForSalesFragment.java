/*
 * Lets the user split one whole target, either a head count or a money amount depending on the
 * setting's scale, across a store's sales consultants, and then either hands the split back to the
 * calling screen or submits it to the server. initData builds one SalesTargetDataVo row per
 * consultant from the passed list, or fetches the list over HTTP and delivers the rows through
 * SalesListHandler to updateSalesList; applyQuotaSales then copies any earlier objectives onto
 * matching rows. Row buttons and input dialogs go through changeRatio, changeTotal or changeMoney,
 * which keep each row's ratio and value in step and refresh the remaining-or-excess hint, while
 * autoDivide shares the total evenly. confirmSplit accepts the split only when the rows add up to
 * totalQuota.
 */
package com.brivinex.eke.activity.view.fragment.target;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.a.a.d;
import com.afollestad.materialdialogs.MaterialDialog;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.brivinex.eke.activity.app.GuideAppLike;
import com.brivinex.eke.activity.common.util.CommonUtils;
import com.brivinex.eke.activity.http.MateHttpAction;
import com.brivinex.eke.activity.http.TargetHttpAction;
import com.brivinex.eke.activity.model.dto.QuotaSaleGroup;
import com.brivinex.eke.activity.model.dto.QuotaSalesInfo;
import com.brivinex.eke.activity.model.vo.QuotaSettingBean;
import com.brivinex.eke.activity.model.vo.Sales;
import com.brivinex.eke.activity.model.vo.SalesTargetDataList;
import com.brivinex.eke.activity.model.vo.SalesTargetDataVo;
import com.fennonix.lib.manager.common.utils.ToastUtils;
import com.fennonix.lib.manager.mq.EventStatusEnum;
import com.fennonix.lib.manager.mq.HttpResponseEventMessage;
import com.fennonix.lib.manager.view.fragment.BaseTitleHttpEventDispatchMultiFragment;
import com.cyvemex.activity.R;

import java.lang.ref.WeakReference;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 按照数字目标为销售顾问分配服务项目目标
 */
public class DivideNumberTargetForSalesFragment extends BaseTitleHttpEventDispatchMultiFragment<GuideAppLike> {

	private static final String TAG = "DivideNumberTargetForSalesFragment";
	/** 销售列表消息 */
	private static final int SALES_LIST_MESSAGE = 0x01;
	/**
	 * Consultants to split among, taken from the "sales_list" argument or from the sales list
	 * response; onClick runs autoDivide only when this is non-empty, so autoDivide can divide by
	 * its size.
	 */
	private List<Sales> salesList;
	private ListView salesListView;
	private TextView autoDivideView, inputConfirmView, saleNumberView, inputUnitView, hintTitleView, hintContentView;
	private TextView headTitleView, inputTitleView;
	private EditText totalInputView;
	/** 确定按钮 */
	private Button nextButton;
	private DecimalFormat decimalFormat;
	private d<SalesTargetDataVo> salesAdapter;
	/** 拆分的设定项 */
	private QuotaSettingBean settingBean;
	/**
	 * Group holding earlier per-consultant objectives and receiving the new ones; initListeners
	 * creates it when no "sub_target_list" argument was given, so confirmSplit can use it without
	 * a null check.
	 */
	private QuotaSaleGroup quotaSaleGroup;
	/**
	 * Rows being edited, one per consultant; its type field is 0 for count mode and 1 for money
	 * mode.
	 */
	private SalesTargetDataList targetDataList;
	/**
	 * Whole amount to split, an int in both modes; it comes from the "data" argument, from every
	 * non-empty edit of the total field, and from autoDivide in count mode. Row edits are blocked
	 * while it is zero or less, which keeps the ratio divisions in changeTotal and changeMoney
	 * away from zero.
	 */
	private int totalQuota;
	private int storeId;
	/**
	 * Carries parsed sales rows from the HTTP event callback to updateSalesList on the thread that
	 * created it in initData.
	 */
	private SalesListHandler salesHandler;
	/** 为0时将拆分结果返回上一页，否则直接提交重新分配 */
	private int quotaType;
	/**
	 * Sent as "quotaItemId" when quotaType is not 0 and the split is submitted directly.
	 */
	private long quotaItemId;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.back_image_view :
				goBack();
				break;
			// Both the confirm link beside the total field and the auto-divide link rerun
			// autoDivide, and only with at least one consultant, since autoDivide divides by the
			// consultant count.
			case R.id.input_confirm_text_view :
			case R.id.auto_divide_text_view :
				if(salesList != null && !salesList.isEmpty()) {
					clearInputFocus();
					autoDivide();
				}
				break;
			case R.id.next_button :
				// 确认按钮
				confirmSplit();
				break;
			default :
				break;
		}
	}

	@Override
	protected void initData() {
		// Two-decimal pattern used to round amounts by formatting them and parsing them back, e.g.
		// 33.333 becomes "33.33" and then 33.33.
		// A fixed locale keeps the decimal point, since the formatted text is parsed back.
		decimalFormat = new DecimalFormat("#.00", DecimalFormatSymbols.getInstance(Locale.US));
		Bundle bundle = getArguments();

		// The row list is created and attached before any argument is read, so later code and the
		// list binding find a non-null list even when there are no arguments.
		targetDataList = new SalesTargetDataList();
		ArrayList<SalesTargetDataVo> salesDataList = new ArrayList<SalesTargetDataVo>();
		targetDataList.setSalesTargetDataVos(salesDataList);
		if (bundle != null) {
			if (bundle.containsKey("sales_list")) {
				salesList = (List<Sales>) bundle.getSerializable("sales_list");
			}
			if (bundle.containsKey("sub_target_setting")) {
				settingBean = bundle.getParcelable("sub_target_setting");
			}
			if (bundle.containsKey("data")) {
				// The total arrives as a String under "data", the same form confirmSplit puts in
				// its result intent.
				totalQuota = Integer.parseInt((String) bundle.get("data"));
			}
			if (bundle.containsKey("sub_target_list")) {
				quotaSaleGroup = bundle.getParcelable("sub_target_list");
			}
			if (bundle.containsKey("type")) {// 类型
				quotaType = (int) bundle.get("type");
			}
			if (bundle.containsKey("quota_item_id")) {
				quotaItemId = (long) bundle.get("quota_item_id");
			}
			if(salesList != null) {
				for (Sales sales : salesList) {
					SalesTargetDataVo salesTargetDataVo = new SalesTargetDataVo();
					salesTargetDataVo.setSaleId(sales.getId());
					salesTargetDataVo.setName(sales.getName());
					// Money-mode rows get an explicit zero money; count-mode rows are left as
					// constructed.
					if (!isCountMode()) {
						salesTargetDataVo.setMoney(0);
					}
					salesDataList.add(salesTargetDataVo);
				}
			}
		}
		// 目标类型（0：人数 1：金额）
		if (isCountMode()) {
			targetDataList.setType(0);
		} else {
			targetDataList.setType((1));
		}

		storeId = app.getStoreId();
		// Created here so its Looper is the one of the thread running initData; the HTTP callback
		// sends its message through it.
		salesHandler = new SalesListHandler(this);

		// Without a passed list the rows are fetched and applyQuotaSales runs later from
		// updateSalesList; with a list, earlier objectives are applied at once. applyQuotaSales
		// checks hintContentView for null before writing the hint.
		if (salesList == null) {
			requestSalesList();
		} else {
			applyQuotaSales();
		}
	}

	/**
	 * 初始化组件
	 */
	@Override
	protected void initViews() {
		salesListView = findView(R.id.sales_list_view);
		View headerView = View.inflate(context, R.layout.divide_sub_target_header, null);
		salesListView.addHeaderView(headerView);

		headTitleView = findView(R.id.head_title_text_view);
		inputTitleView = findView(R.id.input_title_text_view);

		// Total field whose text drives totalQuota through the watcher added in initListeners.
		totalInputView = findView(R.id.total_input_edit_text);
		inputUnitView = findView(R.id.input_unit_text_view);
		saleNumberView = findView(R.id.sale_number_text_view);
		autoDivideView = findView(R.id.auto_divide_text_view);
		hintContentView = findView(R.id.hint_content_text_view);
		hintTitleView = findView(R.id.hint_title_text_view);
		inputConfirmView = findView(R.id.input_confirm_text_view);

		nextButton = findView(R.id.next_button);
	}

	/**
	 * 初始化监听器
	 */
	@Override
	protected void initListeners() {
		autoDivideView.setOnClickListener(this);
		inputConfirmView.setOnClickListener(this);
		nextButton.setOnClickListener(this);

		// Relies on targetDataList from initData. The overridden a(...) fills one row from item:
		// the ratio in the first field, and the head count or money in the second depending on the
		// mode. Every edit path in it checks totalQuota first and shows a toast naming the setting
		// instead of editing when it is zero or less.
		salesAdapter = new d<SalesTargetDataVo>(context, R.layout.divide_sales_target_item_views, targetDataList.getSalesTargetDataVos()) {
			@Override
			protected void a(int position, final com.a.a.a_2 holder, final SalesTargetDataVo item) {
				holder.a(R.id.sale_name_text_view, item.getName());
				final TextView firstInputView = holder.a(R.id.first_input_text_view);
				final TextView secondInputView = holder.a(R.id.second_input_text_view);

				firstInputView.setText(String.valueOf(item.getRatio()));
				if (isCountMode()) {
					secondInputView.setText(String.valueOf(item.getTotal()));
				} else {
					secondInputView.setText(String.valueOf(item.getMoney()));
				}

				// Tapping a field opens a dialog prefilled with its current text; true edits the
				// ratio, false edits the count or money.
				firstInputView.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						if(totalQuota <= 0) {
							ToastUtils.showToast(context, "请设置" + settingBean.getSettingName());
						} else {
							TextView editView = (TextView) v;
							showInputDialog(item, true, editView.getText().toString().trim());
						}
					}
				});

				secondInputView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if(totalQuota <= 0) {
							ToastUtils.showToast(context, "请设置" + settingBean.getSettingName());
						} else {
							TextView editText = (TextView) v;
							showInputDialog(item, false, editText.getText().toString().trim());
						}
					}
				});

				// Minus on the ratio only acts above 0, so this button never takes a ratio below
				// zero.
				holder.a(R.id.first_less_image_view).setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (item.getRatio() > 0) {
							if(totalQuota <= 0) {
								ToastUtils.showToast(context, "请设置" + settingBean.getSettingName());
							} else {
								changeRatio(item, item.getRatio() - 1);
							}
						}
					}
				});

				// Plus on the ratio has no upper cap here; changeRatio recomputes the row and the
				// hint reports any excess.
				holder.a(R.id.first_more_image_view).setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if(totalQuota <= 0) {
							ToastUtils.showToast(context, "请设置" + settingBean.getSettingName());
						} else {
							changeRatio(item, item.getRatio() + 1);
						}
					}
				});

				// Minus on the second value steps by one unit and is skipped when the count or
				// money is already zero or below.
				holder.a(R.id.second_less_image_view).setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						if(totalQuota <= 0) {
							ToastUtils.showToast(context, "请设置" + settingBean.getSettingName());
						} else {
							if (isCountMode()) {
								if (item.getTotal() > 0) {
									changeTotal(item, item.getTotal() - 1);
								}
							} else {
								if (item.getMoney() <= 0) {
									return;
								}
								changeMoney(item, item.getMoney() - 1.0);
							}
						}
					}
				});

				holder.a(R.id.second_more_image_view).setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						if(totalQuota <= 0) {
							ToastUtils.showToast(context, "请设置" + settingBean.getSettingName());
						} else {
							if (isCountMode()) {
								changeTotal(item, item.getTotal() + 1);
							} else {
								changeMoney(item, item.getMoney() + 1.0);
							}
						}
					}
				});
			}
		};

		salesListView.setAdapter(salesAdapter);

		// settingBean must come from the "sub_target_setting" argument, since titles, units and
		// the mode all read it without a null check.
		String settingName = settingBean.getSettingName();
		String stepTitle = "第1步：设置" + settingName;
		// 单位
		String unit = settingBean.getUnit();
		// 总的单位
		String saleNumberUnit = settingBean.getUnit();
		String divideTitle = settingName + "拆分";

		// A missing group is created so confirmSplit can store results into it; the name and code
		// are set on both new and passed groups.
		if (quotaSaleGroup == null) {
			quotaSaleGroup = new QuotaSaleGroup();
		}
		quotaSaleGroup.setItemName(settingName);
		quotaSaleGroup.setSettingCode(settingBean.getSettingCode());

		titleTextView.setText(divideTitle);
		headTitleView.setText(stepTitle);
		inputTitleView.setText(settingName);
		inputUnitView.setText(unit);
		saleNumberView.setText(saleNumberUnit);

		// 判断是金额还是总数
		StringBuilder saleNumberUnitBuilder = new StringBuilder();
		// A scale above 1 labels the value column as an amount, otherwise as a count, followed by
		// the unit in parentheses; this text replaces the plain unit set just above.
		if (settingBean.getScale() > 1) {
			saleNumberUnitBuilder.append("金额");
		} else {
			saleNumberUnitBuilder.append("数");
		}
		saleNumberUnitBuilder.append("(").append(unit).append(")");
		saleNumberView.setText(saleNumberUnitBuilder.toString());

		// Digits only, which keeps the watcher's Integer.parseInt on plain integers.
		totalInputView.setInputType(InputType.TYPE_CLASS_NUMBER);
		// With a preset total the field is filled, and with no rows yet the hint shows the whole
		// total as unassigned.
		if (totalQuota != 0) {
			totalInputView.setText(String.valueOf(totalQuota));
			if (targetDataList.getSalesTargetDataVos() == null || targetDataList.getSalesTargetDataVos().isEmpty()) {
				hintContentView.setText(String.valueOf(totalQuota));
			}
		}

		totalInputView.addTextChangedListener(new TextWatcher() {

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Empty text leaves totalQuota at its last value instead of resetting it; rows are
				// not recomputed here, only by a later row edit or autoDivide.
				String inputText = totalInputView.getText().toString().trim();
				if (!TextUtils.isEmpty(inputText)) {
					totalQuota = Integer.parseInt(inputText);
				}

			}
		});
	}

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_divide_number_target_for_sales;
	}

	/**
	 * Scale 0 means head-count mode; any other scale uses the money fields. initData, the row
	 * binding and every change path branch on this.
	 */
	private boolean isCountMode() {
		return settingBean.getScale() == 0;
	}

	/**
	 * 改变占比
	 *
	 * @param salesTargetDataVo 销售目标数据
	 * @param ratio 比例值
	 */
	private void changeRatio(SalesTargetDataVo salesTargetDataVo, int ratio) {
		// Returns without refreshing when the row is null or its ratio already equals ratio.
		if (salesTargetDataVo == null || salesTargetDataVo.getRatio() == ratio) {
			return;
		}
		StringBuilder builder = new StringBuilder();
		boolean isCount = isCountMode();
		salesTargetDataVo.setRatio(ratio);
		if (isCount) {
			// Count mode truncates: with totalQuota 10 and ratio 25 the row gets (int)(10 * 0.25)
			// = 2 people.
			salesTargetDataVo.setTotal((int) (totalQuota * (ratio / 100f)));
			int sum = 0;
			List<SalesTargetDataVo> targetDataVos = targetDataList.getSalesTargetDataVos();
			if (targetDataVos != null) {
				for (SalesTargetDataVo targetDataVo : targetDataVos) {
					sum += targetDataVo.getTotal();
				}
			}
			// The hint shows the distance from the total either way; a sum above totalQuota
			// selects the over-allocated title, anything else, including an exact match, the
			// not-fully-allocated title.
			builder.append(Math.abs(sum - totalQuota)).append("人");

			if (sum > totalQuota) {
				hintTitleView.setText(R.string.beyond_all_by_divide);
			} else {
				hintTitleView.setText(R.string.divide_not_all);
			}
			hintContentView.setText(builder);
		} else {
			// Money mode keeps the fraction: totalQuota 250 and ratio 33 give 82.5.
			salesTargetDataVo.setMoney(totalQuota * (double) ratio / 100f);
			double sum = 0;
			List<SalesTargetDataVo> targetDataVos = targetDataList.getSalesTargetDataVos();
			if (targetDataVos != null) {
				for (SalesTargetDataVo targetDataVo : targetDataVos) {
					sum += targetDataVo.getMoney();
				}
			}

			double value = sum - totalQuota;
			// The difference is rounded to two places before display, and zero or below counts as
			// not fully allocated; a sum of 90 against 100 gives -10.0, shown as 10.0元 under the
			// not-fully-allocated title.
			double result = Double.valueOf(decimalFormat.format(value));
			builder.append(Math.abs(result)).append("元");

			if (result <= 0) {
				hintTitleView.setText(R.string.divide_not_all);
			} else {
				hintTitleView.setText(R.string.beyond_all_by_divide);
			}
			hintContentView.setText(builder);
		}

		salesAdapter.notifyDataSetChanged();
	}

	/**
	 * 改变总计
	 *
	 * @param salesTargetDataVo 销售目标数据
	 * @param total 目标总计
	 */
	private void changeTotal(SalesTargetDataVo salesTargetDataVo, int total) {
		if (salesTargetDataVo == null || salesTargetDataVo.getTotal() == total) {
			return;
		}
		salesTargetDataVo.setTotal(total);
		// The ratio is derived and truncated: 3 of a totalQuota of 10 gives (int)(0.3 * 100) = 30.
		// Callers only reach here while totalQuota is above zero.
		salesTargetDataVo.setRatio((int) ((double) total / totalQuota * 100));

		StringBuilder builder = new StringBuilder();
		int sum = 0;
		List<SalesTargetDataVo> targetDataVos = targetDataList.getSalesTargetDataVos();
		if (targetDataVos != null) {
			for (SalesTargetDataVo targetDataVo : targetDataVos) {
				sum += targetDataVo.getTotal();
			}
		}

		// Reports the remaining or excess head count as an absolute value, with the same title
		// rule as changeRatio.
		builder.append(Math.abs(totalQuota - sum)).append("人");

		hintContentView.setText(builder);

		if (sum > totalQuota) {
			hintTitleView.setText(R.string.beyond_all_by_divide);
		} else {
			hintTitleView.setText(R.string.divide_not_all);
		}

		salesAdapter.notifyDataSetChanged();
	}

	/**
	 * 改变金额
	 *
	 * @param salesTargetDataVo 销售目标数据
	 * @param money 金额
	 */
	private void changeMoney(SalesTargetDataVo salesTargetDataVo, double money) {
		// Runs its refresh even when money equals the current value; callers pass a non-null row
		// from the list binding.
		StringBuilder builder = new StringBuilder();
		salesTargetDataVo.setMoney(money);
		// Ratio truncates: 50 of a totalQuota of 200 gives (int)(0.25 * 100) = 25.
		salesTargetDataVo.setRatio((int) (money / totalQuota * 100));
		double sum = 0;
		List<SalesTargetDataVo> targetDataVos = targetDataList.getSalesTargetDataVos();
		if (targetDataVos != null) {
			for (SalesTargetDataVo targetDataVo : targetDataVos) {
				sum += targetDataVo.getMoney();
			}
		}
		double value = sum - totalQuota;
		// Same two-place rounding and title rule as the money branch of changeRatio.
		double result = Double.valueOf(decimalFormat.format(value));

		builder.append(Math.abs(result)).append("元");

		hintContentView.setText(builder);

		if (result <= 0) {
			hintTitleView.setText(R.string.divide_not_all);
		} else {
			hintTitleView.setText(R.string.beyond_all_by_divide);
		}

		salesAdapter.notifyDataSetChanged();
	}

	/**
	 * 自动拆分
	 */
	private void autoDivide() {
		// Reads the total from the field rather than from totalQuota, and does nothing when the
		// field is empty.
		int allCount = salesList.size();
		String inputText = totalInputView.getText().toString().trim();
		if (TextUtils.isEmpty(inputText)) {
			return;
		}

		int total = 0;
		int firstTotal = 0, restTotal = 0;
		double firstMoney = 0, restMoney = 0, money = 0;
		int firstRatio = 0, restRatio = 0;
		if (isCountMode()) {
			// Count example: 10 people over 3 consultants gives 3 each (30%), and the current
			// user's row gets 10 - 9 + 3 = 4 (40%), so the shares add up to the total.
			total = Integer.parseInt(inputText);
			// Only count mode writes the parsed total back to totalQuota here; money mode keeps
			// the value the text watcher stored.
			totalQuota = total;
			targetDataList.setTotal(totalQuota);
			firstTotal = total / allCount;
			firstRatio = (int) (100.0 * firstTotal / total);
			restTotal = total - firstTotal * allCount + firstTotal;
			restRatio = (int) (100.0 * restTotal / total);
		} else {
			money = Double.valueOf(inputText);
			money = Double.valueOf(decimalFormat.format(money));
			if (money <= 0) {
				ToastUtils.showToast(context, "");
				return;
			}
			targetDataList.setMoney(money);
			// Money example: 100 over 3 consultants floors 33.333... to 33.33 each, and the
			// current user's row gets 100 - 99.99 + 33.33, rounded to 33.34; both ratios truncate
			// to 33.
			BigDecimal bigDecimal = new BigDecimal(money / allCount);
			bigDecimal = bigDecimal.setScale(2, RoundingMode.FLOOR);
			firstMoney = bigDecimal.doubleValue();
			restMoney = money - firstMoney * allCount + firstMoney;
			restMoney = Double.valueOf(decimalFormat.format(restMoney));
			firstRatio = (int) ((firstMoney / money) * 100);
			restRatio = (int) ((restMoney / money) * 100);
		}

		List<SalesTargetDataVo> targetDataVos = targetDataList.getSalesTargetDataVos();
		if (targetDataVos != null) {
			for (SalesTargetDataVo targetDataVo : targetDataVos) {
				// 目标数量
				targetDataVo.setTotal(firstTotal);
				targetDataVo.setMoney(firstMoney);
				targetDataVo.setRatio(firstRatio);
				// Every row gets the even share first, then the row whose id matches the logged-in
				// consultant gets the remainder; rows store both total and money, with the field
				// the mode does not use left at zero.
				if (app.getSalesId() == targetDataVo.getSaleId()) {
					targetDataVo.setTotal(restTotal);
					targetDataVo.setMoney(restMoney);
					targetDataVo.setRatio(restRatio);
				}
			}
		}
		salesAdapter.notifyDataSetChanged();

		// The hint is reset to zero remaining because the shares were built to add up to the
		// total.
		String result = "0" + settingBean.getUnit();
		hintTitleView.setText(R.string.divide_not_all);
		hintContentView.setText(result);
	}

	/**
	 * 已经分配的销售
	 */
	private void applyQuotaSales() {
		// Copies earlier per-consultant objectives onto rows with the same sales id; with no
		// earlier objectives it returns and leaves rows untouched.
		if (quotaSaleGroup == null || quotaSaleGroup.getQuotaSales() == null) {
			return;
		}
		List<QuotaSalesInfo> quotaSalesList = quotaSaleGroup.getQuotaSales();
		if (quotaSalesList.isEmpty()) {
			return;
		}
		// A later entry with the same sales id overwrites an earlier one.
		HashMap<Long, Double> salesMap = new HashMap<Long, Double>();
		for (QuotaSalesInfo quotaSales : quotaSalesList) {
			salesMap.put(quotaSales.getSalesId(), quotaSales.getObjective());
		}
		List<SalesTargetDataVo> list = targetDataList.getSalesTargetDataVos();
		if (list != null && !list.isEmpty()) {
			for (SalesTargetDataVo salesTargetData : list) {
				if (salesMap.containsKey(salesTargetData.getSaleId())) {
					double objective = salesMap.get(salesTargetData.getSaleId());
					// Count mode truncates the objective to an int; ratios truncate too, so 2 of a
					// total of 3 shows 66.
					if (isCountMode()) {
						salesTargetData.setTotal((int) objective);
					} else {
						salesTargetData.setMoney(objective);
					}

					salesTargetData.setRatio((int) (objective / totalQuota * 100));
				}
			}
			// Shows zero remaining without summing the restored objectives.
			if (hintContentView != null) {
				String rest = "0" + settingBean.getUnit();
				hintContentView.setText(rest);
			}
		}
	}

	/**
	 * 确认拆分
	 */
	private void confirmSplit() {
		// 如果原分配列表为null，新建一个
		if(quotaSaleGroup.getQuotaSales() == null) {
			ArrayList<QuotaSalesInfo> quotaSalesList = new ArrayList<QuotaSalesInfo>();
			quotaSaleGroup.setQuotaSales(quotaSalesList);
		}
		// The group's previous entries are dropped, so its list ends up with exactly one entry per
		// row, even when the split is rejected below.
		List<QuotaSalesInfo> shopLists = quotaSaleGroup.getQuotaSales();
		// 首先清空原有数据
		shopLists.clear();

		// 目标总数
		double totalWhole = 0;
		// Each row becomes one QuotaSalesInfo with its count or money as objective, while
		// totalWhole adds them up.
		List<SalesTargetDataVo> targetDataList = this.targetDataList.getSalesTargetDataVos();
		if (targetDataList != null) {
			for (SalesTargetDataVo targetData : targetDataList) {
				QuotaSalesInfo quotaSales = new QuotaSalesInfo();
				quotaSales.setSalesId(targetData.getSaleId());
				if (isCountMode()) {
					totalWhole = totalWhole + targetData.getTotal();
					quotaSales.setObjective(targetData.getTotal());
				} else {
					totalWhole = totalWhole + targetData.getMoney();
					quotaSales.setObjective(targetData.getMoney());
				}

				shopLists.add(quotaSales);
			}
			if (!isCountMode()) {
				// Money totals are rounded half-up to two places and then cut to a whole number by
				// intValue, so rows adding to 99.99 against a total of 100 compare as 99 and are
				// reported as 1 short.
				BigDecimal bigDecimal = new BigDecimal(totalWhole);
				bigDecimal = bigDecimal.setScale(2, BigDecimal.ROUND_HALF_UP);
				totalWhole = bigDecimal.intValue();
			}
		}
		// 判断已分配的总数是否超出
		if (totalWhole > totalQuota) {
			String rest = context.getString(R.string.beyond_all_by_divide) + (int) (totalWhole - totalQuota) + settingBean.getUnit();
			ToastUtils.showToast(context, rest);
		} else if (totalWhole < totalQuota) {// 小于总数，尚未分配完
			String rest = context.getString(R.string.divide_not_all) + (int) (totalQuota - totalWhole) + settingBean.getUnit();
			ToastUtils.showToast(context, rest);
		} else {
			// Type 0 returns the group, the total as a String and the setting under the keys
			// initData reads; any other type posts the entries as JSON and waits for the reassign
			// response.
			if(quotaType == 0) {
				// 将拆分结果返回上一页
				String newTotal = String.valueOf(totalQuota);
				Intent intent = new Intent();
				intent.putExtra("sub_target_list", quotaSaleGroup);
				intent.putExtra("data", newTotal);
				intent.putExtra("sub_target_setting", (Parcelable) settingBean);
				setResult(Activity.RESULT_OK, intent);
				goBack();
			} else {
				// 直接提交
				submitReassign(JSONObject.toJSONString(shopLists));
			}
		}
	}

	/**
	 * 获取销售数据
	 */
	private void requestSalesList() {
		// Asks for the store's consultants from index 0 with length 128; the reply arrives in
		// onReceiveHttpResponseEvent.
		showProgressDialog();
		Map<String, String> param = new HashMap<String, String>();
		param.put("token", app.getToken());
		param.put("storeId", String.valueOf(storeId));
		param.put("index","0");
		param.put("length","128");
		sendHttpRequest(param, MateHttpAction.GET_SALES_LIST_OF_STORE);
	}

	@Subscribe(priority = 0, sticky = false, threadMode = ThreadMode.POSTING)
	@Override
	public boolean onReceiveHttpResponseEvent(HttpResponseEventMessage msg) {
		// The base class gets the event first; only when it returns false are this screen's two
		// actions handled. The method returns true in every case.
		if (!super.onReceiveHttpResponseEvent(msg)) {
			if (MateHttpAction.GET_SALES_LIST_OF_STORE.equals(msg.actionEnum)) {
				dismissProgressDialog();
				if (msg.eventType == EventStatusEnum.SUCCESS.ordinal()) {
					// Rows are built here on the posting thread and handed to salesHandler, so the
					// row list itself is changed in updateSalesList on the handler's thread.
					JSONObject jsonObject = JSONObject.parseObject((String) msg.obj);
					Message message = salesHandler.obtainMessage(SALES_LIST_MESSAGE);
					if (jsonObject != null) {
						// 销售列表
						if (jsonObject.containsKey("salesList")) {
							List<Sales> sales = JSONArray.parseArray(jsonObject.getString("salesList"), Sales.class);
							if (sales != null) {
								List<SalesTargetDataVo> sale = new ArrayList<SalesTargetDataVo>();
								this.salesList = sales;
								long salesId = app.getSalesId();
								for (Sales sales2 : salesList) {
									SalesTargetDataVo saleslist = new SalesTargetDataVo();
									// 销售顾问的id
									saleslist.setSaleId(sales2.getId());
									// The logged-in consultant's own row is marked with a suffix;
									// the same id picks who takes the remainder in autoDivide.
									if (salesId == sales2.getId()) {
										// 销售顾问的姓名
										saleslist.setName(sales2.getName() + " (自己)");
									} else {
										saleslist.setName(sales2.getName());
									}
									sale.add(saleslist);
								}
								message.obj = sale;
							}
						}
						if (jsonObject.containsKey("all")) {
							message.arg1 = jsonObject.getBoolean("all") ? 1 : 0;
						}
						// The message is sent whenever the body parses, even without "salesList";
						// obj is then null and updateSalesList returns early.
						salesHandler.sendMessage(message);
					}

				} else {
					CommonUtils.showHttpResponseToast(context, msg);
				}
			} else if (TargetHttpAction.RE_ASSIGN_OBJECT.equals(msg.actionEnum)) {
				dismissProgressDialog();
				// A successful reassign reports OK with an empty intent and closes the screen.
				if (msg.eventType == EventStatusEnum.SUCCESS.ordinal()) {
					ToastUtils.showToast(context, "重新分配成功");
					setResult(Activity.RESULT_OK, new Intent());
					goBack();
				} else {
					CommonUtils.showHttpResponseToast(context, msg);
				}
			}
		}
		return true;
	}

	private void updateSalesList(Message message){
		if(message == null || message.obj == null) {
			return;
		}
		// The list object created in initData is kept and refilled rather than replaced, then
		// earlier objectives are applied to the new rows.
		ArrayList<SalesTargetDataVo> salesTargetDataVos = (ArrayList<SalesTargetDataVo>) message.obj;
		if(salesTargetDataVos != null) {
			targetDataList.getSalesTargetDataVos().clear();
			targetDataList.getSalesTargetDataVos().addAll(salesTargetDataVos);
			applyQuotaSales();
		}
		salesAdapter.notifyDataSetChanged();
	}

	/**
	 * 提交重新分配
	 *
	 * @param quotaSalesJson 分配列表的JSON
	 */
	private void submitReassign(String quotaSalesJson) {
		// Sends quotaItemId and the entries as JSON; the outcome is handled under RE_ASSIGN_OBJECT
		// in onReceiveHttpResponseEvent.
		showProgressDialog();
		Map<String, String> param = new HashMap<String, String>();
		param.put("token", app.getToken());
		param.put("quotaItemId", String.valueOf(quotaItemId));
		param.put("quotaSales", quotaSalesJson);
		sendHttpRequest(param, TargetHttpAction.RE_ASSIGN_OBJECT);
	}

	/**
	 * 展示输入框
	 *
	 * @param salesTargetData 销售目标数据
	 * @param isRatio
	 *            是否是占比
	 * @param defaultText 输入框的默认内容
	 */
	private void showInputDialog(final SalesTargetDataVo salesTargetData, final boolean isRatio, String defaultText) {
		// Ratio input is limited to 3 digits with no decimal point; count and money input allow 7
		// characters and a decimal point.
		String title = "请输入该服务顾问所占比例";
		int maxLength = 3;
		int inputType = InputType.TYPE_CLASS_NUMBER;
		if (!isRatio) {
			maxLength = 7;
			title = "请输入该服务顾问需分配的" + settingBean.getSettingName();
			inputType = InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL;
		}
		new MaterialDialog.Builder(context).title(title).inputType(inputType).inputMaxLength(maxLength).positiveText(R.string.confirm)
				.negativeText(R.string.cancel).input(context.getString(R.string.input_hint), defaultText, false, new MaterialDialog.InputCallback() {

			@Override
			public void onInput(MaterialDialog dialog, CharSequence input) {
				// Input that fails to parse falls back to 0, so in count mode a decimal such as
				// 2.5 sets the row to zero. Money input is rounded to two places through
				// decimalFormat before changeMoney.
				if (isRatio) {
					int ratio = 0;
					try {
						ratio = Integer.parseInt(input.toString());
					} catch (NumberFormatException ex) {

					}
					changeRatio(salesTargetData, ratio);
				} else {
					if (isCountMode()) {
						int total = 0;
						try {
							total = Integer.parseInt(input.toString());
						} catch (NumberFormatException ex) {

						}
						changeTotal(salesTargetData, total);
					} else {
						double money = 0;
						try {
							money = Double.valueOf(decimalFormat.format(Double.valueOf(input.toString())));
						} catch (NumberFormatException ex) {

						}
						changeMoney(salesTargetData, money);
					}
				}
			}
		}).build().show();
	}

	/**
	 * Static with a weak reference so a pending message does not keep the fragment alive; once the
	 * fragment has been collected, the message is dropped.
	 */
	private static class SalesListHandler extends Handler {
		private WeakReference<DivideNumberTargetForSalesFragment> fragmentWeakReference;

		public SalesListHandler(DivideNumberTargetForSalesFragment fragment) {
			this.fragmentWeakReference = new WeakReference<DivideNumberTargetForSalesFragment>(fragment);
		}

		@Override
		public void handleMessage(Message msg) {
			if (fragmentWeakReference == null || fragmentWeakReference.get() == null) {
				return;
			}
			switch (msg.what) {
				case SALES_LIST_MESSAGE :
					fragmentWeakReference.get().updateSalesList(msg);
					break;
				default :
					break;
			}
		}
	}
}
