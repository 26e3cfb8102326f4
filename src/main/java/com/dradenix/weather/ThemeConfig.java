package com.dradenix.weather;

import java.util.ArrayList;

/**
 * Starts with both clocks off, the built-in weather icons, digits and background in use, ST_4x1 and
 * empty lists.
 */
final class ThemeConfig
{

    public ThemeConfig()
    {
        useIconClock = false;
        useTextClock = false;
        useOrgWeatherIcon = true;
        useOrgNumberIcon = true;
        useOrgBackground = true;
        widgetType = SkinType.ST_4x1;
        renderCount = 0;
        resolution = "";
        textItems = null;
        items = null;
        textItems = new ArrayList();
        items = new ArrayList();
    }

    /**
     * Returns the first item whose type matches, or null. items must hold only CityInfo
     * objects.
     */
    public final CityInfo findItemByType(ComponentType componenttype)
    {
        for(int i = 0; i < items.size(); i++)
        {
            CityInfo cityinfo = (CityInfo)items.get(i);
            if(componenttype == cityinfo.type)
                return cityinfo;
        }

        return null;
    }

    /**
     * Empties both textItems and items.
     */
    public final void clearItems()
    {
        textItems.clear();
        items.clear();
    }

    public boolean useIconClock;
    public boolean useTextClock;
    public boolean useOrgWeatherIcon;
    public boolean useOrgNumberIcon;
    public boolean useOrgBackground;
    public SkinType widgetType;
    public int renderCount;
    public String resolution;
    public ArrayList textItems;
    public ArrayList items;
}
