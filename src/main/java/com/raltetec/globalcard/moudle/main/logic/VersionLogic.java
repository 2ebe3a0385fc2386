/*
 * Asks the server for the latest version on each refresh() and posts the response only when it is
 * non-null with code "0"; every other outcome is just logged.
 */
package com.raltetec.globalcard.moudle.main.logic;

import android.os.Message;
import android.util.Log;

import com.raltetec.globalcard.apigw.ApiCallback;
import com.raltetec.globalcard.apigw.api.ApiClient;
import com.raltetec.globalcard.apigw.requestentity.VersionCheckInput;
import com.raltetec.globalcard.apigw.response.VersionCheckResp;
import com.raltetec.globalcard.base2.ObserverBase;
import com.raltetec.globalcard.moudle.main.model.Refresher;

import okhttp3.Call;

public class VersionLogic extends ObserverBase implements Refresher {
    @Override
    public void refresh() {
        VersionCheckInput versionCheckInput = new VersionCheckInput();
        // No field of the input is set here before it is sent.
        ApiClient.getInstance().checkVersion(versionCheckInput, new ApiCallback<VersionCheckResp>() {
            @Override
            public void onSuccess(VersionCheckResp t, String traceId) {
                Log.d("VersionLogic", "VersionCheckResp:" + t);
                // A non-null response with any code other than "0" is logged but not posted, so
                // observers hear nothing, just as on failure.
                if (t != null && "0".equals(t.code)) {
                    Message msg = new Message();
                    msg.what = 268435506;
                    msg.obj = t;
                    postMessage(msg);
                }
            }

            @Override
            public void onFailure(Call call, Exception e, String traceId) {
                Log.d("VersionLogic", "VersionCheckResp Exception:" + e);
            }
        });
    }

}
