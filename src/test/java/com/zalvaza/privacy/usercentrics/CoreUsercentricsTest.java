/*
 * A Robolectric test that walks CoreUsercentrics through the consent banner, recording each
 * UnityProxyListener callback as a string in calls. answerBanner presses a button or cancels,
 * drains the main looper so the callback runs, and resets the dialog record so a later
 * getLatestDialog sees null when no banner opened. lastResponse parses the JSON inside the last
 * ResponseReceived line. The test runs as one sequence because the consent answer stays in memory
 * between steps.
 */
package com.zalvaza.privacy.usercentrics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;

import com.belnerel.fight.GameScriptListener;
import com.calvolia.MainActivity;
import com.unity3d.player.UnityPlayer;
import com.zalvaza.privacy.usercentrics.unityproxy.UnityProxyListener;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CoreUsercentricsTest {

    private final List<String> calls = new ArrayList<>();
    private final UnityProxyListener listener = GameScriptListener.of(UnityProxyListener.class, calls::add);

    /** The banner on screen, answered with the given button, or cancelled with 0 */
    private void answerBanner(int button) {
        AlertDialog banner = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(banner.isShowing());
        if (button == 0) {
            banner.cancel();
        } else {
            banner.getButton(button).performClick();
        }
        shadowOf(Looper.getMainLooper()).idle();
        ShadowDialog.reset();
    }

    private JSONObject lastResponse() throws Exception {
        String call = calls.get(calls.size() - 1);
        // Cuts off the ResponseReceived( prefix and the closing parenthesis to leave the JSON.
        return new JSONObject(call.substring("ResponseReceived(".length(), call.length() - 1));
    }

    @Test
    public void bannerShowsWhenConsentIsNeededOrForcedAndSecondLayerAlways() throws Exception {
        Robolectric.buildActivity(MainActivity.class).setup();

        CoreUsercentrics.getInstance().showFirstLayerIfNeeded(listener, true, 2, false);
        answerBanner(DialogInterface.BUTTON_NEGATIVE);
        // Only chosen fields are compared, since the response also carries a controllerId that is
        // random per process.
        JSONObject answer = lastResponse();
        assertEquals("{\"shouldCollectConsent\":true,\"userInteraction\":\"DENY_ALL\"}",
                "{\"shouldCollectConsent\":" + answer.getBoolean("shouldCollectConsent")
                        + ",\"userInteraction\":\"" + answer.getString("userInteraction") + "\"}");
        assertEquals("fight-consent-settings false", answer.getJSONArray("consents").getJSONObject(0).getString("templateId")
                + " " + answer.getJSONArray("consents").getJSONObject(0).getBoolean("status"));
        assertTrue(answer.has("controllerId"));

        CoreUsercentrics.getInstance().showFirstLayerIfNeeded(listener, true, 1, false);
        assertNull(ShadowDialog.getLatestDialog());
        // After the deny no consent is needed, so no banner opens and the status comes back at
        // once, without userInteraction or controllerId.
        assertEquals("{\"shouldCollectConsent\":false,\"consents\":[{\"templateId\":\"fight-consent-settings\",\"status\":false}]}",
                lastResponse().toString());

        CoreUsercentrics.getInstance().showFirstLayerIfNeeded(listener, false, 0, true);
        // The banner opens here although consent was already answered. Cancelling it gives a null
        // response, reported as a failure.
        answerBanner(0);
        assertEquals("ResponseFailed(Usercentrics banner returned null response)", calls.get(calls.size() - 1));

        CoreUsercentrics.getInstance().showSecondLayer(listener, true);
        answerBanner(DialogInterface.BUTTON_POSITIVE);
        assertEquals("ACCEPT_ALL true", lastResponse().getString("userInteraction") + " "
                + lastResponse().getJSONArray("consents").getJSONObject(0).getBoolean("status"));
        // One call per step so far, four in all.
        assertEquals(4, calls.size());

        UnityPlayer.currentActivity = null;
        CoreUsercentrics.getInstance().showFirstLayerIfNeeded(listener, true, 1, true);
        CoreUsercentrics.getInstance().showSecondLayer(listener, true);
        // With Unity's current activity cleared, both entry points report the same failure instead
        // of opening a banner.
        assertEquals("ResponseFailed(No current activity to show the Usercentrics banner)", calls.get(4));
        assertEquals(calls.get(4), calls.get(5));
    }
}
