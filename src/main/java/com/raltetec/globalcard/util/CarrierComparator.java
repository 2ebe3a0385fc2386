/*
 * Orders Carrier objects by the pinyin spelling of their country names, so Chinese names sort
 * alphabetically; any other argument type fails the cast.
 */
package com.raltetec.globalcard.util;

import com.raltetec.globalcard.apigw.entity.Carrier;

import java.util.Comparator;

public class CarrierComparator implements Comparator<Object> {
    @Override
    public int compare(Object o1, Object o2) {
        Carrier e1 = (Carrier) o1;
        Carrier e2 = (Carrier) o2;
        return PinyinUtils.toPinyin(e1.country).compareTo(PinyinUtils.toPinyin(e2.country));
    }
}
