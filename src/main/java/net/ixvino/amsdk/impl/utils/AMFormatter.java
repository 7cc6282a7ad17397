/*
 * String and date helpers, plus the resolver for the device UUID. getUUID prefers the copy in the
 * external-storage file, falls back to the copy kept through AMSettings, and only then generates a
 * random one. With storage permissions it writes the result back to both stores, and without them
 * to AMSettings alone. The private helpers derive name-based UUIDs and read or write a UUID in the
 * shared preferences of the net.ixvino.amsdk package context.
 */
package net.ixvino.amsdk.impl.utils;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.UUID;

public class AMFormatter {
	private static final String LOG_TAG = "HDK:: " + AMFormatter.class.getSimpleName();

    public static final String EOL = "\n";
    public static final String FORMAT_DATE_TIME = "dd/MM/yyyy HH:mm:ss.SSS";
    public static final String FORMAT_MP4 = "mp4";
    public static final String ENCODING_UTF8 = "UTF-8";


    /**
     * Returns whole hours elapsed since a time written in FORMAT_DATE_TIME, truncated toward zero.
     * A time 2 h 59 min ago gives 2, one 90 min ahead gives -1, and an unparseable string gives 0.
     */
    public static long hoursAgo(String datetime) {
		long differenceInHours = 0;

		try {
			Calendar date = Calendar.getInstance();
			date.setTime(new SimpleDateFormat(FORMAT_DATE_TIME, Locale.ENGLISH).parse(datetime));

			Calendar now = Calendar.getInstance();
			long differenceInMillis = now.getTimeInMillis() - date.getTimeInMillis();

			differenceInHours = (differenceInMillis / 1000) / 60 / 60;

		} catch (Exception e) {
			AMLog.e(LOG_TAG, "", e);
		}
		return differenceInHours;
	}
    
    /**
     * Formats with the default locale and time zone, so the same instant can print differently on
     * different devices.
     */
    public static String getDate(long milliSeconds, String dateFormat) {
        // Create a DateFormatter object for displaying date in specified format.
        SimpleDateFormat formatter = new SimpleDateFormat(dateFormat);

        // Create a calendar object that will convert the date and time value in milliseconds to date.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(milliSeconds);
        return formatter.format(calendar.getTime());
    }
    
    public static boolean isStringEmpty(String str) {
    	// True for null or "", false otherwise; whitespace counts as content.
    	return (str != null && str.length() > 0) ? false : true;
    }

    /**
     * Returns str from the first occurrence of startStr onward, or str unchanged when startStr is
     * absent. For example, ("abcXdef", "X") gives "Xdef".
     */
    public static String subStringFromStartString(String str, String startStr) {
    	String retVal = str;
    	int indx = str.indexOf(startStr);
    	if(indx >= 0) {
    		retVal = str.substring(indx);
    	}
    	return retVal ;
    }

	public static String getUUID(Context context) {
		String uuid = "";
		try {
			boolean rPerm = true;
			// READ_EXTERNAL_STORAGE exists only from API 16 onward; below that, reading is treated
			// as allowed.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				rPerm = AMFileManager.doHavePermissionsToExternalStorage(context, Manifest.permission.READ_EXTERNAL_STORAGE);
			}
			boolean rwPerm = rPerm && AMFileManager.doHavePermissionsToExternalStorage(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
			// get UUID from file on external storage
			if(rwPerm) { // all permissions granted
				uuid = AMFileManager.loadUuid();
				if(AMFormatter.isStringEmpty(uuid)) { // there is no UUID file on external storage
					uuid = AMSettings.sharedInstance(context).getUuid();
					if(AMFormatter.isStringEmpty(uuid)) {
						uuid = UUID.randomUUID().toString();
					}
					// The value from AMSettings, or the new random one, is copied into the
					// external file so the next lookup finds it there.
					AMFileManager.saveUuid(uuid);
				}
				// Reached on both the file path and the fallback path, which keeps AMSettings in
				// step with the file copy.
				AMSettings.sharedInstance(context).setUuid(uuid);
			} else { // don't have permissions to write to  external storage
				uuid = AMSettings.sharedInstance(context).getUuid();
				if (AMFormatter.isStringEmpty(uuid)) {
					uuid = UUID.randomUUID().toString();
					AMSettings.sharedInstance(context).setUuid(uuid);
				}
			}
		} catch (Exception e) {
			AMLog.e(LOG_TAG, "", e);
		}

		// After an exception, whatever value was found so far is returned, possibly "".
		AMLog.d(LOG_TAG, "UUID: " + uuid);
		return uuid;
	}

	private static String getUUIDFromString(Context c, String str) {
		String uuid = null;
		try {
			// nameUUIDFromBytes builds an MD5-based version 3 UUID, so the same string always maps
			// to the same UUID. Failure leaves null.
			uuid = UUID.nameUUIDFromBytes(str.getBytes("UTF-8")).toString();
		} catch(Exception e) {
			AMLog.e(LOG_TAG, "", e);
		}

		if(uuid == null) {
			AMLog.e(LOG_TAG, "FAILED to create UUID from string: " + str);
		}

		return uuid;
	}

	private static void saveUuidInIsharedContextStorage(Context context, String uuid) {
		Context sharedContext = null;

		try {
			// createPackageContext throws when that package is not installed; the exception is
			// caught and nothing is written.
			sharedContext = context.createPackageContext("net.ixvino.amsdk", 0);
			SharedPreferences pref = sharedContext.getSharedPreferences(
					"net.ixvino.amsdk.IxviNoPreferences", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = pref.edit();
			editor.putString("net.ixvino.amsdk.uuid", uuid);
			// commit writes synchronously before returning.
			editor.commit();
		} catch (Exception e) {
			AMLog.e(LOG_TAG, "", e);
		}
	}

	private static String getUuidFromSharedContext(Context context) {
		String retVal = null;
		Context sharedContext = null;
		try {
			sharedContext = context.createPackageContext("net.ixvino.amsdk", 0);
			SharedPreferences pref = sharedContext.getSharedPreferences(
					"net.ixvino.amsdk.IxviNoPreferences", Context.MODE_PRIVATE);
			retVal = pref.getString("net.ixvino.amsdk.uuid", null);
		} catch (Exception e) {
			AMLog.e(LOG_TAG, "", e);
		}

		return retVal;
	}
}
