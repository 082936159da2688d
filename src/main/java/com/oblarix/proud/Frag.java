package com.oblarix.proud;

//조각 데이터를 저장
class Frag
{
	//조각 데이터
	public byte[] data;
	//조각 데이터의 길이
	public int length;
	
	public Frag() {
		data = null;
	}
	
	/**
	 * length is kept apart from the array and is not checked against data.length.
	 */
	public Frag(byte[] data, int length) {
		this.data = data;
		this.length = length;
	}
	
	public int getLength() {
		return length;
	};

}
