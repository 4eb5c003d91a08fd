/*
 * Keeps one shared map from permission name to its last answer, filled from the arrays Android
 * hands to onRequestPermissionsResult.
 */
package com.Calvibex.Leader.hyphenate.chatui.runtimepermissions;

import android.content.pm.PackageManager;

import java.util.HashMap;
import java.util.Map;

/**
 * 运行时权限管理：记录用户对每个权限请求的答复
 */
public class PermissionsManager {

	private static PermissionsManager mInstance = null;

	private final Map<String, Permissions> mPermissions = new HashMap<String, Permissions>();

	public static PermissionsManager getInstance() {
		if (mInstance == null) {
			mInstance = new PermissionsManager();
		}
		return mInstance;
	}

	/**
	 * 权限请求结果（来自Activity.onRequestPermissionsResult）
	 */
	public synchronized void notifyPermissionsChange(String[] permissions, int[] results) {
		// Stops at the shorter array, so extra names or results are ignored; a repeated name keeps
		// its latest answer.
		for (int i = 0; i < permissions.length && i < results.length; i++) {
			mPermissions.put(permissions[i], results[i] == PackageManager.PERMISSION_GRANTED
					? Permissions.GRANTED : Permissions.DENIED);
		}
	}
}
