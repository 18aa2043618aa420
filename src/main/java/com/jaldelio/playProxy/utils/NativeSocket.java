/*
 * Allocates, when the class first loads, a static pool of equal-size byte buffers and one shared
 * NativeSocketDrm instance for other code to use.
 */
package com.jaldelio.playProxy.utils;

import app.m3u8.Log2;

import java.util.ArrayList;

public class NativeSocket {
	public static int bufferSize = 7896;// 42 * 188 bytes
	public static int bufferCount = 640;
	public static long startTime;
	public static long endTime;
	public static ArrayList<byte []> bufferPool = new ArrayList<byte[]>(); 
	public static int bufferIndex;
	public static NativeSocketDrm drm;
	
	
	static{
		bufferIndex = 0;
		Log2.log("m3u8", "create buffer start: " + bufferCount * bufferSize);
		bufferPool.clear();
		// 640 buffers of 7896 bytes, about 5 MB, are allocated up front.
		for(int i =0; i < bufferCount; i++){
			byte[] b = new byte[bufferSize];
			bufferPool.add(b);
		}

		Log2.log("m3u8", "create buffer end");

		drm=new NativeSocketDrm();
	}
	
}
