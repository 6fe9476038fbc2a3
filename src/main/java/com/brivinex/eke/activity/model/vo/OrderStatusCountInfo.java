/*
 * Stores five int order counts, one per status group noted beside each field, and returns them
 * unchanged. Nothing sums, derives or validates them, so a count stays at the value last set.
 */
package com.brivinex.eke.activity.model.vo;

/**
 * 订单状态的统计信息
 */

public class OrderStatusCountInfo{
    private int status210d1; //已下单/待付款/未确认
    private int status34;    //已确定/待发货
    private int status5;     //已发货/待签收
    private int status1;     //已签收
    private int status2d2;   //健康档案/二次设计

    /**
     * The empty constructor leaves all five counts at zero until their setters run.
     */
    public OrderStatusCountInfo() {
    }

    public void setStatus210d1(int status210d1) {
        this.status210d1 = status210d1;
    }

    public void setStatus34(int status34) {
        this.status34 = status34;
    }

    public void setStatus5(int status5) {
        this.status5 = status5;
    }

    public void setStatus1(int status1) {
        this.status1 = status1;
    }

    public void setStatus2d2(int status2d2) {
        this.status2d2 = status2d2;
    }

    public int getStatus210d1() {
        return status210d1;
    }

    public int getStatus34() {
        return status34;
    }

    public int getStatus5() {
        return status5;
    }

    public int getStatus1() {
        return status1;
    }

    public int getStatus2d2() {
        return status2d2;
    }
}
