/*
 * Subscriber interface for two jobs: reading named server parameters, and sending card
 * relationship requests. The implementation keeps parameter values in the session and answers
 * relationship calls on the bus.
 */
package com.raltetec.globalcard.moudle.setting.logic;

import com.raltetec.globalcard.apigw.requestentity.RelationshipManageInput;
import com.raltetec.globalcard.base2.Subscriber;

import java.util.List;

/**
 * 配置参数查询与卡绑定关系管理。Callers use two names for the config query and three for the
 * relationship call; each group is one job.
 */
public interface ConfigModel extends Subscriber {

    void queryConfig(List<String> keys);

    void loadConfig(List<String> keys);

    void manageRelationship(RelationshipManageInput input);

    void bindRelationship(RelationshipManageInput input);

    void sendRelationship(RelationshipManageInput input);
}
