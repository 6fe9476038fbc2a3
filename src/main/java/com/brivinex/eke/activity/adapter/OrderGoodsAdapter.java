/*
 * Shows cart goods (FittingRoomDetail rows) in a ListView and turns row gestures into
 * FittingRoomListener callbacks. selectMode, fixed at construction, adds check boxes, a selectable
 * background, dividers and the change-price button; mode, set through setMode, switches rows
 * between a read view with price and count and an editor with minus, plus and a numeric field. The
 * adapter itself changes only each detail's checked status; count changes are only reported, and
 * the field shows the new count once the listener updates the detail and the list is redrawn.
 */
package com.brivinex.eke.activity.adapter;

import android.content.Context;
import android.text.InputType;
import android.text.TextUtils;
import android.text.method.NumberKeyListener;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brivinex.eke.activity.common.image.ImageDisplayOptionEnum;
import com.brivinex.eke.activity.common.util.CommonUtils;
import com.brivinex.eke.activity.db.dao.FittingRoomDetail;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.cyvemex.activity.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 试衣间商品适配器
 *
 */
public class OrderGoodsAdapter extends BaseAdapter {

    private Context context;

    private LayoutInflater inflater;

    private FittingRoomListener listener;

    private List<FittingRoomDetail> details;

    private ImageLoader imageLoader;

    /**
     * When true, rows get a check box, a divider, the selectable background and, in the read view,
     * the change-price button.
     */
    private boolean selectMode;

    private int imageHeight = 0;

    /**
     * 1 shows price and count text, 2 shows the minus/plus count editor; setMode turns 0 into 1.
     */
    private int mode = 1;

    /**
     * Row backgrounds: index 0 in select mode, index 1 otherwise.
     */
    int[] backgrounds = {R.drawable.selector_item_select, R.drawable.shape_white_round};

    public OrderGoodsAdapter(Context context, List<FittingRoomDetail> details, FittingRoomListener listener, boolean selectMode) {
        this.context = context;
        this.inflater = LayoutInflater.from(this.context);
        this.imageLoader = ImageLoader.getInstance();
        this.details = details;
        this.listener = listener;
        this.selectMode = selectMode;
        this.imageHeight = context.getResources().getDimensionPixelSize(R.dimen.large_image_height);
    }

    /**
     * Read-only list (order confirmation): no row callbacks, no check boxes.
     */
    public OrderGoodsAdapter(Context context, List<FittingRoomDetail> details) {
        this(context, details, (FittingRoomListener) null, false);
    }

    /**
     * Cashier-cart form of the constructor: the row callbacks are forwarded to an AdapterListener,
     * and the price view of the row is handed over as a ViewHolder.
     */
    public OrderGoodsAdapter(Context context, List<FittingRoomDetail> details, final AdapterListener adapterListener, boolean selectMode) {
        // The wrapper ignores onRemoveClick and onCountLimitReached, forwards the click,
        // long-click and count callbacks, and passes onCheckChanged on as onCheckedChanged.
        this(context, details, new FittingRoomListener() {
            @Override
            public void onRemoveClick(int position) {
            }

            @Override
            public void onCountChanged(int position, int count) {
                adapterListener.onCountChanged(position, count);
            }

            @Override
            public void onCheckChanged(int position, boolean isChecked) {
                adapterListener.onCheckedChanged(position, isChecked);
            }

            @Override
            public void onItemClick(View view, int position) {
                adapterListener.onItemClick(view, position);
            }

            @Override
            public void onCountLimitReached(int position) {
            }

            @Override
            public void onChangePriceClick(FittingRoomHolder holder, Long stockId, int position) {
                // Only the price view is passed on, wrapped in a fresh ViewHolder, so the cashier
                // listener can rewrite the price text of the clicked row.
                ViewHolder viewHolder = new ViewHolder();
                viewHolder.priceText = holder.priceView;
                adapterListener.onChangePriceClick(viewHolder, stockId, position);
            }

            @Override
            public boolean onItemLongClick(View view, int position) {
                return adapterListener.onItemLongClick(view, position);
            }
        }, selectMode);
    }

    /**
     * The checked details of the cart, see getSelectedDetails.
     */
    public List<FittingRoomDetail> getCheckedDetails() {
        return getSelectedDetails();
    }

    public List<FittingRoomDetail> getSelectedDetails() {
        // Returns null, not an empty list, when there are no details; otherwise a new list,
        // possibly empty, of the details whose status is true, in list order.
        List<FittingRoomDetail> selectList = null;
        if (details != null && details.size() > 0) {
            selectList = new ArrayList<FittingRoomDetail>();
            for (FittingRoomDetail detail : details) {
                if (detail.getStatus()) {
                    selectList.add(detail);
                }
            }
        }
        return selectList;
    }

    @Override
    public int getCount() {
        return details != null ? details.size() : 0;
    }

    @Override
    public Object getItem(int location) {
        return getDetail(location);
    }

    public FittingRoomDetail getDetail(int location) {
        return details != null && location >= 0 && location < details.size()
                ? details.get(location)
                : null;
    }

    @Override
    public long getItemId(int location) {
        // Every row has id 0, so ids don't tell rows apart.
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final FittingRoomHolder holder;
        if (convertView != null) {
            holder = (FittingRoomHolder) convertView.getTag();
        } else {
            holder = new FittingRoomHolder();
            convertView = inflater.inflate(R.layout.item_fittingroom_layout, parent, false);
            holder.checkBox = (CheckBox) convertView.findViewById(R.id.check_box);
            holder.imageView = (ImageView) convertView.findViewById(R.id.goods_image_view);
            holder.nameView = (TextView) convertView.findViewById(R.id.goods_name_text_view);
            holder.extraView = (TextView) convertView.findViewById(R.id.goods_extra_text_view);
            holder.priceView = (TextView) convertView.findViewById(R.id.goods_price_text_view);
            holder.countView = (TextView) convertView.findViewById(R.id.goods_count_text_view);
            holder.countLayout = (LinearLayout) convertView .findViewById(R.id.goods_count_linear_layout);
            holder.lessView = (ImageView) convertView.findViewById(R.id.goods_less_image_view);
            holder.countEdit = (EditText) convertView .findViewById(R.id.goods_count_edit_text);
            holder.moreView = (ImageView) convertView.findViewById(R.id.goods_more_image_view);
            holder.changePriceView = (TextView) convertView.findViewById(R.id.change_price_btn);
            holder.divider = convertView.findViewById(R.id.line);
            convertView.setTag(holder);
        }
        // Listeners are set again on every bind so the captured position and detail match the row
        // a recycled view now shows.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(v, position);
                }
            }
        });

        convertView.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                if (listener != null) {
                    return listener.onItemLongClick(v, position);
                }
                return false;
            }
        });

        if (selectMode) {
        	holder.checkBox.setVisibility(View.VISIBLE);
        	convertView.setBackgroundResource(backgrounds[0]);
        	holder.divider.setVisibility(View.VISIBLE);
		} else {
			holder.checkBox.setVisibility(View.GONE);
			convertView.setBackgroundResource(backgrounds[1]);
			holder.divider.setVisibility(View.GONE);
		}

        // Only mode 2 shows the editor; any other value shows the read view, where the
        // change-price button also needs selectMode.
        if (mode == 2) {
            holder.priceView.setVisibility(View.GONE);
            holder.countView.setVisibility(View.GONE);
            holder.changePriceView.setVisibility(View.GONE);
            holder.countLayout.setVisibility(View.VISIBLE);
        } else {
            holder.priceView.setVisibility(View.VISIBLE);
            holder.countView.setVisibility(View.VISIBLE);
            if (!this.selectMode) {
                holder.changePriceView.setVisibility(View.GONE);
            } else {
                holder.changePriceView.setVisibility(View.VISIBLE);
            }
            holder.countLayout.setVisibility(View.GONE);
        }

        // getDetail returns null for an out-of-range position, in which case only the mode and
        // visibility settings above are applied.
        final FittingRoomDetail detail = getDetail(position);

        if (detail != null) {
            holder.checkBox.setChecked(detail.getStatus());
            String imageUrl = CommonUtils.toJpgThumbnailUrl(detail.getProductPicUrl(), imageHeight);
            imageLoader.displayImage(imageUrl, holder.imageView, ImageDisplayOptionEnum.GOODS_THUMBNAIL.getImageOption());

            holder.nameView.setText(detail.getProductName());
            holder.extraView.setText(getSpecText(detail));
            holder.priceView.setText(CommonUtils.formatYuanDouble(detail.getMarketPrice()));
            final CheckBox checkBox = holder.checkBox;
            holder.checkBox.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    // The click toggles the model rather than reading the box, then sets the box
                    // to match, e.g. a detail with status false becomes true and onCheckChanged
                    // reports true.
                    boolean status = !detail.getStatus();
                    detail.setStatus(status);
                    checkBox.setChecked(status);
                    if (listener != null) {
                        listener.onCheckChanged(position, status);
                    }
                }
            });
            final FittingRoomHolder holderRef = holder;
            holder.changePriceView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    listener.onChangePriceClick(holderRef, detail.getStockId(), position);
                }
            });
            final EditText countEdit = holder.countEdit;
            holder.lessView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        // The count is read from the field, not the detail, so a typed value is
                        // used; empty or 1 or less asks for 1, otherwise one less, e.g. "3" asks
                        // for 2.
                        String countString = countEdit.getText().toString().trim();
                        if (TextUtils.isEmpty(countString)) {
                            listener.onCountChanged(position, 1);
                        } else {
                            int count = Integer.parseInt(countString);
                            if (count <= 1) {
                                listener.onCountChanged(position, 1);
                            } else {
                                listener.onCountChanged(position, count - 1);
                            }
                        }
                    }
                }
            });

            holder.moreView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        // Empty or "0" asks for 1, otherwise one more, e.g. "4" asks for 5;
                        // Integer.parseInt throws NumberFormatException on a digit string beyond
                        // the int range.
                        String countString = countEdit.getText().toString().trim();
                        if (TextUtils.isEmpty(countString)) {
                            listener.onCountChanged(position, 1);
                        } else {
                            int count = Integer.parseInt(countString);
                            if (count == 0) {
                                listener.onCountChanged(position, 1);
                            } else {
                                listener.onCountChanged(position, count + 1);
                            }
                        }
                    }
                }
            });

            // Accepts digits only, so the text parsed by the minus and plus handlers holds no sign
            // or separators.
            holder.countEdit.setKeyListener(new NumberKeyListener() {

                @Override
                public int getInputType() {
                    return InputType.TYPE_CLASS_NUMBER;
                }

                @Override
                protected char[] getAcceptedChars() {
                    char[] numberChars = { '1', '2', '3', '4', '5', '6', '7', '8', '9', '0' };
                    return numberChars;
                }
            });

            // The field is reset from the model on each bind, so text typed but not reported is
            // replaced when the row is redrawn.
            holder.countEdit.setText(
                    String.valueOf(detail.getShoppingCount())
            );

            holder.countEdit.setTag(position);
            holder.countView.setText("x" + detail.getShoppingCount());
        }
        return convertView;
    }

    /**
     * Any value is stored, 0 becomes 1, and notifyDataSetChanged redraws rows so the new layout
     * applies at once.
     */
    public void setMode(int mode) {
        this.mode = mode;
        if (this.mode == 0) {
            this.mode = 1;
        }
        this.notifyDataSetChanged();
    }

    /**
     * Builds up to two lines, norms2 name with size, then norms1 name with color, each only when
     * both parts are non-empty and not the text "null"; e.g. Size/M and Color/Red give "Size：M", a
     * line separator, then "Color：Red", and with only the first pair the text ends in the
     * separator.
     */
    public String getSpecText(FittingRoomDetail detail) {
        StringBuilder builder = new StringBuilder();
        if (!TextUtils.isEmpty(detail.getSize()) && !detail.getSize().equals("null")
                && !TextUtils.isEmpty(detail.getNorms2Name()) && !detail.getNorms2Name().equals("null")) {
            builder.append(detail.getNorms2Name()).append("：").append(detail.getSize())
                    .append(System.getProperty("line.separator"));
        }

        if (!TextUtils.isEmpty(detail.getColor()) && !detail.getColor().equals("null")
                && !TextUtils.isEmpty(detail.getNorms1Name()) && !detail.getNorms1Name().equals("null")) {
            builder.append(detail.getNorms1Name()).append("：").append(detail.getColor());
        }
        return builder.toString();
    }

    /**
     * Row views looked up once per inflated view and kept in its tag; public so a listener
     * receiving the holder can update the row.
     */
    public class FittingRoomHolder {
        public ImageView imageView;

        public CheckBox checkBox;

        public TextView nameView;

        public TextView extraView;

        public TextView priceView;

        public TextView countView;

        public LinearLayout countLayout;

        public ImageView lessView;

        public EditText countEdit;

        public ImageView moreView;

        public TextView changePriceView;
        
        public View divider;

    }

    /**
     * Row callbacks; each position is the one captured when the row was last bound.
     */
    public static interface FittingRoomListener {

        void onRemoveClick(int position);

        void onCountChanged(int position, int count);

        void onCheckChanged(int position, boolean isChecked);

        void onItemClick(View view, int position);

        void onCountLimitReached(int position);

        void onChangePriceClick(FittingRoomHolder holder, Long stockId, int position);

        boolean onItemLongClick(View view, int position);
    }

    /**
     * The row views a cashier-cart listener may update; priceText is the row's price view.
     */
    public static class ViewHolder {
        public TextView priceText;
    }

    /**
     * Row callbacks of the cashier cart (FittingRoomActivity).
     */
    public static interface AdapterListener {

        void onReduceClick(int position);

        void onAddClick(int position);

        void onCountChanged(int position, int count);

        void onCheckedChanged(int position, boolean isChecked);

        void onItemClick(View view, int position);

        boolean onItemLongClick(View view, int position);

        void onChangePriceClick(ViewHolder holder, Long stockId, int position);
    }
}
