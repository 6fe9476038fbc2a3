/*
 * Lets the user edit a single piece of text and either returns it to the caller or sends it as a
 * group batch message, depending on the "status" extra. initView reads the configuration extras,
 * and initData looks up the views. initListener then wires the title, the right-hand action, a
 * length counter that truncates input, the emoji panel, paste handling and keyboard tracking. The
 * resize listener keeps softInputShown current, and onBackPressed reads it. A tap on the right
 * action disables both action views and calls submitText, which re-enables them on its
 * validation-failure and server-response paths.
 */
package com.brivinex.eke.activity.controller;

import android.content.Intent;
import android.graphics.Color;
import android.text.Editable;
import android.text.Selection;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.brivinex.eke.activity.app.GuideAppLike;
import com.brivinex.eke.activity.common.emoji.ChatEmoji;
import com.brivinex.eke.activity.common.util.CommonUtils;
import com.brivinex.eke.activity.common.util.EmojiManager;
import com.brivinex.eke.activity.common.util.MessageBuilder;
import com.brivinex.eke.activity.common.util.MessageSender;
import com.brivinex.eke.activity.model.dto.BatchMsgInfo;
import com.brivinex.eke.activity.view.fragment.group.GroupSentSuccessFragment;
import com.brivinex.eke.activity.view.widget.EmojiInputPanel;
import com.brivinex.eke.activity.view.widget.GroupSendFailDialog;
import com.brivinex.eke.activity.view.widget.ResizeRelativeLayout;
import com.brivinex.eke.activity.view.widget.chatview.ChatEditText;
import com.fennonix.lib.manager.activity.BaseTitleHttpEventDispatchActivity;
import com.fennonix.lib.manager.common.utils.ToastUtils;
import com.fennonix.lib.manager.mq.EventStatusEnum;
import com.fennonix.lib.manager.mq.HttpResponseEventMessage;
import com.cyvemex.activity.R;

import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Description:编辑文本
 */
public class EditTextActivity extends BaseTitleHttpEventDispatchActivity<GuideAppLike> {

    /**
     * Default status. A short field starts at 0, so status keeps this value when the intent has no
     * "status" extra.
     */
    public static final short Normal = 0;

    /**
     * Built lazily for a group send and shown while the request runs. It is set back to null after
     * the send callback or onStop, so the next send builds a fresh one.
     */
    private MaterialDialog loadingDialog;

    /**
     * With this status, submitText sends the trimmed text as a group batch message instead of
     * returning it. It also changes the hint and the quit prompt.
     */
    public static final short Group_Text = 1;

    private ResizeRelativeLayout rootLayout;
    private ChatEditText contentEditText;
    private TextView contentCountTextView;
    private ImageView emojiImageView;
    private EmojiInputPanel emojiInputPanel;

    /**
     * The resource ids read from the intent use 0 to mean "not supplied", and initListener then
     * falls back to built-in strings.
     */
    private int hintResId;
    private boolean emojiEditable;
    private int titleTextViewResId;
    private int rightTextViewResId;
    private int rightImageViewResId;

    /**
     * Stays null when the intent has no "content" extra. That skips the prefill, and onBackPressed
     * then cannot treat the text as unchanged.
     */
    private String content;

    private boolean showSoftInput;
    /**
     * Maximum number of characters. A value of 0 hides the counter and installs no truncating
     * watcher.
     */
    private int contentLength;
    /**
     * When true, blank or whitespace-only text passes the submit check.
     */
    private boolean contentEmpty;
    /**
     * Set by the root layout's resize listener and read by onBackPressed to decide whether back
     * only closes the keyboard.
     */
    private boolean softInputShown = false;

    private short status;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_edit_text;
    }

    @Override
    protected void initView() {
        Intent intent = getIntent();
        // Each missing extra falls back to the default given here, so the screen can open with no
        // extras at all.
        hintResId = intent.getIntExtra("hint_resid", 0);
        titleTextViewResId = intent.getIntExtra("title_text_view_resid", 0);
        rightTextViewResId = intent.getIntExtra("right_text_view_resid", 0);
        rightImageViewResId = intent.getIntExtra("right_image_view_resid", 0);
        contentEmpty = intent.getBooleanExtra("content_empty", false);
        showSoftInput = intent.getBooleanExtra("show_soft_input", true);
        emojiEditable = intent.getBooleanExtra("emoji_editable", true);
        contentLength = intent.getIntExtra("content_length", 0);

        if (intent.hasExtra("content")) {
            content = intent.getStringExtra("content");
        }
        if (intent.hasExtra("status")) {
            status = intent.getShortExtra("status", Normal);
        }
    }

    @Override
    protected void initData() {
        rootLayout = (ResizeRelativeLayout) findViewById(R.id.root_layout);
        contentEditText = (ChatEditText) findViewById(R.id.content_edit_text);
        contentCountTextView = (TextView) findViewById(R.id.content_count_text_view);
        emojiImageView = (ImageView) findViewById(R.id.emoji_image_view);
        emojiInputPanel = (EmojiInputPanel) findViewById(R.id.emoji_input_panel);
    }

    @Override
    protected void initListener() {

        // A custom title replaces the generic edit title.
        if (titleTextViewResId != 0) {
            titleTextView.setText(titleTextViewResId);
        } else {
            titleTextView.setText(R.string.edit);
        }


        // A custom right text takes priority over a custom right image. With neither, a text
        // button with the OK string is shown, and every variant routes to onClick.
        if (rightTextViewResId != 0) {
            rightTextView.setText(rightTextViewResId);
            rightTextView.setVisibility(View.VISIBLE);
            rightTextView.setOnClickListener(this);
        } else if (rightImageViewResId != 0) {
            rightImageView.setImageResource(rightImageViewResId);
            rightImageView.setVisibility(View.VISIBLE);
            rightImageView.setOnClickListener(this);
        } else {
            rightTextView.setText(R.string.ok);
            rightTextView.setVisibility(View.VISIBLE);
            rightTextView.setOnClickListener(this);
        }
        if (contentLength != 0) {
            contentCountTextView.setVisibility(View.VISIBLE);
            contentEditText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                    // Reads the editable again instead of using charSequence because it truncates
                    // it in place. For example, with contentLength 10 and a paste that reaches 13
                    // characters with the cursor at 13, the text is cut to its first 10 characters
                    // and the cursor is clamped from 13 to 10.
                    Editable editable = contentEditText.getText();
                    int len = contentLength;
                    if (editable.length() > len) {
                        int selEndIndex = Selection.getSelectionEnd(editable);
                        String str = editable.toString();
                        String newStr = str.substring(0, len);
                        // setText triggers this watcher again. The second pass sees 10 characters,
                        // so it does not truncate again.
                        contentEditText.setText(newStr);
                        editable = contentEditText.getText();

                        int newLen = editable.length();
                        if (selEndIndex > newLen) {
                            selEndIndex = editable.length();
                        }
                        Selection.setSelection(editable, selEndIndex);

                    }
                    // Keeps the counter from passing the limit. 7 characters with a limit of 10
                    // shows "7/10", and any length above the limit shows "10/10".
                    if (contentLength - charSequence.length() >= 0) {
                        contentCountTextView.setText(charSequence.length() + "/" + contentLength);
                    } else {
                        contentCountTextView.setText(contentLength + "/" + contentLength);
                    }
                }

                @Override
                public void afterTextChanged(Editable editable) {

                }
            });
        }

        if (hintResId != 0) {
            contentEditText.setHint(hintResId);
        }
        if (content != null) {
            // Prefilled text goes through the emoji converter so emoji codes show as images. The
            // cursor is placed at the end, or at contentLength when the content is longer, such as
            // position 10 for a 15-character string with a limit of 10.
            contentEditText.setText(EmojiManager.toEmojiSpannable(mContext, content));
            if (content.length() > contentLength) {
                contentEditText.setSelection(contentLength);
            } else {
                contentEditText.setSelection(content.length());
            }
        }

        contentEditText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Touching the field while the emoji panel is open closes the panel. Returning
                // false lets the EditText still handle the touch for focus and cursor placement.
                if (event.getAction() == MotionEvent.ACTION_DOWN
                        && emojiInputPanel.getVisibility() == View.VISIBLE) {
                    emojiInputPanel.setVisibility(View.GONE);
                    contentEditText.performClick();
                }
                return false;
            }
        });

        // 对聊天输入框的粘贴进行处理
        contentEditText.setOnTextContextMenuListener(pasteListener);

        emojiInputPanel.setOnEmojiInputListener(new EmojiInputPanel.EmojiSelectListener() {

            @Override
            public void onEmojiSelected(ChatEmoji emoji) {
                // Captured before any edit. Both the delete branch and the insert branch below use
                // it as the cursor position.
                final int index = contentEditText.getSelectionStart();
                if (emoji.getId() == R.drawable.face_del_icon) {
                    // 点击删除小图标时
                    String text = contentEditText.getText().toString();
                    if (index > 0) {
                        // Removes a whole emoji code in one step. For "ab[1234]" with the cursor
                        // at 8, the search for "[" starts at 3. Because String.indexOf treats a
                        // negative start as 0, it also works near the start of the text. It finds
                        // 2, so characters 2 to 8 are deleted and "ab" remains.
                        if ("]".equals(text.substring(index - 1, index))) {
                            // 表情形式, e.g. [1234]
                            int fromStart = text.indexOf("[", index - 5);
                            if (fromStart >= 0 && fromStart < index) {
                                contentEditText.getText().delete(fromStart, index);
                                return;
                            }
                        }
                        // Otherwise, or when no "[" lies before the cursor within that window, one
                        // character before the cursor is deleted. At index 0 nothing is deleted.
                        contentEditText.getText().delete(index - 1, index);
                    }
                }

                // Any selected range is removed first, so the emoji replaces the selection.
                // Because deletion leaves the selection start unchanged, inserting at the earlier
                // index puts the image span where the selection began.
                if (!TextUtils.isEmpty(emoji.getCharacter())) {
                    int iCurPos = contentEditText.getSelectionStart();// 获取光标所在位置
                    int iEndPos = contentEditText.getSelectionEnd();
                    Editable ea = contentEditText.getText();
                    if (iCurPos != iEndPos) {
                        ea.delete(iCurPos, iEndPos);
                    }
                    ea.insert(index, EmojiManager.getInstance().buildImageSpannable(mContext, emoji.getId(), emoji.getCharacter()));
                }
            }

        });

        rootLayout.setOnResizeListener(new ResizeRelativeLayout.OnResizeListener() {

            @Override
            public void onSizeChanged(int w, int h, int ow, int oh) {
                // A height smaller than the previous one is taken as the soft keyboard opening,
                // which closes the emoji panel so both are never shown together. Any other resize
                // counts as the keyboard being closed.
                if (h < oh) {
                    emojiInputPanel.setVisibility(View.GONE);
                    softInputShown = true;
                } else {
                    softInputShown = false;
                }
            }
        });
        // When emoji are disabled, the toggle icon is hidden and gets no click listener, so the
        // panel cannot be opened.
        if (emojiEditable) {
            emojiImageView.setOnClickListener(this);
        } else {
            emojiImageView.setVisibility(View.GONE);
        }

        // Set after the optional hint extra, so in group mode this hint always replaces it.
        if (status == Group_Text) {
            contentEditText.setHint(R.string.send_to_group_text_input_hint);
        }
        if (showSoftInput) {
            // The keyboard is requested 500 ms after setup, through the root layout's queue,
            // instead of immediately.
            rootLayout.postDelayed(new Runnable() {

                @Override
                public void run() {
                    showSoftInput(contentEditText);
                }
            }, 500);
        }
        // Sets the starting counter from the incoming content length, or 0 when the content is
        // null or empty, for example "0/50".
        contentCountTextView.setText((!TextUtils.isEmpty(content) ? content.length() : 0) + "/" + contentLength);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back_image_view:
                hidenSoftInput();
                onBackPressed();
                break;
            case R.id.right_image_view:
            case R.id.right_text_view:
                // Both action views are disabled before submitting, whichever one was tapped, so a
                // repeated tap cannot start a second submission.
                findViewById(R.id.right_image_view).setEnabled(false);
                findViewById(R.id.right_text_view).setEnabled(false);
                submitText();
                break;
            case R.id.emoji_image_view:
                // Switches between the emoji panel and the keyboard. When opening the panel, the
                // panel is shown 100 ms after the hide request. When closing it, the keyboard is
                // requested on the next pass of the view queue.
                if (emojiInputPanel.getVisibility() == View.GONE) {
                    hidenSoftInput();
                    rootLayout.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            emojiInputPanel.setVisibility(View.VISIBLE);
                        }
                    }, 100);
                } else {
                    emojiInputPanel.setVisibility(View.GONE);
                    rootLayout.post(new Runnable() {
                        @Override
                        public void run() {
                            showSoftInput(contentEditText);
                        }
                    });
                }
                break;
        }
    }

    private void submitText() {
        if (status == Group_Text) {
            // The text is trimmed before the check and before sending, so surrounding whitespace
            // is never sent or returned.
            String text = contentEditText.getText().toString().trim();
            if (contentEmpty || !TextUtils.isEmpty(text.trim())) {
                hidenSoftInput();
                Intent intent = getIntent();
                // The batch target comes from the launching intent. The text is only sent when
                // that extra is present.
                if (intent.hasExtra("group_batch_message")) {
                    // 展示loading
                    if (loadingDialog == null) {
                        loadingDialog = new MaterialDialog.Builder(mContext).title(R.string.waiting_hint)
                                .content(R.string.app_loading).progress(true, 0).progressIndeterminateStyle(false).build();
                    }

                    loadingDialog.show();

                    BatchMsgInfo batchMsgInfo = (BatchMsgInfo) intent
                            .getSerializableExtra("group_batch_message");
                    Map<String, Object> batchParams = MessageBuilder
                            .textMessage(text);

                    // Sends the text to the batch target with the app token. The callback below
                    // dismisses the loading dialog before it branches on the result type.
                    MessageSender.sendBatchMessage(mContext, mApp.getToken(), batchMsgInfo,
                            batchParams,
                            new MessageSender.SendCallback() {

                                @Override
                                public void onResult(HttpResponseEventMessage result) {
                                    if (loadingDialog != null) {
                                        loadingDialog.dismiss();
                                        loadingDialog = null;
                                    }
                                    String msg;
                                    // A failure or error shows the server message, or a fixed
                                    // fallback when there is none. It re-enables the actions and
                                    // offers a retry dialog.
                                    if (result.eventType == EventStatusEnum.FAIL.ordinal() || result.eventType ==
                                            EventStatusEnum.ERROR.ordinal()) {
                                        msg = (String) result.obj;
                                        if (TextUtils.isEmpty(msg)) {
                                            msg = "发送失败！";
                                        }
                                        Toast.makeText(mContext, msg, Toast
                                                .LENGTH_SHORT).show();
                                        findViewById(R.id.right_image_view).setEnabled(true);
                                        findViewById(R.id.right_text_view).setEnabled(true);

                                        showRetryDialog();
                                    } else if (result.eventType == EventStatusEnum
                                            .NOT_ZERO.ordinal()) {
                                        msg = (String) result.obj;
                                        Toast.makeText(mContext, msg, Toast
                                                .LENGTH_SHORT).show();
                                        findViewById(R.id.right_image_view).setEnabled(true);
                                        findViewById(R.id.right_text_view).setEnabled(true);

                                        showRetryDialog();
                                    } else if (result.eventType == EventStatusEnum
                                            .SUCCESS.ordinal()) {
                                        findViewById(R.id.right_image_view).setEnabled(true);
                                        findViewById(R.id.right_text_view).setEnabled(true);

                                        // On success, opens SaleClientsActivity and passes the
                                        // name of the group-sent success fragment as the "name"
                                        // extra, then closes this screen.
                                        Intent intent = new Intent(mContext,
                                                SaleClientsActivity.class);
                                        intent.putExtra("name", GroupSentSuccessFragment.class
                                                .getSimpleName());
                                        EditTextActivity.this.startActivity(intent);
                                        finish();
                                    }
                                }
                            });

                }
            } else {
                // Blank text in group mode shows the empty hint and re-enables the actions so the
                // user can edit and retry.
                ToastUtils.showToast(mContext, R.string.empty_hint);
                findViewById(R.id.right_image_view).setEnabled(true);
                findViewById(R.id.right_text_view).setEnabled(true);
            }
        } else {
            // In normal mode the actions are re-enabled up front, because the screen either
            // finishes or stays open for another try.
            findViewById(R.id.right_image_view).setEnabled(true);
            findViewById(R.id.right_text_view).setEnabled(true);

            hidenSoftInput();
            String text = contentEditText.getText().toString().trim();
            if (contentEmpty || !TextUtils.isEmpty(text.trim())) {
                Intent intent = new Intent();
                // The caller receives the trimmed text under "data" with RESULT_OK. An empty-text
                // rejection leaves the result unset.
                intent.putExtra("data", text);
                setResult(RESULT_OK, intent);
                finish();
            } else {
                ToastUtils.showToast(mContext, R.string.empty_hint);
            }
        }
    }

    /**
     * Uses a fresh dialog for each failure. Retrying calls submitText again with whatever the
     * field holds at that moment, and quitting closes the screen without a result.
     */
    private void showRetryDialog() {
        GroupSendFailDialog dialog = new GroupSendFailDialog(mContext, R.style
                .pop_window_dialog);
        dialog.setListener(new GroupSendFailDialog.OnSendFailListener() {
            @Override
            public void onSendAgain() {
                submitText();
            }

            @Override
            public void onQuitSend() {
                finish();
            }
        });
        dialog.show();
    }

    @Override
    public void onBackPressed() {

        // Back is handled in layers. An open emoji panel is closed first, then an open keyboard.
        // After that, the screen finishes at once when the text is blank after trimming or equals
        // the original content, and otherwise asks the user to confirm.
        if (emojiInputPanel.getVisibility() == View.VISIBLE) {
            emojiInputPanel.setVisibility(View.GONE);
        } else if (softInputShown) {
            hidenSoftInput();
        } else if (TextUtils.isEmpty(contentEditText.getText().toString().trim())) {
            finish();
        } else if (content != null && content.equals(contentEditText.getText().toString())) {
            finish();

        } else {
            int hintId;
            if (status == Group_Text) {
                hintId = R.string.is_quit_txt_to_group;
            } else {
                hintId = R.string.is_quit_edit;
            }
            // The dialog cannot be dismissed by tapping outside it. Only the positive button
            // finishes the screen, and the negative button keeps the edit.
            new MaterialDialog.Builder(mContext)
                    .backgroundColor(Color.WHITE)
                    .content(hintId)
                    .positiveColorRes(R.color.dominant_color)
                    .positiveText(R.string.confirm)
                    .negativeColorRes(R.color.grey_text)
                    .negativeText(R.string.cancel)
                    .cancelable(false)
                    .callback(new MaterialDialog.ButtonCallback() {
                        @Override
                        public void onPositive(MaterialDialog dialog) {
                            finish();
                        }
                    }).build().show();
        }


    }

    @Override
    public void onStop() {
        super.onStop();
        // Dismissing here keeps the dialog from outliving the visible screen. Setting it to null
        // lets the send callback's own dismiss step skip cleanly.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }


    /**
     * Registers this activity as an EventBus subscriber on the posting thread. It only delegates
     * to the base handling.
     */
    @Subscribe(priority = 0, sticky = false, threadMode = ThreadMode.POSTING)
    @Override
    public boolean onReceiveHttpResponseEvent(HttpResponseEventMessage event) {
        return super.onReceiveHttpResponseEvent(event);
    }


    /**
     * Replaces the default paste in the chat field. It reads the clipboard, deletes any selected
     * range, and inserts the emoji-converted text at the selection start. Nothing is inserted when
     * the clipboard text or the converted spannable is null.
     */
    private ChatEditText.ChatEditTextPasteCallback pasteListener = new ChatEditText.ChatEditTextPasteCallback() {

        @Override
        public void onPaste() {
            CharSequence text = CommonUtils.getClipboardText(mContext);
            if (text != null) {
                int iCurPos = contentEditText.getSelectionStart();// 获取光标所在位置
                int iEndPos = contentEditText.getSelectionEnd();
                Editable ea = contentEditText.getText();
                if (iCurPos != iEndPos) {
                    ea.delete(iCurPos, iEndPos);
                }
                SpannableString spannableString = EmojiManager.toEmojiSpannable(mContext, String.valueOf(text));
                if (spannableString != null) {
                    ea.insert(iCurPos, spannableString);
                }

            }
        }

    };
}
