/*
 * Requests the runtime permissions listed in the app's generated BuildConfig and passes each
 * outcome to a JavaPermissionCallback. requestNeededPermissions reads that list by reflection and
 * calls requestPermission for each entry. Granted permissions and those on older API levels are
 * reported at once through onPermissionRequestResult; the rest go to the activity's request
 * launcher. Results produced before setListener is called are buffered and then replayed in order.
 */
package com.calvolia.nativepermissions;

import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import androidx.core.content.ContextCompat;

import com.calvolia.MainActivity;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class PermissionRequester {

    private static final String TAG = "PermissionRequester";

    private MainActivity activity;
    private JavaPermissionCallback listener;

    /**
     * Results waiting for a listener. Filled only while listener is null and emptied by
     * setListener.
     */
    private List<PermissionResult> results = new ArrayList<>();


    private class PermissionResult{

        public PermissionResult(String n, boolean g){
            this.name = n;
            this.granted = g;
        }

        public String name;
        public boolean granted;
    }

    public PermissionRequester(MainActivity _activity){
        activity = _activity;
    }

    public void setListener(JavaPermissionCallback _listener){
        Log.i(TAG, "assigned proxy.");
        listener = _listener;

        // Replays the buffered results in arrival order, then clears the buffer, so each result
        // reaches the game once.
        for(PermissionResult r : results){
            listener.OnPermissionResult(r.name, r.granted);
        }
        results.clear();
    }

    public void requestNeededPermissions() {
        try {
            // The class name comes from the running package: com.belnerel.fight gives
            // com.belnerel.fight.BuildConfig, whose RUNTIME_PERMISSIONS holds POST_NOTIFICATIONS.
            Class<?> buildConfigClass = Class.forName(activity.getPackageName() + ".BuildConfig");
            Field permissionsField = buildConfigClass.getField("RUNTIME_PERMISSIONS");
            // get(null) reads the static field. Any lookup or cast failure lands in the catch,
            // which only prints the trace, so then no permission is requested.
            String[] permissions = (String[]) permissionsField.get(null);

            for(String p : permissions){
                requestPermission(p);
            }
        } catch(Exception e){
            e.printStackTrace();
        }
    }

    public void requestPermission(String permission){
        // Requests run only on API 33 and above. On older versions nothing is launched and the
        // permission's current state is reported.
        boolean granted = ContextCompat.checkSelfPermission(activity,
                permission) == PackageManager.PERMISSION_GRANTED;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // Only the granted case is reported from here. When the launcher is used, this method
            // reports nothing for that permission.
            if (granted) {
                // Already granted
                onPermissionRequestResult(permission, true);
            } else {
                // Directly ask for permission
                activity.requestPermissionLauncher.launch(new String[]{permission});
            }
        } else {
            onPermissionRequestResult(permission, granted);
        }
    }


    public void onPermissionRequestResult(String permissionName, boolean permissionGranted){
        // With no listener yet, the result is kept, duplicates included, until setListener replays
        // it.
        if(listener == null){
            results.add(new PermissionResult(permissionName, permissionGranted));

        } else {
            listener.OnPermissionResult(permissionName, permissionGranted);
        }
    }
}
