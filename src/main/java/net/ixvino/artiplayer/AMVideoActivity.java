/*
 * Plays one video stream in a VideoView while an ad SDK may take over the screen, and drives a
 * play/pause bar, time labels and a seek bar for whichever is showing. onCreate parses init params
 * from an intent JSON extra, starts SDK init and loads the content URL. Content starts only once
 * both the media player is prepared and the SDK reports init complete, whichever comes second,
 * with mLockIsContentMustBeStarted guarding the hand-off. SDK events flip mContentInProgress and
 * mAdPlayInProgress, and those flags route button presses to the content or to the ad. Two 500 ms
 * polling threads post UI updates through mHandler, and onDestroy stops them and tears the SDK
 * down.
 */
package net.ixvino.artiplayer;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import net.ixvino.amsdk.api.AMContentState;
import net.ixvino.amsdk.api.AMEventListener;
import net.ixvino.amsdk.api.AMEventType;
import net.ixvino.amsdk.api.AMInitParams;
import net.ixvino.amsdk.api.AMSDK;
import net.ixvino.amsdk.api.AMSDKAPI;
import net.ixvino.artiplayer.utils.AMBrowserLauncher;
import net.ixvino.artiplayer.utils.AMTimeFormatter;

import org.json.JSONObject;

import proguard.annotation.Keep;
import proguard.annotation.KeepClassMembers;

/**
 * This class PLAYS the video content and creates the AMSDKAPI object used for
 * the HDK
 * Additionally, a UI relative to the given params
 * - PLAY/PAUSE buttons
 * - Display Time
 * - Progress Bar
 * - SDK Logo and corresponding link
 */
@Keep
@KeepClassMembers
public class AMVideoActivity extends Activity implements AMEventListener {
    private final static String LOG_TAG 	 = "ArtiPlayerHDK:: " +AMVideoActivity.class.getSimpleName() ;
    private VideoView mVideoView;

    private SeekBar mProgressBar 		 = null;
    private ImageButton mPlayBtn 		 = null;
    private ImageButton mPauseBtn  		 = null;
    /**
     * Last known content position in milliseconds. The content polling thread refreshes it every
     * cycle, and resumeContentPlayback seeks back to it before restarting.
     */
    private int mContentCurrentPosition  = 0;

    private AMInitParams mInitParams 	 = null;
    private String mCurrentContentURL 	 = null;
    private View mTargetUIView   		 = null;
    private boolean mContentInProgress   = false;     //Flag used to control whether the Video content is in playback or not
    private final Object mProgressBarSeekLock = new Object();
    /**
     * Set when the media player finished preparing before SDK init completed, so onInitComplete
     * knows it must start the content itself; read and written under mLockIsContentMustBeStarted.
     */
    private boolean isContentMustBeStarted= false;
    /**
     * Makes the two start paths, onMediaPlayerPrepared and onInitComplete, check and set the
     * pending and initialized flags as one step, so content starts exactly once whichever path
     * runs second.
     */
    private final Object mLockIsContentMustBeStarted = new Object();
    /**
     * Each polling thread pairs with a loop flag: clearing the flag ends the loop at its next
     * check, and interrupt cuts a pending sleep short.
     */
    private Thread mUpdateContentUIThread= null;
    private boolean mIsToUpdateContentUIThread = false;
    private Thread mUpdateAMSDKThread= null;
    private boolean mIsToUpdateAMSDKThread = false;

    /**
     * Handler used to update the UI from the worker threads
     */
    private Handler mHandler = new Handler();

    /**
     * Intent extra key whose value is the init params serialised as a JSON string, parsed by
     * fetchInitParams.
     */
    public static final String KEY_EXTRA_INIT_PARAMS_AS_STRING = "KEY_EXTRA_INIT_PARAMS_AS_STRING";

    /**
     * True once onInitComplete has run; resetAMSdk clears it so a newly prepared player waits for
     * the next init completion.
     */
    private boolean mIsAMSDKInitialized = false;
    /**
     * True between onResume and onPause; EVT_AD_SHOW reads it to pause an ad that appears while
     * the activity is not in front.
     */
    private boolean isMeVisible =  false;


    private boolean mAdSessionAlive = false; // A flag used to recognize whether Ad Session is still alive or not

    /**
     * Compared against the error code in the content player's error listener to add a readable
     * note to the log line.
     */
    public static final int MEDIA_ERROR_SYSTEM = MediaPlayer.MEDIA_ERROR_SYSTEM;

    /**
     * Null when the SDK gave no API object or after destroyAMSDK; every use below checks for null
     * first.
     */
    AMSDKAPI amsdkapi =  null;
    /**
     * Kept opposite to mContentInProgress by onPauseRequest and onResumeRequest, so pause and
     * resume presses reach either the ad or the content.
     */
    boolean mAdPlayInProgress = false;

    private void setContentCurrentPosition(int pos){
        mContentCurrentPosition = pos;
    }
    public void setAdPlayInProgress(boolean flag){
        mAdPlayInProgress = flag;
    }
    public void setContentInProgress(boolean flag){
        mContentInProgress = flag;
    }

    private void setIsContentMustBeStarted(boolean flag){
        isContentMustBeStarted = flag;
    }
    private void setIsAMSDKInitialized(boolean flag){
        mIsAMSDKInitialized = flag;
    }

    /**Lifecycle method
     *
     * @param savedInstanceState
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.video_activity);

        // The brand icon and the brand name both open the same landing page string in a browser.
        this.findViewById(R.id.brand_icon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AMBrowserLauncher.openUrl(getApplicationContext(), getString(R.string.brand_landing_page));
            }
        });

        this.findViewById(R.id.brand_name).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AMBrowserLauncher.openUrl(getApplicationContext(), getString(R.string.brand_landing_page));
            }
        });

        // The params must be parsed before initAMSDK, which serialises mInitParams into the SDK's
        // own params. finish() only schedules the close, so the view setup below still runs when
        // the params are invalid.
        fetchInitParams();
        if(mInitParams != null){
            initAMSDK();
            mCurrentContentURL = mInitParams.getVideoUrl();
        } else{
            Log.e(LOG_TAG, "INVALID InitParams...");
            finish();
        }

        // Runs after mCurrentContentURL is assigned because initContentPlayer hands that URL to
        // the VideoView.
        initContentPlayer();

        initProgressBar();
        updateContentTime(0, 0);

        // initButtons leaves the play button GONE, and enablePauseBtn then shows pause, so
        // isPlayEnabled is false and a freshly prepared player keeps playing.
        initButtons();
        enablePauseBtn();

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);


        // Uses the measured size from the last layout pass and sends it to the SDK as a rectangle
        // at the origin.
        mTargetUIView = findViewById(R.id.ad_video_frame);
        if(mTargetUIView != null){
            int currWidth  =  mTargetUIView.getMeasuredWidth();
            int currHeight =  mTargetUIView.getMeasuredHeight();
            Log.d(LOG_TAG, "Video Rect: width = " +currWidth + " height = " +currHeight);

            if(amsdkapi != null){
                amsdkapi.updateDisplayFrame(new Rect(0,0, currWidth,currHeight));
            }
        }
    }

    @Override
    public void onPause(){

        //Lifecycle of activity ..
        isMeVisible = false;
        // Shows the play button as well as pausing, so content prepared while the activity is
        // hidden is paused again right after it starts.
        onPausePressed();
        super.onPause();
    }

    @Override
    public void onResume(){
        super.onResume();
        isMeVisible =  true;
        // onPlayPressed resumes the content or the ad, whichever flag is set, and shows the pause
        // button again.
        onPlayPressed();
    }

    /**
     * Initialize MediaPlayer of the video
     */
    private void initContentPlayer(){
        mVideoView = findViewById(R.id.video_view);
        // Preparation is asynchronous after setVideoURI; this listener feeds the start hand-off in
        // onMediaPlayerPrepared.
        mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                onMediaPlayerPrepared();
            }
        });
        mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                Log.d(LOG_TAG, "Content Completed...");
                // The end of the content ends the activity, and onDestroy then releases
                // everything.
                finish();
            }
        });

        mVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int arg2) {
                String msg = "";
                if (MEDIA_ERROR_SYSTEM == what)	{
                    msg = " ==> MEDIA_ERROR_SYSTEM - low-level system error";
                }

                Log.e(LOG_TAG, "Content ERROR: what = " +what + " extra = " +arg2 +msg);
                // Returning true marks the error as handled, so the VideoView neither shows its
                // own error dialog nor calls the completion listener, and the activity stays open.
                return true;
            }
        });

        // Zeroed before loading the URL so a later resume seeks to the start of the newly loaded
        // stream.
        setContentCurrentPosition(0);
        // SET VideoView media location via URL
        setContentUrl();
    }

    private void onMediaPlayerPrepared(){

        synchronized (mLockIsContentMustBeStarted){
            // With the SDK ready the content starts now; otherwise the pending flag lets
            // onInitComplete start it.
            if(mIsAMSDKInitialized){
                startMediaPlayerContent();
            }else{
                setIsContentMustBeStarted(true);
                Log.e(LOG_TAG, "Should NOT start content yet, waiting for SDK InitComplete...");
            }

        }

    }


    /**
     * Get Init Params object from the extra field that's been passed to this activity
     */
    private void fetchInitParams(){
        // No extras, no string, or a JSON parse failure each leave mInitParams null, which makes
        // onCreate finish the activity.
        Bundle extras = this.getIntent().getExtras();
        if (extras != null) {
            String initParamStr  =  extras.getString(KEY_EXTRA_INIT_PARAMS_AS_STRING);
            if(initParamStr != null){
                JSONObject initParamsObj = null;
                try {
                    initParamsObj  =  new JSONObject(initParamStr);
                } catch (Exception e) {
                    Log.e(LOG_TAG, "", e);
                }

                if(initParamsObj != null){
                    // At this point onCreate has not yet looked up mTargetUIView; initAMSDK builds
                    // fresh params with the looked-up frame when it calls init.
                    mInitParams = new AMInitParams(mTargetUIView, initParamsObj);
                }
            }
        }
    }

    private void startMediaPlayerContent(){
        // Cleared first so onInitComplete does not start the content a second time.
        setIsContentMustBeStarted(false);
        mProgressBar.setProgress(0);
        startContentPlayback();
        // Starting and then pausing at once when the play button is showing means the player is
        // prepared and ready while the user's paused state is kept.
        if(isPlayEnabled()){
            pauseContentPlayback();
        }

        // Does nothing if the content polling thread is already running.
        startUpdateContentUIThread();
    }


    /**
     * setContentUrl: Set the content URL to be streamed by MediaPlayer
     */
    private void setContentUrl(){
        try {
            // A playing stream is stopped before a new URI is loaded into the same view.
            if(mVideoView.isPlaying()){
                mVideoView.stopPlayback();
            }
            mVideoView.setVideoURI(Uri.parse(mCurrentContentURL));
        } catch (Exception e) {
            Log.e(LOG_TAG, "EXCEPTION in setContentUrl:\n", e);
        }
    }

    private void retryCurrentContent(){
        Log.i(LOG_TAG, "RETRY Current Content");
        // Rebuilds the listeners and reloads the URL before starting and seeking.
        initContentPlayer();
        startContentPlayback();
        mVideoView.seekTo(mContentCurrentPosition);
    }

    /**
     * Initialize the progressbar to be used for content seeking
     */
    private void initProgressBar(){
        mProgressBar = findViewById(R.id.progress_bar);
        // Disabled until the content polling thread enables it, and the ad polling thread disables
        // it again so an ad cannot be seeked.
        mProgressBar.setEnabled(false);
        mProgressBar.setProgress(0);
        mProgressBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {


            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Seeks only when the thumb is released and content is showing. Progress is in
                // milliseconds because the content thread sets the max to the duration in
                // milliseconds.
                if(mContentInProgress){
                    //Update current content position index
                    performSeekTo();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar arg0) {

            }

            @Override
            public void onProgressChanged(SeekBar arg0, int arg1, boolean arg2) {

            }
        });
    }

    /**
     * Perform seek action on the content to the position
     * chosen from UI(progress-bar)
     */
    private void performSeekTo(){
        // Reads the thumb position and seeks as one step under the seek lock.
        synchronized (mProgressBarSeekLock) {
            mVideoView.seekTo(mProgressBar.getProgress());

        }
    }

    /**
     * Initialize the buttons from the Player Bar (PLAY, PAUSE)
     */
    private void initButtons(){
        mPauseBtn = findViewById(R.id.pause_btn);
        mPauseBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onPausePressed();
            }
        });
        mPlayBtn = findViewById(R.id.play_btn);
        mPlayBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onPlayPressed();
            }
        });
        mPlayBtn.setVisibility(View.GONE);
    }

    private void onPausePressed(){
        Log.d(LOG_TAG, "onPausePressed");
        enablePlayBtn();
        pauseDisplaying();
    }

    private void onPlayPressed(){
        Log.d(LOG_TAG, "onPlayPressed");
        enablePauseBtn();
        resumeDisplaying();
    }

    private void pauseDisplaying(){
        Log.d(LOG_TAG, "pauseDisplaying");
        // Content takes priority: the ad is paused only when content is not in progress and the
        // SDK is still present.
        if(mContentInProgress){
            pauseContentPlayback();
        }else if(mAdPlayInProgress && amsdkapi != null){
            amsdkapi.pauseAd();
        }
    }

    private void resumeDisplaying(){
        Log.d(LOG_TAG, "resumeDisplaying");
        // The isPlaying check stops a second start while content is already running; otherwise a
        // live ad is resumed.
        if(mContentInProgress && !mVideoView.isPlaying()){
            resumeContentPlayback();
        }else if(mAdPlayInProgress && amsdkapi != null){
            amsdkapi.resumeAd();
        }
    }

    /**
     * Start play the video content
     */
    void startContentPlayback(){

        mVideoView.start();
        Log.d(LOG_TAG, "startContentPlayback");
    }

    /**
     * Resume the video content playing from the stored position index
     */
    void resumeContentPlayback(){
        if(!mVideoView.isPlaying()){
            // The seek restores the stored position first, so content paused at 42,500 ms starts
            // again from 42,500 ms.
            mVideoView.seekTo(mContentCurrentPosition);
            mVideoView.start();
            Log.d(LOG_TAG, "resumeContentPlayback");
        }
    }

    /**
     * Pause the video content playing
     */
    void pauseContentPlayback(){
        if(mVideoView.isPlaying()){
            mVideoView.pause();
            Log.d(LOG_TAG, "pauseContentPlayback");
        }
    }

    /**
     * Called when the SDK asks for the content to pause for an ad: the flags switch to the ad, so
     * later button presses control the ad.
     */
    void onPauseRequest(){
        setAdPlayInProgress(true);
        setContentInProgress(false);
        pauseContentPlayback();
    }

    /**
     * Called when the ad is done: the flags switch back to the content and playback resumes from
     * the stored position.
     */
    void onResumeRequest(){
        setAdPlayInProgress(false);
        setContentInProgress(true);
        resumeContentPlayback();
    }

    private void enablePauseBtn(){
        mPlayBtn.setVisibility(View.INVISIBLE);
        mPauseBtn.setVisibility(View.VISIBLE);
    }
    private void enablePlayBtn(){
        mPlayBtn.setVisibility(View.VISIBLE);
        mPauseBtn.setVisibility(View.INVISIBLE);
    }

    /**
     * A visible play button means playback is currently paused.
     */
    private boolean isPlayEnabled(){
        return (mPlayBtn.getVisibility()==View.VISIBLE);
    }


    /**
     * Content times arrive in milliseconds and ad times in seconds, so each uses its own formatter
     * before both go to the shared labels.
     */
    public void updateContentTime(float currMillis, float totalMillis){
        String playedTime = AMTimeFormatter.formatContentTime(currMillis);
        String durationTime = AMTimeFormatter.formatContentTime(totalMillis);
        updateTime(playedTime, durationTime);
    }

    public void updateAdTime(float currSec, float totalSec){
        String playedTime = AMTimeFormatter.formatAdTime(currSec);
        String durationTime = AMTimeFormatter.formatAdTime(totalSec);
        updateTime(playedTime, durationTime);
    }

    public void updateTime(String playedTime, String durationTime){
        ((TextView)findViewById(R.id.playedTime)).setText(playedTime);
        ((TextView)findViewById(R.id.durationTime)).setText(durationTime);
    }

    private void updateProgressBar(float current, float total){
        // A SeekBar clamps progress to the max in force when it is set, so the max comes first.
        // The casts truncate, so 12.7 shows as 12.
        mProgressBar.setMax((int) total);

        mProgressBar.setProgress((int) current);
    }


    /**
     * Create a thread for updating the UI that runs every half second and only if
     * the player state is PLAYING and the current playing item is "CONTENT"
     * Does nothing if the thread is already running
     */
    public void startUpdateContentUIThread(){
        // Only one content polling thread exists at a time; stopUpdateContentUIThread nulls the
        // field so a later call can create a new one.
        if(mUpdateContentUIThread == null){
            mIsToUpdateContentUIThread = true;
            mUpdateContentUIThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    while(mIsToUpdateContentUIThread){
                        try {
                            // Posts an update only while content owns the screen and is actually
                            // playing, so paused content or an ad leaves the bar alone.
                            if(mContentInProgress && mVideoView.isPlaying()){
                                mHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        mProgressBar.setEnabled(true);
                                        // At 30,000 ms of a 120,000 ms stream the bar gets max
                                        // 120000 and progress 30000, the same scale performSeekTo
                                        // reads back.
                                        updateProgressBar(mVideoView.getCurrentPosition(), mVideoView.getDuration());
                                        updateContentTime(mVideoView.getCurrentPosition(), mVideoView.getDuration());
                                        setContentCurrentPosition(mVideoView.getCurrentPosition());
                                    }
                                });
                            }

                            try {
                                Thread.sleep(500);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
            mUpdateContentUIThread.start();
        }
    }
    /**
     * Stop "mUpdateContentUIThread"
     */
    private void stopUpdateContentUIThread(){
        mIsToUpdateContentUIThread = false; //Wait for next complete cycle limit ..
        if(mUpdateContentUIThread != null && mUpdateContentUIThread.isAlive()){
            mUpdateContentUIThread.interrupt();
        }
        // Nulled at once, without waiting for the thread to exit, so a new start is not blocked.
        mUpdateContentUIThread = null;
    }


    /**
     * Create a thread for updating the UI that runs every half second and only if
     * an ad is playing and the ad session is alive
     * Does nothing if the thread is already running
     */
    public void startUpdateAMSDKThread(){
        // Started only when init reports a live ad session; it works only while an ad plays and
        // the session is alive.
        if(mUpdateAMSDKThread == null){
            mIsToUpdateAMSDKThread = true;
            mUpdateAMSDKThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    while(mIsToUpdateAMSDKThread){
                        try {
                            if(mAdPlayInProgress && mAdSessionAlive){

                                if(amsdkapi != null){
                                    // Reports the content position to the SDK in seconds, so
                                    // 42,500 ms becomes 42.5.
                                    amsdkapi.updateVideoTime(mVideoView.getCurrentPosition()/1000f);
                                }
                                mHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if(amsdkapi != null) {
                                            mProgressBar.setEnabled(false);
                                            // Ad times come from the SDK in seconds and the cast
                                            // truncates, so a 15.0 s ad gives max 15 and the bar
                                            // moves in whole seconds.
                                            updateProgressBar(amsdkapi.getAdCurrentTime(), amsdkapi.getAdDuration());
                                            updateAdTime(amsdkapi.getAdCurrentTime(), amsdkapi.getAdDuration());
                                        }
                                    }
                                });
                            }

                            try {
                                Thread.sleep(500);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
            mUpdateAMSDKThread.start();
        }

    }

    /**
     * Stop "mUpdateAMSDKThread"
     */
    private void stopUpdateAMSDKThread(){
        mIsToUpdateAMSDKThread = false; //Wait for next complete cycle limit ..
        if(mUpdateAMSDKThread != null && mUpdateAMSDKThread.isAlive()){
            mUpdateAMSDKThread.interrupt();
        }
        mUpdateAMSDKThread = null;
    }

    /**
     * Initialize Ad Display Object: Create the UI
     */
    private void initAMSDK(){
        // The ad frame is looked up here so mTargetUIView is set before onInitComplete makes it
        // visible.
        amsdkapi  =  AMSDK.getVideoAdvAPI();
        mTargetUIView = findViewById(R.id.ad_video_frame);
        if(amsdkapi != null){
            //Register for events in which we (as publisher) are interested
            amsdkapi.registerEvent(AMEventType.EVT_INIT_COMPLETE, this); //Should Be Registered

            amsdkapi.registerEvent(AMEventType.EVT_PAUSE_REQUEST, this); //Should Be Registered
            amsdkapi.registerEvent(AMEventType.EVT_RESUME_REQUEST, this); //Should Be Registered

            amsdkapi.registerEvent(AMEventType.EVT_LINEAR_AD_START, this);
            amsdkapi.registerEvent(AMEventType.EVT_LINEAR_AD_PAUSE, this);
            amsdkapi.registerEvent(AMEventType.EVT_LINEAR_AD_RESUME, this);
            amsdkapi.registerEvent(AMEventType.EVT_LINEAR_AD_STOP, this);

            amsdkapi.registerEvent(AMEventType.EVT_AD_MISSED, this);
            amsdkapi.registerEvent(AMEventType.EVT_AD_SHOW, this);
            amsdkapi.registerEvent(AMEventType.EVT_AD_HIDE, this); //Should Be Registered

            amsdkapi.registerEvent(AMEventType.EVT_SESSION_END, this); //Should Be Registered
            amsdkapi.registerEvent(AMEventType.EVT_AD_CLICK, this);

            //Call Init method
            amsdkapi.init(new AMInitParams(mTargetUIView, mInitParams.toJSONObject()));

        }else{
            // Alternative to avoid wait for Sync onInitComplete()
            onInitComplete(false);
        }

    }

    /**
     * Stops ad polling, pauses whatever is showing and clears the init flag before init runs
     * again, so a prepared player waits for the new completion.
     */
    private void resetAMSdk(){
        stopUpdateAMSDKThread();
        pauseDisplaying();
        setIsAMSDKInitialized(false);
        if(amsdkapi == null){
            initAMSDK();
        }else{
            amsdkapi.init(new AMInitParams(mTargetUIView, mInitParams.toJSONObject()));
        }
    }

    private void onInitComplete(Object data){

        synchronized (mLockIsContentMustBeStarted){
            // The event data must be a Boolean telling whether an ad session is alive; a null or
            // non-Boolean value throws here.
            mAdSessionAlive =  (Boolean) data;

            mTargetUIView.setVisibility(View.VISIBLE);

            // Starts content that became prepared before init completed.
            if(isContentMustBeStarted){
                startMediaPlayerContent();
            }

            if(mAdSessionAlive){
                if(amsdkapi != null) {
                    // Tells the SDK the content is playing before ad polling begins.
                    amsdkapi.updateVideoState(AMContentState.VIDEO_STATE_PLAY);
                }
                startUpdateAMSDKThread();
            } else{
                // With no live session the SDK is torn down at once and only the content plays,
                // so the content is in progress from now on.
                destroyAMSDK();
                setContentInProgress(true);
            }
            // Set last and inside the lock, so a later prepare callback starts the content
            // directly instead of waiting.
            setIsAMSDKInitialized(true);
        }
    }

    private void destroyAMSDK(){
        stopUpdateAMSDKThread();
        if(amsdkapi != null){
            amsdkapi.destroy();
        }
        // Nulled after destroy so every later SDK call is skipped by its null check.
        amsdkapi = null;
    }

    /**
     * Handles All SDK events that are targeted to this Activity including
     * Init Complete, Video Action state transition requests
     */
    @Override
    public void onAMSDKEvent(AMEventType eventType, final Object data) {
        Log.i(LOG_TAG, "PUBLISHER onAMSDKEvent: " +AMEventType.getStringValue(eventType));
        switch(eventType)
        {
            case EVT_INIT_COMPLETE:{
                // When An OnAMSdkEvent (InitComplete) arrives:
                // The ad surface (UI) is set visible and the pending content playback is started
                onInitComplete(data);
                break;
            }

            case EVT_AD_SHOW:{
                Log.d(LOG_TAG, "Ad Type: " +data);
                // Hides the content frame so the ad frame shows in its place.
                mVideoView.setVisibility(View.INVISIBLE); //Hide video frame of the content

                if(!isMeVisible){
                    // An ad that appears while the activity is not in front is paused right away,
                    // and the play button shows.
                    onPausePressed();
                }
                break;
            }
            case EVT_AD_HIDE:{
                Log.d(LOG_TAG, "Ad Type: " + data);
                break;
            }
            case EVT_PAUSE_REQUEST:{
                onPauseRequest();
                break;
            }
            case EVT_RESUME_REQUEST:{
                onResumeRequest();
                // Shows the content frame again and tells the SDK the content resumed.
                mVideoView.setVisibility(View.VISIBLE); //Show video frame of the content


                if(amsdkapi != null){
                    amsdkapi.updateVideoState(AMContentState.VIDEO_STATE_RESUME);
                }
                break;
            }
            // AD Related events ..
            case EVT_LINEAR_AD_START:{ //The moment when .. audio/video data is rendered
                // The play and pause buttons follow the linear ad's own playback state.
                enablePauseBtn();
                break;
            }
            case EVT_LINEAR_AD_PAUSE:{
                enablePlayBtn();
                break;
            }
            case EVT_LINEAR_AD_RESUME:{
                enablePauseBtn();
                break;
            }
            case EVT_LINEAR_AD_STOP:{
                enablePauseBtn();
                // The content frame is shown again as soon as a linear ad stops.
                mVideoView.setVisibility(View.VISIBLE);
                break;
            }

            //-----------------------------------------------
            case EVT_AD_MISSED:{
                // A missed ad returns control to the content just as a resume request does.
                onResumeRequest();
                mVideoView.setVisibility(View.VISIBLE);
                break;
            }

            case EVT_SESSION_END:{
                // Cleared before the teardown so the ad polling loop does no more work even before
                // its thread exits.
                mAdSessionAlive = false;
                destroyAMSDK();
                onResumeRequest();
                mVideoView.setVisibility(View.VISIBLE);
                break;
            }

            case EVT_AD_CLICK: {
                // A click on an ad pauses whatever is showing and switches the bar to the play
                // button.
                onPausePressed();
                break;
            }
        }
    }

    /**
     * Cleanup the components before destroyed
     */
    @Override
    protected void onDestroy(){
        if(mVideoView != null){
            // Playback stops before the polling threads end so they stop reading a live player;
            // the SDK is destroyed last, before the framework teardown.
            mVideoView.stopPlayback();
        }
        stopUpdateContentUIThread();
        if(mProgressBar != null){
            mProgressBar.setProgress(0);
        }
        destroyAMSDK();

        super.onDestroy();

    }
}
