/*
 * Sorts Long values in ascending order.
 */
package com.brivinex.eke.activity.common.comparator;

import java.util.Comparator;

public class LongComparator implements Comparator<Object> {

	@Override
	public int compare(Object object1, Object object2) {
		// Non-Long arguments throw ClassCastException, and null throws NullPointerException on
		// unboxing.
		return compareValues((Long) object1, (Long) object2);
	}

    public int compareValues(Long value1, Long value2){
        if(value1 > value2){//>或者是<都可以比较出来，只是说控制升序还是降序的问题
            return 1;
        }else if(value1 < value2){
            return -1;
        }
        return 0;
    }
}
