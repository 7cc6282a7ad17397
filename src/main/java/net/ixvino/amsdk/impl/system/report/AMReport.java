/*
 * Base class for the error and crash reporters. It holds the Context, gathers device environment
 * details once per process, and posts a report body with the device UUID to the error log
 * endpoint. Subclasses build their own text, append getSystemEnvironmentInfoAsString, and pass the
 * result to sendReport.
 */
package net.ixvino.amsdk.impl.system.report;

import android.content.Context;

import java.net.URLEncoder;

import net.ixvino.amsdk.impl.constants.AMGlobalVars;
import net.ixvino.amsdk.impl.system.systemenviromentinfo.AMSystemEnvironmentInfo;
import net.ixvino.amsdk.impl.utils.AMFormatter;
import net.ixvino.amsdk.impl.utils.AMLog;
import net.ixvino.amsdk.impl.utils.AMNetworkUtil;

public class AMReport {
    private static final String LOG_TAG = "HDK:: " + AMReport.class.getSimpleName();

    public static final String AMLOG_URL = "http://log.reports.example/error";

    /**
     * Static, so every AMReport instance in the process shares it. Once set, it stays true and
     * later reports carry no environment block.
     */
    private static boolean isEnvInfoSend = false;

    private Context mContext;
    private AMSystemEnvironmentInfo mSystemEnvironmentInfo;

    public AMReport(Context c) {
        setContext(c);
        // A failure here is only logged and leaves mSystemEnvironmentInfo null. The first
        // environment dump then throws when it reads from it, and that exception's message is
        // appended in place of the details.
        try {
            this.mSystemEnvironmentInfo = new AMSystemEnvironmentInfo(mContext);
        } catch (Exception e) {
            AMLog.e(LOG_TAG, "", e);
        }
    }

    protected String getSystemEnvironmentInfoAsString() {
        StringBuilder retVal = new StringBuilder();
        if (!isEnvInfoSend) {
            try {
                retVal.append("\nEnvironment Info:\n");
                retVal.append("UUID: ").append(AMFormatter.getUUID(mContext)).append("\n");
                retVal.append("HDK Version: ").append(mSystemEnvironmentInfo.getAppVersion()).append("\n");
                retVal.append("HDK Build: ").append(mSystemEnvironmentInfo.getAppVersionCode()).append("\n");
                retVal.append("Device Model: ").append(mSystemEnvironmentInfo.getDevice()).append("\n");
                retVal.append("Android OS Version: ").append(mSystemEnvironmentInfo.getBuildVersionCodename()).append("\n");
                retVal.append("Network Type: ").append(mSystemEnvironmentInfo.getNetworkType()).append("\n");
                retVal.append("Is Rooted: ").append(mSystemEnvironmentInfo.isDeviceRooted()).append("\n");
                retVal.append("Site Key: ").append(AMGlobalVars.sharedInstance().getSiteKey()).append("\n");

            } catch (Exception e) {
                AMLog.e(LOG_TAG, "", e);
                retVal.append(e.getMessage());
            }
        }
        // The flag is set even when the block ended in an exception. Only the first call in the
        // process returns environment text, and every later call returns "".
        isEnvInfoSend = true;
        return retVal.toString();
    }

    protected void sendReport(String msg) {
        try {
            String uuid = AMFormatter.getUUID(mContext);
            // The body is form-encoded as uuid=...&em=..., with both values UTF-8 URL-encoded, so
            // a newline in msg travels as %0A. Errors are logged and never reach the caller.
            AMNetworkUtil.sendRequest(AMLOG_URL, "uuid=" + URLEncoder.encode(uuid, AMFormatter.ENCODING_UTF8)
                    + "&em=" + URLEncoder.encode(msg, AMFormatter.ENCODING_UTF8), "POST");

        } catch (Exception e) {
            AMLog.e(LOG_TAG, "sendReport FAILED with exception:\n", e);
        }
    }

    protected Context getContext() {
        return mContext;
    }

    protected void setContext(Context c) {
        this.mContext = c;
    }
}
