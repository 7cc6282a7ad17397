/*
 * Builds a timestamped error text from a description, appends the one-time environment block from
 * AMReport, and sends it at once. Failures are logged rather than thrown.
 */
package net.ixvino.amsdk.impl.system.report;

import android.content.Context;

import net.ixvino.amsdk.impl.utils.AMFormatter;
import net.ixvino.amsdk.impl.utils.AMLog;

/**
 * Generates a report of an error from a description string and sends it to server.
 */
public class AMReportError extends AMReport {
    private static final String LOG_TAG = "HDK:: " + AMReportError.class.getSimpleName();
    
    public AMReportError(Context c) {
        super(c);
    }
    
    public void sendLogErrorReport(String errorDesc) {
        try {
            String errorReport = createErrorReport(errorDesc);
            // createErrorReport always returns a string. A report is therefore sent even for a
            // null description, holding only the environment block, or nothing once that block has
            // been used.
            if (errorReport != null) {
                sendReport(errorReport);
            }
            // sendReport catches its own failures, so this log line runs whether or not the report
            // reached the server.
            AMLog.e(LOG_TAG, "\nError sent to server:\n" + errorDesc);
        } catch (Exception e) {
            AMLog.e(LOG_TAG, "sendErrorReport FAILED with exception:\n", e);
        }
    }

    private String createErrorReport(String errorDesc) {
        StringBuilder retVal = new StringBuilder();
        // A null description skips both the header and the timestamp. The time is written with
        // FORMAT_DATE_TIME, as day/month/year plus hours, minutes, seconds and milliseconds.
        if (errorDesc != null) {
            retVal.append("\n\nERROR:\n");
            retVal.append("Error occurrence time: ").append(AMFormatter.getDate(System.currentTimeMillis(), AMFormatter.FORMAT_DATE_TIME)).append("\n");
            retVal.append(errorDesc);
        }
        retVal.append(getSystemEnvironmentInfoAsString());
        return retVal.toString();
    }
}
