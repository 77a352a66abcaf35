/*
 * Turns an HTTP response body into a typed result. It reads the type argument from the concrete
 * subclass's generic superclass. Plain strings are returned as is, and any other type is passed to
 * the injected serializer.
 */
package com.lanlevan.module.net.core.okhttp.callback;

import java.io.IOException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import okhttp3.Response;

public abstract class GenericsCallback<T> extends Callback<T>
{
    IGenericsSerializator mGenericsSerializator;

    public GenericsCallback(IGenericsSerializator genericsSerializator)
    {
        mGenericsSerializator = genericsSerializator;
    }

    @Override
    public T parseNetworkResponse(Response response) throws IOException
    {
        String string = response.body().string();
        // This works only when the runtime class directly extends GenericsCallback with a concrete
        // type argument, as in an anonymous subclass. Otherwise the cast to ParameterizedType or
        // to Class fails.
        Type genType = getClass().getGenericSuperclass();
        Type[] params = ((ParameterizedType)genType).getActualTypeArguments();
        Class<T> entityClass = (Class)params[0];

        // A String target skips the serializer, so no serializer work is done for raw text.
        if (entityClass == String.class)
        {
            return (T)string;
        }

        return mGenericsSerializator.transform(string,entityClass);
    }
}
