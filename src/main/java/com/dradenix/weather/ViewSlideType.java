/*
 * Four slide values: VST_NOTSET plus VST_FIRST, VST_MID and VST_END.
 */
package com.dradenix.weather;

public enum ViewSlideType
{
	VST_NOTSET,
	VST_FIRST,
	VST_MID,
	VST_END;
}
