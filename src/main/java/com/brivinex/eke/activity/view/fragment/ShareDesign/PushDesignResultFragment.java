/*
 * Shows the screen that follows publishing a shared design photo, with a grid of share targets, a
 * link to the photo's details and a link to publish again. initData reads the SharePhoto from the
 * fragment arguments and closes the screen when there is none. initListeners wires the grid, the
 * title bar and both text links, and each share path reads that same sharePhoto field. Publishing
 * again opens the image chooser through the host activity with request code 1003, and
 * onActivityResult matches that code to pass the chosen photos to PushDesignFragment.
 */
package com.brivinex.eke.activity.view.fragment.ShareDesign;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import cn.sharesdk.framework.PlatformActionListener;

import com.alibaba.fastjson.JSONObject;
import com.brivinex.eke.activity.adapter.ShareItemAdapter3;
import com.brivinex.eke.activity.app.GuideAppLike;
import com.brivinex.eke.activity.common.foreground.ShareActionListener;
import com.brivinex.eke.activity.common.util.CommonUtils;
import com.brivinex.eke.activity.common.util.MessageBuilder;
import com.brivinex.eke.activity.controller.ImageChooserActivity;
import com.brivinex.eke.activity.model.vo.DesignImageInfo;
import com.brivinex.eke.activity.model.vo.SharePhoto;
import com.fennonix.lib.manager.common.share.ShareHelper;
import com.fennonix.lib.manager.mq.HttpResponseEventMessage;
import com.fennonix.lib.manager.view.fragment.BaseTitleMultiFragment;
import com.cyvemex.activity.R;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public class PushDesignResultFragment extends BaseTitleMultiFragment<GuideAppLike> {
    private GridView shareMenuGridView;

    private TextView viewDetailTextView;

    private TextView continuePublishTextView;

    private ShareItemAdapter3 shareAdapter;
    /**
     * Created in initData and passed to each of the four platform share calls as their result
     * listener.
     */
    private PlatformActionListener shareListener;
    /**
     * Set only from the "data" argument; when that argument is missing, initData calls finish.
     */
    private SharePhoto sharePhoto;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_show_design_share;
    }

    @Override
    protected void initData() {
        shareListener = new ShareActionListener(context);
        Bundle bundle = getArguments();
        if (bundle != null && bundle.containsKey("data")) {
            sharePhoto = (SharePhoto) bundle.getSerializable("data");
        }
        if (sharePhoto == null) {
            finish();
        }
    }

    @Override
    protected void initViews() {
        shareMenuGridView = (GridView) findView(R.id.share_menu_grid_view);
        continuePublishTextView = (TextView) findView(R.id.continue_to_publish_text_view);
        viewDetailTextView = (TextView) findView(R.id.view_detail_text_view);
    }

    @Override
    protected void initListeners() {
        // The click switch below maps grid positions to targets: 0 to 3 are WeChat, WeChat
        // Moments, QQ and QZone, and 4 sends the photo to a customer inside the app.
        shareAdapter = new ShareItemAdapter3(context, CommonUtils.getShareItems(1), true, true);
        shareMenuGridView.setAdapter(shareAdapter);
        shareMenuGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                String title = getResources().getString(R.string.share_title);
                // The two %s placeholders are filled in order with the photo id and the sales id,
                // which become the query parameters of the shared link.
                String url = String.format(new StringBuilder()
                        .append("https://mall.example/mall/getSharePhotoInfo.htm")
                        .append("?sharePhotoId=%s&salesId=%s").toString(), sharePhoto.getId(), sharePhoto.getSalesId());
                // photoUrl holds JSON for a single image; when it parses to null, the first entry
                // of the picture list is used as the thumbnail instead.
                DesignImageInfo imageInfo = JSONObject.parseObject(sharePhoto.getPhotoUrl(), DesignImageInfo.class);
                List<DesignImageInfo> picList = sharePhoto.getPicArrayList();
                if (imageInfo == null && picList != null && picList.size() > 0) {
                    imageInfo = picList.get(0);
                }
                // A position outside 0 to 4 matches no case, so the click does nothing.
                switch (position) {
                    case 0: {
                        ShareHelper.shareWechatWebpage(url, imageInfo.getUrl(), title, sharePhoto.getContent(), shareListener);
                        break;
                    }
                    case 1: {
                        ShareHelper.shareWechatMomentsWebpage(url, imageInfo.getUrl(), title, sharePhoto.getContent(), shareListener);
                        break;
                    }
                    case 2: {
                        ShareHelper.shareQQWebpage(url, imageInfo.getUrl(), title, sharePhoto.getContent(), shareListener);
                        break;
                    }
                    case 3: {
                        ShareHelper.shareQZoneWebpage(url, imageInfo.getUrl(), title, sharePhoto.getContent(), shareListener);
                        break;
                    }
                    case 4: {
                        // Position 4 skips ShareHelper: it builds a message from the photo and
                        // opens customer selection with request code 1002, which onActivityResult
                        // here does not check for.
                        Map<String, Object> objectMap = MessageBuilder.sharePhotoMessage(context, sharePhoto);
                        CommonUtils.openSelectCustomer(context, 1002, objectMap);
                        break;
                    }
                }
            }
        });
        // The title and back views come from the base class; the back icon is shown as a close
        // icon and, like the two text links, sends its clicks to onClick.
        titleTextView.setText(getString(R.string.publish_success));
        backImageView.setImageResource(R.drawable.ic_close);
        backImageView.setOnClickListener(this);
        viewDetailTextView.setOnClickListener(this);
        continuePublishTextView.setOnClickListener(this);
    }

    @Override
    public void onHttpResponse(HttpResponseEventMessage httpResponseEventMessage) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // 1003 is the request code used in onClick to launch the image chooser; the returned
            // list is forwarded under the same "data" key.
            case 1003:
                if (resultCode == Activity.RESULT_OK) {
                    List materialPhotos = (List) data.getSerializableExtra("data");
                    // An Intent that names a fragment class is handed to replaceFragment together
                    // with the chosen photos.
                    Intent intent = new Intent(getActivity(), PushDesignFragment.class);
                    intent.putExtra("data", (Serializable) materialPhotos);
                    replaceFragment(intent);
                }
                break;
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back_image_view: {
                finish();
                break;
            }
            case R.id.view_detail_text_view: {
                Intent intent = new Intent(getActivity(), DesignDetailFragment.class);
                // The detail screen receives the photo id under "data" and a type of 1.
                intent.putExtra("data", sharePhoto.getId());
                intent.putExtra("type", 1);
                startFragment(intent);
                break;
            }
            case R.id.continue_to_publish_text_view: {
                Intent intent = new Intent(getActivity(), ImageChooserActivity.class);
                intent.putExtra("multi_choice", true);
                intent.putExtra("type", 9);
                // The chooser is launched through the host activity with request code 1003, the
                // code that onActivityResult looks for.
                getActivity().startActivityForResult(intent, 1003);
                break;
            }
        }
    }

}
