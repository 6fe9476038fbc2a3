/*
 * Base for activities built on OneActivity that host BaseMultiFragment screens. It sets up the
 * shared app object, database session and image loader, subscribes itself to the default EventBus,
 * and restarts the app when the global state is -1. Fragments ask for work through
 * onFragmentRequest, which either sends an HTTP request event or calls a named method on the
 * activity. Responses pass through onReceiveHttpResponseEvent, which keeps only ids recorded in
 * requestIds, and onActivityResult routes a response to its target fragment. The class also owns a
 * single progress dialog, and onDestroy clears the ids, unsubscribes and leaves the app's activity
 * list.
 */
package com.fennonix.lib.manager.activity;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.util.LongSparseArray;
import android.text.TextUtils;

import com.afollestad.materialdialogs.MaterialDialog;
import com.alibaba.fastjson.JSONObject;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.fennonix.lib.manager.R;
import com.fennonix.lib.manager.app.FennonixApp;
import com.fennonix.lib.manager.app.AppState;
import com.fennonix.lib.manager.app.TinkerManager;
import com.fennonix.lib.manager.http.HttpAction;
import com.fennonix.lib.manager.model.vo.HttpRequestData;
import com.fennonix.lib.manager.model.vo.OneMultiEvent;
import com.fennonix.lib.manager.mq.HttpRequestEventMessage;
import com.fennonix.lib.manager.mq.HttpResponseEventMessage;
import com.fennonix.lib.manager.service.RemoteServerService;
import com.fennonix.lib.manager.view.fragment.BaseMultiFragment;
import com.umeng.analytics.MobclickAgent;
import com.ycdyng.onemulti.OneActivity;

import de.greenrobot.dao.AbstractDaoMaster;
import de.greenrobot.dao.AbstractDaoSession;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public abstract class BaseOneActivity<T extends FennonixApp> extends OneActivity {

    public T mApp;
    public Context mContext;
    public AbstractDaoMaster mDaoMaster;
    public AbstractDaoSession mDaoSession = null;
    public ImageLoader mImageLoader;
    /**
     * At most one dialog is held here; showing a new one dismisses the old one.
     */
    private MaterialDialog progressDialog;

    /**
     * Keyed by request id; an entry means this activity sent that request.
     */
    private LongSparseArray<Boolean> requestIds = new LongSparseArray<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        mApp = (T) TinkerManager.getApplicationLike();
        mApp.addActivity(this);
        mDaoMaster = mApp.getDaoMaster();
        mDaoSession = mApp.getDaoSession();
        mImageLoader = ImageLoader.getInstance();
        // Paired with the unregister call in onDestroy.
        EventBus.getDefault().register(this);

        // State -1 makes this activity close the others, schedule a relaunch through AlarmManager
        // about 200 ms ahead, tell the analytics agent the process is being killed, and exit; the
        // alarm must be set before System.exit ends the process.
        int status = AppState.getInstance().getState();
        // 状态为-1时关闭其他页面并重启应用
        if (status == -1) {
            if (mApp != null) {
                mApp.finishAllActivityBeside(getClass().getSimpleName());
            }
            //200毫秒后重新启动
            Intent intent = getBaseContext().getPackageManager()
                    .getLaunchIntentForPackage(getBaseContext().getPackageName());
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            PendingIntent restartIntent = PendingIntent.getActivity(
                    getApplicationContext(), 0, intent,
                    PendingIntent.FLAG_CANCEL_CURRENT);
            AlarmManager mgr = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
            mgr.set(AlarmManager.RTC,
                    System.currentTimeMillis() + 200, restartIntent);
            MobclickAgent.onKillProcess(this);
            finish();
            System.exit(0);
        }

    }


    /**
     * An action enum takes priority: if one is present, the event's parameters, action and bundle
     * go to the three-argument sendHttpRequest. Otherwise a non-empty method name is called by
     * reflection with the event's bundle, and with neither, nothing happens.
     */
    public void onFragmentRequest(OneMultiEvent oneMultiEvent) {
        if (oneMultiEvent.getActionEnum() != null) {
            sendHttpRequest(oneMultiEvent.getHttpRequestParams(), oneMultiEvent.getActionEnum(), oneMultiEvent.getBundle());
        } else if (!TextUtils.isEmpty(oneMultiEvent.getMethodName())) {
            String methodName = oneMultiEvent.getMethodName();
            Method method = null;
            try {
                // getDeclaredMethod searches only the runtime class itself, so the target must be
                // declared there, take exactly one Bundle, and be accessible; any lookup or call
                // failure is printed and then ignored.
                method = getClass().getDeclaredMethod(methodName,
                        Bundle.class);
                method.invoke(this, oneMultiEvent.getBundle());

            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }

        }

    }


    /**
     * Overload of onActivityResult that takes a response message and is not the framework result
     * callback. A "MULTI_FRAGMENT_CLASS_NAME" entry holding a Class sends the response to the
     * fragment getFragment returns for that class; otherwise the visible fragment gets it. Either
     * way, it is delivered only if that fragment is a BaseMultiFragment.
     */
    public void onActivityResult(HttpResponseEventMessage msg) {
        Bundle dataBundle = msg.getData();
        if (dataBundle != null && dataBundle.containsKey("MULTI_FRAGMENT_CLASS_NAME")) {
            Class fragmentClass = (Class) dataBundle.getSerializable("MULTI_FRAGMENT_CLASS_NAME");
            Fragment basedMultiFragment = getFragment(fragmentClass);
            if (basedMultiFragment != null && basedMultiFragment instanceof BaseMultiFragment) {
                BaseMultiFragment multiFragment = (BaseMultiFragment) basedMultiFragment;
                multiFragment.onHttpResponse(msg);
            }
        } else {
            Fragment visibleFragment = getVisibleFragment();
            if (visibleFragment instanceof BaseMultiFragment) {
                ((BaseMultiFragment) visibleFragment).onHttpResponse(msg);
            }
        }
    }

    /**
     * 同 sendHttpRequest
     */
    protected void sendHttpRequestWithData(Map<String, String> httpRequestParams, Object actionEnum, Bundle bundle) {
        sendHttpRequest(httpRequestParams, actionEnum, bundle);
    }

    /**
     * 用于网络回调处理
     *
     * @return 如果为true 则过滤不对此次消息进行处理，false 为处理此消息事件
     */
    public boolean onReceiveHttpResponseEvent(HttpResponseEventMessage responseEventMessage) {
        // True means skip: a null message, a msgId of 0 or less, or an id not in requestIds. For a
        // recorded id 1025, msgId 1025 returns false and is handled.
        return responseEventMessage == null
                || responseEventMessage.msgId <= 0
                || requestIds.get(responseEventMessage.msgId) == null;
    }

    /**
     * @param httpRequestParams 网络请求参数
     * @param actionEnum        行为
     */
    protected void sendHttpRequest(Map<String, String> httpRequestParams, Object actionEnum) {

        HttpRequestEventMessage requestEventMessage = HttpRequestEventMessage.obtain();
        requestEventMessage.eventType = 2;
        requestEventMessage.actionEnum = actionEnum;
        // The id is the current time plus this activity's hash plus the action's hash, e.g. 1000 +
        // 20 + 5 = 1025; actionEnum must be non-null and an HttpAction, or this line or the cast
        // below throws.
        long time = System.currentTimeMillis() + this.hashCode();
        long requestId = time + requestEventMessage.actionEnum.hashCode();
        requestIds.put(requestId, true);


        HttpAction action = (HttpAction) requestEventMessage.actionEnum;
        Bundle bundle = new Bundle();
        bundle.putInt("type", RemoteServerService.TYPE_HTTP);
        // "type" tells the receiver this is HTTP work, and "data" holds the JSON request with the
        // id, method, a true flag, URL, retry count and parameters.
        bundle.putString("data", JSONObject.toJSONString(new HttpRequestData(
                requestId,
                action.getHttpMethod(),
                true,
                action.getUrl(),
                action.getRetryCount(),
                httpRequestParams
        )));
        // msgId and obj both carry the id, so a response can be matched to this request.
        requestEventMessage.msgId = requestId;
        requestEventMessage.obj = requestId;
        requestEventMessage.setData(bundle);
        EventBus.getDefault().post(requestEventMessage);
    }

    /**
     * @param httpRequestParams    可能需要的参数
     * @param actionEnum           请求类型的枚举
     * @param bundle               需要携带的信息
     */
    protected void sendHttpRequest(Map<String, String> httpRequestParams, Object actionEnum,
                                   Bundle bundle) {
        // Same as above, plus the caller's bundle attached with setExtra; obj is not set in this
        // form.
        HttpRequestEventMessage requestEventMessage = HttpRequestEventMessage.obtain();
        requestEventMessage.eventType = 2;
        requestEventMessage.actionEnum = actionEnum;
        long time = System.currentTimeMillis() + this.hashCode();
        long requestId = time + requestEventMessage.actionEnum.hashCode();
        requestIds.put(requestId, true);
        HttpAction action = (HttpAction) requestEventMessage.actionEnum;
        Bundle httpBundle = new Bundle();
        httpBundle.putInt("type", RemoteServerService.TYPE_HTTP);
        httpBundle.putString("data", JSONObject.toJSONString(new HttpRequestData(
                requestId,
                action.getHttpMethod(),
                true,
                action.getUrl(),
                action.getRetryCount(),
                httpRequestParams
        )));
        requestEventMessage.msgId = requestId;
        requestEventMessage.setData(httpBundle);
        requestEventMessage.setExtra(bundle);
        EventBus.getDefault().post(requestEventMessage);
    }


    public void showProgressDialog() {
        showProgressDialog(0, true);
    }

    public void showProgressDialog(int stringRes) {
        showProgressDialog(stringRes, true);
    }

    public void showProgressDialog(boolean cancelable) {
        showProgressDialog(0, cancelable);
    }

    /**
     * A stringRes of 0 falls back to R.string.app_loading, and the shorter overloads pass 0 for
     * the text and true for cancelable. The dialog shows indeterminate progress with no
     * percentage.
     */
    public void showProgressDialog(int stringRes, boolean cancelable) {
        int contentRes = stringRes;
        if (contentRes == 0) {
            contentRes = R.string.app_loading;
        }
        // Dismissing the previous dialog first keeps only one on screen and drops the reference to
        // it.
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        progressDialog = new MaterialDialog.Builder(mContext)
                .content(contentRes)
                .progress(true, 0)
                .progressIndeterminateStyle(false)
                .cancelable(cancelable)
                .build();
        progressDialog.show();

    }

    /**
     * The field is cleared, so a second call does nothing.
     */
    public void dismissProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The ids are cleared and the bus is unsubscribed before the activity leaves the app's
        // list.
        requestIds.clear();
        EventBus.getDefault().unregister(this);
        mApp.removeActivity(this);
    }
}
