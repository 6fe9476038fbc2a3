package com.brivinex.eke.activity.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CheckedTextView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brivinex.eke.activity.model.vo.LabelItemDetailListVo;
import com.brivinex.eke.activity.model.vo.LabelListVo;
import com.brivinex.eke.activity.view.widget.FlowLayout.FlowLayout;
import com.cyvemex.activity.R;

import java.util.ArrayList;
import java.util.List;

public class PresetLabelAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final static String logTag = PresetLabelAdapter.class.getSimpleName();
    private final static Long maxCount = 8L;
    private Context context;
    private LayoutInflater inflater;
    private List<LabelListVo> labels;
    private List<LabelItemDetailListVo> tagList;
    private OnLabelClickListener labelClickListener;
    private int displayMode = 0;
    private FlowLayout flowLayout;

    public PresetLabelAdapter(Context context, List<LabelListVo> labels, FlowLayout flowLayout) {
        this.context = context;
        this.labels = labels;
        this.flowLayout = flowLayout;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View itemView = inflater.inflate(R.layout.activity_lable_item_detail, viewGroup, false);
        return new LabelSortViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        LabelListVo listVo = labels.get(position);
        LabelSortViewHolder labelSortViewHolder = (LabelSortViewHolder) holder;
        labelSortViewHolder.flowContainer.removeAllViews();
        labelSortViewHolder.letterText.setText(listVo.getName());
        tagList = listVo.getTagVolist();
        if (tagList != null && tagList.size() > 0) {
            for (int i = 0; i < tagList.size(); i++) {
                LabelItemDetailListVo labelItemDetailListVo = tagList.get(i);
                labelItemDetailListVo.setTagSortName(listVo.getName());
                labelItemDetailListVo.setTagSortId(listVo.getId());
                if(labelItemDetailListVo.getName() != null && !TextUtils.isEmpty(labelItemDetailListVo.getName().trim())){
                    View view = LayoutInflater.from(context).inflate(R.layout.chat_label_view_new_item, null);
                    final CheckBox checkedTextView = (CheckBox) view.findViewById(R.id.ctv_label);
                    checkedTextView.setTag(labelItemDetailListVo);
                    checkedTextView.setText(labelItemDetailListVo.getName());

                    for(int j=0; j<flowLayout.getChildCount(); j++){
                        CheckedTextView innerTextView =  (CheckedTextView)flowLayout.getChildAt(j).findViewById(R.id.ctv_label);
                        if (((LabelItemDetailListVo)innerTextView.getTag()).getId() == labelItemDetailListVo.getId()){
                            checkedTextView.setChecked(true);
                            break;
                        }
                    }

                    if (checkedTextView.isChecked()) {
                        checkedTextView.setTag(R.id.sales_label_check, 1);
                    } else {
                        checkedTextView.setTag(R.id.sales_label_check, 0);
                    }

                    checkedTextView.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            if (labelClickListener != null) {
                                labelClickListener.onItemClick(v);
                            }
                        }
                    });
                    labelSortViewHolder.flowContainer.addView(view);
                }
            }
        } else {
            tagList = new ArrayList<>();
        }
    }

    @Override
    public int getItemCount() {
        return labels == null ? 0 : labels.size();
    }

    public static class LabelSortViewHolder extends RecyclerView.ViewHolder {

        private LinearLayout sortLayout;
        private TextView letterText;
        private LinearLayout flowContainer;

        public LabelSortViewHolder(View view) {
            super(view);
            sortLayout = (LinearLayout) view.findViewById(R.id.llyt_sort);
            letterText = (TextView) view.findViewById(R.id.tv_letter);
            flowContainer = (LinearLayout) view.findViewById(R.id.preset_label_flow_layout);
        }
    }

    public interface OnLabelClickListener {
        public void onItemClick(View view);
    }

    public void setOnLabelClickListener(OnLabelClickListener labelClickListener) {
        this.labelClickListener = labelClickListener;
    }
}
