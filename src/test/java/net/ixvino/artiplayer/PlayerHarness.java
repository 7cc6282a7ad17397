package net.ixvino.artiplayer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import android.widget.VideoView;

import java.util.function.BooleanSupplier;

import net.ixvino.stubs.HdkPluginPage;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * AMVideoActivity as Robolectric launches it, with the HDK page stand-in in its ad frame.
 */
class PlayerHarness {
    static final String INIT_PARAMS = "{\"siteKey\":\"site42\",\"videoURL\":\"https%3A%2F%2Fmedia.example%2Fmovie.mp4\"}";

    final ActivityController<AMVideoActivity> controller;
    final AMVideoActivity activity;
    final VideoView video;
    final HdkPluginPage page;

    PlayerHarness(String initParams) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AMVideoActivity.class);
        if (initParams != null) {
            intent.putExtra(AMVideoActivity.KEY_EXTRA_INIT_PARAMS_AS_STRING, initParams);
        }
        controller = Robolectric.buildActivity(AMVideoActivity.class, intent).setup();
        activity = controller.get();
        video = activity.findViewById(R.id.video_view);
        page = new HdkPluginPage(activity.getWindow().getDecorView());
    }

    /** Android's part: the content is prepared, with its duration. */
    void prepare(int durationMs) {
        shadowOf(video).setDuration(durationMs);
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
        controller.pause().stop().destroy();
    }
}
