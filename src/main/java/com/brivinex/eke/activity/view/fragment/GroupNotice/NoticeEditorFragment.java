/*
 * Edits and publishes a group's notice. initData reads the latest notice, cached as JSON in
 * preferences under the sales id plus "latest_group_notice", and initListeners relies on it to
 * prefill the text box and judge edits. The publish action is enabled only while the input differs
 * from the cached content. Tapping it sends a PUBLISH_GROUP_NOTICE request through sendRequest.
 * The reply comes back in onEventReceived, which on success overwrites the same preference entry,
 * sets RESULT_OK and finishes the activity.
 */
package com.brivinex.eke.activity.view.fragment.GroupNotice;

import android.app.Activity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.alibaba.fastjson.JSONObject;
import com.brivinex.eke.activity.app.GuideAppLike;
import com.brivinex.eke.activity.common.chat.Model.ChatNotice;
import com.brivinex.eke.activity.common.dao.GroupMemberHelper;
import com.brivinex.eke.activity.common.util.CommonUtils;
import com.brivinex.eke.activity.db.dao.GroupMember;
import com.brivinex.eke.activity.http.BossHttpAction;
import com.brivinex.eke.activity.view.widget.onemulti.fragment.BaseTitleActivityFragment;
import com.brivinex.eke.activity.view.widget.onemulti.model.BaseEventMessage;
import com.fennonix.lib.manager.common.utils.PreferenceUtils;
import com.fennonix.lib.manager.common.utils.ToastUtils;
import com.fennonix.lib.manager.mq.EventStatusEnum;
import com.fennonix.lib.manager.mq.HttpResponseEventMessage;
import com.cyvemex.activity.R;

import java.util.HashMap;
import java.util.Map;

/**
 * 群公告的编辑和发布
 */
public class NoticeEditorFragment extends BaseTitleActivityFragment<GuideAppLike> {
    private ChatNotice notice;

    private EditText contentEditText;

    /**
     * Creator of the cached notice, looked up in the local store by creator id and role id; left
     * null when no notice is cached.
     */
    private GroupMember creatorMember;

    /**
     * Taken from the cached notice and sent as the request's groupId; it stays 0 when nothing is
     * cached.
     */
    private long groupId;

    private int avatarSize;

    /**
     * Cached notice content that afterTextChanged compares with the input. When nothing is cached
     * it is null, so equals is false and any non-blank text enables publishing.
     */
    private String originalContent;

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_notice_editor;
    }

    @Override
    protected void onViewInflated(LayoutInflater inflater) {
        contentEditText = (EditText) view.findViewById(R.id.content_edit_text);
    }

    @Override
    protected void initData() {
        avatarSize = CommonUtils.dimenPixels(context, R.dimen.avatar_m_width);

        // Keying by sales id gives each sales account its own cached notice; the viewer reads this
        // key and a successful publish rewrites it.
        String noticeJsonStr = PreferenceUtils.getString(context, app.getSalesId() + "latest_group_notice");

        if (!TextUtils.isEmpty(noticeJsonStr)) {
            notice = JSONObject.parseObject(noticeJsonStr, ChatNotice.class);
            originalContent = notice.getContent();
            groupId = notice.getGroupId();

            creatorMember = GroupMemberHelper.queryGroupMember(daoSession, notice.getCreatorId(), notice.getRoleId());
        }
    }

    @Override
    protected void initListeners() {
        titleTextView.setText("发布群公告");

        rightTextView.setText("发布");
        rightTextView.setTextColor(getResources().getColor(R.color.grey_text));
        rightTextView.setVisibility(View.VISIBLE);
        rightTextView.setOnClickListener(this);
        // setOnClickListener makes the view clickable, so this call must come after it to start
        // disabled. The prefilled text equals originalContent until the user edits it.
        rightTextView.setClickable(false);

        if (notice != null) {
            String content = notice.getContent();

            if (!TextUtils.isEmpty(content)) {
                contentEditText.setText(content);
                // Puts the cursor after the prefilled text so typing appends.
                contentEditText.setSelection(content.length());
            }
        }

        // The publish button is only enabled when the text is non-empty and differs from the saved notice
        contentEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Trimming means "  hi " matches a cached "hi" and keeps the button disabled, and
                // whitespace-only input counts as empty.
                String inputStr = s.toString().trim();
                if (inputStr.equals(originalContent) || TextUtils.isEmpty(inputStr)) {
                    rightTextView.setTextColor(getResources().getColor(R.color.grey_text));
                    rightTextView.setClickable(false);
                } else {
                    rightTextView.setTextColor(getResources().getColor(R.color.black));
                    rightTextView.setClickable(true);
                }
            }
        });

        // The keyboard is raised from a runnable posted to the edit box 500 ms later rather than
        // at once.
        contentEditText.postDelayed(new Runnable() {
            @Override
            public void run() {
                showSoftInput(contentEditText);
            }
        }, 500);
    }

    @Override
    public void onEventReceived(HttpResponseEventMessage event) {
        Object action = event.actionEnum;

        // Replies for any other action are ignored, including their progress dialog.
        if (BossHttpAction.PUBLISH_GROUP_NOTICE.equals(action)) {
            dismissProgressDialog();

            if (event.eventType == EventStatusEnum.SUCCESS.ordinal()) {
                ToastUtils.showToast(context, "发布成功！");

                // The reply body is parsed as a JSON string. If it has no groupNotice key, the
                // success toast shows but the cache is not updated and the screen stays open.
                JSONObject json = JSONObject.parseObject((String) event.obj);

                if (json.containsKey("groupNotice")) {
                    ChatNotice notice = JSONObject.parseObject(json.getString("groupNotice"), ChatNotice.class);

                    // Stores the server's version of the notice so the viewer shows it on return.
                    PreferenceUtils.putString(context, app.getSalesId() + "latest_group_notice",
                            JSONObject.toJSONString(notice));

                    setFragmentResult(Activity.RESULT_OK);
                    finishActivity();
                }
            } else {ToastUtils.showToast(context, "发布失败！");
            }
        }
    }

    private void publishNotice(String content) {
        showProgressDialog();

        BaseEventMessage message = new BaseEventMessage();

        Map<String, String> params = new HashMap<String, String>();
        params.put("token", app.getToken());
        params.put("groupId", String.valueOf(groupId));
        // The role is always sent as 1, the same role the viewer allows to open this editor.
        params.put("accountRole", String.valueOf(1));
        params.put("noticeContent", content);
        message.setHttpRequestParams(params);

        message.setActionEnum(BossHttpAction.PUBLISH_GROUP_NOTICE);

        sendRequest(message);
    }

    @Override
    public void onClick(View viewClicked) {
        switch (viewClicked.getId()) {
            case R.id.back_image_view:
                finishCurrentFragment();
                break;
            case R.id.right_text_view:
                hideSoftInput();

                String noticeContent = contentEditText.getText().toString().trim();

                // Whitespace-only input just clears the field instead of sending a request.
                if (TextUtils.isEmpty(noticeContent)) {
                    contentEditText.setText("");
                } else {
                    publishNotice(noticeContent);
                }
                break;
            default:
                break;
        }
    }
}
