/*
 * Shows the fitting-room goods stored in the local database for the current sales person and
 * store. The user can check items, change counts and prices, delete items, and open the order
 * screen with the checked items. refreshList builds the list and a new adapter from a fresh DAO
 * session. reloadData refills the same details list and leaves batch edit through switchMode. The
 * mode field decides which panels show and what the back and title buttons do. The details list is
 * shared with the adapter, so code changes it and then calls notifyDataSetChanged. A price change
 * runs as a chain: an adapter callback saves the row, an HTTP request asks for the lowest price,
 * and the response opens ChangePriceDialog.
 */
package com.brivinex.eke.activity.controller;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.alibaba.fastjson.JSONObject;
import com.brivinex.eke.activity.adapter.OrderGoodsAdapter;
import com.brivinex.eke.activity.app.GuideAppLike;
import com.brivinex.eke.activity.common.Enum.LongClickActionEnum;
import com.brivinex.eke.activity.common.util.CommonUtils;
import com.brivinex.eke.activity.controller.goods.GoodsListViewFragment;
import com.brivinex.eke.activity.controller.orders.ConfirmOrderFragment;
import com.brivinex.eke.activity.db.dao.FittingRoomDetail;
import com.brivinex.eke.activity.db.dao.FittingRoomDetailDao;
import com.brivinex.eke.activity.http.GoodsHttpAction;
import com.brivinex.eke.activity.view.widget.ChangePriceDialog;
import com.fennonix.lib.manager.activity.BaseTitleHttpEventDispatchActivity;
import com.fennonix.lib.manager.common.utils.PreferenceUtils;
import com.fennonix.lib.manager.common.utils.ToastUtils;
import com.fennonix.lib.manager.mq.EventStatusEnum;
import com.fennonix.lib.manager.mq.HttpResponseEventMessage;
import com.cyvemex.activity.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Handles every title and panel button in one onClick that switches on the view id; row actions
 * arrive through adapterListener.
 */
public class FittingRoomActivity extends
		BaseTitleHttpEventDispatchActivity<GuideAppLike> implements View.OnClickListener {
	private RelativeLayout emptyLayout;// 空布局
	private ImageView addGoodsImageView;// 新增商品Image
	private TextView scanAddGoodsTextView;// 扫码新增商品Text
	private TextView addGoodsTextView;// 新增商品Text
	private TextView editGoodsTextView;// 编辑商品Text
	private TextView labelTextView;// 小计文字Lebal
	private TextView priceTextView;// 价格
	private TextView deleteGoodsTextView;// 删除商品
	private ListView goodsListView;// 商品list
	private LinearLayout selectAllLayout;// 全选
	private LinearLayout editPanelLayout;// 编辑操作面板
	private LinearLayout panelLayout;
	private CheckBox selectAllCheckBox;
	/**
	 * salesId and storeId appear together in every query here, so only rows of the current sales
	 * person and store are shown or changed.
	 */
	private long salesId;
	private long storeId;
	/**
	 * Rebuilt in each refreshList; every other method reuses the instance and relies on it holding
	 * the same details list.
	 */
	private OrderGoodsAdapter adapter;
	/**
	 * The same list instance the adapter reads; reloadData clears and refills it instead of
	 * replacing it, so the existing adapter still sees the new rows.
	 */
	private List<FittingRoomDetail> details;
	/**
	 * Shared by the add-goods and scan screens; onActivityResult refreshes the list only for this
	 * code together with RESULT_OK.
	 */
	private final static int requestCode = 3;
	private int mode;// 界面模式(0:空,1:列表,2：批量编辑)
	private View footView;
	/**
	 * Holds the last confirm dialog opened by onClick or onKeyDown so onStop can dismiss it; the
	 * long-click menu uses a local dialog instead.
	 */
	private MaterialDialog dialog;
	/**
	 * holder, selectedPosition and currentMarketPrice are set by onChangePriceClick before the
	 * low-price request and read later when the response opens the price dialog.
	 */
	private OrderGoodsAdapter.ViewHolder holder;
	private int selectedPosition;
	private double currentMarketPrice;// 当前价
	private ChangePriceDialog priceDialog;
	/**
	 * Blocks a second price dialog while one is open; it is set false after show and set back to
	 * true on enter or cancel.
	 */
	private boolean canShowPriceDialog = true;
	/**
	 * Lowest allowed price taken from the last successful low-price response.
	 */
	private double minPrice;

	@Override
	protected int getLayoutId() {
		return R.layout.activity_fitting_room;
	}

	@Override
	protected void initData() {
		// refreshList filters its query by these ids, so they must be set before it runs.
		salesId = mApp.getSalesId();
		storeId = mApp.getStoreId();

	}

	@Override
	protected void initView() {
		panelLayout = (LinearLayout) findViewById(R.id.panel_linear_layout);
		editGoodsTextView = (TextView) findViewById(R.id.edit_goods_text_view);
		scanAddGoodsTextView = (TextView) findViewById(R.id.scan_add_goods_text_view);
		addGoodsTextView = (TextView) findViewById(R.id.add_goods_text_view);
		// The total label and price live in this footer, which is added to the list, not in the
		// activity layout.
		footView = View.inflate(mContext, R.layout.confirm_order_foot, null);
		labelTextView = (TextView) footView.findViewById(R.id.label_text_view);
		priceTextView = (TextView) footView.findViewById(R.id.price_text_view);
		editPanelLayout = (LinearLayout) findViewById(R.id.edit_panel_linear_layout);
		selectAllCheckBox = (CheckBox) findViewById(R.id.select_all_check_box);
		selectAllLayout = (LinearLayout) findViewById(R.id.select_all_linear_layout);
		deleteGoodsTextView = (TextView) findViewById(R.id.delete_goods_text_view);
		goodsListView = (ListView) findViewById(R.id.goods_list_view);
		emptyLayout = (RelativeLayout) findViewById(R.id.empty_relative_layout);
		addGoodsImageView = (ImageView) findViewById(R.id.add_goods_image_view);

	}

	@Override
	protected void bindListeners() {
		mTitleTextView.setText(R.string.cashier_title);
		labelTextView.setText("共计");
		mRightImageView.setOnClickListener(this);
		scanAddGoodsTextView.setOnClickListener(this);
		addGoodsTextView.setOnClickListener(this);
		addGoodsImageView.setOnClickListener(this);
		editGoodsTextView.setOnClickListener(this);
		deleteGoodsTextView.setOnClickListener(this);
		mRightTextView.setText("立即开单");
		mRightTextView.setOnClickListener(this);
		mRightTextView.setVisibility(View.VISIBLE);
		// A click on the row layout does not reach the CheckBox, so the new state is computed by
		// hand and set. Only in-memory statuses change: nothing is written to the database, and
		// the total is not recomputed here.
		selectAllLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				boolean allCheck = false;
				if (selectAllCheckBox.isChecked()) {
					allCheck = false;
				} else {
					allCheck = true;
				}
				selectAllCheckBox.setChecked(allCheck);
				if (details != null && details.size() > 0) {
					for (FittingRoomDetail detail : details) {
						detail.setStatus(allCheck);
					}
				}
				adapter.notifyDataSetChanged();
			}
		});
		// The CheckBox has already toggled itself before this listener runs, so isChecked is
		// already the new state.
		selectAllCheckBox.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				boolean allCheck = selectAllCheckBox.isChecked();
				if (details != null && details.size() > 0) {
					for (FittingRoomDetail detail : details) {
						detail.setStatus(allCheck);
					}
				}
				adapter.notifyDataSetChanged();
			}
		});
		refreshList();
		// 滑动监听
		goodsListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView absListView,
					int scrollState) {
				//编辑模式下滑动保存数据
				if (mode == 2) {
					if (getCurrentFocus() instanceof EditText) {
						selectAllCheckBox.requestFocus();
						saveShoppingCounts(false);
						hidenSoftInput();
					}
				}
			}

			@Override
			public void onScroll(AbsListView absListView, int i, int i2, int i3) {
			}
		});

	}

	/**
	 * listView Item点击
	 */
	private void toggleItem(int type, int position) {
		FittingRoomDetail detail = adapter.getDetail(position);
		if (detail != null) {
			if (type == 1) {
				// 单品点击
				if (detail.getStatus()) {
					adapterListener.onCheckedChanged(position, false);
				} else {
					adapterListener.onCheckedChanged(position, true);
				}
			}
		}

	}

	/**
	 * 删除试衣间表中相应的该店铺的浏览记录 remove
	 */
	public void deleteFittingDetail(List<Long> temp) {

		for (Long tid : temp) {// detail 循环列表数据
			for (FittingRoomDetail detail : details) {
				if (detail.getId() != null && tid != null && detail.getId().longValue() == tid.longValue()) {// 如果id有效同并且与detail的id相等
					details.remove(detail);
					// Leaving the inner loop right after remove keeps the for-each from going on
					// over a list it has just changed, which would throw
					// ConcurrentModificationException.
					break;
				}
			}

		}
		adapter.notifyDataSetChanged();
		FittingRoomDetailDao fittingRoomDetailDao = (FittingRoomDetailDao) mDaoSession
				.getDao(FittingRoomDetail.class);
		fittingRoomDetailDao.deleteByKeyInTx(temp);
		// Select-all ends up checked only when every remaining item is checked. For example, 3
		// left with 3 checked gives true, 3 left with 1 checked gives false, and 0 checked gives
		// false.
		int selectCount = 0;
		for (FittingRoomDetail detail : details) {
			if (detail.getStatus()) {
				selectCount++;
			}
		}
		if (selectCount != 0) {
			selectAllCheckBox.setChecked(!(selectCount != details.size()));
		} else {
			selectAllCheckBox.setChecked(false);

		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		// When the stored flag is true it is reset before the refresh, so the list reloads once
		// each time the flag is set.
		Boolean isClear = Boolean.valueOf(PreferenceUtils.getBoolean(this,
				"is_resumed", false));
		if (isClear) {
			PreferenceUtils.putBoolean(this, "is_resumed", false);
			refreshList();
		}

	}

	/**
	 * 刷新列表
	 */
	private void refreshList() {
		if (details != null) {
			details.clear();
		} else {
			details = new ArrayList<FittingRoomDetail>();
		}
		// A new session drops the previous session's entity cache, so the query returns rows as
		// stored rather than objects already edited in memory.
		mDaoSession = null;
		mDaoSession = mDaoMaster.newSession();
		List<FittingRoomDetail> fittingRoomDetails = mDaoSession
				.queryBuilder(FittingRoomDetail.class)
				.where(FittingRoomDetailDao.Properties.SalesId.eq(salesId),
						FittingRoomDetailDao.Properties.StoreId.eq(storeId))
				.list();
		if (fittingRoomDetails != null && fittingRoomDetails.size() > 0) {
			// 有数据显示列表模式
			mode = 1;
			footView.setVisibility(View.VISIBLE);
		} else {
			// 无数据显示空模式
			fittingRoomDetails = new ArrayList<FittingRoomDetail>();
			mode = 0;
			footView.setVisibility(View.GONE);
		}
		details.addAll(fittingRoomDetails);
		adapter = new OrderGoodsAdapter(FittingRoomActivity.this, details,
				adapterListener,true);
		goodsListView.setAdapter(adapter);
		// The footer is added once; later refreshes only change its visibility.
		if (goodsListView.getFooterViewsCount() == 0) {
			goodsListView.addFooterView(footView);
		}
		// 列表无数据显示空数据界面
		if (details.size() == 0) {
			goodsListView.setVisibility(View.GONE);
			emptyLayout.setVisibility(View.VISIBLE);
		} else {
			goodsListView.setVisibility(View.VISIBLE);
			emptyLayout.setVisibility(View.GONE);
		}
		// The button colour and the total come from the statuses just loaded from the database.
		updateSubmitColor();
		updateTotalPrice();
	}

	/**
	 * 重新加载列表数据
	 */
	private void reloadData() {
		details.clear();
		mDaoSession = null;
		mDaoSession = mDaoMaster.newSession();
		List<FittingRoomDetail> fittingRoomDetails = mDaoSession
				.queryBuilder(FittingRoomDetail.class)
				.where(FittingRoomDetailDao.Properties.SalesId.eq(salesId),
						FittingRoomDetailDao.Properties.StoreId.eq(storeId))
				.list();
		if (fittingRoomDetails != null && fittingRoomDetails.size() > 0) {
			// 有数据显示列表模式
			mode = 1;
			footView.setVisibility(View.VISIBLE);
		} else {
			// 无数据显示空模式
			fittingRoomDetails = new ArrayList<FittingRoomDetail>();
			mode = 0;
			footView.setVisibility(View.GONE);
		}
		details.addAll(fittingRoomDetails);
		if (details.size() == 0) {
			goodsListView.setVisibility(View.GONE);
			emptyLayout.setVisibility(View.VISIBLE);
			mRightTextView.setTextColor(getResources().getColor(R.color.white));
		} else {
			goodsListView.setVisibility(View.VISIBLE);
			emptyLayout.setVisibility(View.GONE);
			mRightTextView.setTextColor(getResources().getColor(R.color.white_disable));
		}
		adapter.notifyDataSetChanged();
		switchMode(mode);
		updateSubmitColor();
	}

	/**
	 * 保存数量
	 */
	private void saveShoppingCounts(boolean isNeedSave) {
		int firstPosition = goodsListView.getFirstVisiblePosition();
		int lastPosition = goodsListView.getLastVisiblePosition();
		// Example: with first = 3 and last = 7, visibleCount is 5, so children 0 to 4 are read
		// into details 3 to 7. Child index i matches list position firstPosition + i.
		int visibleCount = Math.min(lastPosition, details.size() - 1) - firstPosition + 1;
		for (int i = 0; i < visibleCount; i++) {
			View view = goodsListView.getChildAt(i);
			EditText editText = (EditText) view
					.findViewById(R.id.goods_count_edit_text);
			int pos = (Integer) editText.getTag();
			String goodsCountString = editText.getText().toString().trim();
			int goodsCount;
			if (TextUtils.isEmpty(goodsCountString)) {
				goodsCount = 1;
			} else {
				goodsCount = Integer.parseInt(goodsCountString);
				if (goodsCount == 0) {
					goodsCount = 1;
				}
			}
			if (details.size() >= firstPosition + i) {
				details.get(firstPosition + i).setShoppingCount(goodsCount);
			}
		}
		adapter.notifyDataSetChanged();
		// Each item is looked up by sales, store and sku with unique(). An exception from the
		// lookup or the write is caught and printed, and that item is skipped.
		if (isNeedSave) {
			if (details != null && details.size() > 0) {
				mDaoSession = mDaoMaster.newSession();
				for (FittingRoomDetail detail : details) {
					try {
						FittingRoomDetail mstItem = mDaoSession
								.queryBuilder(FittingRoomDetail.class)
								.where(FittingRoomDetailDao.Properties.SalesId
										.eq(salesId),
										FittingRoomDetailDao.Properties.StoreId
												.eq(storeId),
										FittingRoomDetailDao.Properties.SkuId
												.eq(detail.getSkuId())).unique();
						if (mstItem != null) {
							// A row is written when either count is null or the two differ, so
							// unchanged rows are not rewritten.
							if (mstItem.getShoppingCount() == null
									|| detail.getShoppingCount() == null
									|| mstItem.getShoppingCount().intValue() != detail
											.getShoppingCount().intValue()) {
								mstItem.setShoppingCount(detail
										.getShoppingCount());
								mDaoSession.insertOrReplace(mstItem);
							}

						}
					} catch (Exception e) {
						e.printStackTrace();
					}

				}
			}
		}
	}

	/**
	 * 判断是否有修改
	 */
	private boolean hasUnsavedChanges() {
		if (details != null && details.size() > 0) {
			// A fresh session returns new objects holding the stored values, so the comparison is
			// not made between an object and itself.
			mDaoSession = mDaoMaster.newSession();
			for (FittingRoomDetail detail : details) {
				try {
					FittingRoomDetail mstItem = mDaoSession
							.queryBuilder(FittingRoomDetail.class)
							.where(FittingRoomDetailDao.Properties.SalesId
									.eq(salesId),
									FittingRoomDetailDao.Properties.StoreId
											.eq(storeId),
									FittingRoomDetailDao.Properties.SkuId
											.eq(detail.getSkuId())).unique();
					if (mstItem == null) {
						return true;
					} else {
						if (mstItem.getShoppingCount() != null
								&& detail.getShoppingCount() != null
								&& mstItem.getShoppingCount().intValue() != detail
										.getShoppingCount().intValue()) {
							return true;
						}

					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		}
		return false;
	}

	/**
	 * 显示长按菜单
	 */
	private void showLongClickMenu(final int contentPosition) {
		List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("text", "删除");
		map.put("type", LongClickActionEnum.DELETE);
		data.add(map);

		final SimpleAdapter simpleAdapter = new SimpleAdapter(mContext, data,
				R.layout.item_simple_text_view, new String[] { "text" },
				new int[] { R.id.text_view });

		MaterialDialog dialog = new MaterialDialog.Builder(mContext)
				.backgroundColorRes(R.color.white)
				.adapter(simpleAdapter, new MaterialDialog.ListCallback() {
					@Override
					public void onSelection(MaterialDialog dialog, View view, int which,
							CharSequence text) {
						dialog.dismiss();
						// SimpleAdapter.getItem returns the map placed in data, which is built as
						// a HashMap, so the cast matches.
						HashMap<String, Object> itemMap = (HashMap<String, Object>) simpleAdapter
								.getItem(which);
						switch ((LongClickActionEnum) itemMap.get("type")) {
						case DELETE:
							// 从本地数据库删除item，刷新列表
							FittingRoomDetail detail = details
									.remove(contentPosition);
							adapter.notifyDataSetChanged();
							FittingRoomDetailDao fittingRoomDetailDao = (FittingRoomDetailDao) mDaoSession
									.getDao(FittingRoomDetail.class);
							fittingRoomDetailDao.deleteByKeyInTx(detail
									.getId());
							// The last item was deleted: show the empty layout and the normal
							// panel, and use the disabled colour for the right text.
							if (details.size() == 0) {
								emptyLayout.setVisibility(View.VISIBLE);
								goodsListView.setVisibility(View.GONE);
								footView.setVisibility(View.GONE);
								panelLayout.setVisibility(View.VISIBLE);
								editPanelLayout.setVisibility(View.GONE);
								mRightTextView.setTextColor(getResources().getColor(
										R.color.white_disable));
							} else {
								emptyLayout.setVisibility(View.GONE);
								goodsListView.setVisibility(View.VISIBLE);
								footView.setVisibility(View.VISIBLE);
								// Items remain, so the total is recomputed and the adapter is
								// given the current mode again.
								updateTotalPrice();
								adapter.setMode(mode);
								mRightTextView.setTextColor(getResources().getColor(
										R.color.white));
							}
							break;
						}
					}
				}).build();
		dialog.show();
	}

	/**
	 * 更新数据库详情状态
	 */
	private void updateDetailStatus(Long skuId, boolean status) {
		try {
			FittingRoomDetail mstItem = mDaoSession
					.queryBuilder(FittingRoomDetail.class)
					.where(FittingRoomDetailDao.Properties.SalesId.eq(salesId),
							FittingRoomDetailDao.Properties.StoreId.eq(storeId),
							FittingRoomDetailDao.Properties.SkuId.eq(skuId)).unique();
			if (mstItem != null) {
				mstItem.setStatus(status);
				mDaoSession.insertOrReplace(mstItem);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * 更新总价格
	 */
	private void updateTotalPrice() {
		double totalPrice = 0.00;
		for (int i = 0; i < adapter.getCount(); i++) {
			FittingRoomDetail detail = adapter.getDetail(i);
			if (detail.getStatus()) {
				totalPrice = totalPrice + detail.getMarketPrice()
						* detail.getShoppingCount();
			}

		}
		priceTextView.setText(CommonUtils.formatPrice(totalPrice));
	}

	/**
	 * 更新下单颜色
	 */
	private void updateSubmitColor() {
		boolean hasChecked = false;
		for (FittingRoomDetail detail : details) {
			if (detail.getStatus()) {
				hasChecked = true;
				break;
			}
		}

		if (hasChecked) {
			mRightTextView.setTextColor(getResources()
					.getColor(R.color.white));
		} else {
			mRightTextView.setTextColor(getResources().getColor(
					R.color.white_disable));
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		refreshList();
	}

	/**
	 * The parameter is named requestCode1 because the field requestCode holds the code this screen
	 * sent.
	 */
	@Override
	protected void onActivityResult(int requestCode1, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode1, resultCode, data);
		if (requestCode1 == requestCode && resultCode == RESULT_OK) {
			refreshList();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// In list or empty mode back closes the screen. In batch edit it leaves edit mode, asking
		// for confirmation first when hasUnsavedChanges finds a difference.
		case R.id.back_image_view:
			if (mode == 1 || mode == 0) {
				finish();
			} else if (mode == 2) {
				boolean isHasUnsavedChanges = hasUnsavedChanges();
				if (!isHasUnsavedChanges) {
					reloadData();
				} else {
					dialog = new MaterialDialog.Builder(mContext)
							.content(R.string.tip_cancel_edit)
							.cancelable(true)
							.positiveColorRes(R.color.dominant_color)
							.positiveText(R.string.confirm)
							.negativeColorRes(R.color.grey_text)
							.negativeText(R.string.cancel)
							.callback(new MaterialDialog.ButtonCallback() {
								@Override
								public void onPositive(MaterialDialog dialog) {
									dialog.dismiss();
									reloadData();
								}

								@Override
								public void onNegative(MaterialDialog dialog) {
									dialog.dismiss();
								}
							}).build();
					dialog.show();
				}
			}
			break;
		case R.id.right_image_view:
			// The confirm icon shows only in batch edit. It saves visible counts to memory and the
			// database, then reloadData re-reads the rows and leaves edit mode.
			saveShoppingCounts(true);
			reloadData();
			hidenSoftInput();
			break;
		case R.id.right_text_view:
			// Opens the order screen only when at least one item is checked; the checked list is
			// passed as a Serializable bundle extra under fitting_room_detail.
			if (details.size() != 0) {
				final List<FittingRoomDetail> temp = adapter.getCheckedDetails();
				if (temp != null && temp.size() > 0) {
					Intent intent = new Intent(this, OrdersActivity.class);
					intent.putExtra("name", ConfirmOrderFragment.class
							.getSimpleName());
					Bundle bundle = new Bundle();
					bundle.putSerializable("fitting_room_detail",
							(Serializable) adapter.getCheckedDetails());
					intent.putExtras(bundle);
					startActivity(intent);
				} else {
					ToastUtils.showToast(this, "未选择任何商品！");
				}
			}
			break;
		case R.id.add_goods_text_view:
		case R.id.add_goods_image_view:
			// Adding goods is blocked in batch edit; type 4 is passed to the goods list fragment,
			// and requestCode makes a RESULT_OK return refresh the list.
			if (mode != 2) {
				// 跳转到商品添加页面
				Intent intent = new Intent(mContext, GoodsActivity.class);
				intent.putExtra("name",
						GoodsListViewFragment.class.getSimpleName());
				Bundle bundle = new Bundle();
				bundle.putInt("type", 4);
				intent.putExtras(bundle);
				startActivityForResult(intent, requestCode);
			}
			break;
		case R.id.scan_add_goods_text_view:
			// 扫码二维码
			Intent intent = new Intent(mContext, ZxingCaptureActivity.class);
			intent.putExtra("type", 5);
			startActivityForResult(intent, requestCode);
			break;
		case R.id.edit_goods_text_view:
			// 切换批量编辑模式
			switchMode(2);
			break;
		case R.id.delete_goods_text_view:
			// 批量删除选中的商品
			final List<Long> temp = new ArrayList<Long>();
			if (details != null && details.size() > 0) {
				for (FittingRoomDetail detail : details) {
					if (detail.getStatus()) {
						temp.add(detail.getId());
					}
				}
			}
			if (temp.size() > 0) {
				dialog = new MaterialDialog.Builder(mContext)
						.content(R.string.tip_delete_checked_goods).cancelable(true)
						.positiveColorRes(R.color.dominant_color).positiveText(R.string.confirm)
						.negativeColorRes(R.color.grey_text).negativeText(R.string.cancel)
						.callback(new MaterialDialog.ButtonCallback() {
							@Override
							public void onPositive(MaterialDialog dialog) {
								dialog.dismiss();
								deleteFittingDetail(temp);
							}

							@Override
							public void onNegative(MaterialDialog dialog) {
								dialog.dismiss();
							}
						}).build();
				dialog.show();
			} else
				ToastUtils.showToast(this, "未选择任何商品！");
			break;
		default:
			break;
		}

	}

	/**
	 * 切换界面模式
	 */
	private void switchMode(int tempMode) {
		if (tempMode == 2) {
			mode = 2;
			// 进入批量编辑模式
			mTitleTextView.setText(R.string.edit_cashier_title);
			mBackImageView.setImageResource(R.drawable.ic_close);
			mRightImageView.setImageResource(R.drawable.ic_sure);
			mRightImageView.setVisibility(View.VISIBLE);
			mRightTextView.setVisibility(View.GONE);
			panelLayout.setVisibility(View.GONE);
			editPanelLayout.setVisibility(View.VISIBLE);
			if (details != null && details.size() > 0) {
				for (FittingRoomDetail detail : details) {
					// Statuses are cleared only in memory; the database keeps the list-mode
					// checks, so reloadData brings them back on leaving edit mode.
					detail.setStatus(false);
				}
			}
			selectAllCheckBox.setChecked(false);
			emptyLayout.setVisibility(View.GONE);
			adapter.setMode(mode);
			footView.setVisibility(View.GONE);
		} else {
			mode = 1;
			// 退出批量编辑模式
			mTitleTextView.setText(R.string.cashier_title);
			mBackImageView.setImageResource(R.drawable.ic_back_white);
			mRightImageView.setVisibility(View.GONE);
			mRightTextView.setVisibility(View.VISIBLE);
			updateSubmitColor();
			if (details.size() == 0) {
				emptyLayout.setVisibility(View.VISIBLE);
				goodsListView.setVisibility(View.GONE);
				footView.setVisibility(View.GONE);
				panelLayout.setVisibility(View.VISIBLE);
				editPanelLayout.setVisibility(View.GONE);

			} else {
				emptyLayout.setVisibility(View.GONE);
				goodsListView.setVisibility(View.VISIBLE);
				footView.setVisibility(View.VISIBLE);
				updateTotalPrice();
				adapter.setMode(mode);
			}
			editPanelLayout.setVisibility(View.GONE);
			panelLayout.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 在Stop事件中释放对话框
	 */
	@Override
	protected void onStop() {
		super.onStop();
		// Dismissing here keeps the confirm dialog from staying attached to a stopped activity;
		// the field is cleared so it is not dismissed twice.
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}

	}

	/**
	 * 重写返回键事件处理逻辑
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isConsumed = true;
		// In batch edit a back press is consumed and handled like the back icon; in every other
		// case the key goes to the superclass.
		if (event.getAction() == KeyEvent.ACTION_DOWN && KeyEvent.KEYCODE_BACK == keyCode
				&& mode == 2) {
			boolean isHasUnsavedChanges = hasUnsavedChanges();
			if (!isHasUnsavedChanges) {
                reloadData();
            } else {
                dialog = new MaterialDialog.Builder(mContext)
                        .content(R.string.tip_cancel_edit)
                        .cancelable(true)
                        .positiveColorRes(R.color.dominant_color)
                        .positiveText(R.string.confirm)
                        .negativeColorRes(R.color.grey_text)
                        .negativeText(R.string.cancel)
                        .callback(new MaterialDialog.ButtonCallback() {
                            @Override
                            public void onPositive(MaterialDialog dialog) {
                                dialog.dismiss();
                                reloadData();
                            }
                            @Override
                            public void onNegative(MaterialDialog dialog) {
                                dialog.dismiss();
                            }
                        }).build();
                dialog.show();
            }
		} else {
			isConsumed = super.onKeyDown(keyCode, event);
		}
		return isConsumed;
	}

	/**
	 * 接口监听器
	 */
	private OrderGoodsAdapter.AdapterListener adapterListener = new OrderGoodsAdapter.AdapterListener() {
		@Override
		public void onReduceClick(int position) {
			FittingRoomDetail detail = adapter
					.getDetail(position);
			// A count never goes below 1 here: 2 becomes 1, and at 1 the tap does nothing.
			if (detail.getShoppingCount() != 1) {
				detail.setShoppingCount(detail.getShoppingCount() - 1);
				adapter.notifyDataSetChanged();
			}
		}

		@Override
		public void onAddClick(int position) {
			FittingRoomDetail detail = adapter
					.getDetail(position);
			// No upper bound is applied to the count.
			detail.setShoppingCount(detail.getShoppingCount() + 1);
			adapter.notifyDataSetChanged();
		}

		@Override
		public void onCountChanged(int position, int count) {
			FittingRoomDetail detail = adapter
					.getDetail(position);
			detail.setShoppingCount(count);
			adapter.notifyDataSetChanged();
			// The keyboard is hidden once a typed count has been applied.
			hidenSoftInput();
		}

		@Override
		public void onCheckedChanged(int position, boolean isChecked) {
			FittingRoomDetail detail = adapter
					.getDetail(position);
			if (detail != null) {
				detail.setStatus(isChecked);
				if (mode == 2) {
					int selectCount = 0;
					for (FittingRoomDetail item : details) {
						if (item.getStatus()) {
							selectCount++;
						}
					}
					selectAllCheckBox
							.setChecked((selectCount == details.size() ? true
									: false));
				} else {
					updateDetailStatus(detail.getSkuId(), isChecked);
				}
				adapter.notifyDataSetChanged();
				if (mode == 1) {
					updateSubmitColor();
					updateTotalPrice();
				}

			}
		}

		@Override
		public void onItemClick(View parent, int position) {
			// Positions past the last item are ignored.
			if (details != null && details.size() > 0) {
				if (position <= details.size() - 1) {
					// 有数据选择商品
					toggleItem(1, position);
				}
			}

		}

		@Override
		public boolean onItemLongClick(View parent, int position) {
			// The delete menu opens only in list mode; returning false does not consume the long
			// click.
			if (mode == 1) {
				// 列表模式下长按展示菜单
				showLongClickMenu(position);
			}
			return false;
		}

		@Override
		public void onChangePriceClick(OrderGoodsAdapter.ViewHolder holder,
				final Long stockId, final int position) {
			mDaoSession = null;
			mDaoSession = mDaoMaster.newSession();
			List<FittingRoomDetail> detailList = mDaoSession.queryBuilder(FittingRoomDetail.class)
					.where(FittingRoomDetailDao.Properties.SalesId.eq(salesId), FittingRoomDetailDao.Properties.StoreId.eq(storeId))
					.list();

			FittingRoomActivity.this.holder = holder;
			FittingRoomActivity.this.currentMarketPrice = detailList.get(position).getMarketPrice();
			selectedPosition = position;
			Map<String, String> map = new HashMap<String, String>();
			map.put("token", mApp.getToken());
			map.put("stockId", stockId.toString());
			sendHttpRequest(map, GoodsHttpAction.GET_GOODS_LOW_PRICE);
		}

	};

	@Subscribe(sticky = false, threadMode = ThreadMode.POSTING, priority = 0)
	@Override
	public boolean onReceiveHttpResponseEvent(HttpResponseEventMessage hrem) {
		if (!super.onReceiveHttpResponseEvent(hrem)) {
			if (GoodsHttpAction.GET_GOODS_LOW_PRICE.equals(hrem.actionEnum)) {
				if (hrem.eventType == EventStatusEnum.FAIL.ordinal()) {
					JSONObject j = JSONObject.parseObject((String) hrem.obj);
					if (j != null && !j.isEmpty()) {
						if (j.containsKey("errmsg")) {
							ToastUtils.showToast(mContext, j.getString("errmsg"));
						}
					}
				} else if (hrem.eventType == EventStatusEnum.NOT_ZERO.ordinal()) {
					JSONObject jsonObject = JSONObject.parseObject((String) hrem.obj);
					if (jsonObject != null && !jsonObject.isEmpty()) {
						if (jsonObject.containsKey("errmsg")) {
							ToastUtils.showToast(mContext, jsonObject.getString("errmsg"));
						}
					}
				} else if (hrem.eventType == EventStatusEnum.SUCCESS.ordinal()) {
					JSONObject jsonObject = JSONObject.parseObject((String) hrem.obj);
					if (jsonObject != null && !jsonObject.isEmpty()
							&& jsonObject.containsKey("resultMap")) {
						// resultMap is read as a string and parsed again to get its fields.
						JSONObject object = JSONObject.parseObject(jsonObject.getString("resultMap"));
						if (object != null && !object.isEmpty()) {
							if (object.containsKey("minPrice")) {
								minPrice = object.getDouble("minPrice");
								showPriceDialog(minPrice);
							} else {
								ToastUtils.showToast(mContext, "该商品无法改价");
							}
						} else {
							ToastUtils.showToast(mContext, "该商品无法改价");
						}

					} else {
						ToastUtils.showToast(mContext, "该商品无法改价");
					}
				}
			}
		}
		return true;
	}

	/**
	 * 显示改价对话框
	 */
	private void showPriceDialog(double minPrice) {
		// The dialog gets the current price as text and the lowest allowed price. It cannot be
		// cancelled, so only the enter and cancel callbacks reset canShowPriceDialog.
		if (!canShowPriceDialog)
			return;
		priceDialog = new ChangePriceDialog(mContext, R.style.pop_window_dialog, String.valueOf(currentMarketPrice), minPrice);
		priceDialog.setChangePriceListener(new ChangePriceDialog.ChangePriceListener() {
			@Override
			public void onPriceEntered(double newPrice) {

				// The visible row is updated through the saved holder with the rounded price,
				// while the item keeps the unrounded newPrice.
				holder.priceText.setText(String.valueOf(CommonUtils.roundPrice(newPrice)));
				FittingRoomDetail detail = details.get(selectedPosition);
				detail.setMarketPrice(newPrice);// 试衣间的价格也要修改

				// A checked item is unchecked through the normal callback, so in list mode the
				// stored status, total and button colour follow, and the user must check it again.
				if (detail.getStatus()) {
					adapterListener.onCheckedChanged(selectedPosition, false);
				}
				canShowPriceDialog = true;
				priceDialog.dismiss();

			}

			@Override
			public void onCancel() {
				canShowPriceDialog = true;
			}
		});
		priceDialog.setCancelable(false);
		priceDialog.show();
		// Set after show so a second low-price response cannot open another dialog until this one
		// closes.
		canShowPriceDialog = false;
	}

}
