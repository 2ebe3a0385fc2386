/*
 * Reads the bundled province_data.xml asset with a SAX parser and the same ProvinceXmlHandler the
 * address screen uses, then checks the province, city and district lists that feed the three
 * wheels. The handler builds its Province list while the parser walks the stream, so getProvinces
 * is read only after parse returns.
 */
package com.raltetec.globalcard.common.views.citywheelView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.raltetec.globalcard.common.views.citywheelView.model.City;
import com.raltetec.globalcard.common.views.citywheelView.model.District;
import com.raltetec.globalcard.common.views.citywheelView.model.Province;
import com.raltetec.globalcard.common.views.citywheelView.parser.ProvinceXmlHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParserFactory;

@RunWith(RobolectricTestRunner.class)
public class ProvinceDataTest {

    /** Parsed as MyAddressInfoActivity does: the asset gives the three wheels' lists and each
     *  district's postcode. */
    @Test
    public void assetGivesProvincesCitiesDistrictsAndPostcodes() throws Exception {
        ProvinceXmlHandler handler = new ProvinceXmlHandler();
        // Try-with-resources closes the asset stream even when parsing throws and fails the test.
        try (InputStream input = RuntimeEnvironment.getApplication().getAssets().open("province_data.xml")) {
            SAXParserFactory.newInstance().newSAXParser().parse(input, handler);
        }
        List<Province> provinces = handler.getProvinces();

        List<String> provinceNames = new ArrayList<>();
        for (Province p : provinces) {
            provinceNames.add(p.getName());
            // Every province must own at least one city, since a province with none would leave
            // the city wheel empty; the province name is the failure message.
            assertTrue(p.getName(), !p.getCities().isEmpty());
        }
        assertEquals("北京市", provinceNames.get(0));
        // indexOf gives -1 when the name is absent, and get(-1) then throws, so a missing province
        // fails here.
        Province guangdong = provinces.get(provinceNames.indexOf("广东省"));
        assertEquals(2, guangdong.getCities().size());
        // Index 1 is the second city in asset order, so the test depends on that order.
        City shenzhen = guangdong.getCities().get(1);
        assertEquals("深圳市", shenzhen.getName());
        District nanshan = shenzhen.getDistricts().get(1);
        assertEquals("南山区", nanshan.getName());
        // The postcode comes from the district entry, the deepest of the three levels.
        assertEquals("518051", nanshan.getPostCode());
    }
}
