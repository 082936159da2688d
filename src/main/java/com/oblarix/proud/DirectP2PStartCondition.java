package com.oblarix.proud;

enum DirectP2PStartCondition
{
	//@ 다이렉트 P2P를 요구 시점에 시작한다.
	Jit,

	//@ 다이렉트 P2P를 바로 시작한다. 
	Always,

	/**
	 * Last follows Jit and Always, so its ordinal, 2, equals their count.
	 */
	Last,
};
