/*
 * Shows a fixed, grouped list of store privileges, each flagged by whether its code is among those
 * derived from the privilege menus, in a layout with refresh turned off. buildPrivileges fills the
 * privileges list in onCreate, and initData hands that same list to PrivilegeAdapter. The back
 * button closes the fragment.
 */
package com.brivinex.eke.activity.view.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.brivinex.eke.activity.adapter.PrivilegeAdapter;
import com.brivinex.eke.activity.app.GuideAppLike;
import com.brivinex.eke.activity.common.util.PrivilegeHelper;
import com.brivinex.eke.activity.model.vo.MyPrivilegeNameVo;
import com.cyvemex.activity.R;
import com.ycdyng.refreshnestedlayout.RefreshNestedRecyclerViewLayout;
import com.ycdyng.refreshnestedlayout.widget.a.l;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/**
 * 我的权限_子页面
 *
 */
public class MyPrivilegesContentFragment extends NpcBaseTitleFragment<GuideAppLike> {
    /**
     * Ordered rows: 12 privilege entries in four groups, with an empty MyPrivilegeNameVo between
     * groups as a divider, for 15 items in all.
     */
    private ArrayList<MyPrivilegeNameVo> privileges = new ArrayList<>();
    private RefreshNestedRecyclerViewLayout refreshLayout;
    private PrivilegeAdapter contentAdapter;
    private l<PrivilegeAdapter> recyclerAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        buildPrivileges();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_my_privileges_content;
    }

    @Override
    protected void initView(LayoutInflater inflater) {
        titleTextView.setText(R.string.my_privileges);
        rightImageView.setVisibility(View.VISIBLE);
        rightImageView.setOnClickListener(this);

        refreshLayout = (RefreshNestedRecyclerViewLayout) findViewById(R.id.refresh_nested_layout);
        // The list is built once in onCreate and nothing here reloads it, so refresh is turned
        // off.
        refreshLayout.setRefreshUsable(false);
        refreshLayout.a();
    }

    @Override
    protected void initData() {
        // Needs initView to have run first, because refreshLayout is assigned there.
        contentAdapter = new PrivilegeAdapter(context, privileges);
        recyclerAdapter = new l<>(contentAdapter);
        refreshLayout.setAdapter(recyclerAdapter);
    }

    private void buildPrivileges() {
        Set<String> codes = new HashSet<>();
        // codes starts empty and is filled by applyPrivilegeCodes. Each entry's flag is just
        // codes.contains of its key, so a key that was not added yields false.
        PrivilegeHelper.applyPrivilegeCodes(PrivilegeHelper.getPrivilegeMenus(context), codes);

        // Display names are looked up by the same key; a key missing from the map gives a null
        // name.
        HashMap<String, String> names = PrivilegeHelper.getPrivilegeNames();
        // One empty instance is reused for all three dividers.
        MyPrivilegeNameVo vo = new MyPrivilegeNameVo();

        // The last constructor argument is the group number. It is 0 here, then 1, 2 and 3 for the
        // following groups.
        MyPrivilegeNameVo storeProductL2Vo = new MyPrivilegeNameVo("add_store_product", names.get("add_store_product"), codes.contains("add_store_product"), (short) 0);
        privileges.add(storeProductL2Vo);

        MyPrivilegeNameVo productStoreCountL2Vo = new MyPrivilegeNameVo("modify_product_storecount", names.get("modify_product_storecount"), codes.contains("modify_product_storecount"), (short) 0);
        privileges.add(productStoreCountL2Vo);

        MyPrivilegeNameVo productPictureL2Vo = new MyPrivilegeNameVo("modify_product_picture", names.get("modify_product_picture"), codes.contains("modify_product_picture"), (short) 0);
        privileges.add(productPictureL2Vo);


        privileges.add(vo);//分割线

        MyPrivilegeNameVo salesSalesL2Vo = new MyPrivilegeNameVo("cashier_store_sales", names.get("cashier_store_sales"), codes.contains("cashier_store_sales"), (short) 1);
        privileges.add(salesSalesL2Vo);

        MyPrivilegeNameVo salesInviteL2Vo = new MyPrivilegeNameVo("invite_sales", names.get("invite_sales"), codes.contains("invite_sales"), (short) 1);
        privileges.add(salesInviteL2Vo);

        MyPrivilegeNameVo inviteCustomerL2Vo = new MyPrivilegeNameVo("invite_customer_for_sales", names.get("invite_customer_for_sales"), codes.contains("invite_customer_for_sales"), (short) 1);
        privileges.add(inviteCustomerL2Vo);

        MyPrivilegeNameVo couponWriteOffL2Vo = new MyPrivilegeNameVo("coupon_write_off_for_sales", names.get("coupon_write_off_for_sales"), codes.contains("coupon_write_off_for_sales"), (short) 1);
        privileges.add(couponWriteOffL2Vo);


        privileges.add(vo);//分割线

        //store orders
        MyPrivilegeNameVo modifiyOrderMoneyL2Vo = new MyPrivilegeNameVo("modify_order_price", names.get("modify_order_price"), codes.contains("modify_order_price"), (short) 2);
        privileges.add(modifiyOrderMoneyL2Vo);

        MyPrivilegeNameVo netPayL2Vo = new MyPrivilegeNameVo("net_pay", names.get("net_pay"), codes.contains("net_pay"), (short) 2);
        privileges.add(netPayL2Vo);

        MyPrivilegeNameVo cashPayL2Vo = new MyPrivilegeNameVo("cash_pay", names.get("cash_pay"), codes.contains("cash_pay"), (short) 2);
        privileges.add(cashPayL2Vo);


        privileges.add(vo);

        //view orders
        MyPrivilegeNameVo storeOrdersL2Vo = new MyPrivilegeNameVo("view_store_orders", names.get("view_store_orders"), codes.contains("view_store_orders"), (short) 3);
        privileges.add(storeOrdersL2Vo);
        //店铺业绩查询
        MyPrivilegeNameVo performanceL2Vo = new MyPrivilegeNameVo("store_performance_query", names.get("store_performance_query"), codes.contains("store_performance_query"), (short) 3);

        // This is the last entry of group 3. The order of the adds is the list order, so a new
        // privilege goes in at the wanted position with its key and group number.
        privileges.add(performanceL2Vo);

    }

    @Override
    public void onClick(View view) {
        // Only back_image_view closes the fragment; clicks on any other view do nothing here.
        switch (view.getId()) {
            case R.id.back_image_view:
                closeFragment();
                break;
            default:
                break;
        }
    }
}
