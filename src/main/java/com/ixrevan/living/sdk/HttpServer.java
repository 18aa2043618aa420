/*
 * Holds a named request thread pool and a list of listeners that rejects duplicates; HttpAgent
 * creates one and adds itself.
 */
package com.ixrevan.living.sdk;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class HttpServer implements Runnable {

	public String name = "";
	public ExecutorService executor;
	public UniqueVector listeners = new UniqueVector();

	public HttpServer(String name) {
		this.name = name;

		this.executor = Executors.newCachedThreadPool( new ThreadFactory() {
			@Override
			public Thread newThread(Runnable runnable) {
				// hashCode() here is the anonymous factory's own, so every thread from one server
				// shares the suffix. With name "a" the name is "HTTPServer_a_RequestProcess_"
				// followed by that hash.
				return new Thread(runnable, "HTTPServer_" + HttpServer.this.name +
						"_RequestProcess_" + hashCode());
			}
		});
	}

	public void addListener(HttpListener listener) {
		// UniqueVector ignores a listener already in the list, so adding it twice leaves one
		// entry.
		this.listeners.add(listener);
	}

	@Override
	public void run() {

	}

}
