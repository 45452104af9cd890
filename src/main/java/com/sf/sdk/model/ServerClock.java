/*
 * Estimates the server's current time from a time string and a request round-trip offset. It
 * anchors the parsed server time to SystemClock.elapsedRealtime, so the estimate is unaffected by
 * changes to the device wall clock. Samples with a larger offset than the one already kept are
 * ignored.
 */
package com.sf.sdk.model;

import android.os.SystemClock;

import com.sf.sdk.util.DateUtils;

import java.util.Date;

public class ServerClock {
    /**
     * Starts at Long.MAX_VALUE so that the first parsed sample is always accepted.
     */
    private long offsetMs = Long.MAX_VALUE;
    private long baseTime = 0L;
    private long baseElapsed = 0L;

    private Date serverDate;

    /**
     * 获取以毫秒为单位的服务器当前时间戳<br>
     * 该时间戳会根据系统启动时间的变化进行矫正
     *
     * @return 返回服务器当前的时间戳（毫秒）
     */
    public long getCurrentTime() {
        // A baseTime of 0 means no sync has succeeded yet, so the device clock is used instead.
        return baseTime == 0 ? System.currentTimeMillis() : baseTime + (SystemClock.elapsedRealtime() - baseElapsed);
    }

    /**
     * 创建服务时钟实例
     *
     * @param serverTime 服务器当前时间字符串
     * @param offset     请求偏移量
     * @return 返回实例对象
     */
    public static ServerClock create(String serverTime, long offset) {
        return new ServerClock(serverTime, offset);
    }

    private ServerClock(String serverTime, long offset) {
        syncTime(serverTime, offset);
    }

    /**
     * 同步服务器时间
     *
     * @param serverTime 服务器当前时间字符串
     * @param offset     请求偏移量
     */
    public void syncTime(String serverTime, long offset) {
        // 本次偏移量不小于已记录的偏移量，过滤掉
        if (offsetMs > 0 && offsetMs <= offset) {
            return;
        }
        long elapsed = SystemClock.elapsedRealtime();
        // If this yields null, the clock keeps its earlier state.
        serverDate = DateUtils.parseDate(serverTime);
        if (serverDate != null) {
            offsetMs = offset;
            // Assumes the server stamped its time halfway through the request: offset 400 at
            // elapsed 10000 gives a base of 9800.
            baseElapsed = elapsed - (offset / 2);
            baseTime = serverDate.getTime();
        }
    }
}
