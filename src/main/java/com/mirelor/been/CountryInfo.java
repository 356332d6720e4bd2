package com.mirelor.been;

import java.io.Serializable;

/**
 * One country of the picker: ISO region (shortName), calling code without "+" (telCode), display
 * name and its string resource, flag drawable, and the index letter the lists group by (sortKey).
 */
public class CountryInfo implements Serializable {
    public String shortName = "";
    public String telCode = "";
    public String name = "";
    public int nameRes;
    public int nationalFlagRes;
    public String sortKey = "";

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

    public static CountryInfo clone(CountryInfo other) {
        CountryInfo info = new CountryInfo();
        info.shortName = other.shortName;
        info.telCode = other.telCode;
        info.name = other.name;
        info.nameRes = other.nameRes;
        info.nationalFlagRes = other.nationalFlagRes;
        info.sortKey = other.sortKey;
        return info;
    }

    @Override
    public String toString() {
        return "CountryInfo{" + shortName + " +" + telCode + " " + name + "}";
    }
}
