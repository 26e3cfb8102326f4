/*
 * Builds a table from ScreenSize ordinals to the numbers 1 through 5; any other constant keeps 0.
 */
package com.dradenix.weather;

final class ScreenResolutionSwitchMap3 {
	/**
	 * Sized from values(), so every current ordinal is a valid index, and unset entries default to
	 * 0.
	 */
	static final int[] screenSizeOrdinals = new int[ScreenSize.values().length];

	static {
		// Each entry sits in its own try, so a constant absent at run time skips only its own slot
		// and class setup still finishes.
		try {
			screenSizeOrdinals[ScreenSize.SR_240_320.ordinal()] =1;
		} catch (NoSuchFieldError ex) {// 捕获到没有找到字段的error后什么都不做,程序继续执行  
		} 

		try {
			screenSizeOrdinals[ScreenSize.SR_320_480.ordinal()] =2;
		} catch (NoSuchFieldError ex) {// 捕获到没有找到字段的error后什么都不做,程序继续执行  
		}

		try {
			screenSizeOrdinals[ScreenSize.SR_480_800.ordinal()] =3;
		} catch (NoSuchFieldError ex) {// 捕获到没有找到字段的error后什么都不做,程序继续执行  
		}

		try {
			screenSizeOrdinals[ScreenSize.SR_480_854.ordinal()] =4;
		} catch (NoSuchFieldError ex) {// 捕获到没有找到字段的error后什么都不做,程序继续执行  
		}

		try {
			screenSizeOrdinals[ScreenSize.SR_360_640.ordinal()] =5;
		} catch (NoSuchFieldError ex) {// 捕获到没有找到字段的error后什么都不做,程序继续执行  
		}
	}
}
