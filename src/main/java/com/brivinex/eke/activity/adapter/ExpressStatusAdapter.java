/*
 * Shows a list of status entries as a timeline, choosing each row's layout by its position and
 * turning digit sequences matched by phonePattern into clickable spans. The adapter is the span
 * listener for every link and forwards clicks to the one listener set through setListener; with
 * none set, clicks are dropped.
 */
package com.brivinex.eke.activity.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brivinex.eke.activity.model.vo.ExpressStatusBean;
import com.brivinex.eke.activity.view.widget.ClickableLinkSpan;
import com.cyvemex.activity.R;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ExpressStatusAdapter extends BaseAdapter implements ClickableLinkSpan.SpanClickListener {
    private Context context;
    private LayoutInflater inflater;
    private List<ExpressStatusBean> statuses;
    private Pattern phonePattern;
    private ClickableLinkSpan.SpanClickListener listener;

    public ExpressStatusAdapter(Context context, List<ExpressStatusBean> data) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.statuses = data;
        // The alternatives are 11 digits; 7 or 8 digits; a 3- or 4-digit prefix, a hyphen and 7 or
        // 8 digits; that same form with a further hyphen and 1 to 4 digits; or 7 or 8 digits, a
        // hyphen and 1 to 4 digits. The first alternative that fits wins, not the longest.
        phonePattern = Pattern.compile("((\\d{11})|(\\d{7,8})|((\\d{4}|\\d{3})-(\\d{7,8}))|((\\d{4}|\\d{3})-(\\d{7,8})-(\\d{4}|\\d{3}|\\d{2}|\\d{1}))|((\\d{7,8})-(\\d{4}|\\d{3}|\\d{2}|\\d{1})))");
    }

    @Override
    public int getCount() {
        return statuses != null ? statuses.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return getStatus(position);
    }

    public ExpressStatusBean getStatus(int position) {
        // The bounds and null checks make out-of-range positions return null instead of throwing.
        if (statuses != null && position >= 0 && position < statuses.size()) {
            return statuses.get(position);
        }

        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ExpressViewHolder holder = new ExpressViewHolder();
        int count = getCount();

        // With 3 items, row 0 uses the current layout, row 1 normal and row 2 last; a single item
        // uses start instead.
        if (count == 1) {
            // A new row is inflated on every call, so convertView is never reused and each call
            // builds a fresh holder.
            convertView = inflater.inflate(R.layout.item_express_status_start, null);
        } else if (position == 0) {
            convertView = inflater.inflate(R.layout.item_express_status_current, null);
        } else if (position > 0 && position < (count - 1)) {
            convertView = inflater.inflate(R.layout.item_express_status_normal, null);
        } else if (position == (count - 1)) {
            convertView = inflater.inflate(R.layout.item_express_status_last, null);
        }

        holder.contentView = (TextView) convertView.findViewById(R.id.content_text_view);
        holder.timeView = (TextView) convertView.findViewById(R.id.time_text_view);

        ExpressStatusBean status = statuses.get(position);
        if (status != null) {
            SpannableString content = linkify(status.getContext());
            holder.contentView.setText(content);
            // Spans receive clicks only when the TextView uses LinkMovementMethod.
            holder.contentView.setMovementMethod(LinkMovementMethod.getInstance());
            holder.timeView.setText(status.getTime());
        }

        return convertView;
    }

    class ExpressViewHolder {
        public TextView contentView;
        public TextView timeView;
    }

    private SpannableString linkify(String text) {
        Matcher matcher = phonePattern.matcher(text);
        SpannableString spannable = new SpannableString(text);
        while (matcher.find()) {
            String key = matcher.group();
            int ind = text.indexOf(key);
            int end = key.length() + ind;

            // The matched text becomes the span's tag, and onLinkClick reports that tag.
            ClickableLinkSpan span = new ClickableLinkSpan(context, key, Color.rgb(0xF4, 0x43, 0x36));
            span.setSpanClickListener(this);
            spannable.setSpan(span, ind, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spannable;
    }

    @Override
    public void onLinkClick(View widget, String tag) {
        if (listener != null) {
            listener.onLinkClick(widget, tag);
        }
    }

    public void setListener(ClickableLinkSpan.SpanClickListener listener) {
        this.listener = listener;
    }
}
