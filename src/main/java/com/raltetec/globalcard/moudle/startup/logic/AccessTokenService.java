/*
 * Subscriber interface for fetching an access token. The input carries the token type, and refresh
 * also records when the fetch succeeded.
 */
package com.raltetec.globalcard.moudle.startup.logic;

import com.raltetec.globalcard.apigw.requestentity.GetAccessTokenInput;
import com.raltetec.globalcard.base2.Subscriber;

/**
 * 获取访问令牌：游客令牌(103)或手机号令牌(104)
 */
public interface AccessTokenService extends Subscriber {

    void fetchAccessToken(boolean refresh, GetAccessTokenInput input);
}
