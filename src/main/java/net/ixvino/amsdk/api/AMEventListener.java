/*
 * One callback that receives each event type with its untyped payload.
 */
package net.ixvino.amsdk.api;

import proguard.annotation.Keep;
import proguard.annotation.KeepClassMembers;

@Keep
@KeepClassMembers
public interface AMEventListener {
	void onAMSDKEvent(AMEventType eventType, Object eventData);
}
