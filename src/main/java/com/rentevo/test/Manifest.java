/*
 * Holds the platform's network permission-group name as a string constant.
 */
package com.rentevo.test;

public final class Manifest 
{
	public static final class permission_group 
	{
                 public final static java.lang.String NETWORK="android.permission-group.NETWORK";
         }
		
}
