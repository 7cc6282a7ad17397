/*
 * Host callbacks: ad events with optional data, and the plugin's init result.
 */
package net.ixvino.amsdk.impl.controllers;

import net.ixvino.amsdk.api.AMEventType;

public interface AMAdsFlowControllerListener {
	void onAdPlayerEvent(AMEventType event, Object data);
	
	void onHdkPluginInitComplete(boolean isSuccess);
}
