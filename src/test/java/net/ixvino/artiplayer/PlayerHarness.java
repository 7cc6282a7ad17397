/*
 * Launches AMVideoActivity through Robolectric with the given init-params extra, and exposes its
 * controller, its video view and an HdkPluginPage over its window. Helper methods play Android's
 * part (the prepared callback and the ad's media info) and the page's part (pausing the content
 * and showing an ad). waitUntil polls a condition while idling the main looper. Every harness must
 * be closed, which takes the activity through pause, stop and destroy.
 */
package net.ixvino.artiplayer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import android.widget.VideoView;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import net.ixvino.stubs.HdkPluginPage;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * AMVideoActivity as Robolectric launches it, with the HDK page stand-in in its ad frame.
 */
class PlayerHarness {
    static final String AD_URL = "http://media.example/Ads/PreRoll.MP4";
    /**
     * The bar shows this as a max of 15 during an ad.
     */
    static final int AD_DURATION_MS = 15 * 1000;
    /**
     * It has a siteKey, so page.load answers success. The videoURL value is percent-encoded.
     */
    static final String INIT_PARAMS = "{\"siteKey\":\"site42\",\"videoURL\":\"https%3A%2F%2Fmedia.example%2Fmovie.mp4\"}";

    final ActivityController<AMVideoActivity> controller;
    final AMVideoActivity activity;
    final VideoView video;
    final HdkPluginPage page;

    PlayerHarness(String initParams) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AMVideoActivity.class);
        // null leaves the extra out, which covers the case of missing params.
        if (initParams != null) {
            intent.putExtra(AMVideoActivity.KEY_EXTRA_INIT_PARAMS_AS_STRING, initParams);
        }
        // setup takes the activity through create, start and resume, so its views and web view
        // exist.
        controller = Robolectric.buildActivity(AMVideoActivity.class, intent).setup();
        activity = controller.get();
        video = activity.findViewById(R.id.video_view);
        // The page searches the whole window for the SDK's web view.
        page = new HdkPluginPage(activity.getWindow().getDecorView());
    }

    /** The player with its content in progress: the SDK's init done, the content prepared. */
    static PlayerHarness withContentPlaying() throws Exception {
        PlayerHarness player = new PlayerHarness(INIT_PARAMS);
        player.page.load();
        player.prepare(90 * 1000);
        return player;
    }

    /** The page takes the screen for an ad (pause request, then ad show); returns the ad's player. */
    MediaPlayer showAd() throws Exception {
        List<MediaPlayer> created = new ArrayList<>();
        // Tells the shadow media player the ad URL's duration, 15000 ms, so the ad can be
        // prepared.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(AD_URL), new ShadowMediaPlayer.MediaInfo(AD_DURATION_MS, 0));
        // The create listener is static and collects every MediaPlayer created during the two
        // events. The first one is taken as the ad's player.
        ShadowMediaPlayer.setCreateListener((mediaPlayer, shadow) -> created.add(mediaPlayer));
        page.send("onPauseRequest");
        page.send("onAdShow", "bannerURL", AD_URL, "adType", "PreRoll");
        // Throws IndexOutOfBoundsException if showing the ad created no player.
        return created.get(0);
    }

    /** Android's part: the content is prepared, with its duration. */
    void prepare(int durationMs) {
        shadowOf(video).setDuration(durationMs);
        // Sets the duration first, then calls the prepared callback with a null MediaPlayer, as
        // Android would on preparing.
        shadowOf(video).getOnPreparedListener().onPrepared(null);
    }

    String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    boolean isVisible(int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** Runs the main looper while the player's threads tick, until the condition holds (5 s at most). */
    static void waitUntil(String what, BooleanSupplier condition) throws InterruptedException {
        // Checks every 50 ms. Each idle runs the UI updates the player's threads have posted.
        // After 5 s the test fails, naming what it waited for.
        long end = System.currentTimeMillis() + 5000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("Timed out waiting until " + what);
            }
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    void close() {
        // Lifecycle order matters: the activity is paused, then stopped, then destroyed.
        controller.pause().stop().destroy();
    }
}
