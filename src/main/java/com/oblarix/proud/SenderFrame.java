package com.oblarix.proud;

/**
 * A ReliableUdpFrame that also records send timing and resend count; all four start at zero.
 */
class SenderFrame extends ReliableUdpFrame {
		public long lastSendTimeMs;
		public long resendCoolTimeMs;
		public long firstSendTimeMs;
		public int resendCount;
		
		public SenderFrame()
		{
			lastSendTimeMs = 0;
			resendCoolTimeMs = 0;
			firstSendTimeMs = 0;
			resendCount = 0;
		}
}
