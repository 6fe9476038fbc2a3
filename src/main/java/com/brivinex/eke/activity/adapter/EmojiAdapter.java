/*
 * Feeds a grid of emoji cells from a ChatEmoji list, reusing recycled cells through an EmojiHolder
 * kept in the view tag. Each cell is drawn in one of three ways: the delete icon, a blank cell for
 * an emoji with no character, or a normal emoji whose ChatEmoji is also attached to the image
 * view's tag.
 */
package com.brivinex.eke.activity.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.brivinex.eke.activity.common.emoji.ChatEmoji;
import com.cyvemex.activity.R;

import java.util.List;

public class EmojiAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	
	private List<ChatEmoji> emojis;
	
	/**
	 * Taken once from the list size in the constructor, so items added to or removed from the list
	 * later don't change getCount.
	 */
	private int count = 0;

	public EmojiAdapter(Context context, List<ChatEmoji> emojis) {
		this.inflater = LayoutInflater.from(context);
		this.emojis = emojis;
		count = emojis.size();
	}

	@Override
	public int getCount() {
		return count;
	}

	@Override
	public Object getItem(int arg0) {
		return emojis.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup arg2) {
		EmojiHolder holder;
		ChatEmoji emoji = emojis.get(position);
		if (convertView == null) {
			holder = new EmojiHolder();
			convertView = inflater.inflate(R.layout.item_face, null);
			holder.icon = (ImageView) convertView
					.findViewById(R.id.item_iv_face);
			convertView.setTag(holder);
		} else {
			holder = (EmojiHolder) convertView.getTag();
		}

		// The delete cell is recognised by its drawable id rather than its character, so it is
		// tested before the empty-character case.
		if (emoji.getId() == R.drawable.face_del_icon) {
			convertView.setBackgroundDrawable(null);
			holder.icon.setImageResource(emoji.getId());
		} else if (TextUtils.isEmpty(emoji.getCharacter())) {
			convertView.setBackgroundDrawable(null);
			holder.icon.setImageDrawable(null);
		} else {
			holder.icon.setTag(emoji);
			holder.icon.setImageResource(emoji.getId());
		}
		return convertView;
	}

	class EmojiHolder {
		public ImageView icon;
	}
}
