/*
 * Holds a message made of a type, a name and an ordered list of name/value parameters, built
 * either from values directly or by parsing a JSON string with the keys type, name and params.
 * toJSONObject writes the same three keys back, with each parameter as its own JSON object.
 * getParamForName searches whichever list parsing or the setter supplied. Parse and serialization
 * failures are logged, not thrown.
 */
package net.ixvino.amsdk.impl.hdkplugin.entities;

import java.util.ArrayList;

import net.ixvino.amsdk.impl.utils.AMLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AMEntityHdkPluginMsg {
    private static final String LOG_TAG = "HDK:: " + AMEntityHdkPluginMsg.class.getSimpleName();

    public static final String KEY_TYPE = "type";
    public static final String KEY_NAME = "name";
    public static final String KEY_PARAMS = "params";

    public static final String PARAMNAME_SUCCESS = "success";
    public static final String PARAMNAME_BANNER_URL = "bannerURL";
    public static final String PARAMNAME_TARGET_URL = "targetURL";
    public static final String PARAMNAME_AD_TYPE = "adType";
    private static final String TEST_AD_URL = "http://media.example/test-ad.mp4";

    private String type;
    private String name;
    private ArrayList<AMHdkPluginParam> params;
    public AMEntityHdkPluginMsg(String type, String name, ArrayList<AMHdkPluginParam> params) {
        setType(type);
        setName(name);
        setParams(params);
    }

    public AMEntityHdkPluginMsg(String jsonObjectStr) {
        parseJSon(jsonObjectStr);
    }

    /**
     * Type and name are required: if either key is missing, getString throws, the outer catch logs
     * it, and fields read so far stay set, so type may be filled while name stays null. Parameters
     * are optional; without the params key the list stays null.
     */
    void parseJSon(String jsonStr) {
        JSONObject jsonObj = null;
        try {
            jsonObj = new JSONObject(jsonStr);
            type = jsonObj.getString(KEY_TYPE);
            name = jsonObj.getString(KEY_NAME);
            if (jsonObj.has(KEY_PARAMS)) {
                JSONArray jsonArr = jsonObj.getJSONArray(KEY_PARAMS);
                if (jsonArr != null) {
                    params = new ArrayList<>();
                    for (int i = 0; i < jsonArr.length(); i++) {
                        try {
                            JSONObject jo = jsonArr.getJSONObject(i);
                            // An entry lacking name or value is skipped without a log. An entry
                            // that is not an object throws here, and only that entry is lost,
                            // because the inner catch lets the loop continue.
                            if (jo != null && jo.has("name") &&
                                    jo.has("value")) {
                                String key = jo.getString("name");
                                String val = jo.getString("value");
                                params.add(new AMHdkPluginParam(key, val));
                            }
                        } catch (Exception e) {
                            AMLog.e(LOG_TAG, "", e);
                        }
                    }
                }
            }
        } catch (JSONException e) {
            AMLog.e(LOG_TAG, "AMEntityHdkPluginMsg: Error parsing JSON " + jsonStr);
        }
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public ArrayList<AMHdkPluginParam> getParams() {
        return params;
    }

    public void setParams(ArrayList<AMHdkPluginParam> params) {
        this.params = params;
    }

    /**
     * The match ignores case, and the first match ends the loop: with parameters Success and
     * success, asking for SUCCESS returns the first. It returns null when the list is null or
     * nothing matches.
     */
    public AMHdkPluginParam getParamForName(String paramName) {
        AMHdkPluginParam retVal = null;

        if (params != null) {
            for (int i = 0; i < params.size() && retVal == null; i++) {
                AMHdkPluginParam param = params.get(i);
                if (param.getName().equalsIgnoreCase(paramName)) {
                    retVal = param;
                }
            }
        }

        return retVal;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public JSONObject toJSONObject() {
        JSONObject retVal = new JSONObject();
        try {
            retVal.put(KEY_TYPE, type);
            retVal.put(KEY_NAME, name);
            retVal.put(KEY_PARAMS, getParamsJSONArray());
        } catch (Exception e) {
            AMLog.e(LOG_TAG, "", e);
        }
        return retVal;
    }

    /**
     * With a null list the loop throws; the catch in toJSONObject logs it, so the result keeps
     * only type and name.
     */
    private JSONArray getParamsJSONArray() {
        JSONArray retVal = new JSONArray();

        for (AMHdkPluginParam param : params) {
            retVal.put(param.toJSONObject());
        }

        return retVal;
    }
 }
