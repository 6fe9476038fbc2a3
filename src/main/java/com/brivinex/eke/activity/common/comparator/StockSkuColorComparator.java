package com.brivinex.eke.activity.common.comparator;

import com.brivinex.eke.activity.model.vo.StockSkuVo;

import java.util.Comparator;

public class StockSkuColorComparator implements Comparator<Object> {

	@Override
	public int compare(Object object1, Object object2) {
		return compareByColor((StockSkuVo) object1, (StockSkuVo) object2);
	}

    /**
     * Values that are null or have a null sku sort after the others and equal to each other.
     * A null color still throws.
     */
    public int compareByColor(StockSkuVo object1, StockSkuVo object2){
        boolean hasSku1 = object1 != null && object1.getProductSku() != null;
        boolean hasSku2 = object2 != null && object2.getProductSku() != null;
        if(hasSku1 && hasSku2) {
        	return object1.getProductSku().getColor().compareTo(object2.getProductSku().getColor());
        }
        
        return hasSku1 == hasSku2 ? 0 : (hasSku1 ? -1 : 1);
    }
}
