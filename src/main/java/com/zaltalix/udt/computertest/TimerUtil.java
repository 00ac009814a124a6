/*
 * Counts elapsed minutes and seconds on a java.util.Timer and reports each count to an optional
 * callback.
 */
package com.zaltalix.udt.computertest;

import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Ticks every 1000 ms and adds one to mSecond on each tick. At 60 it rolls back to 0 and raises
 * mMinute, so 61 ticks give 1:01.
 */
public class TimerUtil {

    private Timer mTimer;

    private int mMinute;

    private int mSecond;

    private OnTimerCallback mCallback;

    public TimerUtil(OnTimerCallback callback) {
        this.mCallback = callback;
    }

    /**
     * The count is reset to 0:00 and reported at once. The task is scheduled with the current
     * Date, so its first run happens right away and the count reaches 0:01 almost immediately. The
     * callback runs on the Timer's own background thread.
     */
    public void start() {
        mMinute = 0;
        mSecond = 0;
        if (mCallback != null) {
            mCallback.update(mMinute, mSecond);
        }
        mTimer = new Timer();
        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                mSecond++;
                if (mSecond >= 60) {
                    mSecond = 0;
                    mMinute++;
                }
                if (mCallback != null) {
                    mCallback.update(mMinute, mSecond);
                }
            }
        }, new Date(), 1000);
    }

    /**
     * This stops further ticks. The minute and second values keep their last values until start
     * resets them.
     */
    public void stop() {
        if (mTimer != null) {
            mTimer.cancel();
        }
    }

    public interface OnTimerCallback {
        void update(int minute, int second);
    }
}
