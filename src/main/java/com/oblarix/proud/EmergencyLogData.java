package com.oblarix.proud;

/**
 * Plain holder; nothing here checks text, tid or addedTimeMs.
 */
class EmergencyLogData
{
	//@ 로그 텍스트
	String text;
	//@ 로그를 대표하는 ID
	TraceID tid;
	//@ 로그가 추가된 시각(ms)
	long addedTimeMs;
}
