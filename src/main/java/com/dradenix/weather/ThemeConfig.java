package com.dradenix.weather;

import java.util.ArrayList;

/**
 * Starts visible, clean, with title, icon and temperature shown, ST_4x1 style and empty lists.
 */
final class ThemeConfig
{

    public ThemeConfig()
    {
        hidden = false;
        dirty = false;
        showTitle = true;
        showIcon = true;
        showTemperature = true;
        style = SkinType.ST_4x1;
        layoutType = 0;
        label = "";
        pendingItems = null;
        items = null;
        pendingItems = new ArrayList();
        items = new ArrayList();
    }

    /**
     * Returns the first item whose cityType matches, or null. items must hold only CityInfo
     * objects.
     */
    public final CityInfo findItemByType(ComponentType componenttype)
    {
        for(int i = 0; i < items.size(); i++)
        {
            CityInfo cityinfo = (CityInfo)items.get(i);
            if(componenttype == cityinfo.cityType)
                return cityinfo;
        }

        return null;
    }

    /**
     * Empties both pendingItems and items.
     */
    public final void clearItems()
    {
        pendingItems.clear();
        items.clear();
    }

    public boolean hidden;
    public boolean dirty;
    public boolean showTitle;
    public boolean showIcon;
    public boolean showTemperature;
    public SkinType style;
    public int layoutType;
    public String label;
    public ArrayList pendingItems;
    public ArrayList items;
}
