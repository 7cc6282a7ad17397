package net.ixvino.amsdk.impl.views;

/**
 * What AMVideoAdDisplayView tells of the ad it plays.
 */
public interface AMVideoAdDisplayViewListener {
	/**
	 * @param event the player's error code ("what")
	 */
	void onPlayerErrorNotification(int event);

	/**
	 * Time and duration of the ad, in seconds.
	 */
	void onUpdateVideoAdTime(float time, float duration);
}
