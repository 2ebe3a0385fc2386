/*
 * A named province with a mutable list of cities; getCities returns the live list, which the
 * parser fills directly.
 */
package com.raltetec.globalcard.common.views.citywheelView.model;

import java.util.ArrayList;
import java.util.List;

/**
 * 省份及其城市。
 */
public class Province {
    private final String name;
    private final List<City> cities = new ArrayList<>();

    public Province(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public List<City> getCities() {
        return cities;
    }
}
