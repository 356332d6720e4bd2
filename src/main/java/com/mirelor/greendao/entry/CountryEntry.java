/*
 * Plain data holder for a country with a Long id, code, name, telCode and an isHistory flag, built
 * through either constructor and then changed through the accessors.
 */
package com.mirelor.greendao.entry;

/**
 * A country row of Country_Session (CountryVODao); isHistory marks one the user picked.
 */
public class CountryEntry {
    private Long id;
    private String code;
    private String name;
    private String telCode;
    /**
     * The getter is isHistory() and the setter is setHistory(), so the accessor pair does not
     * mirror the field name; the flag defaults to false.
     */
    private boolean isHistory;

    public CountryEntry() {
    }

    public CountryEntry(Long id, String code, String name, String telCode, boolean isHistory) {
        this.id = id;
        this.code = code;
        this.name = name;
        this.telCode = telCode;
        this.isHistory = isHistory;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTelCode() {
        return telCode;
    }

    public void setTelCode(String telCode) {
        this.telCode = telCode;
    }

    public boolean isHistory() {
        return isHistory;
    }

    public void setHistory(boolean isHistory) {
        this.isHistory = isHistory;
    }
}
