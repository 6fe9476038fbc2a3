/*
 * Lists preset phrases in the quick-reply row layout, converting each phrase's text into a
 * spannable with emoji through EmojiManager.
 */
package com.brivinex.eke.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brivinex.eke.activity.common.util.EmojiManager;
import com.brivinex.eke.activity.model.vo.PresetPhrase;
import com.cyvemex.activity.R;

import java.util.List;

public class PresetPhraseAdapter extends BaseAdapter {

    private Context context;
    private List<PresetPhrase> phrases;
    private LayoutInflater inflater;

    public PresetPhraseAdapter(Context context, List<PresetPhrase> phrases) {
        this.context = context;
        this.phrases = phrases;
        inflater = LayoutInflater.from(this.context);
    }

    @Override
    public int getCount() {
        return phrases != null ? phrases.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // Bounds-checked: a null list or an out-of-range position gives null.
        return (phrases != null && position >= 0 && position < phrases.size()) ? phrases.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Read without a range check, relying on the ListView to request only positions below
        // getCount.
        PresetPhrase phrase = phrases.get(position);
        // A new row is inflated on every call and convertView is not reused, so no ViewHolder is
        // needed.
        convertView = inflater.inflate(R.layout.item_quick_reply, parent, false);
        TextView txtView = (TextView) convertView.findViewById(R.id.content_text_view);
        txtView.setText(EmojiManager.toEmojiSpannable(context, phrase.getPhrase()));

        return convertView;
    }

}
