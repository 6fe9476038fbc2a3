/*
 * Hosts the member section: a ViewPager filled by MemberPagerAdapter with a TabPageIndicator as
 * its tab strip, under a title bar whose right-hand controls change with the selected page.
 * onPageSelected records the page in currentPage, and onClick reads it. Page 0 shows a help icon
 * that opens an explanation dialog, page 1 shows a "新建" text that opens creation of a customer
 * label group, and later pages hide both controls. Opening the screen also stores false under
 * "new_member_index" for the current salesperson.
 */
package com.brivinex.eke.activity.controller;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.brivinex.eke.activity.adapter.MemberPagerAdapter;
import com.brivinex.eke.activity.app.GuideAppLike;
import com.brivinex.eke.activity.view.widget.vpi.TabPageIndicator;
import com.fennonix.lib.manager.activity.BaseOneActivity;
import com.fennonix.lib.manager.common.utils.PreferenceUtils;
import com.fennonix.lib.manager.mq.HttpResponseEventMessage;
import com.cyvemex.activity.R;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 会员模块页面
 */
public class MemberActivity extends BaseOneActivity<GuideAppLike> implements
        View.OnClickListener {

    /** 标题栏 */
    // 返回
    private ImageView backImageView;
    // 标题
    private TextView titleTextView;
    private TabPageIndicator tabPageIndicator;
    private ViewPager viewPager;

    private ImageView rightImageView;
    private TextView rightTextView;
    /**
     * Index of the selected page; starts at 0 to match the first page and changes only in
     * onPageSelected.
     */
    private int currentPage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_member);
        /** 初始化标题栏 */
        backImageView = (ImageView) findViewById(R.id.back_image_view);
        backImageView.setOnClickListener(this);
        titleTextView = (TextView) findViewById(R.id.title_text_view);
        titleTextView.setText("会员");
        rightImageView = (ImageView) findViewById(R.id.right_image_view);
        // The initial title-bar state matches page 0: help icon visible, "新建" text hidden.
        rightImageView.setVisibility(View.VISIBLE);
        rightImageView.setImageResource(R.drawable.ic_doubt);
        rightImageView.setOnClickListener(this);

        rightTextView = (TextView) findViewById(R.id.right_text_view);
        rightTextView.setVisibility(View.GONE);
        rightTextView.setText("新建");
        rightTextView.setOnClickListener(this);

        viewPager = (ViewPager) findViewById(R.id.member_view_pager);
        tabPageIndicator = (TabPageIndicator) findViewById(R.id.tab_page_indicator);
        // Written on each creation of the screen, with the salesperson id from the app object
        // passed along with the key.
        PreferenceUtils.putBoolean(mContext, "new_member_index", mApp.getSalesId(), false);
        MemberPagerAdapter adapter = new MemberPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(adapter);
        tabPageIndicator.setViewPager(viewPager);
        // The page listener is set through the indicator after setViewPager has bound it to the
        // pager.
        tabPageIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener(){
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                currentPage = position;
                // Pages from index 2 on show neither control; selecting page 3, for example, hides
                // both.
                if (currentPage > 1 ){
                    rightImageView.setVisibility(View.GONE);
                    rightTextView.setVisibility(View.GONE);
                }else if(position == 0){
                    rightTextView.setVisibility(View.GONE);
                    rightImageView.setVisibility(View.VISIBLE);
                    rightImageView.setImageResource(R.drawable.ic_doubt);
                }else{
                    rightImageView.setVisibility(View.GONE);
                    // On page 1 the icon is swapped to the add drawable but stays hidden; only the
                    // "新建" text is shown.
                    rightImageView.setImageResource(R.drawable.ic_add_client_or_label);
                    rightTextView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

    }

    @Override
    @Subscribe(priority = 0, sticky = false, threadMode = ThreadMode.POSTING)
    public boolean onReceiveHttpResponseEvent(HttpResponseEventMessage event) {

        // The base class result is not used; the method returns true for every event.
        if (super.onReceiveHttpResponseEvent(event)) {

        }
        return true;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back_image_view:
                finish();
                break;
            // Icon and text share one branch keyed on currentPage. Page 0 shows the customer flag
            // explanation layout with an OK button in the dominant color, page 1 starts the label
            // group creation screen, and on other pages the tap does nothing.
            case R.id.right_image_view:
            case R.id.right_text_view:
                if (currentPage == 0) {
                    new MaterialDialog.Builder(mContext)
                            .customView(R.layout.dialog_customer_flag_explain_layout, false)
                            .positiveColor(getResources().getColor(R.color.dominant_color))
                            .positiveText(R.string.ok).show();
                } else if (currentPage == 1 ) {
                    Intent intent = new Intent(mContext,CustomerLabelGroupCreateActivity.class);
                    startActivity(intent);
                }
                break;
            default:
                break;
        }
    }
}
