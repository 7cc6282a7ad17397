package net.ixvino.amsdk.impl.constants;

public class AMConstants {
	public static final boolean IS_DEBUG = false;
	public static final String LOG_TAG_PREFIX = "HDK:: ";
	public static final int HTTPGET_CONNECT_TIMEOUT = 1 * 1000;
	public static final int HTTPGET_READ_TIMEOUT = 3 * 1000;
	public static final int UPDATE_AD_VIDEO_TIME_DELAY = 500;
	
	//// Global Preferences Constants ////
	public static final String GLOBAL_PACKAGE_NAME = "net.ixvino.amsdk";
	/**
	 * Preference names are prefixed with the package name. For example, the UUID key becomes
	 * "net.ixvino.amsdk.uuid".
	 */
	public static final String GLOBAL_PREFERENCES_NAME = GLOBAL_PACKAGE_NAME + ".IxviNoPreferences";
	public static final String GLOBAL_KEY_UUID = GLOBAL_PACKAGE_NAME + ".uuid";
}
