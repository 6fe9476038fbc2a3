/*
 * Shows customers from a list of CustomerBean, each with a round avatar, a display name and a
 * delete icon. An entry whose relateId is -100 gets a fixed image with an empty name and a hidden
 * delete icon. Taps on the delete icon pass the row position to OnAvatarDeleteListener. The
 * adapter does not remove the item, so the listener must change the list and refresh the adapter.
 */
package com.brivinex.eke.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivinex.eke.activity.common.image.ImageDisplayOptionEnum;
import com.brivinex.eke.activity.common.util.CommonUtils;
import com.brivinex.eke.activity.db.dao.CustomerBean;
import com.brivinex.eke.activity.model.vo.CustomerVo;
import com.brivinex.eke.activity.view.widget.CircleImageView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.cyvemex.activity.R;

import java.util.List;

public class SimpleCustomerAdapter extends BaseAdapter {
	
	private LayoutInflater inflater;
	private ImageLoader imageLoader;
	private List<CustomerBean> customers;
	/**
	 * Avatar thumbnail size in pixels, taken from the avatar_m_width dimension in the constructor.
	 */
	private int avatarSize;
	
	public SimpleCustomerAdapter(Context context, List<CustomerBean> customers){
		this.inflater = LayoutInflater.from(context);
		this.avatarSize = CommonUtils.dimenPixels(context, R.dimen.avatar_m_width);
		this.customers = customers;
		
		// Uses the shared ImageLoader singleton, which must be initialised before the first row is
		// bound.
		this.imageLoader = ImageLoader.getInstance();
	}

	@Override
	public int getCount() {
		return customers.size();
	}

	@Override
	public Object getItem(int position) {
		return getCustomer(position);
	}
	
	public CustomerBean getCustomer(int position){
		return customers.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		CustomerViewHolder viewHolder;
		if (convertView != null) {
			viewHolder = (CustomerViewHolder) convertView.getTag();
		} else {
			viewHolder = new CustomerViewHolder();
			convertView = inflater.inflate(R.layout.simple_customer_list_item, null);
			viewHolder.avatar = (CircleImageView) convertView.findViewById(R.id.head_image_view);
			viewHolder.name = (TextView) convertView.findViewById(R.id.name_text_view);
			viewHolder.deleteIcon = (ImageView) convertView.findViewById(R.id.delete_image_view);
			
			convertView.setTag(viewHolder);
		}
		
		CustomerBean customerBean = customers.get(position);
		// Nothing is bound for a null bean or for a bean without customer detail.
		if(customerBean != null && customerBean.getCustomerVo() != null){
			CustomerVo customerVo = customerBean.getCustomerVo();
			//-100 是新建客户入口，不显示名称和删除图标
			if(customerVo.getRelateId() != null && customerVo.getRelateId() == -100){
				viewHolder.name.setText("");
				imageLoader.displayImage("drawable://2130837973",
						viewHolder.avatar, ImageDisplayOptionEnum.AVATAR_L.getImageOption());
				viewHolder.deleteIcon.setVisibility(View.GONE);
			}else{
				String display = CommonUtils.getCustomerDisplayName(customerBean.getCustomerVo());
				viewHolder.name.setText(display);
				// The avatar URL is converted to a JPG thumbnail at avatarSize before loading,
				// with the large avatar display options.
				imageLoader.displayImage(CommonUtils.toJpgThumbnailUrl(customerVo.getAvatar(), avatarSize), viewHolder.avatar, ImageDisplayOptionEnum.AVATAR_L.getImageOption());
				viewHolder.deleteIcon.setVisibility(View.VISIBLE);
				
				// The listener is read at click time, so it may be set after binding, and with
				// none set the tap does nothing.
				viewHolder.deleteIcon.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						if(listener != null){
							listener.onDelete(position);
						}
					}
				});
				
			}
		}
		
		return convertView;
	}
	
	class CustomerViewHolder {
		CircleImageView avatar;
		TextView name;
		ImageView deleteIcon;
	}
	
	private OnAvatarDeleteListener listener;
	
	public void setListener(OnAvatarDeleteListener listener){
		this.listener = listener;
	}
	
	public interface OnAvatarDeleteListener{
		void onDelete(int position);
	}
}
