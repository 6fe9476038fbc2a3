/*
 * Lets the user pick the weekdays a task repeats on, or choose no repeat, and returns the choice
 * as an Integer list. selectedDays holds row positions in the week array, or the single value -1.
 * It is seeded from the hosting activity's Intent and falls back to -1 when empty. The week
 * adapter, the row click listener and the no-repeat row all read and change this one set and then
 * refresh the list. The confirm button sends the set back through setFragmentResult.
 */
package com.brivinex.eke.activity.controller.tasks;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.adapter.helper.ListItemHelper;
import com.adapter.helper.SimpleListAdapter;
import com.brivinex.eke.activity.app.GuideAppLike;
import com.brivinex.eke.activity.view.fragment.NpcBaseTitleHttpEventDispatchFragment;
import com.fennonix.lib.manager.mq.HttpResponseEventMessage;
import com.cyvemex.activity.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BossTaskRepeatTimeFragment extends NpcBaseTitleHttpEventDispatchFragment<GuideAppLike> {

    private ListView weekListView;
    private RelativeLayout nonRepeatLayout;
    private ImageView selectHintView;
    private SimpleListAdapter<String> weekAdapter;
    // -1 表示不重复
    private Set<Integer> selectedDays = new HashSet<>();


	@Override
	protected int getLayoutId() {
		return R.layout.fragment_boss_task_repeat_time;
	}

	@Override
	protected void initView(LayoutInflater inflater) {
        weekListView = (ListView) rootView.findViewById(R.id.repeat_week_lv);
        nonRepeatLayout = (RelativeLayout)findView(R.id.non_repeat_rl);
        nonRepeatLayout.setOnClickListener(this);
        selectHintView = (ImageView) rootView.findViewById(R.id.select_hint_iv);
        initTitleBar();

	}

	@Override
	protected void initData() {
        titleTextView.setText(R.string.task_repeat);
        rightImageView.setImageResource(R.drawable.ic_sure);
        rightImageView.setVisibility(View.VISIBLE);
        rightImageView.setOnClickListener(this);


        // The prior selection is read from the hosting activity's Intent under data, the same key
        // the confirm button returns.
        Intent intent = activity.getIntent();
        if(intent != null){
            if(intent.hasExtra("data")){
                ArrayList<Integer> data = intent.getIntegerArrayListExtra("data");
                if(data != null){
                    selectedDays.clear();
                    selectedDays.addAll(data);
                }
            }
        }

        // No prior selection, or an empty list, is treated as no repeat.
        if(selectedDays.isEmpty()){
            selectedDays.add(-1);
        }

        final List<String> weeks = Arrays.asList(context.getResources().getStringArray(R.array.zh_week_content));
        weekAdapter = new SimpleListAdapter<String>(context, R.layout.task_select_week_item, weeks){
            @Override
            protected void convert(final int position, ListItemHelper holder, String s) {
                holder.setText(R.id.week_tv, s);
                // Hides the divider only under the last row.
                if(position == weeks.size() - 1){
                    holder.setVisibility(R.id.divider_line_v, View.GONE);
                }else {
                    holder.setVisibility(R.id.divider_line_v, View.VISIBLE);
                }


                // -1 hides every row's check. Otherwise a row shows its check when its position is
                // in the set.
                if(selectedDays.contains(-1)){
                    holder.setVisibility(R.id.select_hint_iv, View.GONE);
                }else {
                    if(selectedDays.contains(position)){
                        holder.setVisibility(R.id.select_hint_iv, View.VISIBLE);
                    }else {
                        holder.setVisibility(R.id.select_hint_iv, View.GONE);
                    }
                }



            }
        };

        weekListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {


                // Choosing a day cancels no repeat first. For example, from {-1}, tapping position
                // 2 gives {2}; tapping it again gives an empty set, which shows neither a day nor
                // no repeat.
                if(selectedDays.contains(-1)){
                    selectedDays.remove(-1);
                    selectHintView.setVisibility(View.GONE);
                }

                if(selectedDays.contains(position)){
                    selectedDays.remove(position);
                }else {
                    selectedDays.add(position);
                }

                weekAdapter.notifyDataSetChanged();

            }
        });
        weekListView.setAdapter(weekAdapter);


        // selectHintView was found in initView, before any list rows existed, so it is a
        // page-level check and not one of the row checks the adapter sets.
        if(selectedDays.contains(-1)){
            selectHintView.setVisibility(View.VISIBLE);
        }else {
            selectHintView.setVisibility(View.GONE);
        }
	}

	@Override
	public void goBack() {
		closePage();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
            case R.id.back_image_view: {
                closePage();
                break;
            }
            case R.id.right_image_view: {
                Intent data = new Intent();
                ArrayList<Integer> list = new ArrayList<>();
                // Copies the set into an ArrayList for the Intent extra, in HashSet order rather
                // than tap order. An empty set returns an empty list, which a reopened page reads
                // as no repeat.
                for(Integer i : selectedDays){
                    list.add(i);
                }
                data.putIntegerArrayListExtra("data", list);
                setFragmentResult(Activity.RESULT_OK, data);
                closePage();
                break;
            }
            case R.id.non_repeat_rl:{
                // Tapping no repeat while it is set leaves an empty set. Otherwise it replaces any
                // chosen days with -1.
                if(selectedDays.contains(-1)){
                    selectedDays.remove(-1);
                    selectHintView.setVisibility(View.GONE);
                }else {
                    selectedDays.clear();
                    selectedDays.add(-1);
                    selectHintView.setVisibility(View.VISIBLE);
                }
                weekAdapter.notifyDataSetChanged();
                break;
            }
		}
	}


    @Subscribe(sticky = false, priority = 0, threadMode = ThreadMode.POSTING)
    @Override
    public boolean onReceiveHttpResponseEvent(HttpResponseEventMessage eventAction) {
        // Adds no handling of its own. Events the base class does not consume are reported as not
        // consumed.
        if(super.onReceiveHttpResponseEvent(eventAction)){
            return true;
        }


        return false;
    }
}
