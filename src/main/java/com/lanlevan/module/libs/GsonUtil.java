/*
 * Wraps Gson serialization and parsing; failures are logged and yield an empty string or null
 * instead of being thrown.
 */
package com.lanlevan.module.libs;

import com.google.gson.Gson;

public class GsonUtil {
	private final static String TAG = GsonUtil.class.getSimpleName();

	public static String getJsonString(Object object) {
		String AST = "";
		try {
			Gson gson = new Gson();
			AST = gson.toJson(object);
		} catch (Exception e) {
			LogUtil.e(TAG,e);
		}
		return AST;
	}

	public static <T> T createFromJsonString(String gson, Class<T> clazz) {
		T t = null;
		try {
			// Each call builds a fresh Gson instance.
			t = new Gson().fromJson(gson, clazz);
		} catch (Exception e) {
			LogUtil.i(TAG,gson+"\n转换成对象: "+clazz.getSimpleName());
			LogUtil.e(TAG,e);
		}
		return t;
	}

}
