package net.ixvino.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import java.net.URLEncoder;

import net.ixvino.amsdk.R;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for the ad server's HDK plugin page, which Robolectric's WebView neither loads nor runs.
 * It plays the page's part in the SDK's plugin web view: it tells the web view's client that the page
 * finished loading, reads the javascript:init('...') call the SDK then loads, answers onInitComplete
 * (success when that JSON carries a siteKey) and, after a success, hands the content back with
 * onResumeRequest. It serves no ads of its own: any other plugin event it is given goes to the client
 * as the page's script would send it, a navigation to hdk:// + the URL-encoded event.
 */
public class HdkPluginPage {
    private static final String INIT_CALL = "javascript:init('";

    private final WebView mWebView;

    /**
     * @param root a view that holds the SDK's ad display view, such as the activity's window
     */
    public HdkPluginPage(View root) {
        mWebView = root.findViewById(R.id.hdk_plugin_webview);
    }

    /**
     * Finishes loading the page and answers the SDK's init call. Returns the init JSON it read.
     */
    public JSONObject load() throws Exception {
        idle();
        mWebView.getWebViewClient().onPageFinished(mWebView, mWebView.getUrl());
        idle();
        String call = lastCall();
        if (call == null || !call.startsWith(INIT_CALL)) {
            throw new IllegalStateException("The SDK sent no init call: " + call);
        }
        JSONObject initParams = new JSONObject(readStringArgument(call, INIT_CALL.length()));
        boolean success = initParams.has("siteKey");
        send("onInitComplete", "success", String.valueOf(success));
        if (success) {
            send("onResumeRequest");
        }
        return initParams;
    }

    /**
     * Sends a plugin event with its params given as name, value, name, value... Returns what the
     * web view's client answered (true: it handled the navigation).
     */
    public boolean send(String name, String... params) throws Exception {
        JSONArray paramsArray = new JSONArray();
        for (int i = 0; i + 1 < params.length; i += 2) {
            paramsArray.put(new JSONObject().put("name", params[i]).put("value", params[i + 1]));
        }
        JSONObject event = new JSONObject().put("type", "event").put("name", name).put("params", paramsArray);
        boolean handled = mWebView.getWebViewClient()
                .shouldOverrideUrlLoading(mWebView, "hdk://" + URLEncoder.encode(event.toString(), "UTF-8"));
        idle();
        return handled;
    }

    /**
     * Reads the single-quoted string that starts at start in a javascript: call, as the page's script
     * would: a backslash takes the character after it as it is. The string must be the call's only
     * argument; a call it does not close is malformed, as it is to the script.
     */
    private static String readStringArgument(String call, int start) {
        StringBuilder text = new StringBuilder();
        int i = start;
        for (; i < call.length() && call.charAt(i) != '\''; i++) {
            if (call.charAt(i) == '\\') {
                i++;
            }
            text.append(call.charAt(i));
        }
        if (!call.substring(i).equals("')")) {
            throw new IllegalStateException("Malformed call: " + call);
        }
        return text.toString();
    }

    /**
     * The last URL or javascript: call the SDK loaded into the page.
     */
    public String lastCall() {
        idle();
        return mWebView.getUrl();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
