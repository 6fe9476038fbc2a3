/*
 * Runs a chat screen whose outgoing messages are addressed by a tag name rather than by one
 * customer. Each text, image, voice, goods, design or link message becomes a ChatInfo row that
 * ChatHandler inserts into the database and the list, while pendingMessages holds rows whose
 * upload or request is still out. Upload callbacks and onReceiveHttpResponseEvent then replace a
 * row with the server's record or mark it failed. History comes from the database in pages of
 * twenty through ChatLoadTask. The keyboard, emoji and menu panels are sized by hand from measured
 * screen, bar and keyboard heights.
 */
package com.brivinex.eke.activity.controller;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Point;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.content.FileProvider;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.alibaba.fastjson.JSONObject;
import com.brivinex.eke.activity.adapter.ChatAdapter;
import com.brivinex.eke.activity.adapter.ChatMoreGridAdapter;
import com.brivinex.eke.activity.app.EkeAppConstants;
import com.brivinex.eke.activity.app.GuideAppLike;
import com.brivinex.eke.activity.common.Enum.ChatMoreActionEnum;
import com.brivinex.eke.activity.common.Enum.LongClickActionEnum;
import com.brivinex.eke.activity.common.chat.ChatMessageParser;
import com.brivinex.eke.activity.common.chat.Model.ChatAudio;
import com.brivinex.eke.activity.common.chat.Model.ChatDesign;
import com.brivinex.eke.activity.common.chat.Model.ChatGoods;
import com.brivinex.eke.activity.common.chat.Model.ChatParsed;
import com.brivinex.eke.activity.common.emoji.ChatEmoji;
import com.brivinex.eke.activity.common.util.AudioPlayer;
import com.brivinex.eke.activity.common.util.CommonUtils;
import com.brivinex.eke.activity.common.util.EmojiManager;
import com.brivinex.eke.activity.common.util.FileUtils;
import com.brivinex.eke.activity.common.util.ImageThumbnailUtils;
import com.brivinex.eke.activity.common.util.MessageBuilder;
import com.brivinex.eke.activity.common.util.PermissionHelper;
import com.brivinex.eke.activity.common.util.PrivilegeHelper;
import com.brivinex.eke.activity.controller.business.ShareDesignControlActivity;
import com.brivinex.eke.activity.controller.goods.GoodsDetailFragment;
import com.brivinex.eke.activity.controller.goods.GoodsListViewFragment;
import com.brivinex.eke.activity.db.ChatRecordHelper;
import com.brivinex.eke.activity.db.dao.ChatInfo;
import com.brivinex.eke.activity.db.dao.ChatInfoDao;
import com.brivinex.eke.activity.http.HttpDownloader;
import com.brivinex.eke.activity.http.MessageHttpAction;
import com.brivinex.eke.activity.model.vo.ActivityBean;
import com.brivinex.eke.activity.model.vo.ChatMoreGridItem;
import com.brivinex.eke.activity.model.vo.ImageItem;
import com.brivinex.eke.activity.model.vo.PrivilegeMenuItem;
import com.brivinex.eke.activity.model.vo.ProductSkuListPack;
import com.brivinex.eke.activity.model.vo.SalesBean;
import com.brivinex.eke.activity.model.vo.SelectGoodsBean;
import com.brivinex.eke.activity.model.vo.SharePhotoVo;
import com.brivinex.eke.activity.service.task.ChatLoadTask;
import com.brivinex.eke.activity.view.fragment.ShareDesign.DesignDetailFragment;
import com.brivinex.eke.activity.view.widget.EmojiInputPanel;
import com.brivinex.eke.activity.view.widget.ResizeFrameLayout;
import com.brivinex.eke.activity.view.widget.chatview.ChatEditText;
import com.brivinex.eke.activity.view.widget.chatview.ChatListView;
import com.brivinex.eke.activity.view.widget.chatview.ChatScrollCallbacks;
import com.brivinex.eke.activity.view.widget.chatview.InnerListView;
import com.brivinex.eke.activity.view.widget.chatview.ScrollState;
import com.fennonix.lib.manager.activity.BaseTitleHttpEventDispatchActivity;
import com.fennonix.lib.manager.common.upload.UploadCallback;
import com.fennonix.lib.manager.common.utils.ImageCompressor;
import com.fennonix.lib.manager.common.utils.PreferenceUtils;
import com.fennonix.lib.manager.common.utils.ToastUtils;
import com.fennonix.lib.manager.model.vo.BitmapWidthHeigh;
import com.fennonix.lib.manager.mq.EventStatusEnum;
import com.fennonix.lib.manager.mq.HttpResponseEventMessage;
import com.cyvemex.activity.R;

import de.greenrobot.dao.query.QueryBuilder;

import java.io.File;
import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * <h2>群发消息聊天类</h2>
 */
public class MoreCustomerChatActivity extends BaseTitleHttpEventDispatchActivity<GuideAppLike> implements View.OnClickListener, View.OnTouchListener {

    /**
     * Message codes dispatched by ChatHandler on the main loop. They are posted from this class,
     * from ChatLoadTask and from the upload callbacks. MSG_SET_STATUS_SENT sets the matching list
     * item to status 1, the same status that markMessageFailed writes to the database.
     */
    private static final int MSG_SET_STATUS_SENT = 1;
    private static final int MSG_REFRESH_CHAT_ITEMS = 2;
    private static final int MSG_ADD_PENDING_CHAT = 3;
    private static final int MSG_START_RECORD = 4;
    private static final int MSG_UPLOAD_PROGRESS = 6;
    private static final int MSG_UPLOAD_FINISHED = 7;
    private static final int MSG_ADJUST_INPUT_PANEL = 8;
    private static final int MSG_REMOVE_CHAT_ITEM = 14;
    /**
     * Content type codes written into ChatInfo rows. Content type 2, the value sendVoiceMessage
     * uses, and types 7 to 10 appear as literals further down.
     */
    private static final int CONTENT_TYPE_TEXT = 0;
    private static final int CONTENT_TYPE_IMAGE = 1;

    /**
     * ChatLoadTask is handed this code, so each page of database history reaches ChatHandler under
     * MSG_LOAD_HISTORY.
     */
    private static final int MSG_LOAD_HISTORY = 100;

    private static final int MSG_LOAD_MORE = 101;

    private ResizeFrameLayout rootLayout;
    private LinearLayout mainLayout;
    private FrameLayout listContainer;
    private ChatListView chatListView;
    private InnerListView listView;
    private LinearLayout inputPanelLayout;
    private LinearLayout inputContainerLayout;
    private ImageView switchToRecordView;
    private ImageView switchToTextView;
    private LinearLayout textInputLayout;
    private ChatEditText inputEditText;
    private ImageView emojiImageView;
    private LinearLayout recordInputLayout;
    private Button recordButton;
    private Button sendButton;
    private ImageView moreImageView;
    private LinearLayout moreContainerLayout;
    private EmojiInputPanel emojiInputPanel;
    private LinearLayout bottomGridLayout;
    private GridView menuGridView;
    private RelativeLayout recordStatusLayout;
    private TextView recordTipView;
    private TextView recordTimeView;
    // 缓存麦克风音量等级的View,以便通过设置setVisibility来改变麦克风状态
    private View[] levelViews = new View[5];
    /**
     * Pairs with levelViews by index. updateVolumeLevel shows indices 0 through the level, so the
     * first id here is the one that stays visible at the lowest volume.
     */
    private int[] levelViewIds = new int[]{R.id.level_five_view, R.id.level_four_view, R.id.level_three_view, R.id.level_two_view, R.id.level_one_view};
    // 键盘高度偏移，因为当输入框增加行数，高度会超过一行高度
    private int editHeightOffset;
    // 屏幕高度
    private int screenHeight;
    // 状态栏高度
    private int statusBarHeight;
    // 导航栏高度
    private int navigationBarHeight;
    // 内容高度
    private int contentHeight;
    // 输入布局框的高度
    private int inputContainerHeight;
    // 输入框最小高度
    private int inputEditMinHeight;
    // 聊天内容高度偏移量
    private int viewTopOffset;
    // 虚拟按键(导航栏)是否已显示
    private boolean keyboardShown;
    //是否显示了软键盘
    private boolean softKeyboardVisible = false;
    //输入模式 0是文本输入 1是表情输入 2是录音输入 3是更多输入 4是关闭所有输入
    private int inputMode = INPUT_MODE_MORE;
    /**
     * Values stored in inputMode. The field starts at INPUT_MODE_MORE and is reassigned by onClick
     * and by the MSG_ADJUST_INPUT_PANEL case of ChatHandler.
     */
    private static final int INPUT_MODE_TEXT = 0;
    private static final int INPUT_MODE_EMOJI = 1;
    private static final int INPUT_MODE_RECORD = 2;
    private static final int INPUT_MODE_MORE = 3;
    private static final int INPUT_MODE_CLOSED = 4;
    // 输入框的行数
    private int lineCount = 1;
    // 已销毁
    private boolean destroyed = false;

    /**
     * Page size of every history query. MSG_LOAD_HISTORY treats a page shorter than this as the
     * last one and disables pull-to-refresh.
     */
    private static final int MAX_HISTORY_LOAD = 20;
    /**
     * 语音录制工具类
     */
    private AudioPlayer voiceRecorder;
    /**
     * 录音文件
     */
    private File audioFile;
    /**
     * Set by openCamera and read back for request code 1. The capture intent writes the photo into
     * this file through EXTRA_OUTPUT, so the path has to be kept across the round trip.
     */
    private String cameraPhotoPath;
    private String salesAvatar;

    private Intent intent;
    // 发送者id
    private long salesId;
    // 客户id(接收人)
    private long customerId;
    // 客户姓名
    private String customerName;
    // 标签名
    private String tagName;
    private final int reservedCode = 46823;
    /**
     * Set in onCreate. The more button uses it to re-enter onClick with switchToTextView.
     */
    private MoreCustomerChatActivity instance;

    /**
     * Created first thing in initData. buildChatInfo, the resize listener, the record listener and
     * every upload callback post through it, so it must exist before any of them can run.
     */
    private ChatHandler handler;

    private final int firstValue = 1;
    private final int secondValue = 2;
    private final int thirdValue = 3;

    /**
     * Built in onCreate over chatItems. Every change to chatItems has to be followed by
     * notifyDataSetChanged on the main thread for the list to match it.
     */
    private ChatAdapter chatAdapter;
    /**
     * 缺省HTTP下载文件工具类
     */
    private HttpDownloader mediaDownloader;
    /**
     * 待发送消息列表，key为聊天记录创建时间(毫秒)
     */
    private Map<Long, ChatInfo> pendingMessages = new HashMap<>();
    /**
     * Synchronized list shared with ChatAdapter and ordered oldest first. Index 0 is the paging
     * cursor for loadMoreHistory, and the last index is the newest message.
     */
    private List<ChatParsed> chatItems = Collections.synchronizedList(new ArrayList<ChatParsed>());
    /**
     * 是否录制中
     */
    private boolean recording = false;
    /**
     * Checked together with recording before a recording may start, before touch moves are
     * handled, and before a voice file is sent.
     */
    private boolean sending = false;
    /**
     * Set by the MSG_START_RECORD case after it has already sent the file on an automatic stop.
     * The click that follows the finger lift then skips sending the same file again, and onClick
     * clears the flag after every click.
     */
    private boolean recordPressPending = false;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_chat_layout;
    }

    @Override
    protected void initData() {
        handler = new ChatHandler(this);
        SalesBean salesBean = CommonUtils.getSalesBean(mContext);
        // salesId becomes the from-id of every row built here and is part of both history queries.
        salesId = salesBean.getSales().getId();
        salesAvatar = salesBean.getSales().getAvatar();

        intent = getIntent();
        // voiceRecorder is created only when the intent carries customer_info, and its directory
        // is keyed by salesId. Without that extra the field stays null.
        if (intent.hasExtra("customer_info")) {
            // 录音文件目录与销售id相关
            voiceRecorder = new AudioPlayer(String.valueOf(salesId), "moresenddir");
        }
        // customerId is the hash code of the tag name, so one tag always maps to the same to-id.
        // buildChatInfo and both history queries use it, which is what ties stored history to a
        // tag.
        if (intent.hasExtra("customerName")) {
            customerName = intent.getExtras().getString("customerName");
            customerId = customerName.hashCode();
            tagName = customerName;
        }
    }

    @Override
    protected void findViews() {
        rootLayout = (ResizeFrameLayout) findViewById(R.id.root_layout);
        mainLayout = (LinearLayout) findViewById(R.id.main_layout);

        listContainer = (FrameLayout) mainLayout.findViewById(R.id.list_container_frame_layout);
        chatListView = (ChatListView) mainLayout.findViewById(R.id.ptr_list_view);

        inputPanelLayout = (LinearLayout) mainLayout.findViewById(R.id.input_panel_linear_layout);
        inputContainerLayout = (LinearLayout) mainLayout.findViewById(R.id.input_container_linear_layout);

        switchToRecordView = (ImageView) mainLayout.findViewById(R.id.switch_to_record_image_view);
        switchToTextView = (ImageView) mainLayout.findViewById(R.id.switch_to_text_image_view);

        textInputLayout = (LinearLayout) mainLayout.findViewById(R.id.text_input_linear_layout);
        inputEditText = (ChatEditText) mainLayout.findViewById(R.id.input_edit_text);
        emojiImageView = (ImageView) mainLayout.findViewById(R.id.emoji_image_view);

        recordInputLayout = (LinearLayout) mainLayout.findViewById(R.id.record_input_linear_layout);
        recordButton = (Button) mainLayout.findViewById(R.id.record_button);
        sendButton = (Button) mainLayout.findViewById(R.id.btn_send);
        moreImageView = (ImageView) mainLayout.findViewById(R.id.more_image_view);
        moreContainerLayout = (LinearLayout) mainLayout.findViewById(R.id.more_container_linear_layout);
        emojiInputPanel = (EmojiInputPanel) mainLayout.findViewById(R.id.emoji_input_panel);
        bottomGridLayout = (LinearLayout) mainLayout.findViewById(R.id.chat_bottom_gridview_Linear_layout);
        menuGridView = (GridView) mainLayout.findViewById(R.id.chat_bottom_menu_gridview);
    }

    @Override
    protected void initViews() {
        // The title is the batch-send string followed by the tag name read in initData.
        String title = this.getString(R.string.batch_send_title_text) + tagName;
        titleTextView.setText(title);

        // Keeps contentHeight, keyboardShown and softKeyboardVisible current. On the first call
        // the root height becomes the content height, and keyboardShown is true when content plus
        // status bar differs from the screen height. For example, screen 1920, status 72 and
        // content 1704 give 1776, which differs from 1920, so keyboardShown is true.
        rootLayout.setOnResizeListener(new ResizeFrameLayout.ResizeListener() {
            @Override
            public void onResize(int w, int h, int oldw, int oldh) {
                if (contentHeight == 0) {
                    contentHeight = rootLayout.getHeight();
                    keyboardShown = contentHeight + statusBarHeight != screenHeight;
                } else {
                    int inputBottom = (int) inputPanelLayout.getY() + inputPanelLayout.getHeight();
                    // A height change exactly equal to the navigation bar height is taken as that
                    // bar appearing or hiding, not the keyboard. contentHeight is corrected and
                    // the listener returns without posting MSG_ADJUST_INPUT_PANEL. For example,
                    // with nav 144, a change from 1704 to 1848 is the bar hiding.
                    if (Math.abs(h - oldh) == navigationBarHeight) {
                        if (h > oldh) {
                            keyboardShown = false;
                            // The bottom of the input panel shows which bars are present. With
                            // screen 1920, status 72 and inputBottom 1848, the first case holds
                            // and contentHeight becomes 1848. If inputBottom is 1704, the second
                            // case gives 1848.
                            if (statusBarHeight + inputBottom == screenHeight) {
                                // 虚拟键盘隐藏，无状态栏
                                contentHeight = inputBottom;
                            } else if (statusBarHeight + inputBottom + navigationBarHeight == screenHeight) {
                                // 虚拟键盘隐藏，无状态栏，有虚拟栏
                                contentHeight = inputBottom + navigationBarHeight;
                            } else {
                                // 虚拟键盘隐藏，有状态栏，虚拟栏
                                contentHeight = contentHeight + navigationBarHeight;
                            }
                        } else {
                            keyboardShown = true;
                            // Mirrors the branch above for the bar showing. Content shrinks by the
                            // bar height, or equals inputBottom when the bar already sits below
                            // it.
                            if (statusBarHeight + inputBottom == screenHeight) {
                                // 虚拟键盘显示，无状态栏
                                contentHeight = inputBottom - navigationBarHeight;
                            } else if (statusBarHeight + inputBottom + navigationBarHeight == screenHeight) {
                                // 虚拟键盘显示，无状态栏，有虚拟栏
                                contentHeight = inputBottom;
                            } else {
                                // 虚拟键盘显示，有状态栏，虚拟栏
                                contentHeight = contentHeight - navigationBarHeight;
                            }
                        }
                        updateKeyboardSize();
                        return;
                    }
                }
                // Runs only when updateKeyboardSize accepts the new visible frame. Changes smaller
                // than the nav bar, or equal to the status bar, the nav bar or their sum, are
                // ignored. A shrink posts arg1 1 and marks the keyboard visible; a growth posts
                // arg1 0.
                if (updateKeyboardSize()) {
                    int keyboardHeight = Math.abs(h - oldh);
                    if (keyboardHeight >= navigationBarHeight &&
                            statusBarHeight != keyboardHeight &&
                            navigationBarHeight != keyboardHeight &&
                            (navigationBarHeight + statusBarHeight) != keyboardHeight) {
                        Message msg = new Message();
                        msg.what = MSG_ADJUST_INPUT_PANEL;
                        if (h < oldh) {
                            msg.arg1 = 1;
                            softKeyboardVisible = true;
                        } else {
                            msg.arg1 = 0;
                            softKeyboardVisible = false;
                        }
                        handler.sendMessage(msg);
                    }
                }
            }
        });

        chatListView.setOnRefreshListener(new ChatListView.ChatListRefreshListener() {
            @Override
            public void onRefresh() {
                // Pulling down at the top of the list loads the next older page.
                loadMoreHistory();
            }
        });

        listView = chatListView.getRefreshableView();
        // ALWAYS_SCROLL keeps the newest row in view whenever the data changes. prependChatItems
        // and MSG_REMOVE_CHAT_ITEM switch it off, and the send paths switch it back on.
        listView.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                switch (scrollState) {
                    case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                        // 判断滚动到底部
                        if (listView.isScrolledToBottom()) {
                            chatListView.notifyScrolledToBottom();
                        }
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
        listView.setScrollViewCallbacks(new ChatScrollCallbacks() {
            @Override
            public void onScrolled(int i, boolean b, boolean b1) {

            }

            @Override
            public void onDownMotionEvent() {
                // Touching the list closes the keyboard and panels when either is open. The check
                // runs on both the down and the up or cancel callback.
                if (softKeyboardVisible || moreContainerLayout.getVisibility() == View.VISIBLE) {
                    hideInputPanels();
                }
            }

            @Override
            public void onUpOrCancelMotionEvent() {
                if (softKeyboardVisible || moreContainerLayout.getVisibility() == View.VISIBLE) {
                    hideInputPanels();
                }
            }

            @Override
            public void onScrollStateChanged(ScrollState scrollState) {
            }

            @Override
            public void onDraggingChanged(boolean b) {

            }
        });

        switchToRecordView.setOnClickListener(this);
        switchToTextView.setOnClickListener(this);
        recordButton.setOnClickListener(this);
        // recordButton gets both listeners. onTouch drives recording and always returns false, so
        // the button's own click still fires on release, and onClick then sends the file.
        recordButton.setOnTouchListener(this);
        emojiImageView.setOnClickListener(this);
        moreImageView.setOnClickListener(this);

        emojiInputPanel.setOnEmojiInputListener(new EmojiInputPanel.EmojiSelectListener() {
            @Override
            public void onEmojiSelected(ChatEmoji emojicon) {
                // Cursor position before any edit. It is later used as the insertion point.
                int index = inputEditText.getSelectionStart();
                // The delete emoji removes one character, or a whole bracketed token when "]" sits
                // just before the cursor. With "ab[xy]" and the cursor at 6, the search for "["
                // from 1 finds 2, and 2..6 is removed, leaving "ab". Only a "[" within the five
                // characters before the cursor counts; for a cursor below 5, indexOf treats the
                // negative start as 0.
                if (emojicon.getId() == R.drawable.face_del_icon) {
                    String text = inputEditText.getText().toString();
                    if (index > 0) {
                        String subText = text.substring(index - 1, index);
                        if ("]".equals(subText)) {
                            int subStart = text.indexOf("[", index - 5);
                            if (subStart >= 0 && subStart < index) {
                                Editable editable = inputEditText.getText();
                                editable.delete(subStart, index);
                                return;
                            }
                        }
                        Editable editable = inputEditText.getText();
                        editable.delete(index - 1, index);
                    }
                }
                // Any selection is removed first. Since index equals the selection start, the
                // emoji span built by EmojiManager lands where the selection was.
                if (!TextUtils.isEmpty(emojicon.getCharacter())) {
                    int start = inputEditText.getSelectionStart();
                    int end = inputEditText.getSelectionEnd();
                    Editable edit = inputEditText.getText();// 获取EditText的文字
                    if (start != end) {
                        edit.delete(start, end);// 先去掉选中的内容
                    }
                    edit.insert(index, EmojiManager.getInstance().buildImageSpannable(mContext, emojicon.getId(), emojicon.getCharacter()));
                }
            }
        });
        menuGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Closes every panel and restores wrap-content sizing before acting on the item.
                // The request codes used here (12235, 12234, 1033, 1043) are the ones
                // onActivityResult branches on.
                emojiInputPanel.setVisibility(View.GONE);
                bottomGridLayout.setVisibility(View.GONE);
                moreContainerLayout.setVisibility(View.GONE);
                resetInputLayout();
                ChatMoreGridItem item = (ChatMoreGridItem) parent.getAdapter().getItem(position);
                switch (item.getAction()) {
                    case SELECT_PHOTO:
                        // 选择图片
                        openImageChooser();
                        break;
                    case TAKE_PHOTO:
                        // 拍照
                        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                            openCamera();
                        } else {
                            ToastUtils.showToast(mContext, getString(R.string.no_have_sdcard));
                        }
                        break;
                    case SEND_GOODS:
                        // 发送产品
                        Intent productIntent = new Intent(mContext,
                                GoodsActivity.class);
                        productIntent.putExtra("name", GoodsListViewFragment.class.getSimpleName());
                        Bundle b1 = new Bundle();
                        b1.putInt("type", 1);
                        productIntent.putExtras(b1);
                        startActivityForResult(productIntent, 12235);
                        break;
                    case SHARE_DESIGN:
                        // 分享灵感
                        Intent inspirationIntent = new Intent(mContext,
                                ShareDesignControlActivity.class);
                        inspirationIntent.putExtra("type", 1);
                        startActivityForResult(inspirationIntent, 12234);
                        break;
                    case QUICK_REPLY:
                        // 快速回复
                        Intent intentReply = new Intent(mContext, QuickReplyActivity.class);
                        Bundle bundle = new Bundle();
                        intentReply.putExtras(bundle);
                        startActivityForResult(intentReply, 1033);
                        break;
                    case SHARE_ACTIVITY:
                        // 分享活动
                        Intent intent = new Intent(mContext, ShareActivityActivity.class);
                        Bundle bundle2 = new Bundle();
                        bundle2.putInt("data_type", 1);
                        intent.putExtras(bundle2);
                        startActivityForResult(intent, 1043);
                        break;
                    case H5:
                        // 跳转H5页面
                        Intent webIntent = new Intent(mContext, WebViewActivity.class);
                        // Passes the URL that loadMoreMenu attaches to menu items whose mode is 0.
                        webIntent.putExtra("data", (String) item.getObject());
                        startActivity(webIntent);
                        break;
                    default:
                        break;
                }
            }
        });

        // Shows the send button instead of the more button while the trimmed text is non-empty.
        // The second watcher below repeats this after resizing.
        inputEditText.addTextChangedListener(new android.text.TextWatcher() {

            public void onTextChanged(CharSequence arg0, int arg1, int arg2,
                                      int arg3) {
            }

            public void beforeTextChanged(CharSequence arg0, int arg1,
                                          int arg2, int arg3) {
            }

            public void afterTextChanged(Editable arg0) {
                if (inputEditText.getText().toString().trim().length() > 0) {
                    moreImageView.setVisibility(View.GONE);
                    sendButton.setVisibility(View.VISIBLE);
                } else {
                    moreImageView.setVisibility(View.VISIBLE);
                    sendButton.setVisibility(View.GONE);
                }
            }
        });

        inputEditText.addTextChangedListener(new android.text.TextWatcher() {

            public void onTextChanged(CharSequence arg0, int arg1, int arg2,
                                      int arg3) {
            }

            public void beforeTextChanged(CharSequence arg0, int arg1,
                                          int arg2, int arg3) {
            }

            public void afterTextChanged(Editable arg0) {
                // Recomputes editHeightOffset when the line count changes, up to four lines. The
                // offset is how far the edit box outgrows its container: min + (lines - 1) *
                // lineHeight - container, floored at 0. With min 100, lineHeight 50 and container
                // 150, two lines give 0 and three give 50. adjustInputLayout(true) applies it only
                // while the keyboard or a panel is open.
                if (lineCount != inputEditText.getLineCount() && inputEditText.getLineCount() <= 4) {
                    lineCount = inputEditText.getLineCount();
                    if (inputEditText.getLineCount() == 1) {
                        editHeightOffset = 0;
                        if (softKeyboardVisible || moreContainerLayout.getVisibility() != View.GONE) {
                            adjustInputLayout(true);
                        }
                    } else {
                        editHeightOffset = inputEditMinHeight +
                                (lineCount - 1) * inputEditText.getLineHeight() -
                                inputContainerHeight;
                        // The second formula is the same amount rearranged, so a positive offset
                        // keeps its value.
                        if (editHeightOffset > 0) {
                            editHeightOffset = (lineCount - 1)
                                    * inputEditText.getLineHeight()
                                    - (inputContainerHeight - inputEditMinHeight);
                            if (softKeyboardVisible || moreContainerLayout.getVisibility() != View.GONE) {
                                adjustInputLayout(true);
                            }
                        } else {
                            editHeightOffset = 0;
                            if (softKeyboardVisible || moreContainerLayout.getVisibility() != View.GONE) {
                                adjustInputLayout(true);
                            }
                        }
                    }
                } else if (lineCount != inputEditText.getLineCount() && inputEditText.getLineCount() > 4) {
                    // Beyond four lines, lineCount is pinned at 4 and the box stops growing. With
                    // the numbers above the offset stays at 100 however long the text gets.
                    lineCount = 4;
                    editHeightOffset = inputEditMinHeight +
                            (lineCount - 1) * inputEditText.getLineHeight() -
                            inputContainerHeight;
                    if (editHeightOffset > 0) {
                        editHeightOffset = (lineCount - 1)
                                * inputEditText.getLineHeight()
                                - (inputContainerHeight - inputEditMinHeight);
                        if (softKeyboardVisible || moreContainerLayout.getVisibility() != View.GONE) {
                            adjustInputLayout(true);
                        }
                    } else {
                        editHeightOffset = 0;
                        if (softKeyboardVisible || moreContainerLayout.getVisibility() != View.GONE) {
                            adjustInputLayout(true);
                        }
                    }
                }
                if (inputEditText.getText().toString().trim().length() > 0) {
                    moreImageView.setVisibility(View.GONE);
                    sendButton.setVisibility(View.VISIBLE);
                } else {
                    moreImageView.setVisibility(View.VISIBLE);
                    sendButton.setVisibility(View.GONE);
                }
            }
        });

        // Paste from the context menu is routed to contextMenuListener, which converts the
        // clipboard text into emoji spans.
        inputEditText.setOnTextContextMenuListener(contextMenuListener);

        sendButton.setOnClickListener(this);

        // 录音状态布局
        recordStatusLayout = (RelativeLayout) this.findViewById(R.id.record_status_relative_layout);
        recordTipView = (TextView) this.findViewById(R.id.record_tip_text_view);
        recordTimeView = (TextView) this.findViewById(R.id.record_time_text_view);
        // 录音状态图片
        for (int i = 0; i < levelViewIds.length; i++) {
            levelViews[i] = this.findViewById(levelViewIds[i]);
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // listView is used right after super.onCreate, so it must already be assigned by then. The
        // 100 given to the adapter is the same cap loadHistory trims the list to.
        super.onCreate(savedInstanceState);
        instance = this;
        chatAdapter = new ChatAdapter(mContext, mApp, chatItems, 100,
                voiceRecorder, salesAvatar, salesId);
        chatAdapter.setOnChatItemListener(salesActionListener);
        listView.setAdapter(chatAdapter);

        loadHistory();
        loadMoreMenu();

        // 初始化数据
        inputContainerHeight = CommonUtils.dimenPixels(mContext, R.dimen.input_container_height);
        inputEditMinHeight = CommonUtils.dimenPixels(mContext, R.dimen.input_edit_min_height);
        // Screen, status bar and navigation bar heights are read once, here. The resize listener,
        // updateKeyboardSize and adjustInputLayout all depend on them.
        statusBarHeight = getStatusBarHeight();
        navigationBarHeight = getNavigationBarHeight();
        screenHeight = getScreenHeight();
    }

    private void loadHistory() {
        // A fresh list is empty, so the first page loads from the database. Otherwise only the
        // newest 100 rows are kept: with 130 rows, index 0 is removed thirty times and the list is
        // refreshed.
        if (chatItems != null && chatItems.size() == 0) {
            // 没有聊天记录，从数据库加载
            loadMoreHistory();
        } else {
            int c = chatItems.size() - 100;
            if (c > 0) {
                for (int i = 0; i < c; i++) {
                    chatItems.remove(0);
                }
                chatAdapter.notifyDataSetChanged();
            }
            scrollToBottom();
        }
    }

    private void loadMoreHistory() {
        // The oldest loaded row, index 0, is the cursor, and only rows strictly older than it
        // match. The filter takes group id null or 0, type 88, from salesId and to customerId,
        // newest first, limit 20. The result is the twenty rows just before the cursor, delivered
        // to the handler as MSG_LOAD_HISTORY.
        if (chatItems != null && chatItems.size() > 0) {
            // 以聊天记录创建时间(毫秒)为分页标记
            //只查询销售发给该标签的群发消息
            ChatParsed last = chatItems.get(0);
            QueryBuilder queryBuilder = mDaoSession.queryBuilder(ChatInfo.class);
            queryBuilder.where(ChatInfoDao.Properties.CreateTime.lt(last.getCreateTime()),
                    queryBuilder.or(ChatInfoDao.Properties.GroupId.isNull(), ChatInfoDao.Properties.GroupId.eq(0)),
                    queryBuilder.and(ChatInfoDao.Properties.Type.eq((short) 88), ChatInfoDao.Properties.From.eq(salesId), ChatInfoDao.Properties.To.eq(customerId)));
            queryBuilder.orderDesc(ChatInfoDao.Properties.CreateTime).limit(MAX_HISTORY_LOAD);
            ChatLoadTask task = new ChatLoadTask(mContext, salesId, queryBuilder, handler, MSG_LOAD_HISTORY);
            task.execute(0, MAX_HISTORY_LOAD);
        } else {
            // With nothing loaded the same filter runs without a time bound, giving the twenty
            // newest matching rows.
            QueryBuilder queryBuilder = mDaoSession.queryBuilder(ChatInfo.class);
            queryBuilder.where(queryBuilder.or(ChatInfoDao.Properties.GroupId.isNull(), ChatInfoDao.Properties.GroupId.eq(0)),
                    queryBuilder.and(ChatInfoDao.Properties.Type.eq((short) 88), ChatInfoDao.Properties.From.eq(salesId), ChatInfoDao.Properties.To.eq(customerId)));
            queryBuilder.orderDesc(ChatInfoDao.Properties.CreateTime).limit(MAX_HISTORY_LOAD);
            ChatLoadTask task = new ChatLoadTask(mContext, salesId, queryBuilder, handler, MSG_LOAD_HISTORY);
            task.execute(0, MAX_HISTORY_LOAD);
        }
    }

    private void scrollToBottom() {
        listView.setSelection(chatAdapter.getCount() - 1);
    }

    private void addChatItem(Object item) {
        ChatParsed chatItem = null;
        // A raw ChatInfo is parsed into a ChatParsed; an already parsed item is added as is. A
        // null parse result is dropped, so the list does not always grow.
        if (item instanceof ChatInfo) {
            chatItem = ChatMessageParser.parseMessage(mContext, (ChatInfo) item,
                    "", "", voiceRecorder, null);
        } else {
            chatItem = (ChatParsed) item;
        }
        if (chatItem != null) {
            chatItems.add(chatItem);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_image_view:
                // Hides the keyboard before finishing the activity.
                hidenSoftInput();
                this.finish();
                break;
            case R.id.emoji_image_view:
                // 如果表情已显示，点击按钮文本输入框显示键盘
                if (emojiInputPanel.getVisibility() == View.VISIBLE) {
                    inputMode = INPUT_MODE_TEXT;
                    // 根据是否显示软键盘加载表情输入面板
                    adjustInputLayout(false);
                    showSoftInput(inputEditText);
                    //延时隐藏输入内容
                    moreContainerLayout.post(new Runnable() {
                        @Override
                        public void run() {
                            emojiInputPanel.setVisibility(View.GONE);
                            bottomGridLayout.setVisibility(View.GONE);
                            moreContainerLayout.setVisibility(View.GONE);
                        }
                    });
                } else {
                    // Opening emoji sizes the list as though the keyboard were up, so the panel
                    // takes the keyboard's place. The keyboard is then hidden and the panel shown
                    // in a posted runnable.
                    inputMode = INPUT_MODE_EMOJI;
                    // 输入文件获取焦点
                    inputEditText.requestFocus();
                    // 根据是否显示软键盘加载表情输入面板
                    adjustInputLayout(true);
                    // 如果键盘已显示隐藏键盘
                    hidenSoftInput();
                    //延时显示输入内容
                    moreContainerLayout.post(new Runnable() {
                        @Override
                        public void run() {
                            emojiInputPanel.setVisibility(View.VISIBLE);
                            bottomGridLayout.setVisibility(View.GONE);
                            moreContainerLayout.setVisibility(View.VISIBLE);
                        }
                    });
                }
                break;
            case R.id.switch_to_record_image_view:
                // Record mode hides panels and keyboard and swaps the text box for the record
                // button. The more button is shown because sending needs text.
                hideInputPanels();
                inputMode = INPUT_MODE_RECORD;
                textInputLayout.setVisibility(View.GONE);
                recordInputLayout.setVisibility(View.VISIBLE);
                moreImageView.setVisibility(View.VISIBLE);
                sendButton.setVisibility(View.GONE);
                switchToRecordView.setVisibility(View.GONE);
                switchToTextView.setVisibility(View.VISIBLE);
                break;
            case R.id.switch_to_text_image_view:
                // Back to text mode. Send replaces more only when the box already holds text, and
                // the box takes focus.
                textInputLayout.setVisibility(View.VISIBLE);
                recordInputLayout.setVisibility(View.GONE);
                switchToRecordView.setVisibility(View.VISIBLE);
                switchToTextView.setVisibility(View.GONE);
                if (inputEditText.getText().length() > 0) {
                    moreImageView.setVisibility(View.GONE);
                    sendButton.setVisibility(View.VISIBLE);
                } else {
                    moreImageView.setVisibility(View.VISIBLE);
                    sendButton.setVisibility(View.GONE);
                }
                inputEditText.requestFocus();
                break;
            case R.id.record_button:
                // The click after a finger lift sends the recording, unless MSG_START_RECORD
                // already sent it when the time limit stopped the recording.
                if (!recordPressPending) {
                    sendVoiceIfValid();
                }
                // 每次点击后重置该状态标记
                recordPressPending = false;
                break;
            case R.id.btn_send:
                // Whitespace-only input clears the box and sends nothing. Otherwise the untrimmed
                // text is sent.
                if (TextUtils.isEmpty(inputEditText.getText().toString().trim())) {
                    inputEditText.setText("");
                    break;
                }
                // 发送消息
                String content = inputEditText.getText().toString();
                listView.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
                // 新消息
                Map<String, Object> map = new HashMap<>();
                map.put("type", CONTENT_TYPE_TEXT);
                map.put("content", content);
                // buildChatInfo queues the row for the list and database. Registering it in
                // pendingMessages lets onDestroy mark it failed if no response arrives first.
                // sendMessageMap then serializes the same map as the request content.
                ChatInfo chatInfo = buildChatInfo(map, CONTENT_TYPE_TEXT);
                // 将发送中的消息加入待发送列表
                pendingMessages.put(chatInfo.getId(), chatInfo);
                sendMessageMap(map, chatInfo);
                inputEditText.setText("");
                break;
            case R.id.more_image_view:
                // The more button toggles the menu grid the same way the emoji button toggles the
                // emoji panel.
                if (bottomGridLayout.getVisibility() == View.VISIBLE) {
                    adjustInputLayout(false);
                    showSoftInput(inputEditText);
                    inputMode = INPUT_MODE_TEXT;
                    //延时隐藏输入内容
                    moreContainerLayout.post(new Runnable() {
                        @Override
                        public void run() {
                            emojiInputPanel.setVisibility(View.GONE);
                            bottomGridLayout.setVisibility(View.GONE);
                            moreContainerLayout.setVisibility(View.GONE);
                        }
                    });
                } else {
                    inputMode = INPUT_MODE_MORE;
                    adjustInputLayout(true);
                    hidenSoftInput();
                    //延时显示输入内容
                    moreContainerLayout.post(new Runnable() {
                        @Override
                        public void run() {
                            emojiInputPanel.setVisibility(View.GONE);
                            bottomGridLayout.setVisibility(View.VISIBLE);
                            moreContainerLayout.setVisibility(View.VISIBLE);
                        }
                    });
                }
                // Re-enters onClick with switchToTextView, so pressing more always returns from
                // record mode to the text input.
                instance.onClick(switchToTextView);
                break;
            default:
                break;
        }
    }

    /**
     * 发送图片消息
     */
    private void sendImage(final String imgPath) {
        // A compressed copy is uploaded, while the dimensions are read from the original path. The
        // content first holds the compressed local path; ImageUploadCallback.onSuccess rebuilds it
        // with the remote URL.
        String compressedPath = ImageCompressor.compressToTempFile(mContext, imgPath);
        BitmapWidthHeigh imageSize = ImageThumbnailUtils.getImageSize(imgPath);
        Map<String, Object> map = MessageBuilder.photoMessage(imageSize, compressedPath);
        ChatInfo chatInfo = buildChatInfo(map, CONTENT_TYPE_IMAGE);
        // 先执行缓存该记录
        pendingMessages.put(chatInfo.getId(), chatInfo);
        // 上传图片
        if (FileUtils.hasSdCard()) {
            MessageBuilder.uploadFile(mContext, 0, new File(compressedPath),
                    new ImageUploadCallback(this, chatInfo, imageSize));
        } else {
            pendingMessages.remove(chatInfo.getId());
            ToastUtils.showToast(this, R.string.no_have_sdcard);
        }
    }

    private void sendMessageMap(Map<String, Object> params, ChatInfo chatInfo) {
        // Serializes the parameter map with fastjson and uses the JSON string as the request
        // content.
        sendMessageContent(JSONObject.toJSONString(params), chatInfo);
    }

    private void sendMessageContent(String content, ChatInfo chatInfo) {
        // The request carries the token, the JSON content, the row's content type, role values 2
        // and 3, and the tag name. The row itself travels in the bundle under "data", so
        // onReceiveHttpResponseEvent can find it again.
        Map<String, String> params = new HashMap<>();
        params.put("token", mApp.getToken());
        params.put("content", content);
        params.put("contentType", String.valueOf(chatInfo.getContentType()));
        params.put("fromRole", String.valueOf(2));
        params.put("toRole", String.valueOf(3));
        params.put("tagName", customerName);

        Bundle bundle = new Bundle();
        bundle.putSerializable("data", chatInfo);
        sendHttpRequest(params, MessageHttpAction.SEND_MORE_CUSTOMER_BY_TAG, bundle);
        // 记录群发消息
        PreferenceUtils.saveBoolean(mContext, salesId + "_new_mass_message", true);
    }

    private ChatInfo buildChatInfo(Map<String, Object> params, int contentType) {
        // One timestamp serves as both id and createTime. pendingMessages is keyed by id while
        // database lookups match on createTime, so both resolve to the same row.
        Long sendTime = System.currentTimeMillis();
        ChatInfo chatInfo = new ChatInfo();
        chatInfo.setCreateTime(sendTime);
        chatInfo.setOwner(salesId);
        chatInfo.setId(sendTime);
        chatInfo.setContentType((short) contentType);
        chatInfo.setType(Short.valueOf("88"));
        chatInfo.setLabelName(customerName);
        chatInfo.setContent(JSONObject.toJSONString(params));
        chatInfo.setTo(customerId);
        chatInfo.setFrom(salesId);
        chatInfo.setFromRole((short) 2);
        chatInfo.setToRole((short) 3);
        // 图片、语音消息需先上传
        if (contentType == CONTENT_TYPE_IMAGE || contentType == 2) {
            chatInfo.setStatus(3);
        } else {
            chatInfo.setStatus(2);
        }
        // 先加入列表
        Message m = handler.obtainMessage(MSG_ADD_PENDING_CHAT);
        m.obj = chatInfo;
        handler.sendMessage(m);
        return chatInfo;
    }

    /**
     * 重新发送聊天消息
     */
    private void resendMessage(ChatInfo chatInfo) {
        // Resetting the status to 2 and refreshing shows the row as sending again. Content types 0
        // and 7 to 10 resend their stored content unchanged.
        chatInfo.setStatus(2);
        chatAdapter.notifyDataSetChanged();
        String url = null;
        switch (chatInfo.getContentType()) {
            // 文字及推送类消息直接发送
            case CONTENT_TYPE_TEXT:
            case 7:
            case 8:
            case 9:
            case 10:
                pendingMessages.put(chatInfo.getId(), chatInfo);
                sendMessageContent(chatInfo.getContent(), chatInfo);
                break;
            case CONTENT_TYPE_IMAGE:
                // 本地图片需先上传
                url = ChatRecordHelper.extractUrl(chatInfo);
                // An image URL under the external storage root was never uploaded. It is uploaded
                // with AudioUploadCallback, which swaps that local path inside the content for the
                // remote URL; a remote URL is resent as is.
                if (url.startsWith(EkeAppConstants.externalStorageRoot)) {
                    pendingMessages.put(chatInfo.getId(), chatInfo);
                    MessageBuilder.uploadFile(mContext, 0, new File(url),
                            new AudioUploadCallback(this, chatInfo, url));
                } else {
                    pendingMessages.put(chatInfo.getId(), chatInfo);
                    sendMessageContent(chatInfo.getContent(), chatInfo);
                }
                break;
            case 2:
                // 本地语音需先上传
                url = ChatRecordHelper.extractUrl(chatInfo);
                // A local voice file for content type 2 is uploaded through FileUploadCallback,
                // which rebuilds the audio JSON; audioFile is reassigned to it. A remote URL is
                // resent unchanged.
                if (url.startsWith(EkeAppConstants.externalStorageRoot)) {
                    audioFile = new File(url);
                    pendingMessages.put(chatInfo.getId(), chatInfo);
                    MessageBuilder.uploadFile(mContext, 1, audioFile,
                            new FileUploadCallback(this, chatInfo));
                } else {
                    pendingMessages.put(chatInfo.getId(), chatInfo);
                    sendMessageContent(chatInfo.getContent(), chatInfo);
                }
                break;
            default:
                break;
        }
    }

    /**
     * 标记消息发送失败
     */
    private void markMessageFailed(ChatInfo chatInfo) {
        // 更新聊天记录
        if (chatInfo != null) {
            // The stored row is found by createTime and saved with status 1. Unless the activity
            // is destroyed, the list item then gets the same status through MSG_SET_STATUS_SENT.
            ChatInfo latest = mDaoSession.queryBuilder(ChatInfo.class)
                    .where(ChatInfoDao.Properties.CreateTime.eq(chatInfo.getCreateTime())).unique();
            latest.setStatus(1);
            mDaoSession.insertOrReplace(latest);
        }
        if (!destroyed) {
            Message message = handler.obtainMessage();
            message.obj = chatInfo;
            message.what = MSG_SET_STATUS_SENT;
            handler.sendMessage(message);
        }
    }

    private String createImageFilePath() {
        // Creates the image directory if needed and names the file after the current millisecond,
        // with no extension.
        File folder = new File(EkeAppConstants.postChatImageFullDir);
        if (!folder.exists()) {
            folder.mkdirs();
        }
        return EkeAppConstants.postChatImageFullDir + System.currentTimeMillis();
    }

    private void openCamera() {
        // Continues only when PermissionHelper.requestPermission returns true for request 104.
        // Below Android N a file URI is passed; from N on, a FileProvider URI under the package
        // name plus ".provider", since file URIs may not be exposed to other apps there.
        if (PermissionHelper.requestPermission(this, Manifest.permission.CAMERA, 104)) {
            cameraPhotoPath = createImageFilePath();
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            File file = new File(cameraPhotoPath);
            Uri uri = Build.VERSION.SDK_INT < Build.VERSION_CODES.N ? Uri.fromFile(file) : FileProvider.getUriForFile(mContext, getApplication().getPackageName() + ".provider", file);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            startActivityForResult(intent, 1);
        }
    }

    private void openImageChooser() {
        Intent intent = new Intent(this, ImageChooserActivity.class);
        // Multi-choice chooser; its result for request 2 is a list of ImageItem under "data".
        intent.putExtra("type", 9);
        intent.putExtra("multi_choice", true);
        startActivityForResult(intent, 2);
    }

    /**
     * 加载更多菜单
     */
    private void loadMoreMenu() {
        // Builds the menu from privilege items filtered by field 25. Each item's androidParam is
        // parsed as an int and mapped to an action, and only mode 0 items carry their URL for the
        // H5 case.
        List<PrivilegeMenuItem> menuList = PrivilegeHelper.getPrivilegeMenus(mContext);
        menuList = PrivilegeHelper.filterMenusByField(menuList, (short) 25);
        List<ChatMoreGridItem> gridItemList = new ArrayList<>();
        for (PrivilegeMenuItem menuItem : menuList) {
            ChatMoreGridItem item = new ChatMoreGridItem();
            item.setLabelName(menuItem.name);
            item.setIconResUrl(menuItem.pic);
            item.setAction(ChatMoreActionEnum.mapIntToValue(Integer.parseInt(menuItem.androidParam)));
            if (menuItem.mode == 0) {
                item.setObject(menuItem.url);
            }
            gridItemList.add(item);
        }
        menuGridView.setAdapter(new ChatMoreGridAdapter(this, gridItemList));
    }

    /**
     * 开始录制语音消息
     */
    private void startVoiceRecord() {
        // The guard stops a second recording from starting. audioFile is replaced by the new
        // recording, and both listener callbacks post MSG_START_RECORD, whose handler stops, hides
        // the overlay and sends. The progress listener is attached only once.
        if (recording || sending) return;
        recording = true;
        recordStatusLayout.setVisibility(View.VISIBLE);
        recordTipView.setText(R.string.chat_poptip_talk);
        audioFile = voiceRecorder.startRecord(new AudioPlayer.RecordListener() {
            @Override
            public void onRecordFinished() {
                onRecordLimitReached();
            }

            public void onRecordLimitReached() {
                handler.sendEmptyMessage(MSG_START_RECORD);
            }
        });
        // 未设置进度监听时设置
        if (voiceRecorder.getProgressListener() == null) {
            voiceRecorder.setProgressListener(recordListener);
        }
    }

    /**
     * 停止录制语音消息
     */
    private void stopVoiceRecord() {
        // Stops only while recording. Exceptions are printed so touch handling can continue.
        try {
            if (recording) {
                recording = false;
                voiceRecorder.stopRecord();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 停止并释放录音
     */
    private void releaseRecorder() {
        // Releases the recorder and clears the field, so later null checks skip it.
        if (voiceRecorder != null) {
            voiceRecorder.release();
            voiceRecorder = null;
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        try {
            // On down, recording needs the audio permission (request 105) and no recording or send
            // in progress. The button text changes to the cancel hint before recording starts.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                if (!PermissionHelper.requestPermission(this, Manifest.permission.RECORD_AUDIO, 105)) {
                    return false;
                }
                // 使用这种方式判断可以同时确保同一时间点最多只可能有一次真正意义上的 startVoiceRecord 调用
                if (recording || sending) {
                    return false;
                }
                recordButton.setText(this.getString(R.string.chat_poptip_cancel));
                startVoiceRecord();
            } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                // While dragging, the tip follows the finger: above the button's top edge (y below
                // 0) shows the record hint, inside it the talk hint. The first setText is always
                // overwritten.
                if (!recording || sending) {
                    return false;
                }
                recordTipView.setText(this.getString(R.string.chat_poptip_cancel));
                if (event.getY() < 0) {
                    recordTipView.setText(this.getString(R.string.chat_poptip_record));
                } else {
                    recordTipView.setText(this.getString(R.string.chat_poptip_talk));
                }
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                try {
                    // On lift, recording stops and the overlay hides. The file is kept for the
                    // click that follows.
                    recordButton.setText(this.getString(R.string.press_speak_txt));
                    this.stopVoiceRecord();
                    recordStatusLayout.setVisibility(View.GONE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                // A cancelled gesture stops recording and deletes the file, so sendVoiceIfValid
                // finds nothing to send.
                if (!recording) {
                    return false;
                }
                this.stopVoiceRecord();
                recordButton.setText(this.getString(R.string.press_speak_txt));
                recordStatusLayout.setVisibility(View.GONE);
                if (audioFile != null) {
                    audioFile.delete();
                    audioFile = null;
                }
            }
            // Returning false lets the button handle the event itself, so clicks still fire.
            return false;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Turns recorder ticks into volume icons and countdown ticks into an mm:ss label.
     */
    private AudioPlayer.RecordProgressListener recordListener = new AudioPlayer.RecordProgressListener() {

        @Override
        public void onRecordTick(int ticksInterval) {
            onVolumeChanged(ticksInterval);
        }

        @Override
        public void onCountdownTick(int countdown) {
            onTimeChanged(countdown);
        }

        public void onVolumeChanged(int volumeLevel) {
            // Volume buckets: 0–9 → 0, 10–19 → 1, 20–39 → 2, 40–59 → 3, 60–79 → 4, 80–99 → 5.
            // Values outside 0–99 leave the icons unchanged; 45 gives level 3.
            if (volumeLevel >= 0 && volumeLevel < 10) {
                updateVolumeLevel(0);
            } else if (volumeLevel >= 10 && volumeLevel < 20) {
                updateVolumeLevel(1);
            } else if (volumeLevel >= 20 && volumeLevel < 40) {
                updateVolumeLevel(2);
            } else if (volumeLevel >= 40 && volumeLevel < 60) {
                updateVolumeLevel(3);
            } else if (volumeLevel >= 60 && volumeLevel < 80) {
                updateVolumeLevel(4);
            } else if (volumeLevel >= 80 && volumeLevel < 100) {
                updateVolumeLevel(5);
            }
        }

        public void onTimeChanged(int time) {

            // 60 shows "01:00", 25 shows "00:25" and 7 shows "00:07". Other values leave the label
            // unchanged.
            if (time == 60) {
                recordTimeView.setText("01:00");
            } else if (time >= 10 && time <= 59) {
                recordTimeView.setText("00:" + time);
            } else if (time >= 0 & time <= 9) {
                recordTimeView.setText("00:0" + time);
            }
        }
    };

    /**
     * 调整音量
     */
    private void updateVolumeLevel(int level) {
        // Shows indices 0 through the level and hides the rest. Level 2 shows three views, and
        // level 5 shows all five because every index is at most 4.
        for (int i = 0; i < 5; i++) {
            if (level >= i) {
                levelViews[i].setVisibility(View.VISIBLE);
            } else {
                levelViews[i].setVisibility(View.INVISIBLE);
            }
        }
    }

    private void sendVoiceIfValid() {
        // Sends only when nothing is recording or sending and the file exists. The duration
        // reported by getDuration must be at least 800; shorter recordings get a toast.
        if (!recording && !sending && audioFile != null && audioFile.exists()) {
            if (voiceRecorder.getDuration(audioFile.getAbsolutePath()) >= 800) {
                sendVoiceMessage();
            } else {
                ToastUtils.showToast(this.getApplicationContext(), R.string.record_short_time_or_disable);
            }
        }
    }

    /**
     * 发送语音消息
     */
    private void sendVoiceMessage() {
        // The content starts with the local file path. VoiceUploadCallback rebuilds it with the
        // remote URL once the upload finishes, and the upload uses the application context.
        Map<String, Object> paramsMap = MessageBuilder.audioMessage(audioFile, audioFile.getAbsolutePath());
        ChatInfo chatInfo = buildChatInfo(paramsMap, 2);
        // 先执行缓存该记录
        pendingMessages.put(chatInfo.getId(), chatInfo);
        // 上传语音文件
        MessageBuilder.uploadFile(mContext.getApplicationContext(), 1, audioFile,
                new VoiceUploadCallback(this, chatInfo));
    }

    /**
     * @param event HTTP请求结果事件
     */
    @Override
    @Subscribe(priority = 0, sticky = false, threadMode = ThreadMode.POSTING)
    public boolean onReceiveHttpResponseEvent(final HttpResponseEventMessage event) {
        // Handles only SEND_MORE_CUSTOMER_BY_TAG events, recovering the row that
        // sendMessageContent stored under "data". It leaves pendingMessages before the outcome is
        // examined, so onDestroy no longer touches it.
        if (MessageHttpAction.SEND_MORE_CUSTOMER_BY_TAG.equals(event.actionEnum)) {
            ChatInfo latestInfo = (ChatInfo) event.getData().getSerializable("data");
            // 发送结束后、即便成功或失败均须清理
            pendingMessages.remove(latestInfo.getId());
            // FAIL, ERROR and NOT_ZERO all mark the row failed. Only SUCCESS with a response body
            // replaces it.
            if (event.eventType == EventStatusEnum.FAIL.ordinal()
                    || event.eventType == EventStatusEnum.ERROR.ordinal()) {

                markMessageFailed(latestInfo);
            } else if (event.eventType == EventStatusEnum.NOT_ZERO.ordinal()) {
                markMessageFailed(latestInfo);
            } else if (event.eventType == EventStatusEnum.SUCCESS.ordinal()) {

                if (event.obj != null) {
                    JSONObject result = JSONObject.parseObject((String) event.obj);
                    if (result != null) {
                        // The server's chatlog is parsed, then type, to-id, label and createTime
                        // are overwritten with local values. This keeps it inside the tag history
                        // query and matching the local row by createTime.
                        ChatInfo newInfo = JSONObject.parseObject(result.getString("chatlog"), ChatInfo.class);
                        // 重新设置为群发会话类型
                        newInfo.setType(Short.valueOf("88"));
                        newInfo.setTo(customerId);
                        newInfo.setLabelName(customerName);
                        newInfo.setCreateTime(latestInfo.getCreateTime());
                        ChatParsed parsed = ChatMessageParser.parseMessage(mContext, newInfo, "", "",
                                voiceRecorder, null);
                        // For content type 2, the full audio is downloaded to the recorder's path
                        // unless already present. The downloader is created once and reused.
                        if (newInfo.getContentType().shortValue() == 2) {
                            // 下载完整音频
                            String url = ((ChatAudio) parsed.getContentObject()).getUrl();
                            String path = voiceRecorder.getFilePath(url);
                            if (!FileUtils.fileExists(path)) {
                                if (mediaDownloader == null) {
                                    mediaDownloader = new HttpDownloader(mContext);
                                }
                                mediaDownloader.downloadFile(url, path);
                            }
                        }
                        // 更新消息
                        if (parsed != null && parsed.getCreateTime() > 0) {
                            // 删除本端生成的临时消息
                            mDaoSession.queryBuilder(ChatInfo.class)
                                    .where(ChatInfoDao.Properties.CreateTime.eq(parsed.getCreateTime()))
                                    .buildDelete().executeDeleteWithoutDetachingEntities();
                            // The local temporary row is deleted by createTime, and the matching
                            // list item, searched from the newest end, is set to status 0.
                            if (chatItems != null && chatItems.size() > 0) {
                                for (int i = chatItems.size() - 1; i >= 0; i--) {
                                    ChatParsed chatItem = chatItems.get(i);
                                    if (parsed.getCreateTime() == chatItem.getCreateTime()) {
                                        // 设置状态
                                        chatItem.setStatus(0);
                                        // 更新视图
                                        chatAdapter.notifyDataSetChanged();
                                        break;
                                    }
                                }
                            }
                        }
                        // The server row is stored in place of the deleted one, and saveChatRecord
                        // refreshes the record with mode 4 and the original createTime.
                        mDaoSession.insertOrReplace(newInfo);
                        // 刷新最新记录
                        ChatRecordHelper.saveChatRecord(mDaoSession,
                                newInfo.getContent(), newInfo.getContentType(), newInfo,
                                null, mApp.getSalesId(), 4, false, newInfo.getCreateTime());
                    }
                }
            }
        }
        // Always returns true, whatever the action or outcome.
        return true;
    }


    /**
     * 聊天消息操作监听器
     */
    private ChatAdapter.OnChatItemListener salesActionListener = new ChatAdapter.OnChatItemListener() {

        @Override
        public void onItemLongClick(final int index, final ChatParsed data) {
            // Copy and forward are offered only for text; delete is always offered. An image
            // message therefore shows only delete, and the chosen entry's type is read back from
            // the adapter's map.
            List<Map<String, ?>> longClickList = new ArrayList<>();
            // 复制
            if (data.getContentType() == CONTENT_TYPE_TEXT) {
                Map<String, Object> copy = new HashMap<>();
                copy.put("text", "复制");
                copy.put("type", LongClickActionEnum.COPY);
                longClickList.add(copy);
            }
            // 转发
            if (data.getContentType() == CONTENT_TYPE_TEXT) {
                Map<String, Object> forward = new HashMap<>();
                forward.put("text", "转发");
                forward.put("type", LongClickActionEnum.FORWARD);
                longClickList.add(forward);
            }
            // 删除
            Map<String, Object> delete = new HashMap<>();
            delete.put("text", "删除");
            delete.put("type", LongClickActionEnum.DELETE);
            longClickList.add(delete);

            final SimpleAdapter adapter = new SimpleAdapter(mContext,
                    longClickList, R.layout.item_simple_text_view,
                    new String[]{"text"}, new int[]{R.id.text_view});
            MaterialDialog dialog = new MaterialDialog.Builder(mContext).adapter(adapter, new MaterialDialog.ListCallback() {
                @Override
                public void onSelection(MaterialDialog dialog, View view, int which, CharSequence content) {
                    dialog.dismiss();
                    @SuppressWarnings("unchecked") HashMap<String, Object> s = (HashMap<String, Object>) adapter.getItem(which);
                    switch ((LongClickActionEnum) s.get("type")) {
                        case COPY:
                            if (data.getContentType() == CONTENT_TYPE_TEXT) {
                            }
                            break;
                        case FORWARD:
                            if (data.getContentType() == CONTENT_TYPE_TEXT) {

                            } else if (CONTENT_TYPE_IMAGE == data.getContentType()) {

                            }
                            break;
                        case DELETE:
                            // Delete is the only choice acted on here.
                            deleteChatItem(index, data);
                            break;
                        default:
                            break;
                    }
                }
            }).build();
            dialog.show();
        }

        @Override
        public void onUserAvatarClick(long userId) {

        }

        @Override
        public void onTextClick(String src) {

        }

        @Override
        public void onImageClick(ArrayList<String> imageList, int currentPos) {
            // Opens the pager with every image URL and the tapped index.
            Intent intent = new Intent(mContext, ImagePagerActivity.class);
            intent.putExtra("image_urls", imageList);
            intent.putExtra("image_index", currentPos);
            startActivity(intent);

        }

        @Override
        public void onLinkClick(String title, String desc, String banner, String url, final int contentType) {

            // Closes panels and opens the link URL in the web view. None of the other arguments is
            // passed on.
            hideInputPanels();

            Intent shareSeller = new Intent(mContext,
                    WebViewActivity.class);
            shareSeller.putExtra("data", url);
            startActivity(shareSeller);
        }

        @Override
        public void onSalesAvatarClick() {
            // Closes panels before opening the sales info screen.
            hideInputPanels();
            Intent intent = new Intent(mContext, SalesInfoActivity.class);
            startActivityForResult(intent, 0);
        }


        @Override
        public void onEmptyAreaClick() {

        }

        @Override
        public void onUrlClick(String url) {

        }

        @Override
        public void onItemClick(int index, ChatParsed chatParsed) {
            // Content type 9 opens the design detail by share photo id. Type 8 opens the goods
            // detail with stockId, adding skuId only when it is 0 or more. Other types do nothing.
            if (chatParsed.getContentType() == 9) {
                ChatDesign item = (ChatDesign) chatParsed.getContentObject();
                Intent designDetailIntent = new Intent(mContext, ShareDesignControlActivity.class);
                designDetailIntent.putExtra("MULTI_FRAGMENT_CLASS_NAME", DesignDetailFragment.class.getName());
                designDetailIntent.putExtra("data", item.getSharePhotoId());
                startActivity(designDetailIntent);
            } else if (chatParsed.getContentType() == 8) {
                ChatGoods item = (ChatGoods) chatParsed.getContentObject();
                Intent productIntent = new Intent(mContext,
                        GoodsActivity.class);
                productIntent.putExtra("name", GoodsDetailFragment.class.getSimpleName());
                Bundle bundle = new Bundle();
                bundle.putLong("stockId", item.getStockId());
                if (item.getStockSkuId() >= 0) {
                    bundle.putLong("skuId", item.getStockSkuId());
                }
                productIntent.putExtras(bundle);
                startActivityForResult(productIntent, 0);
            }

        }

        @Override
        public void onResendClick(ChatParsed chatParsed) {
            // Converts the list item back into a ChatInfo and sends it again through
            // resendMessage.
            ChatInfo chatInfo = ChatMessageParser.toChatInfo(chatParsed);
            MoreCustomerChatActivity.this.resendMessage(chatInfo);
        }

    };

    /**
     * 删除聊天记录
     *
     * @param index  删除条目所索引
     * @param parsed 被删除条目
     */
    private void deleteChatItem(int index, ChatParsed parsed) {
        // Deletes the stored row by id. The last-index check runs before the removal, since the
        // size shrinks afterwards; for the newest row, refreshRecordFromLatestInfo is called with
        // mode 4. A preference flag records that a batch message was deleted.
        if (chatItems != null && chatItems.size() > 0) {
            List<Long> keyList = new ArrayList<>();
            keyList.add(parsed.getId());
            ChatRecordHelper.deleteChatInfos(mDaoSession, keyList);
            if (index == (chatItems.size() - 1)) {
                // 删除的是最后一条
                ChatRecordHelper.refreshRecordFromLatestInfo(mContext, mDaoSession, salesId, customerId, 4);
            }
            chatItems.remove(index);
            chatAdapter.notifyDataSetChanged();

            // 记录群发消息被操作
            PreferenceUtils.saveBoolean(mContext, salesId + "_delete_mass_message", true);
        }
    }

    /**
     * 设置聊天内容及对话框大小
     *
     * @param show 是否按面板展开计算
     */
    private void adjustInputLayout(boolean show) {
        // 获取键盘高度
        int keyboardSize = PreferenceUtils.getInt(mContext, "keyboard_size");
        // Opening uses the larger of the saved keyboard height and the minimum dimension, while
        // closing uses the saved height as is. A negative viewTopOffset counts as 0.
        int keyboardMinSize = CommonUtils.dimenPixels(mContext, R.dimen.keyboard_min_size);
        if (keyboardSize > keyboardMinSize) {
            keyboardMinSize = keyboardSize;
        }
        if (viewTopOffset < 0) {
            viewTopOffset = 0;
        }
        int actionBarHeight = CommonUtils.dimenPixels(mContext, R.dimen.actionbar_height);
        // This local value shadows the field and grows by editHeightOffset for multi-line input.
        int inputContainerHeight = CommonUtils.dimenPixels(mContext, R.dimen.input_container_height);
        inputContainerHeight = inputContainerHeight + editHeightOffset;
        int listHeight;
        // With content 1776, action bar 144, keyboard 800, input 150 and offset 0, listHeight is
        // 1776 − 144 − 800 − 150 = 682.
        if (show) {
            // 显示软键盘
            listHeight = contentHeight - actionBarHeight - keyboardMinSize - inputContainerHeight - viewTopOffset;
        } else {
            // 隐藏软键盘
            listHeight = contentHeight - actionBarHeight - keyboardSize - inputContainerHeight - viewTopOffset;
        }
        LinearLayout.LayoutParams listLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, listHeight);
        listContainer.setLayoutParams(listLayoutParams);
        // 改变面板容器高度
        ViewGroup.LayoutParams layoutParams = inputContainerLayout.getLayoutParams();
        layoutParams.height = inputContainerHeight;
        inputContainerLayout.setLayoutParams(layoutParams);
        // 面板高度
        int firstRowHeight = screenHeight - statusBarHeight - actionBarHeight - listHeight - inputContainerHeight - viewTopOffset;
        int secondRowHeight = 0;
        if (keyboardShown) {
            // 减去导航栏高度
            secondRowHeight = navigationBarHeight;
        }
        LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, firstRowHeight - secondRowHeight);
        moreContainerLayout.setLayoutParams(layoutParams2);
    }

    private void resetInputLayout() {
        // Weight 1 with wrap-content lets the list fill whatever the input area leaves, undoing
        // adjustInputLayout.
        LinearLayout.LayoutParams listLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        listLayoutParams.weight = 1;
        listContainer.setLayoutParams(listLayoutParams);
        // 改变面板容器高度
        ViewGroup.LayoutParams layoutParams = inputContainerLayout.getLayoutParams();
        layoutParams.height = LinearLayout.LayoutParams.WRAP_CONTENT;
        inputContainerLayout.setLayoutParams(layoutParams);
        LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        moreContainerLayout.setLayoutParams(layoutParams2);
    }

    /**
     * 隐藏输入面板
     */
    private void hideInputPanels() {
        // A null rootLayout means the views are not found yet, so nothing is touched.
        if (rootLayout != null) {
            emojiInputPanel.setVisibility(View.GONE);
            bottomGridLayout.setVisibility(View.GONE);
            moreContainerLayout.setVisibility(View.GONE);
            resetInputLayout();
            hidenSoftInput();
        }
    }

    /**
     * 更新键盘高度
     */
    private boolean updateKeyboardSize() {
        // do/while(false) lets break skip straight to return false. heightDifference is the screen
        // height minus the visible frame's bottom; for example 1920 − 1100 = 820. viewTopOffset is
        // the main layout's top minus the status bar height.
        do {
            Rect r = new Rect();
            getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
            int screenHeight = this.screenHeight;
            int heightDifference = screenHeight - (r.bottom);

            // 计算主布局相对状态栏的偏移量
            Rect rootLayoutRect = new Rect();
            mainLayout.getGlobalVisibleRect(rootLayoutRect);
            viewTopOffset = rootLayoutRect.top - getStatusBarHeight();

            // 高度差超过0.7倍屏幕高度时不更新
            if (heightDifference > screenHeight * 0.7) {
                break;
            }

            // Two saved values work together: keyboard_size is the keyboard height, and
            // keyboard_offset_size is a bar height seen while no keyboard is up.
            int keyboardSize = PreferenceUtils.getInt(mContext,
                    "keyboard_size");
            int keyboardOffsetSize = PreferenceUtils.getInt(mContext,
                    "keyboard_offset_size");
            // The branches are tested in order. With nothing saved and a zero difference, the
            // offset stays 0.
            if (keyboardOffsetSize == 0 && heightDifference == 0) {
                PreferenceUtils.saveInt(mContext,
                        "keyboard_offset_size", heightDifference);
            } else if (keyboardOffsetSize == 0 && heightDifference == navigationBarHeight) {
                // A difference equal to the nav bar with no offset saved adds the bar to the
                // keyboard size and records it as the offset: 800 with nav 144 becomes 944, offset
                // 144.
                keyboardSize = keyboardSize + navigationBarHeight;
                PreferenceUtils.saveInt(mContext,
                        "keyboard_offset_size", navigationBarHeight);
                PreferenceUtils.saveInt(mContext,
                        "keyboard_size", keyboardSize);
            } else if (keyboardOffsetSize == (heightDifference + navigationBarHeight)
                    && heightDifference == 0) {
                // A zero difference while the saved offset equals the nav bar undoes the step
                // above: 944 returns to 800 and the offset to 0.
                keyboardSize = keyboardSize - navigationBarHeight;
                PreferenceUtils.saveInt(mContext,
                        "keyboard_offset_size", 0);
                PreferenceUtils.saveInt(mContext,
                        "keyboard_size", keyboardSize);
            } else if (keyboardOffsetSize == 0 && heightDifference != 0) {
                // With no offset saved, a difference above nav + 10 is stored as the keyboard size
                // (820 with nav 144). A smaller one, such as 40, is stored as the offset.
                if (heightDifference > navigationBarHeight + 10) {
                    int value = heightDifference - keyboardOffsetSize;
                    PreferenceUtils.saveInt(mContext,
                            "keyboard_size", value);
                } else {
                    int value = heightDifference;
                    PreferenceUtils.saveInt(mContext,
                            "keyboard_offset_size", value);
                }
            } else if (keyboardOffsetSize != heightDifference) {
                // When an offset is saved and the difference differs from it, values under nav +
                // 10 re-save the offset. Larger ones store the difference minus the offset, unless
                // the sum already matches: offset 144 and difference 964 give 820.
                if (heightDifference < navigationBarHeight + 10) {
                    PreferenceUtils.saveInt(mContext,
                            "keyboard_offset_size", keyboardOffsetSize);
                } else {
                    if (keyboardSize + keyboardOffsetSize != heightDifference) {
                        PreferenceUtils.saveInt(mContext,
                                "keyboard_size", heightDifference
                                        - keyboardOffsetSize);
                    }
                }
            }
            // true tells the resize listener the frame was accepted.
            return true;
        } while (false);
        return false;
    }

    /**
     * 获取屏幕高度
     */
    public int getScreenHeight() {
        // Starts from the display metrics height. API 14–16 reads the raw height through reflected
        // getRawHeight, and API 17 onwards reads getRealSize. Any failure keeps the metrics value.
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        display.getMetrics(displayMetrics);

        int screenHeight = displayMetrics.heightPixels;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH && Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
            try {
                Method mGetRawH = Display.class.getMethod("getRawHeight");
                screenHeight = (Integer) mGetRawH.invoke(display);
            } catch (Exception ignored) {
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            try {
                Point realSize = new Point();
                Display.class.getMethod("getRealSize", Point.class)
                        .invoke(display, realSize);
                screenHeight = realSize.y;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return screenHeight;
    }

    /**
     * 获取真实的状态栏高度
     */
    public int getStatusBarHeight() {
        int result = 0;
        // Looks up the system status bar dimension and returns 0 when it is missing.
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * 获取导航栏真实高度
     */
    public int getNavigationBarHeight() {
        Resources resources = this.getResources();
        // Uses the system navigation bar dimension, or the app's own navigation_bar_height
        // dimension when the system one is missing.
        int resourceId = resources.getIdentifier(
                "navigation_bar_height",
                "dimen", "android");
        int height = 0;
        if (resourceId > 0) {
            height = resources.getDimensionPixelSize(resourceId);
        } else {
            // 未找到系统资源时使用默认值
            height = CommonUtils.dimenPixels(mContext, R.dimen.navigation_bar_height);
        }
        return height;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Goods picked from the list screen are sent as content type 8.
        if (requestCode == 12235) {
            // 产品
            if (resultCode == Activity.RESULT_OK && intent != null
                    && intent.getExtras() != null && intent.getExtras().containsKey("data")) {
                SelectGoodsBean bean = (SelectGoodsBean) intent.getExtras().getSerializable("data");
                if (bean != null) {
                    Map<String, Object> params = MessageBuilder.goodsMessage(mApp, mContext, bean);
                    // 新消息
                    ChatInfo chatInfo = buildChatInfo(params, 8);
                    // 将发送中的消息加入待发送列表
                    pendingMessages.put(chatInfo.getId(), chatInfo);
                    sendMessageMap(params, chatInfo);
                }
            }
        } else if (requestCode == 12234) {
            // A chosen design with a share photo is sent as content type 9.
            if (resultCode == Activity.RESULT_OK && intent != null
                    && intent.getExtras() != null && intent.getExtras().containsKey("data")) {
                SharePhotoVo vo = (SharePhotoVo) intent.getExtras().getSerializable("data");
                if (vo != null && vo.getSharePhoto() != null) {
                    Map<String, Object> params = MessageBuilder.sharePhotoMessage(mContext, vo.getSharePhoto());
                    // 新消息
                    ChatInfo chatInfo = buildChatInfo(params, 9);
                    // 将发送中的消息加入待发送列表
                    pendingMessages.put(chatInfo.getId(), chatInfo);
                    sendMessageMap(params, chatInfo);
                }
            }
        } else if (requestCode == 3) { // 返回产品信息
            // Request 3 carries a ProductSkuListPack as a JSON string, which is sent as content
            // type 7.
            if (resultCode == Activity.RESULT_OK && intent != null
                    && intent.getExtras() != null && intent.getExtras().containsKey("data")) {
                String dataStr = intent.getExtras().getString("data");
                ProductSkuListPack bean;
                bean = JSONObject.parseObject(dataStr, ProductSkuListPack.class);
                if (bean != null) {
                    Map<String, Object> params = MessageBuilder.productShareMessage(mContext, bean);
                    ChatInfo chatInfo = buildChatInfo(params, 7);
                    sendMessageMap(params, chatInfo);
                }
            }
        } else if (requestCode == 1) { // 拍照
            // The camera wrote into cameraPhotoPath, and that file is sent as an image.
            if (resultCode == RESULT_OK) {
                // 发送至聊天界面
                sendImage(cameraPhotoPath);
            }
        } else if (requestCode == 2) { // 图片选择器选择图片
            if (resultCode == RESULT_OK) {
                // Each selected image is sent in turn as its own message. An exception is printed
                // and stops the remaining sends.
                List<ImageItem> selectedList = (List<ImageItem>) intent.getSerializableExtra("data");
                if (selectedList != null) {
                    try {
                        int size = selectedList.size();
                        if (size > 0) {
                            for (ImageItem item : selectedList) {
                                sendImage(item.url);
                            }
                        }
                    } catch (Exception ignored) {
                        ignored.printStackTrace();
                    }
                }
            }
        } else if (requestCode == 1033) {
            // Quick reply text takes the same path as the send button.
            if (resultCode == RESULT_OK) {
                String content = intent.getStringExtra("data");
                if (content != null && !TextUtils.isEmpty(content)) {
                    // 发送消息
                    listView.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
                    // 新消息
                    Map<String, Object> map = new HashMap<>();
                    map.put("type", CONTENT_TYPE_TEXT);
                    map.put("content", content);
                    ChatInfo chatInfo = buildChatInfo(map, CONTENT_TYPE_TEXT);
                    // 将发送中的消息加入待发送列表
                    pendingMessages.put(chatInfo.getId(), chatInfo);
                    sendMessageMap(map, chatInfo);
                }
            }
        } else if (requestCode == 1043) {
            // A chosen activity is sent as a link message of content type 7 with link flag 0.
            if (resultCode == RESULT_OK && intent != null
                    && intent.getExtras() != null && intent.getExtras().containsKey("data")) {
                ActivityBean vo = (ActivityBean) intent.getExtras().getSerializable("data");
                if (vo != null) {
                    Map<String, Object> params = MessageBuilder.linkMessage(vo.getTitle(), vo.getDescs(), vo.getBanner(), vo.getUrl(), 0);
                    // 新消息
                    ChatInfo chatInfo = buildChatInfo(params, 7);
                    // 将发送中的消息加入待发送列表
                    pendingMessages.put(chatInfo.getId(), chatInfo);
                    sendMessageMap(params, chatInfo);
                }
            }
        }


    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // A grant needs nothing more here. A denial shows the settings dialog when
        // PermissionHelper builds a non-empty message.
        if (PermissionHelper.getPermissionResult(grantResults) == PackageManager.PERMISSION_GRANTED) {
            return;
        }

        String msg = PermissionHelper.buildDeniedMessage(mContext, permissions, grantResults);
        if (!TextUtils.isEmpty(msg)) {
            PermissionHelper.showPermissionSettingsDialog(mContext, msg);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_BACK:
                    // Back first closes an open panel and consumes the key; the screen closes only
                    // when no panel is showing.
                    if (moreContainerLayout.getVisibility() != View.GONE) {
                        hideInputPanels();
                        return true;
                    }
                    break;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Upload callbacks check destroyed before touching the UI. Each message still pending is
        // saved with status 1 in the database.
        destroyed = true;
        // 更新待发送的消息状态
        for (Long key : pendingMessages.keySet()) {
            ChatInfo pendingInfo = pendingMessages.get(key);
            if (pendingInfo != null) {
                pendingInfo.setStatus(1);
                ChatInfo latest = mDaoSession.queryBuilder(ChatInfo.class)
                        .where(ChatInfoDao.Properties.CreateTime.eq(pendingInfo.getCreateTime())).unique();
                latest.setStatus(1);
                mDaoSession.insertOrReplace(latest);
            }
        }
        //释放语音、播放相关资源
        if (voiceRecorder != null) {
            // Switches the audio mode with value 1 before the recorder is released.
            voiceRecorder.setAudioMode(this, 1);
        }
        releaseRecorder();
    }

    /**
     * Static, and holds the activity only weakly, so queued messages do not keep it alive.
     * Messages are dropped when the activity is gone or listView is not yet set.
     */
    private static class ChatHandler extends Handler {

        protected WeakReference<MoreCustomerChatActivity> activityRef;

        public ChatHandler(MoreCustomerChatActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            MoreCustomerChatActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }
            if (activity.listView == null) {
                return;
            }
            switch (msg.what) {
                case MSG_SET_STATUS_SENT:
                    // Searches from the newest end for the row with the same createTime and sets
                    // status 1. The adapter is refreshed even when nothing matches.
                    ChatInfo failed = (ChatInfo) msg.obj;
                    if (activity.chatItems != null && activity.chatItems.size() > 0) {
                        if (failed != null) {
                            for (int i = activity.chatItems.size() - 1; i >= 0; i--) {
                                ChatParsed chatItem = activity.chatItems.get(i);
                                if (failed.getCreateTime() == chatItem.getCreateTime()) {
                                    // 设置状态
                                    chatItem.setStatus(1);
                                    break;
                                }
                            }
                        }
                    }
                    // 更新视图
                    activity.chatAdapter.notifyDataSetChanged();
                    break;
                case MSG_REFRESH_CHAT_ITEMS:
                    // A single ChatParsed is appended; a List replaces the whole contents of
                    // chatItems.
                    if (msg.obj != null) {
                        if (msg.obj instanceof ChatParsed) {
                            // 新消息
                            activity.addChatItem((ChatParsed) msg.obj);
                            // 更新视图
                            activity.chatAdapter.notifyDataSetChanged();
                        } else if (msg.obj instanceof List) {
                            List<ChatParsed> items = (List) msg.obj;
                            activity.chatItems.clear();
                            activity.chatItems.addAll(items);
                            activity.chatAdapter.notifyDataSetChanged();
                        }
                    }
                    break;
                case MSG_ADD_PENDING_CHAT:
                    // Inserts the new row into the database and appends it, turning auto-scroll
                    // back on so the new row comes into view.
                    ChatInfo chatInfo = (ChatInfo) msg.obj;
                    activity.mDaoSession.insert(chatInfo);
                    activity.addChatItem(chatInfo);
                    activity.listView.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
                    activity.chatAdapter.notifyDataSetChanged();
                    break;
                case MSG_START_RECORD:
                    // Posted by the record listener when recording ends on its own. It stops and
                    // hides the overlay, sets recordPressPending so the next click does not send
                    // again, then sends.
                    try {
                        activity.recordButton.setText(activity.getString(R.string.press_speak_txt));
                        activity.stopVoiceRecord();
                        activity.recordStatusLayout.setVisibility(View.GONE);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    activity.recordPressPending = true;
                    activity.sendVoiceIfValid();
                    break;
                case MSG_UPLOAD_PROGRESS:
                    // Finds the row's on-screen view by its position minus the first visible
                    // position: index 25 with first visible 20 is child 5. getChildAt gives null
                    // for rows off screen, so they are skipped.
                    ChatInfo progressItem = (ChatInfo) msg.obj;
                    for (int i = activity.chatItems.size() - 1; i >= 0; i--) {
                        if (activity.chatItems.get(i).getId() == progressItem.getId()) {
                            int firstPostion = activity.listView.getFirstVisiblePosition();
                            View itemView = activity.listView.getChildAt(i - firstPostion);
                            if (itemView != null) {
                                TextView progressTextView = (TextView) itemView.findViewById(R.id.progress_text_view);
                                if (progressTextView != null) {
                                    progressTextView.setVisibility(View.VISIBLE);
                                    progressTextView.setText(String.valueOf(msg.arg1) + "%");
                                }
                            }
                            break;
                        }
                    }
                    break;
                case MSG_UPLOAD_FINISHED:
                    // Hides the progress text of the uploaded row the same way, if its view is on
                    // screen.
                    ChatInfo uploadedItem = (ChatInfo) msg.obj;
                    for (int i = activity.chatItems.size() - 1; i >= 0; i--) {
                        if (activity.chatItems.get(i).getId() == uploadedItem.getId()) {
                            int firstPostion = activity.listView.getFirstVisiblePosition();
                            View itemView = activity.listView.getChildAt(i - firstPostion);
                            if (itemView != null) {
                                TextView progressTextView = (TextView) itemView.findViewById(R.id.progress_text_view);
                                if (progressTextView != null) {
                                    progressTextView.setVisibility(View.GONE);
                                }
                            }
                            break;
                        }
                    }
                    break;
                case MSG_ADJUST_INPUT_PANEL:
                    // arg1 0 means the keyboard closed, and the layout is reset only if no panel
                    // replaced it. arg1 1 switches to text mode, hides the panels and focuses the
                    // input.
                    if (msg.arg1 == 0) {
                        if (activity.moreContainerLayout.getVisibility() == View.GONE) {
                            activity.resetInputLayout();
                        }
                    } else {
                        // 隐藏emoji及more布局
                        activity.inputMode = INPUT_MODE_TEXT;
                        activity.emojiInputPanel.setVisibility(View.GONE);
                        activity.bottomGridLayout.setVisibility(View.GONE);
                        activity.moreContainerLayout.setVisibility(View.GONE);
                        activity.inputEditText.requestFocus();
                    }
                    break;
                case MSG_REMOVE_CHAT_ITEM:
                    // msg.obj is unboxed to an int, so the element at that index is removed.
                    // Auto-scroll is turned off so the list stays where it is.
                    int postion = (int) msg.obj;
                    activity.chatItems.remove(postion);
                    activity.listView.setTranscriptMode(ListView.TRANSCRIPT_MODE_DISABLED);
                    activity.chatAdapter.notifyDataSetChanged();
                    break;
                case MSG_LOAD_HISTORY:
                    // Pages arrive newest first and are reversed to oldest first. A full first
                    // page fills the list and scrolls to the bottom; a full later page is
                    // prepended. A short page, or none, also disables pull-to-refresh.
                    List<ChatParsed> history = (List<ChatParsed>) msg.obj;
                    if (history != null && history.size() > 0) {
                        // 消息顺序为倒序，需重新排序
                        Collections.reverse(history);
                        if (history.size() == MAX_HISTORY_LOAD) {
                            if (activity.chatItems.size() == 0) {
                                activity.chatItems.addAll(history);
                                activity.chatAdapter.notifyDataSetChanged();
                                activity.scrollToBottom();
                            } else {
                                activity.prependChatItems(history);
                            }
                            activity.chatListView.onRefreshComplete();
                        } else {
                            activity.prependChatItems(history);
                            activity.chatListView.onRefreshComplete();
                            activity.chatListView.setDisable(true);
                        }
                    } else {
                        activity.chatListView.onRefreshComplete();
                        activity.chatListView.setDisable(true);
                    }
                    break;
                case MSG_LOAD_MORE:
                    // Loads the next older page, like a pull-to-refresh.
                    activity.loadMoreHistory();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Upload callback that resendMessage uses for local images. On success, the local path inside
     * the stored content is replaced by the remote URL and the message is sent again.
     */
    private static class AudioUploadCallback implements UploadCallback {
        private String localPath;
        private final ChatInfo chatInfo;
        private final WeakReference<MoreCustomerChatActivity> activityRef;

        public AudioUploadCallback(MoreCustomerChatActivity activity, ChatInfo chatInfo, String localPath) {
            this.activityRef = new WeakReference<>(activity);
            this.chatInfo = chatInfo;
            this.localPath = localPath;
        }

        @Override
        public void onProgress(String key, String task, int progress) {
            MoreCustomerChatActivity activity = activityRef.get();
            if (activity == null || activity.destroyed) {
                return;
            }
            // Forwards upload progress to MSG_UPLOAD_PROGRESS so the row's percentage label
            // updates.
            Message msg = activity.handler.obtainMessage(MSG_UPLOAD_PROGRESS);
            msg.obj = chatInfo;
            msg.arg1 = progress;
            activity.handler.sendMessage(msg);
        }

        @Override
        public void onSuccess(String key, String task, String result) {
            MoreCustomerChatActivity activity = activityRef.get();
            if (activity != null) {
                activity.pendingMessages.remove(this.chatInfo.getId());
                // The remote URL is a fixed file host prefix followed by task. The row is saved
                // with status 2 and, unless the activity is destroyed, registered again and sent
                // with the path swapped.
                String newUrl = "https://files.example/" + task;
                // 消息上传成功后，需更新本地数据库中聊天记录的状态
                chatInfo.setStatus(2);
                ChatInfo orignalInfo = activity.mDaoSession.queryBuilder(ChatInfo.class)
                        .where(ChatInfoDao.Properties.CreateTime.eq(chatInfo.getCreateTime())).unique();
                if (orignalInfo != null) {
                    orignalInfo.setStatus(2);
                    activity.mDaoSession.insertOrReplace(orignalInfo);
                }
                if (!activity.destroyed) {
                    activity.pendingMessages.put(chatInfo.getId(), chatInfo);
                    activity.sendMessageContent(chatInfo.getContent().replace(localPath, newUrl), chatInfo);
                }
            }
        }

        @Override
        public void onFailure(String key, String task, String result) {
            MoreCustomerChatActivity activity = activityRef.get();
            if (activity == null || activity.destroyed) {
                return;
            }
            // A failed upload removes the message from pendingMessages and marks it failed.
            activity.pendingMessages.remove(chatInfo.getId());
            activity.markMessageFailed(chatInfo);
        }

        @Override
        public void onUploadStart(String task, String key) {
            MoreCustomerChatActivity activity = activityRef.get();
            if (activity == null || activity.destroyed) {
                return;
            }
            // The upload-start callback is handled exactly like onFailure: removed from pending
            // and marked failed.
            activity.pendingMessages.remove(chatInfo.getId());
            activity.markMessageFailed(chatInfo);
        }
    }

    /**
     * Upload callback for new images from sendImage. It keeps the dimensions so the photo message
     * can be rebuilt around the remote URL.
     */
    private static class ImageUploadCallback implements UploadCallback {
        private BitmapWidthHeigh bitmapWidthHeigh;
        private final ChatInfo chatInfo;
        private final WeakReference<MoreCustomerChatActivity> activityRef;

        public ImageUploadCallback(MoreCustomerChatActivity activity, ChatInfo chatInfo, BitmapWidthHeigh bitmapWidthHeigh) {
            this.activityRef = new WeakReference<>(activity);
            this.chatInfo = chatInfo;
            this.bitmapWidthHeigh = bitmapWidthHeigh;
        }

        @Override
        public void onProgress(String key, String task, int progress) {
            MoreCustomerChatActivity activity = activityRef.get();
            if (activity == null || activity.destroyed) {
                return;
            }
            // Progress goes to MSG_UPLOAD_PROGRESS, like the callback above.
            Message msg = activity.handler.obtainMessage(MSG_UPLOAD_PROGRESS);
            msg.obj = chatInfo;
            msg.arg1 = progress;
            activity.handler.sendMessage(msg);
        }

        @Override
        public void onSuccess(String key, String task, String result) {
            MoreCustomerChatActivity activity = activityRef.get();
            if (activity != null) {
                activity.pendingMessages.remove(this.chatInfo.getId());
                // The photo message is rebuilt from the kept dimensions and remote URL. The
                // in-memory row gets status 2, while the stored row gets the new content and
                // status 1.
                String newUrl = "https://files.example/" + task;
                // 消息上传成功后，需更新本地数据库中聊天记录的URL
                Map<String, Object> params = MessageBuilder.photoMessage(bitmapWidthHeigh, newUrl);
                chatInfo.setContent(JSONObject.toJSONString(params));
                chatInfo.setStatus(2);
                ChatInfo orignalInfo = activity.mDaoSession.queryBuilder(ChatInfo.class)
                        .where(ChatInfoDao.Properties.CreateTime.eq(chatInfo.getCreateTime())).unique();
                if (orignalInfo != null) {
                    orignalInfo.setContent(chatInfo.getContent());
                    orignalInfo.setStatus(1);
                    activity.mDaoSession.insertOrReplace(orignalInfo);
                }
                // Unless the activity is destroyed, the row is registered again, sent, and its
                // progress label hidden through MSG_UPLOAD_FINISHED.
                if (!activity.destroyed) {
                    activity.pendingMessages.put(chatInfo.getId(), chatInfo);
                    activity.sendMessageMap(params, chatInfo);
                    // 标记上传完成
                    Message m = activity.handler.obtainMessage(MSG_UPLOAD_FINISHED);
                    m.obj = chatInfo;
                    activity.handler.sendMessage(m);
                }
            }
        }

        @Override
        public void onFailure(String key, String task, String result) {
            MoreCustomerChatActivity activity = activityRef.get();
            if (activity == null || activity.destroyed) {
                return;
            }
            // On failure the row is marked failed and MSG_UPLOAD_FINISHED hides its progress
            // label.
            activity.pendingMessages.remove(chatInfo.getId());
            activity.markMessageFailed(chatInfo);
            // 标记上传完成
            Message m = activity.handler.obtainMessage(MSG_UPLOAD_FINISHED);
            m.obj = chatInfo;
            activity.handler.sendMessage(m);
        }

        @Override
        public void onUploadStart(String task, String key) {
            MoreCustomerChatActivity activity = activityRef.get();
            if (activity == null || activity.destroyed) {
                return;
            }
            // The upload-start callback is handled like onFailure, including hiding the progress
            // label.
            activity.pendingMessages.remove(chatInfo.getId());
            activity.markMessageFailed(chatInfo);
            // 标记上传完成
            Message m = activity.handler.obtainMessage(MSG_UPLOAD_FINISHED);
            m.obj = chatInfo;
            activity.handler.sendMessage(m);
        }
    }

    /**
     * Upload callback for newly recorded voice messages from sendVoiceMessage. It reports no
     * progress.
     */
    private static class VoiceUploadCallback implements UploadCallback {

        private final ChatInfo chatInfo;
        private final WeakReference<MoreCustomerChatActivity> activityRef;

        public VoiceUploadCallback(MoreCustomerChatActivity activity, ChatInfo chatInfo) {
            this.activityRef = new WeakReference<>(activity);
            this.chatInfo = chatInfo;
        }

        @Override
        public void onProgress(String key, String task, int progress) {
        }

        @Override
        public void onSuccess(String key, String task, String result) {
            MoreCustomerChatActivity activity = activityRef.get();
            if (activity != null) {
                activity.pendingMessages.remove(chatInfo.getId());
                // The audio message is rebuilt from a File made from key and the remote URL. The
                // in-memory row gets status 2, while the stored row gets the new content and
                // status 1.
                String newUrl = "https://files.example/" + task;
                // 消息上传成功后，需更新本地数据库中聊天记录的URL
                Map<String, Object> params = MessageBuilder.audioMessage(new File(key), newUrl);
                chatInfo.setContent(JSONObject.toJSONString(params));
                chatInfo.setStatus(2);
                ChatInfo orignalInfo = activity.mDaoSession.queryBuilder(ChatInfo.class)
                        .where(ChatInfoDao.Properties.CreateTime.eq(chatInfo.getCreateTime())).unique();
                if (orignalInfo != null) {
                    orignalInfo.setContent(chatInfo.getContent());
                    orignalInfo.setStatus(1);
                    activity.mDaoSession.insertOrReplace(orignalInfo);
                }
                if (!activity.destroyed) {
                    // Unless the activity is destroyed, the row is registered again and the
                    // rebuilt audio message is sent.
                    activity.pendingMessages.put(chatInfo.getId(), chatInfo);
                    // 已完成上传，需将语音消息json重新封装
                    activity.sendMessageMap(params, chatInfo);
                }
            }
        }

        @Override
        public void onFailure(String key, String task, String result) {
            MoreCustomerChatActivity activity = activityRef.get();
            if (activity == null || activity.destroyed) {
                return;
            }
            // A failed upload removes the row from pendingMessages and marks it failed.
            activity.pendingMessages.remove(chatInfo.getId());
            activity.markMessageFailed(chatInfo);
        }

        @Override
        public void onUploadStart(String task, String key) {
            MoreCustomerChatActivity activity = activityRef.get();
            if (activity == null || activity.destroyed) {
                return;
            }
            // The upload-start callback is handled like onFailure.
            activity.pendingMessages.remove(chatInfo.getId());
            activity.markMessageFailed(chatInfo);
        }
    }

    /**
     * Upload callback that resendMessage uses for local voice files. It works like
     * VoiceUploadCallback and also reports no progress.
     */
    private static class FileUploadCallback implements UploadCallback {

        private final ChatInfo chatInfo;
        private final WeakReference<MoreCustomerChatActivity> activityRef;

        public FileUploadCallback(MoreCustomerChatActivity activity, ChatInfo chatInfo) {
            this.activityRef = new WeakReference<>(activity);
            this.chatInfo = chatInfo;
        }

        @Override
        public void onProgress(String key, String task, int progress) {
        }

        @Override
        public void onSuccess(String key, String task, String result) {
            MoreCustomerChatActivity activity = activityRef.get();
            if (activity != null) {
                activity.pendingMessages.remove(this.chatInfo.getId());
                // Builds the audio message from a File made from key and the remote URL, then
                // updates the stored row as the voice callback does.
                String audioUrl = "https://files.example/" + task;
                //初始化音频信息
                Map<String, Object> map = MessageBuilder.audioMessage(new File(key), audioUrl);
                chatInfo.setContent(JSONObject.toJSONString(map));
                // 消息上传成功后，需更新本地数据库中聊天记录的URL
                chatInfo.setStatus(2);
                ChatInfo orignalInfo = activity.mDaoSession.queryBuilder(ChatInfo.class)
                        .where(ChatInfoDao.Properties.CreateTime.eq(chatInfo.getCreateTime())).unique();
                if (orignalInfo != null) {
                    // 已完成上传，需将语音消息json重新封装
                    orignalInfo.setContent(chatInfo.getContent());
                    orignalInfo.setStatus(1);
                    activity.mDaoSession.insertOrReplace(orignalInfo);
                }
                if (!activity.destroyed) {
                    // Unless the activity is destroyed, the row is registered again and the
                    // rebuilt audio message is sent.
                    activity.pendingMessages.put(chatInfo.getId(), chatInfo);
                    activity.sendMessageMap(map, chatInfo);
                }
            }
        }

        @Override
        public void onFailure(String key, String task, String result) {
            MoreCustomerChatActivity activity = activityRef.get();
            if (activity == null || activity.destroyed) {
                return;
            }

            // A failed upload removes the row from pendingMessages and marks it failed.
            activity.pendingMessages.remove(chatInfo.getId());
            activity.markMessageFailed(chatInfo);
        }

        @Override
        public void onUploadStart(String task, String key) {
            MoreCustomerChatActivity activity = activityRef.get();
            if (activity == null || activity.destroyed) {
                return;
            }
            // The upload-start callback is handled like onFailure.
            activity.pendingMessages.remove(chatInfo.getId());
            activity.markMessageFailed(chatInfo);
        }
    }

    /**
     * 按数值大小比较的比较器
     */
    public class ChatInfoComparator implements Comparator {
        @Override
        public int compare(Object lhs, Object rhs) {
            // Both sides are compared as numbers through their string forms, so "9" sorts before
            // "10" although a string comparison would put "10" first. Input that is not a number
            // makes Long.valueOf throw NumberFormatException.
            Long l1 = Long.valueOf(String.valueOf(lhs));
            Long l2 = Long.valueOf(String.valueOf(rhs));
            if (l1 > l2) {
                return 1;
            } else if (l1 < l2) {
                return -1;
            } else {
                return 0;
            }
        }
    }

    private ChatEditText.ChatEditTextPasteCallback contextMenuListener = new ChatEditText.ChatEditTextPasteCallback() {

        // Pastes the clipboard text into the input box with emoji codes turned into image spans.
        @Override
        public void onPaste() {
            // 获取剪切板文本
            CharSequence output = CommonUtils.getClipboardText(mContext);
            if (output != null) {
                // 把剪切板内容粘贴到输入框
                int start = inputEditText.getSelectionStart();
                int end = inputEditText.getSelectionEnd();
                Editable editable = inputEditText.getText();
                // Any selection is removed first. The converted text is inserted at the selection
                // start, and nothing is inserted when the conversion returns null.
                if (start != end) {
                    // 先去掉选中的内容
                    editable.delete(start, end);
                }
                SpannableString ss = EmojiManager.toEmojiSpannable(mContext, String.valueOf(output));
                if (ss != null) {
                    editable.insert(start, ss);
                }
            }
        }
    };

    private void prependChatItems(List<ChatParsed> history) {
        // After prepending, the old first row sits at the number of rows added; with 20 prepended
        // it is now at index 20. That index is highlighted and auto-scroll is turned off, so the
        // refresh does not jump to the bottom.
        chatItems.addAll(0, history);
        // 原位置索引计算
        int offset = history.size();
        chatAdapter.setHighlightPosition(offset);
        listView.setTranscriptMode(ListView.TRANSCRIPT_MODE_DISABLED);
        chatAdapter.notifyDataSetChanged();
        // 定位至最近的历史消息
        if (offset > 0) {
            // Selects the old first row below the loading header's maximum height, so the view
            // stays where the user was reading.
            listView.selectWithOffset(offset, chatListView.getLoadingLayoutMaxHeight());
        }
    }

}
