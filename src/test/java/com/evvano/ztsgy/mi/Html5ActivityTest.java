/*
 * Drives the game activity under Robolectric and checks what reaches the web view and the logs:
 * the loaded game URL, the javascript: URLs the bridge loads to settle page promises after an ad
 * request, analytics calls written to the log, the offline retry dialog, the back key and the
 * one-time phone state request. Each test builds and sets up a new activity after the SDK
 * singleton has been cleared, then inspects it through the web view's shadow, the main looper and
 * ShadowLog.
 */
package com.evvano.ztsgy.mi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.evvano.sdk.SDK;
import com.evvano.sdk.SdkBridge;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class Html5ActivityTest {

    /**
     * Base address the launch tests expect the web view to load, before its query string.
     */
    private static final String GAME_URL = "http://localhost:8080/index.html";

    @Before
    public void newSdk() throws Exception {
        // SDK is a process-wide singleton; each test starts the app as a fresh process would.
        Field instance = SDK.class.getDeclaredField("instance");
        // The field is private, so access must be opened; passing null as the target works because
        // the field is static.
        instance.setAccessible(true);
        instance.set(null, null);
    }

    private static WebView webView(Activity activity) {
        // The game's web view is the first child of the web_layout frame.
        return (WebView) ((FrameLayout) activity.findViewById(R.id.web_layout)).getChildAt(0);
    }

    private static String lastUrl(Activity activity) {
        return shadowOf(webView(activity)).getLastLoadedUrl();
    }

    private static SdkBridge bridge(Activity activity) {
        // Looks the bridge up under the same name the page uses, so the test calls exactly the
        // object the page would.
        return (SdkBridge) shadowOf(webView(activity)).getJavascriptInterface("SdkBridge");
    }

    private static List<String> logs(String tag) {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            messages.add(item.msg);
        }
        return messages;
    }

    @Test
    public void launchLoadsTheGameWithItsChannel() {
        Html5Activity activity = Robolectric.buildActivity(Html5Activity.class).setup().get();
        // Dots are escaped so the pattern matches them literally; i may be any run of digits,
        // while the channel must be xiaomi.
        assertTrue(lastUrl(activity), lastUrl(activity).matches(GAME_URL.replace(".", "\\.")
                + "\\?i=\\d+&td_channelid=xiaomi"));
    }

    @Test
    public void showAdResolvesWhenTheAdIsWatchedAndRejectsWhenItCannotLoad() {
        Html5Activity activity = Robolectric.buildActivity(Html5Activity.class).setup().get();
        bridge(activity).showAd("{\"codeId\":\"901121365\",\"width\":1080,\"height\":1920,\"rewardName\":\"gold\","
                + "\"rewardAmount\":3,\"userId\":\"user1\",\"mediaExtra\":\"media\",\"orientation\":1}", "ad1");
        // Bridge replies are posted to the main thread, so the looper must run before the last
        // loaded URL is read.
        shadowOf(Looper.getMainLooper()).idle();
        // A watched ad settles the page promise for id ad1 with the text null.
        assertEquals("javascript:window.__bridgeResolve('ad1', 'null')", lastUrl(activity));

        // An id holding an apostrophe checks that it is escaped inside the quoted JavaScript
        // string, and a slot without a codeId must be rejected with the loader's no codeId
        // message.
        bridge(activity).showAd("{\"rewardName\":\"gold\",\"rewardAmount\":3}", "it's");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("javascript:window.__bridgeReject('it\\'s', 'no codeId')", lastUrl(activity));

        // Text that is not JSON is rejected before any ad is requested.
        bridge(activity).showAd("not json", "ad2");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("javascript:window.__bridgeReject('ad2', 'invalid arg')", lastUrl(activity));
    }

    @Test
    public void pageEventsAndMissionsReachTalkingData() {
        Html5Activity activity = Robolectric.buildActivity(Html5Activity.class).setup().get();
        // The malformed event goes first, so the assertions below also show it does not stop the
        // calls after it.
        bridge(activity).onEvent("not json");
        bridge(activity).onEvent("{\"eventName\":\"levelUp\",\"arg\":{\"level\":\"2\"}}");
        bridge(activity).onMissionBegin("chapter1");
        bridge(activity).onMissionCompleted("chapter1");
        shadowOf(Looper.getMainLooper()).idle();
        List<String> logs = logs("TalkingData");
        // The event map is written by its toString, so the arg object {"level":"2"} shows up as
        // {level=2}.
        assertTrue(logs.toString(), logs.contains("onEvent levelUp {level=2}"));
        assertTrue(logs.toString(), logs.contains("mission onBegin chapter1"));
        assertTrue(logs.toString(), logs.contains("mission onCompleted chapter1"));
    }

    @Test
    public void offlineLaunchWaitsForTheNetwork() {
        ConnectivityManager connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        // Keeps the current network so it can be put back before the retry.
        android.net.NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        Html5Activity activity = Robolectric.buildActivity(Html5Activity.class).setup().get();

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("请检查网络后重试!", shadowOf(dialog).getMessage().toString());
        // The dialog cannot be dismissed, so its button is the only way on.
        assertFalse(shadowOf(dialog).isCancelable());
        // Nothing may be loaded while offline.
        assertNull(lastUrl(activity));

        // The network comes back before the retry is pressed, so the retry finds a connection and
        // loads the game.
        shadowOf(connectivity).setActiveNetworkInfo(network);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(lastUrl(activity), lastUrl(activity).startsWith(GAME_URL + "?i="));
    }

    @Test
    public void backKeyIsSwallowed() {
        Html5Activity activity = Robolectric.buildActivity(Html5Activity.class).setup().get();
        // Back must be consumed without closing the activity.
        assertFalse(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void resumeAsksForPhoneStateOnceAndAGrantReachesAppsFlyer() {
        ActivityController<Html5Activity> controller = Robolectric.buildActivity(Html5Activity.class).setup();
        ShadowActivity shadowActivity = shadowOf(controller.get());
        // Robolectric records a runtime permission request as a started intent with
        // ACTION_REQUEST_PERMISSIONS.
        Intent request = shadowActivity.getNextStartedActivity();
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, request.getAction());
        controller.pause();
        // Pausing must end the analytics session, which is the last line under the TeaAgent tag.
        assertTrue(logs("TeaAgent").get(logs("TeaAgent").size() - 1).startsWith("session end"));
        controller.resume();
        // A second resume must not ask for the permission again.
        assertNull(shadowActivity.getNextStartedActivity());

        // The grant is applied to the application first so permission checks after the result
        // pass; the log is then cleared so only messages after the grant count.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        ShadowLog.clear();
        // Hands the request back its result the way the system permission screen would, marking
        // phone state as granted.
        shadowActivity.receiveResult(request, Activity.RESULT_OK, new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, new String[]{Manifest.permission.READ_PHONE_STATE})
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[]{PackageManager.PERMISSION_GRANTED}));
        shadowOf(Looper.getMainLooper()).idle();
        boolean sessionReported = false;
        // Any AppsFlyer message starting with a launch attempt counts as a reported session.
        for (String message : logs("AppsFlyer_4.8.13")) {
            sessionReported |= message.startsWith("Last Launch attempt");
        }
        assertTrue(sessionReported);
    }
}
