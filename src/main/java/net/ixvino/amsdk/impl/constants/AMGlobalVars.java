/*
 * Holds process-wide settings in one lazily created instance; sharedInstance creates it under a
 * lock on the first call and returns that same object on every later call.
 */
package net.ixvino.amsdk.impl.constants;

/**
 * This is a Singleton class made for storing global variables
 */
public class AMGlobalVars {
	
	private String siteKey = null;
	/**
	 * Set to true by the flow controller on an onLogger event and read on every logged event.
	 */
	private boolean isLoggerViewOn = false;
	
	private static AMGlobalVars ME = null;
	private static final Object lock = new Object();
	
	public static AMGlobalVars sharedInstance() {
		synchronized (lock) {
			if (ME == null) {
				ME = new AMGlobalVars();
			}
		}
		
		return ME;
	}
	
	public String getSiteKey() {
		return siteKey;
	}
	public void setSiteKey(String val) {
		siteKey = val;
	}
	
	public boolean getIsLoggerViewOn() {
		return isLoggerViewOn;
	}
	public void setIsLoggerViewOn(boolean val) {
		isLoggerViewOn = val;
	}
}
