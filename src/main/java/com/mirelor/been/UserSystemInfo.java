package com.mirelor.been;

import java.util.Locale;

/**
 * Device-wide facts kept across sign-ins: the device id the server knows, the country and language
 * codes, and the tab the main screen opens on (-1: none chosen).
 */
public class UserSystemInfo {
    public String UNIQUE_DEVICE_ID = "";
    public String COUNTRYCODE = Locale.getDefault().getCountry();
    public String LANGUAGECODE = (Locale.getDefault().getLanguage() + "_" + Locale.getDefault().getCountry()).toLowerCase(Locale.ENGLISH);
    public int DEFAULT_INDEX = -1;

    public String getUNIQUE_DEVICE_ID() {
        return UNIQUE_DEVICE_ID;
    }

    public void setUNIQUE_DEVICE_ID(String id) {
        UNIQUE_DEVICE_ID = id;
    }

    public String getLanguagecode() {
        return LANGUAGECODE;
    }

    public void setDEFAULT_INDEX(int index) {
        DEFAULT_INDEX = index;
    }
}
