/*
 * Carries its own code and description, the AssociatedCard list and a string ext map; it does not
 * extend BaseResp.
 */
package com.raltetec.globalcard.apigw.response;

import com.raltetec.globalcard.apigw.entity.AssociatedCard;

import java.util.List;
import java.util.Map;

public class RelationshipManageResp {
     public String code;
     public String description;
     public List<AssociatedCard> associatedCardList;
     public Map<String,String> ext;
}
