package com.oblarix.proud;

/** 
 한 번의 처리에서 처리한 메시지와 이벤트의 수
 */
public class FrameMoveResult
{
	//처리한 메시지 수
	public int processedMessageCount;
	
	//처리한 이벤트 수
	public int processedEventCount;

	/**
	 * Both counts start at zero before a processing pass.
	 */
	public FrameMoveResult()
	{
		processedMessageCount = 0;
		processedEventCount = 0;
	}	
}
