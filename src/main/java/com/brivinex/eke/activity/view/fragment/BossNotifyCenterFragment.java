/*
 * Shows the shop's notifications in a pull-to-refresh list, loading them in pages of 18 through
 * ChatPageTask and getting each page back on FragmentHandler. initData builds the list, adapter
 * and query before initListeners gives them to the layout and starts the first load at offset 0.
 * pageIndex decides whether a result replaces or extends the shared notifyDetails list. Tapping a
 * row opens an intent built from its notification. Deleting goes through NotifyDetailFactory and
 * the list, optionally after a confirmation dialog whose checkbox stores a preference to skip it
 * later.
 */
package com.brivinex.eke.activity.view.fragment;

import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.afollestad.materialdialogs.MaterialDialog;
import com.brivinex.eke.activity.adapter.NotifyListAdapter;
import com.brivinex.eke.activity.app.GuideAppLike;
import com.brivinex.eke.activity.common.animation.BossItemAnimator;
import com.brivinex.eke.activity.common.dao.NotifyDetailFactory;
import com.brivinex.eke.activity.common.util.CommonUtils;
import com.brivinex.eke.activity.common.util.NotifyIntentFactory;
import com.brivinex.eke.activity.db.dao.NotifyDetail;
import com.brivinex.eke.activity.service.task.ChatPageTask;
import com.fennonix.lib.manager.common.utils.PreferenceUtils;
import com.fennonix.lib.manager.view.fragment.BaseTitleMultiFragment;
import com.cyvemex.activity.R;
import com.ycdyng.refreshnestedlayout.RefreshNestedRecyclerViewLayout;
import com.ycdyng.refreshnestedlayout.kernel.RefreshNestedLayout;
import com.ycdyng.refreshnestedlayout.kernel.RefreshRecyclerView;
import com.ycdyng.refreshnestedlayout.widget.a.l;

import de.greenrobot.dao.query.QueryBuilder;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class BossNotifyCenterFragment extends BaseTitleMultiFragment<GuideAppLike> implements View.OnClickListener {
    /**
     * Message code given to every ChatPageTask; handleMessage reads msg.obj as a page of
     * NotifyDetail only when msg.what matches it.
     */
    private static final int LOAD_MESSAGE = 1;

    private FragmentHandler handler;
    private RefreshNestedRecyclerViewLayout refreshLayout;
    private NotifyListAdapter adapter;
    private l<NotifyListAdapter> wrapperAdapter;

    private long shopId;
    /**
     * Zero means the next LOAD_MESSAGE result replaces the list; handleMessage increments it after
     * each non-empty page, so later pages are appended.
     */
    private int pageIndex;
    private QueryBuilder<NotifyDetail> notifyQuery;
    /**
     * Shared with NotifyListAdapter and only assigned in initData, so loads and deletes change it
     * in place.
     */
    private List<NotifyDetail> notifyDetails;
    private NotifyListAdapter.NotifyItemListener itemListener = new NotifyListAdapter.NotifyItemListener() {
        @Override
        public void onDetailClick(int position, NotifyDetail detail) {
            openDetail(detail);
        }

        @Override
        public void onActionClick(int position, NotifyDetail detail) {

        }

        @Override
        public void onDeleteClick(int position, NotifyDetail detail) {
            // skip the confirmation dialog if the user has opted out of it
            if (PreferenceUtils.getBoolean(context, "delete_notify_without_confirm", false))
                deleteNotify(position, detail);
            else {
                // The dialog is built before its custom view is searched, because the checkbox
                // lives in that view and needs its listener before show.
                MaterialDialog dialog = new MaterialDialog.Builder(context)
                        .customView(R.layout.dialog_ask_delete_notify_withou_comfirm, true)
                        .cancelable(true)
                        .positiveColorRes(R.color.dominant_color)
                        .positiveText(R.string.confirm)
                        .negativeColorRes(R.color.grey_text)
                        .negativeText(R.string.cancel)
                        .callback(new MaterialDialog.ButtonCallback() {
                            @Override
                            public void onPositive(MaterialDialog dialog) {
                                dialog.dismiss();
                                // Dismisses before deleting, so the row removal runs with the
                                // dialog already closed.
                                deleteNotify(position, detail);
                            }
                        })
                        .build();
                CheckBox checkBox = (CheckBox) dialog.getCustomView().findViewById(R.id.check_box);
                checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // Each toggle writes the preference at once, so the choice is stored even
                        // if the user then cancels instead of confirming.
                        if (isChecked)
                            PreferenceUtils.putBoolean(context, "delete_notify_without_confirm", true);
                        else
                            PreferenceUtils.putBoolean(context, "delete_notify_without_confirm", false);
                    }
                });
                dialog.show();
            }
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_boss_notify_center;
    }

    @Override
    protected void initData() {
        // The shop id scopes the query built below; it is read once per fragment setup.
        shopId = CommonUtils.getSalesId(context);
        handler = new FragmentHandler(this);
        notifyDetails = new ArrayList<>();
        adapter = new NotifyListAdapter(context, notifyDetails);
        adapter.setItemListener(itemListener);
        wrapperAdapter = new l<>(adapter);
        // Built once and reused by every page task; only the offset and count passed to execute
        // change between loads.
        notifyQuery = NotifyDetailFactory.queryStatNotifies(daoSession, shopId);
    }

    @Override
    protected void initViews() {
        refreshLayout = (RefreshNestedRecyclerViewLayout) findViewById(R.id.refresh_nested_recycler_view_layout);
    }

    @Override
    protected void initListeners() {
        titleTextView.setText("通知中心");
        refreshLayout.setAdapter(wrapperAdapter);
        refreshLayout.setEmptyLayoutResourceId(R.layout.default_desk_empty_layout);
        refreshLayout.setOnRefreshListener(new RefreshNestedLayout.b() {
            @Override
            public void a() {
                // 下拉刷新
                pageIndex = 0;
                // Resetting pageIndex to 0 makes the result replace the list, so the request
                // starts at offset 0 and asks for 18 rows.
                new ChatPageTask<>(handler, notifyQuery, LOAD_MESSAGE)
                        .execute(pageIndex * 18, 18);
            }
        });
        refreshLayout.setOnAutoLoadListener(new RefreshNestedLayout.a_2() {
            @Override
            public void a() {
                // The offset is the number of rows already held, so after two full pages of 18 the
                // request starts at 36; pageIndex plays no part here.
                new ChatPageTask<>(handler, notifyQuery, LOAD_MESSAGE)
                        .execute(notifyDetails.size(), 18);
            }
        });
        refreshLayout.getRefreshableView().setItemAnimator(new BossItemAnimator());
        refreshLayout.getRefreshableView().setOnItemClickListener(new RefreshRecyclerView.a_2() {
            @Override
            public void a(RecyclerView parent, int position, View view) {
                // The click position indexes notifyDetails directly, so it relies on the wrapper
                // adding no rows before the data.
                NotifyDetail detail = notifyDetails.get(position);
                openDetail(detail);
            }
        });
        // First load; pageIndex still holds its default 0, so the result replaces the empty list.
        new ChatPageTask<>(handler, notifyQuery, LOAD_MESSAGE).execute(0, 18);
    }

    private void openDetail(NotifyDetail detail) {
        startActivity(NotifyIntentFactory.createIntent(context, detail));
    }

    private void deleteNotify(int position, NotifyDetail detail) {
        // The delete call runs for any position; the list and wrapper change only for an index
        // inside notifyDetails, so an out-of-range position leaves the rows untouched.
        NotifyDetailFactory.deleteNotifyDetail(daoSession, app.getSalesId(), detail);
        if (position >= 0 && position < notifyDetails.size()) {
            notifyDetails.remove(position);
            wrapperAdapter.l(position);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_image_view:
                popBackStack();
                break;
        }
    }

    /**
     * Holds the fragment only weakly, so a pending task result does not keep it alive; results are
     * dropped once it is collected or before its views are set up.
     */
    private static class FragmentHandler extends Handler {
        private WeakReference<BossNotifyCenterFragment> fragmentRef;

        public FragmentHandler(BossNotifyCenterFragment fragment) {
            this.fragmentRef = new WeakReference<>(fragment);
        }

        @SuppressWarnings("unchecked")
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            BossNotifyCenterFragment fragment = fragmentRef.get();
            // refreshLayout is null until initViews runs, so the check also drops results that
            // arrive too early.
            if (fragment != null && fragment.refreshLayout != null) {
                switch (msg.what) {
                    case LOAD_MESSAGE:
                        List<NotifyDetail> notifyDetails = (List<NotifyDetail>) msg.obj;
                        boolean loadMoreEnabled = false;
                        if (notifyDetails != null && notifyDetails.size() > 0) {
                            if (fragment.pageIndex == 0) {
                                fragment.notifyDetails.clear();
                                fragment.notifyDetails.addAll(notifyDetails);
                                fragment.wrapperAdapter.p();
                            } else {
                                fragment.notifyDetails.addAll(notifyDetails);
                                // The start index is the old list size, the position of the first
                                // appended row; the wrapper is given the count of rows
                                // just added.
                                fragment.wrapperAdapter.a(fragment.notifyDetails.size() - notifyDetails.size(),
                                        notifyDetails.size());
                            }
                            // Bumped only after a non-empty page, so later pages are appended; the
                            // next auto-load asks for the offset of the number of rows loaded.
                            fragment.pageIndex++;
                            // Load-more stays on only when the task reports arg1 as 0; a null or
                            // empty page always turns it off.
                            loadMoreEnabled = msg.arg1 == 0;
                        } else
                            loadMoreEnabled = false;
                        // Passes true to the wrapper once three or more rows are held; for
                        // example, two rows after a refresh pass false.
                        if (fragment.notifyDetails.size() >= 3)
                            fragment.wrapperAdapter.h(true);
                        else
                            fragment.wrapperAdapter.h(false);
                        fragment.refreshLayout.setAutoLoadUsable(loadMoreEnabled);
                        // The layout's state checks pick exactly one of three calls to receive
                        // loadMoreEnabled, so each result ends one pending refresh or load in the
                        // layout.
                        if (fragment.refreshLayout.g())
                            fragment.refreshLayout.b(loadMoreEnabled);
                        else if (fragment.refreshLayout.i())
                            fragment.refreshLayout.c(loadMoreEnabled);
                        else
                            fragment.refreshLayout.a(loadMoreEnabled);
                        break;
                }
            }
        }
    }
}
