/*
 * Exposes PreferenceStore values to other components as a ContentProvider keyed by preference
 * name. A URI of the form preferences/<key> addresses one value: query reads it into a one-row
 * name/value cursor, and update writes the "value" entry of the given ContentValues. The raz URI
 * clears the whole store through update. The type of each value comes from the selection string
 * read as a class name, or from PreferenceStore.typeOf when selection is empty.
 */
package com.mirelor.service;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.text.TextUtils;

import com.mirelor.utils.PreferenceStore;

import logging.Logger;

public class PreferenceProvider extends ContentProvider {
    /**
     * Filled in the static block with code 1 for the preferences collection, 2 for
     * preferences/<key> and 3 for raz; any other URI matches -1.
     */
    private static final UriMatcher uriMatcher;
    private PreferenceStore prefs;

    public int delete(Uri uri, String where, String[] selectionArgs) {
        return 0;
    }

    public String getType(Uri uri) {
        switch (uriMatcher.match(uri)) {
            case 1:
            case 3:
                return "vnd.android.cursor.dir/vnd.pingmeapp.pref";
            case 2:
                return "vnd.android.cursor.item/vnd.pingmeapp.pref";
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }

    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    public boolean onCreate() {
        // query and update both read and write through this one store, created once per provider
        // instance.
        this.prefs = new PreferenceStore(getContext());
        return true;
    }

    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        MatrixCursor cursor = new MatrixCursor(new String[]{"name", "value"});
        // Only single-key URIs are read; every other URI gets an empty cursor that still has the
        // name and value columns.
        if (uriMatcher.match(uri) != 2) {
            return cursor;
        }
        Class clazz = null;
        String key = uri.getLastPathSegment();
        // For example, selection "java.lang.Float" forces a float read, while an unknown class
        // name is logged and leaves clazz null.
        if (TextUtils.isEmpty(selection)) {
            clazz = PreferenceStore.typeOf(key);
        } else {
            try {
                clazz = Class.forName(selection);
            } catch (ClassNotFoundException e) {
                Logger.warn("Impossible to retrieve class from selection");
            }
        }
        Object value = null;
        if (clazz == String.class) {
            value = this.prefs.getString(key);
        } else if (clazz == Float.class) {
            value = this.prefs.getFloat(key);
        } else if (clazz == Boolean.class) {
            Boolean b = this.prefs.getBoolean(key);
            // Booleans come back as integers: true gives 1, false gives 0 and a missing value
            // gives -1.
            value = b != null ? b.booleanValue() ? Integer.valueOf(1) : Integer.valueOf(0) : Integer.valueOf(-1);
        } else if (clazz == Integer.class) {
            value = this.prefs.getInt(key);
        }
        // If no type matched or the store gave null, query returns null instead of a cursor.
        if (value != null) {
            cursor.addRow(new Object[]{key, value});
            return cursor;
        }
        return null;
    }

    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int count = 0;
        switch (uriMatcher.match(uri)) {
            // The count is 1 for any single-key URI, whether or not a type matched and a value was
            // written.
            case 2:
                count = 1;
                Class clazz = null;
                String key = uri.getLastPathSegment();
                if (TextUtils.isEmpty(selection)) {
                    clazz = PreferenceStore.typeOf(key);
                } else {
                    try {
                        clazz = Class.forName(selection);
                    } catch (ClassNotFoundException e) {
                        Logger.warn("Impossible to retrieve class from selection");
                    }
                }
                if (clazz == String.class) {
                    this.prefs.putString(key, values.getAsString("value"));
                    break;
                } else if (clazz == Float.class) {
                    this.prefs.putFloat(key, values.getAsFloat("value"));
                    break;
                } else if (clazz == Boolean.class) {
                    this.prefs.putBoolean(key, values.getAsBoolean("value"));
                    break;
                } else if (clazz == Integer.class) {
                    this.prefs.putInt(key, values.getAsInteger("value"));
                    break;
                }
                break;
            // Clearing the store leaves the count at 0, and URIs matching code 1 or nothing also
            // change nothing and return 0.
            case 3:
                this.prefs.clearAll();
                break;
        }
        return count;
    }

    static {
        UriMatcher matcher = new UriMatcher(-1);
        uriMatcher = matcher;
        matcher.addURI("com.mirelor.prefs", "preferences", 1);
        uriMatcher.addURI("com.mirelor.prefs", "preferences/*", 2);
        uriMatcher.addURI("com.mirelor.prefs", "raz", 3);
    }
}
