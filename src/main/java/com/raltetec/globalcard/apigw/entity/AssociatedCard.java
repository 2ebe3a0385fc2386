/*
 * Bean that holds a card's ICCID, access code and remark as private strings behind plain getters
 * and setters that do no checking.
 */
package com.raltetec.globalcard.apigw.entity;

public class AssociatedCard {

    /**
     * accessCode 卡的接入码
     * ICCID 卡的ICCID码
     * remark 卡的备注
     */
    private String ICCID;
    private String accessCode;
    private String remark;

    /**
     * Each getter returns the stored string as set, or null until its setter has been called.
     */
    public String getAccessCode() {
        return accessCode;
    }

    public String getICCID() {
        return ICCID;
    }

    public String getRemark() {
        return remark;
    }

    public void setAccessCode(String accessCode) {
        this.accessCode = accessCode;
    }

    public void setICCID(String ICCID) {
        this.ICCID = ICCID;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

}
