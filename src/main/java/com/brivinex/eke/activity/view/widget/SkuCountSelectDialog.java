/*
 * Lets the user pick one SKU of a product from one or two spec grids, or a single default item,
 * and a count. showDialog inflates a fresh layout on each call, picks which SKU list of the pack
 * to use, indexes it by color and size, and preselects the first SKU with stock by simulating grid
 * taps. Grid handlers call selectSku, which sets selectedSku and shoppingCount, the count already
 * saved locally for that SKU; the confirm handler reads both. Action type 6 returns a pack trimmed
 * to the chosen SKU to the listener; other types write the choice to the local FittingRoomDetail
 * table and may open another screen.
 */
package com.brivinex.eke.activity.view.widget;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.brivinex.eke.activity.adapter.SpecificationAdapter;
import com.brivinex.eke.activity.common.util.CommonUtils;
import com.brivinex.eke.activity.controller.FittingRoomActivity;
import com.brivinex.eke.activity.controller.OrdersActivity;
import com.brivinex.eke.activity.controller.orders.ConfirmOrderFragment;
import com.brivinex.eke.activity.db.dao.FittingRoomDetail;
import com.brivinex.eke.activity.db.dao.FittingRoomDetailDao;
import com.brivinex.eke.activity.model.vo.ProductSku;
import com.brivinex.eke.activity.model.vo.ProductSkuListPack;
import com.brivinex.eke.activity.model.vo.ProductSupplier;
import com.brivinex.eke.activity.model.vo.StockSku;
import com.brivinex.eke.activity.model.vo.StockSkuVo;
import com.brivinex.eke.activity.model.vo.Supplier;
import com.fennonix.lib.manager.common.utils.AndroidUtils;
import com.fennonix.lib.manager.common.utils.ToastUtils;
import com.cyvemex.activity.R;

import de.greenrobot.dao.AbstractDaoSession;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * 选择规格弹出框
 */
public class SkuCountSelectDialog extends Dialog implements View.OnClickListener {

	/**
	 * Notified only at the end of a confirm that passes every check.
	 */
	private SkuSelectListener skuSelectListener;

	private NumberInputEditText buyCountInput;
	private Context context;
	@android.support.annotation.NonNull
	private ProductSkuListPack productPack;
	/**
	 * Null until a SKU is resolved, and reset to null when a selected spec is tapped again.
	 */
	private StockSkuVo selectedSku;
	/**
	 * Count already saved locally for the selected SKU; selectSku refreshes it only for action
	 * types 0, 1 and 2, so for other types it keeps its last value.
	 */
	private int shoppingCount;
	private String[] specTitles; // 尺码标题
	/**
	 * True when only the first spec id is set, so the first grid's value alone identifies a SKU.
	 */
	private boolean singleSpec = false;
	/**
	 * In the code: 0 opens FittingRoomActivity after saving, 2 saves without leaving, 6 returns a
	 * trimmed pack, any other value saves and opens OrdersActivity.
	 */
	private int actionType;
	/**
	 * For types 0 and 2, decides whether a SKU already saved up to its stock closes the dialog
	 * silently or keeps it open with a toast.
	 */
	private boolean dismissOnConfirm;

	private AbstractDaoSession daoSession = null;

	/**
	 * Set only when the spec id falls inside specTitles; otherwise they keep null or an earlier
	 * value and are saved as such.
	 */
	private String norms1Name, norms2Name; // 规格名称

	public SkuCountSelectDialog(Context context, int theme, @android.support.annotation.NonNull ProductSkuListPack productPack, AbstractDaoSession daoSession) {
		super(context, theme);
		this.context = context;
		this.productPack = productPack;
		this.daoSession = daoSession;
		specTitles = context.getResources().getStringArray(R.array.goods_specification_size_title);
	}
	/**
	 * Takes effect on the next showDialog, which rebuilds all views from the pack.
	 */
	public void setProductPack(@android.support.annotation.NonNull ProductSkuListPack productPack) {
		this.productPack = productPack;
	}
	/**
	 * Each call replaces the content view, so any earlier selection and count are lost; the window
	 * is centered at 80% of screen width.
	 */
	public void showDialog(int actionType, boolean dismissOnConfirm) {
		this.dismissOnConfirm = dismissOnConfirm;
		this.actionType = actionType;
		View view = LayoutInflater.from(this.context).inflate(R.layout.dialog_billing_product_sku_count_select, null);
		this.setContentView(view);
		Window window = this.getWindow();
		window.setWindowAnimations(R.style.window_animation);
		WindowManager.LayoutParams wl = window.getAttributes();
		wl.width = Double.valueOf(AndroidUtils.getScreenWidth(context)
				* 0.8).intValue();
		wl.gravity = Gravity.CENTER;
		window.setAttributes(wl);
		this.bindGoodsName(view, dismissOnConfirm);
		this.bindOrderControls(view, dismissOnConfirm);
		this.show();
	}

	/**
	 * 绑定商品名
	 */
	private void bindGoodsName(View view, boolean isShowTips) {
		TextView nameTV = (TextView) view.findViewById(R.id.goods_name_text_view);
		if (this.productPack != null && this.productPack.getStock() != null) {
			nameTV.setText(this.productPack.getStock().getProductName());
		}
	}

	/**
	 * 绑定相关操作
	 */
	private void bindOrderControls(View view, boolean isShowTips) {
		((Button) view.findViewById(R.id.select_ok_button)).setOnClickListener(this);
		Supplier supplier = this.productPack.getSupplier();
		// 是否使用本地库存的SKU列表
		boolean isPickupStockSKU;
		// The local stock SKU list is used only when supply type is not 2, the supplier's
		// useStoreStock is 0 and its pickupStockType is 2; every other combination uses the
		// regular list.
		if (this.productPack.getProductSupplier().getSupplyType() == 2) {
			isPickupStockSKU = false;
		} else {
			if (supplier.getUseStoreStock() == 0) {
				if (supplier.getPickupStockType() == 2) {
					isPickupStockSKU = true;
				} else if (supplier.getPickupStockType() == 1) {
					isPickupStockSKU = false;
				} else {
					isPickupStockSKU = false;
				}
			} else {
				isPickupStockSKU = false;
			}
		}
		this.bindSpecifications(view, productPack, isPickupStockSKU);
	}

	/**
	 * 绑定规格
	 */
	private void bindSpecifications(View view, ProductSkuListPack productPack,
			final boolean isPickupStockSKU) {
		final TextView specificationOneTitleTV = (TextView) view.findViewById(R.id.specification1_tv);
		final TextView specificationTwoTitleTV = (TextView) view.findViewById(R.id.specification2_tv);
		final GridView colorGV = (GridView) view.findViewById(R.id.specification1_gv);
		final GridView sizeGV = (GridView) view.findViewById(R.id.specification2_gv);
		final TextView defaultTypeTV = (TextView) view.findViewById(R.id.default_goods_type_tv);
		this.buyCountInput = (NumberInputEditText) view.findViewById(R.id.buy_count_edit_text);
		// The count starts at 0 and is raised to 1 whenever a SKU with a StockSku is resolved.
		buyCountInput.setValue(0);
		buyCountInput.getEditText().addTextChangedListener(new TextWatcher() {

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// This only warns; the count is not clamped, and confirm checks it again against
				// the stock.
				if (selectedSku != null) {
					if (buyCountInput.getValue() > selectedSku.getStockSku().getSkuCount()) {
						ToastUtils.showToast(context, R.string.beyond_stock_count);
					}
				}
			}

		});
		// Cleared before rebuilding so a selection from an earlier showDialog does not carry into
		// this one.
		this.selectedSku = null;
		final List<StockSkuVo> stockSkuVoList;
		if (isPickupStockSKU) {
			stockSkuVoList = productPack.getNativeStockSkuVoList();
		} else {
			stockSkuVoList = productPack.getStockSkuVoList();
		}

		ProductSupplier productSupplier = productPack.getProductSupplier();
		// 订货商品规格
		if (productSupplier != null) {
			// With neither spec id the grids are hidden and one default item stands for the first
			// SKU of the list, which must therefore not be empty.
			if (TextUtils.isEmpty(productSupplier.getNorms1Id()) && TextUtils.isEmpty(productSupplier.getNorms2Id())) {
				this.singleSpec = false;
				colorGV.setVisibility(View.GONE);
				specificationOneTitleTV.setVisibility(View.GONE);
				specificationTwoTitleTV.setVisibility(View.GONE);
				sizeGV.setVisibility(View.GONE);
				defaultTypeTV.setVisibility(View.VISIBLE);
				// 默认类型同时选中默认项
				final List<StockSkuVo> defaultStockSkuVos = stockSkuVoList;
				defaultTypeTV.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Tapping the default item toggles it: off clears the SKU and sets the
						// count to 0, on selects the first SKU again with count 1.
						if (v.isSelected()) {
							v.setSelected(false);
							buyCountInput.setValue(0);
							selectedSku = null;
						} else {
							buyCountInput.setValue(1);
							selectSku(defaultStockSkuVos.get(0), actionType);
							v.setSelected(true);
						}
					}
				});
				// The default item starts selected; returning here skips the grid indexing and the
				// default-SKU search below.
				defaultTypeTV.setSelected(true);
				buyCountInput.setValue(1);
				selectSku(stockSkuVoList.get(0), actionType);
				return;
			}
			String norms1Id = productSupplier.getNorms1Id();
			if (!TextUtils.isEmpty(norms1Id)) {
				// The id is an index into specTitles and must be a decimal integer, else
				// Integer.parseInt throws; an index outside the array shows the "默认" title.
				int specIndex = Integer.parseInt(norms1Id);
				if (specIndex >= 0 && specIndex < this.specTitles.length) {
					specificationOneTitleTV.setText(this.specTitles[specIndex]);
					norms1Name = this.specTitles[specIndex]; // 规格名称
				}else {
					specificationOneTitleTV.setText("默认");
				}
			}
			String norms2Id = productSupplier.getNorms2Id();
			if (!TextUtils.isEmpty(norms2Id)) {
				this.singleSpec = false;
				int specIndex = Integer.parseInt(norms2Id);
				if (specIndex >= 0 && specIndex < this.specTitles.length) {
					specificationTwoTitleTV.setText(this.specTitles[specIndex]);
					norms2Name = this.specTitles[specIndex]; // 规格名称
				}else {
					specificationTwoTitleTV.setText("默认");
				}
			} else {
				specificationTwoTitleTV.setVisibility(View.GONE);
				sizeGV.setVisibility(View.GONE);
				defaultTypeTV.setVisibility(View.GONE);
				this.singleSpec = true;
			}
		}
		// colorIndexMap maps color to size to list index and sizeIndexMap the reverse; e.g.
		// [(red,S),(red,M),(blue,S)] gives {red:{S:0,M:1},blue:{S:2}} and
		// {S:{red:0,blue:2},M:{red:1}}. Linked maps keep first-seen order.
		final LinkedHashMap<String, HashMap<String, Integer>> colorIndexMap = new LinkedHashMap<String, HashMap<String, Integer>>();
		LinkedHashMap<String, HashMap<String, Integer>> sizeIndexMap = new LinkedHashMap<String, HashMap<String, Integer>>();
		final LinkedHashMap<String, Integer> skuIndexMap = new LinkedHashMap<String, Integer>();

		StockSkuVo defaultSku = null;
		if (stockSkuVoList != null) {
			for (int i = 0, l = stockSkuVoList.size(); i < l; i++) {
				StockSkuVo stockSkuVo = stockSkuVoList.get(i);
				ProductSku productSku = stockSkuVo.getProductSku();
				// SKUs without a ProductSku are skipped but keep their place, so stored indices
				// still point into the full list.
				if (productSku != null) {
					String color = productSku.getColor();
					String size = productSku.getSize();
					if (colorIndexMap.containsKey(color)) {
						// A repeated color and size pair overwrites the earlier index, so the last
						// such SKU wins.
						colorIndexMap.get(color).put(size, i);
					} else {
						LinkedHashMap<String, Integer> sizeIndex = new LinkedHashMap<String, Integer>();
						sizeIndex.put(size, i);
						colorIndexMap.put(color, sizeIndex);
					}

					if (sizeIndexMap.containsKey(size)) {
						sizeIndexMap.get(size).put(color, i);
					} else {
						LinkedHashMap<String, Integer> colorIndex = new LinkedHashMap<String, Integer>();
						colorIndex.put(color, i);
						sizeIndexMap.put(size, colorIndex);
					}

					// The default is the first SKU in list order whose stock count is above 0.
					if (defaultSku == null && stockSkuVo.getStockSku() != null && stockSkuVo.getStockSku().getSkuCount() != null
							&& stockSkuVo.getStockSku().getSkuCount() > 0) {
						defaultSku = stockSkuVo;
					}

					// In single-spec mode a repeated color also overwrites, keeping the last
					// index.
					if (this.singleSpec) {
						skuIndexMap.put(color, i);
					}
				}

			}
		}

		final SpecificationAdapter colorAdapter = new SpecificationAdapter(context, true, colorIndexMap, stockSkuVoList);
		if (colorIndexMap.size() > 0) {
			// Grid height is computed from the number of distinct values; with none, the layout's
			// own height stays.
			colorGV.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, CommonUtils.calcGridHeight(context, colorIndexMap.size())));
		}
		colorGV.setAdapter(colorAdapter);
		final SpecificationAdapter sizeAdapter = new SpecificationAdapter(context, false, sizeIndexMap, stockSkuVoList);

		if (sizeIndexMap.size() > 0) {
			sizeGV.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, CommonUtils.calcGridHeight(context, sizeIndexMap.size())));
		}
		sizeGV.setAdapter(sizeAdapter);

		/* 设置gridview点击事件 */
		final List<StockSkuVo> indexedStockSkuVos = stockSkuVoList;
		colorGV.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			// A new enabled position is selected and its value passed to the size adapter; tapping
			// the selected one clears both adapters' choice and selectedSku. A disabled position
			// changes nothing but the refresh below.
			@TargetApi(Build.VERSION_CODES.HONEYCOMB)
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (position != colorAdapter.getSelectedPosition()) {
					if (colorAdapter.isSpecEnabled(position)) {
						colorAdapter.setSelectedPosition(position);
						// 更新sizeAdapter，确保sizeAdapter和colorAdapter一致
						sizeAdapter.setSelectedSpec((String) colorAdapter.getItem(position));
					}
				} else {
					if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
						colorGV.clearChoices();
					}
					selectedSku = null;
					colorAdapter.setSelectedPosition(-1);
					// 更新sizeAdapter，确保sizeAdapter和colorAdapter一致
					sizeAdapter.setSelectedSpec(null);
				}
				colorAdapter.notifyDataSetChanged();
				sizeAdapter.notifyDataSetChanged();
				StockSkuVo stockSkuVo = null;
				// Single-spec: the chosen color maps straight to its list index; the count is set
				// to 1 only when that SKU has a StockSku.
				if (singleSpec) { // 单规格处理
					int selectedPosition = colorAdapter.getSelectedPosition();
					if (selectedPosition >= 0) {
						String color = (String) colorAdapter.getItem(selectedPosition);
						int stockSkuVoIndex = skuIndexMap.get(color);
						stockSkuVo = indexedStockSkuVos.get(stockSkuVoIndex);
						selectSku(stockSkuVo, actionType);
						if (stockSkuVo != null && stockSkuVo.getStockSku() != null) {
							buyCountInput.setValue(1);
						}
					}
				} else {
					// Two specs: a SKU is resolved only when both adapters report a spec, using
					// the nested colorIndexMap lookup with those two values.
					String color = colorAdapter.getSelectedSpec();
					String size = sizeAdapter.getSelectedSpec();
					if (!TextUtils.isEmpty(color) && !TextUtils.isEmpty(size)) {
						int stockSkuVoIndex = colorIndexMap.get(size).get(color);
						stockSkuVo = indexedStockSkuVos.get(stockSkuVoIndex);
						selectSku(stockSkuVo, actionType);
						if (stockSkuVo != null && stockSkuVo.getStockSku() != null) {
							buyCountInput.setValue(1);
						}
					}
				}

			}

		});
		sizeGV.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@TargetApi(Build.VERSION_CODES.HONEYCOMB)
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Mirrors the color handler: a new enabled size is selected and passed to the
				// color adapter, and a repeat tap clears both.
				if (position != sizeAdapter.getSelectedPosition()) {
					if (sizeAdapter.isSpecEnabled(position)) {
						sizeAdapter.setSelectedPosition(position);
						// 更新colorAdapter，确保sizeAdapter和colorAdapter一致
						colorAdapter.setSelectedSpec((String) sizeAdapter.getItem(position));
					}
				} else {
					if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
						sizeGV.clearChoices();
					}
					selectedSku = null;
					sizeAdapter.setSelectedPosition(-1);
					// 更新colorAdapter，确保sizeAdapter和colorAdapter一致
					colorAdapter.setSelectedSpec(null);
				}
				colorAdapter.notifyDataSetChanged();
				sizeAdapter.notifyDataSetChanged();
				String color = colorAdapter.getSelectedSpec();
				String size = sizeAdapter.getSelectedSpec();
				// A partial choice resolves nothing, leaving selectedSku as it was, or null after
				// a deselect.
				if (!TextUtils.isEmpty(color) && !TextUtils.isEmpty(size)) {
					int stockSkuVoIndex = colorIndexMap.get(size).get(color);
					StockSkuVo stockSkuVo = indexedStockSkuVos.get(stockSkuVoIndex);
					selectSku(stockSkuVo, actionType);
					if (stockSkuVo != null && stockSkuVo.getStockSku() != null) {
						buyCountInput.setValue(1);
					}
				}
			}

		});

		// The default SKU is chosen by simulating taps on its color and, with two specs, its size,
		// so the handlers above run the same lookup as a user tap. With no SKU in stock nothing is
		// preselected and the count stays 0.
		if (defaultSku != null) {
			String[] colorArry = colorAdapter.getSpecNames();
			for (int i = 0; i < colorArry.length; i++) {
				String color = defaultSku.getProductSku().getColor();
				if (colorArry[i].equals(color)) {
					colorGV.performItemClick(colorGV.getChildAt(i), i, colorGV.getItemIdAtPosition(i));
					break;
				}
			}

			if (!singleSpec) {
				String[] sizeArry = sizeAdapter.getSpecNames();
				for (int i = 0; i < sizeArry.length; i++) {
					String size = defaultSku.getProductSku().getSize();
					if (sizeArry[i].equals(size)) {
						sizeGV.performItemClick(sizeGV.getChildAt(i), i, sizeGV.getItemIdAtPosition(i));
						break;
					}
				}
			}
		}
	}

	/**
	 * 准备订货数据
	 */
	private void prepareSelection(int type) {
		// Type 6 replaces productPack with a new pack carrying only the selected SKU and the
		// current count, so the listener and later calls see that trimmed pack.
		if (type == 6) {
			ProductSkuListPack simpleProductPack = new ProductSkuListPack();
			simpleProductPack.setMaxSkuPrice(this.productPack.getMaxSkuPrice());
			simpleProductPack.setSelectCount(buyCountInput.getValue());
			simpleProductPack.setProductSupplier(this.productPack.getProductSupplier());
			simpleProductPack.setStock(this.productPack.getStock());
			simpleProductPack.setSupplier(this.productPack.getSupplier());
			List<StockSkuVo> stockSkuVoList = new ArrayList<>();
			stockSkuVoList.add(this.selectedSku);
			simpleProductPack.setStockSkuVoList(stockSkuVoList);
			this.productPack = simpleProductPack;
		} else {
			// Other types build a record that fastjson maps onto FittingRoomDetail by key name.
			JSONObject json = new JSONObject();
			json.put("stockId", this.selectedSku.getStockSku().getStockId());
			json.put("skuId", this.selectedSku.getStockSku().getSkuId());
			json.put("marketPrice", this.selectedSku.getStockSku().getSkuPrice());
			json.put("productName", this.productPack.getStock().getProductName());
			json.put("productPicUrl", this.productPack.getStock().getProductPicUrl());
			json.put("color", this.selectedSku.getProductSku().getColor());
			json.put("size", this.selectedSku.getProductSku().getSize());
			// 添加规格名称
			json.put("norms1Name", this.norms1Name);
			json.put("norms2Name", this.norms2Name);
			// If the stored count already reaches the stock, 0 is recorded so the merge does not
			// raise it further; e.g. stock 5 and stored 5 add 0.
			if (this.shoppingCount >= selectedSku.getStockSku().getSkuCount()) {
				json.put("shoppingCount", 0);
			} else {
				json.put("shoppingCount", buyCountInput.getValue());
			}
			json.put("limitCount", 0);
			json.put("status", true);
			this.saveFittingRoomDetail(type, JSONObject.toJSONString(json));
		}
	}

	/**
	 * An existing row for the same sales id, store id and SKU gets the new count added and is
	 * marked active; otherwise the record is inserted.
	 */
	private void saveFittingRoomDetail(int type, String json) {
		FittingRoomDetail detail = this.parseFittingRoomDetail(context, json);
		try {
			FittingRoomDetail temp = daoSession.queryBuilder(FittingRoomDetail.class).where(FittingRoomDetailDao.Properties.SalesId.eq(Long.valueOf(CommonUtils.getSalesId(context))),
					FittingRoomDetailDao.Properties.StoreId.eq(Long.valueOf(CommonUtils.getStoreId(context))),
					FittingRoomDetailDao.Properties.SkuId.eq(detail.getSkuId())).unique();
			if (temp != null) {
				temp.setStatus(true);
				temp.setShoppingCount(temp.getShoppingCount() + detail.getShoppingCount());
				daoSession.insertOrReplace(temp);
			} else {
				daoSession.insert(detail);
			}
		} catch (Exception ex) {
			// If the query throws, for instance when unique() finds more than one row, the record
			// is inserted anyway.
			ex.printStackTrace();
			daoSession.insert(detail);
		}
		// After saving, type 2 stays put; type 0 opens the fitting room screen and every other
		// type the orders screen with the confirm-order fragment name.
		if (type != 2) {
			Intent intent;
			if (type == 0) {
				intent = new Intent(context, FittingRoomActivity.class);
			} else {
				intent = new Intent(context, OrdersActivity.class);
				intent.putExtra("name", ConfirmOrderFragment.class.getSimpleName());
			}
			Bundle bundle = new Bundle();
			// The screen receives only the newly parsed record with this selection's count, not
			// the merged row.
			List<FittingRoomDetail> details = new ArrayList<>();
			details.add(detail);
			bundle.putSerializable("fitting_room_detail", (Serializable) details);
			intent.putExtras(bundle);
			context.startActivity(intent);
		}
	}

	/**
	 * 选中SKU
	 */
	private void selectSku(StockSkuVo stockSkuVo, int type) {
		// Called for every resolved SKU, including the preselected default and the default item.
		this.selectedSku = stockSkuVo;
		if (type == 0 || type == 1
				|| type == 2) {
			shoppingCount = this.queryShoppingCount(this.selectedSku);
		}
	}

	/**
	 * 查询已保存的购物数量
	 */
	private int queryShoppingCount(StockSkuVo stockSkuVo) {
		// Returns 0 for a null SKU, when no row matches, or when the query throws.
		if (stockSkuVo != null) {
			StockSku sku = stockSkuVo.getStockSku();
			try {
				FittingRoomDetail temp = daoSession.queryBuilder(FittingRoomDetail.class).where(FittingRoomDetailDao.Properties.SalesId.eq(Long.valueOf(CommonUtils.getSalesId(context))),
						FittingRoomDetailDao.Properties.StoreId.eq(Long.valueOf(CommonUtils.getStoreId(context))),
						FittingRoomDetailDao.Properties.SkuId.eq(sku.getSkuId())).unique();
				if (temp != null) {
					return temp.getShoppingCount();
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		return 0;
	}

	/**
	 * 解析FittingRoomDetail
	 */
	private FittingRoomDetail parseFittingRoomDetail(Context context, String json) {
		// Sales and store ids come from CommonUtils, not from the JSON.
		FittingRoomDetail detail = JSONObject.parseObject(json, FittingRoomDetail.class);
		detail.setSalesId(CommonUtils.getSalesId(context));
		detail.setStoreId(CommonUtils.getStoreId(context));
		return detail;
	}

	public SkuSelectListener getSkuSelectListener() {
		return skuSelectListener;
	}

	public void setSkuSelectListener(SkuSelectListener skuSelectListener) {
		this.skuSelectListener = skuSelectListener;
	}

	public interface SkuSelectListener {
		void onSkuConfirmed(View view, ProductSkuListPack productPack);
	}

	@Override
	public void onClick(View view) {
		// Checks run in this order: same-store stock, complete selection, nonzero stock, count
		// already saved, count within stock, then the coupon rule for type 6.
		switch (view.getId()) {
		case R.id.select_ok_button:
			if (!CommonUtils.isSameStoreStock(this.context, this.productPack.getStock())) {
				ToastUtils.showToast(context, R.string.can_not_order_goods_hint);
				break;
			}
			if (this.selectedSku == null || this.selectedSku.getProductSku() == null
					|| this.selectedSku.getStockSku() == null) {
				ToastUtils.showToast(this.context, R.string.add_good_to_casher_fail_hint);
				return;
			}
			if (this.selectedSku.getStockSku().getSkuCount().longValue() == 0L) {
				ToastUtils.showToast(this.context, R.string.zero_stock_count);
				return;
			}
			// Already saved up to the stock, e.g. stock 3 and stored 3: types 0 and 2 either toast
			// and stay open or dismiss silently, by dismissOnConfirm; other types still save,
			// recording 0, but neither dismiss nor notify the listener.
			if (shoppingCount >= 0
					&& shoppingCount >= this.selectedSku.getStockSku().getSkuCount()) {
				if (this.actionType == 0
						|| this.actionType == 2) {
					if (!dismissOnConfirm) {
						if (shoppingCount >= this.selectedSku.getStockSku().getSkuCount()) {
							ToastUtils.showToast(this.context, "商品已经添加过在收银台了");
						}
						return;
					}
					this.dismiss();
					return;
				} else {
					prepareSelection(actionType);
				}
				break;
			}
			// A count above the stock is refused and the dialog stays open.
			if (this.buyCountInput.getValue() > this.selectedSku.getStockSku().getSkuCount()) {
				ToastUtils.showToast(this.context, R.string.beyond_stock_count);
				return;
			}
			// The dialog is dismissed before the coupon check, so a type 6 product with coupons
			// disabled closes with only a toast and nothing is returned.
			this.dismiss();
			if (this.actionType == 6) {
				ProductSupplier productSupplier = this.productPack.getProductSupplier();
				if (productSupplier != null && productSupplier.getCouponDisable() == 1) {
					ToastUtils.showToast(this.context, R.string.coupon_not_suppot_hint);
					break;
				}
			}
			// prepareSelection runs before the listener so that, for type 6, the listener gets the
			// trimmed pack.
			prepareSelection(actionType);
			if (this.skuSelectListener != null && this.productPack != null) {
				this.skuSelectListener.onSkuConfirmed(view, this.productPack);
			}
			break;
		default:
			break;
		}
	}

}
