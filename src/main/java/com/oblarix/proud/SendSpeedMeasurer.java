package com.oblarix.proud;

/** Helper to measure the latest sending speed of a P2P connection. */
class SendSpeedMeasurer {
    /**
     * Unit is bytes per millisecond.
     */
    long recentSpeed;
    long lastIntervalTotalBytes; // 마지막 Long interval동안 쌓인 byte수
    long lastLongIntervalWorkTimeMs; // long interval 작업을 한 마지막 시간
    long lastAccumulateTimeMs; // 마지막으로 전송량을 누적한 시각

    public SendSpeedMeasurer() {
        this.recentSpeed = 0;
        this.lastIntervalTotalBytes = 0;
        this.lastLongIntervalWorkTimeMs = 0;
        this.lastAccumulateTimeMs = 0;
    }

    // 마지막 누적 이후 UdpPacketBoardLongIntervalMs * 3 보다 오래 지났으면 true
    public boolean isRemovingSafeForCalcSpeed(long absoluteTimeMs) { 
        // Example: with UdpPacketBoardLongIntervalMs at 10, this is true once more than 30 ms have
        // passed since the last accumulate or touch.
        return absoluteTimeMs - this.lastAccumulateTimeMs > (NetConfig.UdpPacketBoardLongIntervalMs * 3); 
    }
    
    /** 전송량 누적 없이 기준 시각만 찍는다. */
    public void touchFirstTimeMs(long absoluteTimeMs) {
        this.lastAccumulateTimeMs = absoluteTimeMs;
    }

    /** 전송한 byte 수를 누적하고 누적 시각을 갱신한다. */
    public void accumulate(int byteCount, long absoluteTimeMs) {
        long localLastIntervalTotalBytes = this.lastIntervalTotalBytes;
        localLastIntervalTotalBytes += byteCount;
        this.lastIntervalTotalBytes = localLastIntervalTotalBytes;
        this.lastAccumulateTimeMs = absoluteTimeMs;
    }

    // 충분한 시간이 지났으면 최근 전송 속도를 갱신한다.
    public void doForLongInterval(long absoluteTimeMs) 
    {
        // The first call only stamps the start time. The interval is then 0 and no speed is
        // computed.
        if (this.lastLongIntervalWorkTimeMs == 0) 
        {
            this.lastLongIntervalWorkTimeMs = absoluteTimeMs;
        }

        long lastIntervalMs = absoluteTimeMs - this.lastLongIntervalWorkTimeMs;
        // The speed updates only after more than 200 long intervals. Bytes keep piling up until
        // then.
        if (lastIntervalMs!=0 && lastIntervalMs > 200 * NetConfig.UdpPacketBoardLongIntervalMs)
        {
            long localLastIntervalTotalBytes = this.lastIntervalTotalBytes;
            // Example: 60000 bytes over 300 ms gives 200 bytes/ms. Integer division drops the
            // remainder.
            long lastSpeed = localLastIntervalTotalBytes/lastIntervalMs; // bytes per ms.
            // Blended with the previous speed rather than replaced, so one interval does not swing
            // the result fully.
            this.recentSpeed = Sysutil.lerp(this.recentSpeed, lastSpeed, 0.7);
            this.lastIntervalTotalBytes = 0;
            this.lastLongIntervalWorkTimeMs = absoluteTimeMs;
        }
    }

    public long getRecentSpeed() {return this.recentSpeed; }
}
