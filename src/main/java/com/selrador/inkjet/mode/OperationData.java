/*
 * One logged operation, a date string and an operation string, stored as a row through LitePal's
 * DataSupport base class.
 */
package com.selrador.inkjet.mode;

import androidx.annotation.Keep;

import org.litepal.crud.DataSupport;

@Keep
public class OperationData extends DataSupport {
    private String date;
    private String operate;


    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getOperate() {
        return operate;
    }

    public void setOperate(String operate) {
        this.operate = operate;
    }
}
