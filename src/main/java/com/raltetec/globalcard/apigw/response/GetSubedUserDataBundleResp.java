/*
 * Adds a list of UserDateBundle entries to BaseResp's code and description.
 */
package com.raltetec.globalcard.apigw.response;

import com.raltetec.globalcard.apigw.entity.UserDateBundle;

import java.util.List;

public class GetSubedUserDataBundleResp  extends BaseResp {
      public List<UserDateBundle>userDataBundles;

}
