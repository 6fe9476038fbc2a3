/*
 * Shows the signed-in sales user's customer conversation list, read from the local greenDAO store
 * newest first, with an avatar, name, time, unread badge and content summary on each row. initData
 * resolves the sales id and registers a local broadcast receiver, and initViews binds the widgets.
 * initListeners, onResume, matching broadcasts and ChatParsedHolder events all go through
 * refreshData, which reloads the shared chatRecords list, rebuilds the adapter and toggles the
 * empty image. Tapping a row opens a screen chosen by the record's type, and a long press offers
 * deletion, which removes the database rows and the list entry in place. A dismissible seller
 * guide banner and, for base product 1, a group-send header row sit beside the list.
 */
package com.brivinex.eke.activity.view.fragment;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.base.adapter.BaseListAdapter;
import com.base.adapter.ListViewHolder;
import com.afollestad.materialdialogs.MaterialDialog;
import com.brivinex.eke.activity.app.GuideAppLike;
import com.brivinex.eke.activity.chat.ChatParsedHolder;
import com.brivinex.eke.activity.common.Enum.LongClickActionEnum;
import com.brivinex.eke.activity.common.util.EmojiManager;
import com.brivinex.eke.activity.common.util.CommonUtils;
import com.brivinex.eke.activity.common.image.ImageDisplayOptionEnum;
import com.brivinex.eke.activity.controller.ChatCustomerActivity;
import com.brivinex.eke.activity.controller.MassAssistantActivity;
import com.brivinex.eke.activity.controller.MateChatListActivity;
import com.brivinex.eke.activity.controller.SaleClientsActivity;
import com.brivinex.eke.activity.controller.WebViewActivity;
import com.brivinex.eke.activity.db.ChatRecordHelper;
import com.brivinex.eke.activity.db.dao.CustomerChatRecord;
import com.brivinex.eke.activity.db.dao.CustomerChatRecordDao;
import com.brivinex.eke.activity.model.vo.AState;
import com.brivinex.eke.activity.model.vo.CustomerVo;
import com.brivinex.eke.activity.model.vo.SalesBean;
import com.brivinex.eke.activity.view.fragment.client.AddNewGroupMessageFragment;
import com.fennonix.lib.manager.common.utils.PreferenceUtils;
import com.fennonix.lib.manager.common.utils.DateUtils;
import com.fennonix.lib.manager.mq.HttpResponseEventMessage;
import com.fennonix.lib.manager.view.fragment.BaseHttpEventDispatchMultiFragment;
import com.cyvemex.activity.R;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.dao.query.QueryBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 会话界面
 */
public class MemberChatRecordFragment extends BaseHttpEventDispatchMultiFragment<GuideAppLike> implements View.OnClickListener, AState {

    /**
     * Takes no arguments; the fragment gets everything it needs in initData from the application
     * object and shared helpers.
     */
    public static MemberChatRecordFragment newInstance() {
        MemberChatRecordFragment fragment = new MemberChatRecordFragment();

        return fragment;
    }

    //===========widgets===============
    private ListView talkListView;
    private RelativeLayout sellerGuideLayout;

    //===========resources===============
    private BaseListAdapter<CustomerChatRecord> chatRecordAdapter;

    /**
     * One list instance for the whole fragment: loadChatRecords clears and refills it, every
     * adapter built in setupAdapter wraps it, and the delete menu removes from it before calling
     * notifyDataSetChanged.
     */
    private List<CustomerChatRecord> chatRecords = new ArrayList<>();

    //========== helper == start=========
    private CustomerVo currentCustomer;
    /**
     * Pixel width passed to CommonUtils.toJpgThumbnailUrl, so each avatar URL requests a thumbnail
     * sized to the row's icon.
     */
    private int avatarWidth;

    // 导销关闭对话框
    private Dialog sellerCloseDialog;

    //广播 start
    private LocalBroadcastManager localBroadcastManager = null;
    /**
     * Reloads the list when the intent action is one of five names; which intents arrive at all is
     * set by the filter built in registerMessageReceiver.
     */
    private BroadcastReceiver messageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.fennonix.guide.user_message".equals(intent.getAction())
                    || "com.fennonix.guide.mate_user_message".equals(intent.getAction())
                    || "com.fennonix.guide.add_user".equals(intent.getAction())
                    || "com.fennonix.guide.remove_use".equals(intent.getAction())
                    || "com.fennonix.guide.sales_pk".equals(intent.getAction())) {
                refreshData();
            }
        }
    };
    private ImageView emptyImageView;
    //广播 end

    //========== helper == end=========
    private long salesId;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_chat_record_manager;
    }

    @Override
    protected void initData() {
        // Must run before registerMessageReceiver, which registers through this manager.
        localBroadcastManager = LocalBroadcastManager.getInstance(activity);

        currentCustomer = CommonUtils.createDefaultCustomerVo(activity);

        avatarWidth = CommonUtils.dimenPixels(getActivity(), R.dimen.avatar_m_width);

        registerMessageReceiver();
        // guideApp may be absent here, so salesId can stay 0 and falls through to the check below.
        if (guideApp != null) {
            salesId = guideApp.getSalesId();
        }
        // A value of zero or less, from a missing or unset app-level id, is replaced by the id
        // that CommonUtils keeps for the activity.
        if (salesId <= 0) {
            salesId = CommonUtils.getSalesId(activity);
        }
    }

    @Override
    protected void initViews() {
        talkListView = findView(R.id.talk_list_view);
        findView(R.id.seller_introduce_hint_tv).setOnClickListener(this);
        findView(R.id.seller_close_iv).setOnClickListener(this);
        sellerGuideLayout = findView(R.id.seller_guide_relative_layout);
        TextView sellerHintTv = findView(R.id.seller_introduce_hint_tv);
        Resources resource = getResources();
        String sellerHint = resource.getString(R.string.new_seller_introduce_close_hint);
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(sellerHint);
        // Colours from the sixth character to the end of the hint. The string must have at least
        // five characters, because setSpan rejects a start index past the end.
        spannableStringBuilder.setSpan(new ForegroundColorSpan(resource.getColor(R.color.seller_introduce_text_color)), 5, sellerHint.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        sellerHintTv.setText(spannableStringBuilder);

        // The header is added only when the base product id is 1. addHeaderView(view) registers it
        // with null data, so the list listeners get a null item when this row is used.
        if(guideApp.getBaseProductId()==1){
            View view = LayoutInflater.from(getContext()).inflate(R.layout.client_chat_head,null);
            talkListView.addHeaderView(view);
            view.findViewById(R.id.send_to_group_container_ll).setOnClickListener(this);
        }

        emptyImageView = (ImageView) findView(R.id.empty_image_view);
    }

    @Override
    protected void initListeners() {
        refreshData();
    }

    @Override
    public void setUserVisibleHint(boolean isCurrent) {
        super.setUserVisibleHint(isCurrent);
        // The ViewPager can call this before the view exists, so the preference write waits until
        // the fragment is visible and has a view.
        if (isCurrent && getView() != null) {
            // Passes the key, the current sales id and false to PreferenceUtils each time this
            // page becomes the visible one.
            PreferenceUtils.put(activity, "new_member_message_index", guideApp.getSalesId(), false);
        }
    }

    private void registerMessageReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.fennonix.guide.user_message");
        filter.addAction("com.fennonix.guide.clear_user_message");
        // Only actions added to this filter reach messageReceiver. The matching unregister is in
        // onDestroy, which keeps registrations balanced for the fragment's lifetime.
        localBroadcastManager.registerReceiver(messageReceiver, filter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        localBroadcastManager.unregisterReceiver(messageReceiver);
    }

    /**
     * 重新加载数据
     */
    private void refreshData() {

        // Order matters: the list is loaded before the adapter wraps it, and the empty image is
        // decided from the freshly loaded contents.
        loadChatRecords(salesId);
        setupAdapter();
        updateEmptyView();
    }

    @Subscribe(threadMode = ThreadMode.MAIN, priority = 0, sticky = false)
    public void onReceiveGroupChatEventMessage(ChatParsedHolder holder) {
        // Runs on the main thread, because refreshData touches views; any parsed group chat event
        // triggers a full reload.
        refreshData();
    }


    @Override
    public void onResume() {
        super.onResume();

        // Reloads on every return to the page, so reads and deletions made in the chat screens
        // show up.
        refreshData();

        chatRecordAdapter.notifyDataSetChanged();
        updateEmptyView();

        //导销引导显示
        SalesBean data = CommonUtils.getSalesBean(activity);
        // The guide banner is considered only when the sales admin value is non-zero and equal to
        // the store's supplier id. Each branch, including the per-sales-id hide flag check, ends
        // with the banner hidden.
        if (data != null && data.getSales().getAdmin() != 0 &&
                data.getSales().getAdmin()==data.getStoreSales().getSupplierId()) {
            if (PreferenceUtils.get(activity, "hide_new_seller_guide_" + guideApp.getSalesId(), false)) {
                if (sellerGuideLayout != null) {
                    sellerGuideLayout.setVisibility(View.GONE);
                }
            } else {
                if (sellerGuideLayout != null) {
                    sellerGuideLayout.setVisibility(View.GONE);
                }
            }
        } else {
            if (sellerGuideLayout != null) {
                sellerGuideLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Selects rows whose OwnId equals the sales id, whose Type is 0 and whose Other is not 8,
     * ordered by SendTime descending so the newest conversation comes first.
     */
    private void loadChatRecords(Long salesId) {
        if (daoSession != null) {
            QueryBuilder<CustomerChatRecord> customerChatRecordQueryBuilder = daoSession.queryBuilder(CustomerChatRecord.class);
            List<CustomerChatRecord> records = customerChatRecordQueryBuilder.where(
                            customerChatRecordQueryBuilder.and(CustomerChatRecordDao.Properties.OwnId.eq(salesId),
                                    CustomerChatRecordDao.Properties.Type.eq(0),
                                    CustomerChatRecordDao.Properties.Other.notEq(8)) // other different from 8
                    )
                    .orderDesc(CustomerChatRecordDao.Properties.SendTime)
                    .list();
            // Clearing happens only when a session exists; with no daoSession the previous
            // contents stay as they were.
            chatRecords.clear();
            if (records != null && records.size() > 0) {
                chatRecords.addAll(records);
            }
        }
    }

    /**
     * 设置会话列表的适配器
     */
    @SuppressLint("InflateParams")
    private void setupAdapter() {
        if (talkListView != null && activity != null) {
            // A new adapter is built on every refresh, always over the same chatRecords list, and
            // row content is filled in convert.
            chatRecordAdapter = new BaseListAdapter<CustomerChatRecord>(activity, R.layout.item_talking, chatRecords) {
                @Override
                protected void convert(int position, ListViewHolder holder, CustomerChatRecord data) {
                    if (data != null) {
                        // Rounded backgrounds depend on the row's position and the adapter's
                        // count. With one record that row is "full"; with three, positions 0, 1
                        // and 2 get top, middle and bottom.
                        if (position == 0) {
                            if (chatRecordAdapter.getCount() == 1) {
                                holder.getView().setBackgroundResource(R.drawable.bg_item_of_round_list_full);
                            } else {
                                holder.getView().setBackgroundResource(R.drawable.bg_item_of_round_list_top);
                            }
                        } else {
                            if (position == chatRecordAdapter.getCount() - 1) {
                                holder.getView().setBackgroundResource(R.drawable.bg_item_of_round_list_bottom);
                            } else {
                                holder.getView().setBackgroundResource(R.drawable.bg_item_of_round_list_middle);
                            }
                        }

                        //头像
                        ImageView avatarIv = holder.getView(R.id.customer_icon);
                        // Type 4 rows use a bundled drawable instead of a thumbnail of the other
                        // party's avatar.
                        if (data.getType() == 4) { //群发消息小助手
                            imageLoader.displayImage("drawable://" + R.drawable.mass_assistant_default_header_icon, avatarIv);
                        } else {
                            imageLoader.displayImage(CommonUtils.toJpgThumbnailUrl(data.getOtherAvatar(),avatarWidth), avatarIv, ImageDisplayOptionEnum.AVATAR_M.getImageOption());
                        }

                        //名字
                        TextView nameTv = holder.getView(R.id.talking_name);
                        if (data.getType() == 4) { //群发消息小助手
                            nameTv.setText("群发消息");
                        } else {
                            // Name fallback order: real name, then the comment, then the other
                            // party's name, then the fixed sample-user text when all three are
                            // empty.
                            if (TextUtils.isEmpty(data.getRealName())) {
                                if (TextUtils.isEmpty(data.getOtherComment())) {
                                    if (TextUtils.isEmpty(data.getOtherName())) {
                                        nameTv.setText("示例用户");
                                    } else {
                                        nameTv.setText(data.getOtherName());
                                    }
                                } else {
                                    nameTv.setText(data.getOtherComment());
                                }
                            } else {
                                nameTv.setText(data.getRealName());
                            }
                        }

                        //时间
                        TextView timeTv = holder.getView(R.id.talking_time);
                        // Send time is shown through DateUtils.formatTime with the arguments
                        // exactly as given here.
                        timeTv.setText(DateUtils.formatTime(data.getSendTime(), "2", 0));

                        //未读数目
                        TextView unReadTv = holder.getView(R.id.unread_sum);
                        // The badge shows only for a positive count; zero or a negative count
                        // hides it.
                        if (data.getUnReadSum() > 0) {
                            unReadTv.setText(String.valueOf(data.getUnReadSum()));
                            unReadTv.setVisibility(View.VISIBLE);
                        } else {
                            unReadTv.setVisibility(View.GONE);
                        }

                        //内容
                        TextView contentTv = holder.getView(R.id.talking_detial);
                        showContentText(data, contentTv);
                    }
                }
            };
            talkListView.setAdapter(chatRecordAdapter);

            talkListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                    // Returns null for the header row, which the check below skips.
                    CustomerChatRecord customerChatRecord = (CustomerChatRecord) parent.getItemAtPosition(position);
                    if (customerChatRecord != null) {
                        // Type 1 opens the mate chat list and type 4 opens the mass assistant;
                        // neither changes the unread count. Every other type opens a one-to-one
                        // customer chat.
                        if (customerChatRecord.getType() == 1) {
                            Intent intent = new Intent(activity, MateChatListActivity.class);
                            startActivity(intent);
                        } else if (customerChatRecord.getType() == 4) {
                            Intent intent = new Intent(activity, MassAssistantActivity.class);
                            startActivity(intent);
                        } else {
                            // The unread count is reset and saved before the chat opens, so the
                            // next reload of this list shows no badge for the row.
                            customerChatRecord.setUnReadSum(0);
                            daoSession.insertOrReplace(customerChatRecord);

                            CustomerVo customerVo = new CustomerVo();

                            customerVo.setId(customerChatRecord.getOther());
                            customerVo.setAvatar(customerChatRecord.getOtherAvatar());
                            customerVo.setName(customerChatRecord.getOtherName());
                            customerVo.setNameComment(customerChatRecord.getOtherComment());
                            customerVo.setRealName(customerChatRecord.getRealName());
                            // When a matching customer is found in the app data, its id, gender
                            // and relate id are used. Otherwise the gender defaults to "1" and the
                            // relate id to 1.
                            CustomerVo customer = CommonUtils.findCustomerVo(guideApp, customerChatRecord.getOther());
                            if (customer != null) {
                                customerVo.setId(customer.getId());
                            }
                            if (customer != null) {
                                customerVo.setGender(customer.getGender());
                                customerVo.setRelateId(customer.getRelateId());
                            } else {
                                customerVo.setGender("1");
                                customerVo.setRelateId(1);
                            }

                            Intent intent = new Intent(activity, ChatCustomerActivity.class);
                            Bundle data = new Bundle();
                            // The extra "type" with value 8 is set only when the other party id is
                            // 8; in every other case the chat screen gets no type extra.
                            if (customerChatRecord.getOther() == 8) {
                                data.putInt("type", 8);
                            }
                            data.putSerializable("customer_info", customerVo);
                            intent.putExtras(data);
                            startActivity(intent);
                        }
                    }

                }
            });

            talkListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

                @Override
                public boolean onItemLongClick(AdapterView<?> arg0, View conver, int position, long id) {
                    final CustomerChatRecord customerChatRecord = (CustomerChatRecord) arg0.getItemAtPosition(position);
                    // Null items, including the header row, and records with no type get no menu,
                    // but the method still returns true, so the long press is consumed and no
                    // click follows.
                    if (customerChatRecord == null || customerChatRecord.getType() == null) {

                    } else if (customerChatRecord.getType() == 0 && customerChatRecord.getOther() == 8) {
                        // The second argument picks the delete path: 1 for a type 0 record whose
                        // other id is 8, 0 for every other record.
                        showDeleteMenu(customerChatRecord.getId(), 1);
                    } else {
                        showDeleteMenu(customerChatRecord.getId(), 0);
                    }
                    return true;
                }
            });
        }
    }

    /**
     * Maps the record's content type code to a one-line summary. Code 0 renders the text with
     * emoji, 11 inserts the content as a coupon count, 26 and 27 share a string, as do 100 and
     * 101, and unknown codes show the "other" string.
     */
    public void showContentText(CustomerChatRecord data, TextView tvContent) {
        switch (data.getContentType()) {
            case 0:
                // Replaces keywords using the shared face map first, so the spannable step below
                // has the emoji text to render.
                CustomerChatRecord customerChatRecord = EmojiManager.replaceKeywordsInRecord(GuideAppLike.sFaceMap, data);
                tvContent.setText(EmojiManager.toEmojiSpannable(activity, "" + customerChatRecord.getContent()));

                break;
            case 1:
                tvContent.setText("" + activity.getResources().getString(R.string.picture));
                break;
            case 2:
                tvContent.setText("" + activity.getResources().getString(R.string.voice));
                break;
            case 7:
                tvContent.setText("" + activity.getResources().getString(R.string.img_text_share));
                break;
            case 8:
                tvContent.setText("" + activity.getResources().getString(R.string.send_goods));
                break;
            case 9:
                tvContent.setText("" + activity.getResources().getString(R.string.show_design));
                break;
            case 10:
                tvContent.setText("" + activity.getResources().getString(R.string.send_coupon));
                break;
            case 11:
                // Builds "the customer has N usable coupons", with N taken from the record
                // content.
                tvContent.setText("顾客有" + data.getContent() + "张可用的优惠券");
                break;
            case 26:
                tvContent.setText("" + activity.getResources().getString(R.string.rob_consult_success));
                break;
            case 27:
                tvContent.setText("" + activity.getResources().getString(R.string.rob_consult_success));
                break;
            case 28:
                tvContent.setText("" + activity.getResources().getString(R.string.rob_order_success));
                break;
            case 101:
            case 100:
                tvContent.setText("" + activity.getResources().getString(R.string.img_text));
                break;
            default:
                tvContent.setText("" + activity.getResources().getString(R.string.other));
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.seller_introduce_hint_tv:
                SalesBean data = CommonUtils.getSalesBean(activity);
                Intent intent = new Intent(activity, WebViewActivity.class);
                // Opens a web page whose query string carries the store's supplier id and the
                // current token.
                intent.putExtra("data", "https://store.example/registerGuide.htm?suid=" + data.getStoreSales().getSupplierId() + "&from=sales&token=" + guideApp.getToken());
                startActivity(intent);
                break;
            case R.id.seller_close_iv:
                showCloseDialog();
                break;
            case R.id.send_to_group_container_ll:
                // Records the "sa32" analytics event before opening the client picker, with the
                // group message fragment named as the screen to show.
                MobclickAgent.onEvent(activity.getApplicationContext(), "sa32");
                intent = new Intent(activity, SaleClientsActivity.class);
                intent.putExtra("name", AddNewGroupMessageFragment.class.getSimpleName());
                startActivity(intent);
                break;
            case R.id.close_seller_introduce_tv:
                // Stores the hide flag under a key ending in the sales id, the same key onResume
                // reads, so the banner choice is kept per sales account.
                PreferenceUtils.put(activity, "hide_new_seller_guide_" + guideApp.getSalesId(), true);
                sellerGuideLayout.setVisibility(View.GONE);
                // The dialog was created in showCloseDialog, whose view is the only source of this
                // click.
                sellerCloseDialog.hide();
                sellerCloseDialog = null;
                break;
            default:
                break;
        }
    }

    @Override
    @Subscribe(threadMode = ThreadMode.POSTING, priority = 0, sticky = false)
    public boolean onReceiveHttpResponseEvent(final HttpResponseEventMessage msg) {
        // Lets the base class handle the event, ignores its result, and always reports the event
        // as handled.
        if(super.onReceiveHttpResponseEvent(msg)){
        }
        return true;
    }

    /**
     * Shows a one-item menu whose only action is delete. The id identifies the record, and type
     * picks how matching list rows are found and which messages are removed.
     */
    private void showDeleteMenu(final Long id, final int type) {


        List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
        Map<String, Object> itemMap = null;
        itemMap = new HashMap<>();
        itemMap.put("text", "删除");
        itemMap.put("type", LongClickActionEnum.DELETE);
        items.add(itemMap);

        final SimpleAdapter adapter = new SimpleAdapter(activity, items, R.layout.item_simple_text_view, new String[]{"text"}, new int[]{R.id.text_view});

        MaterialDialog md = new MaterialDialog.Builder(activity)
                .backgroundColorRes(R.color.white)
                .adapter(adapter, new MaterialDialog.ListCallback() {
                    @Override
                    public void onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {
                        // The dialog is dismissed first; the chosen action is then read back from
                        // the map in the adapter.
                        dialog.dismiss();
                        Map<String, Object> curItemMap = (HashMap<String, Object>) adapter.getItem(which);
                        LongClickActionEnum action = (LongClickActionEnum) curItemMap.get("type");

                        switch (action) {
                            case DELETE:
                                //判断长按对象从而进行不同的操作
                                if (type == 0) {
                                    CustomerChatRecord customerChatRecordToRemove = null;
                                    int position = -1;
                                    // Scans from the end and stops at the first record whose id
                                    // equals the target. A null id on either side never matches.
                                    for (int i = chatRecords.size() - 1; i >= 0; i--) {
                                        customerChatRecordToRemove = chatRecords.get(i);
                                        if (id != null && customerChatRecordToRemove.getId() != null && id.longValue() == customerChatRecordToRemove.getId().longValue()) {
                                            position = i;
                                            break;
                                        }
                                    }
                                    // Reached only after a match, so customerChatRecordToRemove
                                    // holds the matched record and not just the last item visited.
                                    if (position != -1) {
                                        ChatRecordHelper.deleteChatRecord(daoSession, id);
                                        // For a type 4 record only the summary row is deleted; for
                                        // every other type the messages stored for this sales id
                                        // and that other party are deleted too.
                                        if (customerChatRecordToRemove.getType() != 4) { //当删除对象不是群发消息助手时，同时要删除该用户消息下的所有记录；
                                            ChatRecordHelper.deleteChatMessages(daoSession, salesId, customerChatRecordToRemove.getOther());
                                        }
                                        // The row is removed from the shared list and the adapter
                                        // notified, so the list updates without another database
                                        // query.
                                        chatRecords.remove(position);
                                        chatRecordAdapter.notifyDataSetChanged();
                                        updateEmptyView();
                                    }
                                } else if (type == 1) {
                                    int position = -1;
                                    // This path matches the last list entry whose other id is 8;
                                    // the database delete still uses the id that was passed in.
                                    for (int i = chatRecords.size() - 1; i >= 0; i--) {
                                        if (8 == chatRecords.get(i).getOther()) {
                                            position = i;
                                            break;
                                        }
                                    }
                                    if (position != -1) {
                                        ChatRecordHelper.deleteChatRecord(daoSession, id);
                                        ChatRecordHelper.deleteChatMessages(daoSession, salesId, 8l);
                                        chatRecords.remove(position);
                                        chatRecordAdapter.notifyDataSetChanged();
                                        updateEmptyView();
                                    }
                                }
                                break;
                            default:
                                break;
                        }


                    }
                }
        ).build();
        md.show();
    }

    //关闭新版导销提示框
    private void showCloseDialog() {
        // Stored in a field so the close button's handler in onClick can hide and release the same
        // dialog.
        sellerCloseDialog = new Dialog(activity, R.style.full_DialogTheme);
        View closeDialogView = LayoutInflater.from(activity).inflate(R.layout.new_seller_close_views, null);
        // The fragment is the click listener, so the close tap is handled in onClick.
        closeDialogView.findViewById(R.id.close_seller_introduce_tv).setOnClickListener(this);
        sellerCloseDialog.setContentView(closeDialogView);
        sellerCloseDialog.show();
    }

    private void updateEmptyView() {
        // Shows the empty image when there are no records; any record hides it.
        if (chatRecords == null || chatRecords.isEmpty()) {
            emptyImageView.setVisibility(View.VISIBLE);
        } else {
            emptyImageView.setVisibility(View.GONE);
        }
    }
}
