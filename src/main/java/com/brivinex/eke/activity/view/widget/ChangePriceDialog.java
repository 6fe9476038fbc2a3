/*
 * Shows a centered dialog in which a percentage typed in the discount field is turned into a new
 * price, which confirm then checks before passing it to the registered listener. The price and its
 * floor are set only by the four-argument constructor, and the views exist only once onCreate has
 * bound them. Confirm never dismisses the dialog, so closing it after a valid price is left to the
 * listener; cancel dismisses and then notifies it.
 */
package com.brivinex.eke.activity.view.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.brivinex.eke.activity.common.util.CommonUtils;
import com.fennonix.lib.manager.common.utils.AndroidUtils;
import com.fennonix.lib.manager.common.utils.ToastUtils;
import com.cyvemex.activity.R;

/*修改价格弹出框*/
public class ChangePriceDialog extends Dialog implements View.OnClickListener {
	private TextView priceText;
	private EditText discountEdit;
	private EditText newPriceEdit;
	private ChangePriceListener listener;
	private Context context;
	/**
	 * Exclusive floor: a confirmed price must be strictly greater than this; it stays 0.0 with the
	 * one-argument constructor.
	 */
	private double minPrice;
	private double originalPrice;

	/**
	 * With this constructor the price and floor stay 0.0, so any discount yields 0.0 and any
	 * positive price typed directly passes the floor.
	 */
	public ChangePriceDialog(Context context) {
		super(context);
		this.context = context;
	}

	/**
	 * Only this constructor sets price and minimum. The price string must parse as a
	 * number; it is rounded to two decimals before display and calculation.
	 */
	public ChangePriceDialog(Context context, int theme, String price, double minPrice) {
		super(context, theme);
		this.context = context;
		this.originalPrice = CommonUtils.roundToTwoDecimals(Double.valueOf(price));
		this.minPrice = minPrice;

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View view = LayoutInflater.from(context).inflate(R.layout.pay_notify_change_price_views, null);
		this.setContentView(view);
		bindViews(view);
		Window dialogWindow = this.getWindow();
		WindowManager.LayoutParams p = dialogWindow.getAttributes();

		// The window takes 80% of the screen width, e.g. 1080 px gives 864 px.
		p.width = (int) (AndroidUtils.getScreenWidth(context) * 0.8);
		p.gravity = Gravity.CENTER;
		dialogWindow.setAttributes(p);
	}

	private void bindViews(View view) {
		view.findViewById(R.id.change_price_enter).setOnClickListener(this);
		view.findViewById(R.id.change_price_cancel).setOnClickListener(this);
		priceText = (TextView) view.findViewById(R.id.goods_priced);
		discountEdit = (EditText) view.findViewById(R.id.discount_edit);
		newPriceEdit = (EditText) view.findViewById(R.id.new_price_edit);
		newPriceEdit.setHintTextColor(context.getResources().getColor(R.color.gray_g));
		priceText.setText(String.valueOf(originalPrice));
		discountEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Empty text clears the new price; text that does not parse also clears it,
				// without a message.
				if (s.length() > 0) {
					double discount;
					try {
						discount = Double.valueOf(s.toString());
					} catch (NumberFormatException e) {
						newPriceEdit.setText("");
						return;
					}
					// 100 is allowed and gives back the full price; only values above it get the
					// toast.
					if (discount > 100) {
						ToastUtils.showToast(context, "请输入正确折扣");
						newPriceEdit.setText("");
						return;
					}
					// The discount is a percentage of the rounded price, e.g. 85 on 200.0 gives
					// 170.0; the result is not rounded again.
					String newNumber = String.valueOf(discount * CommonUtils.roundToTwoDecimals(originalPrice) / 100);
					newPriceEdit.setText(newNumber);

				} else {
					newPriceEdit.setText("");
				}

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.change_price_enter:
			// Without a listener the confirm tap does nothing at all.
			if (listener != null) {
				if (newPriceEdit.getText().toString().equals("")) {
					ToastUtils.showToast(context, "请输入正确金额");
					break;
				}
				Double price;
				try {
					price = Double.valueOf(newPriceEdit.getText().toString());
				} catch (NumberFormatException e) {
					ToastUtils.showToast(context, "请输入正确金额");
					break;
				}
				if (price == null || price <= 0) {
					ToastUtils.showToast(context, "请输入正确金额");
					break;
				}
				// The floor is exclusive: with minPrice 50.0, 50 is refused and 50.01 is accepted.
				if (price > minPrice) {
					listener.onPriceEntered(Double.valueOf(newPriceEdit.getText().toString()));
					return;
				}
				// Clearing the discount also clears the new price through the watcher; the
				// recolored hint then shows the minimum instead of a toast.
				discountEdit.setText("");
				newPriceEdit.setText("");
				newPriceEdit.setHintTextColor(context.getResources().getColor(R.color.dominant_color));
				newPriceEdit.setHint("商品最低价格为" + minPrice + "元");
				return;
			}
			break;
		case R.id.change_price_cancel:
			// Cancel relies on setChangePriceListener having been called first.
			dismiss();
			listener.onCancel();
			break;

		default:
			break;
		}

	}

	public void setChangePriceListener(ChangePriceListener listener) {
		this.listener = listener;
	}

	public interface ChangePriceListener {
		void onPriceEntered(double inputNumer);

		void onCancel();
	}

}
