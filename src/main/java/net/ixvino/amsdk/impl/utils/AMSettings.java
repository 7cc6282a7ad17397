/*
 * Reads and writes the SDK's values in a private SharedPreferences file named by AMConstants,
 * through one shared instance bound to the application context. Every setter commits
 * synchronously, so the value is on disk when the call returns. The getters return null when a key
 * was never written or has been cleared.
 */
package net.ixvino.amsdk.impl.utils;

import android.content.Context;
import android.content.SharedPreferences;

import net.ixvino.amsdk.impl.constants.AMConstants;

/**
 * The SDK's values kept in the app's SharedPreferences: the device UUID and the report of the last
 * uncaught exception, which waits there until the next init sends it.
 */
public class AMSettings {
	/**
	 * Prefixed with the SDK's package name, which keeps this key apart from other keys in the same
	 * preferences file.
	 */
	private static final String GLOBAL_KEY_UNCAUGHT_EXCEPTION_REPORT = AMConstants.GLOBAL_PACKAGE_NAME + ".uncaughtExceptionReport";

	/**
	 * Created under lock, and replaced whenever sharedInstance receives a different application
	 * context.
	 */
	private static AMSettings ME = null;
	private static final Object lock = new Object();

	private final Context mContext;
	private final SharedPreferences mPreferences;

	private AMSettings(Context context) {
		mContext = context;
		mPreferences = context.getSharedPreferences(AMConstants.GLOBAL_PREFERENCES_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * One instance for the application's context; it follows that context when it changes.
	 */
	public static AMSettings sharedInstance(Context context) {
		// Taking the application context keeps an activity passed in from being held by the
		// singleton.
		Context appContext = context.getApplicationContext();
		synchronized (lock) {
			if (ME == null || ME.mContext != appContext) {
				ME = new AMSettings(appContext);
			}
		}
		return ME;
	}

	public String getUuid() {
		return mPreferences.getString(AMConstants.GLOBAL_KEY_UUID, null);
	}

	public void setUuid(String uuid) {
		mPreferences.edit().putString(AMConstants.GLOBAL_KEY_UUID, uuid).commit();
	}

	public String getUncaughtExceptionReport() {
		return mPreferences.getString(GLOBAL_KEY_UNCAUGHT_EXCEPTION_REPORT, null);
	}

	/**
	 * Written at once (commit), since the process may die right after an uncaught exception.
	 */
	public void setUncaughtExceptionReport(String report) {
		mPreferences.edit().putString(GLOBAL_KEY_UNCAUGHT_EXCEPTION_REPORT, report).commit();
	}

	public void clearUncaughtExceptionReport() {
		mPreferences.edit().remove(GLOBAL_KEY_UNCAUGHT_EXCEPTION_REPORT).commit();
	}
}
