/*
 * Groups a list of OperationData entries with the device serial number, oaid, appcode, time and
 * signature. @Keep keeps the field names from being renamed by the shrinker.
 */
package com.selrador.inkjet.mode;

import androidx.annotation.Keep;

import java.util.List;

@Keep
public class OperationLogData {

    /**
     * sn
     * oaid
     * appcode
     * data
     * time
     * signature
     */

    private String sn;
    private String oaid;
    private String appcode;
    private String time;
    private String signature;
    private List<OperationData> data;

    /**
     * The parameter order differs from the field order: data comes before time and signature, so
     * the arguments must follow this signature rather than the field list.
     */
    public OperationLogData(String sn, String oaid, String appcode, List<OperationData> data, String time, String signature) {
        this.sn = sn;
        this.oaid = oaid;
        this.appcode = appcode;
        this.data = data;
        this.time = time;
        this.signature = signature;
    }

    public String getAppcode() {
        return appcode;
    }

    public void setAppcode(String appcode) {
        this.appcode = appcode;
    }

    public List<OperationData> getData() {
        return data;
    }

    public void setData(List<OperationData> data) {
        this.data = data;
    }

    public String getOaid() {
        return oaid;
    }

    public void setOaid(String oaid) {
        this.oaid = oaid;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public String getSn() {
        return sn;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

}
