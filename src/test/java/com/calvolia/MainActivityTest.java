/*
 * Robolectric tests that launch MainActivity anew for each test and drive its PermissionRequester,
 * checking the launch theme, Unity's current activity and how permission outcomes reach a
 * listener. The setup keeps the launched activity and its requester. answer completes the latest
 * pending system request by passing the shadow's recorded request back into
 * onRequestPermissionsResult. listener wraps a string list so each JavaPermissionCallback call
 * lands in it as one line, which the assertions compare as exact text.
 */
package com.calvolia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;

import com.belnerel.fight.GameScriptListener;
import com.calvolia.nativepermissions.JavaPermissionCallback;
import com.calvolia.nativepermissions.PermissionRequester;
import com.zalvaza.UnityApi;
import com.zalvaza.androidlib.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private MainActivity activity;
    private PermissionRequester requester;
    private final List<String> calls = new ArrayList<>();

    @Before
    public void launch() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        requester = activity.getPermissionRequester();
    }

    /**
     * Must follow a request, since with none the shadow's last request is null. It sends one
     * result, so it fits requests for a single permission.
     */
    private void answer(int result) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[] {result});
    }

    private JavaPermissionCallback listener(List<String> sink) {
        return GameScriptListener.of(JavaPermissionCallback.class, sink::add);
    }

    @Test
    public void launchesWithCoreAppThemeAsUnitysCurrentActivity() {
        assertEquals(R.style.CoreAppTheme, (int) shadowOf(activity).callGetThemeResId());
        assertEquals("CoreAppTheme", activity.getResources().getResourceEntryName(R.style.CoreAppTheme));
        assertSame(activity, UnityApi.getCurrentActivity());
    }

    @Test
    public void permissionAnsweredAfterLaunchReachesListener() {
        requester.setListener(listener(calls));
        requester.requestNeededPermissions();
        // The test expects requestNeededPermissions to launch one system request for
        // POST_NOTIFICATIONS alone.
        assertEquals(Arrays.asList(Manifest.permission.POST_NOTIFICATIONS),
                Arrays.asList(shadowOf(activity).getLastRequestedPermission().requestedPermissions));

        answer(PackageManager.PERMISSION_DENIED);

        assertEquals(Arrays.asList("OnPermissionResult(android.permission.POST_NOTIFICATIONS, false)"), calls);
    }

    @Test
    public void grantedPermissionIsReportedWithoutLaunch() {
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        requester.setListener(listener(calls));

        requester.requestPermission(Manifest.permission.POST_NOTIFICATIONS);

        assertNull(shadowOf(activity).getLastRequestedPermission());
        assertEquals(Arrays.asList("OnPermissionResult(android.permission.POST_NOTIFICATIONS, true)"), calls);
    }

    @Test
    public void belowApi33TheCurrentStateIsReportedWithoutLaunch() {
        requester.setListener(listener(calls));
        int sdk = Build.VERSION.SDK_INT;
        // S_V2 is API 32, one below the level where POST_NOTIFICATIONS became a runtime
        // permission, so no request is expected, only the current state. The finally block
        // restores SDK_INT so later tests in the same JVM see the real value.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.S_V2);
        try {
            requester.requestPermission(Manifest.permission.POST_NOTIFICATIONS);
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }

        assertNull(shadowOf(activity).getLastRequestedPermission());
        assertEquals(Arrays.asList("OnPermissionResult(android.permission.POST_NOTIFICATIONS, false)"), calls);
    }

    @Test
    public void outcomesBeforeListenerAreReplayedInOrderOnce() {
        requester.requestPermission(Manifest.permission.POST_NOTIFICATIONS);
        answer(PackageManager.PERMISSION_DENIED);
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        requester.requestPermission(Manifest.permission.CAMERA);

        // Both outcomes came before any listener: a denied answer, then an already granted
        // permission reported without a request. The first listener must get both in that order
        // and the second none, so the queue is replayed once and emptied.
        requester.setListener(listener(calls));
        List<String> later = new ArrayList<>();
        requester.setListener(listener(later));

        assertEquals(Arrays.asList("OnPermissionResult(android.permission.POST_NOTIFICATIONS, false)",
                "OnPermissionResult(android.permission.CAMERA, true)"), calls);
        assertEquals(new ArrayList<String>(), later);
    }
}
