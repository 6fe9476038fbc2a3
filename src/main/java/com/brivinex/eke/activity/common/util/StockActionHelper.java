/*
 * Handles the product found by a scan. The scanned SKU is moved to the front of both SKU lists,
 * then the SKU dialog opens in a mode chosen from the scan type. When the user picks an item, the
 * scan page returns it as its result and closes.
 */
package com.brivinex.eke.activity.common.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.brivinex.eke.activity.model.vo.ProductSkuListPack;
import com.brivinex.eke.activity.model.vo.StockSkuVo;
import com.brivinex.eke.activity.view.widget.SkuSelector;

import de.greenrobot.dao.AbstractDaoSession;

/**
 * 扫码得到商品后的 SKU 处理：弹出 SKU 选择框，选定后把结果交回扫码页的调用方。
 */
public class StockActionHelper {

    /** 扫码加入试衣间 */
    public static final int TYPE_FITTING_ROOM = 5;
    /** 扫码选购（购物车，回传选中的 SKU） */
    public static final int TYPE_SHOPPING_CART = 6;

    /**
     * @param type     扫码页的类型：5 加入试衣间（只保存，不跳转）；6 回传选中的 SKU
     * @param activity 扫码页，选定后 setResult(RESULT_OK, data=选中的商品) 并关闭
     * @param skuId    扫到的 SKU id
     * @param stockId  扫到的库存 id
     */
    public static void handleSkuList(Context context, int type, final Activity activity, long skuId, long stockId,
                                     AbstractDaoSession daoSession, ProductSkuListPack skuListPack) {
        // The selector gets the scan page as its activity and a listener that closes that page.
        SkuSelector selector = new SkuSelector(context, daoSession);
        selector.setActivity(activity);
        selector.setListener(new SkuSelector.OnSkuSelectedListener() {
            @Override
            public void onSelected(ProductSkuListPack selected) {
                Intent intent = new Intent();
                // The chosen pack is returned under the extra "data" together with RESULT_OK, and
                // finish() then delivers it to the page that opened the scan.
                intent.putExtra("data", selected);
                activity.setResult(Activity.RESULT_OK, intent);
                activity.finish();
            }
        });
        // 扫到的 SKU 排到最前，SKU 选择框默认选中它（有库存时）
        moveToFront(skuListPack.getStockSkuVoList(), skuId);
        // Both lists in the pack are reordered in place, so the caller's pack object changes as
        // well.
        moveToFront(skuListPack.getNativeStockSkuVoList(), skuId);
        // 试衣间只保存到本地（SkuSelector 的 2），购物车回传选中对象（6）
        selector.showSkuDialog(type == TYPE_FITTING_ROOM ? 2 : TYPE_SHOPPING_CART, skuListPack);
    }

    /**
     * Moves only the first entry whose SKU id matches, and keeps the order of the others. Example:
     * [A, B, C] with C matching becomes [C, A, B].
     */
    private static void moveToFront(java.util.List<StockSkuVo> skus, long skuId) {
        if (skus == null) {
            return;
        }
        for (int i = 0; i < skus.size(); i++) {
            StockSkuVo sku = skus.get(i);
            // Entries without a StockSku are skipped, and a list with no match stays unchanged.
            if (sku.getStockSku() != null && sku.getStockSku().getSkuId() == skuId) {
                // Removing index i and inserting at 0 keeps the list the same size, and the method
                // returns at once, so the shifted indices are never used again.
                skus.add(0, skus.remove(i));
                return;
            }
        }
    }
}
