/*
 * Public ad SDK contract: init first, then drive ad breaks, content state and time, receive
 * events, and destroy last.
 */
package net.ixvino.amsdk.api;

import android.graphics.Rect;

import proguard.annotation.Keep;
import proguard.annotation.KeepClassMembers;

@Keep
@KeepClassMembers
public interface AMSDKAPI {
  void init(AMInitParams initParams);

  void startAdBreak(float cuepoint);

  void stopAdBreak();

  void updateDisplayFrame(Rect frame);
  
  void updateVideoState(AMContentState videoState);

  void updateVideoTime(float videoPosition);

  /**
   * Holds one listener per type; registering again replaces the earlier one.
   */
  void registerEvent(AMEventType evt, AMEventListener eventHandler);

  void setAdVolume(float volumeLevel);
  
  void pauseAd();
  
  void resumeAd();

  float getAdCurrentTime();

  float getAdDuration();

  void destroy();
}
