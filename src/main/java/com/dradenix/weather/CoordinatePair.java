/*
 * Mutable holder of an x and a y integer, both starting at 0.
 */
package com.dradenix.weather;

public final class CoordinatePair 
{
	// 成员变量定义	
	public int coordX = 0;
	public int coordY = 0;
	
    public CoordinatePair()
    {
    	
    }
}
