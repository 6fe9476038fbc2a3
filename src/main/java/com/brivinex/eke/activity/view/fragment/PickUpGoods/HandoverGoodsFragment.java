/*
 * Shows the result screen after goods are handed over. The order passed in the "data" argument
 * supplies the code, receiver name and mobile shown on screen. Two buttons either close the
 * hosting activity or open the order detail screen for that order. initData reads the order and
 * initListeners fills the views from it, so the view fields from onViewInflated and customerOrder
 * must be set before initListeners runs.
 */
package com.brivinex.eke.activity.view.fragment.PickUpGoods;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.brivinex.eke.activity.app.GuideAppLike;
import com.brivinex.eke.activity.controller.OrderDetailActivity;
import com.brivinex.eke.activity.model.vo.CustomerOrder;
import com.brivinex.eke.activity.view.widget.onemulti.fragment.BaseTitleActivityFragment;
import com.fennonix.lib.manager.mq.HttpResponseEventMessage;
import com.cyvemex.activity.R;

public class HandoverGoodsFragment extends BaseTitleActivityFragment<GuideAppLike> {
    private TextView orderIdTextView;
    private TextView pickerMobileTextView;
    private TextView pickerNameTextView;
    private Button finishButton;
    private Button orderDetailButton;
    private CustomerOrder customerOrder;

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_handover_goods;
    }

    @Override
    protected void onViewInflated(LayoutInflater inflater) {
        orderIdTextView = (TextView) view.findViewById(R.id.order_id_text_view);
        pickerNameTextView = (TextView) view.findViewById(R.id.picker_name);
        pickerMobileTextView = (TextView) view.findViewById(R.id.picker_mobile);
        finishButton = (Button) view.findViewById(R.id.finish_button);
        orderDetailButton = (Button) view.findViewById(R.id.order_detail_button);
    }

    @Override
    protected void initData() {
        // If the "data" key is absent, or maps to null, the fragment asks the activity to go back
        // instead of keeping an order.
        Bundle bundle = getArguments();
        if (bundle.containsKey("data")){
            customerOrder = (CustomerOrder) bundle.getSerializable("data");
            if (customerOrder == null) {
                activity.onBackPressed();
            }
        } else {
            activity.onBackPressed();
        }
    }

    @Override
    protected void initListeners() {
        titleTextView.setText("提货完成");
        orderIdTextView.setText(String.valueOf(customerOrder.getCode()));
        pickerNameTextView.setText(customerOrder.getReceivePersonName());
        pickerMobileTextView.setText(customerOrder.getReceiveMobile());
        finishButton.setOnClickListener(this);
        orderDetailButton.setOnClickListener(this);
    }

    @Override
    public void onEventReceived(HttpResponseEventMessage msg) {

    }

    /**
     * The whole activity is finished, and returning true marks the back press as handled.
     */
    @Override
    public boolean interceptBackPress() {
        finishActivity();
        return true;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // The back arrow and the finish button share one path, and both close the activity.
            case R.id.back_image_view:
            case R.id.finish_button:
                finishActivity();
                break;
            case R.id.order_detail_button:
                Intent intent = new Intent(context, OrderDetailActivity.class);
                Bundle bundle = new Bundle();
                // The detail screen receives the numeric order id converted to a string under
                // "order_id_key", not the serialized order.
                bundle.putString("order_id_key", String.valueOf(customerOrder.getId()));
                intent.putExtras(bundle);
                context.startActivity(intent);
                break;
        }
    }
}
