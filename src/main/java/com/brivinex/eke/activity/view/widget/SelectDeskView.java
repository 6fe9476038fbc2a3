/*
 * Two-tab selector for orders. Tapping a tab reports its index, 0 or 1, to the filter listener,
 * then highlights that tab's text and dims the other. setSelectShareBg sets the highlight from
 * code without notifying anyone. scheduleHide and hideView form a two-step hide that takes effect
 * only on the second request.
 */
package com.brivinex.eke.activity.view.widget;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyvemex.activity.R;

public class SelectDeskView extends LinearLayout implements View.OnClickListener {
	private static final int TAB_DISPATCH = 0;
	private static final int TAB_EC_SHOP = 1;
	private boolean visibleRequest = false;
	private boolean hideScheduled = false;
	private TextView dispatchOrdersTv;
	private TextView ecShopOrdersTv;
	private OnFilterListener filterListener;
	/**
	 * Every colour lookup goes through this context, and setContext can swap it after
	 * construction.
	 */
	private Context context;
	
	public SelectDeskView(Context context) {
		super(context);
		this.context = context;
		initViews();
	}

	public SelectDeskView(Context context, @Nullable AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initViews();
	}

	public SelectDeskView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		this.context = context;
		initViews();
	}

	private void initViews() {
		View view = LayoutInflater.from(getContext()).inflate(R.layout.view_select_desk, this);
		dispatchOrdersTv = (TextView)view.findViewById(R.id.dispatch_orders_tv);
		ecShopOrdersTv = (TextView)view.findViewById(R.id.ec_shop_orders_tv);
		dispatchOrdersTv.setOnClickListener(this);
		ecShopOrdersTv.setOnClickListener(this);
		// Only the dispatch tab starts highlighted. The other tab keeps its layout text colour
		// until a tab changes.
		dispatchOrdersTv.setTextColor(context.getResources().getColor(R.color.dominant_color));
	}

	@Override
	public void onClick(View v) {
		// With no listener set, a tap neither reports an index nor changes any colour.
		if(filterListener!=null){
			switch(v.getId()){
				case R.id.dispatch_orders_tv:
					filterListener.onTabSelected(TAB_DISPATCH);
					dispatchOrdersTv.setTextColor(context.getResources().getColor(R.color.dominant_color));
					ecShopOrdersTv.setTextColor(context.getResources().getColor(R.color.black_f));
					break;
				case R.id.ec_shop_orders_tv:
					filterListener.onTabSelected(TAB_EC_SHOP);
					dispatchOrdersTv.setTextColor(context.getResources().getColor(R.color.black_f));
					ecShopOrdersTv.setTextColor(context.getResources().getColor(R.color.dominant_color));
					break;
			}
		}
	}

	public void setSelectShareBg(int position){
		// Positions other than 0 and 1 change nothing.
		if(position==TAB_DISPATCH){
			dispatchOrdersTv.setTextColor(context.getResources().getColor(R.color.dominant_color));
			ecShopOrdersTv.setTextColor(context.getResources().getColor(R.color.black_f));
		}else if(position==TAB_EC_SHOP){
			dispatchOrdersTv.setTextColor(context.getResources().getColor(R.color.black_f));
			ecShopOrdersTv.setTextColor(context.getResources().getColor(R.color.dominant_color));
		}
	}

	public void setContext(Context context){
		this.context = context;
	}
	
	/**
	 * The first call only arms the flag, and the next call hides, using the value passed on that
	 * call. For example, scheduleHide(true) then scheduleHide(true) sets GONE, while
	 * scheduleHide(true) then scheduleHide(false) disarms without hiding.
	 */
	public void scheduleHide(boolean visibleRequest) {
        this.visibleRequest = visibleRequest;
        if (hideScheduled) {
            hideView();
        } else  {
            hideScheduled = true;
        }
    }

    public void hideView() {
        // Clears the armed flag in every case and resets visibleRequest after hiding, so the next
        // hide needs a fresh request. Nothing here makes the view visible again.
        hideScheduled = false;
        if (visibleRequest) {
        	setVisibility(View.GONE);
            visibleRequest = false;
        }

    }
    
    public interface OnFilterListener {
		void onTabSelected(int tabIndex);
	}
    
    public void setFilterListener(OnFilterListener listener) {
		this.filterListener = listener;
	}
}
