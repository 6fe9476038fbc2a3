/*
 * Activity base with a title bar that subscribes to EventBus from onCreate to onDestroy and drives
 * a long, fixed chain of empty hooks, so subclasses written against any of these hook names all
 * run. Title views are looked up into inherited fields and mirrored into several alias fields. The
 * lookup is repeated after setContentView, in findViews and after super.onCreate, so the views are
 * ready whichever step a subclass uses first. initViews is guarded to run only once, either inside
 * findViews or after base setup.
 */
package com.fennonix.lib.manager.activity;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.fennonix.lib.manager.R;
import com.fennonix.lib.manager.app.FennonixApp;
import com.fennonix.lib.manager.mq.HttpResponseEventMessage;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 带标题栏、接收事件消息的Activity基类：创建时注册到EventBus，销毁时注销，
 * Http响应交给 {@link #onReceiveHttpResponseEvent(HttpResponseEventMessage)} 处理。
 * <p>
 * 页面初始化顺序：{@link BaseActivity} 的 initView（其中读取Intent：readIntentExtras、initIntentData、
 * getIntentData、parseIntent、initParams）、findViews、initData、initListener 之后，
 * 绑定标题栏控件，再依次调用
 * 控件（initViews、setupView、setupViews、setUpViews）、
 * 数据（initViewData、bindData、showCouponInfo、updateHintViews）、
 * 监听（initListeners、bindListeners、setListeners、initEvents），子类按需重写；refreshViews 由子类在需要时调用。
 * 布局可由 getLayoutId、getLayoutResId 或 getContentLayoutId 给出。
 */
public abstract class BaseTitleEventDispatchActivity<T extends FennonixApp> extends BaseTitleActivity<T> {

    /**
     * 标题栏控件（与 backImageView、titleTextView、rightTextView、rightImageView 为同一控件）
     */
    protected ImageView mBackImageView;
    /**
     * Aliases are plain copies refreshed by each bindTitleViews call, so assigning one does not
     * change the others.
     */
    protected ImageView backView;
    protected TextView mTitleTextView;
    protected TextView titleView;
    protected TextView titleText;
    protected TextView mRightTextView;
    protected ImageView mRightImageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // 先注册，页面初始化中发出的请求的响应都能收到
        EventBus.getDefault().register(this);
        super.onCreate(savedInstanceState);
        // Repeated here for subclasses whose findViews override skips super, and with it the
        // lookup made there.
        bindTitleViews();

        // Runs initViews now only if findViews has not already done so.
        initViewsOnce();
        setupView();
        setupViews();
        setUpViews();

        initViewData();
        bindData();
        showCouponInfo();
        updateHintViews();

        initListeners();
        bindListeners();
        setListeners();
        initEvents();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * 用于网络回调处理
     *
     * @return 如果为true 则过滤不对此次消息进行处理，false 为处理此消息事件
     */
    @Subscribe(threadMode = ThreadMode.POSTING)
    public boolean onReceiveHttpResponseEvent(HttpResponseEventMessage responseEventMessage) {
        return true;
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // 标题栏控件在 initView 之前就可用（如 initView 中设置 backView 的点击）
        bindTitleViews();
    }

    @Override
    protected void findViews() {
        super.findViews();
        bindTitleViews();
        // 没有重写 findViews 的页面在 initViews 中查找控件，须在 initData 之前
        initViewsOnce();
    }

    /**
     * Set by the first initViewsOnce call, so initViews does not run twice when both findViews and
     * onCreate reach it.
     */
    private boolean viewsInitialized;

    private void initViewsOnce() {
        if (!viewsInitialized) {
            viewsInitialized = true;
            initViews();
        }
    }

    /**
     * 子类重写 findViews 时标题栏控件未由父类查找，这里补上；各别名指向同一控件
     */
    private void bindTitleViews() {
        // Each inherited field is looked up only while null, so repeated calls are cheap and keep
        // views a subclass already assigned. A missing id leaves the field null, and back clicks
        // go to this activity as the listener.
        if (backImageView == null) {
            backImageView = (ImageView) findViewById(R.id.back_image_view);
            if (backImageView != null) {
                backImageView.setOnClickListener(this);
            }
        }
        if (titleTextView == null) {
            titleTextView = (TextView) findViewById(R.id.title_text_view);
        }
        if (rightTextView == null) {
            rightTextView = (TextView) findViewById(R.id.right_text_view);
        }
        if (rightImageView == null) {
            rightImageView = (ImageView) findViewById(R.id.right_image_view);
        }
        // Aliases are copied on every call, after the lookups, so they follow the current
        // inherited fields even when a subclass set those itself.
        mBackImageView = backImageView;
        backView = backImageView;
        mTitleTextView = titleTextView;
        titleView = titleTextView;
        titleText = titleTextView;
        mRightTextView = rightTextView;
        mRightImageView = rightImageView;
    }

    @Override
    protected int getLayoutId() {
        // A positive getLayoutResId wins; otherwise getContentLayoutId is used, so with neither
        // overridden the result is 0.
        int layoutId = getLayoutResId();
        return layoutId > 0 ? layoutId : getContentLayoutId();
    }

    /**
     * 页面布局，0 表示使用 getContentLayoutId
     */
    protected int getLayoutResId() {
        return 0;
    }

    protected int getContentLayoutId() {
        return 0;
    }

    /**
     * 读取Intent参数
     */
    @Override
    protected void initView() {
        // The Intent hooks always run in this order, so a later hook can rely on fields set by an
        // earlier one.
        readIntentExtras();
        initIntentData();
        getIntentData();
        parseIntent();
        initParams();
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void initListener() {
    }

    protected void readIntentExtras() {
    }

    protected void initIntentData() {
    }

    protected void getIntentData() {
    }

    protected void parseIntent() {
    }

    protected void initParams() {
    }

    protected void initViews() {
    }

    protected void setupView() {
    }

    protected void setupViews() {
    }

    protected void setUpViews() {
    }

    protected void initViewData() {
    }

    protected void bindData() {
    }

    protected void showCouponInfo() {
    }

    protected void refreshViews() {
    }

    protected void updateHintViews() {
    }

    protected void initListeners() {
    }

    protected void bindListeners() {
    }

    protected void setListeners() {
    }

    protected void initEvents() {
    }
}
