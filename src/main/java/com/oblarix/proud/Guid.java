package com.oblarix.proud;

import java.util.UUID;

/**
 * 이 구조체는 전세계적으로 유일한 값으로 사용하기 위해 설계된 128비트 값을 저장한다.
 */
public class Guid
{
	//값이 없는 Guid
	public static Guid Empty = new Guid();

	/**
	 * Stays null for an empty Guid such as Empty.
	 */
	UUID data = null;

	public Guid() {
	}

	// 문자열 형태의 GUID를 입력하는 생성자
	public Guid(String guid) {
		data = UUID.fromString( guid );
	}

	// 유일한 Guid 값을 생성한다.
	public static Guid randomGuid()
	{
		Guid ret = new Guid();
		ret.data = UUID.randomUUID();
		return ret;
	}


	/**
	 * Overloads rather than overrides equals(Object). Two empty Guids are unequal unless they are
	 * the same object, and a null argument throws.
	 */
	public boolean equals(Guid o) {
		if (this == o)
			return true;

		if (o.data != null && data != null)
			return (o.data.equals(data));
		else
			return false;
	}

}
