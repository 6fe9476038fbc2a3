/*
 * Inflates and binds the text view for notices of type 1, turning their content into a span string
 * that LinkSpanner can make clickable. createView returns a view only for type 1, and bindView
 * attaches the click and long-click listeners and passes the built spannable to
 * LinkSpanner.linkify with the span listeners. All four listeners are fields read at bind time, so
 * they must be set before a row is bound for that row to use them.
 */
package com.brivinex.eke.activity.adapter;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.brivinex.eke.activity.common.util.LinkSpanner;
import com.brivinex.eke.activity.model.vo.NoticeBean;
import com.brivinex.eke.activity.view.widget.ClickableLinkSpan;
import com.brivinex.eke.activity.view.widget.NoticeViewFactory;
import com.cyvemex.activity.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BlackNoticeAdapter extends NoticeViewFactory {

    private Context context;

    private View.OnClickListener clickListener;
    private View.OnLongClickListener longClickListener;
    private ClickableLinkSpan.SpanClickListener spanClickListener;
    private ClickableLinkSpan.SpanTouchListener spanTouchListener;

    public BlackNoticeAdapter(Context context) {
        this.context = context;
    }

    @Override
    public View createView(NoticeBean item) {
        // Every type other than 1 gets no view; the caller receives null.
        if(item.getType() != 1){
            return null;
        }

        return LayoutInflater.from(context).inflate(R.layout.item_chat_notice_black_text_view, null);
    }

    @Override
    public void bindView(View convertView, NoticeBean item) {
        TextView contentTxt = (TextView) convertView.findViewById(R.id.content_text_view);
        contentTxt.setOnClickListener(clickListener);
        contentTxt.setOnLongClickListener(longClickListener);
        // A setter called after this point affects only rows bound later.
        LinkSpanner.linkify(contentTxt, buildContent(item), spanClickListener, spanTouchListener);
    }

    private SpannableString buildContent(NoticeBean notice){
        // Null or empty content yields null rather than an empty spannable, and linkify receives
        // that null.
        if(notice == null || notice.getContent() == null || notice.getContent().length() == 0)
            return null;

        SpannableString spannable = new SpannableString(notice.getContent());
        applyHashtagSpans(notice.getContent(), spannable);
        applyKeywordSpans(notice.getContent(), spannable);
        return spannable;
    }

    private Spannable applyHashtagSpans(String content, Spannable spannable){
        // Matches a hash, any run of non-hash characters, then the next hash. For "a #x# b #y#" it
        // finds "#x#" at 2..5 and "#y#" at 8..11. With an odd number of hashes, the last one stays
        // unlinked.
        String regex = "#([^#]*)#";
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(content);
        while (matcher.find()) {
            String hashtag = matcher.group();
            // The match bounds index content, and they line up with spannable because it was built
            // from the same string.
            LinkSpanner.setLinkSpan(context,spannable,matcher.start(),matcher.end(),hashtag,spanClickListener,spanTouchListener);
        }
        return spannable;
    }

    private Spannable applyKeywordSpans(String content, Spannable spannable){
        String[] keywords = new String[]{};
        // Each keyword is compiled as a regular expression, so regex characters inside a keyword
        // would change what it matches.
        for(String keyword : keywords){
            Pattern pattern = Pattern.compile(keyword);
            Matcher matcher = pattern.matcher(content);
            while (matcher.find()) {
                String hashtag = matcher.group();
                LinkSpanner.setLinkSpan(context,spannable,matcher.start(),matcher.end(),hashtag,spanClickListener,spanTouchListener);
            }
        }

        return spannable;
    }

    public void setClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void setLongClickListener(View.OnLongClickListener longClickListener) {
        this.longClickListener = longClickListener;
    }

    public void setSpanClickListener(ClickableLinkSpan.SpanClickListener spanClickListener) {
        this.spanClickListener = spanClickListener;
    }

    public void setSpanTouchListener(ClickableLinkSpan.SpanTouchListener spanTouchListener) {
        this.spanTouchListener = spanTouchListener;
    }
}
