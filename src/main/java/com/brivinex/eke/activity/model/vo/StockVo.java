package com.brivinex.eke.activity.model.vo;

import java.io.Serializable;

/**
 * 商品库存, the stockVo part of CustomerFittingRoomVo. No screen reads its fields yet.
 */
public class StockVo implements Serializable {

    /**
     * Keeps the serialized form stable while this class has no fields.
     */
    private static final long serialVersionUID = 1L;

}
