/*
 * Reuses ActivityRecordFragment's list and filters unchanged; newInstance only creates an instance
 * without arguments.
 */
package com.brivinex.eke.activity.view.fragment.ActivityApplication;

/**
 * “我的活动”标签：本人申请过的营销活动记录（与活动申请记录页相同的列表与筛选）。
 */
public class MyActivitiesFragment extends ActivityRecordFragment {

    public static MyActivitiesFragment newInstance() {
        return new MyActivitiesFragment();
    }
}
