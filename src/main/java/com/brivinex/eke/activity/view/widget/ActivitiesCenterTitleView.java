/*
 * Filter bar of three ReSpinners for region, time and selection, each filled from a string array
 * resource and reporting the chosen position to an OnFilterListener. Each spinner has an
 * initialized flag that swallows one selection callback: the first one after creation and the one
 * that follows a setXxxPos call. Only picks made after that reach the listener. The setters rely
 * on ReSpinner firing the callback even when the position does not change, which is what sets the
 * flag back to true.
 */
package com.brivinex.eke.activity.view.widget;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyvemex.activity.R;

public class ActivitiesCenterTitleView extends LinearLayout {
    private ReSpinner regionSpinner, timeSpinner, selectionSpinner;
    private TextView regionLabel, timeLabel, selectionLabel;
    /**
     * Each flag starts false and is set by its spinner's first onItemSelected, so the callback
     * fired when the first item becomes selected is not forwarded.
     */
    private boolean regionInitialized = false, timeInitialized = false, selectionInitialized = false;
    private OnFilterListener listener;
    private String[] regionItems, timeItems, selectionItems;

    public ActivitiesCenterTitleView(Context context) {
        super(context);
        initViews(context);
    }

    public ActivitiesCenterTitleView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public ActivitiesCenterTitleView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    private void initViews(Context context) {
        // inflate view
        View view = LayoutInflater.from(getContext()).inflate(R.layout.view_activities_center_title, this);
        // init view
        regionSpinner = (ReSpinner) view.findViewById(R.id.spinner_region);
        timeSpinner = (ReSpinner) view.findViewById(R.id.spinner_time);
        selectionSpinner = (ReSpinner) view.findViewById(R.id.spinner_selection);

        // spinner init
        regionItems = getResources().getStringArray(R.array.activities_center_region);
        ArrayAdapter<String> regionSpinnerAdapter = new ArrayAdapter<String>(context, R.layout.item_spinner_text_select, regionItems);
        regionSpinnerAdapter.setDropDownViewResource(R.layout.item_spinner_text_drop);
        regionSpinner.setAdapter(regionSpinnerAdapter);

        timeItems = getResources().getStringArray(R.array.activities_center_time);
        ArrayAdapter<String> timeSpinnerAdapter = new ArrayAdapter<String>(context, R.layout.item_spinner_text_select, timeItems);
        timeSpinnerAdapter.setDropDownViewResource(R.layout.item_spinner_text_drop);
        timeSpinner.setAdapter(timeSpinnerAdapter);

        selectionItems = getResources().getStringArray(R.array.activities_center_selection);
        ArrayAdapter<String> selectionSpinnerAdapter = new ArrayAdapter<String>(context, R.layout.item_spinner_text_select, selectionItems);
        selectionSpinnerAdapter.setDropDownViewResource(R.layout.item_spinner_text_drop);
        selectionSpinner.setAdapter(selectionSpinnerAdapter);

        regionSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The flag is set after the check, so the swallowed call is the one that finds it
                // false; with no listener set, selections are dropped but still mark the spinner
                // initialized.
                if (listener != null && regionInitialized) {
                    listener.onRegionSelected(position);
                }
                regionInitialized = true;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        timeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (listener != null && timeInitialized) {
                    listener.onTimeSelected(position);
                }
                timeInitialized = true;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        selectionSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (listener != null && selectionInitialized) {
                    listener.onSelectionSelected(position);
                }
                selectionInitialized = true;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    public void setListener(OnFilterListener listener) {
        this.listener = listener;
    }

    public void setRegionPos(int regionPos) {
        // Clearing the flag first makes this programmatic selection silent: setRegionPos(2) while
        // 0 is selected consumes the change callback without notifying, and setRegionPos(0) while
        // 0 is selected does the same through ReSpinner's manual callback.
        regionInitialized = false;
        regionSpinner.setSelection(regionPos);
    }

    public void setTimePos(int timePos) {
        // Same silent update as setRegionPos, for the time spinner.
        timeInitialized = false;
        timeSpinner.setSelection(timePos);
    }

    public void setSelectionPos(int selectionPos) {
        selectionInitialized = false;
        selectionSpinner.setSelection(selectionPos);
    }

    public interface OnFilterListener {
        void onRegionSelected(int pos);

        void onTimeSelected(int pos);

        void onSelectionSelected(int pos);
    }
}
