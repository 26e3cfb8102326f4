/*
 * Kinds of view, where copyValues returns a copy the caller may change.
 */
package com.dradenix.weather;

public enum ViewType
{
	VT_NOTSET, VT_INDEX, VT_CITY, VT_DETAIL, VT_AD;

	public static ViewType[] copyValues()
	{
		return values().clone();
	}
};
