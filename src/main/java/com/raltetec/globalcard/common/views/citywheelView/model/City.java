/*
 * A named city with a mutable list of districts; getDistricts returns the live list, which the
 * parser fills directly.
 */
package com.raltetec.globalcard.common.views.citywheelView.model;

import java.util.ArrayList;
import java.util.List;

/**
 * 城市及其区县。
 */
public class City {
    private final String name;
    private final List<District> districts = new ArrayList<>();

    public City(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public List<District> getDistricts() {
        return districts;
    }
}
