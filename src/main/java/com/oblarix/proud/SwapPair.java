package com.oblarix.proud;

/** 2-tuple class. for internal use only */
class SwapPair<T> {
	T first;
	T second;

	/** swap values */
	public static <T> void swap(SwapPair<T> p) {
		// Swaps in place. Null values swap like any other.
		T temp = p.first;
		p.first = p.second;
		p.second = temp;
	}
}
