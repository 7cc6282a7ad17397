/*
 * Receives decoded events from the plugin page, and load errors, from the plugin WebView.
 */
package net.ixvino.amsdk.impl.hdkplugin;

import android.webkit.WebView;

public interface AMHdkPluginListener {

    void onHdkPluginEventReceived(String handleHdkUrlParam);

    void onHdkPluginError(WebView view, int errorCode, String description, String failingUrl);
}
