/*
 * Base class for result handlers. Each success and fail overload falls through to the next shorter
 * one, so a subclass overrides only the one it needs. callSuccess and callFail pack their
 * arguments into a JSONObject and hand it to a runnable. The runnable unpacks the arguments and
 * calls the longest overload, either on the Android main looper or on a shared fixed thread pool,
 * as chosen at construction.
 */
package com.syterix.mylibxhr;

import android.os.Handler;
import android.os.Looper;

import com.syterix.mylibbase.JSONUtils;
import com.syterix.mylibbase.thread.MyDefaultThreadFactory;
import com.syterix.mylibbase.thread.MyRunnable;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

public abstract class Callback<T> {
	
	private static final int cpuCount = Runtime.getRuntime().availableProcessors();
	private static final ExecutorService fixedThreadPool;//固定大小线程池
	static {
		// One pool serves all instances, sized at four threads per available processor; 8
		// processors give 32 threads.
		fixedThreadPool = Executors.newFixedThreadPool(cpuCount*4, new MyDefaultThreadFactory("Callback"));
	}
	
	protected Object[] args;
	/**
	 * Defaults to true, so the no-argument constructor delivers results on the main thread.
	 */
	private boolean runInMainThread = true;
	
	public Callback() {
		this(true);
	}
	
	public Callback(boolean useMainThread){
		runInMainThread = useMainThread;
	}
	
	public Callback(boolean useMainThread, Object... args){
		this( useMainThread );
		this.args = args;
	}
	
	public void success() {
	}
	
	public void success(T result) {
		success();
	}
	
	public void success(T result, JSONObject responseHeader) {
		success( result );
	}
	
	/**
	 * The chain runs success(seq, r, h) to success(r, h) to success(r) to success(), so overriding
	 * any one level catches every call above it.
	 */
	public void success(long sequence, T result, JSONObject responseHeader) {
		success(result, responseHeader);
	}
	
	public void fail(int code, String errMessage) {
	}

	public void fail(long sequence, int code, String errMessage) {
		fail(code, errMessage);
	}
	

	public final void callSuccess() {
		// -1 is passed as the sequence when the caller has none.
		callSuccess(-1, null, null);
	}
	
	public final void callSuccess(T result){
		callSuccess(-1, result, null);
	}
	
	public final void callSuccess(T result, JSONObject responseHeader) {
		callSuccess(-1, result, responseHeader);
	}
	
	public final void callSuccess(long sequence, T result, JSONObject responseHeader) {
		JSONObject data = new JSONObject();
		JSONUtils.put(data, "sequence", sequence);
		JSONUtils.put(data, "data", result);
		JSONUtils.put(data, "responseHeader", responseHeader);
		if(runInMainThread){
			new Handler( Looper.getMainLooper() ).post(new MyRunnable(data) {
				@Override
				public void run() {
					JSONObject data = (JSONObject)obj;
					long sequence = JSONUtils.getLong(data, "sequence", -1);
					// Unchecked cast back to T of the value callSuccess stored under "data".
					T result = (T)JSONUtils.getObject(data, "data");
					JSONObject responseHeader = JSONUtils.getJSONObject(data, "responseHeader");
					success( sequence, result, responseHeader );
				}
			});
		} else {
			fixedThreadPool.execute(new MyRunnable(data) {
				@Override
				public void run() {
					JSONObject data = (JSONObject)obj;
					long sequence = JSONUtils.getLong(data, "sequence", -1);
					T result = (T)JSONUtils.getObject(data, "data");
					JSONObject responseHeader = JSONUtils.getJSONObject(data, "responseHeader");
					success( sequence, result, responseHeader );
				}
				
			});
		}
	}
	
	public final void callFail(int code, String msg){
		callFail(-1, code, msg);
	}
	
	public final void callFail(long sequence, int code, String msg) {
		JSONObject data = new JSONObject();
		JSONUtils.put(data, "sequence", sequence);
		JSONUtils.put(data, "code", code);
		JSONUtils.put(data, "errMessage", msg);
		if(runInMainThread) {
			new Handler( Looper.getMainLooper() ).post(new MyRunnable(data) {
				@Override
				public void run() {
					JSONObject data = (JSONObject)obj;
					long sequence = JSONUtils.getLong(data, "sequence", -1);
					// 0 is the default used when no code is found under "code".
					int code = JSONUtils.getInt(data, "code", 0);
					String msg = JSONUtils.getString(data, "errMessage");
					fail(sequence, code, msg);
				}
			});
		} else {
			fixedThreadPool.execute(new MyRunnable(data){
				@Override
				public void run() {
					JSONObject data = (JSONObject)obj;
					long sequence = JSONUtils.getLong(data, "sequence", -1);
					int code = JSONUtils.getInt(data, "code", 0);
					String msg = JSONUtils.getString(data, "errMessage");
					fail(sequence, code, msg);
				}
				
			});
		}
	}
	
}
