/*
 * Mutable drawing parameters for one piece of text: position, size, color, alignment, an optional
 * shadow, and template and text strings, with type marking custom or time text.
 */
package com.dradenix.weather;

import android.graphics.Paint;

public final class TextStyle {
    public int x;
    public int y;
    public int textSize;
    public int color;
    public Paint.Align align;
    public ClockType type;
    public boolean hasShadow;
    public int shadowColor;
    public int shadowDx;
    public int shadowDy;
    public int shadowRadius;
    public String template;
    public String text;
    public TextStyle() {
        x = 0;
        y = 0;
        textSize = 0;
        // As an Android ARGB int, 0xffffff has a zero alpha byte, so it is fully transparent
        // white.
        color = 0xffffff;
        align = Paint.Align.LEFT;
        type = ClockType.CT_CUSTOM;
        // New styles start without a shadow, at the origin, with zero size and offsets.
        hasShadow = false;
        shadowColor = 0;
        shadowDx = 0;
        shadowDy = 0;
        shadowRadius = 0;
        template = "";
        text = "";
    }
}
