/*
 * Holds the state of a printer device as strings: serial number, expiry, print count and ink
 * number, plus a list of ink cartridge entries. The appcode, time and signature fields can be set
 * one by one or together through setDatas. @Keep stops the shrinker from removing or renaming the
 * class and its members, so field names stay as written.
 */
package com.selrador.inkjet.mode;

import androidx.annotation.Keep;

import java.util.List;

@Keep
public class DeviceInfoData {

    private String sn;
    private String exp;
    private String print_count;
    private String ink_number;
    private String appcode;
    private String time;
    private String signature;
    private List<DataBean> data;

    /**
     * Leaves every field null; values are then filled in through the setters.
     */
    public DeviceInfoData() {
    }

    /**
     * Sets only the four device fields; appcode, time, signature and data stay null until set.
     */
    public DeviceInfoData(String sn, String exp, String print_count, String ink_number) {
        this.sn = sn;
        this.exp = exp;
        this.print_count = print_count;
        this.ink_number = ink_number;
    }

    public String getAppcode() {
        return appcode;
    }

    public void setAppcode(String appcode) {
        this.appcode = appcode;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    /**
     * Sets appcode, time and signature in one call, in that parameter order.
     */
    public void setDatas(String appcode, String time,String signature) {
        this.appcode = appcode;
        this.time = time;
        this.signature = signature;
    }

    public String getExp() {
        return exp;
    }

    public void setExp(String exp) {
        this.exp = exp;
    }

    public String getInk_number() {
        return ink_number;
    }

    public void setInk_number(String ink_number) {
        this.ink_number = ink_number;
    }

    public String getPrint_count() {
        return print_count;
    }

    public void setPrint_count(String print_count) {
        this.print_count = print_count;
    }

    public String getSn() {
        return sn;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    public List<DataBean> getData() {
        return data;
    }

    public void setData(List<DataBean> data) {
        this.data = data;
    }
    /**
     * One ink cartridge entry: serial number, expiry, total count and current count, all held as
     * strings; it has no no-argument constructor, so every entry is built with all four values.
     */
    @Keep
    public static class DataBean {
        private String ink_sn;
        private String ink_exp;
        private String total_count;
        private String current_count;


        public DataBean(String ink_sn, String ink_exp, String total_count, String current_count) {
            this.ink_sn = ink_sn;
            this.ink_exp = ink_exp;
            this.total_count = total_count;
            this.current_count = current_count;
        }

        public String getCurrent_count() {
            return current_count;
        }

        public void setCurrent_count(String current_count) {
            this.current_count = current_count;
        }

        public String getInk_exp() {
            return ink_exp;
        }

        public void setInk_exp(String ink_exp) {
            this.ink_exp = ink_exp;
        }

        public String getInk_sn() {
            return ink_sn;
        }

        public void setInk_sn(String ink_sn) {
            this.ink_sn = ink_sn;
        }

        public String getTotal_count() {
            return total_count;
        }

        public void setTotal_count(String total_count) {
            this.total_count = total_count;
        }
    }
}
