package com.oblarix.proud;

/**
 * Selects how a detected error is handled; each constant's note gives the action.
 */
public enum ErrorReaction {
	Assert, // 오류 발생시 assert() 호출
	DebugOutput, // 오류 발생시 로그 채널로 알림
	AccessViolation, // 오류 발생시 고의로 contract violation을 발생시켜 신속히 조치함.
}
