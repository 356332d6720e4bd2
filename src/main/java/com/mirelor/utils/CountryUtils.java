package com.mirelor.utils;

import android.app.ActivityThread;
import android.content.Context;

import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.mirelor.R;
import com.mirelor.been.CountryInfo;
import com.mirelor.been.UserSettingsInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import app.dao.manager.UserSettingsStore;
import app.dao.manager.UserSystemInfoHolder;

/**
 * The country table: every region libphonenumber supports, with its calling code, its name (the
 * string country_&lt;region&gt;) and a flag, sorted by name. The selected country is kept in
 * UserSettingsInfo.MY_SELECT_COUNTRY as the region (shortName).
 */
public final class CountryUtils {
    private static final List<CountryInfo> countries = new ArrayList<>();

    private CountryUtils() {}

    /** Builds the table once; later calls keep it. */
    public static synchronized void load() {
        if (!countries.isEmpty()) return;
        Context context = ActivityThread.currentApplication();
        PhoneNumberUtil util = PhoneNumberUtil.getInstance();
        List<CountryInfo> list = new ArrayList<>();
        for (String region : util.getSupportedRegions()) {
            int nameRes = context.getResources().getIdentifier(
                    "country_" + region.toLowerCase(Locale.ROOT), "string", context.getPackageName());
            CountryInfo info = new CountryInfo(region, String.valueOf(util.getCountryCodeForRegion(region)), nameRes);
            String name = nameRes != 0 ? context.getString(nameRes) : new Locale("", region).getDisplayCountry();
            info.setName(name);
            info.setNationalFlagRes(R.drawable.country_flag_placeholder);
            info.setSortKey(name.isEmpty() ? "#" : name.substring(0, 1).toUpperCase(Locale.ROOT));
            list.add(info);
        }
        Collections.sort(list, (a, b) -> a.getName().compareToIgnoreCase(b.getName()));
        countries.addAll(list);
    }

    /** Copies of the table, so callers may change flags or sort keys freely. */
    public static List<CountryInfo> getCountryList() {
        load();
        List<CountryInfo> copy = new ArrayList<>();
        for (CountryInfo info : countries) copy.add(CountryInfo.clone(info));
        return copy;
    }

    public static List<CountryInfo> getAllCountries() {
        return getCountryList();
    }

    /** The country of the region (any case); null when unknown. */
    public static CountryInfo getCountryInfo(String shortName) {
        if (shortName == null) return null;
        load();
        for (CountryInfo info : countries) {
            if (info.getShortName().equalsIgnoreCase(shortName.trim())) return CountryInfo.clone(info);
        }
        return null;
    }

    public static CountryInfo getCountry(String shortName) {
        return findCountry(shortName);
    }

    /** Countries whose name, region or calling code contains the query (any case). */
    public static List<CountryInfo> findCountries(String query) {
        String q = query == null ? "" : query.trim().toLowerCase(Locale.ROOT);
        List<CountryInfo> found = new ArrayList<>();
        for (CountryInfo info : getCountryList()) {
            if (info.getName().toLowerCase(Locale.ROOT).contains(q)
                    || info.getShortName().toLowerCase(Locale.ROOT).contains(q)
                    || info.getTelCode().contains(q.replace("+", ""))) found.add(info);
        }
        return found;
    }

    public static CountryInfo getCountryByCode(String shortName) {
        return getCountryInfo(shortName);
    }

    public static CountryInfo getCountryByRegionCode(String regionCode) {
        return getCountryInfo(regionCode);
    }

    /** The country of the region, or the default country when the region is unknown. */
    public static CountryInfo findCountry(String shortName) {
        CountryInfo info = getCountryInfo(shortName);
        return info != null ? info : getDefaultCountry();
    }

    /** The device's country (UserSystemInfo.COUNTRYCODE), else the United States. */
    public static CountryInfo getDefaultCountry() {
        CountryInfo info = getCountryInfo(UserSystemInfoHolder.INSTANCE.getUserSystemInfo().COUNTRYCODE);
        return info != null ? info : getCountryInfo("US");
    }

    /** The calling code of the region, "" when unknown. */
    public static String getCountryCode(String shortName) {
        CountryInfo info = getCountryInfo(shortName);
        return info != null ? info.getTelCode() : "";
    }

    /**
     * Selects the main country of a calling code ("1" gives US, "44" GB); a code with no country
     * leaves the selection as it is.
     */
    public static void saveTelCode(String telCode) {
        if (telCode == null) return;
        String code = telCode.replace("+", "").trim();
        String region;
        try {
            region = PhoneNumberUtil.getInstance().getRegionCodeForCountryCode(Integer.parseInt(code));
        } catch (NumberFormatException e) {
            return;
        }
        if (getCountryInfo(region) == null) return;
        UserSettingsInfo settings = UserSettingsStore.Companion.getUserSettingsInfo();
        settings.MY_SELECT_COUNTRY = region;
        UserSettingsStore.Companion.setUserSettingsInfo(settings);
    }

    public static void saveCountryCode(String telCode) {
        saveTelCode(telCode);
    }

    public static void setCountryCode(String telCode) {
        saveTelCode(telCode);
    }

    /** The flag drawable of a region: one placeholder for every region, as in the table. */
    public static int getFlagRes(String shortName) {
        return R.drawable.country_flag_placeholder;
    }
}
