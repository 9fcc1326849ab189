package cn.renrodex.api.area.model;

import java.util.ArrayList;

/**
 * An area (province, city or region) and the areas inside it.
 */
public class Area {

    public String name;
    /**
     * Starts empty. An area with no sub-areas keeps an empty list.
     */
    public ArrayList<Area> mSubAreas = new ArrayList<Area>();

    public void addSubArea(Area area) {
        mSubAreas.add(area);
    }

    @Override
    public String toString() {
        // Returns name, so an ArrayAdapter or spinner shows the area's name.
        return name;
    }
}
