/*
 * Checks when AMVideoActivity starts its content. Play begins only once both the HDK page's init
 * has succeeded (page.load) and Android reports the video prepared (harness prepare), in either
 * order. Init params that are missing or are not JSON finish the activity instead.
 */
package net.ixvino.artiplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * The content plays, and invalid init params close the player.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayerContentTest {

    @Test
    public void contentStartsWhenPreparedAfterInitCompleteAndLabelsTick() throws Exception {
        PlayerHarness player = new PlayerHarness(PlayerHarness.INIT_PARAMS);
        // 90 s of content. Preparing it alone must not start play.
        player.prepare(90 * 1000);
        assertFalse("content waits for the SDK's init", player.video.isPlaying());

        player.page.load();
        assertTrue(player.video.isPlaying());
        player.video.seekTo(30 * 1000);
        // The labels are updated by the player's ticking, so the test polls. 30000 ms shows as
        // "00:30" and 90000 ms as "01:30".
        PlayerHarness.waitUntil("the labels tick", () -> "00:30".equals(player.text(R.id.playedTime)));
        assertEquals("01:30", player.text(R.id.durationTime));

        // The completion callback is called by hand, with a null MediaPlayer.
        shadowOf(player.video).getOnCompletionListener().onCompletion(null);
        assertTrue("completion closes the player", player.activity.isFinishing());
        player.close();
    }

    @Test
    public void contentStartsWhenInitCompletesBeforePrepared() throws Exception {
        PlayerHarness player = new PlayerHarness(PlayerHarness.INIT_PARAMS);
        player.page.load();
        // The 1.2 s pause gives the player time to tick. The duration label must still read
        // "00:00", since nothing is prepared yet.
        Thread.sleep(1200);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("no tick before the player is prepared", "00:00", player.text(R.id.durationTime));

        player.prepare(90 * 1000);
        assertTrue(player.video.isPlaying());
        PlayerHarness.waitUntil("the labels tick", () -> "01:30".equals(player.text(R.id.durationTime)));
        player.close();
    }

    @Test
    public void missingOrMalformedInitParamsCloseThePlayer() {
        // null leaves the extra out of the intent, while "{not json" cannot be parsed.
        for (String initParams : new String[] {null, "{not json"}) {
            // The log is cleared on each round, so the match found must come from this round's
            // player.
            ShadowLog.clear();
            PlayerHarness player = new PlayerHarness(initParams);
            assertTrue(ShadowLog.getLogs().stream().anyMatch(log -> "INVALID InitParams...".equals(log.msg)));
            assertTrue(player.activity.isFinishing());
            player.close();
        }
    }
}
