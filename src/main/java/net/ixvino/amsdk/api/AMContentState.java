/*
 * Four playback states of the content video, each with a lowercase string form; getStringValue
 * maps a state to that string, so VIDEO_STATE_PAUSE gives "pause".
 */
package net.ixvino.amsdk.api;

import proguard.annotation.Keep;
import proguard.annotation.KeepClassMembers;

@Keep
@KeepClassMembers
public enum AMContentState {

    VIDEO_STATE_PLAY,
    VIDEO_STATE_PAUSE,
	VIDEO_STATE_RESUME,
	VIDEO_STATE_STOP;
	
	// --------------- Video States in String Type ---------------
	public static final String VideoStatePlay 	  = "play";
	public static final String VideoStatePause 	  = "pause";
	public static final String VideoStateResume = "resume";
	public static final String VideoStateStop 	  = "stop";
	// ------------------------------------------------------------
	
	
	public static String getStringValue(AMContentState state) {
		switch(state) {
			case VIDEO_STATE_PLAY: 		return VideoStatePlay;
			case VIDEO_STATE_PAUSE: 	return VideoStatePause;
			case VIDEO_STATE_RESUME: 	return VideoStateResume;
			case VIDEO_STATE_STOP: 		return VideoStateStop;
            // Never reached by the four constants; a null state throws NullPointerException at the
            // switch instead.
            default : 					return "";
		}
	}
	
}
