/*
 * Gathers facts about the running app, the device and its connection for an error report. Version
 * name and code come from the PackageManager entry for the app's own package. Maker, model and
 * codename come from Build, and the network type comes from the active NetworkInfo. The root check
 * combines the build tags with a probe of known su locations. Every getter reads fresh values on
 * each call, and nothing is cached besides the Context given at construction.
 */
package net.ixvino.amsdk.impl.system.systemenviromentinfo;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import java.io.File;

/**
 * What an error report tells of the app, the device and its network.
 */
public class AMSystemEnvironmentInfo {
    /**
     * Places checked one by one for an su binary or a superuser package, and any single one that
     * exists marks the device as rooted.
     */
    private static final String[] SU_PATHS = {"/system/bin/su", "/system/xbin/su", "/sbin/su", "/system/app/Superuser.apk"};

    private Context mContext;

    public AMSystemEnvironmentInfo(Context context) {
        mContext = context;
    }

    /**
     * Flags 0 asks for the basic package entry only, and a NameNotFoundException passes straight
     * through to the callers of the version getters.
     */
    private PackageInfo getPackageInfo() throws PackageManager.NameNotFoundException {
        return mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
    }

    public String getAppVersion() throws PackageManager.NameNotFoundException {
        return getPackageInfo().versionName;
    }

    @SuppressWarnings("deprecation")
    public int getAppVersionCode() throws PackageManager.NameNotFoundException {
        return getPackageInfo().versionCode;
    }

    public String getDevice() {
        return Build.MANUFACTURER + " " + Build.MODEL;
    }

    public String getBuildVersionCodename() {
        return Build.VERSION.CODENAME;
    }

    /**
     * The type name of the active network, such as WIFI or MOBILE, or NONE without one.
     */
    @SuppressWarnings("deprecation")
    public String getNetworkType() {
        ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        return (info != null && info.isConnected()) ? info.getTypeName() : "NONE";
    }

    /**
     * A build signed with test keys, or an su binary in a usual place.
     */
    public boolean isDeviceRooted() {
        if (Build.TAGS != null && Build.TAGS.contains("test-keys")) {
            return true;
        }
        for (String path : SU_PATHS) {
            if (new File(path).exists()) {
                return true;
            }
        }
        return false;
    }
}
