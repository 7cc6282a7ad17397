/*
 * Holds the JavaScript function names that the plugin WebView calls in the hosted plugin page: one
 * for each native API call, plus init.
 */
package net.ixvino.amsdk.impl.hdkplugin;

public class AMHdkPluginMethods {

    public static final String MethodInit = "init";
    public static final String MethodReset = "reset";
    public static final String MethodStartAdBreak = "startAdBreak";
    public static final String MethodStopAdBreak = "stopAdBreak";
    public static final String MethodAdError = "adError";
    public static final String MethodUpdateDisplayFrame = "updateDisplayFrame";
    public static final String MethodUpdateVideoState = "updateVideoState";
    /**
     * The value sent is updateVideoTime, not the constant's name, and the WebView leaves loads
     * containing it out of its debug log.
     */
    public static final String MethodUpdateVideoContentTime = "updateVideoTime";
    public static final String MethodUpdateVideoAdTime = "updateVideoAdTime";
}
