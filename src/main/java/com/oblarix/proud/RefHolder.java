package com.oblarix.proud;

// 값을 참조로 주고받기 위한 홀더
class RefHolder<T>
{
	T value;
	RefHolder(T rhs)
	{
		value = rhs;
	}
}
