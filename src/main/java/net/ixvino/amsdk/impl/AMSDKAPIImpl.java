package net.ixvino.amsdk.impl;

import android.graphics.Rect;
import android.location.Location;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

import net.ixvino.amsdk.api.AMContentState;
import net.ixvino.amsdk.api.AMEventListener;
import net.ixvino.amsdk.api.AMEventType;
import net.ixvino.amsdk.api.AMInitParams;
import net.ixvino.amsdk.api.AMSDKAPI;
import net.ixvino.amsdk.impl.controllers.AMAdsFlowController;
import net.ixvino.amsdk.impl.controllers.AMAdsFlowControllerListener;
import net.ixvino.amsdk.impl.system.report.AMReportError;
import net.ixvino.amsdk.impl.system.report.AMReportException;
import net.ixvino.amsdk.impl.utils.AMFormatter;
import net.ixvino.amsdk.impl.utils.AMLocationManager;
import net.ixvino.amsdk.impl.utils.AMLog;

public class AMSDKAPIImpl implements AMSDKAPI {
  private static final String LOG_TAG = "HDK:: " + AMSDKAPIImpl.class.getSimpleName(); // logger tag

  /**
   * In seconds. The timer below runs for 7 * 1000L = 7000 ms.
   */
  public static final int INITIALIZATION_TIMEOUT = 7; // time out duration for initialization (seconds)

  private CountDownTimer mInitializationTimer; // count down timer for initialization
  private AMAdsFlowController mAdsFlowController; // controller for ads flow
  private AMInitParams mInitParams; // init params
  private Map<AMEventType, AMEventListener> regsiteredEventMap = new HashMap<>(); // registered event map
  private boolean mIsAlive = false;  // is hdk plugin initialized
  private int mInitCount = 0; // inits so far, so a teardown posted before a later init can tell

  /**
   * 초기화 타이머 시작
   */
  private void startInitializationTimer() {
    // Cancels any earlier countdown, so a repeated init cannot fire a stale timeout.
    stopInitializationTimer();
    mInitializationTimer = new CountDownTimer(INITIALIZATION_TIMEOUT * 1000L, 1000L) {
      @Override
      public void onTick(long leftTime) {
        // DO NOTHING
      }
    
      @Override
      public void onFinish() {
        // Reached only if nothing stopped the timer within 7 seconds. Initialization is then
        // treated as failed.
        initializationTimeoutReached();
      }
    }.start();
  }

  /**
   * 초기화 타이머 중지
   */
  private void stopInitializationTimer() {
    if (mInitializationTimer != null) {
      mInitializationTimer.cancel();
    }
    mInitializationTimer = null;
  }

  /**
   * 초기화 타임아웃 도달시 처리
   */
  private void initializationTimeoutReached() {
    new AMReportError(mInitParams.getTargetUIView().getContext()).sendLogErrorReport("######### AMSDK Initialization Timeout! #########");
    hdkPluginInitComplete(false);
  }

  /**
   * mIsAlive is set before the listeners run, so handlers can already call the API. On failure,
   * EVT_SESSION_END always follows EVT_INIT_COMPLETE(false).
   */
  private void hdkPluginInitComplete(boolean isSuccess) {
    mIsAlive = isSuccess;
    stopInitializationTimer();
    callEventHandler(AMEventType.EVT_INIT_COMPLETE, isSuccess);
    if (isSuccess == false) {
      callEventHandler(AMEventType.EVT_SESSION_END, null);
    }
  }

  /**
   * 플러그인 초기화
   *
   * @param initParams 초기화 파라미터
   */
  @Override
  public void init(final AMInitParams initParams) {
    // Stops the previous ad before the parameters are replaced. It acts only if the earlier
    // session is still alive.
    stopAd();
    mInitParams = initParams;
    mInitCount++;

    // 예외 처리 등록
    AMReportException reportException = new AMReportException(mInitParams.getTargetUIView().getContext().getApplicationContext());
    reportException.sendSavedUncaughtExceptionReport(); // 저장된 예외 보고서 전송
    // Replaces the process-wide default uncaught exception handler. Reports saved earlier are sent
    // first.
    Thread.setDefaultUncaughtExceptionHandler(reportException);

    // Location is optional. Without it, lat and lon stay 0.0.
    Location userLocation = AMLocationManager.getBestLocation(mInitParams.getTargetUIView().getContext());
    if (userLocation != null) {
      mInitParams.setLat(userLocation.getLatitude());
      mInitParams.setLon(userLocation.getLongitude());
    }
    // Location and uuid are filled in before the controller receives initParams.
    mInitParams.setUuid(AMFormatter.getUUID(mInitParams.getTargetUIView().getContext()));
    // The controller is built once and reused through reset on later inits. After destroy has run
    // it is null, so the next init builds a new one.
    if (mAdsFlowController == null) {
      mAdsFlowController = new AMAdsFlowController(initParams, new AMAdsFlowControllerListener() {
        @Override
        public void onAdPlayerEvent(AMEventType evtType, Object eventData) {
          switch (evtType) {
            // Error events are only logged here. A listener registered for EVT_ERROR never
            // receives them from the controller.
            case EVT_ERROR:
              AMLog.e(LOG_TAG, AMEventType.getStringValue(AMEventType.EVT_ERROR));
              break;

            default:
              callEventHandler(evtType, eventData);
              break;
          }
        }

        @Override
        public void onHdkPluginInitComplete(boolean isSuccess) {
          hdkPluginInitComplete(isSuccess);
        }
      });
    } else {
      // 초기화한번이상 수행한 경우 리셋
      mAdsFlowController.reset(initParams);
    }
    // Started last, so the whole 7-second window follows setup. The window ends when
    // hdkPluginInitComplete or the teardown of destroy stops the timer.
    startInitializationTimer();
  }

  /**
   * 광고 로딩 시작
   *
   * @param cuepoint start position of ad
   */
  @Override
  public void startAdBreak(float cuepoint) {
    // Calls made before a successful init, after a failed one, or after destroy are silently
    // dropped.
    if (isAlive()) {
      mAdsFlowController.startAdBreak(cuepoint);
    }
  }

  /**
   * 광고 로딩 중단
   */
  @Override
  public void stopAdBreak() {
    if (isAlive()) {
      mAdsFlowController.stopAdBreak();
    }
  }

  /**
   * Ad Player의 Display Frame Update
   *
   * @param displayFrame display frame of ad
   */
  @Override
  public void updateDisplayFrame(Rect displayFrame) {
    if (isAlive()) {
      mAdsFlowController.updateDisplayFrame(displayFrame);
    }
  }

  /**
   * Update Content Video State
   *
   * @param contentState content state
   */
  @Override
  public void updateVideoState(AMContentState contentState) {
    if (isAlive()) {
      mAdsFlowController.updateVideoContentState(AMContentState.getStringValue(contentState));
    }
  }

  /**
   * Update Content Video Time
   *
   * @param contentTime content current time
   */
  @Override
  public void updateVideoTime(float contentTime) {
    if (isAlive()) {
      mAdsFlowController.updateVideoContentTime(contentTime);
    }
  }

  /**
   * Register Event listener
   *
   * @param evtType        ad event type (AMEventType)
   * @param eventListener event listener(AMEventListener)
   */
  @Override
  public void registerEvent(AMEventType evtType, AMEventListener eventListener) {
    // One listener per event type. Registering again replaces the earlier listener, and a null
    // listener disables delivery for that type.
    regsiteredEventMap.put(evtType, eventListener);
  }

  /**
   * Call Registered Event Listener
   *
   * @param adEventType ad event type
   * @param data        event data
   */
  private void callEventHandler(AMEventType adEventType, Object data) {
    // The listener runs synchronously on whichever thread raised the event.
    AMEventListener ev = regsiteredEventMap.get(adEventType);
    if (ev != null) {
      ev.onAMSDKEvent(adEventType, data);
    }
  }

  /**
   * Ad 볼륨 조절
   *
   * @param adVolume volume of ad
   */
  @Override
  public void setAdVolume(float adVolume) {
    if (isAlive() && mAdsFlowController != null) {
      mAdsFlowController.setAdVolume(adVolume);
    }
  }

  @Override
  public void pauseAd() {
    if (isAlive() && mAdsFlowController != null) {
      mAdsFlowController.pauseAd();
    }
  }

  @Override
  public void resumeAd() {
    if (isAlive() && mAdsFlowController != null) {
      mAdsFlowController.resumeAd();
    }
  }

  private void stopAd() {
    if (isAlive() && mAdsFlowController != null) {
      mAdsFlowController.stopAd();
    }
  }

  /**
   * Ad current time
   *
   * @return return current video position of ad
   */
  @Override
  public float getAdCurrentTime() {
    // Returns 0 when the plugin is not alive.
    float dCurrentTime = 0f;
    if (isAlive() && mAdsFlowController != null) {
      dCurrentTime = mAdsFlowController.getAdCurrentTime();
    }
    return dCurrentTime;
  }

  /**
   * Ad Duration
   *
   * @return return duration of ad
   */
  @Override
  public float getAdDuration() {
    float adDuraion = 0f;
    if (isAlive() && mAdsFlowController != null) {
      adDuraion = mAdsFlowController.getAdDuration();
    }
    return adDuraion;
  }

  /**
   * 플러그인 해제
   */
  @Override
  public void destroy() {
    // The teardown is posted to the main looper and runs later. Calls made right after destroy
    // returns can still reach the controller until the runnable runs, and an init made in between
    // takes the controller up again, so the teardown is then skipped.
    Handler destroyHandler = new Handler(Looper.getMainLooper());
    final int initCountAtDestroy = mInitCount;

    Runnable runnable = new Runnable() {
      @Override
      public void run() {
        if (initCountAtDestroy != mInitCount) {
          return;
        }
        AMLog.e(LOG_TAG, "HDK: Start DESTROY");
        mIsAlive = false;
        stopInitializationTimer();
        if (mAdsFlowController != null) {
          mAdsFlowController.destroy();
        }
        mAdsFlowController = null;

        AMLog.e(LOG_TAG, "HDK: End DESTROY");
      }
    };
    destroyHandler.post(runnable);
  }

  /**
   * 플러그인 초기화 여부
   *
   * @return 초기화 상태
   */
  private boolean isAlive() {
    // Logs on every call made while idle.
    if (mIsAlive == false) {
      AMLog.d(LOG_TAG, "HDK is IDLE");
    }
    return mIsAlive;
  }
}
