/*
 * Lets the user pick a goods source filter from three header rows and a sort option from a
 * string-array list, then hands both back to the caller. initData restores earlier choices from
 * the activity's "status", "position" and "data_type" extras, and "data_type" can restrict the
 * sources to one row. The back and confirm buttons both call goBack, which sets the result under
 * the same "status" and "position" keys before closing, so the caller can pass them back on the
 * next visit.
 */
package com.brivinex.eke.activity.controller.goods;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.a.a.a_2;
import com.a.a.d;
import com.brivinex.eke.activity.view.fragment.NpcBaseTitleFragment;
import com.cyvemex.activity.R;

import java.util.Arrays;
import java.util.List;

public class GoodsOrderTypeFragment<GuideApp> extends NpcBaseTitleFragment {

  private ListView listView;
  private d<String> adapter;
  /** 筛选的商品来源 **/
  private int sourceType = 0;// 0(全部)、1(微信商城)、2(自有店铺)
  /** 选中的排序方式 **/
  private int selectedPosition = 0;
  /**
   * Header rows and their check icons; updateSourceIcons shows exactly one icon for a sourceType
   * of 0, 1 or 2.
   */
  private View allSourcesRow, wechatShopRow, ownerShopRow, allSourcesIcon, wechatShopIcon, ownerShopIcon;

  @Override protected int getLayoutId() {
    return R.layout.fragment_goods_order_type;
  }

  @Override protected void initView(LayoutInflater inflater) {
    titleTextView.setText(R.string.sift);
    rightImageView.setImageResource(R.drawable.ic_sure);
    rightImageView.setVisibility(View.VISIBLE);
    rightImageView.setOnClickListener(this);

    listView = (ListView) contentView.findViewById(R.id.content_lv);

    View headView = View.inflate(context, R.layout.goods_order_type_head, null);
    listView.addHeaderView(headView);
    allSourcesRow = headView.findViewById(R.id.all_sources_rl);
    allSourcesRow.setOnClickListener(this);
    wechatShopRow = headView.findViewById(R.id.wechat_shop_rl);
    wechatShopRow.setOnClickListener(this);
    ownerShopRow = headView.findViewById(R.id.owner_shop_rl);
    ownerShopRow.setOnClickListener(this);
    allSourcesIcon = headView.findViewById(R.id.all_sources_iv);
    wechatShopIcon = headView.findViewById(R.id.wechat_shop_iv);
    ownerShopIcon = headView.findViewById(R.id.owner_shop_iv);
    updateSourceIcons();
  }

  /**
   * A sourceType outside 0 to 2 leaves the icons as they were.
   */
  private void updateSourceIcons() {
    if (sourceType == 0) {
      allSourcesIcon.setVisibility(View.VISIBLE);
      wechatShopIcon.setVisibility(View.GONE);
      ownerShopIcon.setVisibility(View.GONE);
    } else if (sourceType == 1) {
      allSourcesIcon.setVisibility(View.GONE);
      wechatShopIcon.setVisibility(View.VISIBLE);
      ownerShopIcon.setVisibility(View.GONE);
    } else if (sourceType == 2) {
      allSourcesIcon.setVisibility(View.GONE);
      wechatShopIcon.setVisibility(View.GONE);
      ownerShopIcon.setVisibility(View.VISIBLE);
    }
  }

  @Override protected void initData() {
    List<String> dataList = Arrays.asList(context.getResources().getStringArray(R.array.goods_source_order_type));
    adapter = new d<String>(context, R.layout.goods_order_type_list_item, dataList) {
      @Override protected void a(final int position, a_2 holder, String data) {
        holder.a(R.id.type_name_tv, data);
        View selectView = holder.a(R.id.select_iv);
        if (selectedPosition == holder.b()) {
          selectView.setVisibility(View.VISIBLE);
        } else {
          selectView.setVisibility(View.GONE);
        }
      }
    };
    listView.setAdapter(adapter);
    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // List positions include the header view, so the header count is subtracted to index the
        // string array; a tap on the header gives a negative index and is ignored.
        int index = position - listView.getHeaderViewsCount();
        if (index < 0) {
          return;
        }
        selectedPosition = index;
        adapter.notifyDataSetChanged();
      }
    });

    Intent intent = getActivity().getIntent();

    // Restores the source chosen on an earlier visit; without the extra it stays at 0.
    if (intent.hasExtra("status")) {
      sourceType = intent.getIntExtra("status", 0);
      updateSourceIcons();
    }
    if (intent.hasExtra("position")) {
      selectedPosition = intent.getIntExtra("position", 0);
      adapter.notifyDataSetChanged();
    }
    if (intent.hasExtra("data_type")) {
      // With data_type 7 only the WeChat shop row remains and the source is forced to 1,
      // overriding any restored "status".
      if (intent.getIntExtra("data_type", 0) == 7) {
        allSourcesRow.setVisibility(View.GONE);
        ownerShopRow.setVisibility(View.GONE);
        wechatShopRow.setVisibility(View.VISIBLE);
        sourceType = 1;
        updateSourceIcons();
      } else {
        allSourcesRow.setVisibility(View.VISIBLE);
        ownerShopRow.setVisibility(View.VISIBLE);
        wechatShopRow.setVisibility(View.VISIBLE);
      }
    }
  }

  @Override public void onClick(View view) {
    switch (view.getId()) {
    case R.id.back_image_view:
      goBack();
      break;
    case R.id.right_image_view:
      goBack();
      break;
    // Changes only the header icons; the sort selection is kept.
    case R.id.all_sources_rl:
      sourceType = 0;
      updateSourceIcons();
      break;
    case R.id.wechat_shop_rl:
      sourceType = 1;
      updateSourceIcons();
      break;
    case R.id.owner_shop_rl:
      sourceType = 2;
      updateSourceIcons();
      break;
    }
  }

  /**
   * The result is set before closing, so the caller receives the current choices whichever of the
   * two buttons was used.
   */
  @Override public void goBack() {
    returnResult();
    closeFragment();
  }

  private void returnResult() {
    Intent intent = new Intent();
    // Same keys that initData reads, so the caller can feed them straight back in.
    intent.putExtra("status", sourceType);
    intent.putExtra("position", selectedPosition);
    setFragmentResult(Activity.RESULT_OK, intent);
  }
}
