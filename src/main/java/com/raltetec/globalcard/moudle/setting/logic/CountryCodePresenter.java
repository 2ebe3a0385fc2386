/*
 * Subscriber interface with one call, which queries the country-code list. The answer comes back
 * as a bus event.
 */
package com.raltetec.globalcard.moudle.setting.logic;

import com.raltetec.globalcard.apigw.requestentity.GetCountryCodeInput;
import com.raltetec.globalcard.base2.Subscriber;

/**
 * 国家区号列表查询
 */
public interface CountryCodePresenter extends Subscriber {

    void queryCountryCodes(GetCountryCodeInput input);
}
