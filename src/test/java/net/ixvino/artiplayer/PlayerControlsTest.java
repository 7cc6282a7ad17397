/*
 * Exercises the player's buttons, seek bar, brand views and rotation, and its answers to HDK
 * events that the page object sends. Each test builds a fresh PlayerHarness, most of them with
 * content already playing. page.send idles the main looper after each event, so the assertions
 * right after it see the result. The @After method closes the player, which destroys the activity
 * between tests.
 */
package net.ixvino.artiplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The player's controls and its answers to the SDK's events.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayerControlsTest {
    /**
     * Each test must assign this before anything can fail, because closePlayer calls close on it.
     */
    private PlayerHarness player;

    @After
    public void closePlayer() {
        player.close();
    }

    @Test
    public void pauseAndPlayButtonsAndLifecycleActOnTheContent() throws Exception {
        player = PlayerHarness.withContentPlaying();
        player.activity.findViewById(R.id.pause_btn).performClick();
        assertFalse(player.video.isPlaying());
        // Pausing hides the pause button and shows the play button, and playing swaps them back.
        assertTrue(player.isVisible(R.id.play_btn));
        assertFalse(player.isVisible(R.id.pause_btn));

        player.activity.findViewById(R.id.play_btn).performClick();
        assertTrue(player.video.isPlaying());
        assertTrue(player.isVisible(R.id.pause_btn));

        // These run the activity's onPause and onResume, and the content follows them.
        player.controller.pause();
        assertFalse(player.video.isPlaying());
        player.controller.resume();
        assertTrue(player.video.isPlaying());
    }

    @Test
    public void pauseAndPlayButtonsActOnTheAdWhileOnePlays() throws Exception {
        player = PlayerHarness.withContentPlaying();
        // The ad's MediaPlayer, picked up by the harness's create listener.
        MediaPlayer ad = player.showAd();
        assertTrue(ad.isPlaying());

        player.activity.findViewById(R.id.pause_btn).performClick();
        assertFalse(ad.isPlaying());
        assertTrue(player.isVisible(R.id.play_btn));
        player.activity.findViewById(R.id.play_btn).performClick();
        assertTrue(ad.isPlaying());
        // While an ad plays, the buttons act only on the ad, and the content stays paused.
        assertFalse(player.video.isPlaying());
    }

    @Test
    public void progressBarSeeksTheContentButNotAnAd() throws Exception {
        player = PlayerHarness.withContentPlaying();
        SeekBar bar = player.activity.findViewById(R.id.progress_bar);
        // The content's bar counts milliseconds, so its max becomes 90000 once the content is
        // prepared.
        PlayerHarness.waitUntil("the bar takes the content's duration", () -> bar.getMax() == 90 * 1000);
        bar.setProgress(40 * 1000);
        // The test calls onStopTrackingTouch directly, as a finished drag would, and the seek is
        // expected to happen there.
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        assertEquals(40 * 1000, player.video.getCurrentPosition());

        // A pause request alone, with no ad shown yet, is enough for the bar's seeks to be
        // ignored: the position stays at 40000.
        player.page.send("onPauseRequest");
        bar.setProgress(60 * 1000);
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        assertEquals(40 * 1000, player.video.getCurrentPosition());
    }

    @Test
    public void brandIconAndNameOpenTheLandingPage() {
        player = new PlayerHarness(PlayerHarness.INIT_PARAMS);
        for (int id : new int[] {R.id.brand_icon, R.id.brand_name}) {
            player.activity.findViewById(id).performClick();
            Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, started.getAction());
            // Both brand views open the brand_landing_page string as a VIEW intent.
            assertEquals(Uri.parse(player.activity.getString(R.string.brand_landing_page)), started.getData());
        }
    }

    @Test
    public void adEventsSwapTheContentViewAndTheButtons() throws Exception {
        player = PlayerHarness.withContentPlaying();
        player.showAd();
        assertFalse(player.video.isPlaying());
        // Showing an ad pauses the content and hides its view.
        assertEquals(View.INVISIBLE, player.video.getVisibility());

        // Each step pairs an event with the one button expected to be visible after it.
        String[][] steps = {{"onLinearStart", "pause"}, {"onLinearPause", "play"}, {"onLinearResume", "pause"},
                {"onLinearPause", "play"}, {"onLinearStop", "pause"}};
        for (String[] step : steps) {
            player.page.send(step[0]);
            // The event's name is the assertion message, so a failure names its step.
            assertEquals(step[0], "play".equals(step[1]), player.isVisible(R.id.play_btn));
            assertEquals(step[0], "pause".equals(step[1]), player.isVisible(R.id.pause_btn));
        }
        // After onLinearStop the content view is visible again, though the content is still
        // paused.
        assertEquals(View.VISIBLE, player.video.getVisibility());

        player.page.send("onAdHide", "adType", "PreRoll");
        // The content plays again only after the ad is hidden and the page requests a resume.
        player.page.send("onResumeRequest");
        assertTrue(player.video.isPlaying());
    }

    @Test
    public void adMissedAndSessionEndHandTheContentBack() throws Exception {
        player = PlayerHarness.withContentPlaying();
        player.showAd();
        // onAdMissed and onSessionEnd give the content back without a resume request.
        player.page.send("onAdMissed");
        assertTrue(player.video.isPlaying());
        assertEquals(View.VISIBLE, player.video.getVisibility());

        player.showAd();
        player.page.send("onSessionEnd");
        assertTrue(player.video.isPlaying());
        assertEquals(View.VISIBLE, player.video.getVisibility());
        // Tearing down the SDK is posted to the main looper. Idling runs it, and the ad frame is
        // left empty.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("the SDK is destroyed", 0, ((ViewGroup) player.activity.findViewById(R.id.ad_video_frame)).getChildCount());
    }

    @Test
    public void adClickPausesTheAd() throws Exception {
        player = PlayerHarness.withContentPlaying();
        MediaPlayer ad = player.showAd();
        // A click on the ad pauses the ad and shows the play button.
        player.page.send("onClickAd", "targetURL", "https://advertiser.example/");
        assertFalse(ad.isPlaying());
        assertTrue(player.isVisible(R.id.play_btn));
    }

    @Test
    public void barAndLabelsShowAdTimeDuringAnAdThenContentTimeAgain() throws Exception {
        player = PlayerHarness.withContentPlaying();
        SeekBar bar = player.activity.findViewById(R.id.progress_bar);
        player.video.seekTo(30 * 1000);
        PlayerHarness.waitUntil("the labels show the content", () -> "00:30".equals(player.text(R.id.playedTime)));

        player.showAd();
        // Moves the main looper's clock on by 5 s, and the ad's position is expected to follow it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        PlayerHarness.waitUntil("the labels show the ad", () -> "00:05".equals(player.text(R.id.playedTime)));
        assertEquals("00:15", player.text(R.id.durationTime));
        // During an ad the bar counts seconds: 15000 ms gives a max of 15, and the bar is
        // disabled.
        assertEquals(15, bar.getMax());
        assertEquals(5, bar.getProgress());
        assertFalse(bar.isEnabled());

        player.page.send("onAdHide", "adType", "PreRoll");
        player.page.send("onResumeRequest");
        PlayerHarness.waitUntil("the labels show the content again", () -> "00:30".equals(player.text(R.id.playedTime)));
        // 30000 is above the ad's max of 15. The progress can only be 30000 if the content's max
        // is restored before the first content tick sets the progress.
        assertEquals("the first content tick is not clamped to the ad's max", 30 * 1000, bar.getProgress());
        assertEquals("01:30", player.text(R.id.durationTime));
    }

    @Test
    public void rotationReportsTheAdFrameSizeToThePage() throws Exception {
        player = PlayerHarness.withContentPlaying();
        Configuration config = new Configuration(player.activity.getResources().getConfiguration());
        config.orientation = Configuration.ORIENTATION_LANDSCAPE;
        // Swapping the width and height in dp, together with the landscape orientation, imitates a
        // rotation passed to onConfigurationChanged.
        config.screenWidthDp = config.screenHeightDp;
        config.screenHeightDp = player.activity.getResources().getConfiguration().screenWidthDp;
        player.controller.configurationChange(config);

        View frame = player.activity.findViewById(R.id.ad_video_frame);
        assertTrue(frame.getMeasuredWidth() > 0);
        // The page must be told the ad frame's measured size, as
        // updateDisplayFrame(0,0,width,height).
        assertEquals("javascript:updateDisplayFrame(0,0," + frame.getMeasuredWidth() + "," + frame.getMeasuredHeight() + ")",
                player.page.lastCall());
    }
}
