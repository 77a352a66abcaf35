/*
 * Converts a response string into an instance of the requested class, for use by GenericsCallback.
 */
package com.lanlevan.module.net.core.okhttp.callback;

public interface IGenericsSerializator
{
    <T> T transform(String response, Class<T> classOfT);
}
