/*
 * Hosts a four-tab screen whose tab strip and pager are kept in step by hand. Tapping a tab row
 * recolours its label, shows its underline and jumps the pager to the matching page.
 * TabPagerAdapter builds each page through createFragment from that same index, and the indices
 * are fixed as 0 record, 1 release, 2 discount record and 3 application. The page count comes from
 * the activity_application_title string array. The intent extra "type" chooses the starting page,
 * and bindData then highlights either the application tab or the release tab for it.
 */
package com.brivinex.eke.activity.controller.activityApplication;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brivinex.eke.activity.app.GuideAppLike;
import com.brivinex.eke.activity.view.fragment.ActivityApplication.ActivityApplicationFragment;
import com.brivinex.eke.activity.view.fragment.ActivityApplication.ActivityRecordFragment;
import com.brivinex.eke.activity.view.fragment.ActivityApplication.ActivityReleaseFragment;
import com.brivinex.eke.activity.view.fragment.ActivityApplication.DiscountRecordFragment;
import com.brivinex.eke.activity.view.fragment.NpcBaseHttpEventDispatchFragment;
import com.brivinex.eke.activity.view.widget.NoScrollViewPager;
import com.fennonix.lib.manager.activity.BaseTitleHttpEventDispatchActivity;
import com.fennonix.lib.manager.mq.HttpResponseEventMessage;
import com.cyvemex.activity.R;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 活动申请页面
 *
 */
public class ActivityApplicationActivity extends BaseTitleHttpEventDispatchActivity<GuideAppLike> {

  private NoScrollViewPager viewPager;

  private TabPagerAdapter pagerAdapter;

  //标题文本
  private String[] title = null;

  /**
   * Tab rows that act as click targets. The TextView and View groups below hold each row's label
   * and underline in the same order, and resetTabs and onClick change all three groups together.
   */
  private LinearLayout activityRecordLl, activityReleaseLl, discountRecordLl, applyActivityLl;

  private TextView activityRecordTv, activityReleaseTv, discountRecordTv, applyActivityTv;

  private View activityRecordView, activityReleaseView, discountRecordView, applyActivityView;

  private TextView titleTextView;

  //初始的页面的标识
  private int initialTab = 1;

  @Override
  protected int getContentLayoutId() {
    return R.layout.activity_application;
  }

  @Override
  protected void initData() {
    Intent intent = this.getIntent();
    if(null != intent && null != intent.getExtras()){
      if(intent.getExtras().containsKey("type")){
        // Replaces the default of 1 only when the extra exists. Bundle.getInt returns 0 if the
        // value stored under "type" is not an int.
        initialTab = intent.getExtras().getInt("type");
      }
    }
    // After initView (viewPager found, title set) and after the type is read: the pager opens on it.
    setupViewPager();
  }

  /**
   * 创建fragment
   * @param type fragment类型
   * @return fragment
   */
  private Fragment createFragment(int type) {
    // Stays null for any index outside 0 to 3. Each index must match the one onClick passes to
    // setCurrentItem for the same tab.
    NpcBaseHttpEventDispatchFragment npcBaseHttpEventDispatchFragment = null;
    switch (type) {
      case 0:
        npcBaseHttpEventDispatchFragment = ActivityRecordFragment.newInstance();
        break;

      case 1:
        npcBaseHttpEventDispatchFragment = ActivityReleaseFragment.newInstance();
        break;

      case 2:
        npcBaseHttpEventDispatchFragment = DiscountRecordFragment.newInstance();
        break;

      case 3:
        npcBaseHttpEventDispatchFragment = ActivityApplicationFragment.newInstance();
        break;
    }

    return npcBaseHttpEventDispatchFragment;
  }

  private void setupViewPager() {
    FragmentManager fragmentManager = this.getSupportFragmentManager();

    // FragmentPagerAdapter keeps the pages it creates in the fragment manager and calls getItem
    // only for a page it has not built yet.
    pagerAdapter = new TabPagerAdapter(fragmentManager);
    viewPager.setAdapter(pagerAdapter);

    // Position 0 is where the pager starts anyway, so only a positive value needs a jump. For
    // example, type 3 opens the application page, while a missing extra keeps 1 and opens the
    // release page.
    if(initialTab > 0){
      viewPager.setCurrentItem(initialTab);
    }

  }

  @Override
  protected void initView() {
    //标题文本
    title = getResources().getStringArray(R.array.activity_application_title);

    activityRecordLl = (LinearLayout) findViewById(R.id.activity_record_ll);
    activityReleaseLl = (LinearLayout) findViewById(R.id.activity_release_ll);
    discountRecordLl = (LinearLayout) findViewById(R.id.discount_record_ll);
    applyActivityLl = (LinearLayout) findViewById(R.id.apply_activity_ll);

    activityRecordTv = (TextView) findViewById(R.id.activity_record_tv);
    activityReleaseTv = (TextView) findViewById(R.id.activity_release_tv);
    discountRecordTv = (TextView) findViewById(R.id.discount_record_tv);
    applyActivityTv = (TextView) findViewById(R.id.apply_activity_tv);

    activityRecordView = findViewById(R.id.activity_record_view);
    activityReleaseView = findViewById(R.id.activity_release_view);
    discountRecordView = findViewById(R.id.discount_record_view);
    applyActivityView = findViewById(R.id.apply_activity_view);

    viewPager = (NoScrollViewPager) findViewById(R.id.content_view_pager);

    //返回
    mBackImageView = (ImageView) findViewById(R.id.back_image_view);
    // The activity itself is the click listener, so every registered view is routed through
    // onClick by its id.
    mBackImageView.setOnClickListener(this);

    titleTextView = (TextView) findViewById(R.id.title_text_view);
    titleTextView.setText(getString(R.string.activity_application));

    activityRecordLl.setOnClickListener(this);
    activityReleaseLl.setOnClickListener(this);
    discountRecordLl.setOnClickListener(this);
    applyActivityLl.setOnClickListener(this);
  }

  @Override
  protected void bindData() {
    //默认活动申请页面
    if(initialTab == 3){
      applyActivityTv.setTextColor(getResources().getColor(R.color.dominant_color));
      applyActivityView.setVisibility(View.VISIBLE);
    }else{
      //默认活动发布显示的页面
      activityReleaseTv.setTextColor(getResources().getColor(R.color.dominant_color));
      activityReleaseView.setVisibility(View.VISIBLE);
    }
  }

  @Override
  public void onClick(View view){
    // Each tab case first clears all four tabs so that exactly one stays highlighted. It then
    // jumps without animation (false) to the page index that createFragment maps to that tab.
    switch (view.getId()){
      case R.id.activity_record_ll:
        resetTabs();
        activityRecordTv.setTextColor(getResources().getColor(R.color.dominant_color));
        activityRecordView.setVisibility(View.VISIBLE);
        viewPager.setCurrentItem(0, false);
        break;

      case R.id.activity_release_ll:
        resetTabs();
        activityReleaseTv.setTextColor(getResources().getColor(R.color.dominant_color));
        activityReleaseView.setVisibility(View.VISIBLE);
        viewPager.setCurrentItem(1, false);
        break;

      case R.id.discount_record_ll:
        resetTabs();
        discountRecordTv.setTextColor(getResources().getColor(R.color.dominant_color));
        discountRecordView.setVisibility(View.VISIBLE);
        viewPager.setCurrentItem(2, false);
        break;

      case R.id.apply_activity_ll:
        resetTabs();
        applyActivityTv.setTextColor(getResources().getColor(R.color.dominant_color));
        applyActivityView.setVisibility(View.VISIBLE);
        viewPager.setCurrentItem(3, false);
        break;

      case R.id.back_image_view:
        finish();
        break;
    }
  }

  /**
   * Restores every label to the black_g colour and hides every underline. Callers apply the
   * selected style after this.
   */
  private void resetTabs() {
    //重置显示标签
    activityRecordTv.setTextColor(getResources().getColor(R.color.black_g));
    activityReleaseTv.setTextColor(getResources().getColor(R.color.black_g));
    discountRecordTv.setTextColor(getResources().getColor(R.color.black_g));
    applyActivityTv.setTextColor(getResources().getColor(R.color.black_g));

    activityRecordView.setVisibility(View.GONE);
    activityReleaseView.setVisibility(View.GONE);
    discountRecordView.setVisibility(View.GONE);
    applyActivityView.setVisibility(View.GONE);
  }
  /**
   * Page count and titles come from the title array, while page content comes from createFragment.
   * Both must therefore list the same tabs in the same order.
   */
  public class TabPagerAdapter extends FragmentPagerAdapter {

    public TabPagerAdapter(FragmentManager fm) {
      super(fm);
    }

    @Override
    public Fragment getItem(int position) {
      return createFragment(position);
    }

    @Override
    public int getCount() {
      return title.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
      return title[position];
    }

  }

  /**
   * Registered on EventBus with ThreadMode.POSTING, so it runs on the thread that posts. It
   * ignores the message and returns true.
   */
  @Override
  @Subscribe(priority=0, sticky=false, threadMode= ThreadMode.POSTING)
  public boolean onReceiveHttpResponseEvent(HttpResponseEventMessage msg){
    return true;
  }

}
