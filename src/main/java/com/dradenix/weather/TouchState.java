/*
 * Package-private enum of three touch values: ST_NONE, ST_STARTING and ST_STOP.
 */
package com.dradenix.weather;

enum TouchState {
	ST_NONE, ST_STARTING, ST_STOP;
}
