/*
 * Shows a grid of six kinds of content a sales user can send to a group: store activity, goods,
 * quick reply, design, photos and text. Tapping a kind opens the matching screen. The labels come
 * from a string array and the icons from contentIcons, and both are matched by grid position. A
 * first-use guide image is placed under the first cell until a preference flag, keyed by sales id,
 * records that the guide has been shown. Each tap forwards the group_batch_message extra from the
 * hosting activity's intent, along with fixed type flags, to the screen it starts.
 */
package com.brivinex.eke.activity.view.fragment.group;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;

import com.adapter.quick.AdapterHelper;
import com.adapter.quick.QuickAdapter;
import com.brivinex.eke.activity.app.GuideAppLike;
import com.brivinex.eke.activity.controller.EditTextActivity;
import com.brivinex.eke.activity.controller.GoodsActivity;
import com.brivinex.eke.activity.controller.ImageChooserToSendActivity;
import com.brivinex.eke.activity.controller.QuickReplyActivity;
import com.brivinex.eke.activity.controller.ShareActivityActivity;
import com.brivinex.eke.activity.controller.business.ShareDesignControlActivity;
import com.brivinex.eke.activity.controller.goods.GoodsListViewFragment;
import com.brivinex.eke.activity.model.dto.BatchMsgInfo;
import com.fennonix.lib.manager.common.utils.PreferenceUtils;
import com.fennonix.lib.manager.view.fragment.BaseTitleFragment;
import com.cyvemex.activity.R;

import java.util.Arrays;
import java.util.List;

/**
 * select the content to send
 */
public class SelectContentFragment extends BaseTitleFragment<GuideAppLike> {
    /**
     * The values 0 to 5 match the order of contentIcons and the case positions in onItemClick.
     */
    public static final short TYPE_STORE = 0, TYPE_GOODS = 1, TYPE_QUICK_REPLY = 2, TYPE_DESIGN = 3, TYPE_PHOTOS = 4, TYPE_TEXTS = 5;
    /**
     * Holds one icon per grid position. convert reads contentIcons[position], so this array sets
     * how many cells can be drawn.
     */
    private int[] contentIcons = new int[]{R.drawable.group_content_store_activity, R.drawable.group_content_goods,
            R.drawable.group_content_quick_reply, R.drawable.group_content_design, R.drawable.group_content_photos,
            R.drawable.group_content_texts};
    private GridView contentGridView;
    private ImageView guideImageView;
    private QuickAdapter<String> adapter;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_select_content;
    }

    @Override
    protected void initView(LayoutInflater inflater) {
        contentGridView = (GridView) findViewById(R.id.content_gv);
        guideImageView = (ImageView) findViewById(R.id.content_guide_iv);
        // The flag is read once here and captured by the adapter. The true value written in
        // onGlobalLayout therefore changes only what the next creation of this view shows.
        // Prefixing the key with the sales id keeps a separate flag for each sales user.
        final boolean showGuide = PreferenceUtils.getBoolean(context, app.getSalesId() + "sale_first_group_send_select_content", false);
        String[] data = context.getResources().getStringArray(R.array.group_sent_content_title);
        List<String> datas = Arrays.asList(data);
        adapter = new QuickAdapter<String>(context, R.layout.content_to_group_item_views, datas) {
            @Override
            protected void convert(final int position, AdapterHelper viewHolder, String item) {
                // showGuide is true once the guide has been seen. The dashed highlight and the
                // guide image therefore appear only on position 0, and only while the stored flag
                // is still false.
                if (position == 0 && !showGuide) {
                    // show guide view
                    final View view = viewHolder.getView();
                    guideImageView.setVisibility(View.VISIBLE);
                    // The position is read after layout, because the cell has no real bounds until
                    // then. Each layout pass moves the guide image again and rewrites the flag as
                    // true.
                    view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            // Sets the guide image's top edge to the first cell's bottom, so the
                            // image sits just below that cell.
                            guideImageView.setY(view.getBottom());
                            guideImageView.invalidate();
                            PreferenceUtils.putBoolean(context, app.getSalesId() + "sale_first_group_send_select_content", true);
                        }
                    });
                    view.setBackgroundResource(R.drawable.white_bg_grey_dash_round_storker_bg);
                } else {
                    viewHolder.getView().setBackgroundResource(R.drawable.white_bt_bg);
                }
                viewHolder.setText(R.id.item_name_tv, item);
                // Icons are looked up by position. The group_sent_content_title array must
                // therefore have no more than six entries, and its order must match the switch in
                // onItemClick.
                viewHolder.setImageResource(R.id.item_iv, contentIcons[position]);
            }
        };

        contentGridView.setAdapter(adapter);
        contentGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Stops any position outside the six icon slots before it reaches the switch.
                if (position < 0 || position >= contentIcons.length) {
                    return;
                }
                Intent i;
                Bundle b;
                Intent intent = activity.getIntent();
                BatchMsgInfo batchMsg = null;
                // If the hosting intent has no batch message, batchMsg stays null, and each bundle
                // below stores null under the same key.
                if (intent.hasExtra("group_batch_message")) {
                    batchMsg = (BatchMsgInfo) intent.getSerializableExtra("group_batch_message");
                }
                switch (position) {
                    case 0:
                        // store activity
                        i = new Intent(context, ShareActivityActivity.class);
                        b = new Bundle();
                        // The store activity and quick reply screens both receive data_type 2
                        // together with the batch message.
                        b.putInt("data_type", 2);
                        b.putSerializable("group_batch_message", batchMsg);
                        i.putExtras(b);
                        startActivity(i);
                        break;
                    case 1:
                        // goods
                        i = new Intent(context, GoodsActivity.class);
                        // GoodsActivity receives the simple class name of GoodsListViewFragment
                        // under "name", and type 8 goes in the bundle.
                        i.putExtra("name", GoodsListViewFragment.class.getSimpleName());
                        b = new Bundle();
                        b.putInt("type", 8);
                        b.putSerializable("group_batch_message", batchMsg);
                        i.putExtras(b);
                        startActivity(i);
                        break;
                    case 2:
                        // quick reply
                        i = new Intent(context, QuickReplyActivity.class);
                        b = new Bundle();
                        b.putSerializable("group_batch_message", batchMsg);
                        b.putInt("data_type", 2);
                        i.putExtras(b);
                        startActivity(i);
                        break;
                    case 3:
                        // design
                        i = new Intent(context, ShareDesignControlActivity.class);
                        b = new Bundle();
                        b.putInt("type", 2);
                        b.putSerializable("group_batch_message", batchMsg);
                        i.putExtras(b);
                        startActivity(i);
                        break;
                    case 4:
                        // photos
                        i = new Intent(context, ImageChooserToSendActivity.class);
                        // type and multi_choice are put directly on the intent. putExtras then
                        // adds the bundle's batch message to those extras without removing them.
                        i.putExtra("type", 9);
                        i.putExtra("multi_choice", true);
                        b = new Bundle();
                        b.putSerializable("group_batch_message", batchMsg);
                        i.putExtras(b);
                        startActivity(i);
                        break;
                    case 5:
                        // texts
                        i = new Intent(context, EditTextActivity.class);
                        b = new Bundle();
                        b.putInt("title_text_view_resid", R.string.send_txt_to_group);
                        // The text editor gets its title resource, a content_length of 500 and
                        // status 1. status is stored with putShort, so it must be read back as a
                        // short.
                        b.putInt("content_length", 500);
                        b.putShort("status", (short) 1);
                        b.putSerializable("group_batch_message", batchMsg);
                        i.putExtras(b);
                        startActivity(i);
                        break;
                    default:
                        break;
                }
            }
        });
    }

    @Override
    protected void initData() {
        titleTextView.setText(R.string.select_content_to_group);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_image_view:
                goBack();
                break;
            default:
                break;
        }
    }

}
