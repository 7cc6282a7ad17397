/*
 * Builds an ad display view inside the host's ad_video_frame, takes the plugin API from it, and
 * then forwards host calls either to that view (playback, volume, time) or to the plugin (ad
 * breaks, content time and state, display frame). Plugin messages arrive as text in
 * onHdkPluginEventReceived, are parsed into a name and params, and become listener callbacks,
 * player actions or ad errors sent back to the plugin. Two CountDownTimer watchdogs end the host's
 * session when the plugin goes quiet: one after certain events, one after a reported ad error.
 * Each non-empty message cancels the ad-error watchdog and restarts or cancels the event watchdog.
 */
package net.ixvino.amsdk.impl.controllers;

import android.content.Context;
import android.graphics.Rect;
import android.os.CountDownTimer;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import net.ixvino.amsdk.R;
import net.ixvino.amsdk.api.AMEventType;
import net.ixvino.amsdk.api.AMInitParams;
import net.ixvino.amsdk.impl.constants.AMConstants;
import net.ixvino.amsdk.impl.constants.AMGlobalVars;
import net.ixvino.amsdk.impl.hdkplugin.AMHdkPluginApi;
import net.ixvino.amsdk.impl.hdkplugin.AMHdkPluginListener;
import net.ixvino.amsdk.impl.hdkplugin.entities.AMEntityHdkPluginMsg;
import net.ixvino.amsdk.impl.hdkplugin.entities.AMHdkPluginParam;
import net.ixvino.amsdk.impl.system.report.AMReportError;
import net.ixvino.amsdk.impl.utils.AMFormatter;
import net.ixvino.amsdk.impl.utils.AMLog;
import net.ixvino.amsdk.impl.utils.AMNetworkUtil;
import net.ixvino.amsdk.impl.utils.AMViewMAnager;
import net.ixvino.amsdk.impl.views.AMLoggerView;
import net.ixvino.amsdk.impl.views.AMVideoAdDisplayView;
import net.ixvino.amsdk.impl.views.AMVideoAdDisplayViewListener;

public class AMAdsFlowController implements AMHdkPluginListener {
	private static final String LOG_TAG = AMConstants.LOG_TAG_PREFIX + AMAdsFlowController.class.getSimpleName();
	
	private static final String EVT_ON_LOGGER = "onLogger";
	private static final String EVT_ON_TRACEROUTE = "onTraceroute";
	/**
	 * In seconds; multiplied by 1000 when the timer is built, so the ad-error watchdog waits 2000
	 * ms.
	 */
	private static final int AD_ERROR_CALLBACK_TIMEOUT = 2;
	/**
	 * In seconds; the event watchdog waits 3 × 1000 = 3000 ms.
	 */
	private static final int EVENT_TIMEOUT = 3;
	
	private AMHdkPluginApi mHdkPluginApi;
	private AMVideoAdDisplayView mAdDisplayView;
	private RelativeLayout mAdVideoFrame;
	private AMLoggerView mLoggerView;
	
	private Context mContext;
	/**
	 * Most recent parsed plugin message; replaced on each non-empty event and read by the event
	 * watchdog both when it starts and when its timeout report is built.
	 */
	private AMEntityHdkPluginMsg mEntityHdkPluginMsg;
	/**
	 * True from a forwarded pause request until a resume request or an ad error clears it;
	 * onAdError uses it to release the host with a resume request if an error hits mid-pause.
	 */
	private boolean isPauseRequest = false;
	private boolean isUpdateDisplayFrameReceiverRegistered = false;
	private CountDownTimer adErrorCallbackTimer;
	private CountDownTimer mEventTimer;
	
	private AMAdsFlowControllerListener adsFlowControllerListener;
	
	/**
	 * initialize runs before the listener is stored, so a listener callback raised while
	 * initialize runs would meet a null listener and be dropped.
	 */
	public AMAdsFlowController(AMInitParams initParams, AMAdsFlowControllerListener adsFlowControllerListener) {
		initialize(initParams);
		this.adsFlowControllerListener = adsFlowControllerListener;
	}
	
	private void initialize(AMInitParams params) {
		// The target view must contain a view with id ad_video_frame; its Context is used for
		// every view this controller creates and for error reports.
		mAdVideoFrame = params.getTargetUIView().findViewById(R.id.ad_video_frame);
		mContext = mAdVideoFrame.getContext();
		
		// The logger view is created first so that the onEventLogger call below has a view to
		// print the INIT entry to.
		allocEventLogger();
		
		onEventLogger("INIT AMSDK");
		
		/// Clean old views from Video Frame before adding the AMVideoAdDisplayView ///
		AMViewMAnager.removeAllViewsFromContainer(mAdVideoFrame);
		// The new view is stored in mAdDisplayView and added to the emptied frame in the same
		// statement.
		AMViewMAnager.addViewToContainer(mAdDisplayView = createVideoAdDisplayView(), mAdVideoFrame, false);
		
		// This controller is passed as the plugin listener, so plugin messages come back through
		// onHdkPluginEventReceived; player errors become ad errors and playback time is forwarded
		// to the plugin.
		mAdDisplayView.init(params, new AMVideoAdDisplayViewListener() {
			
			@Override
			public void onPlayerErrorNotification(int event) {
				onAdError("MediaPlayer Error: " + event);
			}
			
			@Override
			public void onUpdateVideoAdTime(float time, float duration) {
				mHdkPluginApi.updateVideoAdTime(time, duration);
			}
		}, this);
		// Taken from the display view after init; every plugin-bound call in this class goes
		// through this reference.
		mHdkPluginApi = mAdDisplayView.getHdkPluginApi();
		
		try {
			// Diagnostic only: the cast or the logging may throw, and the catch keeps that from
			// failing construction.
			AMLog.printViewGroupChildrenAmount(LOG_TAG, (ViewGroup) params.getTargetUIView(), "Ads Container");
		} catch (Exception e) { AMLog.e(LOG_TAG, "", e); }
	} /// End of method "initialize(AMInitParams)"
	
	private AMVideoAdDisplayView createVideoAdDisplayView() {
		AMVideoAdDisplayView retVal = new AMVideoAdDisplayView(mContext);
		// Fills the frame and is centred in it, with the fixed id ad_display_view.
		RelativeLayout.LayoutParams retValParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		
		retVal.setId(R.id.ad_display_view);
		
		retValParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
		retVal.setLayoutParams(retValParams);
		
		return retVal;
	} /// End of method "createVideoAdDisplayView"
	
	/**
	 * Unlike initialize, this reuses the existing display view and frame: playback is stopped
	 * first, then the new params go to the plugin.
	 */
	public void reset(AMInitParams params) {
		onEventLogger("RESET AMSDK");
		
		stopAd();
		
		mHdkPluginApi.reset(params);
		
		try {
			AMLog.printViewGroupChildrenAmount(LOG_TAG, (ViewGroup) params.getTargetUIView(), "Ads Container");
		} catch (Exception e) { AMLog.e(LOG_TAG, "", e); }
	} /// End of method "reset"
	
	/**
	 * Every named event cancels the running watchdog here; only pause request, linear ad start,
	 * linear ad stop and ad hide start a new one. If no further named event arrives within 3 s,
	 * eventTimeoutReached resumes the host and ends the session.
	 */
	private void startEventTimer() {
		stopEventTimer();
		
		AMEventType evt = AMEventType.getIntValue(mEntityHdkPluginMsg.getName());
		switch (evt) {
		case EVT_PAUSE_REQUEST:
		case EVT_LINEAR_AD_START:
		case EVT_LINEAR_AD_STOP:
		case EVT_AD_HIDE:
			// 3 × 1000 = 3000 ms in total with 1000 ms ticks; the ticks do nothing, only onFinish
			// acts.
			mEventTimer = new CountDownTimer(EVENT_TIMEOUT * 1000, 1 * 1000) {
				@Override
				public void onTick(long millisUntilFinished) {}
				
				@Override
				public void onFinish() {
					eventTimeoutReached();
				}
			}.start();
			AMLog.d(LOG_TAG, "START timer for " + mEntityHdkPluginMsg.getName() + " event");
			break;
		default:
			break;
		}
	} /// End of method "startEventTimer"
	
	private void stopEventTimer() {
		if (mEventTimer != null) {
			mEventTimer.cancel();
			AMLog.d(LOG_TAG, "STOP timer for event");
		}
		// cancel() keeps onFinish from firing; the field is then cleared so the next start begins
		// fresh.
		mEventTimer = null;
	} /// End of method "stopEventTimer"
	
	/**
	 * The host is told to resume content first and then that the session ended; the stalled
	 * event's name goes out in an error report.
	 */
	private void eventTimeoutReached() {
		callAdsFlowControllerListener(AMEventType.EVT_RESUME_REQUEST);
		callAdsFlowControllerListener(AMEventType.EVT_SESSION_END);
		
		new AMReportError(mContext).sendLogErrorReport("######### Event " + mEntityHdkPluginMsg.getName() +
				" Timeout! #########");
	} /// End of method "eventTimeoutReached"
	
	////////////// Start Api Methods //////////////
	
	public void startAdBreak(float time) {
		// Ad-break, content-time, content-state and frame calls go to mHdkPluginApi, while volume,
		// pause, resume, stop and the time queries go to mAdDisplayView.
		mHdkPluginApi.startAdBreak(time);
	}
	
	public void stopAdBreak() {
		mHdkPluginApi.stopAdBreak();
	}
	
	public void setAdVolume(float volumeLevel) {
		mAdDisplayView.setAdVolume(volumeLevel);
	}
	
	public void pauseAd() {
		mAdDisplayView.pauseAd();
	}
	
	public void resumeAd() {
		mAdDisplayView.resumeAd();
	}
	
	public void stopAd() {
		mAdDisplayView.stopAd();
	}
	
	public float getAdCurrentTime() {
		return mAdDisplayView.getAdCurrentTime();
	}
	
	public float getAdDuration() {
		return mAdDisplayView.getAdDuration();
	}
	
	/**
	 * Afterwards mContext and mAdVideoFrame are null, so this controller is not meant to be
	 * reused. The watchdogs are stopped, so none fires after the teardown.
	 */
	public void destroy() {
		stopEventTimer();
		stopTimerUtilAdErrorCallbackReceived();
		if (mAdDisplayView != null) {
			mAdDisplayView.destroy();
		}
		
		// Empties the host frame before its reference is dropped, so the display view no longer
		// sits in the host's layout.
		AMViewMAnager.removeAllViewsFromContainer(mAdVideoFrame);
		
		mAdVideoFrame = null;
		mContext = null;
	}
	
	public void updateVideoContentTime(float contentPosition) {
		mHdkPluginApi.updateVideoContentTime(contentPosition);
	}
	
	public void updateVideoContentState(String state) {
		mHdkPluginApi.updateVideoContentState(state);
	}
	
	public void updateDisplayFrame(Rect frame) {
		mHdkPluginApi.updateDisplayFrame(frame);
	}
	
	////////////// End Api Methods //////////////
	
	////////////// Start AMHdkPluginListener Methods //////////////
	
	/**
	 * Dispatch the HDK events
	 */
	@Override
	public void onHdkPluginEventReceived(String hdkPluginEvent) {
		// Set by any branch or by the catch that needs the failure path; the finally block turns a
		// non-null value into one onAdError call.
		String adErrorDesc = null;
		
		try {
			// Input that AMFormatter.isStringEmpty rejects is ignored entirely: no timer change,
			// no logging, no error.
			if (!AMFormatter.isStringEmpty(hdkPluginEvent)) {
				// Any non-empty message counts as the plugin's answer to a reported ad error, so
				// the 2 s ad-error watchdog is cancelled before the message is parsed.
				stopTimerUtilAdErrorCallbackReceived();
				
				// If parsing throws, the catch below reports the raw message as an ad error.
				mEntityHdkPluginMsg = new AMEntityHdkPluginMsg(hdkPluginEvent);
				if (mEntityHdkPluginMsg.getName() != null) {
					// Runs before the dispatch, so the previous event watchdog is cancelled
					// whether or not this event is handled.
					startEventTimer();
					
					// Names are compared case-insensitively against each enum's string form, and
					// the first matching branch wins.
					if (mEntityHdkPluginMsg.getName().
							equalsIgnoreCase(AMEventType.
									getStringValue(AMEventType.EVT_INIT_COMPLETE))/*EVT_INIT_COMPLETE*/) {
						AMHdkPluginParam param = mEntityHdkPluginMsg.getParamForName("success");
						if (param != null && param.getName().equalsIgnoreCase("success") && param.getValue().equalsIgnoreCase("true")) {
							// Only a "success" param equal to "true" in any case counts as
							// success. Anything else, a missing param too, reports failure and
							// sends the param as an error report.
							callAdsFlowControllerListener(true);
						}
						else {
							callAdsFlowControllerListener(false);
							new AMReportError(mContext).sendLogErrorReport((param != null) ? param.getName() + ": " + param.getValue() : "success: NOT received");
						}
					}
					else if (mEntityHdkPluginMsg.getName().
							equalsIgnoreCase(AMEventType.
									getStringValue(AMEventType.EVT_PAUSE_REQUEST))/*EVT_PAUSE_REQUEST*/) {
						callAdsFlowControllerListener(AMEventType.EVT_PAUSE_REQUEST);
						isPauseRequest = true;
					}
					else if (mEntityHdkPluginMsg.getName().
							equalsIgnoreCase(AMEventType.
									getStringValue(AMEventType.EVT_RESUME_REQUEST))/*EVT_RESUME_REQUEST*/) {
						callAdsFlowControllerListener(AMEventType.EVT_RESUME_REQUEST);
						isPauseRequest = false;
					}
					else if (mEntityHdkPluginMsg.getName().
							equalsIgnoreCase(AMEventType.
									getStringValue(AMEventType.EVT_AD_SHOW))/*EVT_AD_SHOW*/) {
						AMHdkPluginParam param = mEntityHdkPluginMsg.getParamForName("bannerURL");
						String bannerUrl = (param != null) ? param.getValue() : null;
						
						param = mEntityHdkPluginMsg.getParamForName("adType");
						String adType = (param != null) ? param.getValue() : null;
						
						// An empty or missing bannerURL is reported as an ad error instead of
						// being played; adType may still be null when the listener gets
						// EVT_AD_SHOW.
						if (!AMFormatter.isStringEmpty(bannerUrl)) {
							// Any ad already playing is stopped before the new URL is played.
							mAdDisplayView.stopAd();
							mAdDisplayView.playAd(bannerUrl);
							callAdsFlowControllerListener(AMEventType.EVT_AD_SHOW, adType);
						}
						else {
							// bannerUrl is null or empty here, so the message ends in "null" or in
							// nothing.
							adErrorDesc = "This Video NOT Exists: " + bannerUrl;
						}
					}
					else if (mEntityHdkPluginMsg.getName().
							equalsIgnoreCase(AMEventType.
									getStringValue(AMEventType.EVT_AD_HIDE))/*EVT_AD_HIDE*/) {
						mAdDisplayView.stopAd();
						
						AMHdkPluginParam param = mEntityHdkPluginMsg.getParamForName("adType");
						String adType = null;
						if (param != null) {
							adType = param.getValue();
						}
						
						callAdsFlowControllerListener(AMEventType.EVT_AD_HIDE, adType);
					}
					else if (mEntityHdkPluginMsg.getName().
							equalsIgnoreCase(AMEventType.
									getStringValue(AMEventType.EVT_AD_CLICK))/*EVT_AD_CLICK*/) {
						AMHdkPluginParam param = mEntityHdkPluginMsg.getParamForName("targetURL");
						if (param != null) {
							String targetUrl = param.getValue();
							// The URL opens in an outside browser before the host hears of the
							// click; a missing targetURL only logs and sends no click event.
							AMNetworkUtil.openUrlInExternalBrowser(mContext, targetUrl);
							callAdsFlowControllerListener(AMEventType.EVT_AD_CLICK);
						}
						else {
							AMLog.d(LOG_TAG, "### Click Target Url NOT received... ###");
						}
					}
					else if (mEntityHdkPluginMsg.getName().
							equalsIgnoreCase(AMEventType.
									getStringValue(AMEventType.EVT_LINEAR_AD_START))/*EVT_LINEAR_AD_START*/) {
						callAdsFlowControllerListener(AMEventType.EVT_LINEAR_AD_START);
					}
					else if (mEntityHdkPluginMsg.getName().
							equalsIgnoreCase(AMEventType.
									getStringValue(AMEventType.EVT_LINEAR_AD_PAUSE))/*EVT_LINEAR_AD_PAUSE*/) {
						// The player is paused here before the host is notified; linear ad start
						// and stop, in contrast, only notify.
						mAdDisplayView.pauseAd();
						callAdsFlowControllerListener(AMEventType.EVT_LINEAR_AD_PAUSE);
					}
					else if (mEntityHdkPluginMsg.getName().
							equalsIgnoreCase(AMEventType.
									getStringValue(AMEventType.EVT_LINEAR_AD_RESUME))/*EVT_LINEAR_AD_RESUME*/) {
						mAdDisplayView.resumeAd();
						callAdsFlowControllerListener(AMEventType.EVT_LINEAR_AD_RESUME);
					}
					else if (mEntityHdkPluginMsg.getName().
							equalsIgnoreCase(AMEventType.
									getStringValue(AMEventType.EVT_LINEAR_AD_STOP))/*EVT_LINEAR_AD_STOP*/) {
						callAdsFlowControllerListener(AMEventType.EVT_LINEAR_AD_STOP);
					}
					else if (mEntityHdkPluginMsg.getName().
							equalsIgnoreCase(AMEventType.
									getStringValue(AMEventType.EVT_SESSION_END))/*EVT_SESSION_END*/) {
						callAdsFlowControllerListener(AMEventType.EVT_SESSION_END);
					}
					else if (mEntityHdkPluginMsg.getName().
							equalsIgnoreCase(AMEventType.
									getStringValue(AMEventType.EVT_AD_MISSED))/*EVT_AD_MISSED*/) {
						callAdsFlowControllerListener(AMEventType.EVT_AD_MISSED);
					}
					else if (mEntityHdkPluginMsg.getName().
							equalsIgnoreCase(AMEventType.
									getStringValue(AMEventType.EVT_ERROR))/*EVT_ERROR*/) {
						// A plugin error reaches the host as a session end, not as an ad error, so
						// no ad-error watchdog starts.
						callAdsFlowControllerListener(AMEventType.EVT_SESSION_END);
					}
					else if (mEntityHdkPluginMsg.getName().
							equalsIgnoreCase(EVT_ON_LOGGER)) {
						// Turns the logger on for the whole process through the shared flag; no
						// code in this class sets it back to false, and the onEventLogger call
						// below shows the view at once.
						AMGlobalVars.sharedInstance().setIsLoggerViewOn(true);
					}
					else if (mEntityHdkPluginMsg.getName().
							equalsIgnoreCase(EVT_ON_TRACEROUTE)) {
						// Do Nothing
					}
					else {
						// Unknown names are still printed to the logger below, then reported back
						// to the plugin as an ad error.
						adErrorDesc = "HDK Event NOT Handled: " + hdkPluginEvent;
					}
					
					// Runs for every named event, handled or not, after its branch, and applies
					// the current logger flag by showing or hiding the view.
					onEventLogger(mEntityHdkPluginMsg.getName());
				}
				else {
					// A message parsed without a name is treated as an error; the event watchdog
					// is left as it was, because startEventTimer is not reached.
					adErrorDesc = "===== entityHdkPluginMsg empty value =====";
				}
			}
		} catch (Exception e) {
			// Any exception from parsing or from a branch, including one thrown by the listener,
			// lands here with the raw message and the exception text.
			adErrorDesc = "EXCEPTION in onHdkPluginEventReceived: " + hdkPluginEvent + "\n" + e.getMessage();
		} finally {
			if (adErrorDesc != null) {
				onAdError(adErrorDesc);
			}
		}
	} /// End of method "onHdkPluginEventReceived"
	
	/**
	 * Tells the plugin about the error and starts the 2 s watchdog: if no further non-empty
	 * message arrives in that time, reachedTimeoutAdErrorCallback ends the session. A host paused
	 * for an ad has playback stopped and is resumed at once instead of waiting.
	 */
	private void onAdError(String errorDesc) {
		mHdkPluginApi.adError(errorDesc);
		startTimerUtilAdErrorCallbackReceived();
		
		if (isPauseRequest) {
			mAdDisplayView.stopAd();
			callAdsFlowControllerListener(AMEventType.EVT_RESUME_REQUEST);
			isPauseRequest = false;
		}
		
		new AMReportError(mContext).sendLogErrorReport(errorDesc);
	} /// End of method "onAdError"
	
	/**
	 * Change visibility and print event log to the AMLoggerView
	 */
	private void onEventLogger(String event) {
		// The shared flag is read on every logged event, so a change made elsewhere takes effect
		// on the next one.
		if (AMGlobalVars.sharedInstance().getIsLoggerViewOn()) {
			showEventLogger();
		}
		else {
			hideEventLogger();
		}
		
		if (mLoggerView != null && event != null) {
			mLoggerView.printEventLog(event);
		}
	} /// End of method "onEventLogger"
	
	private void allocEventLogger() {
		if (mLoggerView == null) {
			mLoggerView = new AMLoggerView(mContext);
		}
	} /// End of method "allocEventLogger"
	
	private void showEventLogger() {
		if (mLoggerView != null) {
			mLoggerView.setVisibility(View.VISIBLE);
			
			// Prefers the frame's parent as container and keeps the frame itself when there is no
			// parent; the cast to ViewGroup sits inside the try, so a parent of another type is
			// logged and the frame is used.
			ViewGroup vg = mAdVideoFrame;
			try {
				if (mAdVideoFrame.getParent() != null) {
					vg = (ViewGroup) mAdVideoFrame.getParent();
				}
			} catch (Exception e) { AMLog.e(LOG_TAG, "", e); }
			// Called on every logged event while the flag is on, so AMViewMAnager receives the
			// same logger view again each time.
			AMViewMAnager.addViewToContainer(mLoggerView, vg, true);
		}
	} /// End of method "showEventLogger"
	
	private void removeEventLogger() {
		if (mLoggerView != null) {
			hideEventLogger();
			AMViewMAnager.removeViewFromContainer(mLoggerView, mAdVideoFrame);
		}
		mLoggerView = null;
	} /// End of method "removeEventLogger"
	
	private void hideEventLogger() {
		if (mLoggerView != null) {
			mLoggerView.setVisibility(View.GONE);
		}
	} /// End of method "hideEventLogger"
	
	/**
	 * Start timer to check if AdErrorCallback received
	 */
	private void startTimerUtilAdErrorCallbackReceived() {
		// Restarting cancels any earlier watchdog, so repeated errors extend the wait instead of
		// stacking timers.
		stopTimerUtilAdErrorCallbackReceived();
		// 2 × 1000 = 2000 ms with 1000 ms ticks that do nothing; only onFinish acts.
		adErrorCallbackTimer = new CountDownTimer(AD_ERROR_CALLBACK_TIMEOUT * 1000, 1 * 1000) {
			@Override
			public void onTick(long millisUntilFinished) {}
			
			@Override
			public void onFinish() {
				reachedTimeoutAdErrorCallback();
			}
		}.start();
	} /// End of method "startTimerUtilAdErrorCallbackReceived"
	
	/**
	 * Stop the AdErrorCallback timer
	 */
	private void stopTimerUtilAdErrorCallbackReceived() {
		if (adErrorCallbackTimer != null) {
			adErrorCallbackTimer.cancel();
		}
		adErrorCallbackTimer = null;
	} /// End of method "stopTimerUtilAdErrorCallbackReceived"
	
	/**
	 * In case timer for AdErrorCallback reached timeout
	 */
	private void reachedTimeoutAdErrorCallback() {
		// Clears the finished timer's reference, then ends the session because the plugin sent no
		// further message after the reported error.
		stopTimerUtilAdErrorCallbackReceived();
		
		callAdsFlowControllerListener(AMEventType.EVT_SESSION_END);
	} /// End of method "reachedTimeoutAdErrorCallback"
	
	@Override
	public void onHdkPluginError(WebView view, int errorCode, String description, String failingUrl) {
		// WebView load errors are only reported; they do not reach the host listener or start a
		// watchdog.
		new AMReportError(mContext).sendLogErrorReport(description);
	}
	
	////////////// End AMHdkPluginListener Methods //////////////
	
	private void callAdsFlowControllerListener(AMEventType event, Object data) {
		// With a null listener every event and init result is dropped without notice.
		if (adsFlowControllerListener != null) {
			adsFlowControllerListener.onAdPlayerEvent(event, data);
		}
	}
	
	private void callAdsFlowControllerListener(AMEventType event) {
		callAdsFlowControllerListener(event, null);
	}
	
	/**
	 * The boolean overload carries the init-complete outcome rather than an event.
	 */
	private void callAdsFlowControllerListener(boolean isSuccess) {
		if (adsFlowControllerListener != null) {
			adsFlowControllerListener.onHdkPluginInitComplete(isSuccess);
		}
	}
}
