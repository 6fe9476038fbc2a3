/*
 * Five-option share filter built from radio buttons for store, vehicle, activity, picture and
 * coupon. A tap reports the option's index, 0 to 4, to the filter listener and paints the chosen
 * button's text white and the other four in the dominant colour. setSelectShareBg checks and
 * paints an option from code without notifying anyone. scheduleHide and hideView share two flags
 * so that the view hides only on a second hide request.
 */
package com.brivinex.eke.activity.view.widget;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import com.cyvemex.activity.R;

public class SelectMarketCenterView extends LinearLayout implements View.OnClickListener {

    /**
     * These follow the order of the TAB constants below: store 0, vehicle 1, activity 2, picture
     * 3, coupon 4.
     */
    private RadioButton storeRb, vehicleRb, activityRb, pictureRb, couponRb;
    /**
     * Holds the last value passed to scheduleHide; hideView sets the view GONE only while it is
     * true.
     */
    private boolean visibleRequest = false;
    /**
     * True after a first scheduleHide call that has not yet been followed by a second call or by
     * hideView.
     */
    private boolean hideScheduled = false;
    private OnShareFilterListener filterListener;
    /**
     * Every text colour is looked up through this context, which setContext may replace after
     * construction.
     */
    private Context context;

    /**
     * These indexes are what listeners receive and what setSelectShareBg expects.
     */
    private static final int TAB_STORE = 0;
    private static final int TAB_VEHICLE = 1;
    private static final int TAB_ACTIVITY = 2;
    private static final int TAB_PICTURE = 3;
    private static final int TAB_COUPON = 4;

    public SelectMarketCenterView(Context context) {
        super(context);
        this.context = context;
        initViews();
    }

    public SelectMarketCenterView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews();
    }

    public SelectMarketCenterView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initViews();
    }

    private void initViews() {
        // Inflating with this as the parent attaches the layout here, so the returned view is this
        // view and the buttons are found among its children.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.view_select_market_center, this);
        storeRb = (RadioButton) view.findViewById(R.id.share_store);
        vehicleRb = (RadioButton) view.findViewById(R.id.share_vehicle);
        activityRb = (RadioButton) view.findViewById(R.id.share_activity);
        pictureRb = (RadioButton) view.findViewById(R.id.share_picture);
        couponRb = (RadioButton) view.findViewById(R.id.share_coupon);
        // All five buttons share this view's onClick, which tells them apart by id.
        storeRb.setOnClickListener(this);
        vehicleRb.setOnClickListener(this);
        activityRb.setOnClickListener(this);
        pictureRb.setOnClickListener(this);
        couponRb.setOnClickListener(this);
        // Store starts checked and white. The other four keep their layout text colour until a tap
        // or setSelectShareBg repaints them.
        storeRb.setChecked(true);
        storeRb.setTextColor(context.getResources().getColor(R.color.white));
    }

    @Override
    public void onClick(View v) {
        // Without a listener nothing in this method runs: no index is reported and no colours
        // change.
        if (filterListener != null) {
            switch (v.getId()) {
                case R.id.share_store:// 门店
                    // Each case reports its index first and then repaints all five buttons, so the
                    // result does not depend on the earlier highlight. This path never calls
                    // setChecked; the checked state comes from the radio button's own click
                    // handling.
                    filterListener.onTabSelected(TAB_STORE);
                    storeRb.setTextColor(context.getResources().getColor(R.color.white));
                    vehicleRb.setTextColor(context.getResources().getColor(R.color.dominant_color));
                    activityRb.setTextColor(context.getResources().getColor(R.color.dominant_color));
                    pictureRb.setTextColor(context.getResources().getColor(R.color.dominant_color));
                    couponRb.setTextColor(context.getResources().getColor(R.color.dominant_color));
                    break;
                case R.id.share_vehicle:// 车型
                    filterListener.onTabSelected(TAB_VEHICLE);
                    storeRb.setTextColor(context.getResources().getColor(R.color.dominant_color));
                    vehicleRb.setTextColor(context.getResources().getColor(R.color.white));
                    activityRb.setTextColor(context.getResources().getColor(R.color.dominant_color));
                    pictureRb.setTextColor(context.getResources().getColor(R.color.dominant_color));
                    couponRb.setTextColor(context.getResources().getColor(R.color.dominant_color));
                    break;
                case R.id.share_activity:// 活动
                    filterListener.onTabSelected(TAB_ACTIVITY);
                    storeRb.setTextColor(context.getResources().getColor(R.color.dominant_color));
                    vehicleRb.setTextColor(context.getResources().getColor(R.color.dominant_color));
                    activityRb.setTextColor(context.getResources().getColor(R.color.white));
                    pictureRb.setTextColor(context.getResources().getColor(R.color.dominant_color));
                    couponRb.setTextColor(context.getResources().getColor(R.color.dominant_color));
                    break;
                case R.id.share_picture:// 图片
                    filterListener.onTabSelected(TAB_PICTURE);
                    storeRb.setTextColor(context.getResources().getColor(R.color.dominant_color));
                    vehicleRb.setTextColor(context.getResources().getColor(R.color.dominant_color));
                    activityRb.setTextColor(context.getResources().getColor(R.color.dominant_color));
                    pictureRb.setTextColor(context.getResources().getColor(R.color.white));
                    couponRb.setTextColor(context.getResources().getColor(R.color.dominant_color));
                    break;
                case R.id.share_coupon:// 优惠券
                    filterListener.onTabSelected(TAB_COUPON);
                    storeRb.setTextColor(context.getResources().getColor(R.color.dominant_color));
                    vehicleRb.setTextColor(context.getResources().getColor(R.color.dominant_color));
                    activityRb.setTextColor(context.getResources().getColor(R.color.dominant_color));
                    pictureRb.setTextColor(context.getResources().getColor(R.color.dominant_color));
                    couponRb.setTextColor(context.getResources().getColor(R.color.white));
                    break;
            }
        }
    }

    /**
     * Unlike a tap, this calls setChecked and never calls the listener. Any position outside 0 to
     * 3 falls through to coupon, so 4, 7 and -1 all select coupon.
     */
    public void setSelectShareBg(int position) {
        if (position == TAB_STORE) {
            storeRb.setChecked(true);
            storeRb.setTextColor(context.getResources().getColor(R.color.white));
            vehicleRb.setTextColor(context.getResources().getColor(R.color.dominant_color));
            activityRb.setTextColor(context.getResources().getColor(R.color.dominant_color));
            pictureRb.setTextColor(context.getResources().getColor(R.color.dominant_color));
            couponRb.setTextColor(context.getResources().getColor(R.color.dominant_color));
        } else if (position == TAB_VEHICLE) {
            vehicleRb.setChecked(true);
            storeRb.setTextColor(context.getResources().getColor(R.color.dominant_color));
            vehicleRb.setTextColor(context.getResources().getColor(R.color.white));
            activityRb.setTextColor(context.getResources().getColor(R.color.dominant_color));
            pictureRb.setTextColor(context.getResources().getColor(R.color.dominant_color));
            couponRb.setTextColor(context.getResources().getColor(R.color.dominant_color));
        } else if (position == TAB_ACTIVITY) {
            activityRb.setChecked(true);
            storeRb.setTextColor(context.getResources().getColor(R.color.dominant_color));
            vehicleRb.setTextColor(context.getResources().getColor(R.color.dominant_color));
            activityRb.setTextColor(context.getResources().getColor(R.color.white));
            pictureRb.setTextColor(context.getResources().getColor(R.color.dominant_color));
            couponRb.setTextColor(context.getResources().getColor(R.color.dominant_color));
        } else if (position == TAB_PICTURE) {
            pictureRb.setChecked(true);
            storeRb.setTextColor(context.getResources().getColor(R.color.dominant_color));
            vehicleRb.setTextColor(context.getResources().getColor(R.color.dominant_color));
            activityRb.setTextColor(context.getResources().getColor(R.color.dominant_color));
            pictureRb.setTextColor(context.getResources().getColor(R.color.white));
            couponRb.setTextColor(context.getResources().getColor(R.color.dominant_color));
        } else {
            couponRb.setChecked(true);
            storeRb.setTextColor(context.getResources().getColor(R.color.dominant_color));
            vehicleRb.setTextColor(context.getResources().getColor(R.color.dominant_color));
            activityRb.setTextColor(context.getResources().getColor(R.color.dominant_color));
            pictureRb.setTextColor(context.getResources().getColor(R.color.dominant_color));
            couponRb.setTextColor(context.getResources().getColor(R.color.white));
        }
    }

    /**
     * Changes only where later colour lookups read from. The colours already set stay until the
     * next repaint.
     */
    public void setContext(Context context) {
        this.context = context;
    }

    /**
     * The first call only arms hideScheduled, and the second call hides using the value passed on
     * that call. For example, scheduleHide(true) then scheduleHide(true) sets GONE, while
     * scheduleHide(true) then scheduleHide(false) disarms without hiding.
     */
    public void scheduleHide(boolean visibleRequest) {
        this.visibleRequest = visibleRequest;
        if (hideScheduled) {
            hideView();
        } else {
            hideScheduled = true;
        }
    }

    public void hideView() {
        // Disarms in every case and clears visibleRequest once the view is gone, so a later hide
        // needs a new request. Nothing here shows the view again.
        hideScheduled = false;
        if (visibleRequest) {
            setVisibility(View.GONE);
            visibleRequest = false;
        }

    }

    /**
     * Receives the TAB index, 0 to 4, of a tapped option. Selections made through setSelectShareBg
     * never reach it.
     */
    public interface OnShareFilterListener {
        void onTabSelected(int tabIndex);
    }

    /**
     * Only one listener is kept and a later call replaces it. Null turns off both reporting and
     * tap recolouring.
     */
    public void setFilterListener(OnShareFilterListener listener) {
        this.filterListener = listener;
    }
}
