/*
 * Lists the SKU stock rows for one stock page and lets users with the right permission open an
 * editor for a physical-stock count. newInstance fixes dataType (the parent's stockMode) and
 * position (the tab index). loadData reads the pack from the activity intent, picks the physical
 * or applicable list, sorts it by color and refreshes the adapter, whose notifyDataSetChanged
 * override rebuilds a color map so a spacer marks where each color group starts. When the editor
 * leaves the activity's back stack, loadData runs again and picks up the updated pack the editor
 * wrote into the intent.
 */
package com.brivinex.eke.activity.controller.goods;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.a.a.a_2;
import com.a.a.d;
import com.brivinex.eke.activity.app.GuideAppLike;
import com.brivinex.eke.activity.common.comparator.StockSkuColorComparator;
import com.brivinex.eke.activity.common.util.PrivilegeHelper;
import com.brivinex.eke.activity.model.vo.ProductSkuListPack;
import com.brivinex.eke.activity.model.vo.StockSkuVo;
import com.brivinex.eke.activity.view.fragment.NpcBaseHttpEventDispatchFragment;
import com.fennonix.lib.manager.mq.HttpResponseEventMessage;
import com.cyvemex.activity.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 库存列表的Fragment
 *
 */
public class StockListFragment extends NpcBaseHttpEventDispatchFragment<GuideAppLike> {
    public static final String ARG_POSITION = "arg_position";
    private d<StockSkuVo> adapter;
    protected ListView listView;
    /**
     * Cleared and refilled by loadData; the adapter override walks it to build the color map.
     */
    private List<StockSkuVo> stockSkuList = new ArrayList<StockSkuVo>();
    /**
     * Filled by PrivilegeHelper in loadData; only the modify_product_storecount entry is checked
     * here.
     */
    private Set<String> permissionSet = new HashSet<String>();
    private short dataType;
    private int position;
    private ProductSkuListPack skuListPack;
    private FragmentManager fragmentManager;
    /**
     * True only for physical-stock pages; together with the permission it decides whether rows
     * open the editor.
     */
    private boolean editable = false;

    public static StockListFragment newInstance(short dataType, int position) {
        StockListFragment f = new StockListFragment();

        final Bundle args = new Bundle();
        args.putShort("data_type", dataType);
        args.putInt(ARG_POSITION, position);
        f.setArguments(args);

        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            dataType = getArguments().getShort("data_type");
            position = getArguments().getInt(ARG_POSITION);//第1个tab还是第2个tab
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_stock_list;
    }

    @Override
    protected void initView(LayoutInflater inflater) {
        listView = (ListView) rootView.findViewById(R.id.content_list_view);
        // The activity's manager, not the child one, so the editor covers the whole activity
        // content and its back-stack changes reach the listener below.
        fragmentManager = getActivity().getSupportFragmentManager();
        adapter = new d<StockSkuVo>(context, R.layout.stock_list_item_views, stockSkuList) {
            //keyValue颜色， value颜色对应的Id
            private HashMap<String, Integer> colorIdMap = new HashMap<String, Integer>();

            @Override
            protected void a(int position, a_2 helper, final StockSkuVo stockSkuVo) {

                // space_view gets VISIBLE only on the SKU recorded first for its color. Example:
                // sorted rows red#5, red#6, blue#7 give {red=5, blue=7}, so rows 5 and 7 get the
                // spacer and row 6 does not.
                if (colorIdMap.containsKey(stockSkuVo.getProductSku().getColor())
                        && colorIdMap.get(stockSkuVo.getProductSku().getColor()) == stockSkuVo.getProductSku().getId()) {
                    helper.g(R.id.space_view, View.VISIBLE);
                } else {
                    helper.g(R.id.space_view, View.GONE);
                }

                // Shows "color / size" and drops the color part when it is empty; a SKU with a
                // color but no size ends in " / ".
                StringBuilder builder = new StringBuilder();
                if (!TextUtils.isEmpty(stockSkuVo.getProductSku().getColor())) {
                    builder.append(stockSkuVo.getProductSku().getColor()).append(" / ");
                }

                if (!TextUtils.isEmpty(stockSkuVo.getProductSku().getSize())) {
                    builder.append(stockSkuVo.getProductSku().getSize());
                }
                helper.a(R.id.type_tv, builder.toString());

                if (!TextUtils.isEmpty(stockSkuVo.getProductSku().getShapeCode())) {
                    helper.a(R.id.shape_code_tv, stockSkuVo.getProductSku().getShapeCode());
                } else {
                    helper.a(R.id.shape_code_tv, "");
                }

                // A null count is shown as 0.
                helper.a(R.id.type_num_tv, String.valueOf(stockSkuVo.getStockSku().getSkuCount() != null ? stockSkuVo.getStockSku().getSkuCount() : 0));
                // The arrow and the click handler are added only when the user holds
                // modify_product_storecount and this page is editable.
                if (permissionSet.contains("modify_product_storecount") && editable) {
                    TextView skuCountTv = (TextView) helper.a(R.id.type_num_tv);
                    Drawable drawable = getResources().getDrawable(R.drawable.menu_middle_arrow);
                    // setCompoundDrawables needs explicit bounds, so the drawable is first sized
                    // to its minimum width and height.
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    skuCountTv.setCompoundDrawables(null, null, drawable, null);
                    helper.a(R.id.container_rl, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The clicked SKU reaches StockModifyCountFragment through the
                            // activity intent's "stock_sku_vo" extra, which that fragment's
                            // loadData reads.
                            getActivity().getIntent().putExtra("stock_sku_vo", stockSkuVo);
                            StockModifyCountFragment stockModifyCountFragment = new StockModifyCountFragment();
                            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                            fragmentTransaction.setCustomAnimations(R.anim.slide_right_in, R.anim.slide_left_out);
                            fragmentTransaction.add(android.R.id.content, stockModifyCountFragment);
                            // The back-stack name is the editor's simple class name, the same
                            // string it uses as TAG to pop itself after a save.
                            fragmentTransaction.addToBackStack(StockModifyCountFragment.class.getSimpleName());
                            fragmentTransaction.commit();
                        }
                    });
                }


            }


            @Override
            public void notifyDataSetChanged() {
                // Rebuilt on every refresh from the list in its current order, keeping the first
                // id seen for each non-empty color; SKUs with no color never get the spacer.
                colorIdMap.clear();
                for (StockSkuVo stockSkuVo : stockSkuList) {
                    if (!TextUtils.isEmpty(stockSkuVo.getProductSku().getColor()) && !colorIdMap.containsKey(stockSkuVo.getProductSku().getColor())) {
                        colorIdMap.put(stockSkuVo.getProductSku().getColor(), stockSkuVo.getProductSku().getId());
                    }
                }
                super.notifyDataSetChanged();
            }
        };
        listView.setAdapter(adapter);
        // Any back-stack change, such as the editor closing, reloads the list from the intent.
        fragmentManager.addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                if (listView != null) {
                    loadData();
                }
            }
        });
    }

    @Override
    protected void loadData() {
        // Both collections are cleared before refilling, so repeated reloads neither duplicate
        // rows nor keep permissions that are gone.
        permissionSet.clear();
        stockSkuList.clear();
        PrivilegeHelper.applyUserPrivileges(context, permissionSet);
        Intent intent = getActivity().getIntent();
        if (intent.hasExtra("data")) {
            skuListPack = (ProductSkuListPack) intent.getSerializableExtra("data");
        }
        // dataType 1 shows physical stock and 2 applicable stock; 3 picks by tab, physical at
        // position 0 and applicable otherwise. Any other value, such as 0 when the parent had no
        // data, leaves the list empty.
        switch (dataType) {// 实体库存还是适用库存
            case 1://实体库存可以修改
                editable = true;
                stockSkuList.addAll(skuListPack.getNativeStockSkuVoList());
                break;
            case 2://适用库存不可以修改
                editable = false;
                stockSkuList.addAll(skuListPack.getStockSkuVoList());
                break;
            case 3://实体库存可以修改
                if (position == 0) {
                    editable = true;
                    stockSkuList.addAll(skuListPack.getNativeStockSkuVoList());
                } else {
                    stockSkuList.addAll(skuListPack.getStockSkuVoList());
                }
                break;
        }
        // Sorting must come before notifyDataSetChanged: the color map follows list order, so the
        // first SKU of each color after sorting gets the spacer.
        StockSkuColorComparator comparator = new StockSkuColorComparator();
        Collections.sort(stockSkuList, comparator);
        adapter.notifyDataSetChanged();
    }

    @Override
    @Subscribe(priority = 0, sticky = false, threadMode = ThreadMode.POSTING)
    public boolean onReceiveHttpResponseEvent(HttpResponseEventMessage event) {
        return false;
    }
}
