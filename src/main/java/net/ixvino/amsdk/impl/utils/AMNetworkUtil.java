/*
 * Network helpers: fire-and-forget HTTP requests whose outcome is only ever logged, and a way to
 * hand a link to whichever app handles ACTION_VIEW.
 */
package net.ixvino.amsdk.impl.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import net.ixvino.amsdk.impl.constants.AMConstants;

public class AMNetworkUtil {
	private static final String LOG_TAG = AMConstants.LOG_TAG_PREFIX + AMNetworkUtil.class.getSimpleName();

	/**
	 * Sends the request on a thread of its own, since the callers run on the main thread. params,
	 * when not null, is the body of the request. A failure is only logged.
	 */
	public static void sendRequest(final String url, final String params, final String method) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				HttpURLConnection connection = null;
				try {
					connection = (HttpURLConnection) new URL(url).openConnection();
					connection.setConnectTimeout(AMConstants.HTTPGET_CONNECT_TIMEOUT);
					connection.setReadTimeout(AMConstants.HTTPGET_READ_TIMEOUT);
					connection.setRequestMethod(method);
					// setDoOutput has to come before getOutputStream. A request without a body
					// skips this whole block and sends no output.
					if (params != null) {
						connection.setDoOutput(true);
						OutputStream out = connection.getOutputStream();
						out.write(params.getBytes(AMFormatter.ENCODING_UTF8));
						out.close();
					}
					// With HttpURLConnection, reading the response code is what carries out the
					// exchange, so even a request without a body actually goes out at this point.
					AMLog.d(LOG_TAG, method + " " + url + ": " + connection.getResponseCode());
				} catch (Exception e) {
					AMLog.e(LOG_TAG, method + " " + url + " FAILED:\n", e);
				} finally {
					if (connection != null) {
						connection.disconnect();
					}
				}
			}
		}).start();
	}

	public static void openUrlInExternalBrowser(Context context, String url) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		// NEW_TASK lets a context that is not an activity, such as the application's, start the
		// browser activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
