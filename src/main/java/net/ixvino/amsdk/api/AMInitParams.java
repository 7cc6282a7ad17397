/*
 * Holds the view ads are drawn into and the caller's JSON init parameters. The constructor copies
 * siteKey into the shared AMGlobalVars. The setters store uuid, lat and lon, and toJSONObject
 * writes them with platform "HDK" into that same JSONObject, after turning a ".test" site key into
 * a test category. The object handed to the constructor is changed in place, so the caller sees
 * these keys too.
 */
package net.ixvino.amsdk.api;

import android.view.View;

import java.net.URLDecoder;

import net.ixvino.amsdk.impl.constants.AMGlobalVars;
import net.ixvino.amsdk.impl.utils.AMLog;

import org.json.JSONException;
import org.json.JSONObject;

import proguard.annotation.Keep;
import proguard.annotation.KeepClassMembers;

@Keep
@KeepClassMembers
public class AMInitParams {
  private static final String LOG_TAG = "HDK:: " + AMInitParams.class.getSimpleName(); // logger tag
  private static final String PLATFORM_TYPE = "HDK"; // platform

  private static final String KEY_VIDEO_URL = "videoURL";
  private static final String KEY_SITE_KEY = "siteKey"; // key for site
  private static final String TEST_SITE_KEY_DELLIMITER = "\\."; // key delimiter
  private static final String TEST_SITE_KEY_SUFFIX = "test"; // test key suffix
  private static final String KEY_CATEGORY_TEST = "category"; // test category

  private View targetUIView;
  private JSONObject params;
  private String platform = PLATFORM_TYPE;
  private String uuid;
  private double lat;
  private double lon;

  public AMInitParams(View adDisplayView, JSONObject initParams) {
    targetUIView = adDisplayView;
    params = initParams;
    try {
      // A missing siteKey makes getString throw; the error is logged, the global key is left as it
      // was, and construction goes on.
      AMGlobalVars.sharedInstance().setSiteKey(initParams.getString(KEY_SITE_KEY));
    } catch (JSONException e) {
      AMLog.e(LOG_TAG, "", e);
    }
  }

  public JSONObject toJSONObject() {
    // Runs before the puts on every call. A second call finds no ".test" left and changes nothing.
    editInitParamsOfTest();
    try {
      params.put("platform", platform);
      params.put("uuid", uuid);
      // lat and lon stay 0.0 unless their setters were called first.
      params.put("lat", lat);
      params.put("lon", lon);
    } catch (Exception e) {
      AMLog.e(LOG_TAG, "", e);
    }
    return params;
  }

  /**
   * A site key whose last "."-part is "test" goes to the page without it, with "category": "test"
   * (site42.test gives siteKey site42). Other keys are left as they are.
   */
  private void editInitParamsOfTest() {
    String siteKey = params.optString(KEY_SITE_KEY);
    // Limit -1 keeps trailing empty parts: "site42." splits into "site42" and "". A bare "test"
    // gives one part and is left unchanged.
    String[] parts = siteKey.split(TEST_SITE_KEY_DELLIMITER, -1);
    if (parts.length > 1 && parts[parts.length - 1].equals(TEST_SITE_KEY_SUFFIX)) {
      try {
        // Removes the suffix plus its dot: "site42.test" has length 11, and 11 - 4 - 1 = 6 keeps
        // "site42".
        params.put(KEY_SITE_KEY, siteKey.substring(0, siteKey.length() - TEST_SITE_KEY_SUFFIX.length() - 1));
        params.put(KEY_CATEGORY_TEST, TEST_SITE_KEY_SUFFIX);
      } catch (JSONException e) {
        AMLog.e(LOG_TAG, "", e);
      }
    }
  }
  
  public View getTargetUIView() {
    return targetUIView;
  }

  public void setUuid(String uuid) {
    this.uuid = uuid;
  }

  public void setLat(double lat) {
    this.lat = lat;
  }

  public void setLon(double lon) {
    this.lon = lon;
  }

  /**
   * Percent-escapes are decoded as UTF-8 and "+" becomes a space. A missing videoURL or a decode
   * failure gives "".
   */
  public String getVideoUrl() {
    String retVal = "";
    try {
      retVal = URLDecoder.decode(params.getString(KEY_VIDEO_URL),"UTF-8");
    } catch (Exception e) {
      e.printStackTrace();
    }
    return retVal;
  }
}
