/*
 * Shows sales sign records in a RecyclerView with two view types picked from each record's sign
 * date. Type 0 shows the avatar, sales name and store name. Type 1 adds the creation time and the
 * address. onCreateViewHolder and onBindViewHolder both call getItemViewType, so each holder class
 * is only bound to records of its own type. Avatars are JPG thumbnails sized to avatar_m_width and
 * shown with the ROUND_MICRO_KIND options.
 */
package com.brivinex.eke.activity.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivinex.eke.activity.common.util.CommonUtils;
import com.brivinex.eke.activity.model.vo.SalesSignVo;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.brivinex.eke.activity.common.image.ImageDisplayOptionEnum;
import com.fennonix.lib.manager.common.utils.DateUtils;
import com.cyvemex.activity.R;

import java.util.List;

public class SignInListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<SalesSignVo> signs;
    private LayoutInflater inflater;

    private ImageLoader imageLoader;
    private OnSignItemClickListener listener;
    private int avatarWidth;
    private Context context;

    public SignInListAdapter(Context context, List<SalesSignVo> signs) {
        this.signs = signs;
        inflater = LayoutInflater.from(context);
        this.context = context;
        imageLoader = ImageLoader.getInstance();
        avatarWidth = CommonUtils.dimenPixels(context, R.dimen.avatar_m_width);
    }

    // 0: no sign date yet, 1: signed in
    @Override public int getItemViewType(int position) {
        SalesSignVo vo = signs.get(position);
        // Zero and negative dates both give type 0; for example, -1 gives 0 and any positive date
        // gives 1.
        return vo.getSignDate() <= 0 ? 0 : 1;
    }

    @Override public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int type) {
        RecyclerView.ViewHolder viewHolder = null;
        // getItemViewType only yields 0 or 1. For any other type this method returns null.
        if (type == 0) {
            View v = inflater.inflate(R.layout.item_sign_in_list_0, viewGroup, false);
            viewHolder = new SignInSimpleHolder(v);

        } else if (type == 1) {
            View v = inflater.inflate(R.layout.item_sign_in_list_1, viewGroup, false);
            viewHolder = new SignInDetailHolder(v);
        }
        return viewHolder;
    }

    @Override public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        SalesSignVo vo = signs.get(position);
        // The type is worked out again from the same record, so the cast matches the holder
        // created for it only if the sign date has not changed since that holder was created.
        if (getItemViewType(position) == 0) {
            bindSignInSimpleHolder((SignInSimpleHolder)viewHolder, vo);
        } else if (getItemViewType(position) == 1) {
            bindSignInDetailHolder((SignInDetailHolder)viewHolder, vo);
        }
    }

    @Override public int getItemCount() {
        return signs == null ? 0 : signs.size();
    }

    public void setOnSignItemClickListener(OnSignItemClickListener l) {
        this.listener = l;
    }

    private void bindSignInSimpleHolder(SignInSimpleHolder viewHolder, SalesSignVo vo) {
        // The avatar URL passes through toJpgThumbnailUrl with the avatar width in pixels, set once in
        // the constructor.
        String avatarUrl = CommonUtils.toJpgThumbnailUrl(vo.getAvatar(), avatarWidth);
        imageLoader.displayImage(avatarUrl, viewHolder.avatarView, ImageDisplayOptionEnum.ROUND_MICRO_KIND.getImageOption());
        viewHolder.nameView.setText(vo.getSalesName());
        viewHolder.storeNameView.setText(vo.getStoreName());
    }

    private void bindSignInDetailHolder(SignInDetailHolder viewHolder, SalesSignVo vo) {
        String avatarUrl = CommonUtils.toJpgThumbnailUrl(vo.getAvatar(), avatarWidth);
        // Both view types use the same thumbnail size and display options, so a row that changes
        // type keeps the same avatar look.
        imageLoader.displayImage(avatarUrl, viewHolder.avatarView, ImageDisplayOptionEnum.ROUND_MICRO_KIND.getImageOption());
        viewHolder.nameView.setText(vo.getSalesName());
        viewHolder.storeNameView.setText(vo.getStoreName());
        // The shown time comes from gmtCreate, not from the sign date used to choose the view
        // type.
        viewHolder.signTimeView.setText(DateUtils.formatDateTime(vo.getGmtCreate()));
        viewHolder.addressView.setText(vo.getAddress());
    }

    public static class SignInSimpleHolder extends RecyclerView.ViewHolder {

        private ImageView avatarView;
        private TextView nameView;
        private TextView storeNameView;

        private TextView signStatusView;

        public SignInSimpleHolder(View v) {
            super(v);
            avatarView = (ImageView)v.findViewById(R.id.head_image_view);
            nameView = (TextView)v.findViewById(R.id.name_text_view);
            storeNameView = (TextView)v.findViewById(R.id.store_name_text_view);
            signStatusView = (TextView)v.findViewById(R.id.sign_status_text_view);
        }
    }

    public static class SignInDetailHolder extends RecyclerView.ViewHolder {

        private ImageView avatarView;
        private TextView nameView;
        private TextView storeNameView;

        private TextView signTimeView;
        private TextView signStatusView;
        private TextView addressView;

        public SignInDetailHolder(View v) {
            super(v);
            avatarView = (ImageView)v.findViewById(R.id.head_image_view);
            nameView = (TextView)v.findViewById(R.id.name_text_view);
            storeNameView = (TextView)v.findViewById(R.id.store_name_text_view);
            signTimeView = (TextView)v.findViewById(R.id.sign_time_text_view);
            signStatusView = (TextView)v.findViewById(R.id.sign_status_text_view);
            addressView = (TextView)v.findViewById(R.id.sign_address_text_view);
        }
    }

    public interface OnSignItemClickListener {
        void onSignItemClicked(View v, SalesSignVo vo);

    }

}
