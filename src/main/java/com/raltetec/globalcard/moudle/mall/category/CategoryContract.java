/*
 * Declares the category operations a presenter offers: refreshing and syncing the locally cached
 * categories, reading the cached top-level ones, loading data bundles by mcc, and fetching single
 * categories by id or by name.
 */
package com.raltetec.globalcard.moudle.mall.category;

import com.raltetec.globalcard.apigw.entity.SboCategoryInfo;
import com.raltetec.globalcard.apigw.requestentity.HandleCategoryInfoInput;
import com.raltetec.globalcard.base2.Subscriber;

import java.util.List;

public interface CategoryContract extends Subscriber {
    void refreshCategories();
    void loadDataBundle(String mcc);
    void handleCategory(boolean addIfNoExist, HandleCategoryInfoInput input, int what);
    void syncCategories();
    void handleCategoryByName(boolean addIfNoExist, HandleCategoryInfoInput input, int what);
    List<SboCategoryInfo> getCategories();
}
