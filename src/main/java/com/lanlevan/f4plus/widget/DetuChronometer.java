package com.lanlevan.f4plus.widget;

import android.content.Context;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.widget.TextView;

import com.lanlevan.f4plus.utils.Utils;

/**
 * The recording timer under the capture button, a TextView that rewrites itself once a second
 * while started. Normal shows the time since the base as HH:mm:ss. Timelapse shows the length of
 * the video recorded so far (one frame every interval seconds, played at the frame rate) and tells
 * the listener each second how long until the next frame.
 */
public class DetuChronometer extends TextView {

    public enum ChromometerMode {
        Normal, Timelapse
    }

    public interface OnTimelapseTickListener {
        /**
         * @param textTime           the video length shown, HH:mm:ss
         * @param leftTimes          seconds until the next frame is taken, interval down to 1
         * @param leftTimelapseTime  the timelapse interval, seconds between two frames
         * @param totalSeconds       seconds passed since the last frame, 0 up to interval - 1
         */
        void onTimelapseTick(String textTime, long leftTimes, long leftTimelapseTime, long totalSeconds);
    }

    private long base = SystemClock.elapsedRealtime();
    private ChromometerMode mode = ChromometerMode.Normal;
    private int frameRate;
    private int timelapseInterval;
    private boolean started;
    private OnTimelapseTickListener onTimelapseTickListener;

    private final Runnable tickRunnable = new Runnable() {
        @Override
        public void run() {
            updateText(SystemClock.elapsedRealtime());
            postDelayed(this, 1000);
        }
    };

    public DetuChronometer(Context context) {
        super(context);
    }

    public DetuChronometer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The elapsedRealtime() the timer counts from.
     */
    public long getBase() {
        return base;
    }

    /**
     * @param frameRate         frames a second of the timelapse video (Timelapse only)
     * @param timelapseInterval seconds between two timelapse frames (Timelapse only)
     */
    public void setBase(long base, ChromometerMode mode, int frameRate, int timelapseInterval) {
        this.base = base;
        this.mode = mode;
        this.frameRate = frameRate;
        this.timelapseInterval = timelapseInterval;
        updateText(SystemClock.elapsedRealtime());
    }

    public void start() {
        if (!started) {
            started = true;
            post(tickRunnable);
        }
    }

    public void stop() {
        started = false;
        removeCallbacks(tickRunnable);
    }

    public void setOnTimelapseListener(OnTimelapseTickListener onTimelapseTickListener) {
        this.onTimelapseTickListener = onTimelapseTickListener;
    }

    private void updateText(long now) {
        long elapsed = now - base;
        if (mode == ChromometerMode.Timelapse) {
            long seconds = elapsed / 1000;
            long frames = seconds / timelapseInterval;
            String textTime = Utils.formatDuration((int) (frames * 1000 / frameRate));
            setText(textTime);
            if (onTimelapseTickListener != null) {
                long passed = seconds % timelapseInterval;
                onTimelapseTickListener.onTimelapseTick(textTime, timelapseInterval - passed, timelapseInterval, passed);
            }
        } else {
            setText(Utils.formatDuration((int) elapsed));
        }
    }
}
