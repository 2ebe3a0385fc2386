/*
 * Holds a token, account fields, an operation code and a list of AssociatedCard entries.
 */
package com.raltetec.globalcard.apigw.requestentity;

import com.raltetec.globalcard.apigw.entity.AssociatedCard;

import java.util.List;

public class RelationshipManageInput {
     public String accessToken;
     /**
      * accountType and operation are Integer rather than int, so they can be left null instead of
      * defaulting to 0.
      */
     public Integer accountType;
     public String accountName;
     public Integer operation;
     public String unbindOtherAccount;
     public List<AssociatedCard> associatedCardList;
}
