package com.brivinex.eke.activity.model.vo;

/**
 * Description:
 * <p/>
 * This is a Json bean for Server API usage.
 * It is used for feedback to customers.
 * Admin set pre-think phrase for store, supplier to use
 * so that they will not need to type the phrases many times.
 */
public class PresetPhrase {

    /**
     * gmtCreate : 1490610715000
     * id : 1
     * phrase : 你们好啊
     * salesId : 0
     * supplierId : 0
     */

    private long gmtCreate;
    private int id;
    private String phrase;
    /**
     * The sample shows salesId and supplierId as 0, so 0 appears to mean no owner of that kind.
     */
    private int salesId;
    private int supplierId;

    /**
     * gmtCreate is epoch milliseconds, as the sample 1490610715000 shows, so it fits in a long but
     * not an int.
     */
    public void setGmtCreate(long gmtCreate) {
        this.gmtCreate = gmtCreate;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setPhrase(String phrase) {
        this.phrase = phrase;
    }

    public void setSalesId(int salesId) {
        this.salesId = salesId;
    }

    public void setSupplierId(int supplierId) {
        this.supplierId = supplierId;
    }

    public long getGmtCreate() {
        return gmtCreate;
    }

    public int getId() {
        return id;
    }

    public String getPhrase() {
        return phrase;
    }

    public int getSalesId() {
        return salesId;
    }

    public int getSupplierId() {
        return supplierId;
    }
}
