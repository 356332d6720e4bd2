/*
 * A mutable, serializable country entry. It is built either empty or from short name, dialling
 * code and name resource. The display name, flag and sort key are set afterwards. clone gives an
 * independent copy for lists that change these fields.
 */
package com.mirelor.been;

/**
 * A country of the country list: its ISO short name, dialling code, name string and flag
 * resources, and the index letter it is sorted under ("*" for the recent ones).
 */
public class CountryInfo implements java.io.Serializable {
    private String shortName = "";
    private String telCode = "";
    private String name = "";
    /**
     * Resource ids are 0 until set, and 0 is not a valid Android resource id.
     */
    private int nameRes;
    private int nationalFlagRes;
    private String sortKey = "";

    public CountryInfo() {
    }

    /**
     * name, nationalFlagRes and sortKey keep their defaults ("", 0, "") until their setters run.
     */
    public CountryInfo(String shortName, String telCode, int nameRes) {
        this.shortName = shortName;
        this.telCode = telCode;
        this.nameRes = nameRes;
    }

    /**
     * Copies all six fields into a new instance. Setting the copy's sortKey to "*" for the recent
     * list therefore leaves info unchanged. A null info throws NullPointerException.
     */
    public static CountryInfo clone(CountryInfo info) {
        CountryInfo copy = new CountryInfo(info.shortName, info.telCode, info.nameRes);
        copy.name = info.name;
        copy.nationalFlagRes = info.nationalFlagRes;
        copy.sortKey = info.sortKey;
        return copy;
    }

    public String getShortName() { return shortName; }
    public void setShortName(String shortName) { this.shortName = shortName; }
    public String getTelCode() { return telCode; }
    public void setTelCode(String telCode) { this.telCode = telCode; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public int getNameRes() { return nameRes; }
    public void setNameRes(int nameRes) { this.nameRes = nameRes; }
    public int getNationalFlagRes() { return nationalFlagRes; }
    public void setNationalFlagRes(int nationalFlagRes) { this.nationalFlagRes = nationalFlagRes; }
    public String getSortKey() { return sortKey; }
    public void setSortKey(String sortKey) { this.sortKey = sortKey; }
}
