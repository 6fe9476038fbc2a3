/*
 * Stand-in for com.cyvemex.activity.DataBinderMapperImpl, the per-module mapper the data binding compiler generates.
 * It maps each data-binding layout of the app to its binding class. The layouts are plain layouts here (aapt v1 takes
 * no <layout> files), so the views are not required to carry binding tags for the classes that look them up by id.
 */
package com.cyvemex.activity;

import android.databinding.DataBinderMapper;
import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.view.View;

import com.cyvemex.activity.binding.BossAddTaskStore;
import com.cyvemex.activity.binding.FragmentClientSiftBinding;
import com.cyvemex.activity.binding.SaleWorkSpaceBinding;
import com.cyvemex.activity.binding.WorkspaceTitleBinding;

public class DataBinderMapperImpl extends DataBinderMapper {

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
        // This stub checks no view tag, unlike the generated mapper, which throws when the view's
        // tag is null or names another layout.
        if (layoutId == R.layout.fragment_boss_add_task) {
            return new BossAddTaskStore(component, view);
        } else if (layoutId == R.layout.fragment_client_sift) {
            return new FragmentClientSiftBinding(component, view);
        } else if (layoutId == R.layout.fragment_sale_work_space) {
            return new SaleWorkSpaceBinding(component, view);
        } else if (layoutId == R.layout.fragment_workspace_title) {
            return new WorkspaceTitleBinding(component, view);
        }
        return null;
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
        // No binding layout of the app has a <merge> root.
        return null;
    }

    @Override
    public int getLayoutId(String tag) {
        if (tag == null) {
            return 0;
        }
        switch (tag) {
            case "layout/fragment_boss_add_task_0":
                return R.layout.fragment_boss_add_task;
            case "layout/fragment_client_sift_0":
                return R.layout.fragment_client_sift;
            case "layout/fragment_sale_work_space_0":
                return R.layout.fragment_sale_work_space;
            case "layout/fragment_workspace_title_0":
                return R.layout.fragment_workspace_title;
            default:
                return 0;
        }
    }

    @Override
    public String convertBrIdToString(int id) {
        switch (id) {
            case BR._all: return "_all";
            case BR.presenter: return "presenter";
            case BR.actorName: return "actorName";
            case BR.avatar: return "avatar";
            case BR.bindMember: return "bindMember";
            case BR.content: return "content";
            case BR.name: return "name";
            case BR.payment: return "payment";
            case BR.repeatTime: return "repeatTime";
            case BR.taskInfo: return "taskInfo";
            case BR.taskRepeat: return "taskRepeat";
            case BR.taskTotal: return "taskTotal";
            case BR.title: return "title";
            case BR.total: return "total";
            case BR.uploadPic: return "uploadPic";
            case BR.workBenchInfo: return "workBenchInfo";
            default: return null;
        }
    }
}
