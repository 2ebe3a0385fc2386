/*
 * Subscriber contract that ProductCardActivity obtains through getLogic to request product
 * information for the current locale.
 */
package com.raltetec.globalcard.moudle.shoping.payment;

import com.raltetec.globalcard.apigw.entity.LangInfo;
import com.raltetec.globalcard.base2.Subscriber;

public interface ProductQueryView extends Subscriber {

    /***
     *  查询产品
     *
     * @param langInfo 当前地区、语言
     */
    public void queryProductInfo(LangInfo langInfo);
}
