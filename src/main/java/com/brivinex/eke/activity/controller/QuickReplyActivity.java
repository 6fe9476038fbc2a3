/*
 * Lets a salesperson pick or type a reply, with emoji, either from their own quick replies or from
 * preset phrases fetched from the server, and then send it. Own replies are stored as JSON in
 * preferences under a key that ends with the sales id; on first use for that id they are seeded
 * from the "quick_reply" file. Edit mode adds, edits or deletes own replies through
 * EditTextActivity, using request codes 1034 and 1035, and rewrites the stored JSON after each
 * change. On send, the text goes back to the caller as the activity result; for Group_Send it is
 * instead posted as a batch message, with a retry dialog shown on failure. The visibility of the
 * keyboard, the emoji panel and the phrase list is coordinated through root-layout resize events
 * and the emojiSwitching flag.
 */
package com.brivinex.eke.activity.controller;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.brivinex.eke.activity.adapter.PresetPhraseAdapter;
import com.brivinex.eke.activity.adapter.QuickReplyAdapter;
import com.brivinex.eke.activity.app.GuideAppLike;
import com.brivinex.eke.activity.common.Enum.LongClickActionEnum;
import com.brivinex.eke.activity.common.emoji.ChatEmoji;
import com.brivinex.eke.activity.common.util.ViewAnimationHelper;
import com.brivinex.eke.activity.common.util.EmojiManager;
import com.brivinex.eke.activity.common.util.FileUtils;
import com.brivinex.eke.activity.common.util.MessageSender;
import com.brivinex.eke.activity.common.util.CommonUtils;
import com.brivinex.eke.activity.http.MessageHttpAction;
import com.brivinex.eke.activity.model.dto.BatchMsgInfo;
import com.brivinex.eke.activity.model.vo.PresetPhrase;
import com.brivinex.eke.activity.model.vo.QuickReply;
import com.brivinex.eke.activity.model.vo.SalesBean;
import com.brivinex.eke.activity.view.fragment.group.GroupSentSuccessFragment;
import com.brivinex.eke.activity.view.widget.EmojiInputPanel;
import com.brivinex.eke.activity.view.widget.GroupSendFailDialog;
import com.brivinex.eke.activity.view.widget.ResizeLinearLayout;
import com.brivinex.eke.activity.view.widget.chatview.ChatEditText;
import com.fennonix.lib.manager.activity.BaseTitleHttpEventDispatchActivity;
import com.fennonix.lib.manager.common.utils.DigestUtils;
import com.fennonix.lib.manager.common.utils.PreferenceUtils;
import com.fennonix.lib.manager.mq.EventStatusEnum;
import com.fennonix.lib.manager.mq.HttpResponseEventMessage;
import com.cyvemex.activity.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The phrase lists are loaded in initView, the views are bound in initData, and initListener needs
 * both of these to build the adapters and listeners.
 */
public class QuickReplyActivity extends BaseTitleHttpEventDispatchActivity<GuideAppLike> {
    /**普通调用*/
    public static final short Normal = 0x0;
    /**客户消息转发*/
    public static final short Customer_Send = 0x1;
    /**组消息转发*/
    public static final short Group_Send = 0x2;

    private ResizeLinearLayout rootLayout;
    private LinearLayout textInputLayout;
    private ChatEditText inputEditText;
    private ImageView emojiImageView;
    /**
     * Hidden with INVISIBLE rather than GONE, because the root-click and tab handlers test for
     * exactly INVISIBLE to decide whether the list is currently covered by the keyboard or the
     * emoji panel.
     */
    private RelativeLayout phraseContainer;
    private ListView selfPhraseListView;
    private ListView presetPhraseListView;
    private LinearLayout panelLayout;
    private Button selfLabelButton;
    private Button presetLabelButton;
    private Button sendButton;
    private EmojiInputPanel emojiInputPanel;

    private SalesBean salesBean;
    private List<QuickReply> quickReplies;
    private QuickReplyAdapter quickReplyAdapter;
    private List<PresetPhrase> presetPhrases;
    private PresetPhraseAdapter presetPhraseAdapter;
    /**
     * While true, the input row and the bottom panel are hidden, own-phrase clicks open the
     * editor, and long clicks offer deletion.
     */
    private boolean editMode;
    /**
     * The index into quickReplies of the row sent to the editor with request code 1034;
     * onActivityResult writes the edited text back to this index.
     */
    private int editPosition;
    /**
     * Inferred only from root-layout resizes: a shrinking height is taken as the keyboard opening,
     * and any other change as it closing.
     */
    private boolean keyboardVisible = false;
    private int currentTab = 0;// 0: own phrases, 1: preset phrases
    /**
     * Created lazily by sendGroupBatchMessage and set back to null after each dismissal, so each
     * send attempt builds a fresh dialog.
     */
    private MaterialDialog waitingDialog;
    private QuickReplyActivity self;
    /**
     * Stays 0 (Normal) when the "data_type" extra is absent; only Group_Send changes what the send
     * button does.
     */
    private int dataType;
    /**
     * Set while the keyboard is being swapped for the emoji panel, so that the resulting height
     * growth does not make the phrase list visible again.
     */
    private boolean emojiSwitching;

    /**
     * On paste, the clipboard text replaces the current selection, after being converted to emoji
     * spans so that emoji codes in it show as images.
     */
    private ChatEditText.ChatEditTextPasteCallback contextMenuListener = new ChatEditText.ChatEditTextPasteCallback() {
        @Override
        public void onPaste() {
            CharSequence text = CommonUtils.getClipboardText(mContext);
            if(text != null) {
                int _Start = inputEditText.getSelectionStart();
                int _End = inputEditText.getSelectionEnd();
                Editable ed = inputEditText.getText();
                // The selection is deleted first and the text is then inserted at _Start, which is
                // still a valid offset: with a selection of 3..7, characters 3–6 are removed and
                // the paste lands at 3.
                if (_Start != _End) ed.delete(_Start, _End);
                SpannableString spannableString = EmojiManager.toEmojiSpannable(mContext, String.valueOf(text));
                if (spannableString != null)
                    ed.insert(_Start, spannableString);
            }

        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.activity_quick_reply;
    }

    @Override
    protected void initView() {
        // The sales id from this bean is the suffix of every preference key used here, so the
        // stored replies are kept per sales account.
        salesBean = CommonUtils.getSalesBean(mContext);
        Intent intent = getIntent();
        if(intent != null && intent.getExtras() != null && intent.getExtras().containsKey("data_type")) {
            dataType = intent.getExtras().getInt("data_type", Normal);
        }
        // On the first load for this sales id, the "quick_reply" file is split on "//" into
        // replies. Their ids are hex digests of the index strings "0", "1", …, and their status is
        // 0. The list is then stored and the flag set, so later loads read preferences instead of
        // the file.
        if(!PreferenceUtils.getBoolean(mContext, "isLoadedQuickReply_" + salesBean.getSales().getId(), false)) {
            StringBuilder jsonBuilder = FileUtils.readFile(mContext, "quick_reply");
            // An empty file still yields one reply with empty content, because splitting an empty
            // string returns a single empty element.
            String[] contents = jsonBuilder.toString().split("//");
            quickReplies = new ArrayList<QuickReply>();
            for (int i = 0; i < contents.length; i++) {
                QuickReply qr = new QuickReply();
                qr.setId(DigestUtils.hexDigest(String.valueOf(i)));
                qr.setContent(contents[i]);
                qr.setStatus(0);
                quickReplies.add(qr);
            }
            String json = JSONObject.toJSONString(quickReplies);
            PreferenceUtils.putString(mContext, "quickReplyList_" + salesBean.getSales().getId(), json);
            PreferenceUtils.putBoolean(mContext, "isLoadedQuickReply_" + salesBean.getSales().getId(), true);
        } else {
            String quickReplyJson = PreferenceUtils.getString(mContext, "quickReplyList_" + salesBean.getSales().getId());
            // Parsing may return null when nothing is stored; initListener swaps a null for an
            // empty list.
            quickReplies = JSONObject.parseArray(quickReplyJson, QuickReply.class);
        }
        String presetReplyJson = PreferenceUtils.getString(mContext, "presetReplyList_" + salesBean.getSales().getId());
        // This is the preset list cached from the last successful server response;
        // requestPresetPhrases refreshes it once onCreate runs.
        presetPhrases = JSONObject.parseArray(presetReplyJson, PresetPhrase.class);
    }

    @Override
    protected void initData() {
        rootLayout = (ResizeLinearLayout) findViewById(R.id.root_layout);
        textInputLayout = (LinearLayout) findViewById(R.id.text_input_linear_layout);
        inputEditText = (ChatEditText) findViewById(R.id.input_edit_text);
        emojiImageView = (ImageView) findViewById(R.id.emoji_image_view);
        phraseContainer = (RelativeLayout) findViewById(R.id.phrase_container_relative_layout);
        selfPhraseListView = (ListView) findViewById(R.id.self_phrase_list_view);
        presetPhraseListView = (ListView) findViewById(R.id.preset_phrase_list_view);
        panelLayout = (LinearLayout) findViewById(R.id.panel_layout);
        selfLabelButton = (Button) findViewById(R.id.self_label_button);
        presetLabelButton = (Button) findViewById(R.id.preset_label_button);
        sendButton = (Button) findViewById(R.id.send_button);
        emojiInputPanel = (EmojiInputPanel) findViewById(R.id.emoji_input_panel);
    }

    @Override
    protected void initListener() {
        titleTextView.setText(R.string.quick_reply);
        rightImageView.setImageResource(R.drawable.ic_edit_black);
        rightImageView.setVisibility(View.VISIBLE);
        rightImageView.setOnClickListener(this);
        selfLabelButton.setOnClickListener(this);
        presetLabelButton.setOnClickListener(this);
        // The null guards let the adapters and later add, remove and clear calls work on a real
        // list even when nothing is stored.
        if(quickReplies == null)
            quickReplies = new ArrayList<QuickReply>();
        quickReplyAdapter = new QuickReplyAdapter(mContext, quickReplies);
        if(presetPhrases == null)
            presetPhrases = new ArrayList<PresetPhrase>();
        presetPhraseAdapter = new PresetPhraseAdapter(mContext, presetPhrases);
        rootLayout.setOnResizeListener(new ResizeLinearLayout.OnResizeListener() {
            @Override
            public void onSizeChanged(int w, int h, int oldw, int oldh) {
                // A taller root means the keyboard closed, so the phrase list is shown again,
                // except during an emoji switch, when the emoji panel is taking that space.
                if(!emojiSwitching) {
                    if(h > oldh) {
                        phraseContainer.setVisibility(View.VISIBLE);
                    }
                }
                // Equal heights count as the keyboard being hidden.
                if (h < oldh) {
                    keyboardVisible = true;
                } else {
                    keyboardVisible = false;
                }
            }
        });
        rootLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // A tap on the background acts only while the list is covered. With the emoji
                // panel open, the panel is closed and the list restored; otherwise the keyboard is
                // closed, and the resize listener then shows the list.
                if(phraseContainer.getVisibility() == View.INVISIBLE) {
                    if(emojiInputPanel.getVisibility() == View.VISIBLE) {
                        phraseContainer.setVisibility(View.VISIBLE);
                        setEmojiPanelVisibility(View.GONE);
                    } else {
                        //close keyboard
                        hidenSoftInput();
                    }
                }
            }
        });
        selfPhraseListView.setAdapter(quickReplyAdapter);
        selfPhraseListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Editing passes the current text and a 500-character limit to EditTextActivity;
                // the reply comes back through onActivityResult with code 1034.
                if(editMode) {
                    editPosition = position;
                    Intent intent = new Intent(mContext, EditTextActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putInt("title_text_view_resid", R.string.edit);
                    bundle.putInt("content_length", 500);
                    bundle.putSerializable("content", quickReplies.get(position).getContent());
                    intent.putExtras(bundle);
                    startActivityForResult(intent, 1034);
                } else {
                    // Outside edit mode, the phrase is put in the input box with emoji spans, the
                    // list is hidden, and the keyboard is opened for the user to adjust the text
                    // before sending.
                    QuickReply qr = (QuickReply) adapterView.getAdapter().getItem(position);
                    inputEditText.setText(EmojiManager.toEmojiSpannable(mContext, qr.getContent()));
                    phraseContainer.setVisibility(View.INVISIBLE);
                    inputEditText.requestFocus();
                    showSoftInput(inputEditText);
                }
            }
        });
        selfPhraseListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {
                if(editMode) {
                    showDeleteDialog(position);
                }
                // Long clicks are always consumed, so no plain click follows a long press;
                // deletion is offered only in edit mode.
                return true;
            }
        });

        presetPhraseListView.setAdapter(presetPhraseAdapter);
        presetPhraseListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Preset phrases are never editable here; a click only fills the input box, in the
                // same way as an own reply.
                PresetPhrase pp = (PresetPhrase) adapterView.getAdapter().getItem(position);
                inputEditText.setText(EmojiManager.toEmojiSpannable(mContext, pp.getPhrase()));
                phraseContainer.setVisibility(View.INVISIBLE);
                inputEditText.requestFocus();
                showSoftInput(inputEditText);
            }
        });
        emojiImageView.setOnClickListener(this);
        sendButton.setOnClickListener(this);
        inputEditText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Touching the input means the keyboard is wanted rather than the emoji panel, so
                // the flag is cleared so that the next height growth shows the list again.
                emojiSwitching = false;
                if(motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    if(emojiInputPanel.getVisibility() == View.VISIBLE) {
                        setEmojiPanelVisibility(View.GONE);
                    }
                    phraseContainer.setVisibility(View.INVISIBLE);
                }
                // Returning false lets the EditText still handle the touch itself for focus and
                // cursor placement.
                return false;
            }
        });
        inputEditText.setOnTextContextMenuListener(contextMenuListener);
        // 表情输入回调
        emojiInputPanel.setOnEmojiInputListener(new EmojiInputPanel.EmojiSelectListener() {
            @Override
            public void onEmojiSelected(ChatEmoji emoji) {
                /* 如果点击了表情删除按钮,需要把文本框中末尾匹配表情的文字删除 start */
                int cursor = inputEditText.getSelectionStart();// 获取输入光标所在位置
                // The delete key of the emoji panel removes a whole emoji code when the text
                // before the cursor ends in "]" and a "[" is found searching from five characters
                // back. For "hi[ok]" with the cursor at 6, the search from 1 finds "[" at 2, so
                // 2..6 is removed. Otherwise a single character is removed.
                if (emoji.getId() == R.drawable.face_del_icon) {
                    final String content = inputEditText.getText().toString();
                    if (cursor > 0) {
                        String tempChar = content.substring(cursor - 1, cursor);
                        int _Index = content.indexOf("[", cursor - 5);

                        if ("]".equals(tempChar) && _Index >= 0 && _Index < cursor) {
                            inputEditText.getText().delete(_Index, cursor);
                            return;
                        } else {
                            inputEditText.getText().delete(cursor - 1, cursor);
                        }
                    }
                }
                /* 如果点击了表情删除按钮,需要把文本框中末尾匹配表情的文字删除 end */
                if (!TextUtils.isEmpty(emoji.getCharacter())) {
                    int _Start = inputEditText.getSelectionStart();
                    int _End = inputEditText.getSelectionEnd();

                    Editable ed = inputEditText.getText();  // 通过此方法获取到的是 Editable 接口的对象，其内容即为文本框已有内容
                    // 替换掉选定文本填充表情
                    if (_Start != _End) ed.delete(_Start, _End);
                    // The span is inserted at the cursor read before the selection was deleted;
                    // since that equals the selection start, the emoji lands where the selection
                    // began.
                    ed.insert(cursor, EmojiManager.getInstance().buildImageSpannable(mContext, emoji.getId(), emoji.getCharacter()));
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        self = this;
        // The preset phrases are fetched on every creation; the reply arrives in
        // onReceiveHttpResponseEvent, which relies on presetPhrases and its adapter already
        // existing.
        requestPresetPhrases();
    }

    private void requestPresetPhrases() {
        Map<String, String> postParams = new HashMap<String, String>();
        postParams.put("token", mApp.getToken());
        sendHttpRequest(postParams, MessageHttpAction.GET_PRESET_PHRASE);
    }

    @Override
    @Subscribe(priority = 0, sticky = false, threadMode = ThreadMode.POSTING)
    public boolean onReceiveHttpResponseEvent(
            HttpResponseEventMessage eventMessage) {
        // The base class gets the event first, and when it handles it nothing else is done here.
        if (super.onReceiveHttpResponseEvent(eventMessage)) return true;
        if (MessageHttpAction.GET_PRESET_PHRASE.equals(eventMessage.actionEnum)) {
            // FAIL and NOT_ZERO responses leave the cached preset list and the screen unchanged.
            if (eventMessage.eventType == EventStatusEnum.FAIL.ordinal()) {

            } else if (eventMessage.eventType == EventStatusEnum.NOT_ZERO
                    .ordinal()) {

            } else if (eventMessage.eventType == EventStatusEnum.SUCCESS
                    .ordinal()) {
                JSONObject jsonObject = JSONObject
                        .parseObject((String) eventMessage.obj);
                // A non-empty "replayPhraseList" replaces the contents of the same list object the
                // adapter holds, and is cached. An empty or missing list clears both the list and
                // the stored value.
                if(jsonObject != null && !jsonObject.isEmpty() && jsonObject.containsKey("replayPhraseList")) {
                    List<PresetPhrase> phrases = JSONArray.parseArray(jsonObject.getString("replayPhraseList"), PresetPhrase.class);
                    if(phrases != null && phrases.size() > 0) {
                        presetPhrases.clear();
                        presetPhrases.addAll(phrases);
                        presetPhraseAdapter.notifyDataSetChanged();
                        String json = JSONObject.toJSONString(presetPhrases);
                        PreferenceUtils.putString(mContext, "presetReplyList_" + salesBean.getSales().getId(), json);
                    } else {
                        presetPhrases.clear();
                        presetPhraseAdapter.notifyDataSetChanged();
                        PreferenceUtils.putString(mContext, "presetReplyList_" + salesBean.getSales().getId(), null);
                    }
                } else {
                    presetPhrases.clear();
                    presetPhraseAdapter.notifyDataSetChanged();
                    PreferenceUtils.putString(mContext, "presetReplyList_" + salesBean.getSales().getId(), null);
                }
            }
        }
        // True is returned for every event, whatever its action.
        return true;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back_image_view:
                // Back steps out of one state at a time: first edit mode, then the emoji panel,
                // then the keyboard, and only when none of these is active does it close the
                // screen.
                if(editMode) {
                    editMode = !editMode;
                    titleTextView.setText(R.string.quick_reply);
                    backImageView.setImageResource(R.drawable.ic_back_white);
                    textInputLayout.setVisibility(View.VISIBLE);
                    panelLayout.setVisibility(View.VISIBLE);
                    rightImageView.setImageResource(R.drawable.ic_edit_black);
                } else if(emojiInputPanel.getVisibility() == View.VISIBLE) {
                    setEmojiPanelVisibility(View.GONE);
                    phraseContainer.setVisibility(View.VISIBLE);
                } else if(keyboardVisible) {
                    hidenSoftInput();
                } else {
                    finish();
                }
                break;
            case R.id.right_image_view:
                // In edit mode the right icon adds a new reply using code 1035; otherwise it
                // enters edit mode, clearing the input and hiding the input row, panel and emoji
                // panel.
                if(editMode) {
                    // add
                    Intent intent = new Intent(mContext, EditTextActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putInt("title_text_view_resid", R.string.add);
                    bundle.putInt("content_length", 500);
                    intent.putExtras(bundle);
                    startActivityForResult(intent, 1035);
                } else {
                    hidenSoftInput();
                    editMode = !editMode;
                    titleTextView.setText(R.string.edit);
                    backImageView.setImageResource(R.drawable.ic_close);
                    inputEditText.setText("");
                    phraseContainer.setVisibility(View.VISIBLE);
                    textInputLayout.setVisibility(View.GONE);
                    panelLayout.setVisibility(View.GONE);
                    setEmojiPanelVisibility(View.GONE);
                    rightImageView.setImageResource(R.drawable.ic_add);
                    // Switches to the own-phrase tab, since only own replies can be edited.
                    self.onClick(selfLabelButton);
                }
                break;
            case R.id.self_label_button:
                currentTab = 0;
                // Each tab cross-fades its list in and the other out, marks its label white, and
                // closes whatever covers the list, in the same way as a background tap.
                ViewAnimationHelper.crossFade(selfPhraseListView, presetPhraseListView);
                selfLabelButton.setBackgroundResource(R.color.white);
                presetLabelButton.setBackgroundResource(R.color.main_background);
                if(phraseContainer.getVisibility() == View.INVISIBLE) {
                    if(emojiInputPanel.getVisibility() == View.VISIBLE) {
                        phraseContainer.setVisibility(View.VISIBLE);
                        setEmojiPanelVisibility(View.GONE);
                    } else {
                        //close keyboard
                        hidenSoftInput();
                    }
                }
                rightImageView.setVisibility(View.VISIBLE);
                break;
            case R.id.preset_label_button:
                currentTab = 1;
                ViewAnimationHelper.crossFade(presetPhraseListView, selfPhraseListView);
                selfLabelButton.setBackgroundResource(R.color.main_background);
                presetLabelButton.setBackgroundResource(R.color.white);
                if(phraseContainer.getVisibility() == View.INVISIBLE) {
                    if(emojiInputPanel.getVisibility() == View.VISIBLE) {
                        phraseContainer.setVisibility(View.VISIBLE);
                        setEmojiPanelVisibility(View.GONE);
                    } else {
                        //close keyboard
                        hidenSoftInput();
                    }
                }
                // The edit icon is hidden on the preset tab, so edit mode can only be entered from
                // the own tab.
                rightImageView.setVisibility(View.GONE);
                break;
            case R.id.emoji_image_view:
                // When the emoji panel opens, the keyboard is hidden first and the panel is shown
                // 200 ms later, giving the layout time to shrink back. The flag stops that resize
                // from showing the list again.
                if(emojiInputPanel.getVisibility() == View.GONE) {
                    emojiSwitching = true;
                    hidenSoftInput();
                    rootLayout.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            setEmojiPanelVisibility(View.VISIBLE);
                            phraseContainer.setVisibility(View.INVISIBLE);
                        }
                    }, 200);
                } else {
                    // When the emoji panel closes, the keyboard comes back in its place.
                    emojiSwitching = false;
                    showSoftInput(inputEditText);
                    setEmojiPanelVisibility(View.GONE);
                }
                break;
            case R.id.send_button:
                String text = inputEditText.getText().toString();
                // Text that is empty or only whitespace is refused with a hint.
                if(TextUtils.isEmpty(text.trim())) {
                    Toast.makeText(mContext, R.string.select_quick_reply_content_hint, Toast.LENGTH_SHORT).show();
                } else {
                    // For Group_Send, the screen stays open until the server replies. Otherwise
                    // the raw text is returned in the "data" extra with RESULT_OK.
                    if(dataType == Group_Send) {
                        hidenSoftInput();
                        sendGroupBatchMessage();
                    } else {
                        hidenSoftInput();
                        Intent intent = new Intent();
                        intent.putExtra("data", text);
                        setResult(RESULT_OK, intent);
                        this.finish();
                    }
                }
                break;
        }
    }

    /**
     * Builds a one-option menu: the "text" value fills text_view in each row, and the "type" value
     * holds the action enum that the callback switches on.
     */
    private void showDeleteDialog(final int position) {
        List<Map<String, Object>> items = new ArrayList<>();
        Map<String, Object> map1 = new HashMap<>();
        map1.put("text", "删除");
        map1.put("type", LongClickActionEnum.DELETE);
        items.add(map1);

        final SimpleAdapter sa = new SimpleAdapter(mContext, items, R.layout.item_simple_text_view,
                new String[]{"text"}, new int[]{R.id.text_view});
        new MaterialDialog.Builder(mContext).backgroundColorRes(R.color.white)
                .adapter(sa, new MaterialDialog.ListCallback() {
                    @Override
                    public void onSelection(MaterialDialog materialDialog, View view, int which, CharSequence charSequence) {
                        materialDialog.dismiss();
                        Map<String, Object> obj = (HashMap<String, Object>) sa.getItem(which);
                        switch ((LongClickActionEnum) obj.get("type")) {
                            case DELETE:
                                // Removes the reply at the position captured by the long click,
                                // then persists the whole list again.
                                quickReplies.remove(position);
                                quickReplyAdapter.notifyDataSetChanged();
                                String quickReplyJson = JSONObject.toJSONString(quickReplies);
                                PreferenceUtils.putString(mContext, "quickReplyList_" + salesBean.getSales().getId(), quickReplyJson);
                                break;

                        }
                    }
                }).build().show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 1034 writes the edited text into the reply at editPosition; a null text leaves the
        // reply unchanged.
        if(requestCode == 1034) {
            if(resultCode == RESULT_OK) {
                String content = data.getStringExtra("data");
                if(content != null) {
                    quickReplies.get(editPosition).setContent(content);
                    quickReplyAdapter.notifyDataSetChanged();
                    String quickReplyJson = JSONObject.toJSONString(quickReplies);
                    PreferenceUtils.putString(mContext, "quickReplyList_" + salesBean.getSales().getId(), quickReplyJson);
                }
            }
        } else if(requestCode == 1035) {
            if(resultCode == RESULT_OK) {
                String content = data.getStringExtra("data");
                if(content != null) {
                    QuickReply qr = new QuickReply();
                    // A new reply's id is a hex digest of the current time in milliseconds, and
                    // the reply is added at the top of the list.
                    qr.setId(DigestUtils.hexDigest(String.valueOf(System.currentTimeMillis())));
                    qr.setContent(content);
                    quickReplies.add(0, qr);
                    quickReplyAdapter.notifyDataSetChanged();
                    String quickReplyJson = JSONObject.toJSONString(quickReplies);
                    PreferenceUtils.putString(mContext, "quickReplyList_" + salesBean.getSales().getId(), quickReplyJson);
                }
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The hardware back key follows the same steps as the back icon, except that it has no
        // keyboard step; all other keys go to the base class.
        boolean isFinish = true;
        if (event.getAction() == KeyEvent.ACTION_DOWN && KeyEvent.KEYCODE_BACK == keyCode) {
            if(editMode) {
                editMode = !editMode;
                titleTextView.setText(R.string.quick_reply);
                backImageView.setImageResource(R.drawable.ic_back_white);
                textInputLayout.setVisibility(View.VISIBLE);
                panelLayout.setVisibility(View.VISIBLE);
                rightImageView.setImageResource(R.drawable.ic_edit_black);
            } else if(!editMode && emojiInputPanel.getVisibility() == View.VISIBLE) {
                setEmojiPanelVisibility(View.GONE);
                phraseContainer.setVisibility(View.VISIBLE);
            } else {
                finish();
            }
        } else {
            isFinish = super.onKeyDown(keyCode, event);
        }
        return isFinish;
    }

    private void setEmojiPanelVisibility(int visibility) {
        if(visibility == View.GONE) {
            emojiInputPanel.setVisibility(View.GONE);
        } else {
            emojiInputPanel.setVisibility(View.VISIBLE);
        }
    }

    private void sendGroupBatchMessage() {
        // The send button is disabled until the server replies, so the same message cannot be
        // posted twice; every reply path enables it again.
        sendButton.setEnabled(false);
        Intent intent = getIntent();
        // Without a "group_batch_message" extra nothing is sent, and the button is simply enabled
        // again.
        if(intent.hasExtra("group_batch_message")) {
            if (waitingDialog == null) {
                waitingDialog = new MaterialDialog.Builder(mContext)
                        .title(R.string.waiting_hint).content(R.string.app_loading).progress(true, 0).progressIndeterminateStyle(false).build();
            }
            waitingDialog.show();

            String text = inputEditText.getText().toString();

            BatchMsgInfo batchMsgInfo = (BatchMsgInfo) intent.getSerializableExtra("group_batch_message");
            Map<String, Object> messageMap = new HashMap<String, Object>();
            // The batch is sent as a message of type 0 whose content is the current input text.
            messageMap.put("type", 0);
            messageMap.put("content", text);
            MessageSender.sendBatchMessage(mContext, mApp.getToken(), batchMsgInfo, messageMap, new MessageSender.SendCallback() {
                @Override
                public void onResult(HttpResponseEventMessage apiMessage) {
                    // The waiting dialog is dismissed and cleared before the result is handled, so
                    // that a retry creates a new one.
                    if(waitingDialog != null) {
                        waitingDialog.dismiss();
                        waitingDialog = null;
                    }
                    // FAIL and ERROR show the server's message, or a fixed fallback when it is
                    // empty, and then offer a retry.
                    if (apiMessage.eventType == EventStatusEnum.FAIL.ordinal() ||
                            apiMessage.eventType == EventStatusEnum.ERROR.ordinal()) {
                        String msg = (String) apiMessage.obj;
                        if(TextUtils.isEmpty(msg)) {
                            msg = "发送失败！";
                        }
                        Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
                        sendButton.setEnabled(true);
                        showRetryDialog();
                    } else if (apiMessage.eventType == EventStatusEnum.NOT_ZERO.ordinal()) {
                        String msg = (String) apiMessage.obj;
                        Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
                        sendButton.setEnabled(true);
                        showRetryDialog();
                    } else if (apiMessage.eventType == EventStatusEnum.SUCCESS.ordinal()) {
                        sendButton.setEnabled(true);
                        //发送成功,返回
                        Intent intent = new Intent(mContext, SaleClientsActivity.class);
                        intent.putExtra("name", GroupSentSuccessFragment.class.getSimpleName());
                        startActivity(intent);
                        finish();
                    }
                }
            });
        } else {
            sendButton.setEnabled(true);
        }
    }

    /**
     * "Send again" repeats the whole send with the text now in the input box; "quit" closes the
     * screen.
     */
    private void showRetryDialog() {
        GroupSendFailDialog pwd = new GroupSendFailDialog(mContext,
                R.style.pop_window_dialog);
        pwd.setListener(new GroupSendFailDialog.OnSendFailListener() {
            @Override
            public void onSendAgain() {
                sendGroupBatchMessage();
            }

            @Override
            public void onQuitSend() {
                finish();
            }
        });
        pwd.show();
    }

    @Override
    public void onStop() {
        super.onStop();
        // The dialog is dismissed when the activity stops; because the send callback checks for
        // null, it does not touch a dialog that is already gone.
        if(waitingDialog != null) {
            waitingDialog.dismiss();
            waitingDialog = null;
        }
    }
}
