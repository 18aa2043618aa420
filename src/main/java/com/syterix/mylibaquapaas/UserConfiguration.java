/*
 * Reads a user's messaging configuration from a JSON object into public fields, keeping the
 * defaults for any key that is absent or null. It also derives an amqp endpoint string from the
 * host and port. A null object leaves every field at its default.
 */
package com.syterix.mylibaquapaas;

import com.syterix.mylibprintlog.ConfigureLog4J;
import com.syterix.mylibprintlog.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class UserConfiguration {
	private static final Logger Log = Logger.getLogger(UserConfiguration.class);
	/**
	 * 消息过期时长。
	 */
	public static final String ATTR_EXPIRE_SECONDS = "expire_seconds";

	/**
	 * 消息类型。
	 */
	public static final String ATTR_MESSAGE_TYPE = "message_type";

	/**
	 * 消息服务器地址。
	 */
	public static final String ATTR_MESSAGE_HOST = "message_host";

	/**
	 * 消息服务器端口。
	 */
	public static final String ATTR_MESSAGE_PORT = "message_port";

	/**
	 * 推送通知队列。
	 */
	public static final String ATTR_NOTIFICATION_QUEUE = "notification_queue";

	/**
	 * 广播队列。
	 */
	public static final String ATTR_ETV_BROADCAST_QUEUE = "etv_broadcast_queue";

	/**
	 * 服务端当前时间。
	 */
	public static final String ATTR_SERVER_TIME = "server_time";

	/**
	 * Defaults when a key is missing: expire_seconds 0, message_port 80, and null for the strings.
	 */
	public int expire_seconds = 0;
	public String message_type = null;
	public String message_host = null;
	public int message_port = 80;
	public String notification_queue = null;
	public String etv_broadcast_queue = null;
	public String server_time = null;
	public String messageCenterEndpoint = null;

	public UserConfiguration(JSONObject jsonObject) {
		if (null != jsonObject) {
			try {
				if (jsonObject.has(ATTR_EXPIRE_SECONDS) && !jsonObject.isNull(ATTR_EXPIRE_SECONDS)) {
					expire_seconds = jsonObject.getInt(ATTR_EXPIRE_SECONDS);
				}
				if (jsonObject.has(ATTR_MESSAGE_TYPE) && !jsonObject.isNull(ATTR_MESSAGE_TYPE)) {
					message_type = jsonObject.getString(ATTR_MESSAGE_TYPE);
				}
				if (jsonObject.has(ATTR_MESSAGE_HOST) && !jsonObject.isNull(ATTR_MESSAGE_HOST)) {
					message_host = jsonObject.getString(ATTR_MESSAGE_HOST);
				}
				if (jsonObject.has(ATTR_MESSAGE_PORT) && !jsonObject.isNull(ATTR_MESSAGE_PORT)) {
					// getInt accepts a number or a numeric string; any other value throws, which
					// skips the remaining keys and the endpoint below.
					message_port = jsonObject.getInt(ATTR_MESSAGE_PORT);
				}
				if (jsonObject.has(ATTR_NOTIFICATION_QUEUE) && !jsonObject.isNull(ATTR_NOTIFICATION_QUEUE)) {
					notification_queue = jsonObject.getString(ATTR_NOTIFICATION_QUEUE);
				}
				if (jsonObject.has(ATTR_ETV_BROADCAST_QUEUE) && !jsonObject.isNull(ATTR_ETV_BROADCAST_QUEUE)) {
					etv_broadcast_queue = jsonObject.getString(ATTR_ETV_BROADCAST_QUEUE);
				}
				if (jsonObject.has(ATTR_SERVER_TIME) && !jsonObject.isNull(ATTR_SERVER_TIME)) {
					server_time = jsonObject.getString(ATTR_SERVER_TIME);
				}
				// Built only when a host is present and the port is positive. With no port key the
				// default 80 applies, so the endpoint ends in :80.
				if(null != message_host && message_port > 0){
					messageCenterEndpoint = "amqp://AMQP_USER:AMQP_PASSWORD@" + message_host + ":" + message_port;
				}
				
			} catch (JSONException e) {
				ConfigureLog4J.printStackTrace(e, Log);
			}
		}
	}
}
