/*
 * Inflates and binds notice rows of two types: type 1 uses the group notice layout and also shows
 * the notice's extra text in a date view, type 2 uses the plain text layout, and any other type
 * gets a null view. bindView attaches the shared click and long-click listeners to the content
 * view and passes the content to LinkSpanner.linkify as a spannable, together with the span
 * listeners. The listeners are fields set through the setters and read each time a row is bound.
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

public class ChatNoticeAdapter extends NoticeViewFactory {

    private Context context;

    private View.OnClickListener clickListener;
    private View.OnLongClickListener longClickListener;
    private ClickableLinkSpan.SpanClickListener spanClickListener;
    private ClickableLinkSpan.SpanTouchListener spanTouchListener;

    public ChatNoticeAdapter(Context context) {
        this.context = context;
    }

    @Override
    public View createView(NoticeBean item) {
        View convertView = null;
        // The type is checked again in bindView, so the layout chosen here must match the one
        // bindView expects for the same item.
        if(item.getType() == 1){
            convertView = LayoutInflater.from(context).inflate(R.layout.item_chat_group_notice_view, null);
        }else if(item.getType() == 2){
            convertView = LayoutInflater.from(context).inflate(R.layout.item_chat_notice_text_view, null);
        }
        return convertView;
    }

    @Override
    public void bindView(View convertView, NoticeBean item) {
        TextView contentTxt = (TextView) convertView.findViewById(R.id.content_text_view);
        contentTxt.setOnClickListener(clickListener);
        contentTxt.setOnLongClickListener(longClickListener);

        LinkSpanner.linkify(contentTxt, buildContent(item), spanClickListener, spanTouchListener);
        // Only the type 1 group layout is expected to hold date_text_view; it is made visible and
        // filled with getExtra.
        if(item.getType() == 1){
            TextView dateTxt = (TextView) convertView.findViewById(R.id.date_text_view);
            dateTxt.setVisibility(View.VISIBLE);
            dateTxt.setText(item.getExtra());
        }

    }

    private SpannableString buildContent(NoticeBean notice){
        // Null or empty content yields null instead of a spannable.
        if(notice == null || notice.getContent() == null || notice.getContent().length() == 0)
            return null;

        return new SpannableString(notice.getContent());
    }

    private Spannable applyHashtagSpans(String content, Spannable spannable){
        // The pattern is a hash, non-hash characters, then a hash; in "#ab# c" it links "#ab#"
        // over 0..4, and "##" matches with empty inner text.
        String regex = "#([^#]*)#";
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(content);
        while (matcher.find()) {
            String hashtag = matcher.group();
            LinkSpanner.setLinkSpan(context,spannable,matcher.start(),matcher.end(),hashtag,spanClickListener,spanTouchListener);
        }
        return spannable;
    }

    private Spannable applyKeywordSpans(String content, Spannable spannable){
        // Each keyword is compiled as a regex, and every occurrence in content gets its own link
        // span; a keyword that appears twice gets two spans.
        String[] keywords = new String[]{"立即抢单","立即抢答"};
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
