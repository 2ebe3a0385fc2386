package com.raltetec.globalcard.moudle.setting;

import static org.junit.Assert.assertTrue;

import com.raltetec.globalcard.AppRule;
import com.raltetec.globalcard.apigw.ApiCallback;
import com.raltetec.globalcard.apigw.api.ApiClient;
import com.raltetec.globalcard.apigw.response.CreateOrderResp;
import com.raltetec.globalcard.util.UserSessionManager;

import java.util.HashMap;
import java.util.Map;

import gateway.GatewayStub;

public class MyOrdersTest {
    /** An order of the logged-in phone user, made with the app's client and, when paid, delivered by the gateway. */
    static String order(GatewayStub gateway, String bundleId, int includeCard, boolean paid) throws Exception {
        Map<String, Object> input = new HashMap<>();
        input.put("accessToken", UserSessionManager.getInstance().getPhoneToken());
        input.put("accountName", UserSessionManager.getInstance().getFullPhone());
        input.put("accountType", 104);
        input.put("dataBundleId", bundleId);
        input.put("quantity", 1);
        input.put("includeCard", includeCard);
        final String[] id = new String[1];
        ApiClient.getInstance().createOrder(input, new ApiCallback<CreateOrderResp>() {
            @Override
            public void onSuccess(CreateOrderResp result, String traceId) {
                id[0] = result.orderID;
            }
        });
        AppRule.waitFor(() -> id[0] != null);
        if (paid) {
            assertTrue(gateway.completeOrder(id[0]));
        }
        return id[0];
    }
}
