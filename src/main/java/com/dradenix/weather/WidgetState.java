/*
 * Names four widget states: initial, data loaded, no data and updating.
 */
package com.dradenix.weather;

public enum WidgetState {
	WS_INIT, WS_DATALOADED, WS_NODATA, WS_UPDATING
}
