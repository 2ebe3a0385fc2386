/*
 * Requests an access token from ApiClient and stores the returned value in UserSessionManager. The
 * slot is chosen by the type read from the input before sending. No event is posted, so callers
 * read the session afterwards.
 */
package com.raltetec.globalcard.moudle.startup.logic.impl;

import com.raltetec.globalcard.apigw.ApiCallback;
import com.raltetec.globalcard.apigw.api.ApiClient;
import com.raltetec.globalcard.apigw.requestentity.GetAccessTokenInput;
import com.raltetec.globalcard.apigw.response.AccessTokenResp;
import com.raltetec.globalcard.base2.ObserverBase;
import com.raltetec.globalcard.moudle.startup.logic.AccessTokenService;
import com.raltetec.globalcard.util.DateUtils;
import com.raltetec.globalcard.util.UserSessionManager;

/**
 * Fetches an access token and keeps it in the session: type 103 as the guest (uuid) token, any
 * other type as the phone token. A failure leaves the stored tokens as they are.
 */
public class AccessTokenLogic extends ObserverBase implements AccessTokenService {

    /**
     * With refresh set, the time of a successful fetch is saved as the last refresh time.
     */
    @Override
    public void fetchAccessToken(final boolean refresh, GetAccessTokenInput input) {
        // Read now: a caller may reuse the same input for its next request before this one answers.
        final int type = input.type;
        ApiClient.getInstance().getAccessToken(input, new ApiCallback<AccessTokenResp>() {
            @Override
            public void onSuccess(AccessTokenResp accessTokenResp, String id) {
                // A null response stores nothing and leaves the refresh time untouched. Otherwise
                // accessToken is stored exactly as returned.
                if (accessTokenResp != null) {
                    // Only 103 selects the uuid slot; every other type, such as 104, overwrites
                    // the phone token.
                    if (type == 103) {
                        UserSessionManager.getInstance().setUuidToken(accessTokenResp.accessToken);
                    } else {
                        UserSessionManager.getInstance().setPhoneToken(accessTokenResp.accessToken);
                    }
                    if (refresh) {
                        // The time is stamped after the token is stored, so it is recorded only
                        // for a fetch that succeeded.
                        UserSessionManager.getInstance().setLastRefreshTime(DateUtils.currentDateTime());
                    }
                }
            }
        });
    }
}
