/*
 * Stores a group's member list from the server in the local database and keeps the group's member
 * version in preferences. onCreate loads the saved version under a key built from salesId and
 * groupId. handleIntent does nothing, so all work happens in onReceiveHttpResponseEvent, and only
 * for responses whose msgId is in pendingRequests. A response whose groupVersion equals a nonzero
 * saved version ends the service at once. Otherwise each member gets the short and full pinyin of
 * its name before the list is written, and the last page (all set to true) saves the new version,
 * broadcasts group_member_synchronized and stops.
 */
package com.brivinex.eke.activity.service;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.alibaba.fastjson.JSONObject;
import com.brivinex.eke.activity.db.dao.GroupMember;
import com.brivinex.eke.activity.http.MateHttpAction;
import com.fennonix.lib.manager.common.utils.PreferenceUtils;
import com.fennonix.lib.manager.common.utils.pinyin.QuanPinHelper;
import com.fennonix.lib.manager.common.utils.pinyin.JianPinHelper;
import com.fennonix.lib.manager.mq.EventStatusEnum;
import com.fennonix.lib.manager.mq.HttpResponseEventMessage;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@Deprecated
public class MateUpdateService extends LoopRequestService {
    /**
     * Incremented once for each received page that is not the last page.
     */
    private int pageCount;
    /**
     * 用户id
     */
    private long salesId;
    /**
     * 群组id
     */
    private long groupId;
    /**
     * up数据版本号
     */
    private long localVersion;

    public MateUpdateService() {
        super(MateUpdateService.class.getSimpleName());
    }

    @Override
    public void onCreate() {
        super.onCreate();
        salesId = app.getSalesId();
        // saveVersionAndFinish writes the same key, and this value is compared with each
        // response's groupVersion.
        localVersion = PreferenceUtils.getLong(appContext, salesId + "_" + groupId + "_now_group_member_version");
    }

    @Override
    protected void handleIntent(Intent intent) {
    }

    @Override
    @Subscribe(priority = 0, sticky = false, threadMode = ThreadMode.ASYNC)
    public boolean onReceiveHttpResponseEvent(HttpResponseEventMessage msg) {
        // Responses this instance did not send return false without changing any state.
        if (msg == null || msg.msgId <= 0 || pendingRequests.get(msg.msgId) == null) {
            return false;
        }
        if (MateHttpAction.GET_MSG_GROUP_MEMBER_INFO_LIST.equals(msg.actionEnum)) {
            if (msg.eventType == EventStatusEnum.SUCCESS.ordinal()) {
                JSONObject objects = JSONObject.parseObject((String) msg.obj);
                if (objects != null && !objects.isEmpty()) {
                    long version = objects.getLongValue("groupVersion");
                    // A saved version of 0 never matches, so a first sync always writes members; a
                    // match skips the database and only saves the version again.
                    if (localVersion != 0 && localVersion == version) {
                        saveVersionAndFinish(version);
                    } else {
                        if (objects.containsKey("groupMemberList") && objects.containsKey("all")) {
                            boolean allFlag = objects.getBooleanValue("all");
                            List<GroupMember> groupMemberList = JSONObject.parseArray(objects.getString("groupMemberList"), GroupMember.class);
                            // && binds before ||, so members are written when the list is
                            // non-empty or when more pages follow. An empty final page (all set to
                            // true) skips the write and just saves the version.
                            if (groupMemberList != null && groupMemberList.size() > 0 || !allFlag) {
                                for (GroupMember groupMember : groupMemberList) {
                                    // The short and full pinyin forms of the name are stored
                                    // alongside the name itself.
                                    groupMember.setJianPin(JianPinHelper.toJianPin(groupMember.getName()));
                                    groupMember.setQuanPin(QuanPinHelper.toQuanPin(groupMember.getName()));
                                }
                                daoSession.getDao(GroupMember.class).insertOrReplaceInTx((List) groupMemberList);
                                if (allFlag) {
                                    saveVersionAndFinish(version);
                                } else {
                                    pageCount++;
                                }
                            } else {
                                saveVersionAndFinish(version);
                            }
                        }
                    }
                } else {
                    stopWithStartId();
                }
            } else {
                stopWithStartId();
            }
        } else {
            // A response for any other action also stops the service.
            stopWithStartId();
        }
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Persists the version under the key that onCreate reads, announces the sync through a local
     * broadcast, and then stops the service.
     */
    private void saveVersionAndFinish(long version) {
        PreferenceUtils.putLong(appContext, salesId + "_" + groupId + "_now_group_member_version", version);
        LocalBroadcastManager.getInstance(appContext).sendBroadcast(new Intent("com.fennonix.guide.group_member_synchronized"));
        stopWithStartId();
    }
}
