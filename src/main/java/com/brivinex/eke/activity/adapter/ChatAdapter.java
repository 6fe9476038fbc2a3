/*
 * Turns a list of parsed chat messages into ListView rows. Each message gets a right-hand or
 * left-hand layout, and the row is filled with a time header, avatar, sender name, content and
 * send status. getView binds the shared parts and hands the message body to bindContent.
 * bindContent maps each content type to a text, an image or both, plus one click action. Every
 * user action is forwarded to the single OnChatItemListener, which is read at tap time and so can
 * be set or replaced whenever needed. highlightPosition marks one row with a grey background.
 */
package com.brivinex.eke.activity.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.brivinex.eke.activity.app.GuideAppLike;
import com.brivinex.eke.activity.common.chat.Model.ChatAudio;
import com.brivinex.eke.activity.common.chat.Model.ChatCoupon;
import com.brivinex.eke.activity.common.chat.Model.ChatDesign;
import com.brivinex.eke.activity.common.chat.Model.ChatGoods;
import com.brivinex.eke.activity.common.chat.Model.ChatGrabConsult;
import com.brivinex.eke.activity.common.chat.Model.ChatGrabOrder;
import com.brivinex.eke.activity.common.chat.Model.ChatGrabOrderInfo;
import com.brivinex.eke.activity.common.chat.Model.ChatImage;
import com.brivinex.eke.activity.common.chat.Model.ChatImageText;
import com.brivinex.eke.activity.common.chat.Model.ChatLog;
import com.brivinex.eke.activity.common.chat.Model.ChatNotice;
import com.brivinex.eke.activity.common.chat.Model.ChatOrder;
import com.brivinex.eke.activity.common.chat.Model.ChatParsed;
import com.brivinex.eke.activity.common.chat.Model.ChatPerformance;
import com.brivinex.eke.activity.common.chat.Model.ChatText;
import com.brivinex.eke.activity.common.image.ImageDisplayOptionEnum;
import com.brivinex.eke.activity.common.util.AudioPlayer;
import com.brivinex.eke.activity.common.util.EmojiManager;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.cyvemex.activity.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 聊天消息列表。自己（导购）发出的消息显示在右侧，其余显示在左侧。
 * 文本显示表情，图片显示缩略图，语音可点击播放，商品/晒图/图文等显示标题与图片并把点击交给监听器。
 * status：0 已发送，1 发送失败（显示重发按钮），2 发送中，3 上传中。
 */
public class ChatAdapter extends BaseAdapter {

    /**
     * These view type ids are returned by getItemViewType, so ListView only recycles a row into a
     * message from the same side; this matches the layout inflated in getView.
     */
    private static final int VIEW_TYPE_LEFT = 0;
    private static final int VIEW_TYPE_RIGHT = 1;
    /** 相邻两条消息间隔超过 5 分钟时显示时间 */
    private static final long TIME_GAP = 5 * 60 * 1000L;

    private final Context context;
    private final GuideAppLike app;
    private final List<ChatParsed> items;
    private final LayoutInflater inflater;
    private final ImageLoader imageLoader;
    /** 列表最多保留的条数 */
    private final int maxCount;
    private final AudioPlayer audioPlayer;
    /**
     * salesAvatar is the avatar URL shown for the user's own messages, and salesId is the id that
     * isSelf compares against a message's sender.
     */
    private final String salesAvatar;
    private final long salesId;

    /**
     * The row drawn with a grey background; -1 matches no row. It is changed only through
     * setHighlightPosition.
     */
    private int highlightPosition = -1;
    private OnChatItemListener onChatItemListener;

    /**
     * One shared formatter for the time header, giving month-day and 24-hour time.
     */
    private final SimpleDateFormat timeFormat = new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA);

    public ChatAdapter(Context context, GuideAppLike app, List<ChatParsed> items, int maxCount,
                       AudioPlayer audioPlayer, String salesAvatar, long salesId) {
        this.context = context;
        this.app = app;
        this.items = items;
        this.maxCount = maxCount;
        this.audioPlayer = audioPlayer;
        this.salesAvatar = salesAvatar;
        this.salesId = salesId;
        this.inflater = LayoutInflater.from(context);
        this.imageLoader = ImageLoader.getInstance();
    }

    /**
     * Redraws the whole list so the old highlighted row loses its grey background and the new one
     * gains it.
     */
    public void setHighlightPosition(int highlightPosition) {
        this.highlightPosition = highlightPosition;
        notifyDataSetChanged();
    }

    public void setOnChatItemListener(OnChatItemListener onChatItemListener) {
        this.onChatItemListener = onChatItemListener;
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    /**
     * Must agree with the layout choice in getView, or a recycled row from the other side would
     * arrive with the wrong layout.
     */
    @Override
    public int getItemViewType(int position) {
        return isSelf(items.get(position)) ? VIEW_TYPE_RIGHT : VIEW_TYPE_LEFT;
    }

    /**
     * A message counts as the user's own only when its sender role is 2 and its sender id equals
     * salesId. Any other message, including one from the same id under another role, goes on the
     * left.
     */
    private boolean isSelf(ChatParsed item) {
        return item.getFromRole() == 2 && item.getFrom() == salesId;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ChatParsed item = items.get(position);
        final boolean self = isSelf(item);
        ChatHolder holder;
        // The holder caches view lookups on the row's tag. Reuse works because convertView only
        // comes from rows of the same view type.
        if (convertView == null) {
            convertView = inflater.inflate(self ? R.layout.item_chat_right_view : R.layout.item_chat_left_view,
                    parent, false);
            holder = new ChatHolder();
            holder.timeText = (TextView) convertView.findViewById(R.id.time_text_view);
            holder.avatarImage = (ImageView) convertView.findViewById(R.id.avatar_image_view);
            holder.nameText = (TextView) convertView.findViewById(R.id.name_text_view);
            holder.contentLayout = convertView.findViewById(R.id.content_layout);
            holder.contentText = (TextView) convertView.findViewById(R.id.content_text_view);
            holder.contentImage = (ImageView) convertView.findViewById(R.id.content_image_view);
            holder.progressBar = (ProgressBar) convertView.findViewById(R.id.progress_bar);
            holder.statusImage = (ImageView) convertView.findViewById(R.id.status_image_view);
            holder.progressText = (TextView) convertView.findViewById(R.id.progress_text_view);
            convertView.setTag(holder);
        } else {
            holder = (ChatHolder) convertView.getTag();
        }

        // 时间
        long time = item.getCreateTime() > 0 ? item.getCreateTime() : item.getSendTime();
        // The time header shows for the first row and whenever this message is more than five
        // minutes from the one above. The time is createTime, falling back to sendTime when
        // createTime is not positive. Example: a previous message at 10:00:00 and this one at
        // 10:06:00 give a gap of 360000 ms, above the 300000 ms TIME_GAP, so the header shows; at
        // 10:04:00 the header is hidden. Math.abs makes out-of-order times count the same way.
        if (position == 0 || Math.abs(time - timeOf(items.get(position - 1))) > TIME_GAP) {
            holder.timeText.setVisibility(View.VISIBLE);
            holder.timeText.setText(timeFormat.format(new Date(time)));
        } else {
            holder.timeText.setVisibility(View.GONE);
        }

        // 头像与名字
        String avatar = self ? salesAvatar : item.getAvatar();
        // Own messages use salesAvatar rather than the message's own avatar field.
        imageLoader.displayImage(avatar, holder.avatarImage, ImageDisplayOptionEnum.AVATAR_M.getImageOption());
        // Listeners are set again on every bind because rows are recycled, and each closure
        // captures this position's item and side.
        holder.avatarImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onChatItemListener != null) {
                    if (self) {
                        onChatItemListener.onSalesAvatarClick();
                    } else {
                        onChatItemListener.onUserAvatarClick(item.getFrom());
                    }
                }
            }
        });
        // nameText, progressBar, progressText and statusImage are null-checked, so a layout
        // without them still binds. The name shows only for messages on the left and only when it
        // is non-empty.
        if (holder.nameText != null) {
            if (!self && !TextUtils.isEmpty(item.getName())) {
                holder.nameText.setVisibility(View.VISIBLE);
                holder.nameText.setText(item.getName());
            } else {
                holder.nameText.setVisibility(View.GONE);
            }
        }

        bindContent(holder, item, position);

        // 发送状态
        if (holder.progressBar != null) {
            // Status 2 (sending) and status 3 (uploading) show the spinner.
            holder.progressBar.setVisibility(item.getStatus() == 2 || item.getStatus() == 3 ? View.VISIBLE : View.GONE);
        }
        // The progress text is hidden for every status except 3; for status 3 its visibility is
        // left unchanged.
        if (holder.progressText != null && item.getStatus() != 3) {
            holder.progressText.setVisibility(View.GONE);
        }
        if (holder.statusImage != null) {
            // Only status 1 (failed) shows the resend icon, and tapping it hands the whole message
            // back to the listener.
            holder.statusImage.setVisibility(item.getStatus() == 1 ? View.VISIBLE : View.GONE);
            holder.statusImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onChatItemListener != null) {
                        onChatItemListener.onResendClick(item);
                    }
                }
            });
        }

        // Returning true consumes the long press, so the content's ordinary click does not also
        // fire.
        holder.contentLayout.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (onChatItemListener != null) {
                    onChatItemListener.onItemLongClick(position, item);
                }
                return true;
            }
        });
        // Taps on the row outside the content area and the avatar fall through to this listener.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onChatItemListener != null) {
                    onChatItemListener.onEmptyAreaClick();
                }
            }
        });

        convertView.setBackgroundResource(position == highlightPosition ? R.color.grey : android.R.color.transparent);
        return convertView;
    }

    /**
     * Uses the same rule as getView (createTime when positive, otherwise sendTime) to get the
     * previous row's time.
     */
    private long timeOf(ChatParsed item) {
        return item.getCreateTime() > 0 ? item.getCreateTime() : item.getSendTime();
    }

    /**
     * Fills the content text and image from the message's contentType and content object, then
     * installs one click action on the content area. Each case checks the object's class first, so
     * a type whose object does not match leaves text, image and action unset.
     */
    private void bindContent(ChatHolder holder, final ChatParsed item, final int position) {
        Object object = item.getContentObject();
        String text = null;
        String imageUrl = null;
        View.OnClickListener clickListener = null;

        switch (item.getContentType()) {
            // Plain text is the only type whose text is run through EmojiManager below; a tap
            // passes the raw text to onTextClick.
            case 0:
                if (object instanceof ChatText) {
                    final ChatText chatText = (ChatText) object;
                    text = chatText.getContent();
                    clickListener = new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (onChatItemListener != null) {
                                onChatItemListener.onTextClick(chatText.getContent());
                            }
                        }
                    };
                }
                break;
            // An image message has no text, only the thumbnail; a tap opens the list of all image
            // messages.
            case 1:
                if (object instanceof ChatImage) {
                    imageUrl = ((ChatImage) object).getUrl();
                    clickListener = new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            openImages(item);
                        }
                    };
                }
                break;
            // A voice message shows the voice label, a space, the duration and a double-prime
            // mark, so a duration of 12 ends in " 12″". A missing meta shows 0, and a tap plays
            // the clip.
            case 2:
                if (object instanceof ChatAudio) {
                    final ChatAudio audio = (ChatAudio) object;
                    int duration = audio.getMeta() == null ? 0 : audio.getMeta().getDuration();
                    text = context.getString(R.string.voice) + " " + duration + "\u2033";
                    clickListener = new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            playAudio(audio);
                        }
                    };
                }
                break;
            // Types 7 and 100 share the image-text handling. A tap passes the title, description,
            // picture, link and the type itself to onLinkClick.
            case 7:
            case 100:
                if (object instanceof ChatImageText) {
                    final ChatImageText imageText = (ChatImageText) object;
                    text = imageText.getTitle();
                    imageUrl = imageText.getPicUrl();
                    clickListener = new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (onChatItemListener != null) {
                                onChatItemListener.onLinkClick(imageText.getTitle(), imageText.getDescription(),
                                        imageText.getPicUrl(), imageText.getUrl(), item.getContentType());
                            }
                        }
                    };
                }
                break;
            // This case and the ones after it set only text and/or an image and no action, so a
            // tap falls back to onItemClick.
            case 8:
                if (object instanceof ChatGoods) {
                    text = ((ChatGoods) object).getProductName();
                    imageUrl = ((ChatGoods) object).getProductPicUrl();
                }
                break;
            case 9:
                if (object instanceof ChatDesign) {
                    text = ((ChatDesign) object).getTitle();
                    imageUrl = ((ChatDesign) object).getPhotoUrl();
                }
                break;
            case 10:
                if (object instanceof ChatCoupon) {
                    text = ((ChatCoupon) object).getCouponName();
                }
                break;
            case 20:
                if (object instanceof ChatPerformance) {
                    text = ((ChatPerformance) object).getTitle();
                }
                break;
            case 21:
                if (object instanceof ChatOrder) {
                    text = "订单号：" + ((ChatOrder) object).getOrderCode();
                    imageUrl = ((ChatOrder) object).getGoodsPic();
                }
                break;
            case 22:
                if (object instanceof ChatGrabOrder) {
                    text = ((ChatGrabOrder) object).getTitle();
                }
                break;
            case 23:
                if (object instanceof ChatGrabConsult) {
                    text = ((ChatGrabConsult) object).getTitle();
                }
                break;
            case 24:
                if (object instanceof ChatNotice) {
                    text = ((ChatNotice) object).getContent();
                }
                break;
            case 27:
                if (object instanceof ChatLog) {
                    text = ((ChatLog) object).getText();
                }
                break;
            case 28:
                if (object instanceof ChatGrabOrderInfo) {
                    text = "订单号：" + ((ChatGrabOrderInfo) object).getOrderCode();
                }
                break;
            // Unknown types still show a String or ChatText payload; anything else ends up as the
            // notice below.
            default:
                if (object instanceof String) {
                    text = (String) object;
                } else if (object instanceof ChatText) {
                    text = ((ChatText) object).getContent();
                }
                break;
        }
        // Used whenever no case supplied an action, including every type whose object did not
        // match.
        if (clickListener == null) {
            clickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onChatItemListener != null) {
                        onChatItemListener.onItemClick(position, item);
                    }
                }
            };
        }

        // There are three outcomes. With text, the text is shown, along with the image if there is
        // one. With neither text nor image, a notice asking the user to upgrade the app is shown.
        // With an image only, the text view is hidden.
        if (text != null) {
            holder.contentText.setVisibility(View.VISIBLE);
            holder.contentText.setText(item.getContentType() == 0
                    ? EmojiManager.toEmojiSpannable(context, text) : text);
        } else if (imageUrl == null) {
            holder.contentText.setVisibility(View.VISIBLE);
            holder.contentText.setText("无法显示该消息，请确保APP已升级至最新版本");
        } else {
            holder.contentText.setVisibility(View.GONE);
        }
        if (imageUrl != null) {
            holder.contentImage.setVisibility(View.VISIBLE);
            imageLoader.displayImage(imageUrl, holder.contentImage,
                    ImageDisplayOptionEnum.CHAT_PHOTO_IMAGE.getImageOption());
        } else {
            holder.contentImage.setVisibility(View.GONE);
        }
        holder.contentLayout.setOnClickListener(clickListener);
    }

    /**
     * 把列表中所有图片消息的地址交给监听器，当前图片为其中的位置。
     */
    private void openImages(ChatParsed current) {
        // Collects image messages in list order and records where the tapped one falls. For
        // example, with images at rows 2, 5 and 9 and row 5 tapped, urls has three entries and
        // currentPos is 1. The match is by object identity, so if the tapped object is not in
        // items, currentPos stays 0.
        if (onChatItemListener == null) {
            return;
        }
        ArrayList<String> urls = new ArrayList<>();
        int currentPos = 0;
        for (ChatParsed parsed : items) {
            if (parsed.getContentType() == 1 && parsed.getContentObject() instanceof ChatImage) {
                if (parsed == current) {
                    currentPos = urls.size();
                }
                urls.add(((ChatImage) parsed.getContentObject()).getUrl());
            }
        }
        onChatItemListener.onImageClick(urls, currentPos);
    }

    /**
     * A URL starting with http is mapped to a local file path through audioPlayer.getFilePath; any
     * other value is played as given. Current playback is stopped first, and nothing plays when
     * the path is null.
     */
    private void playAudio(ChatAudio audio) {
        if (audioPlayer == null) {
            return;
        }
        String url = audio.getUrl();
        String path = url;
        if (url != null && url.startsWith("http")) {
            path = audioPlayer.getFilePath(url);
        }
        audioPlayer.stopPlay();
        if (path != null) {
            audioPlayer.playFile(path, null);
        }
    }

    /**
     * Views are looked up once per inflated row and stored in the row's tag.
     */
    static class ChatHolder {
        TextView timeText;
        ImageView avatarImage;
        TextView nameText;
        View contentLayout;
        TextView contentText;
        ImageView contentImage;
        ProgressBar progressBar;
        ImageView statusImage;
        TextView progressText;
    }

    /**
     * 聊天条目的操作回调
     */
    public interface OnChatItemListener {

        void onItemLongClick(int index, ChatParsed data);

        void onUserAvatarClick(long userId);

        void onTextClick(String src);

        void onImageClick(ArrayList<String> imageList, int currentPos);

        void onLinkClick(String title, String desc, String banner, String url, int contentType);

        void onSalesAvatarClick();

        void onEmptyAreaClick();

        void onUrlClick(String url);

        /**
         * Receives content taps for message types that have no specific action.
         */
        void onItemClick(int index, ChatParsed chatParsed);

        void onResendClick(ChatParsed chatParsed);
    }
}
