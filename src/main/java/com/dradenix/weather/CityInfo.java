/*
 * A plain mutable record with public fields and no behaviour; width and height stay 0 until set.
 */
package com.dradenix.weather;

/**
 * One skin picture: position, size, kind and file; defaults to a custom type with an empty file name.
 */
public final class CityInfo
{
	public int x = 0;
	public int y = 0;
	public ComponentType type = ComponentType.CT_CUSTOM;
	public String fileName = "";
	public int width = 0;	
	public int height = 0;	
}
