/*
 * Each test builds a bare activity whose content is a FrameLayout holding one RelativeLayout with
 * the id ad_video_frame. It then gets the SDK API and records every event type as text such as
 * EVT_AD_SHOW:MidRoll. HdkPluginPage loads the page that the SDK opened in the frame, sends plugin
 * messages into it, and reports the last URL or javascript call the page received. Media players
 * are shadows that know the ad URL as 15 s long, and the main looper is stepped by hand to reach
 * the timeouts and watchdogs.
 */
package net.ixvino.amsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.location.Location;
import android.location.LocationManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.ixvino.amsdk.api.AMContentState;
import net.ixvino.amsdk.api.AMEventType;
import net.ixvino.amsdk.api.AMInitParams;
import net.ixvino.amsdk.api.AMSDK;
import net.ixvino.amsdk.api.AMSDKAPI;
import net.ixvino.amsdk.impl.constants.AMGlobalVars;
import net.ixvino.amsdk.impl.mediaplayer.AMMediaPlayer;
import net.ixvino.amsdk.impl.utils.AMFormatter;
import net.ixvino.stubs.HdkPluginPage;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * The ad SDK through AMSDK.getVideoAdvAPI() on an ad frame in an activity, with the HDK page
 * stand-in playing the page.
 */
@RunWith(RobolectricTestRunner.class)
public class AMSDKTest {
    /**
     * Registered in setUp as a 15 s source, so players given this URL can prepare and report a
     * duration.
     */
    private static final String AD_URL = "http://media.example/Ads/MidRoll.MP4";

    private ActivityController<Activity> controller;
    private Activity activity;
    private FrameLayout root;
    private RelativeLayout frame;
    private AMSDKAPI api;
    private HdkPluginPage page;
    /**
     * Events as the listeners saw them: the type name, plus a colon and the data when there is
     * any.
     */
    private final List<String> events = new ArrayList<>();
    /**
     * Every MediaPlayer created during the test, in order, so a test can reach the SDK's ad
     * player.
     */
    private final List<MediaPlayer> players = new ArrayList<>();

    @Before
    public void setUp() {
        controller = Robolectric.buildActivity(Activity.class).setup();
        activity = controller.get();
        root = new FrameLayout(activity);
        frame = new RelativeLayout(activity);
        frame.setId(R.id.ad_video_frame);
        root.addView(frame);
        activity.setContentView(root);
        api = AMSDK.getVideoAdvAPI();
        for (AMEventType type : AMEventType.values()) {
            // One listener per type, so each event lands in events exactly once, in the order it
            // arrived.
            api.registerEvent(type, (eventType, data) -> events.add(eventType + (data == null ? "" : ":" + data)));
        }
        // The 0 is the preparation delay in ms.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(AD_URL), new ShadowMediaPlayer.MediaInfo(15 * 1000, 0));
        ShadowMediaPlayer.setCreateListener((mediaPlayer, shadow) -> players.add(mediaPlayer));
    }

    @After
    public void tearDown() {
        // AMGlobalVars is a shared instance, so a logger switched on by onLogger would otherwise
        // stay on for later tests.
        AMGlobalVars.sharedInstance().setIsLoggerViewOn(false);
        controller.pause().stop().destroy();
    }

    /**
     * A null siteKey leaves the key out, which is the case where initialization fails.
     */
    private void init(String siteKey) throws Exception {
        JSONObject params = new JSONObject().put("videoURL", "https%3A%2F%2Fmedia.example%2Fmovie.mp4");
        if (siteKey != null) {
            params.put("siteKey", siteKey);
        }
        api.init(new AMInitParams(frame, params));
        // The page is looked up after init, because init is what puts the ad views into the frame.
        page = new HdkPluginPage(frame);
    }

    private JSONObject initAndLoad(String siteKey) throws Exception {
        init(siteKey);
        return page.load();
    }

    /**
     * Moves the main looper's clock forward and runs each task that falls due. For example, 6900
     * ms and then 200 ms straddle the 7 s init timeout.
     */
    private static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * True for any line captured by ShadowLog, of any tag or level, that contains the text.
     */
    private static boolean logged(String text) {
        return ShadowLog.getLogs().stream().anyMatch(log -> log.msg.contains(text));
    }

    @Test
    public void initLoadsThePageAndSendsPlatformUuidLocationAndSiteKey() throws Exception {
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(32.08);
        location.setLongitude(34.78);
        location.setAccuracy(5);
        shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);

        init("site42");
        // init alone adds exactly one child, the display view, and opens the plugin page with
        // artiLog=false and a cb parameter.
        assertEquals(1, frame.getChildCount());
        assertEquals(R.id.ad_display_view, frame.getChildAt(0).getId());
        assertTrue(page.lastCall().startsWith("https://cdn.example/CDN/hdk/HDKPlugin.html?artiLog=false&cb="));

        JSONObject sent = page.load();
        assertEquals("HDK", sent.getString("platform"));
        assertEquals(AMFormatter.getUUID(activity), sent.getString("uuid"));
        assertEquals(32.08, sent.getDouble("lat"), 1e-9);
        assertEquals(34.78, sent.getDouble("lon"), 1e-9);
        assertEquals("site42", sent.getString("siteKey"));
        assertFalse(sent.has("category"));
        // EVT_INIT_COMPLETE carries true, and a successful init also asks the host to resume its
        // content.
        assertEquals(Arrays.asList("EVT_INIT_COMPLETE:true", "EVT_RESUME_REQUEST"), events);
    }

    @Test
    public void testSiteKeyGoesToThePageWithTheTestCategory() throws Exception {
        // The .test suffix is split off the site key: the page gets site42 as siteKey and test as
        // category.
        JSONObject sent = initAndLoad("site42.test");
        assertEquals("site42", sent.getString("siteKey"));
        assertEquals("test", sent.getString("category"));
    }

    @Test
    public void quotesAndBackslashesReachThePageUnchanged() throws Exception {
        // The title holds an apostrophe, double quotes and a backslash, and must come back from
        // the page unchanged.
        String title = "Tom's \"Best\" Cut \\ 2";
        api.init(new AMInitParams(frame, new JSONObject().put("siteKey", "site42").put("title", title)));
        page = new HdkPluginPage(frame);
        assertEquals(title, page.load().getString("title"));

        page.send("onSomethingNew", "title", "Tom's");
        // In a message going back to the page, the apostrophe is escaped with a backslash, since
        // the JSON sits inside a single-quoted javascript string.
        assertTrue(page.lastCall().endsWith("\"value\":\"Tom\\'s\"}]}')"));
    }

    @Test
    public void failedInitEndsTheSessionAndIsReported() throws Exception {
        // Without a siteKey the page reports failure, the session ends at once, and the result is
        // logged.
        initAndLoad(null);
        assertEquals(Arrays.asList("EVT_INIT_COMPLETE:false", "EVT_SESSION_END"), events);
        assertTrue(logged("success: false"));
    }

    @Test
    public void noAnswerWithinSevenSecondsFailsTheInit() throws Exception {
        init("site42");
        // Nothing happens by 6900 ms. The extra 200 ms pass the 7000 ms timeout, which fails the
        // init just as a failed answer would.
        idleFor(6900);
        assertTrue(events.isEmpty());
        idleFor(200);
        assertEquals(Arrays.asList("EVT_INIT_COMPLETE:false", "EVT_SESSION_END"), events);
        assertTrue(logged("AMSDK Initialization Timeout!"));
    }

    @Test
    public void secondInitResetsThePageInsteadOfBuildingNewViews() throws Exception {
        initAndLoad("site42");
        View adDisplayView = frame.getChildAt(0);
        // A second init reuses the display view and sends reset with the new params instead of
        // building new views.
        init("site43");
        assertEquals(1, frame.getChildCount());
        assertSame(adDisplayView, frame.getChildAt(0));
        assertTrue(page.lastCall().startsWith("javascript:reset('{"));
        assertTrue(page.lastCall().contains("\"siteKey\":\"site43\""));
    }

    @Test
    public void pluginEventsReachTheirListeners() throws Exception {
        initAndLoad("site42");
        events.clear();
        // Each plugin message maps to one event. onAdShow and onAdHide carry the adType as data,
        // and both onSessionEnd and error end the session.
        page.send("onPauseRequest");
        page.send("onAdShow", "bannerURL", AD_URL, "adType", "MidRoll");
        for (String name : new String[] {"onLinearStart", "onLinearPause", "onLinearResume", "onLinearStop"}) {
            page.send(name);
        }
        page.send("onAdHide", "adType", "MidRoll");
        page.send("onAdMissed");
        page.send("onResumeRequest");
        page.send("onSessionEnd");
        page.send("error");
        assertEquals(Arrays.asList("EVT_PAUSE_REQUEST", "EVT_AD_SHOW:MidRoll", "EVT_LINEAR_AD_START", "EVT_LINEAR_AD_PAUSE",
                "EVT_LINEAR_AD_RESUME", "EVT_LINEAR_AD_STOP", "EVT_AD_HIDE:MidRoll", "EVT_AD_MISSED", "EVT_RESUME_REQUEST",
                "EVT_SESSION_END", "EVT_SESSION_END"), events);
    }

    @Test
    public void unknownEventGoesBackAsAdErrorAndEndsTheSessionAfterTwoSeconds() throws Exception {
        initAndLoad("site42");
        events.clear();
        // An unknown message goes back as adError with its JSON, and the session ends 2000 ms
        // later: nothing at 1900 ms, EVT_SESSION_END by 2100 ms.
        assertTrue(page.send("onSomethingNew"));
        assertTrue(page.lastCall().startsWith("javascript:adError('HDK Event NOT Handled: {"));
        assertTrue(logged("HDK Event NOT Handled"));
        idleFor(1900);
        assertTrue(events.isEmpty());
        idleFor(200);
        assertEquals(Arrays.asList("EVT_SESSION_END"), events);
    }

    @Test
    public void threeSilentSecondsAfterAWatchedEventResumeAndEndTheSession() throws Exception {
        initAndLoad("site42");
        // onLinearStart arms a 3 s watchdog that the onLinearPause 2 s later disarms, so 4 s after
        // the pause nothing has fired.
        page.send("onLinearStart");
        idleFor(2000);
        page.send("onLinearPause");
        idleFor(2000);
        events.clear();
        idleFor(2000);
        assertTrue("a further message stops the watchdog", events.isEmpty());

        // onLinearStop arms the watchdog again. After 3100 ms with no message, it asks the host to
        // resume and ends the session.
        page.send("onLinearStop");
        events.clear();
        idleFor(3100);
        assertEquals(Arrays.asList("EVT_RESUME_REQUEST", "EVT_SESSION_END"), events);
    }

    @Test
    public void adShowPlaysTheBannerAndTheApiControlsIt() throws Exception {
        initAndLoad("site42");
        // onAdShow with a bannerURL creates and starts the ad player. One second later, the time
        // update sent to the page reads 1.0 of 15.0 seconds.
        page.send("onAdShow", "bannerURL", AD_URL, "adType", "MidRoll");
        MediaPlayer ad = players.get(0);
        assertTrue(ad.isPlaying());

        idleFor(1000);
        assertEquals("javascript:updateVideoAdTime(1.0,15.0)", page.lastCall());
        assertEquals(1f, api.getAdCurrentTime(), 0.001f);
        assertEquals(15f, api.getAdDuration(), 0.001f);

        api.pauseAd();
        assertFalse(ad.isPlaying());
        api.resumeAd();
        assertTrue(ad.isPlaying());
        api.setAdVolume(0.25f);
        assertEquals(0.25f, shadowOf(ad).getLeftVolume(), 0.001f);

        // onAdHide stops and releases the player, so getAdDuration falls back to 0.
        page.send("onAdHide", "adType", "MidRoll");
        assertFalse(ad.isPlaying());
        assertEquals(0f, api.getAdDuration(), 0.001f);
    }

    @Test
    public void playerErrorGoesToThePageAsAdError() throws Exception {
        initAndLoad("site42");
        page.send("onAdShow", "bannerURL", AD_URL, "adType", "MidRoll");
        // Error code 100 from the player becomes an adError call that names that code.
        shadowOf(players.get(0)).invokeErrorListener(MediaPlayer.MEDIA_ERROR_SERVER_DIED, 0);
        assertEquals("javascript:adError('MediaPlayer Error: 100')", page.lastCall());
        assertEquals("the player stays in its error state", 0f, api.getAdDuration(), 0.001f);
    }

    @Test
    public void adPlayerStateFollowsThePlatformWithoutListenersAndNeedsAPrepareToStart() throws Exception {
        // Without listeners the player still tracks the platform state. start before prepare
        // leaves it INITIALIZED, and start after stop leaves it STOPPED.
        AMMediaPlayer player = new AMMediaPlayer();
        player.setDataSource(AD_URL);
        player.start();
        assertEquals(AMMediaPlayer.MP_STATE_INITIALIZED, player.getState());

        player.prepareAsync();
        // Running the looper lets the shadow finish preparation.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(AMMediaPlayer.MP_STATE_PREPARED, player.getState());
        player.start();
        assertTrue(player.isPlaying());

        player.stop();
        player.start();
        assertEquals(AMMediaPlayer.MP_STATE_STOPPED, player.getState());
    }

    @Test
    public void adShowWithoutABannerUrlIsAnAdErrorAndWithoutAnAdTypeStillPlays() throws Exception {
        initAndLoad("site42");
        events.clear();
        // An empty or missing bannerURL creates no player and raises no event. The page gets
        // adError with the URL as text, which is empty or null.
        page.send("onAdShow", "bannerURL", "", "adType", "MidRoll");
        assertTrue(players.isEmpty());
        assertTrue(events.isEmpty());
        assertEquals("javascript:adError('This Video NOT Exists: ')", page.lastCall());
        page.send("onAdShow", "adType", "MidRoll");
        assertEquals("javascript:adError('This Video NOT Exists: null')", page.lastCall());

        // A missing adType does not stop playback, and EVT_AD_SHOW then carries no data.
        page.send("onAdShow", "bannerURL", AD_URL);
        assertTrue(players.get(0).isPlaying());
        assertEquals(Arrays.asList("EVT_AD_SHOW"), events);
    }

    @Test
    public void hostCallsReachThePageOnlyAfterASuccessfulInit() throws Exception {
        // Until the page answers init, host calls are dropped, so the page's last call stays the
        // load URL.
        init("site42");
        String pageUrl = page.lastCall();
        Runnable[] calls = {
                () -> api.startAdBreak(12.5f),
                () -> api.stopAdBreak(),
                () -> api.updateVideoState(AMContentState.VIDEO_STATE_PAUSE),
                () -> api.updateVideoTime(83.5f),
                () -> api.updateDisplayFrame(new Rect(0, 0, 640, 360))};
        for (Runnable call : calls) {
            call.run();
            assertEquals("dropped before init", pageUrl, page.lastCall());
        }

        // After a successful load, each call becomes one javascript call: 12.5 prints as 12.5, the
        // pause state as 'pause', and the Rect as left, top, right, bottom.
        page.load();
        String[] expected = {"javascript:startAdBreak(12.5)", "javascript:stopAdBreak()", "javascript:updateVideoState('pause')",
                "javascript:updateVideoTime(83.5)", "javascript:updateDisplayFrame(0,0,640,360)"};
        for (int i = 0; i < calls.length; i++) {
            calls[i].run();
            assertEquals(expected[i], page.lastCall());
        }
    }

    @Test
    public void adClickOpensTheTargetAndTellsTheHost() throws Exception {
        initAndLoad("site42");
        events.clear();
        // Without a targetURL, a click opens nothing and raises no event.
        page.send("onClickAd");
        assertNull(shadowOf(activity.getApplication()).getNextStartedActivity());
        assertTrue(events.isEmpty());

        // The URL reaches the ACTION_VIEW intent unchanged, case and query included.
        page.send("onClickAd", "targetURL", "https://Advertiser.example/Landing?ID=7");
        Intent started = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals(Uri.parse("https://Advertiser.example/Landing?ID=7"), started.getData());
        assertEquals(Arrays.asList("EVT_AD_CLICK"), events);
    }

    @Test
    public void loggerShowsInTheFramesParentAndPrintsLaterEvents() throws Exception {
        initAndLoad("site42");
        // The logger view exists only after onLogger, and it is added to the frame's parent rather
        // than to the frame.
        assertNull(root.findViewById(R.id.event_log));
        page.send("onLogger");
        TextView logger = root.findViewById(R.id.event_log);
        assertSame(root, logger.getParent());
        assertEquals(View.VISIBLE, logger.getVisibility());

        page.send("onLinearStart");
        // The logger shows each message name on its own line, starting with onLogger itself.
        assertTrue(logger.getText().toString().endsWith("onLogger\nonLinearStart\n"));
    }

    @Test
    public void destroyEmptiesTheFrameAndDropsLaterCalls() throws Exception {
        initAndLoad("site42");
        // This call reaches the page. After destroy and a looper pass, the frame is empty and
        // later calls are dropped, so the last call stays updateVideoTime(1.0).
        api.updateVideoTime(1f);
        api.destroy();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, frame.getChildCount());
        api.startAdBreak(2f);
        assertEquals("javascript:updateVideoTime(1.0)", page.lastCall());
    }

    @Test
    public void initRightAfterDestroyKeepsTheSession() throws Exception {
        initAndLoad("site42");
        // init comes before the looper is idled after destroy, and the frame still ends with one
        // child and a session that passes calls on to the page.
        api.destroy();
        init("site43");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, frame.getChildCount());
        api.startAdBreak(2f);
        assertEquals("javascript:startAdBreak(2.0)", page.lastCall());
    }

    @Test
    public void destroyStopsTheInitTimeoutAndTheWatchdogs() throws Exception {
        init("site42");
        // destroy right after init: 8000 ms, past the 7 s init timeout, bring no event.
        api.destroy();
        idleFor(8000);
        assertTrue("no init timeout", events.isEmpty());

        initAndLoad("site42");
        page.send("onAdShow", "bannerURL", AD_URL, "adType", "MidRoll");
        page.send("onLinearStart");
        // With the silence watchdog armed by onLinearStart and the ad-error watchdog started by
        // the player error, destroy cancels both, so 3100 ms bring nothing.
        shadowOf(players.get(0)).invokeErrorListener(MediaPlayer.MEDIA_ERROR_SERVER_DIED, 0);
        api.destroy();
        events.clear();
        idleFor(3100);
        assertTrue("no event or ad-error watchdog", events.isEmpty());
    }
}
