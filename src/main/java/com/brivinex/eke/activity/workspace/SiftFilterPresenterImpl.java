/*
 * Drives the client filter screen. Raw groups JSON is parsed into condition groups, a
 * privilege-gated scope item may be added, and the result is passed through a Message. The groups
 * are then copied into a held list that the view renders and later receives on confirm. Privilege
 * codes load once, at construction, through the view's context.
 */
package com.brivinex.eke.activity.workspace;

import android.os.Message;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.brivinex.eke.activity.common.util.PrivilegeHelper;
import com.brivinex.eke.activity.model.vo.ClientSiftConditionItemVo;
import com.brivinex.eke.activity.model.vo.ClientSiftConditionVo;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class SiftFilterPresenterImpl implements SiftFilterContract.SiftFilterPresenter {
    private SiftFilterContract.SiftFilterView view;
    /**
     * Holds the last loaded groups. Confirm and reset act only when it is non-empty, and the view
     * receives this same list instance.
     */
    private List<ClientSiftConditionVo> selectedGroups = new ArrayList<>();
    //权限标识集
    private Set<String> privilegeCodes = new HashSet<>();

    public SiftFilterPresenterImpl(@NonNull SiftFilterContract.SiftFilterView view) {
        this.view = view;
        //加载业务员权限标识
        if (privilegeCodes.isEmpty()) {
            PrivilegeHelper.applyPrivilegeCodes(PrivilegeHelper.getPrivilegeMenus(this.view.getContext()), privilegeCodes);
        }
    }

    @Override
    public void parseGroups(String groups, Message message) {
        if (!TextUtils.isEmpty(groups)) {
            JSONObject json = JSON.parseObject(groups);
            if (json.containsKey("groups")) {
                List<ClientSiftConditionVo> filterGroups = JSONArray.parseArray(json.getString("groups"), ClientSiftConditionVo.class);
                //如果业务员有 cashier_store_sales 权限，则筛选条件多出一条筛选范围
                if (privilegeCodes.contains("cashier_store_sales")) {
                    ClientSiftConditionItemVo groupItemBean = new ClientSiftConditionItemVo();
                    groupItemBean.setName("筛选范围");
                    groupItemBean.setField("allStore");
                    List<String> groupItemOptions = new ArrayList<>(2);
                    groupItemOptions.add("全店会员");
                    groupItemOptions.add("我的会员");
                    groupItemBean.setOptions(groupItemOptions);
                    // The scope item is inserted only at the front of the first group's items. If
                    // there are no groups, or that item list is null, the item is built but
                    // dropped.
                    if (filterGroups != null && !filterGroups.isEmpty()) {
                        List<ClientSiftConditionItemVo> items = filterGroups.get(0).getList();
                        if (items != null) {
                            items.add(0, groupItemBean);
                        }
                    }
                }
                // This is assigned even when filterGroups is null, and onGroupsLoaded treats a
                // null obj as nothing loaded.
                message.obj = filterGroups;
            }
        }
    }

    @Override
    public void onGroupsLoaded(@NonNull Message message) {
        if (message.obj != null) {
            // The cast is unchecked, so obj must be the list that parseGroups set on this same
            // Message.
            List<ClientSiftConditionVo> groups = (List<ClientSiftConditionVo>) message.obj;
            // Clearing and then adding replaces the contents without changing the list reference
            // the view already holds.
            selectedGroups.clear();
            selectedGroups.addAll(groups);
            view.showFilterGroups(selectedGroups);
        }
    }

    @Override
    public void onRegionClick(View view) {
        this.view.setRegionSelected(true);
    }

    @Override
    public void onLevelClick(View view) {
        this.view.setLevelSelected(true);
    }

    @Override
    public void onTagClick(View view) {
        this.view.setTagSelected(true);
    }

    @Override
    public void onSourceClick(View view) {
        this.view.setSourceSelected(true);
    }

    @Override
    public void onConfirmClick(View view) {
        if (!selectedGroups.isEmpty()) {
            this.view.applyFilter(selectedGroups);
        }
    }

    @Override
    public void onResetClick(View view) {
        if (!selectedGroups.isEmpty()) {
            this.view.clearFilter();
        }
    }

    @Override
    public void onCloseClick(View view) {
        this.view.finishPage();
    }

    @Override
    public Set<String> getPrivilegeCodes() {
        return privilegeCodes;
    }
}
