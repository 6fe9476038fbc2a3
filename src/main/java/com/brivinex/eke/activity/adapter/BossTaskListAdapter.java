/*
 * Reuses the task-centre row layout from BossTaskAdapter and adds a task-specific click callback.
 * The callback is wrapped in the parent's OnItemClickListener.
 */
package com.brivinex.eke.activity.adapter;

import android.content.Context;
import android.view.View;

import com.brivinex.eke.activity.model.vo.BossTaskVoInfo;

import java.util.List;

/**
 * 老板/经理任务列表：行样式与任务中心相同（BossTaskAdapter），点击交给 OnTaskClickListener。
 */
public class BossTaskListAdapter extends BossTaskAdapter {

    public BossTaskListAdapter(Context context, List<BossTaskVoInfo> tasks) {
        super(context, tasks);
    }

    /**
     * The wrapper checks for null at click time, so passing null installs a listener that ignores
     * taps. Each call installs a new wrapper through setOnItemClickListener.
     */
    public void setOnTaskClickListener(final OnTaskClickListener listener) {
        setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View v, int pos) {
                if (listener != null) {
                    listener.onTaskClick(v, pos);
                }
            }
        });
    }

    public interface OnTaskClickListener {
        void onTaskClick(View view, int position);
    }
}
