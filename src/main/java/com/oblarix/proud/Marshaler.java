/*
 * Reads, writes and prints RMI argument values through Message, with one static overload per
 * supported type. The primitive, String, InetSocketAddress, ErrorType, TraceID and HostIDArray
 * readers wrap Message calls in try/catch. readByteArray, readGuid and readNamedAddrPort instead
 * create an empty object and let Message.read fill it. Writers forward to the matching
 * Message.write overload, except TraceID, which is sent as its ordinal byte. The toString
 * overloads do not touch Message and only format a value for display.
 */
package com.oblarix.proud;

import java.net.InetSocketAddress;

/**
RMI 메시지의 각 타입 값을 Message에 쓰고 읽으며, 문자열로 바꾸는 메소드 모음.
읽기에 실패하면 스택 트레이스를 출력하고 기본값을 반환한다.
 */
public class Marshaler
{
	public static byte readbyte(Message msg)
	{
	    // Zero is what the caller gets if readByte throws, so a failed read and a real 0 look the
	    // same.
	    byte x=0;
		try {
			x = msg.readByte();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return x;
	}
	
	public static char readchar(Message msg)
	{
		char x=0;
		try {
			x = msg.readChar();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return x;
	}

	public static short readshort(Message msg)
	{
		short x=0;
		try {
			x = msg.readShort();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return x;
	}
	
	public static int readint(Message msg)
	{
		int x=0;
		try {
			x = msg.readInt();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return x;
	}
	
	public static long readlong(Message msg)
	{
		long x=0;
		try {
			x = msg.readLong();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return x;
	}
	
	
	
	public static float readfloat(Message msg)
	{
		float x=0;
		try {
			x = msg.readFloat();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return x;
	}
	
	public static double readdouble(Message msg)
	{
		double x=0;
		try {
			x = msg.readDouble();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return x;
	}
	
	public static ByteArray readByteArray(Message msg)
	{
		// There is no try block, unlike the primitive readers: Message.read(ByteArray) declares no
		// checked exception and fills the fresh object in place.
		ByteArray b = new ByteArray();
		msg.read(b);
		return b;
	}

	public static InetSocketAddress readInetSocketAddress(Message msg)
	{
		// Starts at null, so a failed read returns null and callers must check before use.
		InetSocketAddress v = null;
		try {
			v = msg.readInetSocketAddress();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return v;
	}
	
	public static ErrorType readErrorType(Message msg)
	{
		// A failed read yields ErrorType.Ok, the same value a successful read of Ok gives.
		ErrorType v = ErrorType.Ok;
		try {
			v = msg.readErrorType();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return v;
	}
	
	public static boolean readboolean(Message msg)
	{
		boolean v = false;
		try {
			v = msg.readBool();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return v;
	}

	public static TraceID readTraceID(Message msg) 
	{
		byte v = 0;
		try {
			v = (byte) msg.readByte();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// The index comes from a signed byte. A failed read, or a negative or out-of-range value,
		// maps to the first TraceID.
		return v >= 0 && v < TraceID.values().length ? TraceID.values()[v] : TraceID.values()[0];
	}
	
	public static String readString(Message msg)
	{
		String v = null;
		try {
			v = msg.readString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return v;
	}
	
	public static Guid readGuid(Message msg)
	{
		// A no-argument Guid has null data until Message.read fills it.
		Guid v = new Guid();
		msg.read(v);
		return v;
	}
	
	public static NamedAddrPort readNamedAddrPort(Message msg)
	{
		NamedAddrPort v = new NamedAddrPort();
		msg.read(v);
		return v;
	}
	
	public static HostIDArray readHostIDArray(Message msg)
	{
		// A failed read gives null, not an empty HostIDArray.
		HostIDArray v = null;
		try {
			v = msg.readHostIDArray();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return v;
	}
	
	public static void write(Message msg, byte v)
	{
		msg.write(v);
	}
	
	public static void write(Message msg, short v)
	{
		msg.write(v);
	}

	/**
	 * A char argument also resolves here by widening to int, as there is no char write overload.
	 */
	public static void write(Message msg, int v)
	{
		msg.write(v);
	}

	public static void write(Message msg, long v)
	{
		msg.write(v);
	}

	public static void write(Message msg, float v)
	{
		msg.write(v);
	}

	public static void write(Message msg, double v)
	{
		msg.write(v);
	}

	public static void write(Message msg, ErrorType v)
	{
		msg.write(v);
	}

	public static void write(Message msg, boolean v)
	{
		msg.write(v);
	}
	
	public static void write(Message msg, InetSocketAddress v)
	{
		msg.write(v);
	}	
	
	public static void write(Message msg, ByteArray v)
	{
		msg.write(v);
	}
	
	protected static void write(Message msg, TraceID v)
	{
		// The ordinal is cast to one byte and readTraceID indexes TraceID.values() with it, so
		// constant order is part of the format; an ordinal of 128 would cast to -128 and read back
		// as the first constant.
		msg.write((byte)(v.ordinal()));
	}
	
	public static void write(Message msg, String v)
	{
		msg.write(v);
	}
	
	public static void write(Message msg, Guid v)
	{
		msg.write(v);
	}
	
	public static void write(Message msg, NamedAddrPort v)
	{
		msg.write(v);
	}
	
	public static void write(Message msg, HostIDArray v)
	{
		msg.write(v);
	}

	public static String toString(byte v)
	{
		return Byte.toString(v);
	}

	public static String toString(char v)
	{
		return Character.toString(v);
	}
	
	public static String toString(short v)
	{
		return Short.toString(v);
	}
	
	public static String toString(int v)
	{
		return Integer.toString(v);
	}
	
	public static String toString(long v)
	{
		return Long.toString(v);
	}
	
	public static String toString(float v)
	{
		return Float.toString(v);
	}
	
	public static String toString(double v)
	{
		return Double.toString(v);
	}
	
	public static String toString(ErrorType v)
	{
		return ErrorInfo.typeToString(v);
	}
	
	public static String toString(boolean v)
	{
		return Boolean.toString(v);
	}
	
	/**
	 * Calls v.toString(), so a null argument throws NullPointerException; the String overload
	 * below returns null unchanged instead.
	 */
	public static String toString(InetSocketAddress v)
	{
		return v.toString();
	}
	
	public static String toString(ByteArray v)
	{
		return v.toString();
	}
	
	public static String toString(TraceID v)
	{
		// Prints the constant name, while write sends only its ordinal.
		return v.name();
	}
	
	public static String toString(String v)
	{
		return v;
	}
	
	/**
	 * Needs a Guid whose data is set; a Guid from the no-argument constructor, such as Guid.Empty,
	 * has null data, and this call then throws NullPointerException.
	 */
	public static String toString(Guid v)
	{
		return v.data.toString();
	}
	
	public static String toString(NamedAddrPort v)
	{
		return v.toString();
	}

	public static String toString(HostIDArray v)
	{
		return v.toString();
	}
	

}
