/*
 * Edit text that lets a chat screen take over paste and watch the cursor. A registered paste
 * callback replaces the default paste from the context menu. Each selection change is forwarded to
 * a registered selection listener after the base class has handled it.
 */
package com.brivinex.eke.activity.view.widget.chatview;

import android.content.Context;
import android.util.AttributeSet;

public class ChatEditText extends android.support.v7.widget.AppCompatEditText {
    private ChatEditTextPasteCallback menuListener;
    private OnSelectionChangedListener selectionListener;

    public ChatEditText(Context context) {
        super(context);
    }

    public ChatEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onSelectionChanged(int selStart, int selEnd) {
        super.onSelectionChanged(selStart, selEnd);
        // With no listener set, selection changes only reach the base class.
        if (selectionListener != null) {
            selectionListener.onSelectionChanged(selStart, selEnd);
        }
    }

    @Override
    public boolean onTextContextMenuItem(int id) {
        boolean consume;
        switch (id) {
            // When a paste callback is set, the default paste is skipped entirely and the item is
            // reported as consumed, so the callback must read the clipboard itself if it wants the
            // text.
            case android.R.id.paste: {
                if (menuListener != null) {
                    menuListener.onPaste();
                    consume = true;
                } else {
                    // else use the traditional one.
                    consume = super.onTextContextMenuItem(id);
                }
                break;
            }
            default: {
                // Let the parent class handle the rest
                consume = super.onTextContextMenuItem(id);
                break;
            }
        }
        return consume;
    }

    /**
     * Passing null brings back the platform's own paste handling.
     */
    public void setOnTextContextMenuListener(ChatEditTextPasteCallback pasteCallback) {
        this.menuListener = pasteCallback;
    }

    /**
     * Passing null stops forwarding selection changes.
     */
    public void setOnSelectionChangedListener(OnSelectionChangedListener onSelectionChangedListener) {
        this.selectionListener = onSelectionChangedListener;
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    public interface ChatEditTextPasteCallback {
        void onPaste();
    }

    public interface OnSelectionChangedListener {
        void onSelectionChanged(int selStart, int selEnd);
    }
}
