/*
 * Runs the SDK's reports, device identity, location lookup and UUID link under Robolectric and
 * checks the HTTP requests they make. One ReportServer serves the whole class: it starts before
 * the first test and is set as the JVM's HTTP proxy, so requests meant for the report and tracker
 * hosts reach it with their full URL in the request line. The server keeps every request the class
 * makes. For that reason tests find theirs with await on text only they send, such as "boom
 * again", "kaboom" or "k=KEY42", and any count they take includes requests from earlier tests.
 */
package net.ixvino.amsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Environment;
import android.widget.RelativeLayout;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import net.ixvino.amsdk.api.AMInitParams;
import net.ixvino.amsdk.api.AMSDK;
import net.ixvino.amsdk.impl.activities.fake.AMFakeActivityUUIDSendServiceLauncher;
import net.ixvino.amsdk.impl.constants.AMConstants;
import net.ixvino.amsdk.impl.constants.AMGlobalVars;
import net.ixvino.amsdk.impl.service.AMUUIDSendService;
import net.ixvino.amsdk.impl.system.report.AMReport;
import net.ixvino.amsdk.impl.system.report.AMReportError;
import net.ixvino.amsdk.impl.utils.AMFormatter;
import net.ixvino.amsdk.impl.utils.AMLocationManager;
import net.ixvino.stubs.ReportServer;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Error and crash reports, device identity, location and the UUID link, with the report server
 * stand-in receiving the requests.
 */
@RunWith(RobolectricTestRunner.class)
public class ReportsAndIdentityTest {
    /**
     * Upper bound for each await. Await returns as soon as a matching request arrives, so this
     * time is spent only when the request never comes, and then await gives null.
     */
    private static final long WAIT_MS = 5000;
    private static ReportServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = new ReportServer();
        // Must run before any test sends anything. Without it the SDK's requests would go to their
        // real hosts, and await would time out with null.
        server.proxyThisJvm();
    }

    @AfterClass
    public static void stopServer() throws Exception {
        server.close();
    }

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    @Test
    public void errorReportPostsUuidTimeAndTextWithTheEnvironmentOnlyOnce() throws Exception {
        // isEnvInfoSend is static, since it is set with a null target. Resetting it to false makes
        // the first report below carry the environment block, whichever test ran first in this
        // JVM.
        Field envInfoSent = AMReport.class.getDeclaredField("isEnvInfoSend");
        envInfoSent.setAccessible(true);
        envInfoSent.set(null, false);
        // Set so the environment block's "Site Key: site42" line can be checked.
        AMGlobalVars.sharedInstance().setSiteKey("site42");

        new AMReportError(app()).sendLogErrorReport("boom");
        // Await checks requests in arrival order. "boom" is also part of "boom again", but that
        // report is sent later, so this finds the first report.
        ReportServer.Request first = server.await("boom", WAIT_MS);
        assertEquals("POST", first.method);
        assertEquals(AMReport.AMLOG_URL, first.url);
        // The server form-decodes the body, so the UUID appears here as it is, directly after
        // "uuid=" and ahead of the "em" field.
        assertTrue(first.body.startsWith("uuid=" + AMFormatter.getUUID(app()) + "&em="));
        assertTrue(first.body.contains("Error occurrence time: "));
        assertTrue(first.body.contains("Environment Info:"));
        assertTrue(first.body.contains("HDK Version: 1.0"));
        assertTrue(first.body.contains("Site Key: site42"));

        new AMReportError(app()).sendLogErrorReport("boom again");
        // The flag is now set, so the second report leaves the environment block out.
        assertFalse(server.await("boom again", WAIT_MS).body.contains("Environment Info:"));
    }

    @Test
    public void crashIsSavedHandedOnAndSentByTheNextInitOnly() throws Exception {
        // The default handler is process-wide. It is restored in finally so later tests don't
        // inherit the capturing lambda.
        Thread.UncaughtExceptionHandler original = Thread.getDefaultUncaughtExceptionHandler();
        Throwable[] handedOn = new Throwable[1];
        // This lambda is the handler that is in place before init. The test expects the handler
        // the SDK installs to pass each crash on to it.
        Thread.setDefaultUncaughtExceptionHandler((thread, throwable) -> handedOn[0] = throwable);
        try {
            Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
            RelativeLayout frame = new RelativeLayout(activity);
            // Init is given a frame with the ad_video_frame id inside a real activity.
            frame.setId(R.id.ad_video_frame);
            activity.setContentView(frame);
            JSONObject params = new JSONObject().put("siteKey", "site42");
            AMSDK.getVideoAdvAPI().init(new AMInitParams(frame, params));

            Thread crashing = new Thread(() -> {
                throw new IllegalStateException("kaboom");
            });
            // The throw happens on its own thread, so the test thread survives. Join makes sure
            // the default handler has run before the assertion below.
            crashing.start();
            crashing.join();
            assertEquals("kaboom", handedOn[0].getMessage());

            // The second init is the one expected to send the crash saved earlier, as "CRASH:"
            // followed by a newline and the exception's toString.
            AMSDK.getVideoAdvAPI().init(new AMInitParams(frame, params));
            ReportServer.Request crash = server.await("kaboom", WAIT_MS);
            assertTrue(crash.body.contains("CRASH:\njava.lang.IllegalStateException: kaboom"));

            // The count is taken after the send. A third init followed by a 500 ms pause must add
            // no "kaboom" request, so a saved crash is sent only once.
            int crashReports = countRequestsWith("kaboom");
            AMSDK.getVideoAdvAPI().init(new AMInitParams(frame, params));
            Thread.sleep(500);
            assertEquals(crashReports, countRequestsWith("kaboom"));
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(original);
        }
    }

    /**
     * Counts across all requests the shared server has received, not only this test's requests.
     */
    private static int countRequestsWith(String text) {
        return (int) server.requests().stream().filter(request -> request.body.contains(text)).count();
    }

    @Test
    public void uuidIsStableAndKeptInTheFileWhenPermittedElseInThePreferences() throws Exception {
        // Without storage permissions, getUUID must return the same value twice and keep it in the
        // global preferences, and it must not create the os/uuid file.
        String uuid = AMFormatter.getUUID(app());
        assertEquals(uuid, AMFormatter.getUUID(app()));
        assertEquals(uuid, app().getSharedPreferences(AMConstants.GLOBAL_PREFERENCES_NAME, Context.MODE_PRIVATE)
                .getString(AMConstants.GLOBAL_KEY_UUID, null));
        File file = new File(Environment.getExternalStorageDirectory(), "os/uuid");
        assertFalse(file.exists());

        // Once both external storage permissions are granted, the same UUID is also written to the
        // file as UTF-8 text.
        shadowOf(app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        assertEquals(uuid, AMFormatter.getUUID(app()));
        assertEquals(uuid, new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));

        // A different UUID written into the file wins over the one in the preferences, so the file
        // is read first when permitted.
        String stored = "0f8fad5b-d9cb-469f-a165-70867728950e";
        Files.write(file.toPath(), stored.getBytes(StandardCharsets.UTF_8));
        assertEquals(stored, AMFormatter.getUUID(app()));
    }

    @Test
    public void bestLocationIsTheMostAccurateWhenPermittedElseAnErrorIsReported() throws Exception {
        // With no location permission, the result is null and an error report containing
        // "Permission DENIED" goes to the server.
        assertNull(AMLocationManager.getBestLocation(app()));
        assertNotNull(server.await("Permission DENIED", WAIT_MS));

        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager locationManager = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
        // Only the network provider is enabled. Accuracy is a radius in meters, so the 5 m network
        // fix is expected over the 50 m GPS fix.
        shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        Location network = location(LocationManager.NETWORK_PROVIDER, 5);
        shadowOf(locationManager).simulateLocation(network);
        shadowOf(locationManager).simulateLocation(location(LocationManager.GPS_PROVIDER, 50));
        assertEquals(network.getAccuracy(), AMLocationManager.getBestLocation(app()).getAccuracy(), 0.001f);
    }

    /**
     * Fixed coordinates, so that only the provider and the accuracy differ between fixes.
     */
    private static Location location(String provider, float accuracy) {
        Location location = new Location(provider);
        location.setLatitude(32.08);
        location.setLongitude(34.78);
        location.setAccuracy(accuracy);
        return location;
    }

    @Test
    public void uuidLinkOpensTheLauncherWhoseServiceSendsKeyAndUuid() throws Exception {
        // A browsable VIEW intent, as a browser sends it for an amsdkuuid link, with key KEY42 in
        // the k parameter.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("amsdkuuid://track?k=KEY42")).addCategory(Intent.CATEGORY_BROWSABLE);
        ComponentName launcher = new ComponentName(app(), AMFakeActivityUUIDSendServiceLauncher.class);
        // The manifest's intent filter must route the link to the launcher activity, with a
        // transparent theme.
        assertEquals(launcher, link.resolveActivity(app().getPackageManager()));
        assertEquals(R.style.Theme_Transparent, app().getPackageManager().getActivityInfo(launcher, 0).getThemeResource());

        Activity activity = Robolectric.buildActivity(AMFakeActivityUUIDSendServiceLauncher.class, link).create().get();
        // The launcher's onCreate is expected to start the service and finish at once.
        assertTrue(activity.isFinishing());
        Intent serviceIntent = shadowOf(app()).getNextStartedService();
        assertEquals(AMUUIDSendService.class.getName(), serviceIntent.getComponent().getClassName());
        // assertSame: the service gets the link's Uri object itself.
        assertSame(link.getData(), serviceIntent.getData());

        // handleIntent runs the service's work on the test thread. The test then waits for a GET
        // to the tracker whose query is k=KEY42 followed by v=<this device's UUID>.
        Robolectric.buildIntentService(AMUUIDSendService.class, serviceIntent).create().handleIntent();
        ReportServer.Request sent = server.await("k=KEY42", WAIT_MS);
        assertNotNull("the tracker gets the link's key", sent);
        assertEquals("GET", sent.method);
        assertTrue(sent.url.startsWith("http://logger.tracker.example:9999"));
        assertTrue(sent.url.endsWith("?k=KEY42&v=" + AMFormatter.getUUID(app())));

        // An intent with no data must bring no tracker request. After a 500 ms pause, the class as
        // a whole must have sent exactly one.
        Robolectric.buildActivity(AMFakeActivityUUIDSendServiceLauncher.class, new Intent()).create();
        Robolectric.buildIntentService(AMUUIDSendService.class, shadowOf(app()).getNextStartedService()).create().handleIntent();
        Thread.sleep(500);
        assertEquals(1, server.requests().stream().filter(request -> request.url.contains("logger.tracker.example")).count());
    }
}
