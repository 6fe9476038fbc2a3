/*
 * Shows a customer's labels grouped into sections inside flowLayout, built from two serialized
 * lists passed as the "data" and "data_another" extras. Each CustomerLabel goes into a single
 * section titled "自建", which is created the first time it is needed. Each LabelItemDetailListVo
 * goes into the section whose title equals its tag sort name, or into a new section with that
 * title. Sections are found by reading the label_info text of each child of flowLayout, so the
 * title text is the only key that joins an item to a section. The back image is wired to onClick,
 * which goes back.
 */
package com.brivinex.eke.activity.controller;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brivinex.eke.activity.app.GuideAppLike;
import com.brivinex.eke.activity.model.vo.CustomerLabel;
import com.brivinex.eke.activity.model.vo.LabelItemDetailListVo;
import com.brivinex.eke.activity.view.widget.FlowLayout.FlowLayout;
import com.fennonix.lib.manager.activity.BaseActivity;
import com.cyvemex.activity.R;

import java.util.List;

/**
 * 会员标签详情界面
 */
public class CustomerLabelDetailActivity extends BaseActivity<GuideAppLike> implements View.OnClickListener {
    @Override
    protected int getLayoutId() {
        return R.layout.activity_customer_label_detail;
    }
    private TextView titleTextView;
    private ImageView backImageView;
    private LinearLayout labelContainer;
    private FlowLayout flowLayout;
    /**
     * From the "data_another" extra; each item is placed by its tag sort name.
     */
    private List<LabelItemDetailListVo> detailList;
    /**
     * From the "data" extra; every item goes into the "自建" section.
     */
    private List<CustomerLabel> labelList;
    private LabelItemDetailListVo currentDetail;
    private CustomerLabel currentLabel;
    /**
     * Reset to true for each detail item and cleared when an existing section title matches, so
     * true after the scan means a new section is needed.
     */
    private boolean foundMatch=true;
    /**
     * Reset to true for each label and cleared when the "自建" section already exists, so true after
     * the scan means it must be created.
     */
    private boolean foundSelfCreated=true;

    @Override
    protected void initView() {
        Intent intent = getIntent();

        if (intent == null || intent.getExtras() == null) {
            finish();
        } else {
            if(intent.getExtras().containsKey("data"))
                labelList = (List<CustomerLabel>) intent.getExtras().getSerializable("data");

            if(intent.getExtras().containsKey("data_another"))
                detailList = (List<LabelItemDetailListVo>) intent.getExtras().getSerializable("data_another");

            // initListener loops over both lists, so the screen closes unless both extras were
            // present.
            if(labelList==null || detailList==null)
                finish();
        }
    }

    @Override
    protected void initData() {
        labelContainer = (LinearLayout) findViewById(R.id.customer_label_linear_layout);
        flowLayout = (FlowLayout) findViewById(R.id.customer_label_flow_layout);

        titleTextView = (TextView) findViewById(R.id.title_text_view);
        backImageView = (ImageView) findViewById(R.id.back_image_view);

        // The back image is the only view this class registers with its own onClick.
        backImageView.setOnClickListener(this);
    }

    @Override
    protected void initListener() {
        titleTextView.setText(R.string.label_details);

        // Labels are placed before detail items, so when labelList is non-empty the "自建" section
        // is added before any detail section. The first label creates it; each later label finds
        // it in the scan and is appended to it.
        for(int i=0;i<labelList.size();i++){
            foundSelfCreated=true;
            currentLabel=labelList.get(i);

            for(int j=0;j<flowLayout.getChildCount();j++){
                View detailView=flowLayout.getChildAt(j);

                TextView tagSortNameTextView=(TextView)detailView.findViewById(R.id.label_info);
                String tagSortNameStr=tagSortNameTextView.getText().toString();

                if(tagSortNameStr.equals("自建")){
                    foundSelfCreated=false;

                    addLabelToGroup(currentLabel,detailView);

                    break;
                }
            }

            if(foundSelfCreated){
                addSelfCreatedSection(currentLabel);
            }
        }

        for(int i=0;i<detailList.size();i++){
            foundMatch=true;
            currentDetail=detailList.get(i);

            for(int j=0;j<flowLayout.getChildCount();j++){
                View detailView=flowLayout.getChildAt(j);

                TextView tagSortNameTextView=(TextView)detailView.findViewById(R.id.label_info);
                String tagSortNameStr=tagSortNameTextView.getText().toString();

                // Matching is by exact title text, so a detail item whose tag sort name is "自建"
                // joins the labels' section, and two items with the same sort name share one
                // section.
                if(currentDetail.getTagSortName().equals(tagSortNameStr)){
                    foundMatch=false;

                    addDetailToGroup(currentDetail,detailView);

                    break;
                }
            }

            if(foundMatch){
                addDetailSection(currentDetail);
            }
        }
    }

    /**
     * 将自建分组里的label添加进去
     */
    private void addLabelToGroup(CustomerLabel label,View detailView){
        // Each chip is inflated without a parent and keeps its source object as the
        // CheckedTextView's tag, then goes into the section's inner label_flow_layout.
        View item = LayoutInflater.from(mContext).inflate(R.layout.chat_label_view_item, null);

        CheckedTextView labelTextView = (CheckedTextView) item.findViewById(R.id.ctv_label);

        labelTextView.setText(label.getTagName());
        labelTextView.setTag(label);

        FlowLayout labelLayout=(FlowLayout)detailView.findViewById(R.id.label_flow_layout);
        labelLayout.addView(item);
    }

    /**
     * 将有匹配标签sortName的添加进去
     */
    private void addDetailToGroup(LabelItemDetailListVo detail,View detailView){
        View item = LayoutInflater.from(mContext).inflate(R.layout.chat_label_view_item, null);

        CheckedTextView labelTextView = (CheckedTextView) item.findViewById(R.id.ctv_label);

        labelTextView.setText(detail.getName());
        labelTextView.setTag(detail);

        FlowLayout labelLayout=(FlowLayout)detailView.findViewById(R.id.label_flow_layout);
        labelLayout.addView(item);
    }

    /**
     * 新建一个标签分类分组
     */
    private void addDetailSection(LabelItemDetailListVo detail){
        // Builds a section from the label_item_detail layout, titled with the item's tag sort name
        // and holding the item as its first chip; later items with the same name find this title
        // in the scan.
        View detailView=LayoutInflater.from(mContext).inflate(R.layout.label_item_detail, null);

        TextView tagTextView=(TextView)detailView.findViewById(R.id.label_info);
        tagTextView.setText(detail.getTagSortName());

        FlowLayout detailLayout=(FlowLayout)detailView.findViewById(R.id.label_flow_layout);

        View item = LayoutInflater.from(mContext).inflate(R.layout.chat_label_view_item, null);

        CheckedTextView labelTextView = (CheckedTextView) item.findViewById(R.id.ctv_label);

        labelTextView.setText(detail.getName());
        labelTextView.setTag(detail);

        detailLayout.addView(item);

        flowLayout.addView(detailView);
    }

    /**
     * 新建一个自建分组
     */
    private void addSelfCreatedSection(CustomerLabel label){
        // Creates the single "自建" section holding this label as its first chip; its title text is
        // what later labels search for.
        View detailView=LayoutInflater.from(mContext).inflate(R.layout.label_item_detail, null);

        TextView tagTextView=(TextView)detailView.findViewById(R.id.label_info);
        tagTextView.setText("自建");

        FlowLayout detailLayout=(FlowLayout)detailView.findViewById(R.id.label_flow_layout);

        View item = LayoutInflater.from(mContext).inflate(R.layout.chat_label_view_item, null);

        CheckedTextView labelTextView = (CheckedTextView) item.findViewById(R.id.ctv_label);

        labelTextView.setText(label.getTagName());
        labelTextView.setTag(label);

        detailLayout.addView(item);

        flowLayout.addView(detailView);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.back_image_view:
                onBackPressed();
                break;
        }
    }
}
