/*
 * Interface through which a ready path string is delivered to a listener.
 */
package com.melsanor.tbs.callback;

public interface PathCallback {
	void onPathReady(String path);
}
