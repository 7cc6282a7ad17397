package net.ixvino.amsdk.impl.mediaplayer;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaDataSource;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.Log;

import java.io.FileDescriptor;
import java.io.IOException;
import java.util.Map;

/**
 * Wraps MediaPlayer and all its listeners and tracks the MediaPlayer state.
 * The state is checked before state-dependent method invocations to prevent errors,
 * and every state change is logged for debugging.
 */

public class AMMediaPlayer  extends MediaPlayer
        implements
            MediaPlayer.OnBufferingUpdateListener,
            MediaPlayer.OnCompletionListener,
            MediaPlayer.OnPreparedListener,
            MediaPlayer.OnErrorListener,
            MediaPlayer.OnSeekCompleteListener,
            MediaPlayer.OnInfoListener {

    private static final String LOG_TAG = "ArtiPlayerHDK:: " + AMMediaPlayer.class.getSimpleName();
    
    public static final int MP_STATE_IDLE           = 0;
    public static final int MP_STATE_INITIALIZED    = 1;
    public static final int MP_STATE_PREPARING      = 2;
    public static final int MP_STATE_PREPARED       = 3;
    public static final int MP_STATE_STARTED        = 4;
    public static final int MP_STATE_PAUSED         = 5;
    public static final int MP_STATE_STOPPED        = 6;
    public static final int MP_STATE_COMPLETED      = 7;
    public static final int MP_STATE_ERROR          = 8;
    public static final int MP_STATE_END            = 9;

    /**
     * Prefixed to state log lines so that several players can be told apart. It is empty with the
     * no-argument constructor.
     */
    private String mOwnerTag = "";

    /**
     * The last state recorded by this wrapper, not read back from the platform player. It changes
     * only through the overrides and callbacks below.
     */
    private int mState;

    public int getState() { return mState; }

    /**
     * Accepts any int without checking, and logs every change with the owner tag.
     */
    public void setState(int newState) {
        mState = newState;
        Log.d(LOG_TAG, mOwnerTag + ": MediaPlayer state: " + getStateStr());
    }

    private MediaPlayer.OnBufferingUpdateListener  bufferingUpdateListener;
    private MediaPlayer.OnCompletionListener       completionListener;
    private MediaPlayer.OnPreparedListener         preparedListener;
    private MediaPlayer.OnErrorListener            errorListener;
    private MediaPlayer.OnSeekCompleteListener     seekCompleteListener;
    private MediaPlayer.OnInfoListener             infoListener;

    public AMMediaPlayer() {
        init("");
    }

    public AMMediaPlayer(String ownerTag) {
        init(ownerTag);
    }

    private void init(String ownerTag) {
        mOwnerTag = ownerTag;
        setState(MP_STATE_IDLE);
        // Registers this class for every callback, so the state follows the player even when the
        // caller sets no listener.
        cleanListeners();
    }

    /**
     * Calls guarded by this are skipped, or return a default, while the state is IDLE, PREPARING,
     * ERROR or END.
     */
    public boolean hasValidState() {
        return (mState != MP_STATE_IDLE &&
                mState != MP_STATE_PREPARING &&
                mState != MP_STATE_ERROR &&
                mState != MP_STATE_END);
    }

    // MediaPlayer override methods

    @Override
    public void setDataSource(String path)
            throws IOException, IllegalArgumentException, SecurityException, IllegalStateException {
        super.setDataSource(path);
        // Reached only when the platform call returns, so a throwing setDataSource keeps the
        // previous state. The same holds for every overload below.
        setState(AMMediaPlayer.MP_STATE_INITIALIZED);
    }

    @Override
    public void setDataSource(AssetFileDescriptor afd)
            throws IOException, IllegalArgumentException, IllegalStateException {
        super.setDataSource(afd);
        setState(AMMediaPlayer.MP_STATE_INITIALIZED);
    }

    @Override
    public void setDataSource(MediaDataSource dataSource)
            throws IllegalArgumentException, IllegalStateException {
        super.setDataSource(dataSource);
        setState(AMMediaPlayer.MP_STATE_INITIALIZED);
    }

    @Override
    public void setDataSource(Context context, Uri uri)
            throws IOException, IllegalArgumentException, SecurityException, IllegalStateException {
        super.setDataSource(context, uri);
        setState(AMMediaPlayer.MP_STATE_INITIALIZED);
    }

    @Override
    public void setDataSource(Context context, Uri uri, Map<String, String> headers)
            throws IOException, IllegalArgumentException, SecurityException, IllegalStateException {
        super.setDataSource(context, uri, headers);
        setState(AMMediaPlayer.MP_STATE_INITIALIZED);
    }

    @Override
    public void setDataSource(FileDescriptor fd, long offset, long length)
            throws IOException, IllegalArgumentException, IllegalStateException {
        super.setDataSource(fd, offset, length);
        setState(AMMediaPlayer.MP_STATE_INITIALIZED);
    }

    @Override
    public void setDataSource(FileDescriptor fd)
            throws IOException, IllegalArgumentException, IllegalStateException {
        super.setDataSource(fd);
        setState(AMMediaPlayer.MP_STATE_INITIALIZED);
    }

    @Override
    public boolean isPlaying() {
        // Returns false when the state is not valid or the platform call throws.
        boolean isPlaying = false;
        if (hasValidState())
        {
            try {
                isPlaying = super.isPlaying();
            } catch (Exception e) {
                Log.e(LOG_TAG, "", e);
            }
        }
        return isPlaying;
    }

    @Override
    public int getCurrentPosition() {
        // Returns 0 when the state is not valid or the platform call throws.
        int currPosition = 0;
        if (hasValidState()) {
            try
            {
                currPosition = super.getCurrentPosition();
            } catch (Exception e) {
                Log.e(LOG_TAG, "", e);
            }
        }
        return currPosition;
    }

    @Override
    public void prepare() throws IOException, IllegalStateException {
        // Leaves the state unchanged. Only prepareAsync records PREPARING, and PREPARED is
        // recorded in onPrepared.
        super.prepare();
    }

    @Override
    public void prepareAsync() throws IllegalStateException {
        // We set the state before the new state actually happens because we are using the Async mode
        setState(AMMediaPlayer.MP_STATE_PREPARING);
        super.prepareAsync();
    }

    @Override
    public void start() throws IllegalStateException {
        // From a state that is not valid, or from INITIALIZED or STOPPED, which need a prepare
        // first, the call does nothing. Otherwise the state is recorded before super.start(). The
        // same pattern applies to pause and stop, which skip only the states that are not valid.
        if (hasValidState() && mState != MP_STATE_INITIALIZED && mState != MP_STATE_STOPPED) {
            setState(AMMediaPlayer.MP_STATE_STARTED);
            super.start();
        }
    }

    @Override
    public void pause() throws IllegalStateException {
        if (hasValidState()) {
            setState(AMMediaPlayer.MP_STATE_PAUSED);
            super.pause();
        }
    }
    
    @Override
    public void stop() throws IllegalStateException {
        if (hasValidState()) {
            setState(AMMediaPlayer.MP_STATE_STOPPED);
            super.stop();
        }
    }
    
    @Override
    public void reset() {
        // IDLE is recorded first, so the guarded calls stop reaching the platform player from this
        // point on.
        setState(AMMediaPlayer.MP_STATE_IDLE);
        super.reset();
    }

    @Override
    public void release() {
        // END is recorded first, so the guarded calls are skipped from here on. Listeners are
        // cleared before the platform player is released.
        setState(AMMediaPlayer.MP_STATE_END);
        cleanListeners();
        super.release();
    }

    /**
     * Each setter called with null still registers this class with the platform player. Those
     * callbacks keep arriving here but are no longer forwarded.
     */
    public void cleanListeners() {
        setOnBufferingUpdateListener(null);
        setOnCompletionListener(null);
        setOnPreparedListener(null);
        setOnErrorListener(null);
        setOnSeekCompleteListener(null);
        setOnInfoListener(null);
    }

    // Listener setters

    @Override
    public void setOnBufferingUpdateListener(MediaPlayer.OnBufferingUpdateListener listener) {
        // Keeps the caller's listener. The platform callback is routed through onBufferingUpdate,
        // which forwards it unchanged.
        bufferingUpdateListener = listener;
        // Set this class as the listener for the wrapped MediaPlayer
        super.setOnBufferingUpdateListener(this);
    }

    @Override
    public void setOnCompletionListener(MediaPlayer.OnCompletionListener listener) {
        // Set this class as the listener for the wrapped MediaPlayer
        super.setOnCompletionListener(this);
        completionListener = listener;
    }

    @Override
    public void setOnErrorListener(MediaPlayer.OnErrorListener listener) {
        // Set this class as the listener for the wrapped MediaPlayer
        super.setOnErrorListener(this);
        errorListener = listener;
    }

    @Override
    public void setOnPreparedListener(MediaPlayer.OnPreparedListener listener) {
        // Set this class as the listener for the wrapped MediaPlayer
        super.setOnPreparedListener(this);
        preparedListener = listener;
    }

    @Override
    public void setOnSeekCompleteListener(MediaPlayer.OnSeekCompleteListener listener) {
        // Set this class as the listener for the wrapped MediaPlayer
        super.setOnSeekCompleteListener(this);
        seekCompleteListener = listener;
    }

    @Override
    public void setOnInfoListener(MediaPlayer.OnInfoListener listener) {
        super.setOnInfoListener(this);
        infoListener = listener;
    }

    // Implementation of the listeners that were set by this class.
    // State updates are done here before calling the internal listeners.
    
    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        if (bufferingUpdateListener != null) {
            bufferingUpdateListener.onBufferingUpdate(mp, percent);
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // Recorded before forwarding, so the caller's listener already sees COMPLETED. After an
        // unhandled error the player stays in ERROR.
        if (mState != MP_STATE_ERROR) {
            setState(AMMediaPlayer.MP_STATE_COMPLETED);
        }
        if (completionListener != null) {
            completionListener.onCompletion(mp);
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // Recorded before forwarding, so the caller's listener can call start(), which needs a
        // valid state.
        setState(AMMediaPlayer.MP_STATE_PREPARED);
        if (preparedListener != null) {
            preparedListener.onPrepared(mp);
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        // Logs the state the error happened in before it is overwritten with ERROR.
        Log.e(LOG_TAG, String.format("*** State: " + getStateStr() + " Error: what=%d, extra=%d", what, extra) + " ***");
        setState(AMMediaPlayer.MP_STATE_ERROR);
        boolean handled = false;
        if (errorListener != null) {
            handled = errorListener.onError(mp, what, extra);
        }
        // The caller's answer is passed on. Only an error left unhandled makes MediaPlayer call
        // onCompletion, which keeps the state ERROR.
        return handled;
    }

    @Override
    public void onSeekComplete(MediaPlayer mp) {
        if (seekCompleteListener != null) {
            seekCompleteListener.onSeekComplete(mp);
        }
    }
    
    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        Log.i(LOG_TAG, String.format("*** Info: what=%d, extra=%d", what, extra) + " ***");

        switch (what) {
            case MediaPlayer.MEDIA_INFO_UNKNOWN: {
                Log.i(LOG_TAG, "MEDIA_INFO_UNKNOWN");
                break;
            }

            case MediaPlayer.MEDIA_INFO_BUFFERING_START: {
                Log.i(LOG_TAG, "MEDIA_INFO_BUFFERING_START");
                break;
            }
            case MediaPlayer.MEDIA_INFO_BUFFERING_END: {
                Log.i(LOG_TAG, "MEDIA_INFO_BUFFERING_END");
                break;
            }
            
            case MediaPlayer.MEDIA_INFO_BAD_INTERLEAVING: {
                Log.i(LOG_TAG, "MEDIA_INFO_BAD_INTERLEAVING");
                break;
            }

            case MediaPlayer.MEDIA_INFO_NOT_SEEKABLE: {
                Log.i(LOG_TAG, "MEDIA_INFO_NOT_SEEKABLE");
                break;
            }

            case MediaPlayer.MEDIA_INFO_METADATA_UPDATE: {
                Log.i(LOG_TAG, "MEDIA_INFO_METADATA_UPDATE");
                break;
            }

            case MediaPlayer.MEDIA_INFO_VIDEO_TRACK_LAGGING: {
                Log.i(LOG_TAG, "MEDIA_INFO_VIDEO_TRACK_LAGGING");
                break;
            }

            // Codes without a case here are logged as errors but still forwarded to the caller's
            // listener.
            default: { // unexpected info message
                Log.e(LOG_TAG, "Unexpected info: " + what);
                break;
            }
        }

        if (infoListener != null) {
            infoListener.onInfo(mp, what, extra);
        }
        return false;
    }

    // Utils

    public String getStateStr() {
        // Any value outside the ten known states maps to "unknown".
        String res = "unknown";
        switch (mState) {
            case MP_STATE_IDLE: {
                res = "MP_STATE_IDLE";
                break;
            }
            case MP_STATE_INITIALIZED: {
                res = "MP_STATE_INITIALIZED";
                break;
            }
            case MP_STATE_PREPARING: {
                res = "MP_STATE_PREPARING";
                break;
            }
            case MP_STATE_PREPARED: {
                res = "MP_STATE_PREPARED";
                break;
            }
            case MP_STATE_STARTED: {
                res = "MP_STATE_STARTED";
                break;
            }
            case MP_STATE_PAUSED: {
                res = "MP_STATE_PAUSED";
                break;
            }
            case MP_STATE_STOPPED: {
                res = "MP_STATE_STOPPED";
                break;
            }
            case MP_STATE_COMPLETED: {
                res = "MP_STATE_COMPLETED";
                break;
            }
            case MP_STATE_ERROR: {
                res = "MP_STATE_ERROR";
                break;
            }
            case MP_STATE_END: {
                res = "MP_STATE_END";
                break;
            }
            default: {
                res = "unknown";
                break;
            }
        }
        return res;
    }
    
}
