/*
 * Layout orientation; layoutHolder.getLayout picks a ForecastLayout by it.
 */
package com.dradenix.weather;

public enum PageDirection {
	 PD_HORIZONAL,   
	 PD_VERTICAL
	 
}
