/*
 * Keeps one shared agent, created lazily, that builds an HttpServer and registers itself on it as
 * a listener.
 */
package com.ixrevan.living.sdk;

public class HttpAgent implements HttpListener {

	public static final String TAG = "a";

	public static HttpAgent instance = null;

 	public HttpServer server = null;

	public AgentObserver callback = null;

	public HttpAgent() {
		AgentLog.info(TAG, "create HttpAgent " + this.hashCode());
		this.server = new HttpServer(TAG);
		this.server.addListener(this);
	}

	/**
	 * Synchronized, so concurrent first calls cannot build two instances through this method.
	 */
	public synchronized static HttpAgent getInstance() {
		if (instance == null) {
			instance = new HttpAgent();
		}
		return instance;
	}
}
