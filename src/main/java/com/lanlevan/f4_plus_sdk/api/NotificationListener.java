package com.lanlevan.f4_plus_sdk.api;

import com.lanlevan.f4_plus_sdk.type.MsgId;

/**
 * Receives device notifications as a message id plus one int parameter.
 */
public interface NotificationListener {
    /**
     * invoked when receive the notification
     *
     * @param msgId         the notification message id.
     * @param notifications notification param
     */
    void onReceive(MsgId msgId, int notifications);
}
