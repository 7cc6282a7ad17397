/*
 * Lets the player open links through the SDK's ACTION_VIEW helper, so both start the browser the
 * same way.
 */
package net.ixvino.artiplayer.utils;

import android.content.Context;

import net.ixvino.amsdk.impl.utils.AMNetworkUtil;

/**
 * Opens a link of the player in the browser.
 */
public class AMBrowserLauncher {

    public static void openUrl(Context context, String url) {
        AMNetworkUtil.openUrlInExternalBrowser(context, url);
    }
}
