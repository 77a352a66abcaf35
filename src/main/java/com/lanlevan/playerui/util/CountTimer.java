/*
 * Counts down by posting delayed messages to a main-looper Handler, which reports the current
 * count to the listener, decrements it and posts the next message. start resets the count and the
 * interval, cancel stops the chain, and countFinish reports whether at most one tick remains.
 */
package com.lanlevan.playerui.util;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

public class CountTimer {

    private static final int WHAT = 0;
    private Handler mHandler;
    private int mCount;
    private int curCount;
    private int mCountdownInterval;

    public CountTimer(Context context, final OnCountDownListener mListener) {
        mHandler = new Handler(context.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // With count 3 the listener gets 3, 2, 1, one interval apart, starting one
                // interval after start. After 1 the count is 0 and no further message is posted; a
                // null listener stops the chain at its first message.
                if (msg.what == WHAT && mListener != null && curCount > 0) {
                    mListener.onCountDown(curCount);
                    curCount--;
                    mHandler.sendEmptyMessageDelayed(WHAT, mCountdownInterval);
                }

            }
        };
    }

    /**
     * 全功能描述：启动
     *
     * @param count
     * @param countDownInterval
     */
    public void start(int count, int countDownInterval) {
        this.curCount = count;
        this.mCount = count;
        this.mCountdownInterval = countDownInterval;
        // Pending ticks are removed first so that calling start again restarts a single chain
        // instead of running two.
        mHandler.removeMessages(WHAT);
        mHandler.sendEmptyMessageDelayed(WHAT, mCountdownInterval);
    }

    public boolean countFinish() {
        // Already true once curCount reaches 1, before the last tick is reported; for example,
        // after count 3 reports 2.
        return curCount <= 1;
    }

    public void cancel() {
        // Setting 1 makes countFinish report true after a cancel.
        curCount = 1;
        mHandler.removeMessages(WHAT);
    }

    public interface OnCountDownListener {
        void onCountDown(int curCount);
    }
}
