/*
 * Wraps the whole run in a report server that is closed afterwards. The run builds the activity,
 * reports the content as prepared and loads the page. It then steps the main looper in fixed
 * ticks, printing the time labels, the visible button and the content state after each tick.
 */
package net.ixvino.artiplayer;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import android.widget.VideoView;

import java.time.Duration;

import net.ixvino.stubs.HdkPluginPage;
import net.ixvino.stubs.ReportServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/**
 * The start: runs the player under Robolectric, which plays Android's part. Not a test (the default
 * test run skips it):
 *   mvn -B test -Dtest=PlayerStart -Dinit='{"siteKey":"site42","videoURL":"https%3A%2F%2Fmedia.example%2Fmovie.mp4"}'
 * It launches AMVideoActivity with the JSON of the system property init (or a sample), reports the
 * content prepared with a duration, lets the HDK page stand-in load and answer, then runs the main
 * looper for some seconds, printing the app's log lines and what the screen shows. The SDK's error
 * reports go to the report server stand-in, which prints them.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayerStart {
    /**
     * Used when no init property is given. The videoURL in it is percent-encoded.
     */
    private static final String SAMPLE_INIT_PARAMS =
            "{\"siteKey\":\"site42\",\"videoURL\":\"https%3A%2F%2Fmedia.example%2Fmovie.mp4\"}";
    /**
     * 90 s, given to the VideoView shadow as the content's duration before onPrepared is fired.
     */
    private static final int CONTENT_DURATION_MS = 90 * 1000;
    /**
     * 12 ticks of 500 ms each make six seconds of simulated playback.
     */
    private static final int TICKS = 12;
    private static final int TICK_MS = 500;

    @Test
    public void start() throws Exception {
        // try-with-resources closes the server after the run, even when the run throws.
        try (ReportServer reports = new ReportServer()) {
            reports.proxyThisJvm();
            run();
        }
    }

    private void run() throws Exception {
        // Prints Robolectric's captured log lines to standard output as they are written.
        ShadowLog.stream = System.out;
        String initParams = System.getProperty("init", SAMPLE_INIT_PARAMS);
        System.out.println("Init params: " + initParams);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AMVideoActivity.class)
                .putExtra(AMVideoActivity.KEY_EXTRA_INIT_PARAMS_AS_STRING, initParams);
        ActivityController<AMVideoActivity> controller = Robolectric.buildActivity(AMVideoActivity.class, intent).setup();
        AMVideoActivity activity = controller.get();
        // setup takes the activity through create, start and resume. If the activity finished
        // during those steps, there is no screen left to drive.
        if (activity.isFinishing()) {
            System.out.println("The player closed.");
            return;
        }

        VideoView video = activity.findViewById(R.id.video_view);
        // Set before onPrepared is invoked, so code that reacts to preparation already sees the 90
        // s duration.
        shadowOf(video).setDuration(CONTENT_DURATION_MS);
        shadowOf(video).getOnPreparedListener().onPrepared(null);
        // Given the decor view, so the page is looked up anywhere in the activity's window.
        new HdkPluginPage(activity.getWindow().getDecorView()).load();

        for (int tick = 1; tick <= TICKS; tick++) {
            // A real sleep gives the background threads that sendRequest starts time to do their
            // work between looper steps.
            Thread.sleep(TICK_MS);
            // Robolectric's VideoView keeps its position: move it on as playback would.
            if (video.isPlaying()) {
                video.seekTo(video.getCurrentPosition() + TICK_MS);
            }
            // Advances the main looper's clock by one tick and runs every task that falls due in
            // it, such as the SDK's time updates.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(TICK_MS));
            System.out.println("Screen: " + text(activity, R.id.playedTime) + " / " + text(activity, R.id.durationTime)
                    + (isVisible(activity, R.id.pause_btn) ? "  [pause]" : "")
                    + (isVisible(activity, R.id.play_btn) ? "  [play]" : "")
                    + (video.isPlaying() ? "  content playing" : "  content stopped"));
        }
        // Takes the activity through teardown, so its destroy path also runs and logs.
        controller.pause().stop().destroy();
    }

    private static String text(AMVideoActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static boolean isVisible(AMVideoActivity activity, int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }
}
