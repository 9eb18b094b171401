/*
 * Declares one no-argument callback, onXMLoadedListener, that implementers provide for another
 * object to invoke.
 */
package com.milero.album;

public interface XMLloadedListener {
	public void onXMLoadedListener();
}
