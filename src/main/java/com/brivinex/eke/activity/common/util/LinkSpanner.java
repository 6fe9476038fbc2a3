/*
 * Turns web addresses and phone numbers in a TextView's text into ClickableLinkSpan links that
 * share one color and one pair of click and touch listeners. linkify lets the TextView's own
 * auto-link pass find the targets as URLSpans. It then records their ranges, strips those spans,
 * resolves overlaps with sortAndRemoveOverlaps, and lays a ClickableLinkSpan over each remaining
 * range through setLinkSpan. createColorSpan stands apart and only colors one range of a new
 * string.
 */
package com.brivinex.eke.activity.common.util;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.URLSpan;
import android.text.util.Linkify;
import android.widget.TextView;

import com.brivinex.eke.activity.view.widget.ClickableLinkSpan;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * <p/>
 * <Pre>
 * 主要处理生成链接文本。
 * <pre/>
 */
public class LinkSpanner {
    /**
     * Holds one link target and its character range, start inclusive and end exclusive, as read
     * from getSpanStart and getSpanEnd.
     */
    static class LinkSpan {
        String url;
        int start;
        int end;
    }

    /**
     * 自动添加Links
     */
    public static void linkify(TextView tv, Spannable str,
                               ClickableLinkSpan.SpanClickListener clickListener, ClickableLinkSpan.SpanTouchListener spanTouchListener) {
        // With this mask set, the next setText runs Linkify over the text, so the text read back
        // carries URLSpans for the web and phone matches.
        tv.setAutoLinkMask(Linkify.WEB_URLS | Linkify.PHONE_NUMBERS);
        tv.setText(str);
        CharSequence text = tv.getText();
        // Nothing is relinked unless the TextView hands back Spannable text.
        if (text instanceof Spannable) {
            Spannable s = (Spannable) text;
            ArrayList<LinkSpan> links = new ArrayList<LinkSpan>();
            URLSpan[] old = s.getSpans(0, s.length(), URLSpan.class);
            for (URLSpan span : old) {
                LinkSpan link = new LinkSpan();
                link.url = span.getURL();
                link.start = s.getSpanStart(span);
                link.end = s.getSpanEnd(span);
                links.add(link);
            }
            for (int i = old.length - 1; i >= 0; i--) {
                s.removeSpan(old[i]);
            }
            /*
             * Now iterate over the list of clickable positions, and set
             * the spans for the links
             */
            sortAndRemoveOverlaps(links);
            for (LinkSpan link : links) {
                setLinkSpan(tv.getContext(), s, link.start, link.end, link.url, clickListener, spanTouchListener);
            }
            // The mask goes back to 0 before the second setText, so the TextView does not run
            // Linkify again over the relinked text.
            tv.setAutoLinkMask(0);
            tv.setText(s);
        }
    }

    /**
     * Wraps html in a new SpannableString and colors the range from start to end. The range must
     * lie inside the string or setSpan throws. Text inserted later at either edge stays uncolored
     * because the span is exclusive at both ends.
     */
    public static SpannableString createColorSpan(String html, int start, int end, int color) {
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(color);
        SpannableString spannableString = new SpannableString(html);
        spannableString.setSpan(colorSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;
    }

    public static void setLinkSpan(Context context, Spannable s, int start, int end, String url,
                                    ClickableLinkSpan.SpanClickListener clickListener, ClickableLinkSpan.SpanTouchListener spanTouchListener) {
        // Every link gets the same fixed color, and because the span is exclusive at both ends,
        // typing at a link's edges does not extend it.
        ClickableLinkSpan span = new ClickableLinkSpan(context, url, Color.rgb(244, 67, 54));
        span.setClickListener(clickListener);
        span.setTouchListener(spanTouchListener);
        s.setSpan(span, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    /**
     * Sorts the links by their start position (longer first on equal start),
     * and removes overlapping links, keeping the longer one
     */
    private static void sortAndRemoveOverlaps(ArrayList<LinkSpan> links) {
        // After sorting, links run by start, and on an equal start the longer one comes first,
        // e.g. [2,9) before [2,5).
        Collections.sort(links, new Comparator() {
            public final int compare(Object a, Object b) {
                return compareLinks(((LinkSpan) a), ((LinkSpan) b));
            }

            public final int compareLinks(LinkSpan a, LinkSpan b) {
                if (a.start < b.start) {
                    return -1;
                }
                if (a.start > b.start) {
                    return 1;
                }
                if (a.end < b.end) {
                    return 1;
                }
                if (a.end > b.end) {
                    return -1;
                }
                return 0;
            }
        });
        int len = links.size();
        int i = 0;
        // Only neighbours are compared. After a removal, i stays in place so the survivor is
        // checked against the next link, and len tracks the shrinking list. Example: [0,10) and
        // [4,8) drop [4,8) as nested, and [0,5) and [3,10) drop [0,5) as shorter. Two overlapping
        // links of equal length both stay, and i moves on.
        while (i < len - 1) {
            LinkSpan a = links.get(i);
            LinkSpan b = links.get(i + 1);
            int remove = -1;
            if ((a.start <= b.start) && (a.end > b.start)) {
                if (b.end <= a.end) {
                    remove = i + 1;
                } else if ((a.end - a.start) > (b.end - b.start)) {
                    remove = i + 1;
                } else if ((a.end - a.start) < (b.end - b.start)) {
                    remove = i;
                }
                if (remove != -1) {
                    links.remove(remove);
                    len--;
                    continue;
                }
            }
            i++;
        }
    }
}
