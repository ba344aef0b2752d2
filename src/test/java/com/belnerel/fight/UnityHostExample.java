/*
 * A Robolectric test that plays the game's scripts on a real MainActivity. It drives permissions,
 * in-app purchases, consent and ad quality sessions in turn. Every listener is a
 * GameScriptListener proxy that prints each callback as a line, so the printed output is what the
 * run shows. idle drains the main looper between steps, so anything posted there runs before the
 * next call.
 */
package com.belnerel.fight;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.calvolia.MainActivity;
import com.calvolia.nativepermissions.JavaPermissionCallback;
import com.ironsource.adqualitysdk.sdk.internal.ConfigRepository;
import com.ironsource.adqualitysdk.sdk.internal.Descriptor;
import com.ironsource.adqualitysdk.sdk.internal.Dispatcher;
import com.ironsource.adqualitysdk.sdk.internal.Reporter;
import com.ironsource.adqualitysdk.sdk.internal.Session;
import com.ironsource.adqualitysdk.sdk.internal.SessionManager;
import com.ironsource.adqualitysdk.sdk.internal.Settings;
import com.ironsource.adqualitysdk.sdk.internal.Storage;
import com.zalvaza.inapppurchases.google.InAppPurchases;
import com.zalvaza.privacy.usercentrics.CoreUsercentrics;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Does the part of the game's C# scripts: launches MainActivity, calls each plug-in as the scripts
 * would, answers each dialog as a user would, and prints every answer that comes back.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample {

    @Test
    public void run() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        System.out.println("== permissions");
        activity.getPermissionRequester().setListener(printing(JavaPermissionCallback.class));
        activity.getPermissionRequester().requestNeededPermissions();
        // Robolectric records the permission request instead of showing a system dialog. Its
        // request code and permissions are fed back next, as though the user granted them.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[] {PackageManager.PERMISSION_GRANTED});

        System.out.println("== in-app purchases");
        InAppPurchases purchases = InAppPurchases.getInstance();
        purchases.setUnityProxyListener(printing(com.zalvaza.inapppurchases.google.UnityProxyListener.class));
        purchases.initialize();
        // Drains posted work so the initialize callbacks print before the inventory query starts.
        idle();
        purchases.queryInventory(new String[] {"coins_100"}, new String[0]);
        idle();
        purchases.purchase("coins_100");
        idle();
        // An empty token is passed; whatever answer comes back is printed by the proxy.
        purchases.acknowledge("coins_100", "");

        System.out.println("== consent");
        com.zalvaza.privacy.usercentrics.unityproxy.UnityProxyListener consent =
                printing(com.zalvaza.privacy.usercentrics.unityproxy.UnityProxyListener.class);
        CoreUsercentrics.getInstance().showFirstLayerIfNeeded(consent, true, 1, false);
        // Robolectric keeps the latest dialog shown. The banner is taken to be an AlertDialog, and
        // its positive button is clicked as a user would.
        AlertDialog banner = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        banner.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // The same call again, after the banner was answered, prints what a repeat call produces.
        CoreUsercentrics.getInstance().showFirstLayerIfNeeded(consent, true, 1, false);

        System.out.println("== ad quality sessions");
        // LinkedHashMap keeps insertion order: banner, then its child banner.click, then video,
        // which is disabled.
        Map<String, Descriptor> descriptors = new LinkedHashMap<>();
        descriptors.put("banner", new Descriptor("banner", null, false));
        descriptors.put("banner.click", new Descriptor("banner.click", "banner", false));
        descriptors.put("video", new Descriptor("video", null, true));
        Dispatcher dispatcher = new Dispatcher();
        // The config, reporter, dispatcher and settings are built here so the dispatcher's events
        // can be read back at the end.
        SessionManager sessions = new SessionManager(activity,
                new ConfigRepository(new Session("session-1"), new Storage(), descriptors, "app-key", "user-1",
                        "main-menu", BuildConfig.VERSION_NAME, "device-1", Collections.<String, String>emptyMap()),
                new Reporter(), dispatcher, new Settings(true, BuildConfig.APPLICATION_ID, BuildConfig.VERSION_NAME));
        sessions.loadTasks();
        sessions.dispatchEvent("impression", Arrays.<Object>asList("slot-1"));
        sessions.stop();
        idle();
        // Sent after stop and a drained looper, so the printout shows whether anything still
        // reaches the dispatcher.
        sessions.dispatchEvent("impression", Arrays.<Object>asList("slot-2"));
        // getEvents returns a copy, so this loop can't clash with later dispatches.
        for (Dispatcher.Event event : dispatcher.getEvents()) {
            System.out.println("Dispatcher holds: " + event);
        }
    }

    private static void idle() {
        // Runs every task queued on the main looper up to now, including those posted by
        // ThreadHelper.runOnMainThread.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static <T> T printing(Class<T> type) {
        // With System.out::println as the sink, each callback prints as one line, such as
        // QueryInventorySucceeded().
        return GameScriptListener.of(type, System.out::println);
    }
}
