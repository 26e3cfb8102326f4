/*
 * Supported screen resolutions; copyValues returns a fresh copy of the constant array.
 */
package com.dradenix.weather;

public enum ScreenSize
{
	SR_240_320, 
	SR_320_480, 
	SR_480_800, 
	SR_480_854, 
	SR_360_640, 
	SR_OTHER;
	public static ScreenSize[] copyValues()   
	{
		ScreenSize[] values = ScreenSize.values(); 
		return values.clone();
	}
}
