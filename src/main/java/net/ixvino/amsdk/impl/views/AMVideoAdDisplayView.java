/*
 * Hosts one ad session's view. init adds a full-size SurfaceView and then inflates the plugin page
 * layout over it, and playAd creates a fresh AMMediaPlayer for each ad. The surface callbacks and
 * playAd meet through mAdSurfaceHolder, so the player gets a display whichever of the two comes
 * first. While an ad runs, a main-thread runnable reports its time to the listener. stopAd cancels
 * that runnable and releases the player, and destroy also releases the page.
 */
package net.ixvino.amsdk.impl.views;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.RelativeLayout;

import net.ixvino.amsdk.R;
import net.ixvino.amsdk.api.AMInitParams;
import net.ixvino.amsdk.impl.constants.AMConstants;
import net.ixvino.amsdk.impl.hdkplugin.AMHdkPluginApi;
import net.ixvino.amsdk.impl.hdkplugin.AMHdkPluginListener;
import net.ixvino.amsdk.impl.hdkplugin.AMHdkPluginWebView;
import net.ixvino.amsdk.impl.mediaplayer.AMMediaPlayer;
import net.ixvino.amsdk.impl.utils.AMLog;

/**
 * The ad surface: the HDK plugin page of R.layout.ad_frame, and under it the picture of the ad
 * video that an AMMediaPlayer plays. Times given out are in seconds.
 */
public class AMVideoAdDisplayView extends RelativeLayout implements SurfaceHolder.Callback {
	private static final String LOG_TAG = AMConstants.LOG_TAG_PREFIX + AMVideoAdDisplayView.class.getSimpleName();

	private AMHdkPluginWebView mHdkPluginWebView;
	private SurfaceView mAdSurfaceView;
	private SurfaceHolder mAdSurfaceHolder; // set while the surface exists
	private AMMediaPlayer mAdPlayer;
	private AMVideoAdDisplayViewListener mListener;

	/**
	 * Bound to the main looper, so the time updates and the listener calls run on the UI thread.
	 */
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private final Runnable mUpdateAdTimeRunnable = new Runnable() {
		@Override
		public void run() {
			if (mListener != null) {
				mListener.onUpdateVideoAdTime(getAdCurrentTime(), getAdDuration());
			}
			// Reschedules itself, so the updates continue until stopAd removes the callbacks.
			mHandler.postDelayed(this, AMConstants.UPDATE_AD_VIDEO_TIME_DELAY);
		}
	};

	public AMVideoAdDisplayView(Context context) {
		super(context);
	}

	/**
	 * Builds the surface and the page, and starts loading the page.
	 */
	public void init(AMInitParams params, AMVideoAdDisplayViewListener listener, AMHdkPluginListener hdkPluginListener) {
		mListener = listener;

		// The surface is added before the layout is inflated, so it is the first child and the
		// page draws over the video.
		mAdSurfaceView = new SurfaceView(getContext());
		mAdSurfaceView.getHolder().addCallback(this);
		addView(mAdSurfaceView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		LayoutInflater.from(getContext()).inflate(R.layout.ad_frame, this, true);
		mHdkPluginWebView = findViewById(R.id.hdk_plugin_webview);
		mHdkPluginWebView.setAdCoverWebViewListener(hdkPluginListener);
		mHdkPluginWebView.init(params);
		mHdkPluginWebView.load();
	}

	public AMHdkPluginApi getHdkPluginApi() {
		return mHdkPluginWebView;
	}

	/**
	 * Plays the video at url once it is prepared, and from now on reports its time to the listener
	 * every UPDATE_AD_VIDEO_TIME_DELAY ms. A player error, or a url the player refuses, goes to
	 * the listener as onPlayerErrorNotification. The caller stops any ad in progress first.
	 */
	public void playAd(String url) {
		// mAdPlayer now points to the newest player. An earlier player is not stopped here, which
		// is why the caller stops it first.
		final AMMediaPlayer player = new AMMediaPlayer(LOG_TAG);
		mAdPlayer = player;
		player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				player.start();
			}
		});
		player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				notifyPlayerError(what);
				// Returning true marks the error as handled, so MediaPlayer does not go on to call
				// a completion listener.
				return true;
			}
		});
		try {
			player.setDataSource(url);
			// Without a surface yet, surfaceCreated attaches the display later from
			// mAdSurfaceHolder.
			if (mAdSurfaceHolder != null) {
				player.setDisplay(mAdSurfaceHolder);
			}
			player.prepareAsync();
			// Time reporting starts only when the whole setup succeeded. A refused url ends up in
			// the catch, and no updates are posted.
			mHandler.post(mUpdateAdTimeRunnable);
		} catch (Exception e) {
			AMLog.e(LOG_TAG, "FAILED to play: " + url, e);
			notifyPlayerError(MediaPlayer.MEDIA_ERROR_UNKNOWN);
		}
	}

	private void notifyPlayerError(int what) {
		if (mListener != null) {
			mListener.onPlayerErrorNotification(what);
		}
	}

	public void pauseAd() {
		if (mAdPlayer != null && mAdPlayer.isPlaying()) {
			mAdPlayer.pause();
		}
	}

	public void resumeAd() {
		// Only a player in the paused state resumes. One that is still preparing, stopped or in
		// error is left alone.
		if (mAdPlayer != null && mAdPlayer.getState() == AMMediaPlayer.MP_STATE_PAUSED) {
			mAdPlayer.start();
		}
	}

	public void stopAd() {
		mHandler.removeCallbacks(mUpdateAdTimeRunnable);
		if (mAdPlayer != null) {
			mAdPlayer.stop();
			mAdPlayer.release();
			// Clearing the field makes the time getters return 0, and makes pause, resume and
			// volume do nothing until the next playAd.
			mAdPlayer = null;
		}
	}

	public void setAdVolume(float level) {
		if (mAdPlayer != null) {
			mAdPlayer.setVolume(level, level);
		}
	}

	public float getAdCurrentTime() {
		// Converts milliseconds to seconds, so a position of 1000 ms gives 1.0.
		return (mAdPlayer != null) ? mAdPlayer.getCurrentPosition() / 1000f : 0f;
	}

	public float getAdDuration() {
		// The duration is requested only when hasValidState allows it, and a player in its error
		// state gives 0. For example, 15000 ms gives 15.0.
		return (mAdPlayer != null && mAdPlayer.hasValidState()) ? mAdPlayer.getDuration() / 1000f : 0f;
	}

	public void destroy() {
		stopAd();
		if (mHdkPluginWebView != null) {
			mHdkPluginWebView.release();
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		mAdSurfaceHolder = holder;
		if (mAdPlayer != null) {
			mAdPlayer.setDisplay(holder);
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// Only detaches the display; the player itself is not stopped.
		mAdSurfaceHolder = null;
		if (mAdPlayer != null) {
			mAdPlayer.setDisplay(null);
		}
	}
}
