/*
 * Runs on an IntentService worker thread, taking a started Intent whose data Uri carries a "k"
 * query parameter. It forwards that key, together with this device's UUID from
 * AMFormatter.getUUID, as one GET request to the tracking endpoint. Intents without data are
 * ignored, and any failure is only logged, so the service still finishes normally.
 */
package net.ixvino.amsdk.impl.service;

import android.app.IntentService;
import android.content.Intent;
import android.net.Uri;

import net.ixvino.amsdk.impl.utils.AMFormatter;
import net.ixvino.amsdk.impl.utils.AMLog;
import net.ixvino.amsdk.impl.utils.AMNetworkUtil;

public class AMUUIDSendService extends IntentService {
    private static final String LOG_TAG = "HDK:: " + AMUUIDSendService.class.getSimpleName();

    /**
     * Ends in "?" so the key and value pairs can be appended to it directly.
     */
    private static final String TRACK_UUID_URL = "http://logger.tracker.example:9999?";
    private static final String UUID_KEY = "k=";
    private static final String UUID_VAL = "v=";

    public AMUUIDSendService() {
        super(AMUUIDSendService.class.getSimpleName());
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        AMLog.d(LOG_TAG, "AMUUIDSendService starting...");
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        AMLog.d(LOG_TAG, "AMUUIDSendService performing...");
        try {
            Uri uri = intent.getData();
            if(uri != null) {
                String uuid = AMFormatter.getUUID(getApplicationContext());
                String keyId = uri.getQueryParameter("k");
                // Both values are Uri-encoded. For a key abc the request ends in "?k=abc&v="
                // followed by the encoded UUID.
                AMNetworkUtil.sendRequest(TRACK_UUID_URL + UUID_KEY + Uri.encode(keyId) + "&" + UUID_VAL + Uri.encode(uuid), null, "GET");
            }
        } catch (Exception e) {
            AMLog.e(LOG_TAG, "", e);
        }
    }

    @Override
    public void onDestroy() {
        AMLog.d(LOG_TAG, "AMUUIDSendService destroying...");
        super.onDestroy();
    }
}
