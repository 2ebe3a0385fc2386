/*
 * Works with two ApiClient endpoints. queryConfig sends the requested parameter names and copies
 * each returned name/value pair into UserSessionManager without posting any event.
 * manageRelationship sends a relationship request and posts either the response or the server's
 * error code. loadConfig, bindRelationship and sendRelationship simply forward to these two, so
 * each pair or trio behaves the same.
 */
package com.raltetec.globalcard.moudle.setting.logic.impl;

import com.raltetec.globalcard.apigw.ApiCallback;
import com.raltetec.globalcard.apigw.api.ApiClient;
import com.raltetec.globalcard.apigw.entity.Parameter;
import com.raltetec.globalcard.apigw.exception.ServerException;
import com.raltetec.globalcard.apigw.requestentity.QueryParamsInput;
import com.raltetec.globalcard.apigw.requestentity.RelationshipManageInput;
import com.raltetec.globalcard.apigw.response.QueryParamsResp;
import com.raltetec.globalcard.apigw.response.RelationshipManageResp;
import com.raltetec.globalcard.base2.ObserverBase;
import com.raltetec.globalcard.moudle.setting.logic.ConfigModel;
import com.raltetec.globalcard.util.UserSessionManager;

import java.util.List;

import okhttp3.Call;

/**
 * Server parameters (kept in the session under their own names, e.g. associatedCardMaxCount) and
 * the card relationship call: operation 0 query, 1 bind, 2 unbind, 3 remark.
 */
public class ConfigModelImpl extends ObserverBase implements ConfigModel {

    @Override
    public void queryConfig(List<String> names) {
        QueryParamsInput input = new QueryParamsInput();
        // The list is passed as given, with no check for null or empty.
        input.parameterNameList = names;
        ApiClient.getInstance().queryParams(input, new ApiCallback<QueryParamsResp>() {
            @Override
            public void onSuccess(QueryParamsResp result, String id) {
                // No reply code: readers take the values from the session.
                if (result != null && result.parameterList != null) {
                    // Pairs with a null name or value are skipped, so the value already in the
                    // session stays. If a name appears twice, the later value overwrites the
                    // earlier one.
                    for (Parameter parameter : result.parameterList) {
                        if (parameter.parameterName != null && parameter.parameterValue != null) {
                            UserSessionManager.getInstance().putString(parameter.parameterName, parameter.parameterValue);
                        }
                    }
                }
            }
        });
    }

    @Override
    public void loadConfig(List<String> names) {
        queryConfig(names);
    }

    /**
     * 536870918 with the RelationshipManageResp; 536870919 with the server's code, or null when
     * the failure carries none.
     */
    @Override
    public void manageRelationship(RelationshipManageInput input) {
        ApiClient.getInstance().manageRelationship(input, new ApiCallback<RelationshipManageResp>() {
            @Override
            public void onSuccess(RelationshipManageResp result, String id) {
                postEvent(536870918, result);
            }

            @Override
            public void onFailure(Call call, Exception e, String id) {
                // A ServerException supplies its own code. Any other exception, such as a network
                // error, posts null.
                postEvent(536870919, e instanceof ServerException ? ((ServerException) e).code : null);
            }
        });
    }

    @Override
    public void bindRelationship(RelationshipManageInput input) {
        manageRelationship(input);
    }

    @Override
    public void sendRelationship(RelationshipManageInput input) {
        manageRelationship(input);
    }
}
