/*
 * Builds one JSON command for the camera: "msgid" is set at construction and other fields are
 * added through chained put calls. The sender stamps the session token before serialising. The
 * reply text or failure code is then passed to the listener, if one is set.
 */
package com.lanlevan.f4_plus_sdk.connection;

import com.lanlevan.f4_plus_sdk.api.CommandRequestListener;
import com.lanlevan.f4_plus_sdk.type.MsgId;
import com.lanlevan.f4_plus_sdk.type.RvalCode;
import com.google.gson.JsonObject;

public class SocketRequest {
	private JsonObject jsonObject;
	private MsgId msgId;
	private CommandRequestListener listener;
	private int token;
	private long timeOut = 10000;                           // 10 seconds by default, can be changed later with setTimeOut()

	public SocketRequest(MsgId msgId){
		jsonObject = new JsonObject();
		this.msgId = msgId;
		// Every request carries its numeric msgid, which the receiver compares against to match
		// replies.
		jsonObject.addProperty("msgid", msgId.msgId);
	}

	public SocketRequest put(String key, String value) {
		jsonObject.addProperty(key, value);
		return this;
	}

	public SocketRequest put(String key, Boolean value) {
		jsonObject.addProperty(key, value);
		return this;
	}

	public SocketRequest put(String key, Number value) {
		jsonObject.addProperty(key, value);
		return this;
	}

	public SocketRequest put(String key, Character value) {
		jsonObject.addProperty(key, value);
		return this;
	}

	public boolean haveKey(String key){
		return jsonObject.has(key);
	}

	public String getJson(){
		// The token is added only once and only if positive, so a later setToken leaves it
		// unchanged, and a token set through put is kept. With token 7 the output gains "token":7
		// after "msgid".
		if(!jsonObject.has("token") && token > 0 ){
			put("token", token);
		}

		return jsonObject.toString();
	}

	public MsgId getMsgId() {
		return msgId;
	}

	/**
	 * 如果不主动设置token 则取SocketManager 中的token
	 */
	public void setToken(int token){
		this.token = token;
	}

	public SocketRequest setListener(CommandRequestListener listener) {
		this.listener = listener;
		return this;
	}

	/**
	 * Without a listener the reply or failure is ignored.
	 */
	public void handlerResult(String result){
		if(listener != null){
			listener.handleMessage(result);
		}
	}

	public void onFailed(RvalCode rvalCode){
		if(listener != null){
			listener.handlerFailed(rvalCode);
		}
	}

	public void setTimeOut(long timeOut) {
		this.timeOut = timeOut;
	}

}
