/*
 * Single-method callback with no arguments or result, used for permission requests.
 */
package org.telratro.base.businessconnect.listener;

public interface OnRequestPermissionListener{
	public void onRequestPermission();
}
