/*
 * Shows the latest cached group notice, reading the same preference entry the editor writes: the
 * creator's avatar and name from the local member store, the formatted update date and the
 * content. Users whose login role is 1 get an edit action that opens NoticeEditorFragment; all
 * others see a tip layout instead.
 */
package com.brivinex.eke.activity.view.fragment.GroupNotice;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.brivinex.eke.activity.app.GuideAppLike;
import com.brivinex.eke.activity.common.chat.Model.ChatNotice;
import com.brivinex.eke.activity.common.dao.GroupMemberHelper;
import com.brivinex.eke.activity.common.util.CommonUtils;
import com.brivinex.eke.activity.common.image.ImageDisplayOptionEnum;
import com.brivinex.eke.activity.db.dao.GroupMember;
import com.brivinex.eke.activity.view.widget.onemulti.fragment.BaseTitleActivityFragment;
import com.brivinex.eke.activity.view.widget.onemulti.model.BaseIntent;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.fennonix.lib.manager.common.utils.PreferenceUtils;
import com.fennonix.lib.manager.common.utils.DateUtils;
import com.fennonix.lib.manager.mq.HttpResponseEventMessage;
import com.cyvemex.activity.R;

/**
 * 群公告的预览
 */
public class NoticeViewerFragment extends BaseTitleActivityFragment<GuideAppLike> {
    /**
     * The avatar target size in pixels. It is passed with the avatar URL to
     * CommonUtils.toJpgThumbnailUrl.
     */
    private int avatarSize;

    private ChatNotice notice;

    /**
     * Creator looked up by the cached notice's creator id and role id; null when nothing is
     * cached, which makes initListeners show a blank avatar and a masked name.
     */
    private GroupMember member;

    private ImageView avatarImageView;
    private TextView nameTextView;
    private TextView dateTextView;
    private TextView contentTextView;
    private LinearLayout tipLayout;

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_notice_viewer;
    }

    @Override
    protected void onViewInflated(LayoutInflater inflater) {
        avatarImageView = (ImageView) view.findViewById(R.id.avatar_image_view);
        nameTextView = (TextView) view.findViewById(R.id.name_text_view);
        dateTextView = (TextView) view.findViewById(R.id.date_text_view);
        contentTextView = (TextView) view.findViewById(R.id.content_text_view);
        tipLayout = (LinearLayout) view.findViewById(R.id.tip_linear_layout);
    }

    @Override
    protected void initData() {
        avatarSize = CommonUtils.dimenPixels(context, R.dimen.avatar_m_width);

        // Same key that NoticeEditorFragment writes after a successful publish.
        String noticeJsonStr = PreferenceUtils.getString(context, app.getSalesId() + "latest_group_notice");

        if (!TextUtils.isEmpty(noticeJsonStr)) {
            notice = JSONObject.parseObject(noticeJsonStr, ChatNotice.class);
            member = GroupMemberHelper.queryGroupMember(daoSession, notice.getCreatorId(), notice.getRoleId());
        }
    }

    @Override
    protected void initListeners() {
        titleTextView.setText("群公告");

        if (member != null) {
            // The thumbnail URL is built from the stored avatar and the pixel size found in
            // initData.
            String avatarUrl = CommonUtils.toJpgThumbnailUrl(member.getAvatar(), avatarSize);
            ImageLoader.getInstance().displayImage(avatarUrl, avatarImageView, ImageDisplayOptionEnum.AVATAR_M.getImageOption());

            nameTextView.setText(member.getName());
        } else {
            // Without a member, the loader still gets an empty URL with the same AVATAR_M options,
            // and the name is masked as "***".
            ImageLoader.getInstance().displayImage("", avatarImageView, ImageDisplayOptionEnum.AVATAR_M.getImageOption());

            nameTextView.setText("***");
        }

        dateTextView.setText(DateUtils.formatDate(notice.getUpdateCreate(), 0));
        contentTextView.setText(notice.getContent());

        // Only role 1 may edit the notice; others see the tip instead
        if (app.getLoginRole() == 1) {
            tipLayout.setVisibility(View.GONE);

            rightTextView.setText("编辑");
            rightTextView.setVisibility(View.VISIBLE);
            rightTextView.setOnClickListener(this);
        } else {
            tipLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * This screen sends no requests, so incoming events are left unhandled.
     */
    @Override
    public void onEventReceived(HttpResponseEventMessage event) {}

    @Override
    public void onClick(View viewClicked) {
        switch (viewClicked.getId()) {
            case R.id.back_image_view:
                finishCurrentFragment();
                break;
            case R.id.right_text_view:
                // The editor is started without passing the notice; it rereads the cached copy
                // from preferences itself.
                startFragment(new BaseIntent(this, NoticeEditorFragment.class));
                break;
            default:
                break;
        }
    }
}
