/*
 * Lists share-centre entries, each with an icon, a description and an unread badge. The badge
 * comes from per-user flags in preferences. The activity action reads one flag key, the coupon
 * action reads another, and every other action hides the badge. The user id given at construction
 * selects whose flags are read. The flags are read again on each getView call, so a list refresh
 * picks up changes.
 */
package com.brivinex.eke.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivinex.eke.activity.common.Enum.ShareActionEnum;
import com.brivinex.eke.activity.model.vo.ShareItem;
import com.cyvemex.activity.R;
import com.fennonix.lib.manager.common.utils.PreferenceUtils;

import java.util.List;

public class ShareCentreAdapter extends BaseAdapter {

	private List<ShareItem> items;
	private LayoutInflater inflater;
	private Context context;
	private long userId;

	public ShareCentreAdapter(Context context, List<ShareItem> items, long userId) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.items = items;
		this.userId = userId;
	}

	@Override
	public int getCount() {
		return items != null ? items.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return getItemAt(position);
	}

	public ShareItem getItemAt(int position) {
		// Null for a null list or an out-of-range position.
		return items != null && position >= 0 && position < items.size() ? items.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the row id.
		return position;
	}

	class ShareItemViewHolder {
		public ImageView iconImage;
		private TextView titleText;
		private ImageView unreadImage;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ShareItemViewHolder holder;

		if (convertView == null) {
			holder = new ShareItemViewHolder();
			// Inflated with no parent, so layout params on the XML root are ignored.
			convertView = inflater.inflate(R.layout.item_share_centre, null);
			holder.iconImage = (ImageView) convertView.findViewById(R.id.image_view);
			holder.titleText = (TextView) convertView.findViewById(R.id.title_text_view);
			holder.unreadImage = (ImageView) convertView.findViewById(R.id.unread_image_view);
			convertView.setTag(holder);
		} else {
			holder = (ShareItemViewHolder) convertView.getTag();
		}
		// Indexes directly; getCount keeps positions in range when the list is non-null.
		ShareItem item = items.get(position);
		if (item != null) {
			holder.iconImage.setImageResource(item.getIcon());
			holder.titleText.setText(item.getDesc());
			// Starts false so that rows whose action is neither of the two below hide the badge,
			// including recycled rows.
			boolean isUnread = false;
			if (item.getAction() == ShareActionEnum.SHARE_ACTIVITY)
				isUnread = PreferenceUtils.getUserFlag(context, 
						"new_activity_index", userId);
			else if (item.getAction() == ShareActionEnum.SHARE_COUPON)
				isUnread = PreferenceUtils.getUserFlag(context, 
						"new_coupon_index", userId);
			if (isUnread) {
				holder.unreadImage.setVisibility(View.VISIBLE);
			}else{
				holder.unreadImage.setVisibility(View.GONE);
			}
		}

		return convertView;
	}

}
