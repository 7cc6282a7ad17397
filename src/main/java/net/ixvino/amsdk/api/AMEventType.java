/*
 * Thirteen SDK event kinds, each with a fixed int code and a camel-case name in AMEventTypeString.
 * getStringValue turns a constant into its name and getIntValue turns a name back into a constant,
 * so the two are inverses for all thirteen names. EVT_ERROR is the fallback in the
 * string-to-constant direction.
 */
package net.ixvino.amsdk.api;

import proguard.annotation.Keep;
import proguard.annotation.KeepClassMembers;

@Keep
@KeepClassMembers
public enum AMEventType {

  EVT_INIT_COMPLETE    (1),  // EventDataType : Boolean result of initialization
  EVT_PAUSE_REQUEST    (2),
  EVT_RESUME_REQUEST   (3),

  EVT_AD_SHOW     (4),
  EVT_AD_HIDE     (5),
  EVT_AD_CLICK    (6),
  EVT_LINEAR_AD_START   (7),
  EVT_LINEAR_AD_PAUSE   (8),
  EVT_LINEAR_AD_RESUME  (9),
  EVT_LINEAR_AD_STOP    (10),
  EVT_SESSION_END       (11),
  EVT_AD_MISSED         (12),
  EVT_ERROR             (13);

  /**
   * Codes run 1 to 13 in declaration order, so for every constant this equals ordinal() + 1.
   */
  private final int value;

  private AMEventType(int val) {
    value = val;
  }

  public int getIntValue() {
    return value;
  }
    /**
     * Names are unique, so each maps to exactly one constant in getIntValue.
     */
    public static class AMEventTypeString {
        // ------- Event names as strings ----------
        public static final String EventOnInitComplete   = "onInitComplete";
        public static final String EventOnPauseRequest   = "onPauseRequest";
        public static final String EventOnResumeRequest  = "onResumeRequest";
        public static final String EventOnClickAd        = "onClickAd";
        public static final String EventOnLinearStart    = "onLinearStart";
        public static final String EventOnLinearPause    = "onLinearPause";
        public static final String EventOnLinearResume   = "onLinearResume";
        public static final String EventOnLinearStop     = "onLinearStop";
        public static final String EventOnSessionEnd     = "onSessionEnd";
        public static final String EventOnAdMissed       = "onAdMissed";

        public static final String EventOnAdShow         = "onAdShow";
        public static final String EventOnAdHide         = "onAdHide";

        public static final String EventError  = "error";
    }
  
  /**
   * Every constant has a case, so each non-null value returns from the switch. A null argument
   * throws NullPointerException there.
   */
  public static String getStringValue(AMEventType evt) {
    switch(evt) {
    case EVT_INIT_COMPLETE : 		return AMEventTypeString.EventOnInitComplete;

    case EVT_PAUSE_REQUEST : 		return AMEventTypeString.EventOnPauseRequest;
    case EVT_RESUME_REQUEST : 		return AMEventTypeString.EventOnResumeRequest;

    case EVT_AD_SHOW : 				return AMEventTypeString.EventOnAdShow;
    case EVT_AD_HIDE : 				return AMEventTypeString.EventOnAdHide;
    case EVT_AD_CLICK : 			return AMEventTypeString.EventOnClickAd;
    case EVT_LINEAR_AD_START : 		return AMEventTypeString.EventOnLinearStart;
    case EVT_LINEAR_AD_PAUSE : 		return AMEventTypeString.EventOnLinearPause;
    case EVT_LINEAR_AD_RESUME :		return AMEventTypeString.EventOnLinearResume;
    case EVT_LINEAR_AD_STOP : 		return AMEventTypeString.EventOnLinearStop;
    case EVT_SESSION_END : 			return AMEventTypeString.EventOnSessionEnd;
    case EVT_AD_MISSED : 			return AMEventTypeString.EventOnAdMissed;

    case EVT_ERROR : 		        return AMEventTypeString.EventError;
    }
    // Not reached by any non-null constant, since every case returns.
    return AMEventTypeString.EventError;
  }

  /**
   * Despite its name, this returns a constant, not an int. It tries the names in turn, ignoring
   * case, so "ONADSHOW" gives EVT_AD_SHOW.
   */
  public static AMEventType getIntValue(String evtStr) {
    if(evtStr == null ) { 
      return EVT_ERROR;
    } else {
      if( evtStr.equalsIgnoreCase(AMEventTypeString.EventOnInitComplete) )    return EVT_INIT_COMPLETE;

      if( evtStr.equalsIgnoreCase(AMEventTypeString.EventOnPauseRequest) )    return EVT_PAUSE_REQUEST;
      if( evtStr.equalsIgnoreCase(AMEventTypeString.EventOnResumeRequest) )   return EVT_RESUME_REQUEST;

      if( evtStr.equalsIgnoreCase(AMEventTypeString.EventOnAdShow) )          return EVT_AD_SHOW;
      if( evtStr.equalsIgnoreCase(AMEventTypeString.EventOnAdHide) )          return EVT_AD_HIDE;
      if( evtStr.equalsIgnoreCase(AMEventTypeString.EventOnClickAd) )         return EVT_AD_CLICK;
      if( evtStr.equalsIgnoreCase(AMEventTypeString.EventOnLinearStart) )     return EVT_LINEAR_AD_START;
      if( evtStr.equalsIgnoreCase(AMEventTypeString.EventOnLinearPause) )     return EVT_LINEAR_AD_PAUSE;
      if( evtStr.equalsIgnoreCase(AMEventTypeString.EventOnLinearResume) )    return EVT_LINEAR_AD_RESUME;
      if( evtStr.equalsIgnoreCase(AMEventTypeString.EventOnLinearStop) )      return EVT_LINEAR_AD_STOP;
      if( evtStr.equalsIgnoreCase(AMEventTypeString.EventOnSessionEnd) )      return EVT_SESSION_END;
      if( evtStr.equalsIgnoreCase(AMEventTypeString.EventOnAdMissed) )        return EVT_AD_MISSED;
      // A real "error" name and an unknown string such as "foo" both end as EVT_ERROR, so callers
      // cannot tell them apart. A null argument gives EVT_ERROR too.
      if( evtStr.equalsIgnoreCase(AMEventTypeString.EventError) )        return EVT_ERROR;
      return EVT_ERROR;
    }
  }
}
