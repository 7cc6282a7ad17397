package net.ixvino.amsdk.impl.hdkplugin;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.net.URLDecoder;
import java.util.ArrayList;

import net.ixvino.amsdk.api.AMInitParams;
import net.ixvino.amsdk.impl.system.report.AMReportError;
import net.ixvino.amsdk.impl.utils.AMHdkPluginFunctionGenerator;
import net.ixvino.amsdk.impl.utils.AMLog;

import org.json.JSONObject;

public class AMHdkPluginWebView extends WebView implements AMHdkPluginApi {

    private static final String LOG_TAG = "HDK:: " + AMHdkPluginWebView.class.getSimpleName();

    private static final boolean HDK_PLUGIN_CACHE_BUSTER = true;

    private static final boolean USE_HDK_PLUGIN_STAGING_3 = false;
    private static final String HDK_PLUGIN_BASE_URL = "https://cdn.example/CDN/hdk/HDKPlugin.html";
    private static final String LOGGER_PARAM = "false";
    /**
     * Built once when the class loads, so the cb timestamp then stays fixed and every load() uses
     * the same URL; for example, a class loaded at 1000 ms gives the base URL plus
     * ?artiLog=false&cb=1000.
     */
    private static String HDK_PLUGIN_URL = getHdkPluginUrl();

    private static final String HDK_EVENT_TEST = "hdk://%7B%22type%22%3A+%22event%22%2C%22name%22%3A+%22EVT_LINEAR_AD_START%22%2C%22params%22%3A%5B%7B%22name%22%3A%22adType%22%2C%22value%22%3A%22PreRoll%22%7D%2C%7B%22name%22%3A%22bannerUrl%22%2C%22value%22%3A%22http%3A%2F%2Fds.serving-sys.com%2FBurstingRes%2FSite-96346%2FType-16%2F7fd57a0f-961b-4ec3-9908-a5b4844f9a6a.mp4%22%7D%5D%7D";

    /**
     * May be null: every call to it is null-checked, and release clears it.
     */
    private AMHdkPluginListener mHdkPluginListener;
    /**
     * Becomes true once the init call is queued and never goes back to false; it decides whether a
     * finished page triggers init or is treated as an event, and whether URL loads are
     * intercepted.
     */
    private boolean mIsInitParamsPassed;
    private AMInitParams mInitParams;

    private static String getHdkPluginUrl() {
        HDK_PLUGIN_URL = HDK_PLUGIN_BASE_URL + "?artiLog=" + LOGGER_PARAM;
        if (HDK_PLUGIN_CACHE_BUSTER) {
            HDK_PLUGIN_URL += "&cb=" + System.currentTimeMillis();
        }
        return HDK_PLUGIN_URL;
    }

    public void setAdCoverWebViewListener(AMHdkPluginListener amHdkPluginListener) {
        mHdkPluginListener = amHdkPluginListener;
    }

    public AMHdkPluginWebView(Context context) {
        super(context);
    }


    public AMHdkPluginWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    public AMHdkPluginWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @SuppressWarnings("deprecation")
    public void init(AMInitParams initParams) {
        mInitParams = initParams;

        setBackgroundColor(Color.TRANSPARENT);

        getSettings().setLoadsImagesAutomatically(true);
        getSettings().setJavaScriptEnabled(true);
        getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);

        setWebViewClient(new WebViewClient() {

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                AMLog.d(LOG_TAG, "onPageStarted: " + url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                AMLog.d(LOG_TAG, "onPageFinished: " + url);
                try {
                    // The first finished page is the plugin page itself, so it triggers init;
                    // later finished pages go through handleURL like intercepted navigations.
                    if (!mIsInitParamsPassed) {
                        iniHdkPlugin();
                    } else {
                        handleURL(url);
                    }
                }
                catch (Exception e) {
                    // Failures here, from building init params or handling the URL, reach the
                    // listener with error code ERROR_UNKNOWN.
                    onWebViewError(view, ERROR_UNKNOWN, e.getMessage(), url);
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                onWebViewError(view, errorCode, description, failingUrl);
            }

            @TargetApi(Build.VERSION_CODES.M)
            @Override
            public void onReceivedError(WebView view, WebResourceRequest req, WebResourceError err) {
                // Errors from newer platforms are reduced to the same code, description and URL as
                // the older overload, so the listener sees a single shape.
                onWebViewError(view, err.getErrorCode(), err.getDescription().toString(), req.getUrl().toString());
            }

            @SuppressWarnings("deprecation")
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true cancels the WebView's own navigation; handleURL returns false
                // until init has been sent, which lets the plugin page load normally.
                return handleURL(url);
            }

            @TargetApi(Build.VERSION_CODES.N)
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                return handleURL(request.getUrl().toString());
            }


        });

        // setWebContentsDebuggingEnabled exists from KitKat on and is static, so this setting
        // turns debugging off for every WebView in the app.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            boolean isWebContentsDebuggingEnabled = false;
            WebView.setWebContentsDebuggingEnabled(isWebContentsDebuggingEnabled);
            AMLog.d(LOG_TAG, "WebView Debug Enabled = " + isWebContentsDebuggingEnabled);
        }
    }

    /**
     * Shared by both onReceivedError overloads and by exceptions in onPageFinished; errors are
     * always logged, but reach the listener only while one is set.
     */
    private void onWebViewError(WebView view, int errorCode, String description, String failingUrl) {
        AMLog.e(LOG_TAG, "onWebViewError:\nError Code: " + errorCode +
                "\nError Description: " + description + "\nFailing Url: " + failingUrl);

        if (mHdkPluginListener != null) {
            mHdkPluginListener.onHdkPluginError(view, errorCode, description, failingUrl);
        }
    }

    public void load() {
        loadMeFromUrl(HDK_PLUGIN_URL);
    }

    private void loadMeFromUrl(final String url) {
        // Posting to a main-looper Handler lets the API methods be called from any thread, since
        // WebView calls belong on the UI thread; loads therefore run later, in the order they were
        // posted.
        Handler loaderHandler = new Handler(Looper.getMainLooper());

        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                try {

                    // Time updates are left out of the debug log; all other loads are logged.
                    if (!url.contains(AMHdkPluginMethods.MethodUpdateVideoContentTime) &&
                            !url.contains(AMHdkPluginMethods.MethodUpdateVideoAdTime)) {
                        AMLog.d(LOG_TAG, "+++++ load: " + url);
                    }

                    loadUrl(url);
                }
                catch (Exception e) {
                    // An exception from loadUrl happens after the caller has returned, so it is
                    // sent as an error report instead of being thrown.
                    new AMReportError(getContext()).sendLogErrorReport("Failed to load: " + url + ":\n" + e.getMessage());
                }
            }
        };

        loaderHandler.post(runnable);
    }

    private boolean handleURL(String urlStr) {

        // Only the search for the hdk:// prefix ignores case; the event itself keeps its case.
        int hdkIndex = urlStr.toLowerCase().indexOf("hdk://");
        String hdkUrl = (hdkIndex >= 0) ? urlStr.substring(hdkIndex) : urlStr;
        return processHdkUrl(hdkUrl);
    }

    private boolean processHdkUrl(String hdkPluginEvent) {
        // Before init is sent, nothing is consumed, so the plugin page and its resources load
        // normally.
        if (!mIsInitParamsPassed) {
            return false;
        }

        if (hdkPluginEvent.toLowerCase().startsWith("hdk://")) {
            try {
                hdkPluginEvent = URLDecoder.decode(hdkPluginEvent, "UTF-8");
                AMLog.d(LOG_TAG, "processHdkUrl: " + hdkPluginEvent);
            }
            catch (Exception e) {
                AMLog.e(LOG_TAG, "URL decoding FAILED:\n", e);
                return false;
            }

            hdkPluginEvent = hdkPluginEvent.substring("hdk://".length()); //remove the hdk prefix.
        }
        else {
            // Non-hdk URLs are still forwarded, undecoded, and still reported as handled, so after
            // init every navigation is cancelled and handed to the listener.
            AMLog.d(LOG_TAG, "NOT HDK Format: " + hdkPluginEvent);
        }

        if (mHdkPluginListener != null) {
            mHdkPluginListener.onHdkPluginEventReceived(hdkPluginEvent);
        }

        return true;
    }

    private void callJSCode(String jsCode) {
        try {
            loadMeFromUrl(jsCode);
        }
        catch (Exception e) {
            AMLog.e(LOG_TAG, "", e);
        }
    }

    /**
     * The overloads differ only in how the generator builds the JavaScript; generation errors are
     * logged here, while load errors show up later in loadMeFromUrl.
     */
    private void callHdkPluginFunction(String methodName) {
        try {
            loadMeFromUrl(AMHdkPluginFunctionGenerator.generateJSFunction(methodName));
        }
        catch (Exception e) {
            AMLog.e(LOG_TAG, "", e);
        }
    }

    private void callHdkPluginFunction(String methodName, JSONObject methodParams) {
        try {
            loadMeFromUrl(AMHdkPluginFunctionGenerator.generateHdkFunctionWithJSONParams(methodName, methodParams));
        }
        catch (Exception e) {
            AMLog.e(LOG_TAG, "", e);
        }
    }

    private void callHdkPluginFunction(String methodName, ArrayList methodParams) {
        try {
            loadMeFromUrl(AMHdkPluginFunctionGenerator.generateHdkFunctionWithArrayParams(methodName, methodParams));
        }
        catch (Exception e) {
            AMLog.e(LOG_TAG, "", e);
        }
    }

    /**
     * Needs mInitParams from init(). If toJSONObject throws, the flag stays false and the next
     * finished page tries again; otherwise the flag is set as soon as the call is queued, before
     * the page has run it.
     */
    private void iniHdkPlugin() {
        JSONObject initParamsJSONObject = mInitParams.toJSONObject();
        callHdkPluginFunction(AMHdkPluginMethods.MethodInit, initParamsJSONObject);
        mIsInitParamsPassed = true;
    }

    @Override
    public void reset(AMInitParams initParams) {
        // Replaces the stored params and sends a reset call; initParams must be non-null, and the
        // init flag is left as it is, so no new init call follows.
        mInitParams = initParams;
        JSONObject initParamsJSONObject = mInitParams.toJSONObject();
        callHdkPluginFunction(AMHdkPluginMethods.MethodReset, initParamsJSONObject);
    }

    @Override
    public void startAdBreak(float duration) {
        // Single-value calls wrap their argument in a one-element list for the array-parameter
        // generator, e.g. [12.5].
        ArrayList<Float> params = new ArrayList<>();
        params.add(duration);
        callHdkPluginFunction(AMHdkPluginMethods.MethodStartAdBreak, params);
    }

    @Override
    public void stopAdBreak() {
        callHdkPluginFunction(AMHdkPluginMethods.MethodStopAdBreak);
    }

    @Override
    public void updateVideoContentState(String state) {
        ArrayList<String> params = new ArrayList<>();
        params.add(state);
        callHdkPluginFunction(AMHdkPluginMethods.MethodUpdateVideoState, params);
    }

    @Override
    public void updateVideoContentTime(float position) {
        ArrayList<Float> params = new ArrayList<>();
        params.add(position);
        callHdkPluginFunction(AMHdkPluginMethods.MethodUpdateVideoContentTime, params);
    }

    @Override
    public void updateVideoAdTime(float adPosition, float duration) {
        if (duration > 0) { // skip updates until a duration is known
            // Sent as position then duration: duration 0 sends nothing, while position 3.5 with
            // duration 15.0 sends [3.5, 15.0].
            ArrayList<Float> params = new ArrayList<>();
            params.add(adPosition);
            params.add(duration);
            callHdkPluginFunction(AMHdkPluginMethods.MethodUpdateVideoAdTime, params);
        }
    }

    @Override
    public void updateDisplayFrame(Rect displayFrame) {
        // Sends the four edges, not width and height: Rect(10, 20, 110, 220) goes as [10, 20, 110,
        // 220]; displayFrame must be non-null.
        ArrayList<Integer> params = new ArrayList<>();
        params.add(displayFrame.left);
        params.add(displayFrame.top);
        params.add(displayFrame.right);
        params.add(displayFrame.bottom);
        callHdkPluginFunction(AMHdkPluginMethods.MethodUpdateDisplayFrame, params);
    }

    @Override
    public void adError(String errorDescription) {
        ArrayList<String> params = new ArrayList<>();
        params.add(errorDescription);
        callHdkPluginFunction(AMHdkPluginMethods.MethodAdError, params);
    }

    @Override
    public void release() {
        // Hides the view and drops the listener, so later events and errors are no longer
        // delivered; the page stays loaded, and API calls made afterwards are still posted to it.
        setVisibility(View.GONE);

        mHdkPluginListener = null;
    }
}
