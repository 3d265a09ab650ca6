/*
 * Holds shared static values: two video type codes and a status key.
 */
package com.rallebex.constant;

public class Constant {
	public static int VideoType_Movie = 1;
	public static int VideoType_TvPlay = 2;
	
	public static String ISTRYOUTED = "status_tryout";
}
