package com.zalvaza;

import android.app.Activity;

import com.calvolia.MainActivity;
import com.unity3d.player.UnityPlayer;

/**
 * Access to the Unity player for the plug-ins
 */
public final class UnityApi
{
    private UnityApi()
    {
    }

    /**
     * @return Unity's current activity
     */
    public static Activity getCurrentActivity()
    {
        return UnityPlayer.currentActivity;
    }

    /**
     * Pauses (true) or resumes (false) the Unity player of the current activity
     */
    public static void pause(boolean shouldPause)
    {
        // Throws ClassCastException unless the current activity is MainActivity. Throws
        // NullPointerException with no current activity or before its onCreate.
        UnityPlayer unityPlayer = ((MainActivity) getCurrentActivity()).getUnityPlayer();

        if (shouldPause)
        {
            unityPlayer.pause();
        }
        else
        {
            unityPlayer.resume();
        }
    }
}
