// Stand-in for Unity's engine player (com.unity3d.player.UnityPlayer): only what this project calls.
// The engine is not here; the player just records Unity's current activity and logs pause and resume.
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

public class UnityPlayer {

    private static final String TAG = "UnityPlayer";

    public static Activity currentActivity;

    public UnityPlayer(Activity activity) {
        currentActivity = activity;
    }

    /**
     * Only logs here, unlike Unity, which pauses the player.
     */
    public void pause() {
        Log.i(TAG, "pause");
    }

    public void resume() {
        Log.i(TAG, "resume");
    }
}
