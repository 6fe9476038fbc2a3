/*
 * Shows the user's bound bank cards in a vertical list and lets them start binding a new one. Each
 * resume posts GET_BIND_CARD_LIST, and the response event is parsed and passed through
 * BankCardHandler to showBankCards, which refills bankCards and refreshes the wrapped adapter.
 * Tapping the add row needs the account-center data fetched once in initData to show the account
 * as authenticated, and needs fewer than two cards. It then sends YEEPAY_BIND_CARD, whose redirect
 * URL opens in WebViewUIActivity. A broadcast receiver registered in onCreate and removed in
 * onDestroy reports a finished binding, which is relayed to the server and followed by a list
 * reload.
 */
package com.brivinex.eke.activity.view.fragment.AccountManager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.alibaba.fastjson.JSONObject;
import com.brivinex.eke.activity.adapter2.BaseRecyclerAdapter;
import com.brivinex.eke.activity.app.GuideAppLike;
import com.brivinex.eke.activity.common.util.CommonUtils;
import com.brivinex.eke.activity.controller.WebViewUIActivity;
import com.brivinex.eke.activity.http.AccountHttpAction;
import com.brivinex.eke.activity.model.vo.AccountCenterInfo;
import com.brivinex.eke.activity.model.vo.MyBackCardInfo;
import com.brivinex.eke.activity.view.fragment.NormalWebViewFragment;
import com.brivinex.eke.activity.view.fragment.NpcBaseTitleHttpEventDispatchFragment;
import com.brivinex.eke.activity.view.widget.CircleImageView;
import com.orhanobut.dialogplus.DialogPlus;
import com.orhanobut.dialogplus.ViewHolder;
import com.fennonix.lib.manager.common.utils.ToastUtils;
import com.fennonix.lib.manager.mq.EventStatusEnum;
import com.fennonix.lib.manager.mq.HttpResponseEventMessage;
import com.cyvemex.activity.R;
import com.ycdyng.refreshnestedlayout.widget.a.l;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;

/**
 * MyBankCard
 *
 */

public class MyBankCardFragment extends
        NpcBaseTitleHttpEventDispatchFragment<GuideAppLike> {
    /**
     * Request code for the web page started in openWebPage. It shares the value 1 with
     * MSG_BANK_CARD_LIST, but one is an activity request code and the other a Handler message
     * what, so they never meet.
     */
    private static final int REQUEST_WEB_BIND_CARD = 0X01;
    /**
     * Message what that onReceiveHttpResponseEvent uses to route a parsed card list through
     * handler to showBankCards.
     */
    private static final int MSG_BANK_CARD_LIST = 0X01;


    private LinearLayout addCardLayout;
    private RecyclerView bankCardList;
    private BaseRecyclerAdapter<MyBackCardInfo> bankCardAdapter;
    /**
     * This is the adapter actually set on the RecyclerView, wrapping bankCardAdapter, so list
     * changes are announced through its notifyDataSetChanged.
     */
    private l<BaseRecyclerAdapter<MyBackCardInfo>> bankCardWrapperAdapter;
    /**
     * Backing list given to the adapter. showBankCards clears and refills it in place, and its
     * size limits adding a card to two in onClick.
     */
    private List<MyBackCardInfo> bankCards;
    private BankCardHandler handler;
    private DialogPlus unbindDialog;
    private MaterialDialog loadingDialog;
    /**
     * Last redirect URL returned by YEEPAY_BIND_CARD, kept after it has been opened.
     */
    private String redirectUrl;
    private MyReceiver bindCardReceiver;
    /**
     * Bank codes read from resource arrays in initViews. bindItem picks a card background by
     * testing a code against these in red, green, violet order.
     */
    private List<String> redBankCodes;
    private List<String> greenBankCodes;
    private List<String> violetBankCodes;
    /**
     * Stays null until a SALES_ACCOUNT_CENTER response carries a "vo" object. While it is null,
     * the add-card row only shows the authenticate-first toast.
     */
    private AccountCenterInfo accountCenterInfo;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_my_bankcard;
    }

    @Override
    protected void initViews(LayoutInflater inflater) {
        addCardLayout = findView(R.id.ll_add_bankcard);
        bankCardList = findView(R.id.rl_bankcard_list);

        // Arrays.asList gives fixed-size lists, and these are only read afterwards.
        redBankCodes = Arrays.asList(getResources().getStringArray(R.array.red_bank_background));
        greenBankCodes = Arrays.asList(getResources().getStringArray(R.array.green_bank_background));
        violetBankCodes = Arrays.asList(getResources().getStringArray(R.array.violet_bank_background));
    }

    @Override
    protected void initData() {
        titleView.setText(R.string.my_bank_card);

        bankCards = new ArrayList<>();
        bankCardAdapter = new BaseRecyclerAdapter<MyBackCardInfo>() {
            @Override
            public int getItemLayoutId(int position) { // 设置Item布局
                return R.layout.item_bank_card;
            }

            // Fills one card row with a background chosen by bank-code group, the bank name, an
            // icon and the card digits. The icon is looked up as a drawable named "bank_" plus the
            // trimmed, lower-cased code in the app package, so code " ABC " gives bank_abc.
            @Override
            public void bindItem(ItemViewHolder holder, MyBackCardInfo accountFlow, int position) {
                // The test runs on the list's string form, such as "[ABC, DEF]", so it holds
                // whenever the code appears in that text. The first colour that matches wins, and
                // yellow is the fallback.
                if (redBankCodes.toString().contains(accountFlow.getBankCode()))
                    ((ImageView) holder.findView(R.id.ig_bank_card_bg)).setImageResource(R.drawable.ic_red_bank_background);
                else if (greenBankCodes.toString().contains(accountFlow.getBankCode()))
                    ((ImageView) holder.findView(R.id.ig_bank_card_bg)).setImageResource(R.drawable.ic_green_bank_background);
                else if (violetBankCodes.toString().contains(accountFlow.getBankCode()))
                    ((ImageView) holder.findView(R.id.ig_bank_card_bg)).setImageResource(R.drawable.ic_violet_bank_background);
                else
                    ((ImageView) holder.findView(R.id.ig_bank_card_bg)).setImageResource(R.drawable.ic_yellow_bank_background);

                ((TextView) holder.findView(R.id.tv_bank_of_name)).setText(accountFlow.getBankName());
                ((CircleImageView) holder.findView(R.id.ig_bank_icon)).setImageResource(MyBankCardFragment.this.getResources().getIdentifier("bank_" + accountFlow.getBankCode().trim().toLowerCase(), "drawable", "com.brivinex.eke.activity"));
                // Only numbers longer than 16 characters get the masked prefix text. The line
                // below shows the last four characters, so a number ending 5678 shows 5678.
                if (accountFlow.getCardNo().length() > 16)
                    ((TextView) holder.findView(R.id.tv_bankcard_num)).setText("*****    *****    *****    ");

                ((TextView) holder.findView(R.id.tv_residue_bank_num)).setText(accountFlow.getCardNo().substring(accountFlow.getCardNo().length() - 4, accountFlow.getCardNo().length()));
            }
        };
        // The adapter gets bankCards while it is still empty. showBankCards later changes this
        // same field and notifies the wrapper.
        bankCardAdapter.setItems(bankCards);
        bankCardWrapperAdapter = new l<>(bankCardAdapter);

        addCardLayout.setOnClickListener(this);

        bankCardList.setAdapter(bankCardWrapperAdapter);
        bankCardList.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false));
        // Account-center data is fetched once when the view is built, while the card list itself
        // loads from onResume.
        requestAccountCenter();
    }

    /**
     * Shows a new loading dialog and asks for the bound-card list. The GET_BIND_CARD_LIST response
     * closes the dialog whether it succeeded or failed.
     */
    public void loadBindCardList() {
        showLoadingDialog();

        Map<String, String> map = new HashMap<>();
        map.put("token", app.getToken());
        sendHttpRequest(map, AccountHttpAction.GET_BIND_CARD_LIST);
    }

    /**
     * onReceiveHttpResponseEvent stores the result in accountCenterInfo, where it is used only to
     * gate the add-card row.
     */
    public void requestAccountCenter() {

        Map<String, String> map = new HashMap<>();
        map.put("token", app.getToken());
        sendHttpRequest(map, AccountHttpAction.SALES_ACCOUNT_CENTER);
    }

    /**
     * Starts a binding. A successful response carrying "redirectUrl" opens that page through
     * openWebPage.
     */
    public void requestBindCard() {
        Map<String, String> map = new HashMap<>();
        map.put("token", app.getToken());
        sendHttpRequest(map, AccountHttpAction.YEEPAY_BIND_CARD);
    }

    public void unbindCard(int id) {

    }

    /**
     * Called by MyReceiver with the extras of the bind-success broadcast. String.valueOf turns a
     * null extra into the text "null" before sending. A successful reply triggers
     * loadBindCardList.
     */
    public void informBindSuccess(String requestId, String cardid) {
        Map<String, String> map = new HashMap<>();
        map.put("token", app.getToken());
        map.put("requestNo", String.valueOf(requestId));
        map.put("bindId", String.valueOf(cardid));
        sendHttpRequest(map, AccountHttpAction.INFORM_BIND_BANKCARD_SUCCESS);
    }

    /**
     * Runs for every HTTP response event. The base class is asked first, and if it returns true
     * nothing here runs. Otherwise the code dispatches on actionEnum, shows the server error toast
     * on any non-success, and always reports the event as handled.
     */
    @Override
    @Subscribe
    public boolean onReceiveHttpResponseEvent(HttpResponseEventMessage event) {
        if (!super.onReceiveHttpResponseEvent(event)) {
            if (event.actionEnum.equals(AccountHttpAction.GET_BIND_CARD_LIST)) {
                dismissLoadingDialog();
                if (event.eventType == EventStatusEnum.SUCCESS.ordinal()) {
                    // The list is parsed here and posted to handler, so showBankCards runs on the
                    // thread that created the handler in onCreate. A missing "bindCardList" key
                    // posts null, which empties the list.
                    JSONObject resultJo = JSONObject.parseObject((String) event.obj);
                    if (resultJo != null) {
                        Message msg = handler.obtainMessage(MSG_BANK_CARD_LIST);
                        if (resultJo.containsKey("bindCardList")) {
                            msg.obj = JSONObject.parseArray(resultJo.getString("bindCardList"), MyBackCardInfo.class);
                        } else {
                            msg.obj = null;
                        }
                        msg.sendToTarget();
                    }
                } else {
                    CommonUtils.showHttpResponseToast(activity, event);
                }
            } else if (event.actionEnum.equals(AccountHttpAction.YEEPAY_BIND_CARD)) {
                if (event.eventType == EventStatusEnum.SUCCESS.ordinal()) {
                    JSONObject resultJo = JSONObject.parseObject((String) event.obj);
                    if (resultJo != null && !resultJo.isEmpty()) {
                        // A success without a "redirectUrl" key does nothing further.
                        if (resultJo.containsKey("redirectUrl")) {
                            redirectUrl = resultJo.getString("redirectUrl");
                            openWebPage(redirectUrl);
                        }
                    }
                } else {
                    CommonUtils.showHttpResponseToast(activity, event);
                }
            } else if (event.actionEnum.equals(AccountHttpAction.INFORM_BIND_BANKCARD_SUCCESS)) {
                if (event.eventType != EventStatusEnum.SUCCESS.ordinal()) {
                    CommonUtils.showHttpResponseToast(activity, event);
                } else {
                    // The server accepted the bind report, so the list is reloaded to pick up the
                    // new card.
                    loadBindCardList();
                }
            } else if (event.actionEnum.equals(AccountHttpAction.SALES_ACCOUNT_CENTER)) {
                if (event.eventType == EventStatusEnum.SUCCESS.ordinal()) {
                    JSONObject resultJo = JSONObject.parseObject((String) event.obj);
                    if (resultJo != null && !resultJo.isEmpty()) {
                        if (resultJo.containsKey("vo")) {
                            accountCenterInfo = JSONObject.parseObject(resultJo.getString("vo"), AccountCenterInfo.class);
                        }
                    }
                } else {
                    CommonUtils.showHttpResponseToast(activity, event);
                }
            }
        }
        return true;
    }

    /**
     * Rebuilds bankCards from a message whose obj is the parsed list or null. Because the list is
     * cleared first, a non-list obj or an empty list leaves no cards shown. The local bankCardList
     * holds the parsed data and is not the RecyclerView field of the same name.
     */
    private void showBankCards(Message msg) {
        List<MyBackCardInfo> bankCardList = null;
        bankCards.clear();

        if (msg.obj != null) {
            if (msg.obj instanceof List) {
                bankCardList = (List<MyBackCardInfo>) msg.obj;
            }
            if (bankCardList != null && bankCardList.size() > 0) {
                bankCards.addAll(bankCardList);
            }
            bankCardWrapperAdapter.notifyDataSetChanged();
        } else {
            bankCards.clear();
            bankCardWrapperAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Builds a cancelable dialog from unbind_bank_card. The male_text_view button calls unbindCard
     * with the given id and then closes the dialog, while female_text_view only closes it.
     */
    private void showUnbindDialog(final int cardId) {
        ViewHolder dialogHolder = new ViewHolder(R.layout.unbind_bank_card);
        unbindDialog = DialogPlus.newDialog(activity)
                .setContentHolder(dialogHolder)
                .setExpanded(false).setCancelable(true).create();
        View rootView = dialogHolder.getInflatedView();
        rootView.findViewById(R.id.male_text_view).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        unbindCard(cardId);
                        unbindDialog.dismiss();
                    }
                });

        rootView.findViewById(R.id.female_text_view).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        unbindDialog.dismiss();
                    }
                });
        unbindDialog.show();
    }

    /**
     * Opens WebViewUIActivity with extras naming NormalWebViewFragment and carrying the URL,
     * started for a result under REQUEST_WEB_BIND_CARD.
     */
    public void openWebPage(String webUrl) {
        Intent intent = new Intent(activity, WebViewUIActivity.class);
        intent.putExtra("name", NormalWebViewFragment.class.getSimpleName());
        intent.putExtra("data", webUrl);
        startActivityForResult(intent, REQUEST_WEB_BIND_CARD);
    }

    /**
     * Each call replaces loadingDialog with a new indeterminate progress dialog, so
     * dismissLoadingDialog closes only the latest one.
     */
    public void showLoadingDialog() {
        loadingDialog = new MaterialDialog.Builder(activity)
                .content(R.string.loading_data).progress(true, 0).progressIndeterminateStyle(false).build();
        loadingDialog.show();
    }

    public void dismissLoadingDialog() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    /**
     * The class is static and holds the fragment only weakly, so queued messages don't keep a
     * destroyed fragment alive. Once the fragment is collected, messages are dropped.
     */
    private static class BankCardHandler extends Handler {
        private WeakReference<MyBankCardFragment> fragmentRef;

        public BankCardHandler(MyBankCardFragment fragment) {
            this.fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            if (fragmentRef == null || fragmentRef.get() == null) {
                return;
            }
            switch (msg.what) {
                case MSG_BANK_CARD_LIST: {
                    fragmentRef.get().showBankCards(msg);
                    break;
                }
                default:
                    break;
            }
        }
    }

    /**
     * The receiver is registered and handler created here, which comes before onResume sends the
     * first list request whose response needs handler.
     */
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        bindCardReceiver = new MyReceiver();
        // Registered on the host activity for this action string. onDestroy unregisters the same
        // instance, so the two calls must stay paired.
        activity.registerReceiver(bindCardReceiver, new IntentFilter("action.http.bankcard.bind.success"));
        handler = new BankCardHandler(this);
    }

    /**
     * An inner, non-static class so it can call informBindSuccess on this fragment. It passes on
     * the requestNo and bindId extras.
     */
    public class MyReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(final Context context, Intent intent) {
            String broadcastAction = intent.getAction();
            if ("action.http.bankcard.bind.success".equals(broadcastAction)) {
                String requestId = intent.getStringExtra("requestNo");
                String cardId = intent.getStringExtra("bindId");
                informBindSuccess(requestId, cardId);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume, so returning from the web binding page also refreshes the list.
        loadBindCardList();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_image_view:
                goBack();
                break;
            case R.id.ll_add_bankcard:
                // Adding needs an authenticated account-center result and then fewer than two
                // cards. With 0 or 1 card it sends requestBindCard, and with 2 it shows the limit
                // toast.
                if (accountCenterInfo != null && accountCenterInfo.getHasAuth()) {
                    if (bankCards != null && bankCards.size() < 2)
                        requestBindCard();
                    else
                        ToastUtils.showToast(activity, "最多添加两张银卡");
                } else {
                    ToastUtils.showToast(activity, "请先账号认证");
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void goBack() {
        finishFragment();
        MyAccountFragment.resetCanNavigate();
    }

    @Override
    public void onDestroy() {
        // Pairs with the registration in onCreate. Without it the receiver would stay registered
        // on the activity after this fragment is gone.
        activity.unregisterReceiver(bindCardReceiver);
        super.onDestroy();
    }
}
