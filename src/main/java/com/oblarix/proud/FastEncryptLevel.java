/*
 * Encryption level integers: None is 0, then 512, 1024 (1<<10) and 2048 (1<<11).
 */
package com.oblarix.proud;

/**
빠른 암호화 수준 값
 */
public class FastEncryptLevel
{
	static public final int None = 0;
	
	static public final int Low    = 512;
	
	static public final int Middle = 1 << 10;
	
	static public final int High   = 1 << 11;
}
