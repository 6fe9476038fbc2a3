/*
 * Shows one calendar cell per entry of times, numbering each cell by position plus one, and styles
 * each day by the class-template ids scheduled on it. The position of the matching template in the
 * templates list picks the style: indexes 0, 1 and 2 map to three circle drawables with white
 * text, and other indexes map to the plain look. In display mode, the default, a day with exactly
 * one id gets its template's style and a day with several ids gets the black circle. In select
 * mode only days whose ids include selectedTime are highlighted, and taps on day cells go to
 * OnDayClickListener.
 */
package com.brivinex.eke.activity.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brivinex.eke.activity.model.vo.ClassTemplateVo;
import com.brivinex.eke.activity.model.vo.Time;
import com.cyvemex.activity.R;

import java.util.List;

public class CalendarDayAdapter extends RecyclerView.Adapter {
    private boolean selectMode = false;
    private List<Time> times;
    private OnDayClickListener listener;
    private List<ClassTemplateVo> templates;
    private Context context;
    /**
     * Despite its type, this is compared against the scheduled ids and the template ids, not
     * against a timestamp.
     */
    private long selectedTime;

    public CalendarDayAdapter(Context context, List<Time> times, List<ClassTemplateVo> templates) {
        this.times = times;
        this.context = context;
        this.templates = templates;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new DayViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_calendar_of_day, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final DayViewHolder dayHolder = (DayViewHolder) holder;
        // List index 0 is labelled day 1, so times must hold one entry per day in order.
        dayHolder.dayText.setText(String.valueOf(position + 1));
        List<Long> time = times.get(position).getTime();
        if (selectMode) {
            // The listener is called without a null check, so setListener must come before select
            // mode is used. The position passed is the one captured at bind time.
            dayHolder.dayContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onDayClick(v, position);
                }
            });
            // Each id that differs from selectedTime resets the plain look, and a match looks up
            // its template and returns. Example: ids [5, 9], selectedTime 9, templates with ids
            // [9, 5]. Id 5 resets the look, then id 9 matches template index 0 and gets the first
            // circle. If selectedTime matches no template, the loop goes on to the remaining ids.
            if (time != null && time.size() > 0) {
                for (int i = 0; i < time.size(); i++) {
                    if (time.get(i).longValue() == selectedTime) {
                        for (int j = 0; j < templates.size(); j++) {
                            if (templates.get(j).getId() == time.get(i).longValue()) {
                                // the first matching template decides the look of the day
                                switch (j) {
                                    case 0:
                                        dayHolder.dayText.setBackgroundResource(R.drawable.shape_reb_circle_bg);
                                        dayHolder.dayText.setTextColor(context.getResources().getColor(R.color.white));
                                        return;
                                    case 1:
                                        dayHolder.dayText.setBackgroundResource(R.drawable.shape_yellow_circle_bg);
                                        dayHolder.dayText.setTextColor(context.getResources().getColor(R.color.white));
                                        return;
                                    case 2:
                                        dayHolder.dayText.setBackgroundResource(R.drawable.shape_brown_circle_bg);
                                        dayHolder.dayText.setTextColor(context.getResources().getColor(R.color.white));
                                        return;
                                    // Templates from index 3 on fall back to the plain look.
                                    default:
                                        dayHolder.dayText.setBackgroundResource(0);
                                        dayHolder.dayText.setTextColor(context.getResources().getColor(R.color.dominant_color));
                                        return;
                                }
                            }
                        }
                    } else {
                        dayHolder.dayText.setBackgroundResource(0);
                        dayHolder.dayText.setTextColor(context.getResources().getColor(R.color.dominant_color));
                    }
                }

            } else {
                dayHolder.dayText.setBackgroundResource(0);
                dayHolder.dayText.setTextColor(context.getResources().getColor(R.color.dominant_color));
            }
        } else {
            if (time != null && time.size() > 0) {
                // With a single id, each non-matching template checked before the match resets the
                // plain look. A match at index 3 or more has no switch case and returns with that
                // plain look already set.
                if (time.size() == 1) {
                    for (int i = 0; i < templates.size(); i++) {
                        if (templates.get(i).getId() == time.get(0).longValue()) {
                            switch (i) {
                                case 0:
                                    dayHolder.dayText.setBackgroundResource(R.drawable.shape_reb_circle_bg);
                                    dayHolder.dayText.setTextColor(context.getResources().getColor(R.color.white));
                                    break;
                                case 1:
                                    dayHolder.dayText.setBackgroundResource(R.drawable.shape_yellow_circle_bg);
                                    dayHolder.dayText.setTextColor(context.getResources().getColor(R.color.white));
                                    break;
                                case 2:
                                    dayHolder.dayText.setBackgroundResource(R.drawable.shape_brown_circle_bg);
                                    dayHolder.dayText.setTextColor(context.getResources().getColor(R.color.white));
                                    break;
                            }
                            return;
                        }
                        dayHolder.dayText.setBackgroundResource(0);
                        dayHolder.dayText.setTextColor(context.getResources().getColor(R.color.dominant_color));
                    }
                } else {
                    // Several ids on one day always get the black circle, whatever templates they
                    // belong to.
                    dayHolder.dayText.setBackgroundResource(R.drawable.shape_black_circle_bg);
                    dayHolder.dayText.setTextColor(context.getResources().getColor(R.color.white));
                }
            } else {
                dayHolder.dayText.setBackgroundResource(0);
                dayHolder.dayText.setTextColor(context.getResources().getColor(R.color.dominant_color));
            }
        }

    }

    @Override
    public int getItemCount() {
        // A null list is treated as empty.
        return times != null ? times.size() : 0;
    }

    private class DayViewHolder extends RecyclerView.ViewHolder {
        private TextView dayText;
        private LinearLayout dayContainer;

        public DayViewHolder(View itemView) {
            super(itemView);
            dayText = (TextView) itemView.findViewById(R.id.tv_month_of_day);
            dayContainer = (LinearLayout) itemView.findViewById(R.id.ll_month_of_day);
        }
    }

    public boolean isSelectMode() {
        return selectMode;
    }

    /**
     * None of these setters notifies the adapter, so the caller must trigger a rebind for a mode
     * or selection change to show.
     */
    public void setSelectMode(boolean selectMode) {
        this.selectMode = selectMode;
    }

    public long getSelectedTime() {
        return selectedTime;
    }

    public void setSelectedTime(long selectedTime) {
        this.selectedTime = selectedTime;
    }

    public List<Time> getTimes() {
        return times;
    }

    /**
     * Mutates the list given to the constructor in place, so the caller's list changes too.
     * Passing that same list empties it, because it is cleared before addAll. The adapter is not
     * notified.
     */
    public void replaceTimes(List<Time> newTimes) {
        times.clear();
        times.addAll(newTimes);
    }

    public void setListener(OnDayClickListener listener) {
        this.listener = listener;
    }

    public interface OnDayClickListener {
        void onDayClick(View itemView, int position);
    }
}
