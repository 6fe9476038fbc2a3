/*
 * Builds a marketing center header from an inflated layout with a two-cell grid and three icon
 * buttons for user center, apply and search. Cell labels come from a string array resource, and
 * the icons come from a table indexed by position. Taps on the cells and on the icons go to one
 * MarketCenterListener given through setListener. Each constructor stores the context before
 * initView, which needs it to read resources.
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

import com.cyvemex.activity.R;

import java.util.Arrays;
import java.util.List;

public class MarketCenterHeader extends LinearLayout implements View.OnClickListener {

	/**
	 * Cell positions 0 and 1 must match the order of both market_center_btn and itemIcons.
	 */
	private static final short ITEM_CUSTOMER_LIST = 0;
	private static final short ITEM_TAG_LIBRARY = 1;
	private GridView gridView;
	private ImageView userCenterImg;
	private ImageView applicationApplyImg;
	private ImageView applicationSearchImg;
	private com.a.a.d<String> adapter;
	private Context context;
	private MarketCenterListener listener;
	/**
	 * Read by grid position during binding, so market_center_btn can hold at most two entries.
	 */
	private int[] itemIcons = { R.drawable.ic_customer_list, R.drawable.ic_tag_library };

	public MarketCenterHeader(@NonNull Context context) {
		super(context);
		this.context = context;
		initView();
	}

	public MarketCenterHeader(@NonNull Context context, @Nullable AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initView();
	}

	public MarketCenterHeader(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		this.context = context;
		initView();
	}

	private void initView() {
		View view = LayoutInflater.from(getContext())
				 .inflate(R.layout.header_market_center, this);
		gridView = (GridView) view.findViewById(R.id.content_gv);
		userCenterImg = (ImageView) view.findViewById(R.id.user_center_img);
		userCenterImg.setOnClickListener(this);
		applicationApplyImg = (ImageView) view.findViewById(R.id.application_apply_img);
		applicationSearchImg = (ImageView) view.findViewById(R.id.application_search_img);
		applicationSearchImg.setOnClickListener(this);
		applicationApplyImg.setOnClickListener(this);

		List<String> items = Arrays.asList(context.getResources().getStringArray(R.array.market_center_btn));
		adapter = new com.a.a.d<String>(context, R.layout.content_to_group_item_views, items) {
			@Override
			protected void a(int position, com.a.a.a_2 holder, String item) {
				// Each cell gets its label from the array entry and its icon from itemIcons at the
				// same position.
				holder.a(R.id.item_name_tv, item);
				holder.b(R.id.item_iv, itemIcons[position]);
			}
		};

		gridView.setAdapter(adapter);

		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				// Taps are dropped while no listener is set, and any position past 1 matches no
				// case.
				if (listener != null) {
					switch (position) {
					case ITEM_CUSTOMER_LIST:
						listener.onCustomerListClick();
						break;
					case ITEM_TAG_LIBRARY:
						listener.onTagLibraryClick();
						break;
					}
				}
			}
		});
	}

	@Override
	public void onClick(View view) {
		// The three icons share this handler, so the view id picks the callback.
		switch (view.getId()) {
			case R.id.user_center_img:
				listener.onUserCenterClick();
				break;
			case R.id.application_apply_img:
				listener.onApplyClick();
				break;
			case R.id.application_search_img:
				listener.onSearchClick();
				break;
		}
	}

	public void setListener(MarketCenterListener listener) {
		this.listener = listener;
	}

	/**
	 * Callbacks for the two grid cells, in position order, followed by those for the three header
	 * icons.
	 */
	public interface MarketCenterListener {

		void onCustomerListClick();

		void onTagLibraryClick();

		void onUserCenterClick();

		void onApplyClick();

		void onSearchClick();
	}
}
