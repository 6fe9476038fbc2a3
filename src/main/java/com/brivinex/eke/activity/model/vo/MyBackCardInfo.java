/*
 * Holds one bank card's bank code, bank name and card number, all Strings that stay null until
 * set. The card number is kept as a String, so leading zeros survive, and any formatting is left
 * to whoever shows it.
 */
package com.brivinex.eke.activity.model.vo;

import java.io.Serializable;

public class MyBackCardInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private String bankCode;
    private String bankName;
    private String cardNo;

    public String getBankCode() {
        return bankCode;
    }

    public void setBankCode(String bankCode) {
        this.bankCode = bankCode;
    }

    public String getBankName() {
        return bankName;
    }

    public void setBankName(String bankName) {
        this.bankName = bankName;
    }

    public String getCardNo() {
        return cardNo;
    }

    public void setCardNo(String cardNo) {
        this.cardNo = cardNo;
    }

}
