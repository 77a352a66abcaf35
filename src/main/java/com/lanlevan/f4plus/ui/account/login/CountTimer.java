/*
 * Counts down from a start value to zero on the main thread, calling a listener once per interval.
 * start resets the count, removes any pending tick and posts the first one after a delay; each
 * tick reports curCount, lowers it and posts the next tick. Example: start(3, 1000) reports 3, 2,
 * 1, 0 at 1 to 4 seconds, and the tick at 5 seconds stops the chain. cancel removes the pending
 * tick and sets curCount to 1.
 */
package com.lanlevan.f4plus.ui.account.login;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

/**
 * 一个循环的倒计时
 * 
 */
public class CountTimer {
	/**
	 * 当前的计数,在倒计时过程中的计数值，即为当前的value
	 */
	private int curCount;

	/**
	 * 总共 count数
	 */
	private int mCount;

	/**
	 * 每次倒计数 之间的间隔
	 */
	private int mCountdownInterval;

	/**
	 * 驱动倒计时的Handler
	 */
	private Handler mHandler;

	/**
	 * 倒计时消息的类型
	 */
	private static final int WHAT = 0;

	public interface OnCountDownListener {

		void onCountDown(int value);
	}

	public CountTimer(Context context, final OnCountDownListener mListener) {
		// The handler uses the context's main looper, so onCountDown runs on the UI thread. With a
		// null listener, no tick is reposted.
		mHandler = new Handler(context.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == WHAT) {
					if (mListener != null) {
						if(curCount>=0) {
							mListener.onCountDown(curCount);
							curCount--;
							mHandler.sendEmptyMessageDelayed(WHAT, mCountdownInterval);
						}
					}
				}
			}
		};
	}

	/**
	 * 启动倒计时
	 */
	public void start(int count, int countdownInterval) {
		curCount = count;
		mCount = count;
		mCountdownInterval = countdownInterval;
		mHandler.removeMessages(WHAT);
		mHandler.sendEmptyMessageDelayed(WHAT, mCountdownInterval);
	}

	/**
	 * 是否已经倒计时结束
	 * 
	 * @return true倒计时结束
	 */
	public boolean countFinish() {
		return curCount <= 1;
	}

	/**
	 * 取消下面一次倒计时
	 */
	public void cancel() {
		curCount = 1;
		mHandler.removeMessages(WHAT);
	}

}
