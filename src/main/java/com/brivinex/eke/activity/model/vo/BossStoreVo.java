/*
 * Pairs a store id with its display name in a serializable bean; the id reads as 0 and the name as
 * null until set.
 */
package com.brivinex.eke.activity.model.vo;

import java.io.Serializable;

public class BossStoreVo implements Serializable {

    private static final long serialVersionUID = 1L;

    private long storeId;
    private String storeName;

    public long getStoreId() {
        return storeId;
    }

    public void setStoreId(long storeId) {
        this.storeId = storeId;
    }

    public String getStoreName() {
        return storeName;
    }

    public void setStoreName(String storeName) {
        this.storeName = storeName;
    }

}
