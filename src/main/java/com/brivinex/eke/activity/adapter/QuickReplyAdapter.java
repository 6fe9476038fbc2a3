/*
 * Shows quick replies in a list, one row per QuickReply, with its content converted into a
 * spannable with emoji by EmojiManager.
 */
package com.brivinex.eke.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brivinex.eke.activity.common.util.EmojiManager;
import com.brivinex.eke.activity.model.vo.QuickReply;
import com.cyvemex.activity.R;

import java.util.List;

public class QuickReplyAdapter extends BaseAdapter {

    private Context context;
    private List<QuickReply> replies;
    private LayoutInflater inflater;

    public QuickReplyAdapter(Context context, List<QuickReply> replies) {
        this.context = context;
        this.replies = replies;
        inflater = LayoutInflater.from(this.context);
    }

    @Override
    public int getCount() {
        return replies != null ? replies.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // Bounds-checked: a null list or an out-of-range position gives null.
        return (replies != null && position >= 0 && position < replies.size()) ? replies.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Read without a range check, relying on the ListView to request only positions below
        // getCount.
        QuickReply reply = replies.get(position);
        // A new row is inflated on every call and convertView is not reused, so no ViewHolder is
        // needed.
        convertView = inflater.inflate(R.layout.item_quick_reply, parent, false);
        TextView txtView = (TextView) convertView.findViewById(R.id.content_text_view);
        txtView.setText(EmojiManager.toEmojiSpannable(context, reply.getContent()));

        return convertView;
    }

}
