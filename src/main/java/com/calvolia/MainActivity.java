package com.calvolia;

import android.os.Bundle;
import android.util.Log;

import androidx.activity.ComponentActivity;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import com.calvolia.nativepermissions.PermissionRequester;
import com.unity3d.player.UnityPlayer;

import java.util.Map;

/**
 * The activity Android starts: hosts the Unity player and the permission requests of the game's scripts.
 */
public class MainActivity extends ComponentActivity {

    private static final String TAG = "MainActivity";

    private final PermissionRequester permissionRequester = new PermissionRequester(this);
    private UnityPlayer unityPlayer;

    /**
     * Launched by PermissionRequester; each permission's outcome goes back to it.
     */
    public final ActivityResultLauncher<String[]> requestPermissionLauncher =
            registerForActivityResult(new ActivityResultContracts.RequestMultiplePermissions(), outcomes -> {
                // One callback covers the whole request. Each permission's grant is forwarded on
                // its own, so the requester sees one call per permission.
                for (Map.Entry<String, Boolean> outcome : outcomes.entrySet()) {
                    permissionRequester.onPermissionRequestResult(outcome.getKey(), outcome.getValue());
                }
            });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i(TAG, "onCreate");

        // As Unity's own activity does: the player makes this activity Unity's current one.
        unityPlayer = new UnityPlayer(this);
    }

    public PermissionRequester getPermissionRequester() {
        return permissionRequester;
    }

    /**
     * Null until onCreate has run. UnityApi.pause reads it without a check.
     */
    public UnityPlayer getUnityPlayer() {
        return unityPlayer;
    }
}
