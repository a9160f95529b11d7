/*
 * Checks, on a simulated device, the static Java entry points that native code calls: volume key
 * forwarding, exit, login, HTTP, network state, locale, version, vibration and the DFU
 * notification. NativeCallbacks records the calls made back into native code, and setUp clears it
 * before each test so one test's calls do not show up in the next. Each test gets a fresh
 * ChemionActivity taken to resumed, and tearDown destroys it unless it is already destroyed.
 * Callbacks that arrive on another thread, such as the async HTTP results, are picked up with
 * NativeCallbacks.await.
 */
package com.obbenex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Process;
import android.os.Vibrator;
import android.view.KeyEvent;

import com.facebook.login.LoginManager;
import com.obbenex.chemion.ChemionActivity;
import com.obbenex.dfu.DfuService;
import com.obbenex.facebook.NFFacebookManager;
import com.obbenex.httpentrance.NFHttpEntrance;
import com.obbenex.library.activity.NFActivity;
import com.obbenex.library.locale.NFLocale;
import com.obbenex.library.utils.NFVersionFromMetadata;
import com.obbenex.library.utils.NFVibrator;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import no.nordicsemi.android.dfu.DfuBaseService;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowProcess;

import stubs.jni.NativeCallbacks;
import stubs.jni.NativeCallbacks.Call;

/** The platform jobs the native UI calls through static Java methods, on Robolectric's phone. */
@RunWith(RobolectricTestRunner.class)
public class PlatformServicesTest {

    private ActivityController<ChemionActivity> controller;
    private ChemionActivity activity;

    @Before
    public void setUp() {
        NativeCallbacks.clear();
        // The activity goes through create, start and resume, as on launch, before any entry point
        // is called.
        controller = Robolectric.buildActivity(ChemionActivity.class).create().start().resume();
        activity = controller.get();
    }

    @After
    public void tearDown() {
        // Destroying an activity twice through the controller would fail, so an already destroyed
        // one is left alone.
        if (!activity.isDestroyed()) controller.pause().stop().destroy();
    }

    /**
     * Compares the name, then the arguments in order with equals, so an int such as 200 must be
     * recorded as an Integer to match the boxed expected value.
     */
    private static void assertCall(Call call, String name, Object... args) {
        assertEquals(name, call.name);
        assertEquals(Arrays.asList(args), Arrays.asList(call.args));
    }

    @Test
    public void volumeKeysReachNativeOtherKeysDoNot() {
        // 24 and 25 are the platform's KEYCODE_VOLUME_UP and KEYCODE_VOLUME_DOWN.
        assertTrue(activity.onKeyDown(24, new KeyEvent(KeyEvent.ACTION_DOWN, 24)));
        assertTrue(activity.onKeyUp(24, new KeyEvent(KeyEvent.ACTION_UP, 24)));
        assertTrue(activity.onKeyDown(25, new KeyEvent(KeyEvent.ACTION_DOWN, 25)));
        assertTrue(activity.onKeyUp(25, new KeyEvent(KeyEvent.ACTION_UP, 25)));
        List<Call> calls = NativeCallbacks.named("nativeOnVolumeKeyEvent");
        assertEquals(4, calls.size());
        // The four calls in order show that the first flag is true for key 24 and the second is
        // true for a press and false for a release.
        assertCall(calls.get(0), "nativeOnVolumeKeyEvent", true, true);
        assertCall(calls.get(1), "nativeOnVolumeKeyEvent", true, false);
        assertCall(calls.get(2), "nativeOnVolumeKeyEvent", false, true);
        assertCall(calls.get(3), "nativeOnVolumeKeyEvent", false, false);

        NativeCallbacks.clear();
        activity.onKeyDown(KeyEvent.KEYCODE_A, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A));
        activity.onKeyUp(KeyEvent.KEYCODE_A, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_A));
        // A key other than volume reaches no native callback of any kind, not just no volume
        // event.
        assertTrue(NativeCallbacks.calls().isEmpty());
    }

    @Test
    public void exitFinishesActivityAndKillsProcess() {
        NFActivity.exitApplication();
        assertTrue(activity.isFinishing());
        // Under Robolectric the kill is recorded rather than ending the test JVM.
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void initApplicationInfoHandsCurrentActivityToEngine() {
        NFActivity.initApplicationInfo(activity.getApplicationContext());
        assertSame(activity, Cocos2dxHelper.getActivity());
    }

    @Test
    public void facebookLoginStartsFromActivityAndResultsReachNative() {
        NFFacebookManager.login();
        IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        // The login screen is started for a result with the login library's request code;
        // ChemionActivity passes any code other than 12 to the login manager, which is how the
        // result gets back.
        assertEquals(LoginManager.REQUEST_CODE, started.requestCode);
        assertEquals(Arrays.asList("public_profile", "email"),
                started.intent.getStringArrayListExtra(LoginManager.EXTRA_PERMISSIONS));

        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_CANCELED, null);
        // RESULT_CANCELED reaches native code as -1 with a fixed message.
        assertCall(NativeCallbacks.await("onFacebookResult", 0), "onFacebookResult", -1, "Facebook Login canceled");

        NativeCallbacks.clear();
        NFFacebookManager.login();
        started = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, null);
        // An OK result with null data is reported as -2; the test checks only that the message is
        // a non-empty string, not its text.
        Call error = NativeCallbacks.await("onFacebookResult", 0);
        assertEquals(-2, error.args[0]);
        assertTrue(error.args[1] instanceof String && !((String) error.args[1]).isEmpty());
    }

    @Test
    public void httpRequestsReachServerAndResultsReachNative() throws Exception {
        List<String[]> seen = Collections.synchronizedList(new ArrayList<>());
        // Port 0 lets the system choose a free port, which getAddress reads back to build the
        // URLs.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            // Records path, method, body and the Accept-Language and TimeZone headers for each
            // request in arrival order, for the comparison at the end.
            seen.add(new String[] {ex.getRequestURI().getPath(), ex.getRequestMethod(), body,
                    ex.getRequestHeaders().getFirst("Accept-Language"),
                    ex.getRequestHeaders().getFirst("TimeZone")});
            byte[] out = "hello".getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, out.length);
            ex.getResponseBody().write(out);
            ex.close();
        });
        server.start();
        try {
            String url = "http://127.0.0.1:" + server.getAddress().getPort();
            Map<String, String> params = new LinkedHashMap<>();
            params.put("a", "1");
            // The space shows the form encoding, x y going out as x+y, and the LinkedHashMap keeps
            // a before b in the body.
            params.put("b", "x y");
            NFHttpEntrance.loadLibrary();

            StringBuffer buf = new StringBuffer();
            assertEquals(200, NFHttpEntrance.get(url + "/g", buf));
            assertEquals("hello", buf.toString());
            buf = new StringBuffer();
            assertEquals(200, NFHttpEntrance.post(url + "/p", params, buf));
            assertEquals("hello", buf.toString());

            NFHttpEntrance.getAsync(url + "/ga", 7, 11);
            // The async calls report through onNotify with the last two arguments swapped:
            // getAsync(url, 7, 11) gives 11, 7, then status 200, body and null.
            assertCall(NativeCallbacks.await("onNotify", 5000), "onNotify", 11, 7, 200, "hello", null);
            NativeCallbacks.clear();
            NFHttpEntrance.postAsync(url + "/pa", params, 8, 12);
            assertCall(NativeCallbacks.await("onNotify", 5000), "onNotify", 12, 8, 200, "hello", null);

            // Each request is expected to carry the default locale as language-country and the
            // default time zone ID.
            String lang = Locale.getDefault().getLanguage() + "-" + Locale.getDefault().getCountry();
            String zone = TimeZone.getDefault().getID();
            // A GET has an empty body, hence the two spaces after GET once the five fields are
            // joined with spaces.
            List<String> expected = Arrays.asList(
                    "/g GET  " + lang + " " + zone,
                    "/p POST a=1&b=x+y " + lang + " " + zone,
                    "/ga GET  " + lang + " " + zone,
                    "/pa POST a=1&b=x+y " + lang + " " + zone);
            List<String> actual = new ArrayList<>();
            for (String[] r : seen) actual.add(String.join(" ", r));
            assertEquals(expected, actual);
        } finally {
            // stop(0) shuts the server at once, without waiting for open exchanges, and runs even
            // when an assertion fails.
            server.stop(0);
        }
    }

    @Test
    public void networkStateIsWifiThenMobileThenNone() {
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        NetworkInfo mobile = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, mobile);
        // 2 while Wi-Fi is connected, 1 when only mobile is, 0 with neither; with both up, Wi-Fi
        // decides.
        assertEquals(2, NFHttpEntrance.isNetworkEnabled());
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
        assertEquals(1, NFHttpEntrance.isNetworkEnabled());
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        assertEquals(0, NFHttpEntrance.isNetworkEnabled());
    }

    @Test
    @Config(qualifiers = "fr-rCA")
    public void localeCodesComeFromConfiguration() {
        // The fr-rCA qualifier gives the configuration language fr and region CA, which is what
        // both codes must match.
        assertEquals("fr", NFLocale.getSystemLanguageCode());
        assertEquals("CA", NFLocale.getSystemRegionCode());
    }

    @Test
    public void versionComesFromManifest() {
        assertEquals("1.0", NFVersionFromMetadata.getVersion());
        assertEquals("1", NFVersionFromMetadata.getBuildCode());
    }

    @Test
    public void vibrateRunsVibratorForGivenTime() {
        NFVibrator.vibrate(300);
        Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
        // The shadow vibrator keeps the requested duration, so the 300 ms passed in is checked
        // exactly.
        assertTrue(shadowOf(vibrator).isVibrating());
        assertEquals(300, shadowOf(vibrator).getMilliseconds());
    }

    @Test
    public void dfuNotificationOpensChemionActivity() {
        // The service is created and started with flags 0 and start ID 1, which must post the
        // notification looked up below by the DFU library's NOTIFICATION_ID.
        Robolectric.buildService(DfuService.class).create().startCommand(0, 1);
        NotificationManager nm = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        android.app.Notification n = shadowOf(nm).getNotification(DfuBaseService.NOTIFICATION_ID);
        // The notification's content intent, read back from the pending intent, must name
        // ChemionActivity, so tapping it opens the app.
        assertEquals(ChemionActivity.class.getName(),
                shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
    }
}
