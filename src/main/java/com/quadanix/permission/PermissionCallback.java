/*
 * Receives the requested permission array once a request is granted or denied.
 */
package com.quadanix.permission;

public interface PermissionCallback {
	public void onGranted(String []permission);
	public void onDenied(String []permission);
}
