/*
 * Reports the device's download speed, in bytes per second from TrafficStats, with code 101010
 * once a second on the main thread until stopWatchNetSpeed.
 */
package com.brirenex.kms.appmanager;

import android.app.Activity;
import android.net.TrafficStats;
import android.os.Handler;
import android.os.Looper;

public class NetSpeed {
    public static final int CODE_SPEED = 101010;
    private static NetSpeed mInstance;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private Runnable mTick;

    public static NetSpeed getInstance() {
        if (mInstance == null) {
            mInstance = new NetSpeed();
        }
        return mInstance;
    }

    /**
     * A second start replaces the first watch. The activity is the caller's; only the callback is
     * kept.
     */
    public void startWatchNetSpeed(Activity activity, final AppManagerCallback callback) {
        stopWatchNetSpeed();
        mTick = new Runnable() {
            private long mLastBytes = TrafficStats.getTotalRxBytes();

            @Override
            public void run() {
                long bytes = TrafficStats.getTotalRxBytes();
                // an unsupported counter reads -1 each time, so it reports 0
                callback.onNetSpeedCallback(CODE_SPEED, String.valueOf(Math.max(0, bytes - mLastBytes)));
                mLastBytes = bytes;
                mHandler.postDelayed(this, 1000);
            }
        };
        mHandler.postDelayed(mTick, 1000);
    }

    public void stopWatchNetSpeed() {
        if (mTick != null) {
            mHandler.removeCallbacks(mTick);
            mTick = null;
        }
    }
}
