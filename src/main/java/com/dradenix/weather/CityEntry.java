package com.dradenix.weather;

/**
 * Plain record for one city; defaults to a custom type with an empty name.
 */
public final class CityEntry
{
	public int cityCode = 0;
	public int districtCode = 0;
	public ComponentType cityType = ComponentType.CT_CUSTOM;
	public String cityName = "";
	public int sortOrder = 0;	
	public int flags = 0;	
}
