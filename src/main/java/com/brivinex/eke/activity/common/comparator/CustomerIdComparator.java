/*
 * Sorts CustomerVo objects by id in ascending order.
 */
package com.brivinex.eke.activity.common.comparator;

import com.brivinex.eke.activity.model.vo.CustomerVo;

import java.util.Comparator;

public class CustomerIdComparator implements Comparator<Object> {

	@Override
	public int compare(Object object1, Object object2) {
		// Arguments that are not CustomerVo throw ClassCastException.
		return compareById((CustomerVo) object1, (CustomerVo) object2);
	}

    public int compareById(CustomerVo object1, CustomerVo object2){
        long id1 = object1.getId();
        long id2 = object2.getId();

        // Explicit comparison avoids subtracting longs into an int, which could overflow.
        if(id1 > id2){
            return 1;
        }else if(id1 < id2){
            return -1;
        }

        return 0;
    }
}
