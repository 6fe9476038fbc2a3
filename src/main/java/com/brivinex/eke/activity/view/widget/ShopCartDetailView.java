/*
 * Shows the shopping cart's line items in a list and keeps each change in step with the stored
 * FittingRoomDetail rows. setData hands over the list, the image loader and the database session,
 * and bindAdapter then builds the adapter and wires the clear and shadow taps. Plus and minus taps
 * from the adapter come back to onAddClick and onMinusClick. These update the stored row first and
 * the in-memory list second, and every change or close is reported to the cart listener.
 */
package com.brivinex.eke.activity.view.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brivinex.eke.activity.adapter.ShoppingCartAdapter;
import com.brivinex.eke.activity.controller.QuickBillingActivity;
import com.brivinex.eke.activity.db.dao.DaoSession;
import com.brivinex.eke.activity.db.dao.FittingRoomDetail;
import com.brivinex.eke.activity.db.dao.FittingRoomDetailDao;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.cyvemex.activity.R;

import de.greenrobot.dao.AbstractDaoSession;

import java.util.List;

public class ShopCartDetailView extends RelativeLayout implements ShoppingCartAdapter.OnCartItemActionListener {
    private Context context;
    private StretchListView goodsListView;
    private TextView clearTextView;
    private TextView shadowTextView;

    /**
     * Optional. When it is null, cart changes and closing are not reported.
     */
    private QuickBillingActivity.CartListener listener;

    private List<FittingRoomDetail> fittingRoomDetails;
    private ImageLoader imageLoader;
    private AbstractDaoSession daoSession;
    private ShoppingCartAdapter adapter;

    /**
     * Passed to updateCartRecord to choose between adding one and taking one away; any value other
     * than ACTION_INCREASE counts as a decrease.
     */
    private final static int ACTION_INCREASE = 1;
    private final static int ACTION_DECREASE = 2;

    public ShopCartDetailView(Context context) {
        super(context);
        this.context = context;
        initViews();
    }

    public ShopCartDetailView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews();
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public ShopCartDetailView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initViews();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public ShopCartDetailView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        this.context = context;
        initViews();
    }

    private void initViews() {
        LayoutInflater.from(context).inflate(R.layout.dialog_shopping_cart, this, true);
        goodsListView = (StretchListView) findViewById(R.id.goods_list_view);
        clearTextView = (TextView) findViewById(R.id.clear_text_view);
        shadowTextView = (TextView) findViewById(R.id.shadow_text_view);
    }

    /**
     * Only stores references. Call it before the first bindAdapter, since the adapter is built
     * from these fields and is not rebuilt later.
     */
    public void setData(List<FittingRoomDetail> details, ImageLoader imageLoader, AbstractDaoSession daoSession) {
        this.fittingRoomDetails = details;
        this.imageLoader = imageLoader;
        this.daoSession = daoSession;
    }

    public void bindAdapter(){
        // The adapter is made once, from the list held at the first call. Later calls reattach it
        // and replace the click handlers.
        if(adapter == null){
            adapter = new ShoppingCartAdapter(context, fittingRoomDetails, imageLoader);
            adapter.setListener(this);
        }
        goodsListView.setAdapter(adapter);
        // The clear handler casts the session, so it must be a DaoSession, not just any
        // AbstractDaoSession, or the cast throws.
        clearTextView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing deletes every FittingRoomDetail row and empties the in-memory list
                // before the listener is told the cart changed and was closed.
                ((DaoSession) daoSession).getFittingRoomDetailDao().deleteAll();
                fittingRoomDetails.clear();
                adapter.notifyDataSetChanged();
                if(listener != null){
                    listener.onCartChanged();
                    listener.onCartClosed();
                }
            }
        });

        shadowTextView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the shadow hides it and reports only a close, not a change.
                hideShadow();
                if(listener != null){
                    listener.onCartClosed();
                }
            }
        });
    }

    public void setListener(QuickBillingActivity.CartListener listener){
        this.listener = listener;
    }


    public void showShadow(){
        shadowTextView.setVisibility(View.VISIBLE);
    }

    public void hideShadow(){
        shadowTextView.setVisibility(View.GONE);
    }

    //弹出底部弹出框的减号处理
    @Override
    public void onMinusClick(int position) {
        // The guard only checks that the list is not empty, so position must still be a valid
        // index. updateCartRecord runs first, before the item can be removed from the list.
        if (fittingRoomDetails != null && fittingRoomDetails.size() > 0){
            updateCartRecord(position, ACTION_DECREASE);
            FittingRoomDetail dialogDetail = fittingRoomDetails.get(position);
            // A count of 1 drops to zero, so the item leaves the list, in step with the row
            // deletion in updateCartRecord. A count of 3 becomes 2.
            if(dialogDetail.getShoppingCount() - 1 <= 0){
                fittingRoomDetails.remove(position);
            }else{
                fittingRoomDetails.get(position).setShoppingCount(dialogDetail.getShoppingCount() - 1);
            }
            adapter.notifyDataSetChanged();
            if(listener != null){
                listener.onCartChanged();
            }
        }
    }

    //加号处理
    @Override
    public void onAddClick(int position) {
        if (fittingRoomDetails != null && fittingRoomDetails.size() > 0) {
            // Adds one to both the stored row and the in-memory item, for example 2 becomes 3.
            // There is no upper bound here.
            FittingRoomDetail dialogDetail = fittingRoomDetails.get(position);
            updateCartRecord(position, ACTION_INCREASE);
            fittingRoomDetails.get(position).setShoppingCount(dialogDetail.getShoppingCount() + 1);
            adapter.notifyDataSetChanged();
            if(listener != null){
                listener.onCartChanged();
            }
        }

    }

    @Override
    public void onChangeClick(int position) {
    }

    private void updateCartRecord(int position, int actionType) {
        // Finds the stored row by the sales, store and SKU ids of the item at position. If no row
        // matches, the database stays unchanged while the caller still changes the list.
        if(adapter.getDetails() != null){
            FittingRoomDetail dialogDetail = adapter.getDetails().get(position);
            try{
                // unique() throws when more than one row matches. That failure and any other are
                // caught and printed, so the in-memory count still changes.
                FittingRoomDetail fittingRoomDetail = daoSession.queryBuilder(FittingRoomDetail.class).where(FittingRoomDetailDao.Properties.SalesId.eq(dialogDetail.getSalesId()), FittingRoomDetailDao.Properties.StoreId.eq(dialogDetail.getStoreId()), FittingRoomDetailDao.Properties.SkuId.eq(dialogDetail.getSkuId())).unique();
                if(fittingRoomDetail != null){
                    if(actionType == ACTION_INCREASE){
                        fittingRoomDetail.setShoppingCount(fittingRoomDetail.getShoppingCount() + 1);
                        // insertOrReplace writes the same row back with its new count.
                        daoSession.insertOrReplace(fittingRoomDetail);
                    }else{
                        // Mirrors onMinusClick: a stored count of 1 or less deletes the row
                        // instead of saving 0.
                        if(fittingRoomDetail.getShoppingCount() - 1 <= 0){
                            daoSession.delete(fittingRoomDetail);
                        }else{
                            fittingRoomDetail.setShoppingCount(fittingRoomDetail.getShoppingCount() - 1);
                            daoSession.insertOrReplace(fittingRoomDetail);
                        }
                    }
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }
}
