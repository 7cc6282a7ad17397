package net.ixvino.amsdk.impl.hdkplugin;

import android.graphics.Rect;

import net.ixvino.amsdk.api.AMInitParams;

/**
 * Host-side calls into the HDK plugin page; AMHdkPluginWebView implements them by loading
 * generated function calls into the page.
 */
public interface AMHdkPluginApi {

    /**
     * Resets the plugin with new init data.
     * @param initParams contains the data which is passed to the plugin.
     */
    void reset(AMInitParams initParams);

    /**
     * Releases the plugin.
     */
    void release();

    void startAdBreak(float duration);

    void stopAdBreak();

    void updateVideoContentState(String state);

    void updateVideoContentTime(float position);

    void updateVideoAdTime(float adPosition, float duration);

    void updateDisplayFrame(Rect displayFrame);

    void adError(String errorDescription);
}
