package com.dradenix.weather;

import android.graphics.Paint;

public final class TextStyle {
    public int marginLeft;
    public int marginTop;
    public int marginRight;
    public int color;
    public Paint.Align align;
    public ClockType clockType;
    public boolean enabled;
    public int offsetX;
    public int offsetY;
    public int width;
    public int height;
    public String fontName;
    public String text;
    public TextStyle() {
        marginLeft = 0;
        marginTop = 0;
        marginRight = 0;
        // Only the low 24 bits are set, so the alpha byte is 0.
        color = 0xffffff;
        align = Paint.Align.LEFT;
        clockType = ClockType.CT_CUSTOM;
        // New styles start disabled, with zero margins, offsets and size.
        enabled = false;
        offsetX = 0;
        offsetY = 0;
        width = 0;
        height = 0;
        fontName = "";
        text = "";
    }
}
