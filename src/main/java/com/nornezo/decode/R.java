package com.nornezo.decode;

/**
 * R.java
 */
public final class R {
	private R() {
	}
}
