package com.oblarix.proud;

//FrameNumberUtil : 이것은 정수 오버플로우를 다루는 것을 돕는 함수를 가진다.
class FrameNumberUtil
{
	//반환값으로 n+1의 값을 보낸다.
	public static int nextFrameNumber(int n)
	{
		return n + 1;
	}
	
	//b가 a의 다음 프레임 번호이면 true, 아니면 false를 반환.
	public static boolean adjacent(int a, int b)
	{
		return nextFrameNumber(a) == b;
	}
	
	//(a-b) 를 반환.
	public static int compare(int a, int b)
	{
		// The subtraction wraps on overflow. For example, compare(MIN_VALUE, MAX_VALUE) is 1, so
		// order survives rollover.
		return a - b;
	}

}
