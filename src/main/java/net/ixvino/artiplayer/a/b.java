package net.ixvino.artiplayer.a;

import android.content.Context;

import net.ixvino.amsdk.impl.utils.AMNetworkUtil;

/**
 * Opens a link of the player in the browser.
 */
public class b {

    public static void a(Context context, String url) {
        AMNetworkUtil.openUrlInExternalBrowser(context, url);
    }
}
