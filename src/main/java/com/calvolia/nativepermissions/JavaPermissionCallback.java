/*
 * Callback that receives each permission name together with whether it was granted.
 */
package com.calvolia.nativepermissions;

public interface JavaPermissionCallback {
    void OnPermissionResult(String Response, boolean HasAccept);
}
