/*
 * Pairs two MemberReturnVo values, one in a sales slot and one in a store slot, with a flag and an
 * int showIndex. It stores only what callers set and defaults to null, false and zero.
 */
package com.brivinex.eke.activity.model.vo;

public class MemberReturnStoreVo {
    private boolean isSales;
    private MemberReturnVo salesMemberReturnVo;
    private MemberReturnVo storeMemberReturnVo;

    private int showIndex;

    /**
     * Named isSales and setSales, so bean-style tools see this flag as a property called sales.
     */
    public boolean isSales() {
        return isSales;
    }

    public void setSales(boolean sales) {
        isSales = sales;
    }

    public MemberReturnVo getSalesMemberReturnVo() {
        return salesMemberReturnVo;
    }

    public void setSalesMemberReturnVo(MemberReturnVo salesMemberReturnVo) {
        this.salesMemberReturnVo = salesMemberReturnVo;
    }

    public int getShowIndex() {
        return showIndex;
    }

    public void setShowIndex(int showIndex) {
        this.showIndex = showIndex;
    }

    public MemberReturnVo getStoreMemberReturnVo() {
        return storeMemberReturnVo;
    }

    public void setStoreMemberReturnVo(MemberReturnVo storeMemberReturnVo) {
        this.storeMemberReturnVo = storeMemberReturnVo;
    }
}
