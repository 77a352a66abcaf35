/*
 * Base class for handling one command response: a subclass fixes T to a ResultBase type, and
 * handleMessage parses the raw JSON reply into it with Gson. A reply with rval 0 is treated as
 * success. A non-zero rval maps to an RvalCode failure, an empty reply to a timeout and an
 * unparsable one to an invalid-packet failure. The result is always delivered on the main thread,
 * with onFinish called after onSuccess or onFailure.
 */
package com.lanlevan.f4_plus_sdk.api;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.lanlevan.f4_plus_sdk.enitity.ResultBase;
import com.lanlevan.f4_plus_sdk.type.RvalCode;
import com.google.gson.Gson;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * <b>Abstract class of command request result</b>
 *
 * @param <T> Reference object for parsing json
 */
public abstract class CommandRequestListener<T extends ResultBase> {
    /**
     * Shared by all listeners; posting to the main looper lets onSuccess and onFailure touch UI no
     * matter which thread calls handleMessage.
     */
    private static final Handler uiHandler = new Handler(Looper.getMainLooper());
    private static final Gson gson = new Gson();
    /**
     * Create a listener for a generic command
     */
    public CommandRequestListener() {
    }

    private final Class<T> getGeneType() {
        // Reads T from the direct superclass's type argument, so the listener must be a direct
        // subclass with a concrete type, e.g. new CommandRequestListener<Foo>(){}.
        Type type = getClass().getGenericSuperclass();
        return (Class<T>) ((ParameterizedType) type).getActualTypeArguments()[0];
    }

    private T parseData(String json) {
        final Class<T> clazz = getGeneType();
        // When this returns null, handleMessage reports JSON_PACK_INVALID.
        if (!clazz.isAssignableFrom(Void.class) && !TextUtils.isEmpty(json)) {
            // need to parse json string
            return gson.fromJson(json, clazz);
        } else {
            return null;
        }
    }

    public final void handleMessage(String message) {
        // An empty or null reply is treated as the command having timed out.
        if (TextUtils.isEmpty(message)) {
            handlerFailed(RvalCode.COMMAND_TIMEOUT);
            return;
        }
        final T result = parseData(message);
        // An rval of 0 means success. For example, an rval of -1 becomes the failure
        // RvalCode.valueOf(-1).
        if (result != null && result.getRval() == 0) {
            handlerSuccess(result);
        } else if (result != null) {
            handlerFailed(RvalCode.valueOf(result.getRval()));
        } else {
            // parse json failed
            handlerFailed(RvalCode.JSON_PACK_INVALID);
        }
    }

    public final void handlerSuccess(final T data) {
        // Both calls run in the same posted task, so onFinish always comes right after onSuccess.
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                onSuccess(data);
                onFinish();
            }
        });
    }

    public final void handlerFailed(final RvalCode rvalCode) {
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                onFailure(rvalCode);
                onFinish();
            }
        });
    }

    /**
     * Called when response success
     *
     * @param data json object
     */
    public void onSuccess(T data) {

    }

    /**
     * Called when response failed
     *
     * @param rvalCode error code
     */
    public void onFailure(RvalCode rvalCode) {
    }

    /**
     * Called when finish
     */
    public void onFinish() {
    }

}
