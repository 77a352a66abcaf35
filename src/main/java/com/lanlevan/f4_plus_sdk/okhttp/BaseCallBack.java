/*
 * Base for typed response callbacks: the constructor stores the subclass's type argument in mType,
 * and subclasses implement onFailure for I/O errors, onSuccess with a T and onError with a code.
 */
package com.lanlevan.f4_plus_sdk.okhttp;

import com.google.gson.internal.$Gson$Types;

import java.io.IOException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import okhttp3.Call;

public abstract class BaseCallBack<T> {

    public Type mType;

    /**
     * Works only for a subclass that fixes T, as in new BaseCallBack<ResultHeartBeat>(){}; a raw
     * subclass yields null.
     */
    static Type getSuperclassTypeParameter(Class<?> subclass) {
        Type superclass = subclass.getGenericSuperclass();
        if (superclass instanceof Class) {
            return null;
        }
        ParameterizedType parameterized = (ParameterizedType) superclass;
        return $Gson$Types.canonicalize(parameterized.getActualTypeArguments()[0]);
    }

    public BaseCallBack() {
        mType = getSuperclassTypeParameter(this.getClass());
    }

    public abstract void onFailure(Call call, IOException e);

    public abstract void onSuccess(T response);

    public abstract void onError(int code);
}
