/*
 * SAX handler that builds the province tree in document order: each element start creates a model
 * object and appends it to the most recently started parent. No endElement is handled, so province
 * and city keep pointing at the last ones seen until a new one starts.
 */
package com.raltetec.globalcard.common.views.citywheelView.parser;

import com.raltetec.globalcard.common.views.citywheelView.model.City;
import com.raltetec.globalcard.common.views.citywheelView.model.District;
import com.raltetec.globalcard.common.views.citywheelView.model.Province;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * 解析 assets/province_data.xml:
 * &lt;province name&gt; &lt;city name&gt; &lt;district name zipcode/&gt; &lt;/city&gt; &lt;/province&gt;
 */
public class ProvinceXmlHandler extends DefaultHandler {
    private final List<Province> provinces = new ArrayList<>();
    private Province province;
    private City city;

    public List<Province> getProvinces() {
        return provinces;
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) {
        if ("province".equals(qName)) {
            // A missing attribute gives a null name.
            province = new Province(attributes.getValue("name"));
            provinces.add(province);
        } else if ("city".equals(qName)) {
            city = new City(attributes.getValue("name"));
            // A city before any province, or a district before any city, finds a null parent and
            // throws.
            province.getCities().add(city);
        } else if ("district".equals(qName)) {
            city.getDistricts().add(new District(attributes.getValue("name"), attributes.getValue("zipcode")));
        }
    }
}
