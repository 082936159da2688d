package com.oblarix.proud;

/**  수신측에서 측정한 최근 수신 속도.
@remark 본 클래스의 멤버 함수들은 스레드 세이프하지 않으므로, 함부로 여러 스레드에서 호출하지 말라. */
class RecentReceiveSpeedAtReceiverSide
{
	public long getValue()	{
		return _value; 
	}
	
	public  void setValue(long value,long currTimeMs)
	{
		_value = value;
		// 마지막으로 건드린 시간 기록함
		lastTouchedTimeMs = currTimeMs;
	}

	long _value = 0;
	/** 마지막으로 값을 건드린 시간. 0이면 아직 기록된 적이 없다. */
	long lastTouchedTimeMs = 0;
	
	public void doForLongInterval(long absoluteTimeMs) 
	{
		if( lastTouchedTimeMs==0 )
		{
			// 일단 현재 시간으로 기록한다.
			lastTouchedTimeMs = absoluteTimeMs;
		}

		if( absoluteTimeMs - lastTouchedTimeMs  > NetConfig.UdpPacketBoardLongIntervalMs*3)
		{
			// 오랫동안 갱신되지 않았으면 값을 0으로 초기화한다.
			lastTouchedTimeMs = absoluteTimeMs;
			_value = 0;
		}

		}
	}
