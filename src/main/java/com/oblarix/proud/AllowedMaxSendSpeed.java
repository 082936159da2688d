package com.oblarix.proud;

class AllowedMaxSendSpeed
{
	/**
	 * 1024 * 1024 * 10 = 10,485,760. This is the starting value and the ceiling for doubling.
	 */
	private static final long VeryLargeValue = 1024L*1024L*10L;
	long _value;

	public AllowedMaxSendSpeed()
	{
		_value = VeryLargeValue;
	}

	public long getValue() { return _value; }


	/** \~english
	 * <p>Lowers the allowed send speed to the recent receive speed when sending clearly outpaces receiving,
	 * otherwise doubles it up to a large upper bound. The result never drops below NetConfig.MinSendSpeed.
	 * */
	public void doForLongInterval(long recentSendSpeed, long recentReceiveSpeed)
	{
		// receiving speed가 너무 작아서 socket send speed 계산이 안되는 경우도 있다. 대충 큰 receive speed 값을 넣는다.
        if (recentReceiveSpeed == 0)
        {
            recentReceiveSpeed = VeryLargeValue;
        }

        // For example, send 1000 and receive 600 gives 700 > 600, so the allowed speed drops to
        // 600.
        if (recentSendSpeed * 0.7 > recentReceiveSpeed)
        {
            _value = recentReceiveSpeed;
        }
        else
        {
            _value *= 2;
            _value = Math.min(_value, VeryLargeValue);
        }

        _value = Math.max(_value, NetConfig.MinSendSpeed);
	}
}
