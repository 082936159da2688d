package com.oblarix.proud;

/**
 * Result of reassembling a packet: complete, still incomplete, or failed.
 */
enum AssembledPacketError
{
	Ok,			/// \~korean 정상적으로 assembly 된 경우
	Assembling,	/// \~korean 아직 덜 assembly 된 경우
	Error		/// \~korean 에러
}
