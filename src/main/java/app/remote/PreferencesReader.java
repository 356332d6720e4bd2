/*
 * Reads typed preference values from a content provider. Each getter appends the key to the base
 * URI, queries it through the ContentResolver with the Java class name of the wanted type as the
 * selection, and reads column 1 of the first row. If the query returns no cursor, the caller's
 * default comes back.
 */
package app.remote;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

public class PreferencesReader 
{
	private static final Uri PREFERENCES_URI = Uri.parse("content://com.mirelor.prefs/preferences");

	// base URI to which a preference key is appended
	public static final Uri PREFERENCES_URI_WILDCARD = Uri.parse("content://com.mirelor.prefs/preferences/");
	
	private static final Uri PREFERENCES_RAZ_URI = Uri.parse("content://com.mirelor.prefs/raz");
	
	public static String makeCodecKey(String codecName, String key)
	{
		String codec[] = codecName.split("/");
		
		if (codec.length < 2)
			return null;
		
		// For "PCMU/8000" and the key "enabled", this yields "codec_pcmu_8000_enabled"; a name
		// without a slash returns null.
		return "codec_" + codec[0].toLowerCase() + "_" + codec[1] + "_" + key; 
	}
	
	private static Uri buildUri(String key)
	{
		return Uri.withAppendedPath(PREFERENCES_URI_WILDCARD, key);
	}

	public static Boolean getBoolean(Context context, String key)
	{
		return getBooleanWithDefault(context, key, null);
	}
	
	public static Boolean getBooleanWithDefault(Context context, String key, Boolean defaultValue)
	{
		Uri uri = buildUri(key);
		Cursor cursor = context.getContentResolver().query(uri, null, Boolean.class.getName(), null, null);
		
		if (cursor != null)
		{
			cursor.moveToFirst();
			int val = cursor.getInt(1);
			// A negative value keeps the default; 1 gives true, and any other non-negative value
			// gives false.
			if (val >= 0)
				defaultValue = val == 1;
			
			cursor.close();
		}
		
		return defaultValue;
	}
	
	public static String getString(Context context, String key)
	{
		return getStringWithDefault(context, key, null);
	}
	
	public static String getStringWithDefault(Context context, String key, String defaultValue)
	{
		Uri uri = buildUri(key);
		Cursor cursor = context.getContentResolver().query(uri, null, String.class.getName(), null, null);
		
		if (cursor != null)
		{
			cursor.moveToFirst();
			String val = cursor.getString(1);
			// A null column leaves the default in place.
			if (val != null)
				defaultValue = val;

			cursor.close();
		}
		
		return defaultValue;
	}

}
