/*
 * Builds a title and message dialog with up to three buttons from one inflated layout. Each setter
 * stores its value in a field and also writes it to the view, and onCreate calls refreshViews to
 * reapply the stored values once the layout is attached, so text and listeners can be set before
 * or after showing. A button click looks up the listener stored under its DialogInterface
 * constant, calls it, then dismisses the dialog.
 */
package com.brivinex.eke.activity.view.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyvemex.activity.R;

/**
 * 通用Dialog用于弹出提示或选择的对话框
 * 
 */
public class CommonDialog extends Dialog implements View.OnClickListener
{
	private TextView titleView, messageView;
	private Button firstButton, secondButton, thirdButton;
	private LayoutInflater inflater;
	private View rootView;
	private LinearLayout contentLayout;
	private ImageView closeImageView;
	private CharSequence titleText, messageText, firstButtonText,
		secondButtonText, thirdButtonText;
	private Context context;
	private SparseArray<DialogInterface.OnClickListener> listeners = new SparseArray<DialogInterface.OnClickListener>();
	private boolean showCloseButton = false;

	public CommonDialog(Context context, boolean showCloseButton)
	{
		super(context, R.style.custom_dialog);
		// Set before initViews and read only by refreshViews in onCreate, so the close icon is
		// decided at construction.
		this.showCloseButton = showCloseButton;
		initViews(context);
	}

	public CommonDialog(Context context)
	{
		this(context, false);
		initViews(context);
	}

	void initViews(final Context context)
	{
		this.context = context;
		inflater = LayoutInflater.from(this.context);
		rootView = inflater.inflate(R.layout.layout_dialog, null);
		titleView = (TextView) rootView.findViewById(R.id.lb_dlg_title);
		// Default title, replaced by setTitle or by a non-empty stored title in refreshViews.
		titleView.setText(R.string.common_dialog_title);
		messageView = (TextView) rootView.findViewById(R.id.lb_dlg_message);
		firstButton = (Button) rootView.findViewById(R.id.lb_dlg_btn_fst);
		secondButton = (Button) rootView.findViewById(R.id.lb_dlg_btn_sec);
		thirdButton = (Button) rootView.findViewById(R.id.lb_dlg_btn_trd);
		contentLayout = (LinearLayout) rootView
				.findViewById(R.id.custom_dialog_ll);
		closeImageView = (ImageView) rootView.findViewById(R.id.close_iv);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(rootView);
		refreshViews();
	}

	@Override
	public void setTitle(CharSequence title)
	{
		this.titleText = title;
		if (titleView != null)
		{
			titleView.setText(titleText);
		}
	}

	public CommonDialog setMessage(CharSequence message)
	{
		this.messageText = message;
		if (messageView != null)
		{
			messageView.setText(message);
		}
		return this;
	}

	public CommonDialog setButton(int whichButton, CharSequence text,
			DialogInterface.OnClickListener listener)
	{
		// Positive, neutral and negative map to the first, second and third button views; any
		// other value sets no text, though its listener is still stored.
		switch (whichButton)
		{
			case DialogInterface.BUTTON_POSITIVE:
				this.firstButtonText = text;
				if (firstButton != null)
				{
					firstButton.setText(text);
					firstButton.setVisibility(View.VISIBLE);
					firstButton.setOnClickListener(this);
				}
				break;
			case DialogInterface.BUTTON_NEUTRAL:
				this.secondButtonText = text;
				if (secondButton != null)
				{
					secondButton.setText(text);
					secondButton.setVisibility(View.VISIBLE);
					secondButton.setOnClickListener(this);
				}
				break;
			case DialogInterface.BUTTON_NEGATIVE:
				this.thirdButtonText = text;
				if (thirdButton != null)
				{
					thirdButton.setText(text);
					thirdButton.setVisibility(View.VISIBLE);
					thirdButton.setOnClickListener(this);
				}
				break;
		}
		// A null listener is not stored, so that button just dismisses, and an earlier listener
		// stored for the same button stays in place.
		if (listener != null)
		{
			listeners.put(whichButton, listener);
		}
		return this;
	}

	private void refreshViews()
	{
		if (showCloseButton)
		{
			closeImageView.setVisibility(View.VISIBLE);
			closeImageView.setOnClickListener(this);
		}
		// Empty values are skipped, so the default title and any button never set keep what the
		// layout gives them.
		if (!TextUtils.isEmpty(titleText))
		{
			titleView.setText(titleText);
		}
		if (!TextUtils.isEmpty(messageText))
		{
			messageView.setText(messageText);
		}
		if (!TextUtils.isEmpty(firstButtonText))
		{
			firstButton.setText(firstButtonText);
			firstButton.setVisibility(View.VISIBLE);
			firstButton.setOnClickListener(this);
		}
		if (!TextUtils.isEmpty(secondButtonText))
		{
			secondButton.setText(secondButtonText);
			secondButton.setVisibility(View.VISIBLE);
			secondButton.setOnClickListener(this);
		}
		if (!TextUtils.isEmpty(thirdButtonText))
		{
			thirdButton.setText(thirdButtonText);
			thirdButton.setVisibility(View.VISIBLE);
			thirdButton.setOnClickListener(this);
		}
	}

	@Override
	public void onClick(View v)
	{
		// The close icon dismisses without calling any stored listener.
		if (v == closeImageView)
		{
			dismiss();
		}
		else
		{
			// Stays 0 for a view that is none of the three buttons, and 0 is none of the button
			// constants used as keys by setButton.
			int which = 0;
			if (v.getId() == R.id.lb_dlg_btn_fst)
			{
				which = DialogInterface.BUTTON_POSITIVE;
			}
			else if (v.getId() == R.id.lb_dlg_btn_sec)
			{
				which = DialogInterface.BUTTON_NEUTRAL;
			}
			else if (v.getId() == R.id.lb_dlg_btn_trd)
			{
				which = DialogInterface.BUTTON_NEGATIVE;
			}
			// The listener runs before dismiss, so it can still read views inside the dialog.
			DialogInterface.OnClickListener listener = listeners.get(which);
			if (listener != null)
			{
				listener.onClick(CommonDialog.this, which);
			}
			dismiss();
		}
	}

	/**
	 * Hides the message text and appends the view at full width and content height in the content
	 * area; addCustomLayout does the same with a layout inflated from a resource.
	 */
	public void addCustomView(View inflatedView)
	{
		messageView.setVisibility(View.GONE);
		contentLayout.addView(inflatedView, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
	}

	public void addCustomLayout(int layoutResId)
	{
		messageView.setVisibility(View.GONE);
		contentLayout.addView(inflater.inflate(layoutResId, null),
				new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.WRAP_CONTENT));
	}

}
