package com.oblarix.proud;

class SendBrake {
	private long lastClearTimeMs;
	private int totalBytes;
	long lastAccumulatedTimeMs;

	public SendBrake() {
		lastClearTimeMs = 0;
		totalBytes = 0;
		lastAccumulatedTimeMs = 0;
	}

	/**
	 * accumulate된 전송양을 기반으로 주어진 전송속도를 초과했는가를 검사하여 브레이크가 필요한지를 돌려준다.
	 */
	public boolean brakeNeeded(long currTimeMs, long maxSendSpeed) {
		// Three cases never brake: braking is disabled, bytes were already accumulated in this
		// same millisecond, or this is the first call, which only starts the window.
		boolean result = false;
		// 같은 시간 안에서 두번 처리됨을 피한다.
		if (NetConfig.EnableSendBrake && lastAccumulatedTimeMs != currTimeMs) {
			if(lastClearTimeMs == 0)
				lastClearTimeMs = currTimeMs;
			else {
				assert (NetConfig.UdpPacketBoardLongIntervalMs >= 1);

				// minSendSpeed 이상에서는, SendBrake 조정이 걸린다.
				if (totalBytes >= NetConfig.MinSendSpeed
						&& (totalBytes > (int)((currTimeMs - lastClearTimeMs) * maxSendSpeed)))
					result = true;
			}
		}
		return result;
	}

	public void accumulate(int byteLength, long currTimeMs) {
		lastAccumulatedTimeMs = currTimeMs;
		totalBytes += byteLength;
	}

	public void doForLongInterval(long currTimeMs) {
		// The window resets only when time has moved forward, so a repeated or earlier timestamp
		// keeps the count.
		if (currTimeMs - lastClearTimeMs > 0) {
			lastClearTimeMs = currTimeMs;
			totalBytes = 0;
		}
	}

	// 고정된 최대 전송가능양을 돌려준다.
	public int getMaxSendAmount(long currTimeMs, long maxSendSpeed) {
		if (lastClearTimeMs==0)
			lastClearTimeMs = currTimeMs;
		
		// Always 100 * 1024 * 1024 = 104857600 bytes, whatever the speed. The call only stamps the
		// window start when unset.
		return 100 * 1024 * 1024;
	}	
}
