/*
 * Shows the signed-in sales account's designs as a paged list and, depending on the "type"
 * argument, lets the user share, delete or open them, pick one to hand back to the caller, or send
 * one as a group batch message. Pages are requested over HTTP six at a time. Replies come in
 * through onReceiveHttpResponseEvent, which parses them and passes them to DesignListHandler,
 * where photoList and the adapter are updated and the refresh state is ended. Row and share-button
 * taps go through adapterListener, whose behaviour depends on listType. The share dialog and the
 * later delete reply both rely on showShareDialog having set selectedPhoto and selectedPosition
 * first.
 */
package com.brivinex.eke.activity.view.fragment.ShareDesign;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import cn.sharesdk.framework.PlatformActionListener;

import com.afollestad.materialdialogs.MaterialDialog;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.brivinex.eke.activity.adapter.ShareItemAdapter3;
import com.brivinex.eke.activity.adapter.SharePhotoAdapter;
import com.brivinex.eke.activity.app.GuideAppLike;
import com.brivinex.eke.activity.common.foreground.ShareActionListener;
import com.brivinex.eke.activity.common.util.CommonUtils;
import com.brivinex.eke.activity.common.util.MessageBuilder;
import com.brivinex.eke.activity.common.util.MessageSender;
import com.brivinex.eke.activity.common.util.PermissionHelper;
import com.brivinex.eke.activity.controller.ImageChooserActivity;
import com.brivinex.eke.activity.controller.SaleClientsActivity;
import com.brivinex.eke.activity.http.ShowDesginAction;
import com.brivinex.eke.activity.model.dto.BatchMsgInfo;
import com.brivinex.eke.activity.model.vo.DesignImageInfo;
import com.brivinex.eke.activity.model.vo.SalesBean;
import com.brivinex.eke.activity.model.vo.ShareItem;
import com.brivinex.eke.activity.model.vo.SharePhoto;
import com.brivinex.eke.activity.model.vo.SharePhotoVo;
import com.brivinex.eke.activity.view.fragment.group.GroupSentSuccessFragment;
import com.brivinex.eke.activity.view.widget.GroupSendFailDialog;
import com.orhanobut.dialogplus.DialogPlus;
import com.orhanobut.dialogplus.GridHolder;
import com.orhanobut.dialogplus.OnItemClickListener;
import com.fennonix.lib.manager.common.share.ShareHelper;
import com.fennonix.lib.manager.common.utils.PreferenceUtils;
import com.fennonix.lib.manager.mq.EventStatusEnum;
import com.fennonix.lib.manager.mq.HttpResponseEventMessage;
import com.fennonix.lib.manager.view.fragment.BaseTitleHttpEventDispatchMultiFragment;
import com.cyvemex.activity.R;
import com.ycdyng.refreshnestedlayout.RefreshNestedRecyclerViewLayout;
import com.ycdyng.refreshnestedlayout.kernel.RefreshNestedLayout;
import com.ycdyng.refreshnestedlayout.kernel.RefreshRecyclerView;
import com.ycdyng.refreshnestedlayout.widget.a.l;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class DesignListFragment extends BaseTitleHttpEventDispatchMultiFragment<GuideAppLike> {

    /**
     * The 'what' value onReceiveHttpResponseEvent uses to give DesignListHandler a parsed page, or
     * a failed load that carries no list.
     */
    private static final int MSG_LOAD_LIST = 1;

    /**
     * Values for listType, read from the "type" argument. When the argument is absent, listType
     * stays 0, which is MODE_VIEW. MODE_PICK returns a chosen design to the caller, MODE_SEND
     * sends it as a group batch message, and view mode offers sharing, deleting and adding.
     */
    public static final short MODE_VIEW = 0;
    public static final short MODE_PICK = 1;
    public static final short MODE_SEND = 2;

    /**
     * The dialog is static, so it is shared across instances. It is rebuilt on each call while it
     * is not showing, so the listener, adapter and delete row match the current photo. It is
     * cleared on stop only if it is showing, and always on destroy.
     */
    private static DialogPlus shareDialog;

    /**
     * The signed-in sales account, loaded in initData. When it is null, the list, adapter and
     * wrapper are never built.
     */
    private SalesBean salesInfo;

    private RefreshNestedRecyclerViewLayout refreshLayout;
    /**
     * Built around adapter in initData and handed to the refresh layout. List changes in this
     * fragment are reported through it rather than through adapter.
     */
    private l<SharePhotoAdapter> wrapperAdapter;
    /**
     * Backing list shared with adapter. The handler, the delete reply and the detail result change
     * it in place and then notify the wrapper.
     */
    private List<SharePhotoVo> photoList;
    private SharePhotoAdapter adapter;
    private DesignListHandler handler;

    /**
     * Number of pages already loaded. A pull-to-refresh resets it to 0 and each non-empty page
     * reply raises it by one, so it sets the offset of the next request.
     */
    private int pageIndex;
    private long salesId;
    /**
     * Row of the design the share dialog was opened for. deleteDesign sends it along with the
     * request so the reply can remove that row.
     */
    private int selectedPosition;
    private int listType;
    /**
     * Row chosen for a group send. It is kept so that a retry from showRetryDialog resends the
     * same design.
     */
    private int pendingPosition;
    /**
     * The design the share dialog acts on. shareDialogListener reads it, so showShareDialog must
     * set it before the dialog appears.
     */
    private SharePhotoVo selectedPhoto;
    private PlatformActionListener shareListener;
    private MaterialDialog waitingDialog;

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_design_list;
    }

    @Override
    protected void initData() {
        // Created with the no-argument Handler constructor on the thread running initData, so list
        // replies are applied on that thread's looper rather than on the thread that posted the
        // event.
        handler = new DesignListHandler(this);
        shareListener = new ShareActionListener(context);

        Bundle args = getArguments();
        if(args != null && args.containsKey("type")){
            listType = args.getInt("type");
        }

        salesInfo = CommonUtils.getSalesBean(context);
        if(salesInfo != null){
            salesId = salesInfo.getSales().getId();
            photoList = new ArrayList<>();
            adapter = new SharePhotoAdapter(getActivity(),imageLoader,photoList);
            adapter.setListener(adapterListener);
            wrapperAdapter = new l<>(adapter);
        }else{
            // Without a sales account, the fragment broadcasts a logout action locally and leaves
            // photoList null, which DesignListHandler checks before touching the list.
            LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(context);
            Intent intent = new Intent();
            intent.setAction("com.fennonix.guide.login_out");
            broadcastManager.sendBroadcast(intent);
        }

    }

    @Override
    protected void initView() {
        refreshLayout = (RefreshNestedRecyclerViewLayout) findView(R.id.refresh_nested_layout);
    }

    @Override
    protected void setupView() {
        // Pick and send modes only change the title. The add button is shown and wired to onClick
        // only in view mode.
        if(listType == MODE_PICK || MODE_SEND == listType){
            titleText.setText(R.string.select_design);
        }else {
            titleText.setText(R.string.design);
            rightImage.setVisibility(View.VISIBLE);
            rightImage.setImageResource(R.drawable.ic_add);
            rightImage.setOnClickListener(this);
        }

        refreshLayout.setAdapter(wrapperAdapter);
        refreshLayout.setEmptyLayoutTextContent(R.string.design_list_empty_hint);
        refreshLayout.a(
                getResources().getDimensionPixelSize(R.dimen.show_design_divider_height),
                getResources().getColor(R.color.transparent)
        );
        refreshLayout.setOnRefreshListener(new RefreshNestedLayout.b() {
            @Override
            public void a() {
                // A pull-to-refresh restarts from the first page, so its reply replaces the list
                // instead of being appended.
                pageIndex = 0;
                loadDesignList();
            }
        });
        refreshLayout.setOnAutoLoadListener(new RefreshNestedLayout.a_2() {
            @Override
            public void a() {
                // Auto-load leaves pageIndex as it is, so it asks for the page after the last one
                // loaded.
                loadDesignList();
            }
        });


        ((RefreshRecyclerView) refreshLayout.getRefreshableView())
                .setOnItemClickListener(new RefreshRecyclerView.a_2() {
            @Override
            public void a(RecyclerView parent, int position, View view) {

                // Any row tap takes the same path as the adapter's photo click, so all mode
                // handling stays in onPhotoClick.
                adapterListener.onPhotoClick(position);

            }
        });

        refreshLayout.o();
        // Requests the first page; the reply comes back through onReceiveHttpResponseEvent.
        loadDesignList();
    }

    @Subscribe(threadMode = ThreadMode.POSTING)
    @Override
    public boolean onReceiveHttpResponseEvent(HttpResponseEventMessage event) {
        // Only events the base class did not consume are handled here, and the method reports
        // every event as handled.
        if(!super.onReceiveHttpResponseEvent(event)){
            if(ShowDesginAction.QUERY_MY.equals(event.actionEnum)){
                // The message is sent even on failure. Its obj then stays null, so the handler
                // ends the refresh with hasMore false and leaves the list unchanged.
                Message msg = handler.obtainMessage(MSG_LOAD_LIST);
                if(event.eventType == EventStatusEnum.SUCCESS.ordinal()){

                    // The reply body is a JSON object whose "sharePhotoVoList" string is parsed
                    // into SharePhotoVo items.
                    JSONObject bean = JSONObject.parseObject((String) event.obj);
                    msg.obj = JSONArray.parseArray(bean.getString("sharePhotoVoList"), SharePhotoVo.class);
                    // The server's "all" flag marks the last page. True gives arg1 = 1, which the
                    // handler turns into hasMore = false.
                    msg.arg1 = bean.getBoolean("all") ? 1 : 0;
                }else {
                    CommonUtils.showHttpResponseToast(context, event);
                }
                handler.sendMessage(msg);

            }else if(ShowDesginAction.DELETE.equals(event.actionEnum)){
                // Delete replies are handled by status. FAIL shows a network error. NOT_ZERO shows
                // the server's "errmsg" when present, or a generic failure text otherwise. SUCCESS
                // removes the row.
                if(event.eventType == EventStatusEnum.FAIL.ordinal()){
                    Toast.makeText(context, R.string.tip_network_error, Toast.LENGTH_LONG).show();
                }else if(event.eventType == EventStatusEnum.NOT_ZERO.ordinal()){

                    final JSONObject json=JSONObject
                            .parseObject((String) event.obj);
                    if(json != null && !json.isEmpty() && json.containsKey("errmsg")){
                        Toast.makeText(context, json.getString("errmsg"), Toast.LENGTH_LONG).show();
                    }else{
                        Toast.makeText(context, R.string.tip_delete_design_fail, Toast.LENGTH_SHORT).show();
                    }
                }else if(event.eventType == EventStatusEnum.SUCCESS.ordinal()){
                    // The row index comes from the bundle deleteDesign attached, and it is checked
                    // against the current list size before removal.
                    int position = event.getData().getInt("position");
                    if(position >= 0 && position < photoList.size()){
                        photoList.remove(position);
                        wrapperAdapter.l(position);
                        wrapperAdapter.p();
                        // Once the last design is deleted, the whole refresh layout is hidden.
                        if(photoList.size() == 0){
                            refreshLayout.setVisibility(View.GONE);
                        }
                    }
                }

            }
        }
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode){
            // Request 1003 comes from launchImageChooser. The chosen images are passed on
            // unchanged to PushDesignFragment under "data".
            case 1003:
                if(resultCode == Activity.RESULT_OK){
                    List list = (List) data.getSerializableExtra("data");
                    Intent intent = new Intent(getActivity(),PushDesignFragment.class);
                    intent.putExtra("data", (Serializable) list);
                    startFragment(intent);
                }
                break;
            default:
                break;
        }

    }

    @Override
    public void onFragmentResult(int requestCode, int resultCode, Intent data) {
        super.onFragmentResult(requestCode,resultCode,data);

        switch (requestCode) {
            // Request 1016 comes from opening a design's detail page. A "type" of 404 in the
            // result removes the row at "position".
            case 1016:
                if(resultCode == Activity.RESULT_OK){
                    int position = data.getIntExtra("position", 0);
                    int request = data.getIntExtra("type", 0);
                    if(request == 404){
                        photoList.remove(position);
                        wrapperAdapter.l(position);
                        wrapperAdapter.p();
                    }

                }
                break;
            default:
                    break;
        }
    }

    @Override
    public void onRequestPermissionsResult(
            int requestCode,
            @NonNull String[] permissions,
            @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Any denied permission ends here. A settings dialog is shown when the helper builds a
        // non-empty message, and the action that was waiting on the permission is dropped.
        int result = PermissionHelper.getPermissionResult(grantResults);
        if (result != PackageManager.PERMISSION_GRANTED) {
            String content = PermissionHelper.buildDeniedMessage(context, permissions, grantResults);
            if (!TextUtils.isEmpty(content)) {
                PermissionHelper.showPermissionSettingsDialog(context, content);
            }
            return;
        }

        switch (requestCode) {
            // 103 is the storage request made in onClick; once it is granted, the chooser that was
            // put off opens.
            case 103:
                launchImageChooser();
                break;
            default:
                break;
        }

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The view check skips calls that arrive before the view exists.
        if (isVisibleToUser && getView() != null) {
            // When "new_share_design" is set, the list reloads from the first page and the flag is
            // cleared, so each setting of the flag triggers one reload.
            if (PreferenceUtils.getBoolean(context, "new_share_design", false)){
                pageIndex = 0;
                loadDesignList();
                PreferenceUtils.putBoolean(context,"new_share_design",false);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.back_image_view:
                goBack();
                break;
            case R.id.right_image_view:
                // If storage read access is already granted, the chooser opens at once. Otherwise
                // the request with code 103 is answered in onRequestPermissionsResult.
                if(PermissionHelper.requestPermission(getActivity(),
                        Manifest.permission.READ_EXTERNAL_STORAGE,103)){
                    launchImageChooser();
                }

                break;
            default:
                break;
        }
    }

    /**
     * Opens the image chooser in multi-choice mode; its result comes back as request 1003 in
     * onActivityResult.
     */
    private void launchImageChooser() {
        Intent intent = new Intent(context, ImageChooserActivity.class);
        intent.putExtra("multi_choice",true);
        intent.putExtra("type",9);
        startActivityForResult(intent, 1003);
    }

    private void loadDesignList(){
        // The offset is pageIndex times the page size of 6. For example, pageIndex 2 asks for
        // items 12 to 17.
        int index = pageIndex * 6;
        Map<String, String> params = new HashMap<>();
        params.put("salesId", String.valueOf(salesId));
        params.put("index", String.valueOf(index));
        params.put("length", String.valueOf(6));
        params.put("token",app.getToken());
        sendHttpRequest(params, ShowDesginAction.QUERY_MY);
    }

    /**
     * Sends the delete request with selectedPosition in the event bundle, so the SUCCESS reply
     * knows which row to remove without searching the list.
     */
    private void deleteDesign(int id) {
        Map<String, String> params = new HashMap<>();
        params.put("sharePhotoId", String.valueOf(id));
        params.put("token",app.getToken());
        Bundle bundle = new Bundle();
        bundle.putInt("position",selectedPosition);
        sendHttpRequest(params, ShowDesginAction.DELETE,bundle);
    }

    private void showShareDialog(int position) {
        // In pick and send modes, the share button acts like a row tap.
        if(listType == MODE_PICK || MODE_SEND == listType){
            adapterListener.onPhotoClick(position);
            return;
        }
        selectedPosition = position;
        selectedPhoto = photoList.get(position);
        boolean holder = true;
        List<ShareItem> shareItems = CommonUtils.getShareItems(1);

        // A delete row is appended only when the design's sales id equals the signed-in account's
        // id, so delete is offered only for the account's own designs.
        long selectedSalesId = selectedPhoto.getSales().getId();
        if(selectedSalesId == salesInfo.getSales().getId()){
            shareItems.add(new ShareItem(R.string.delete,R.drawable.ic_design_delete));
        }
        ShareItemAdapter3 shareItemAdapter = new ShareItemAdapter3(context, shareItems, holder,false);

        GridHolder viewHolder ;
        viewHolder = new GridHolder(3);
        // A dialog that is already showing is reused as it is. Otherwise a new one is built so
        // that its adapter carries the items for this design.
        if(shareDialog == null || !shareDialog.isShowing()){
            shareDialog=DialogPlus.newDialog(context)
                    .setHeader(R.layout.dialog_plus_social_share_header)
                    .setContentHolder(viewHolder)
                    .setOnItemClickListener(shareDialogListener)
                    .setAdapter(shareItemAdapter)
                    .setExpanded(false)
                    .setCancelable(true)
                    .create();
        }
        shareDialog.show();
    }

    @Override
    public void onStop() {
        super.onStop();

        if(null != shareDialog && shareDialog.isShowing()){
            shareDialog.dismiss();
            shareDialog = null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if(null != shareDialog && shareDialog.isShowing()){
            shareDialog.dismiss();
        }
        shareDialog = null;
    }


    /**
     * Handles a tap in the share dialog for selectedPhoto. Positions 0 to 3 call the four
     * ShareHelper webpage shares with the same link, image, title and text. Position 4 builds a
     * share-photo message and opens customer selection with request code 1002. Position 5 asks for
     * delete confirmation. The share dialog is dismissed after every tap.
     */
    private OnItemClickListener shareDialogListener =new OnItemClickListener() {
        @Override
        public void onItemClick(DialogPlus dialog, Object item, View view,
                                           int position) {
            String title = getResources().getString(R.string.share_title);
            final SharePhoto sharePhoto = selectedPhoto.getSharePhoto();
            // The shared link carries the design's id and the signed-in account's sales id, not
            // the design owner's.
            String url = String.format(("https://mall.example/mall/getSharePhotoInfo.htm"
                    + "?sharePhotoId=%s&salesId=%s"), sharePhoto.getId(), salesInfo.getSales().getId());
            // The cover image is parsed from the photo URL field as JSON. If that gives null, the
            // first picture in the picture list is used instead.
            DesignImageInfo imageInfo = JSONObject.parseObject(sharePhoto.getPhotoUrl(),
                    DesignImageInfo.class);
            List<DesignImageInfo> picList = sharePhoto.getPicArrayList();
            if (imageInfo == null && picList != null && picList.size() > 0) {
                imageInfo = picList.get(0);
            }
            switch (position) {
                case 0:
                    ShareHelper.shareWechatWebpage(url, imageInfo.getUrl(), title, sharePhoto.getContent(), shareListener);
                    break;
                case 1:
                    ShareHelper.shareWechatMomentsWebpage(url, imageInfo.getUrl(), title, sharePhoto.getContent(), shareListener);
                    break;
                case 2:
                    ShareHelper.shareQQWebpage(url, imageInfo.getUrl(), title, sharePhoto.getContent(), shareListener);
                    break;
                case 3:
                    ShareHelper.shareQZoneWebpage(url, imageInfo.getUrl(), title, sharePhoto.getContent(), shareListener);
                    break;
                case 4:
                    Map<String, Object> customExtras =
                    MessageBuilder.sharePhotoMessage(context,selectedPhoto.getSharePhoto());
                    CommonUtils.openSelectCustomer(context,1002,customExtras);
                    break;
                case 5:
                    // In this confirmation, the positive button is labelled Cancel and only closes
                    // the dialog. The negative button, labelled Delete, sends the request.
                    new MaterialDialog.Builder(context)
                            .content(
                                    R.string.dialog_delete_show_design)
                            .cancelable(true)
                            .positiveColorRes(R.color.grey_text)
                            .positiveText(R.string.cancel)
                            .negativeColorRes(R.color.dominant_color)
                            .negativeText(R.string.delete)
                            .callback(new MaterialDialog.ButtonCallback() {


                                @Override
                                public void onPositive(MaterialDialog dialog) {
                                    dialog.dismiss();
                                }

                                @Override
                                public void onNegative(MaterialDialog dialog) {
                                    dialog.dismiss();
                                    deleteDesign(sharePhoto.getId());
                                }
                            })
                            .build().show();
                    break;
            }
            dialog.dismiss();
        }
    };


    /**
     * Row callbacks from SharePhotoAdapter. A share tap opens the share dialog, and a photo tap
     * behaves according to listType.
     */
    private SharePhotoAdapter.OnSharePhotoListener adapterListener = new SharePhotoAdapter.OnSharePhotoListener() {
        @Override
        public void onAvatarClick(Object avatar) {

        }

        @Override
        public void onShareClick(int position) {
            showShareDialog(position);
        }

        @Override
        public void onPhotoClick(final int position) {
            //show Dialog
            if (listType == MODE_PICK || MODE_SEND == listType){
                // In pick and send modes, a confirmation that cannot be cancelled appears first,
                // and only its Send button does anything.
                new MaterialDialog.Builder(context)
                        .content(R.string.send_design_content_hint)
                        .positiveColorRes(R.color.dominant_color)
                        .positiveText(R.string.send)
                        .negativeColorRes(R.color.grey_text)
                        .negativeText(R.string.cancel)
                        .cancelable(false)
                        .callback(new MaterialDialog.ButtonCallback() {
                            @Override
                            public void onPositive(MaterialDialog dialog) {
                                // Send mode checks that the row has a share photo, records the row
                                // in pendingPosition, and starts the batch send.
                                if(MODE_SEND == listType) {
                                    SharePhotoVo sharePhotoVo = photoList.get(position);
                                    if (null != sharePhotoVo && null != sharePhotoVo.getSharePhoto()) {
                                        pendingPosition = position;
                                        sendGroupBatchMessage();
                                    }
                                }else{
                                    // Pick mode returns the chosen design under "data" as this
                                    // fragment's result and goes back.
                                    Bundle bundle = new Bundle();
                                    bundle.putSerializable("data",
                                            photoList.get(position));
                                    Intent result = new Intent();
                                    result.putExtras(bundle);
                                    setFragmentResult(Activity.RESULT_OK, result);
                                    goBack();
                                }
                            }
                        }).show();

            }else {
                // View mode opens the detail page with the design and its row. A deletion made
                // there is reported back as request 1016.
                SharePhotoVo photo = photoList.get(position);
                Intent intent = new Intent(getActivity(),DesignDetailFragment.class);
                intent.putExtra("data",photo);
                intent.putExtra("position",position);
                startFragmentForResult(intent, 1016);
            }
        }
    };

    /**
     * Applies parsed page replies to the list on the looper the handler was created on, which is
     * where the adapter and refresh layout are changed.
     */
    private static class DesignListHandler extends Handler{

        protected WeakReference<DesignListFragment> fragmentRef;

        public DesignListHandler(DesignListFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            final DesignListFragment fragment = fragmentRef.get();
            // The handler holds the fragment weakly, so a reply that arrives after the fragment is
            // gone or before its views exist is dropped, as is one for a fragment that built no
            // list because no sales account was signed in.
            if(fragment != null && fragment.refreshLayout != null && fragment.photoList != null){

                switch (msg.what){
                    case MSG_LOAD_LIST:
                        List<SharePhotoVo> photoVos = (List<SharePhotoVo>)msg.obj;
                        boolean hasMore = false;
                        if (photoVos != null && photoVos.size() > 0) {
                            // A first-page reply replaces the whole list, so a refresh drops rows
                            // that are no longer returned; later pages are appended.
                            if(fragment.pageIndex == 0){

                                fragment.photoList.clear();
                                fragment.photoList.addAll(photoVos);
                                fragment.wrapperAdapter.p();
                            }else {
                                fragment.photoList.addAll(photoVos);
                                // Rows in the wrapper sit at the matching list index, so the
                                // first appended row is at (new size - page size); for example,
                                // 12 items after adding 6 gives a start of 6.
                                fragment.wrapperAdapter.a(fragment.photoList.size() - photoVos.size(), photoVos.size());
                            }
                            // pageIndex advances only for a non-empty page. An empty or failed
                            // reply leaves the next request at the same offset, with hasMore
                            // false.
                            fragment.pageIndex++;
                            // hasMore is true only when the page had items and the server's "all"
                            // flag was false.
                            hasMore = msg.arg1 == 0;
                        }
                        // The wrapper's flag is set to true only when three or more rows are
                        // loaded.
                        if(fragment.photoList.size()>= 3){
                            fragment.wrapperAdapter.h(true);
                        }else {
                            fragment.wrapperAdapter.h(false);
                        }
                        // Auto-load is enabled only while more pages exist. After that, exactly
                        // one of three completion calls is made, chosen by the layout's state
                        // checks.
                        fragment.refreshLayout.setAutoLoadUsable(hasMore);
                        if(fragment.refreshLayout.g()){
                            fragment.refreshLayout.b(hasMore);
                        }else if(fragment.refreshLayout.i()){
                            fragment.refreshLayout.c(hasMore);
                        }else{
                            fragment.refreshLayout.a(hasMore);
                        }
                        break;
                    default:
                        break;

                }

            }
        }
    }

    /**
     * Sends the design at pendingPosition as a group batch message, using the BatchMsgInfo that
     * the hosting activity's intent carries under "group_batch_message". Without that extra,
     * nothing happens.
     */
    private void sendGroupBatchMessage() {
        Intent testIntent = activity.getIntent();
        if (testIntent.hasExtra
                ("group_batch_message")) {
            // The progress dialog is built only when none is held. The reply clears it, so each
            // send shows a fresh one.
            if (waitingDialog == null) {
                waitingDialog = new MaterialDialog.Builder(
                        context)
                        .title(R.string.waiting_hint)
                        .content(R.string.app_loading)
                        .progress(true, 0)
                        .progressIndeterminateStyle(false)
                        .build();
            }
            waitingDialog.show();
            BatchMsgInfo batchMsgInfo = (BatchMsgInfo) testIntent.getSerializableExtra
                    ("group_batch_message");
            SharePhotoVo temp=photoList.get(pendingPosition);
            Map<String, Object> customExtras = MessageBuilder
                    .sharePhotoMessage(
                    context, temp.getSharePhoto());
            MessageSender.sendBatchMessage(context,
                    app.getToken(), batchMsgInfo,
                    customExtras, new MessageSender.SendCallback() {
                        @Override
                        public void onResult(
                                HttpResponseEventMessage obj) {
                            // The waiting dialog closes on every outcome before the result is
                            // handled.
                            if (waitingDialog != null) {
                                waitingDialog.dismiss();
                                waitingDialog = null;
                            }
                            // FAIL and ERROR show the reply text, or a fixed fallback when that
                            // text is empty, and then offer a retry. NOT_ZERO shows the reply text
                            // and also offers a retry.
                            if (obj.eventType == EventStatusEnum.FAIL
                                    .ordinal()
                                    || obj.eventType
                                    == EventStatusEnum.ERROR
                                    .ordinal()) {
                                String content = (String) obj.obj;
                                if (TextUtils.isEmpty(content)) {
                                    content = "发送失败！";
                                }
                                Toast.makeText(context, content,
                                        Toast.LENGTH_SHORT).show();
                                showRetryDialog();
                            } else if (obj.eventType == EventStatusEnum.NOT_ZERO
                                    .ordinal()) {
                                String content = (String) obj.obj;
                                Toast.makeText(context, content,
                                        Toast.LENGTH_SHORT)
                                        .show();
                                showRetryDialog();
                            } else if (obj.eventType == EventStatusEnum.SUCCESS
                                    .ordinal()) {
                                // On success, the client screen opens on the group-send success
                                // page, named by GroupSentSuccessFragment's simple class name, and
                                // this page is finished.
                                Intent intent = new Intent(
                                        context,
                                        SaleClientsActivity.class);
                                intent
                                        .putExtra(
                                                "name",
                                                GroupSentSuccessFragment.class.getSimpleName());
                                startActivity(intent);
                                finishPage();
                            }
                        }
                    });
        }
    }

    /**
     * Lets the user retry, which calls sendGroupBatchMessage again with the same pendingPosition,
     * or give up, which finishes the page.
     */
    private void showRetryDialog() {
        GroupSendFailDialog failDialog = new GroupSendFailDialog(
                context,
                R.style.pop_window_dialog);
        failDialog
                .setOnSendFailListener(new GroupSendFailDialog.OnSendFailListener() {

                    @Override
                    public void onSendAgain() {
                        sendGroupBatchMessage();
                    }

                    @Override
                    public void onQuitSend() {
                        finishPage();
                    }
                });
        failDialog.show();
    }

}
