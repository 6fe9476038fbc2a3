/*
 * Supplies a sign-in calendar grid in which each CustomCalendarItemVo is a header, a plain day or
 * a signed day. getItemViewType returns the item's own type field, and onCreateViewHolder chooses
 * the holder and layout from that value. onBindViewHolder then casts by the same field. So an
 * item's type must be 0, 1 or 2 for creation and binding to agree.
 */
package com.brivinex.eke.activity.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivinex.eke.activity.model.vo.CustomCalendarItemVo;
import com.cyvemex.activity.R;

import java.util.List;

public class SignInCalendarAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final Context context;
    private final LayoutInflater inflater;

    private List<CustomCalendarItemVo> items;

    public SignInCalendarAdapter(Context context,List<CustomCalendarItemVo> items){
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.items = items;
    }

    public static class SignedDayViewHolder extends RecyclerView.ViewHolder{
        private ImageView signedImageView;

        public SignedDayViewHolder(View itemView) {
            super(itemView);
            signedImageView = (ImageView) itemView.findViewById(R.id.day_signed_image_view);
        }
    }

    public static class DayViewHolder extends RecyclerView.ViewHolder{
        private TextView dayText;

        public DayViewHolder(View itemView) {
            super(itemView);
            dayText = (TextView) itemView.findViewById(R.id.day_normal_text_view);
        }
    }

    public static class HeaderViewHolder extends RecyclerView.ViewHolder{
        private TextView headerText;
        public HeaderViewHolder(View itemView) {
            super(itemView);
            headerText = (TextView) itemView.findViewById(R.id.header_text_view);
        }
    }

    // item types: 0 = normal day, 1 = signed day, 2 = header
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int itemType) {
        if(itemType == 0){
            return new DayViewHolder(inflater.inflate(R.layout.item_custom_sign_in_day_normal,parent,false));
        }else if(itemType == 1){
            return new SignedDayViewHolder(inflater.inflate(R.layout.item_custom_sign_in_day_signed,parent,false));
        }else if(itemType == 2){
            return new HeaderViewHolder(inflater.inflate(R.layout.item_custom_sign_in_header,parent,false));
        }
        // A type outside 0 to 2 produces no holder.
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        CustomCalendarItemVo vo = items.get(position);
        // The casts line up because the holder was created from this same type value through
        // getItemViewType. Signed days (type 1) bind nothing and show their layout as inflated.
        if(vo.type == 0){
            ((DayViewHolder) viewHolder).dayText.setText(vo.content);
        }else if(vo.type == 1){

        }else if(vo.type == 2){
            ((HeaderViewHolder) viewHolder).headerText.setText(vo.content);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Using the item's type as the view type keeps headers, plain days and signed days in
        // separate recycling pools.
        return items.get(position).type;
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero items.
        return items == null ? 0 : items.size();
    }
}
