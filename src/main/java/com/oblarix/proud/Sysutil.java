/*
 * Static helpers for the networking layer, with no shared mutable state. They report user misuse
 * according to NetConfig's reaction setting, copy primitive arrays into a new size, interpolate,
 * test whether two ranges overlap, and sort a collection and drop its duplicates. The zlib
 * wrappers around java.util.zip round this out: zlibCompressBound turns a source length into a
 * destination size estimate, and zlibCompress returns true only when the compressed result is
 * clearly smaller than its input.
 */
package com.oblarix.proud;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.zip.DataFormatException;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

class Sysutil {

	// struct-like 자료형의 크기 정의.

	public static final int BYTE_BYTESIZE = 1;

	public static final int SHORT_BYTESIZE = 2;

	public static final int INTEGER_BYTESIZE = 4;

	public static final int LONG_BYTESIZE = 8;

	// 사용자 미스 유즈 시의 반응 처리.
	public static void showUserMisuseError(String text) {
		// Every branch prints the text. Only Assert mode also runs assert false, which throws
		// AssertionError only when the JVM runs with assertions enabled.
		if (NetConfig.UserMisuseErrorReaction == ErrorReaction.Assert) {
			System.out.println(text);
			assert false;
		} else if (NetConfig.UserMisuseErrorReaction == ErrorReaction.DebugOutput) {
			System.out.println(text);
		} else {
			System.out.println(text);
			// 별도의 처리 필요시 nop
			Integer sleepTime = 50;
		}
	}

	
	/**
	 * Returns a new array holding the first min(old, new) elements, with new slots left zero. For
	 * example, {1,2,3} resized to 5 gives {1,2,3,0,0}, and resized to 2 gives {1,2}. The input
	 * array is not changed, and a negative newSize fails at array creation.
	 */
	protected static byte[] resize(byte[] data, int newSize) {
		int oldSize = data.length;
		byte[] newArray = new byte[newSize];
		int preserveLength = Math.min(oldSize, newSize);
		if (preserveLength > 0) System.arraycopy (data, 0, newArray, 0, preserveLength);
		return newArray;
	}
	/**
	 * Same contract as the byte overload; new slots are 0.
	 */
	protected static int[] resize(int[] data, int newSize) {
		int oldSize = data.length;
		int[] newArray = new int[newSize];
		int preserveLength = Math.min(oldSize, newSize);
		if (preserveLength > 0) System.arraycopy (data, 0, newArray, 0, preserveLength);
		return newArray;
	}
	protected static long[] resize(long[] data, int newSize) {
		int oldSize = data.length;
		long[] newArray = new long[newSize];
		int preserveLength = Math.min(oldSize, newSize);
		if (preserveLength > 0) System.arraycopy (data, 0, newArray, 0, preserveLength);
		return newArray;
	}
	/**
	 * Same contract as the byte overload; new slots are false.
	 */
	protected static boolean[] resize(boolean[] data, int newSize) {
		int oldSize = data.length;
		boolean[] newArray = new boolean[newSize];
		int preserveLength = Math.min(oldSize, newSize);
		if (preserveLength > 0) System.arraycopy (data, 0, newArray, 0, preserveLength);
		return newArray;
	}

	// 선형 보간
	public static long lerp(long v1, long v2, double ratio) {
		// Ratio is not clamped: 0 gives v1, 1 gives v2, and values outside that range extrapolate.
		// The cast truncates toward zero, so lerp(10, 20, 0.25) is 12.5 and returns 12.
		return (long) (v1 + (v2 - v1) * ratio);
	}

	// 선형 보간
	public static int lerp(int v1, int v2, double ratio) {
		return (int) (v1 + (v2 - v1) * ratio);
	}

	public static void throwInvalidArgumentException() {
		throw new RuntimeException("An Invalid argument is detected!");
	}

	public static void throwArrayOutOfBoundException() {
		throw new RuntimeException("Array index out of range!");
	}
	

	// 두 구간이 서로 겹치지 않으면 true.
	static boolean isCombinationEmpty(int min1, int max1, int min2, int max2) {
		// normalize
		if (min1 > max1) {
			// Swapping lets reversed bounds work, so (5, 1) is treated as (1, 5).
			int temp = min1;
			min1 = max1;
			max1 = temp;
		}
		if (min2 > max2) {
			int temp = min2;
			min2 = max2;
			max2 = temp;
		}
		// Each clause rules out one way of overlapping: range 1 inside range 2, range 2 inside
		// range 1, or a partial overlap from either side. Shared endpoints count as overlap, so
		// [1,3] and [3,5] give false, while [1,2] and [4,5] give true.
		return (min2 > min1 || max1 > max2) && (min1 > min2 || max2 > max1)
				&& (min1 > min2 || min2 > max1 || max1 > max2)
				&& (min2 > min1 || min1 > max2 || max2 > max1);
	}

	// 정렬 후 중복 값을 제거한 목록을 반환.
	static List<Integer> unionDuplicates(int[] array) {
		// Sorts the caller's array in place, so equal values become adjacent and only the last
		// kept value needs checking. For example, {3,1,3,2} returns [1,2,3].
		Arrays.sort (array);
		List<Integer> result = new ArrayList<Integer>();
		int count = 0;
		int arraySize = array.length;

		for (int i = 0; i < arraySize; i++) {
			if (count == 0 || array[i] != result.get(count - 1)) {
				result.add (array[i]);
				++count;
			}
		}
		return result;
	}
	
	// 정렬 후 null과 중복 항목을 제거한 목록을 반환.
	static <T> List<T> unionDuplicates(List<T> list, Comparator<T> comparator) {

		// Sorts the caller's list in place. Nulls are skipped only after sorting, so the
		// comparator must accept them if any are present. Duplicates are judged by compare == 0,
		// and the first element of each equal run is kept.
		Collections.sort(list, comparator);
		List<T> result = new ArrayList<T>();
		int count = 0;
		int listSize = list.size();

		for (int i = 0; i < listSize; i++) {
			if (list.get(i) != null)
				if (count == 0
						|| comparator.compare(list.get(i),
								result.get(count - 1)) != 0) {
					result.add (list.get(i));
					count++;
				}
		}
		return result;
	}
	
	
	
	// 표준 ZLIB의 그것과 일치하게. deflateBound를 본 따서.
	static int zlibCompressBound(int sourceLen) {
		// Adds roughly 1/4096 and 1/16384 of the input plus 13 bytes. For example, 16384 gives
		// 16384 + 4 + 1 + 0 + 13 = 16402.
		return sourceLen + (sourceLen >> 12) + (sourceLen >> 14)
				+ (sourceLen >> 25) + 13;

	}
	// 원주율
	public static final double PROUDNET_PI = 3.141592653589793;

	// 압축 결과가 원본보다 충분히 작을 때만 true.
	static boolean zlibCompress(byte[] dest, RefHolder<Integer> destLen,
			byte[] source, int sourceLen) {

		int level = Deflater.DEFAULT_COMPRESSION;
		Deflater deflater = new Deflater(level);
		deflater.setInput(source, 0, sourceLen);
		deflater.finish(); // 입력됨을 알림.
		// A single deflate call writes at most dest.length bytes. The result counts as usable only
		// when getTotalIn shows all sourceLen bytes were consumed.
		destLen.value = deflater.deflate(dest);
		destLen.value = (int) deflater.getTotalOut();
		boolean allIn = deflater.getTotalIn() == sourceLen;
		// end() frees the Deflater's native memory before either result is returned.
		deflater.end();
		if (!allIn) {
			return false;// 압축 전과 데이터량이 달라지면 그냥 빽.
		} else {

			// 집어 넣는데 성공한 경우는, uncompressed 에 의한 추가 바이트 (4)만큼 빼준다.
			return destLen.value < sourceLen - 4;
		}
	}

	// 압축 해제. 데이터 형식 오류면 false.
	public static boolean zlibUncompress(byte[] di, RefHolder<Integer> destLen,
			byte[] source, int offset, int sourceLen) {
		boolean result = false;
		Inflater inflator = new Inflater();
		try {
			inflator.setInput(source, offset, sourceLen);
			inflator.finished();
			// A single inflate call fills at most di.length bytes. True only means no
			// DataFormatException was raised; destLen holds the bytes actually produced.
			destLen.value = inflator.inflate(di);
			result = true;
		} catch (DataFormatException e) {
			result = false;
		} finally {
			// finally ends the Inflater on both the success and the format-error path.
			inflator.end();
		}
		return result;
	}

}
