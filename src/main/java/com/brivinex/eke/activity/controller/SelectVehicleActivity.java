/*
 * Lets the user pick vehicle models from a letter-grouped stock list and returns the picked models
 * to the caller. initData seeds a leading "已选" group from the "、"-separated names passed in the
 * "data" extra. setupView builds the adapter and requests the full stock list. The HTTP response
 * is parsed into StockListVo objects and posted through SelectVehicleHandler to
 * handleStockMessage, which rebuilds displayList as the "已选" group (if any), then one group per
 * server group, then a final "#" group. Checkbox clicks keep "已选" and every same-named entry in
 * step, and "完成" returns that group.
 */
package com.brivinex.eke.activity.controller;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.adapter.base.CommonAdapter;
import com.adapter.base.ViewHolder;
import com.afollestad.materialdialogs.MaterialDialog;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.brivinex.eke.activity.app.GuideAppLike;
import com.brivinex.eke.activity.http.GoodsHttpAction;
import com.brivinex.eke.activity.model.vo.StockListVo;
import com.brivinex.eke.activity.model.vo.VehicleSelectInfo;
import com.brivinex.eke.activity.model.vo.VehicleSelectList;
import com.brivinex.eke.activity.view.widget.EditTextWithDel;
import com.brivinex.eke.activity.view.widget.LetterList;
import com.fennonix.lib.manager.activity.BaseTitleHttpEventDispatchActivity;
import com.fennonix.lib.manager.mq.EventStatusEnum;
import com.fennonix.lib.manager.mq.HttpResponseEventMessage;
import com.cyvemex.activity.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SelectVehicleActivity extends BaseTitleHttpEventDispatchActivity<GuideAppLike> {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The handler holds the activity only weakly, so a response that arrives after the
		// activity is gone is dropped in handleMessage.
		this.handler = new SelectVehicleHandler(this);
	}

	private MaterialDialog loadingDialog;
	/**
	 * Names given by the caller, joined by "、". It stays empty when no "data" extra is passed, and
	 * then no product is pre-checked by name.
	 */
	private String selectedProducts = "";
	private TextView titleTextView, rightTextView;
	private EditTextWithDel searchEditText;
	private LetterList letterList;
	private TextView dialogTextView;
	private ListView vehicleListView;
	/**
	 * Raw groups from the latest response. They are cleared at the start of each
	 * handleStockMessage before the new ones are added.
	 */
	private List<StockListVo> stockLists;
	private SelectVehicleHandler handler;
	private static final int LOAD_STOCK_MSG = 1; // 车型列表加载消息
	private CommonAdapter<VehicleSelectList> adapter;
	/**
	 * Groups bound to the adapter. When index 0 is named "已选" it holds the current picks, and the
	 * click listeners and the finish button rely on that position.
	 */
	private List<VehicleSelectList> displayList;
	/**
	 * Copy of displayList taken just before a reload clears it, so handleStockMessage can put its
	 * "已选" group back and re-mark the picks.
	 */
	private List<VehicleSelectList> backupList;
	private TextView searchVehicleButton; // 查询车型按钮

	@Override
	protected int getLayoutId() {
		return R.layout.activity_select_vehicle;
	}

	@Override
	protected void initData() {
		this.displayList = new ArrayList<VehicleSelectList>();
		this.backupList = new ArrayList<VehicleSelectList>();
		Intent intent = getIntent();
		if (intent != null && intent.getExtras() != null && intent.getExtras().containsKey("data")) {
			this.selectedProducts = intent.getStringExtra("data");
		}
		// For example, "A、B" yields a "已选" group with A and B both flagged 1, placed first before
		// any stock arrives.
		if (this.selectedProducts != null && !this.selectedProducts.equals("")) {
			String[] productNames = this.selectedProducts.split("、");
			VehicleSelectList selects = new VehicleSelectList();
			selects.setName("已选");
			List<VehicleSelectInfo> infos = new ArrayList<VehicleSelectInfo>();
			for (int i = 0; i < productNames.length; i++) {
				VehicleSelectInfo info = new VehicleSelectInfo();
				info.setProductName(productNames[i]);
				info.setSelected(1);
				infos.add(info);
			}
			selects.setList(infos);
			this.displayList.add(selects);
		}
	}

	@Override
	protected void initView() {
		this.titleTextView = (TextView) findViewById(R.id.title_text_view);
		this.titleTextView.setText("选择车型");

		this.rightTextView = (TextView) this.findViewById(R.id.right_text_view);
		this.rightTextView.setText("完成");
		this.rightTextView.setOnClickListener(this);
		this.searchEditText = (EditTextWithDel) this.findViewById(R.id.et_search);
		this.letterList = (LetterList) this.findViewById(R.id.select_letter_list);
		this.dialogTextView = (TextView) this.findViewById(R.id.dialog);
		this.vehicleListView = (ListView) this.findViewById(R.id.lv_contact);
		this.searchVehicleButton = (TextView) this.findViewById(R.id.search_vehicle_btn);
		this.searchVehicleButton.setOnClickListener(this);
	}

	@Override
	protected void setupView() {

		this.stockLists = new ArrayList<StockListVo>();
		// Each row is one group: a letter header plus one checkbox per product with a non-blank
		// name. The row layout is emptied first because a recycled row view still holds the
		// previous group's checkboxes.
		this.adapter = new CommonAdapter<VehicleSelectList>(mContext, R.layout.activity_lable_item_detail, this.displayList) {
			@Override
			protected void convert(int position, ViewHolder viewHolder, VehicleSelectList item) {
				LinearLayout presetLabelFlowLayout = (LinearLayout) viewHolder.getView(R.id.preset_label_flow_layout);
				presetLabelFlowLayout.removeAllViews();
				TextView textView = (TextView) viewHolder.getView(R.id.tv_letter);
				textView.setText(item.getName());
				List<VehicleSelectInfo> productList = item.getList();
				if (productList != null && productList.size() > 0) {
					for (int i = 0; i < productList.size(); i++) {
						final VehicleSelectInfo product = productList.get(i);
						if (product.getProductName() != null && !TextUtils.isEmpty(product.getProductName().trim())) {
							View labelView = LayoutInflater.from(SelectVehicleActivity.this.mContext).inflate(R.layout.chat_vehicle_view_new_item, null);
							final CheckBox checkBox = (CheckBox) labelView.findViewById(R.id.ctv_label);
							// The product rides on the plain tag and its checked state on a keyed
							// tag, so the click listener reads everything from the clicked view.
							checkBox.setTag(product);
							checkBox.setText("  " + product.getProductName());
							if (product.getSelected() == 0) { // 判断该车型是否已选
								checkBox.setChecked(false);
								checkBox.setTag(R.id.sales_label_check, 0);
							} else {
								checkBox.setTag(R.id.sales_label_check, 1);
								checkBox.setChecked(true);
							}
							checkBox.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									VehicleSelectInfo v_product = (VehicleSelectInfo) v.getTag();
									// 判断当前是否被选中，
									if ((Integer) v.getTag(R.id.sales_label_check) != 0) { // 当前已被选中，点击取消选择要将当前按钮和已选列表中的选中状态都改为未选

										// 遍历所有的已选车型和下面车型列表中的对应车型，将它们都改为未选状态
										for (VehicleSelectList list : displayList) {
											// Unchecking clears the flag on every entry with the
											// same name in all groups, including its copy in "已选".
											if (list != null && list.getList() != null) {
												for (VehicleSelectInfo info : list.getList()) {
													if (v_product.getProductName().equals(info.getProductName())) {
														info.setSelected(0);
													}
												}
											}
										}

										v_product.setSelected(0);
										// 改为未选中
										v.setTag(R.id.sales_label_check, 0);
										// 从已选列表中去除
										for (int j = 0; j < displayList.get(0).getList().size(); j++) {
											// Removes the entry with this name from group 0, the
											// "已选" group. When that group becomes empty it is
											// removed and the loop stops, so the list starts at
											// the first letter group again.
											if (displayList.get(0).getList().get(j).getProductName().equals(v_product.getProductName())) {
												displayList.get(0).getList().remove(j);
												// 若去除车型后，已选列表为空，则将已选列表删除
												if (displayList.get(0).getList().size() == 0) {
													displayList.remove(0);
													break;
												}
											}
										}
										adapter.notifyDataSetChanged();
									}
									// 当前未被选中，点击需要将当前点击按钮和列表中该车型变成选中状态
									else {
										// Checking flags the clicked product and every other entry
										// with the same name, so the model shows as checked
										// wherever it appears.
										v_product.setSelected(1);
										// 遍历所有的已选车型和下面车型列表中的对应车型
										for (VehicleSelectList list : displayList) {
											if (list != null && list.getList() != null) {
												for (VehicleSelectInfo info : list.getList()) {
													if (v_product.getProductName().equals(info.getProductName())) {
														info.setSelected(1);
													}
												}
											}
										}

										// 将按钮标记为已选
										v.setTag(R.id.sales_label_check, 1);
										// 判断序列是否已经存在已选，若存在则可以直接将该选中车型选项添加到已选列表中
										if (displayList.get(0).getName().equals("已选")) {
											// The clicked product object itself is added to "已选",
											// so later flag changes on it show in both places.
											displayList.get(0).getList().add(v_product);
										} else { // 不存在，则需要先新建一个车型列表，并且放在下面列表的第一位
											// With no "已选" group yet, a new one holding just this
											// product is inserted at index 0.
											List<VehicleSelectInfo> infos = new ArrayList<VehicleSelectInfo>();
											VehicleSelectList selects = new VehicleSelectList();
											infos.add(v_product);
											selects.setName("已选");
											selects.setList(infos);
											displayList.add(0, selects);
										}
										adapter.notifyDataSetChanged();
									}
								}
							});
							presetLabelFlowLayout.addView(labelView);
						}
					}
				} else {
					productList = new ArrayList<VehicleSelectInfo>();
				}
			}
		};
		this.vehicleListView.setAdapter(this.adapter);
		this.setLetterDialog();
		this.initVehicleListeners();
		// An empty fuzzyName asks for the full stock list.
		loadStockList("");
	}

	private void initVehicleListeners() {
		letterList.setOnTouchingLetterChangedListener(new LetterList.OnLetterTouchListener() {
			@Override
			public void onLetterChanged(String s) {
				// Scans every group and keeps the last one whose upper-cased first letter equals
				// the touched letter. With no match, select stays -1 and is passed to setSelection
				// as is.
				int select = -1;
				for (int i = 0; i < adapter.getCount(); i++) {
					if (displayList.get(i).getName().toUpperCase().charAt(0) == s.charAt(0)) {
						select = i;
					}
				}
				vehicleListView.setSelection(select);
			}
		});
		searchEditText.addTextChangedListener(new TextWatcher() {

			// Only an emptied search box triggers a reload here: the groups are backed up, the
			// list is cleared and the full list is requested. Typing a keyword does nothing until
			// the search button is pressed.
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				String keyWord = s.toString();
				if (keyWord.equals("")) {
					backupList.clear();
					backupList.addAll(displayList);
					displayList.clear();
					loadStockList("");
				}

			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			public void afterTextChanged(Editable s) {

			}
		});

	}

	private void setLetterDialog() {
		letterList.setTextView(dialogTextView);
	}

	private void onSearchChanged(String searchKeyWord) {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_image_view:
			this.finish();
			break;
		case R.id.right_text_view: // 完成选择，并且传回选择了什么车型
		{
			// 当前列表第一项为已选，表示有东西已经被选中
			if (!this.displayList.isEmpty() && this.displayList.get(0).getName().equals("已选")) {
				Intent intent = new Intent();
				// 将已选的车型们传过去
				intent.putExtra("data", this.displayList.get(0));
				setResult(RESULT_OK, intent);
				finish();
			} else {
				// The dialog is built once and reused. onStop and onDestroy dismiss it and null
				// the field, so it is rebuilt the next time it is needed.
				if (this.confirmDialog == null) {
					this.confirmDialog = (new MaterialDialog.Builder(this.mContext)).backgroundColor(Color.WHITE).content("未选择车型，是否取消选择")
							.positiveColorRes(R.color.dominant_color).positiveText(R.string.confirm).negativeColorRes(R.color.grey_text)
							.negativeText(R.string.cancel).cancelable(false).callback(new MaterialDialog.ButtonCallback() {
						@Override
						public void onPositive(MaterialDialog materialDialog) {
							// 点击确定则直接退出选择车型
							SelectVehicleActivity.this.finish();
						}

						@Override
						public void onNegative(MaterialDialog materialDialog) {

						}
					}).build();
				}

				this.confirmDialog.show();
			}
			break;
		}
		case R.id.search_vehicle_btn: { // 查询车型按钮

			// Back up the current groups so that handleStockMessage can carry the "已选" group over
			// to the search results.
			// With an empty keyword the list is left as it is and no request is sent.
			if (!this.searchEditText.getText().toString().equals("")) {
				this.backupList.clear();
				this.backupList.addAll(this.displayList);
				this.displayList.clear();
				loadStockList(this.searchEditText.getText().toString());
			}
		}
		}
	}

	private static class SelectVehicleHandler extends Handler {
		private WeakReference<SelectVehicleActivity> activityRef;

		public SelectVehicleHandler(SelectVehicleActivity activity) {
			this.activityRef = new WeakReference<SelectVehicleActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			// Messages that arrive after the activity has been collected are ignored.
			if (this.activityRef != null && this.activityRef.get() != null) {
				switch (msg.what) {
				case LOAD_STOCK_MSG:
					this.activityRef.get().handleStockMessage(msg);
					break;
				}
			}
		}
	}

	/**
	 * Rebuilds displayList from the stock response. After a search or reset the caller has already
	 * cleared it; on the first load it may still hold the "已选" group from initData, and the new
	 * groups are appended after it.
	 */
	private void handleStockMessage(Message stockMessage) {
		this.stockLists.clear();
		// Restores the backed-up "已选" group first, so it stays at index 0 ahead of the letter
		// groups.
		if (this.backupList != null && this.backupList.size() > 0 && this.backupList.get(0).getName().equals("已选")
				&& this.displayList.size() == 0) {
			this.displayList.add(this.backupList.get(0));
		}
		// A null obj (empty body or no "stockList" key) adds no groups and only refreshes the
		// list.
		if (stockMessage.obj != null) {
			List<StockListVo> stockList = null;
			if (stockMessage.obj instanceof List) {
				stockList = (List<StockListVo>) stockMessage.obj;
			}
			this.stockLists.addAll(stockList);
			VehicleSelectList otherList = new VehicleSelectList();// 如果有其他字母，则要单独拎出来，最后加在列表中
			for (int i = 0; i < this.stockLists.size(); i++) {
				// The group named "OTHER" is collected into a "#" group that is appended after all
				// the other groups instead of at its server position.
				if (this.stockLists.get(i).getName().equals("OTHER")) {
					otherList.setName("#");
					List<VehicleSelectInfo> products = new ArrayList<VehicleSelectInfo>();
					for (int j = 0; j < this.stockLists.get(i).getList().size(); j++) {
						// Fresh VehicleSelectInfo objects are made here. Entries in "已选" and in
						// the letter groups are therefore separate objects, kept in step only by
						// the name matching in the click listeners.
						VehicleSelectInfo product = new VehicleSelectInfo();
						product.setId(this.stockLists.get(i).getList().get(j).getId());
						// Flag from the caller's names: the loop stops with 1 at the first equal
						// name and otherwise ends with 0.
						if (this.selectedProducts != null && !this.selectedProducts.equals("")) {
							String[] productNames = this.selectedProducts.split("、");
							for (int k = 0; k < productNames.length; k++) {
								if (this.stockLists.get(i).getList().get(j).getProductName().equals(productNames[k])) {
									product.setSelected(1);
									break;
								} else {
									product.setSelected(0);
								}
							}
						} else {
							product.setSelected(0);
						}
						// When a backup exists, it decides the flag. A non-empty "已选" group
						// overrides the caller's names; for example, a name passed in "data" but
						// unchecked before the search comes back as 0. A backup without "已选"
						// unflags every product.
						if (this.backupList != null && this.backupList.size() > 0) {

							if (this.backupList.get(0).getName().equals("已选")) {
								if (this.displayList.size() == 0) {// 如果当前列表为空列表，则可以将备份的列表中已选加到当前列表中
									this.displayList.add(this.backupList.get(0));
								}
								for (VehicleSelectInfo info : this.backupList.get(0).getList()) {
									if (this.stockLists.get(i).getList().get(j).getProductName().equals(info.getProductName())) {
										product.setSelected(1);
										break;
									} else {
										product.setSelected(0);
									}
								}
							} else {
								product.setSelected(0);
							}
						}
						product.setProductName(this.stockLists.get(i).getList().get(j).getProductName());
						products.add(product);
					}
					otherList.setList(products);

				} else {
					// Every other server group becomes one displayed group, in server order, with
					// the same flag rules as above.
					VehicleSelectList stocks = new VehicleSelectList();
					stocks.setName(this.stockLists.get(i).getName());
					List<VehicleSelectInfo> products = new ArrayList<VehicleSelectInfo>();
					for (int j = 0; j < this.stockLists.get(i).getList().size(); j++) {
						VehicleSelectInfo product = new VehicleSelectInfo();
						product.setId(this.stockLists.get(i).getList().get(j).getId());
						if (this.selectedProducts != null && !this.selectedProducts.equals("")) {
							String[] productNames = this.selectedProducts.split("、");
							for (int k = 0; k < productNames.length; k++) {
								if (this.stockLists.get(i).getList().get(j).getProductName().equals(productNames[k])) {
									product.setSelected(1);
									break;
								} else {
									product.setSelected(0);
								}
							}
						} else {
							product.setSelected(0);
						}
						if (this.backupList != null && this.backupList.size() > 0) {

							if (this.backupList.get(0).getName().equals("已选")) {
								if (this.displayList.size() == 0) {// 如果当前列表为空列表，则可以将备份的列表中已选加到当前列表中
									this.displayList.add(this.backupList.get(0));
								}
								for (VehicleSelectInfo info : this.backupList.get(0).getList()) {
									if (this.stockLists.get(i).getList().get(j).getProductName().equals(info.getProductName())) {
										product.setSelected(1);
										break;
									} else {
										product.setSelected(0);
									}
								}
							} else {
								product.setSelected(0);
							}
						}
						product.setProductName(this.stockLists.get(i).getList().get(j).getProductName());
						products.add(product);
					}
					stocks.setList(products);
					this.displayList.add(stocks);
				}
			}
			// The "#" group is added only if "OTHER" had products.
			if (otherList.getList() != null && otherList.getList().size() > 0) {
				this.displayList.add(otherList);
			}
			this.adapter.notifyDataSetChanged();
		} else {
			this.adapter.notifyDataSetChanged();
		}
	}

	private MaterialDialog confirmDialog;

	@Override
	public void onStop() {
		super.onStop();
		if (confirmDialog != null) {
			confirmDialog.dismiss();
			confirmDialog = null;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (confirmDialog != null) {
			confirmDialog.dismiss();
			confirmDialog = null;
		}
	}

	private void loadStockList(String fuzzyName) {
		// The loading dialog is created on demand and nulled when the stock response arrives, so
		// each load builds a fresh one.
		if (this.loadingDialog == null) {
			this.loadingDialog = (new MaterialDialog.Builder(this.mContext)).content(R.string.app_loading)
					.progress(true, 0).progressIndeterminateStyle(false).build();
		}
		this.loadingDialog.show();

		Map<String, String> params = new HashMap<String, String>();
		params.put("token", this.mApp.getToken());
		params.put("fuzzyName", fuzzyName);
		// The result comes back through onReceiveHttpResponseEvent, not as a return value.
		this.sendHttpRequest(params, GoodsHttpAction.GET_STOCK_LIST_BY_FIRST_NAME);
	}

	@Subscribe(threadMode = ThreadMode.POSTING)
	@Override
	public boolean onReceiveHttpResponseEvent(HttpResponseEventMessage event) {
		// Events the base class handles are skipped; this method returns true either way.
		if (!super.onReceiveHttpResponseEvent(event)) {
			if (GoodsHttpAction.GET_STOCK_LIST_BY_FIRST_NAME.equals(event.actionEnum)) {
				if (loadingDialog != null) {
					loadingDialog.dismiss();
					loadingDialog = null;
				}
				if (event.eventType == EventStatusEnum.FAIL.ordinal()) {

				} else if (event.eventType == EventStatusEnum.NOT_ZERO.ordinal()) {

				} else if (event.eventType == EventStatusEnum.SUCCESS.ordinal()) {
					JSONObject responseObject = JSONObject.parseObject((String) event.obj);
					// The parsed list travels through the handler, so handleStockMessage runs on
					// the looper of the thread that created the handler in onCreate.
					Message stockMessage = this.handler.obtainMessage(LOAD_STOCK_MSG);
					if (responseObject != null && !responseObject.isEmpty()) {
						if (responseObject.containsKey("stockList")) {
							// The "stockList" array is parsed into StockListVo objects; a missing
							// key or an empty body leaves obj null.
							stockMessage.obj = JSONArray.parseArray(responseObject.getString("stockList"), StockListVo.class);
						} else {
							stockMessage.obj = null;
						}
					} else {
						stockMessage.obj = null;
					}
					stockMessage.sendToTarget();
				}
			}
		}
		return true;
	}
}
