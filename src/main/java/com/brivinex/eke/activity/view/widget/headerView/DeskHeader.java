/*
 * Builds a store desk header from an inflated layout. The layout holds a title, three text fields
 * for figures, two icon buttons, and a grid whose cells come from a string array resource, each
 * paired by position with a fixed icon table. Taps on the grid cells and on the two icons go to
 * one DeskHeaderListener given through setListener. The three setters put already formatted text
 * into the figure fields. Each constructor stores the context before initView runs, because
 * initView reads the string array through it.
 */
package com.brivinex.eke.activity.view.widget.headerView;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyvemex.activity.R;

import java.util.Arrays;
import java.util.List;

public class DeskHeader extends LinearLayout implements View.OnClickListener {

	/**
	 * Grid positions for the four actions. Each value must match the order of both the desk_btn
	 * string array and itemIcons, because the click switch and the icon lookup both use the raw
	 * cell position.
	 */
	private static final short ITEM_INDEX_ORDER_DISPATCH = 0;
	private static final short ITEM_INDEX_FULL_ORDER = 1;
	private static final short ITEM_INDEX_INVITE_CUSTOMER = 2;
	private static final short ITEM_INDEX_MY_CUSTOMER = 3;
	private GridView gridView;
	private TextView titleView;
	private ImageView userCenterImg;
	private ImageView newsImg;
	private TextView salesVolumeText;
	private TextView ordersNumberText;
	private TextView inviteCustomerText;
	private com.a.a.d<String> adapter;
	private Context context;
	private DeskHeaderListener listener;

	/**
	 * Icon table indexed by grid position, so desk_btn may hold at most four entries; a fifth cell
	 * would index past the end of this array.
	 */
	private int[] itemIcons = { R.drawable.ic_dispatch_order, R.drawable.ic_full_order, R.drawable.ic_invite_customer, R.drawable.ic_my_customer };
	public DeskHeader(@NonNull Context context) {
		super(context);
		this.context = context;
		initView();
	}

	public DeskHeader(@NonNull Context context, @Nullable AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initView();
	}

	public DeskHeader(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		this.context = context;
		initView();
	}

	private void initView() {
		// Inflating with this as the root attaches the layout to the header itself, so the
		// returned view is this LinearLayout and the lookups below search its children.
		View view = LayoutInflater.from(getContext())
				 .inflate(R.layout.header_desk_content, this);
		gridView = (GridView) view.findViewById(R.id.content_gv);
		titleView = (TextView) view.findViewById(R.id.title_text_view);
		userCenterImg = (ImageView) view.findViewById(R.id.user_center_img);
		newsImg = (ImageView) findViewById(R.id.news_img);
		newsImg.setOnClickListener(this);
		salesVolumeText = (TextView) view.findViewById(R.id.sales_volume_tv);
		ordersNumberText = (TextView) view.findViewById(R.id.orders_number_tv);
		inviteCustomerText = (TextView) view.findViewById(R.id.invite_customer_tv);
		userCenterImg.setOnClickListener(this);
		titleView.setText("智慧门店");
		gridView.setActivated(false);
		List<String> items = Arrays.asList(context.getResources().getStringArray(R.array.desk_btn));
		adapter = new com.a.a.d<String>(context, R.layout.item_store_info_group, items) {
			@Override
			protected void a(int position, com.a.a.a_2 holder, String item) {
				// Runs for each cell with its position and array string; the icon is taken from
				// itemIcons at that same position.
				holder.a(R.id.item_name_tv, item);
				holder.b(R.id.item_iv, itemIcons[position]);
			}
		};

		gridView.setAdapter(adapter);

		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				// With no listener set, taps do nothing, and any position other than 0 to 3
				// matches no case.
				if (listener != null) {
					switch (position) {
					case ITEM_INDEX_ORDER_DISPATCH:
						listener.onOrderDispatchClick();
						break;
					case ITEM_INDEX_FULL_ORDER:
						listener.onFullOrderClick();
						break;
					case ITEM_INDEX_INVITE_CUSTOMER:
						listener.onInviteCustomerClick();
						break;
					case ITEM_INDEX_MY_CUSTOMER:
						listener.onMyCustomerClick();
						break;
					}
				}
			}
		});
	}

	@Override
	public void onClick(View view) {
		// Both icons registered in initView share this handler, so the view id decides which
		// callback runs.
		switch (view.getId()) {
			case R.id.user_center_img:
				listener.onUserCenterClick();
				break;
			case R.id.news_img:
				listener.onNewsClick();
				break;
		}
	}

	/**
	 * This and the next two setters show the given string unchanged, so callers format the figure
	 * before passing it.
	 */
	public void setPayment(String payment) {
		salesVolumeText.setText(payment);
	}

	public void setOrderCount(String number) {
		ordersNumberText.setText(number);
	}

	public void setCustomerCount(String number) {
		inviteCustomerText.setText(number);
	}

	public void setListener(DeskHeaderListener listener) {
		this.listener = listener;
	}

	/**
	 * The first four callbacks belong to grid cells 0 to 3 in order; the last two belong to the
	 * user center and news icons.
	 */
	public interface DeskHeaderListener {

		void onOrderDispatchClick();

		void onFullOrderClick();

		void onInviteCustomerClick();

		void onMyCustomerClick();

		void onUserCenterClick();

		void onNewsClick();
	}
}
