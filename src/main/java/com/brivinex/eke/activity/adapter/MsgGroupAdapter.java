/*
 * Lists message groups with an avatar and a name in each row. Rows are reused through a holder
 * kept in the view tag, and avatars load through the ImageLoader singleton with the
 * ROUND_MICRO_KIND options. getGroup and getItem return null for a null list or a position out of
 * range, while getView reads the list directly.
 */
package com.brivinex.eke.activity.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivinex.eke.activity.model.vo.MsgGroupBean;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.brivinex.eke.activity.common.image.ImageDisplayOptionEnum;
import com.cyvemex.activity.R;

import java.util.List;

public class MsgGroupAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private List<MsgGroupBean> groups;
	private ImageLoader imageLoader;

	public MsgGroupAdapter(Context context, List<MsgGroupBean> groups) {
        this.inflater = LayoutInflater.from(context);
		this.groups = groups;
		imageLoader = ImageLoader.getInstance();
	}

	@Override
	public int getCount() {
		return null == this.groups ? 0 : groups.size();
	}

	/**
	 * With three groups, for example, position 3 or -1 returns null instead of throwing.
	 */
	public MsgGroupBean getGroup(int position) {
		return (null != this.groups && position >= 0 && position < groups.size()) ? this.groups
				.get(position) : null;
	}

	@Override
	public Object getItem(int position) {
		return getGroup(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the position, so a row's id changes when the list order changes.
		return position;
	}

	@Override
	@SuppressLint("InflateParams")
	public View getView(int position, View convertView, ViewGroup parent) {
		GroupViewHolder holder = null;
		// A view passed back for reuse already carries its holder in the tag.
		if (null == convertView) {
			holder = new GroupViewHolder();
			convertView = inflater.inflate(R.layout.item_group_list_view, null);
			holder.avatar = (ImageView) convertView.findViewById(R.id.head_image_view);
            holder.name = (TextView) convertView.findViewById(R.id.name_text_view);
			convertView.setTag(holder);
		} else {
            holder = (GroupViewHolder) convertView.getTag();
		}

		MsgGroupBean group = groups.get(position);
		// A null group, or a group without a MsgGroup, leaves the row's views unchanged.
		if (null != group && group.getMsgGroup() != null) {
			// If the avatar is empty, any pending load is cancelled and the image is cleared,
			// so a recycled row does not keep the previous group's avatar.
			if (!TextUtils.isEmpty(group.getMsgGroup().getGroupAvatar())) {
				imageLoader.displayImage(group.getMsgGroup().getGroupAvatar(), holder.avatar,
                        ImageDisplayOptionEnum.ROUND_MICRO_KIND.getImageOption());

			} else {
				imageLoader.cancelDisplayTask(holder.avatar);
				holder.avatar.setImageDrawable(null);
			}
            // The name is set whether or not an avatar was loaded.
            holder.name.setText(group.getMsgGroup().getGroupName());
		}
		return convertView;
	}

	class GroupViewHolder {
		public ImageView avatar;
		public TextView name;
	}

}
