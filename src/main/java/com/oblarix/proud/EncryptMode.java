package com.oblarix.proud;

//@brief 암호화 방식을 지정합니다.
public enum EncryptMode
{
	None, //@ 암호화를 하지 않습니다.
	Secure, //@ 강력한 암호화를 합니다.
	Fast, //@ 빠른 암호화를 합니다.

	/**
	 * Last follows the three modes, so its ordinal, 3, equals their count.
	 */
	Last,
};
