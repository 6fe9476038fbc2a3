/*
 * Fills a ListView of group members, each row showing an avatar and a name. Rows are reused
 * through a MemberHolder stored as the view tag, so lookups happen only when a row is inflated.
 * The layout is chosen once at construction, and the simple layout is the default. Names of
 * members with role id 1 are tinted, and other names get the color saved from the freshly inflated
 * layout. Avatars load through the shared ImageLoader as JPG thumbnails sized to avatar_m_width.
 */
package com.brivinex.eke.activity.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brivinex.eke.activity.common.image.ImageDisplayOptionEnum;
import com.brivinex.eke.activity.common.util.CommonUtils;
import com.brivinex.eke.activity.db.dao.GroupMember;
import com.brivinex.eke.activity.view.widget.CircleImageView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.cyvemex.activity.R;

import java.util.List;

public class GroupMemberAdapter extends BaseAdapter {

    /**
     * Stays true unless the three-argument constructor passes false. Both layouts must contain
     * head_image_view and name_text_view.
     */
    private boolean useSimpleLayout = true;
    class MemberHolder {

        CircleImageView avatarView;
        TextView nameView;
        /**
         * Taken from the newly inflated name view, so a recycled row tinted for role 1 can be put
         * back to the layout's own colors.
         */
        ColorStateList nameColors;

    }

    private LayoutInflater inflater;
    private List<GroupMember> members;
    private ImageLoader imageLoader;
    private int avatarSize;
    private Context context;

    public GroupMemberAdapter(Context context, List<GroupMember> members) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        avatarSize = CommonUtils.dimenPixels(context, R.dimen.avatar_m_width);
        this.members = members;
        imageLoader = ImageLoader.getInstance();
    }
    
    public GroupMemberAdapter(Context context, List<GroupMember> members, boolean useSimpleLayout) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        avatarSize = CommonUtils.dimenPixels(context, R.dimen.avatar_m_width);
        this.members = members;
        imageLoader = ImageLoader.getInstance();
        this.useSimpleLayout = useSimpleLayout;
    }

    @Override public int getCount() {
        return members == null ? 0 : members.size();
    }

    /**
     * No bounds or null checks, so an out-of-range position or a null list throws.
     */
    public GroupMember getMember(int position) {
        return members.get(position);
    }

    @Override public Object getItem(int position) {
        return getMember(position);
    }

    @Override public long getItemId(int position) {
        // Every row reports id 0, so item ids cannot tell rows apart.
        return 0;
    }

    @SuppressLint("InflateParams")
	@Override public View getView(final int position, View convertView, ViewGroup parent) {
        MemberHolder viewHolder;
        if(convertView != null) {
            viewHolder = (MemberHolder)convertView.getTag();
        } else {
            viewHolder = new MemberHolder();
            // Inflating with a null parent drops the item root's layout params; the lint warning
            // about this is suppressed above.
            convertView = inflater.inflate(useSimpleLayout ? R.layout.simple_mate_list_item : R.layout.item_at_select_mate_list_view, null);
            viewHolder.avatarView = (CircleImageView)convertView.findViewById(R.id.head_image_view);
            viewHolder.nameView = (TextView)convertView.findViewById(R.id.name_text_view);
            viewHolder.nameColors = viewHolder.nameView.getTextColors();
            convertView.setTag(viewHolder);
        }

        GroupMember member = members.get(position);
        if(member != null) {
            // A null name leaves the text and color from the row's previous use.
            if(member.getName() != null) {
                viewHolder.nameView.setText(member.getName());
                // Role id 1 gets the dominant color. Other roles get the layout's original
                // color back. getRoleId must not be null when a name is set.
                if (member.getRoleId().intValue()==1) {
					viewHolder.nameView.setTextColor(context.getResources().getColor(R.color.dominant_color));
				} else {
					viewHolder.nameView.setTextColor(viewHolder.nameColors);
				}
            }
            // The avatar loads even when the name is null. A null member leaves the whole recycled
            // row unchanged.
            String avatarUrl = CommonUtils.toJpgThumbnailUrl(member.getAvatar(), avatarSize);
            imageLoader.displayImage(avatarUrl, viewHolder.avatarView, ImageDisplayOptionEnum.AVATAR_L.getImageOption());
        }
        return convertView;
    }

}
