/*
 * Callback receiving a multimedia update's result type, paths and message.
 */
package com.dallemex.citymanager.core;

public interface UpdateMediaListener {

	void updatingMultimedia(String resultType, String srcPath, String destPath, String message);
}
