/*
 * Holds one name/value pair of a plugin message and turns it into a JSON object with the keys name
 * and value.
 */
package net.ixvino.amsdk.impl.hdkplugin.entities;

import net.ixvino.amsdk.impl.utils.AMLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One name/value param of a plugin message.
 */
public class AMHdkPluginParam {
    private static final String LOG_TAG = "HDK:: " + AMHdkPluginParam.class.getSimpleName();

    private String name;
    private String value;

    public AMHdkPluginParam(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    /**
     * A JSONException is only logged, and the object built up to that point is still returned to
     * the caller.
     */
    public JSONObject toJSONObject() {
        JSONObject retVal = new JSONObject();
        try {
            retVal.put("name", name);
            retVal.put("value", value);
        } catch (JSONException e) {
            AMLog.e(LOG_TAG, "", e);
        }
        return retVal;
    }
}
