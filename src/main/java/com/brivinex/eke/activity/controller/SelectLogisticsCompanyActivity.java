/*
 * Fetches the list of logistics companies and returns the one the user taps. onCreate calls
 * requestLogisticsList, which shows a loading dialog and queues a Volley GET through
 * RequestManager. The response listener parses expressList into companyList and refreshes the
 * adapter, and both listeners dismiss the dialog. Tapping a row puts the chosen LogisticCompanyVo
 * into a Bundle as the serializable "data" extra and finishes with RESULT_OK. The back button
 * finishes without setting a result.
 */
package com.brivinex.eke.activity.controller;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.a.a.a_2;
import com.a.a.d;
import com.afollestad.materialdialogs.MaterialDialog;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;
import com.brivinex.eke.activity.app.GuideAppLike;
import com.brivinex.eke.activity.http.OrderHttpAction;
import com.brivinex.eke.activity.model.vo.LogisticCompanyVo;
import com.fennonix.lib.manager.http.RequestManager;
import com.fennonix.lib.manager.activity.BaseTitleHttpEventDispatchActivity;
import com.fennonix.lib.manager.mq.HttpResponseEventMessage;
import com.cyvemex.activity.R;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SelectLogisticsCompanyActivity extends
        BaseTitleHttpEventDispatchActivity<GuideAppLike> implements
        View.OnClickListener {

    private ListView listView;
    /**
     * Built lazily and set to null each time it is dismissed, so every new request gets a fresh
     * dialog.
     */
    private MaterialDialog loadingDialog;
    private d<LogisticCompanyVo> adapter;
    /**
     * Backing list of the adapter; only a non-empty response replaces its contents.
     */
    private List<LogisticCompanyVo> companyList = new ArrayList<LogisticCompanyVo>();

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_select_logistics_company;
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initView() {
        listView = (ListView) findViewById(R.id.logistic_company_list);
        // Registered in initView, before the adapter exists; clicks can only land on rows after
        // setupView sets the adapter and data arrives.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent returnData = new Intent();
                Bundle bundle  = new Bundle();
                // The company object is passed as a Serializable under "data".
                bundle.putSerializable("data", companyList.get(position));
                returnData.putExtras(bundle);
                setResult(RESULT_OK, returnData);
                finish();
            }
        });
        backView.setOnClickListener(this);
    }

    @Override
    protected void setupView() {
        titleTextView.setText(getResources().getString(R.string.logistics_company_label));
        // Each row binds the company's getText value to the name view.
        adapter = new d<LogisticCompanyVo>(mContext, R.layout.logistic_company_list_item, companyList) {

            @Override
            protected void a(int position, a_2 viewHolder, LogisticCompanyVo data) {
                viewHolder.a(R.id.name_text_view, data.getText());
            }
        };
        listView.setAdapter(adapter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_image_view: {
                finish();
                break;
            }
            default: {
                break;
            }
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The request runs once per creation and nothing triggers a reload, so a failed load
        // leaves the list empty.
        requestLogisticsList();
    }

    private void requestLogisticsList() {

        // A dialog is reused only while one is still held from a request that has not finished.
        if (loadingDialog == null) {
            loadingDialog = new MaterialDialog.Builder(mContext)
                    .content(R.string.loading_data).progress(true, 0).progressIndeterminateStyle(false).build();
        }
        loadingDialog.show();
        // This empty map is what getParams returns, so the request carries no parameters.
        final Map<String, String> params = new HashMap<String, String>();

        RequestManager.getInstance(mContext).addToRequestQueue(
                new StringRequest(Request.Method.GET,
                        OrderHttpAction.GET_LOGISTIC_LIST.getUrl(),
                        new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {
                                handleResponse(response);
                            }

                            public void handleResponse(String response) {
                                if (loadingDialog != null) {
                                    loadingDialog.dismiss();
                                    loadingDialog = null;
                                }
                                // An empty body stops here, with the dialog already dismissed and
                                // the list unchanged.
                                if (TextUtils.isEmpty(response)) {
                                    return;
                                }
                                JSONObject jsonData;
                                List<LogisticCompanyVo> list = null;
                                try {
                                    // Parsing errors are caught as RuntimeException and end the
                                    // handler without any message.
                                    jsonData = JSONObject.parseObject(response);
                                    if (jsonData != null && !jsonData.isEmpty()
                                            && jsonData.containsKey("expressList")) {
                                        list = JSONArray.parseArray(jsonData.getString("expressList"), LogisticCompanyVo.class);
                                    }
                                } catch (RuntimeException e) {
                                    return;
                                }
                                // Only a non-empty list replaces the rows, so an empty expressList
                                // keeps whatever was shown before.
                                if (list != null && list.size() > 0) {
                                    companyList.clear();
                                    companyList.addAll(list);
                                    adapter.notifyDataSetChanged();
                                }
                            }
                        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // An error only dismisses the dialog; no message is shown.
                        if (loadingDialog != null) {
                            loadingDialog.dismiss();
                            loadingDialog = null;
                        }

                    }
                }) {
                    // Decode the body as UTF-8 instead of the charset from the headers
                    @Override
                    protected Response<String> parseNetworkResponse(
                            NetworkResponse response) {
                        String parsed = null;
                        try {
                            // Decoding fails only if the charset is unsupported, and that failure
                            // is delivered to the error listener as a ParseError.
                            parsed = new String(response.data, "utf-8");
                        } catch (UnsupportedEncodingException e) {
                            return Response.error(new ParseError(e));
                        }
                        // Cache metadata is still taken from the response headers.
                        return Response.success(parsed,
                                HttpHeaderParser.parseCacheHeaders(response));

                    }

                    @Override
                    protected Map<String, String> getParams()
                            throws AuthFailureError {
                        return params;
                    }

                    @Override
                    public Map<String, String> getHeaders()
                            throws AuthFailureError {
                        return super.getHeaders();
                    }
                });
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Leaving the screen dismisses any pending loading dialog; the request keeps running, and
        // its listener then finds the field null.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    @Override
    @Subscribe(sticky = false, priority = 0, threadMode = ThreadMode.POSTING)
    public boolean onReceiveHttpResponseEvent(HttpResponseEventMessage baseEvent) {
        // Only delegates to the base class; the logistics reply arrives through the Volley
        // listeners, not through this event.
        return super.onReceiveHttpResponseEvent(baseEvent);
    }
}
