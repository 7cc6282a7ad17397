/*
 * Chains into the default uncaught-exception handler. On a crash it turns the stack trace plus the
 * one-time environment block into report text, stores it through AMSettings, then passes the crash
 * on to the handler that was installed before. sendSavedUncaughtExceptionReport later sends the
 * stored text and clears it, so the store holds at most the latest crash between those calls.
 */
package net.ixvino.amsdk.impl.system.report;

import android.content.Context;

import java.io.PrintWriter;
import java.io.StringWriter;

import net.ixvino.amsdk.impl.utils.AMLog;
import net.ixvino.amsdk.impl.utils.AMSettings;

/**
 * Handles uncaught exceptions by saving a report, which can later be sent to server.
 * Installs itself as the default Thread UncaughtExceptionHandler and passes exceptions on to the previous one.
 */
public class AMReportException extends AMReport implements Thread.UncaughtExceptionHandler {
    private static final String LOG_TAG = "HDK:: " + AMReportException.class.getSimpleName();

    // previous default handler
    private Thread.UncaughtExceptionHandler mPreviousHandler;

    public AMReportException(Context c) {
        super(c);
        // Captured before replacing it, so each new instance chains to the previous default,
        // including an earlier AMReportException if one was constructed first.
        mPreviousHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    public String getErrorReport(Throwable exception) {
        StringBuilder retVal = new StringBuilder();
        if (exception != null) {
            StringWriter stackTrace = new StringWriter();
            // printStackTrace writes the full trace, including causes, into the StringWriter, so
            // the report holds the same text a console would show.
            exception.printStackTrace(new PrintWriter(stackTrace));
            retVal.append("\n\nCRASH:\n");
            retVal.append(stackTrace.toString());
        }
        retVal.append(getSystemEnvironmentInfoAsString());
        return retVal.toString();
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        try {
            if (throwable != null) {
                AMLog.e(LOG_TAG, "Uncaught Exception:\n", throwable);
            }
            String errorReport = getErrorReport(throwable);
            // Stored rather than sent here; only sendSavedUncaughtExceptionReport sends it.
            saveUncaughtExceptionReport(errorReport);
        } catch (Exception e) {
            AMLog.e(LOG_TAG, "Failed to handle uncaught exception:\n", e);
        } finally {
            // Runs in finally, so the previous handler gets the crash even when building or saving
            // the report throws. With no previous handler, handling ends here.
            if (mPreviousHandler != null) {
                mPreviousHandler.uncaughtException(thread, throwable);
            }
        }
    }

    private void saveUncaughtExceptionReport(String body) {
        AMSettings.sharedInstance(getContext()).setUncaughtExceptionReport(body);
    }

    public void sendSavedUncaughtExceptionReport() {
        try {
            String errorReport = AMSettings.sharedInstance(getContext()).getUncaughtExceptionReport();
            if (errorReport != null) {
                sendReport(errorReport);
            }
            // Cleared after every attempt, including when nothing was stored. Because sendReport
            // swallows its own failures, a report that failed to send is still dropped.
            AMSettings.sharedInstance(getContext()).clearUncaughtExceptionReport();
        } catch (Exception e) {
            AMLog.e(LOG_TAG, "sendSavedUncaughtExceptionReport FAILED with exception:\n", e);
        }
    }
}
