/*
 * In-process publish/subscribe bus keyed by integer message ids, running on an Android Handler.
 * Subscribers register a MsgHandler per id and are held only through weak references, so one that
 * is otherwise unreferenced gets collected and stops receiving. removeInvalidHandler prunes such
 * entries on each add or removal. postMsg packs the id, an int argument, a string and an optional
 * Serializable or JSON payload into a Message. dispatchMessage unpacks it on the Handler's thread
 * and offers it to the id's subscribers until one returns true.
 */
package com.nornezo.module.msgqueue;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.SparseArray;

import com.nornezo.module.IModule;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.json.JSONObject;

/**
 * 
 * 
 *使用示例：
 *在自己类中实现MsgHandler接口：
 *public class MainActivity extends Activity implements MsgHandler
 *添加handleMsg方法
 *
 *在需要使用消息队列的地方添加相关代码
 *MsgQueueModule.getInstance().removeAllMsg();　　重置队列，清空其中消息
 *MsgQueueModule.getInstance().addMsgHandler(msgId, this); 添加监听
 */
public class MsgQueueModule extends IModule
{
	private static final int DATA_TYPE_JSON= 2;
	private static final int DATA_TYPE_OBJECT = 1;
	private static final int DATA_TYPE_NONE = 0;
	/**
	 * Maps message id to its set of weakly held subscribers; ids whose sets become empty are
	 * dropped whenever removeInvalidHandler runs.
	 */
	private SparseArray<Set<WeakReference<MsgHandler>>> mMsgQueueArray;
	static private MsgQueueModule g_Instance;
	private int  mIdRecord;
	private Handler mHandler;
	static public MsgQueueModule getInstance()
	{
		synchronized (MsgQueueModule.class) {
				if (null == g_Instance)
				{
					g_Instance = new MsgQueueModule();
				}			
				return g_Instance;
			}
	}
	protected MsgQueueModule()
	{
		mMsgQueueArray = new SparseArray<Set<WeakReference<MsgHandler>>>();
		mIdRecord = 1000;
		// The no-argument Handler binds to the Looper of the thread that constructs the module, so
		// the first getInstance call decides which thread runs every dispatch.
		mHandler = new Handler(){
			public void dispatchMessage(android.os.Message msg) {
				Object obData = null;
				// arg2 carries the payload kind written by createMessage and decides which Bundle
				// key is read.
				int iDataType = msg.arg2;
				String strData = null;
				Bundle bundleRB = msg.getData();
				if (null != bundleRB) {
					strData = bundleRB.getString("strdata");
					if (iDataType == DATA_TYPE_OBJECT) {
						obData = bundleRB.getSerializable("data");
					}
					else if (iDataType == DATA_TYPE_JSON) {
						String strData2 = bundleRB.getString("json");
						if (null != strData2) {
							try {
								obData = new JSONObject(strData2);
							} catch (Exception e) {
								// malformed json: deliver without data
							}
							
						}						
					}
				}						
				ArrayList<WeakReference<MsgHandler>> setHandler = null;
				// The subscriber set is copied under the lock so subscribers may add or remove
				// registrations from inside handleMsg without disturbing this loop.
				synchronized (MsgQueueModule.this) {
					Set<WeakReference<MsgHandler>> setCur = mMsgQueueArray.get(msg.what);
					if (null != setCur) {
						setHandler = new ArrayList<WeakReference<MsgHandler>>(setCur);
					}
				}
				if (null != setHandler ) {
					Iterator<WeakReference<MsgHandler>> iterator = setHandler.iterator();
					boolean bHandled = false;
					while (iterator.hasNext()) {						
						WeakReference<MsgHandler> weakReference = iterator.next();
						// Collected subscribers are skipped, and the first to return true stops
						// delivery; the order among subscribers follows HashSet iteration, which
						// is not fixed.
						if (null != weakReference.get()
								&& weakReference.get().handleMsg(msg.what, msg.arg1, strData, obData) ) {
							bHandled = true;
							break;
						}
					}
					if (bHandled) {
						return;
					}
				}
			};
		};
	}
	public void init(Context parent)
	{
		setInited(true);
	}
	@Override
	public void unInit() {
		super.unInit();
		// Dropping the instance makes the next getInstance build a fresh module with an empty
		// registry and a new Handler.
		g_Instance = null;
	}
	public void removeAllMsg()
	{
		synchronized (this) {
			for (int i = 0; i < mMsgQueueArray.size(); i++) {
				// Only ids that currently have an entry are purged, so pending messages for ids
				// without subscribers stay queued.
				mHandler.removeMessages(mMsgQueueArray.keyAt(i));
			}
			mMsgQueueArray.clear();
		}
	}
	public void removeMsgId(int iMsgId)
	{
		synchronized (this) {
			mHandler.removeMessages(iMsgId);
			mMsgQueueArray.remove(iMsgId);
		}
	}
	public void removeMsg(MsgHandler handler)
	{
		synchronized (this) {
			for (int i = 0; i < mMsgQueueArray.size(); i++) {
				Set<WeakReference<MsgHandler>> set = mMsgQueueArray.valueAt(i);
				Iterator<WeakReference<MsgHandler>> iterator = set.iterator();
				while (iterator.hasNext())
				{
					WeakReference<MsgHandler> weakReference = iterator.next();
					if (weakReference.get() == handler) {
						set.remove(weakReference);
						break;
					}
				}
			}
			removeInvalidHandler();
		}
	}
	public void addMsgHandler(int what,MsgHandler msgHandler)
	{
		synchronized (this) {
			removeInvalidHandler();
			Set<WeakReference<MsgHandler>> setHandler = mMsgQueueArray.get(what);
			if (null == setHandler) {
				setHandler = new HashSet<WeakReference<MsgHandler>>();
				setHandler.add(new WeakReference<MsgHandler>(msgHandler));
				mMsgQueueArray.append(what, setHandler);
				return;
			}
			Iterator<WeakReference<MsgHandler>> iterator = setHandler.iterator();
			boolean  exists = false;
			while (iterator.hasNext()){
				// WeakReference does not override equals, so the HashSet alone would accept a
				// second reference to the same handler; this scan compares referents to keep one
				// registration per handler and id.
				WeakReference<MsgHandler> weakReference = iterator.next();
				if (weakReference.get() == msgHandler ) {
					exists = true;
					break;
				}
			}
			if (!exists) {
				setHandler.add(new WeakReference<MsgHandler>(msgHandler));
			}
		}
	}
	public int GenerateUniqueMsgId()
	{
		// Ids cycle through 1000 to 1999: the first call returns 1001, and the call after 1999
		// wraps to 1000, so an id repeats after 1000 calls.
		mIdRecord++;
		if (mIdRecord >= 2000) {
			mIdRecord = 1000;
		}
		return mIdRecord;
	}
	public void postMsg(int msgId,int arg,String strData)
	{
		// sendMessage only queues the message; subscribers run later on the Handler's thread,
		// never inside postMsg.
		mHandler.sendMessage(createMessage(msgId, arg, strData));
	}
	public void postMsg(int msgId,int arg,String strData,Serializable serializable)
	{
		mHandler.sendMessage(createMessage(msgId, arg, strData, serializable));		
	}
	public void postMsg(int msgId,int arg,String strData,JSONObject jsonObject)
	{
		mHandler.sendMessage(createMessage(msgId, arg, strData, jsonObject));
	}
	/**
	 * 创建Object类型message
	 */
	private Message createMessage(int msgId,int arg,String strData,Serializable serializable)
	{
		Message message = mHandler.obtainMessage(msgId);
		message.arg1 = arg;
		message.arg2 = DATA_TYPE_OBJECT;
		Bundle bundle = new Bundle();
		bundle.putString("strdata", strData);
		bundle.putSerializable("data", serializable);
		message.setData(bundle);
		return message;
	}
	/**
	 * 创建json类型message
	 */
	private Message  createMessage(int msgId,int arg,String strData,JSONObject jsonObject)
	{
		Message message = mHandler.obtainMessage(msgId);
		message.arg1 = arg;
		message.arg2 = DATA_TYPE_JSON;
		Bundle bundle = new Bundle();
		bundle.putString("strdata", strData);
		if (null != jsonObject) {
			// The JSON travels as text and is reparsed on dispatch, so the subscriber gets a new
			// JSONObject; a null object leaves no json key and arrives as null data.
			bundle.putString("json", jsonObject.toString());			
		}	
		message.setData(bundle);
		return message;
	}
	/**
	 * 创建无数据类消息
	 */
	private Message createMessage(int msgId,int arg,String strData)
	{
		Message message = mHandler.obtainMessage(msgId);
		message.arg1 = arg;
		message.arg2 = DATA_TYPE_NONE;
		Bundle bundle = new Bundle();
		bundle.putString("strdata", strData);
		message.setData(bundle);
		return message;
	}
	/**
	 * 删除已经被回收的弱引用，释放引用空间
	 */
	private  void removeInvalidHandler()
	{
		ArrayList<Integer> arrayList =  new ArrayList<Integer>();
		ArrayList<WeakReference<MsgHandler>> arrayKeyList = new ArrayList<WeakReference<MsgHandler>>();
		for (int i = 0; i < mMsgQueueArray.size(); i++) {
			Set<WeakReference<MsgHandler>> setRef = mMsgQueueArray.valueAt(i);
			Iterator<WeakReference<MsgHandler>> iterator = setRef.iterator();
			while (iterator.hasNext()) {
				WeakReference<MsgHandler> weakReference = iterator.next();
				if (null == weakReference.get()) {
					arrayKeyList.add(weakReference);
				}
			}
			for (WeakReference<MsgHandler> key : arrayKeyList) {
				setRef.remove(key);
			}
			arrayKeyList.clear();
			// Empty ids are collected here and removed after the loop, since removing from the
			// SparseArray inside it would shift the indices being walked.
			if (setRef.size() <= 0) {
				arrayList.add(mMsgQueueArray.keyAt(i));
			}
		}
		for (Integer key : arrayList) {
			mMsgQueueArray.remove(key);
		}
	}
}
