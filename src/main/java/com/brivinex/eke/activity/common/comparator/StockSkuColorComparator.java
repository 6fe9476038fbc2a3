package com.brivinex.eke.activity.common.comparator;

import com.brivinex.eke.activity.model.vo.StockSkuVo;

import java.util.Comparator;

public class StockSkuColorComparator implements Comparator<Object> {

	@Override
	public int compare(Object object1, Object object2) {
		return compareByColor((StockSkuVo) object1, (StockSkuVo) object2);
	}

    /**
     * Breaks the Comparator contract when a value or its sku is null: it returns -1 both ways
     * round. A null color still throws.
     */
    public int compareByColor(StockSkuVo object1, StockSkuVo object2){
        if(object1 != null && object2 != null && object1.getProductSku() != null && object2.getProductSku() != null) {
        	return object1.getProductSku().getColor().compareTo(object2.getProductSku().getColor());
        }
        
        return -1;
    }
}
