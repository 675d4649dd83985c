/*
 * Callback through which an activity hears that internet connectivity changed.
 */
package com.sollera.app.service.impl;

public interface ConnectivityChangedListener {
	public void onConnectivityChanged(boolean isConnected);
}
