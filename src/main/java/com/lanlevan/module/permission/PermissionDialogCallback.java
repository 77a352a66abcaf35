/*
 * Callback that DTPermissionDialog invokes from setOnPositiveClickListener when registered.
 */
package com.lanlevan.module.permission;

public interface PermissionDialogCallback {
    void  OnClickOK();
}
