/*
 * Holds one Wi-Fi network entry as strings (name, signal level, connection state, security
 * capabilities), together with the platform ScanResult it was built from. Parcelable lets it
 * travel in Intents and Bundles: writeToParcel and CREATOR move the fields in one fixed order, and
 * CREATOR rebuilds the bean through its setters. compareTo orders entries by their level parsed as
 * an integer, so Collections.sort puts them in ascending level.
 */
package com.selrador.inkjet.Wifi.bean;

import android.net.wifi.ScanResult;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * 自定义Wifi实体类
 */
public class WifiBean implements Comparable<WifiBean> ,Parcelable{
    /**
     * wifi名称
     */
    public String wifiName;
    /**
     * wifi信号强度
     */
    public String level;
    /**
     * 是否连接wifi状态
     */
    public String state;
    /**
     * wifi加密方式
     */
    public String capabilities;
    /**
     * 获取扫描点
     */
    public ScanResult scanResult;

    /**
     * Rebuilds a bean by reading the four strings and then the ScanResult in exactly the order
     * writeToParcel writes them; changing the order on one side alone shifts every later field.
     */
    public static final Parcelable.Creator<WifiBean> CREATOR = new Parcelable.Creator<WifiBean>() {
        @Override
        public WifiBean createFromParcel(Parcel in) {
            WifiBean wifiBean = new WifiBean();
            wifiBean.setWifiName( in.readString());
            wifiBean.setLevel(in.readString());
            wifiBean.setState(in.readString());
            wifiBean.setCapabilities(in.readString());
            // readValue needs a class loader that can find ScanResult, and it returns null when a
            // null scanResult was written.
            wifiBean.setScanResult((ScanResult)in.readValue(ScanResult.class.getClassLoader()));
            return wifiBean;
        }

        @Override
        public WifiBean[] newArray(int size) {
            return new WifiBean[size];
        }
    };

    public WifiBean() {
    }


    public String getWifiName() {
        return wifiName;
    }

    public void setWifiName(String wifiName) {
        this.wifiName = wifiName;
    }

    public String getLevel() {
        return level;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getCapabilities() {
        return capabilities;
    }

    public void setCapabilities(String capabilities) {
        this.capabilities = capabilities;
    }

    public ScanResult getScanResult() {
        return scanResult;
    }

    public void setScanResult(ScanResult scanResult) {
        this.scanResult = scanResult;
    }

    /*
        自定义Wifi集合排序的规则
     */
    @Override
    public int compareTo(WifiBean wifiBean) {
        // level must hold a base-10 integer string. A null value or text such as "-60dBm" makes
        // Integer.parseInt throw NumberFormatException, which aborts a sort. Example: levels "-70"
        // and "-45" give -1, so the -70 entry sorts first.
        int strength1 = Integer.parseInt(this.getLevel());
        int strength2 = Integer.parseInt(wifiBean.getLevel());
        if(strength1 < strength2) {
            return -1;
        } else if(strength1 == strength2) {
            return 0;
        } else {
            return 1;
        }
    }

    @Override
    public String toString() {
        return "自定义WifiBean{" +
                "wifiName='" + wifiName + '\'' +
                ", level='" + level + '\'' +
                ", state='" + state + '\'' +
                ", capabilities='" + capabilities + '\'' +
                ",\n 扫描点scanResult=" + scanResult +
                '}';
    }

    @Override
    public int describeContents() {
        // 0 declares that no file descriptors are among the marshalled fields.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This field order is the wire format that CREATOR reads back. writeValue tags the
        // ScanResult with its type, so readValue can restore it or a null.
        dest.writeString(wifiName);
        dest.writeString(level);
        dest.writeString(state);
        dest.writeString(capabilities);
        dest.writeValue(scanResult);
    }
}
