/*
 * Maps each ScreenSize constant's ordinal to a fixed case number from 1 to 6, as a lookup table
 * for switching on that enum. Slots left unassigned stay 0.
 */
package com.dradenix.weather;

/**
 * Description:  ScreenSize枚举的switch映射表
 */
final class ScreenResolutionSwitchMap {

    /**
     * Sized by the length of ScreenSize.copyValues(), so it holds one slot per value that method
     * returns.
     */
    static final int[] screenSizeOrdinals = new int[ScreenSize.copyValues().length];

    static {
        // Each assignment sits in its own try block, so a constant that is absent at run time
        // leaves only its own slot at 0.
        try {
            screenSizeOrdinals[ScreenSize.SR_320_480.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }

        try {
            screenSizeOrdinals[ScreenSize.SR_480_800.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
        
        try {
            screenSizeOrdinals[ScreenSize.SR_480_854.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
        }
        
        try {
            screenSizeOrdinals[ScreenSize.SR_240_320.ordinal()] = 4;
        } catch (NoSuchFieldError e) {
        }
        
        try {
            screenSizeOrdinals[ScreenSize.SR_360_640.ordinal()] = 5;
        } catch (NoSuchFieldError e) {
        }
        
        try {
            screenSizeOrdinals[ScreenSize.SR_OTHER.ordinal()] = 6;
        } catch (NoSuchFieldError e) {
        }
    }
}
