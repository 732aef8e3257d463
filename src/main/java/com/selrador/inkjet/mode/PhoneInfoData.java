/*
 * Holds the phone and app details (oaid, appcode, device and phone type, system and app version)
 * with a time and signature. Its own code declares no getters or setters, so its fields are
 * assigned only in this constructor, and @Keep preserves their names.
 */
package com.selrador.inkjet.mode;

import androidx.annotation.Keep;

@Keep
public class PhoneInfoData {

    /**
     * oaid
     * appcode
     * device_type
     * phone_type
     * system_version
     * app_version
     * time
     * signature
     */

    private String oaid;
    private String appcode;
    private String device_type;
    private String phone_type;
    private String system_version;
    private String app_version;
    private String time;
    private String signature;

    public PhoneInfoData(String oaid, String appcode, String device_type, String phone_type, String system_version, String app_version, String time, String signature) {
        this.oaid = oaid;
        this.appcode = appcode;
        this.device_type = device_type;
        this.phone_type = phone_type;
        this.system_version = system_version;
        this.app_version = app_version;
        this.time = time;
        this.signature = signature;
    }
}
