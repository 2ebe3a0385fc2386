/*
 * Keeps a local database table of shop categories in step with the server, and answers category
 * and data-bundle queries. Each request goes out through ApiClient and its result comes back
 * asynchronously, never as a return value. The callbacks post a Message or broadcast an integer
 * code, and for single-category lookups the caller's what travels in arg1. refreshCategories
 * deletes the SBO_CATEGORY_INFO rows whose type column is not "-1", and syncCategories deletes
 * those whose type is "-1"; each then inserts its fresh rows. getCategories and
 * handleCategoryByName read that cache first and fall back to the network.
 */
package com.raltetec.globalcard.moudle.mall.category;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.raltetec.globalcard.apigw.ApiCallback;
import com.raltetec.globalcard.apigw.api.ApiClient;
import com.raltetec.globalcard.apigw.entity.LangInfo;
import com.raltetec.globalcard.apigw.entity.SboCategoryInfo;
import com.raltetec.globalcard.apigw.requestentity.GetDataBundleInput;
import com.raltetec.globalcard.apigw.requestentity.HandleCategoryInfoInput;
import com.raltetec.globalcard.apigw.response.DataBundleResp;
import com.raltetec.globalcard.apigw.response.QueryCategoryInfoResp;
import com.raltetec.globalcard.base2.ObserverBase;
import com.raltetec.globalcard.db.DaoSession;
import com.raltetec.globalcard.db.SboCategoryInfoDao;
import com.raltetec.globalcard.moudle.MyApplication;
import com.raltetec.globalcard.util.LocaleUtils;
import com.raltetec.globalcard.util.UserSessionManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 分类数据处理（同步更新并缓存、缓存中查询、云端查询单个分类信息等）
 */
public class CategoryPresenter extends ObserverBase implements CategoryContract {
    /**
     * Filled on the first getDaoSession call; use that getter rather than this field, which stays
     * null until then.
     */
    private DaoSession daoSession;

    /**
     * Names of the home-page categories that handleCategoryByName picks by locale when what is
     * 100: this one for country CN, the next for HK and the English one for any other country.
     */
    private final String nameZhHans = "新首页中文简体";//中文简体
    private final String nameZhHant = "新首页中文繁体";//中文繁体、香港
    private final String nameEn = "新首页英文";//英文

    /**
     * findCategoryByName 查找特殊分类信息
     * @param list 全部分类信息
     * @param name 需要查找的分类名
     * @return 最后一个名称匹配的分类，没有时为null
     */
    private SboCategoryInfo findCategoryByName(List<SboCategoryInfo> list, String name) {
        // The loop does not stop at a hit, so with two entries of the same name the later one is
        // returned; name must be non-null, while a null entry name simply never matches.
        SboCategoryInfo temp = null;
        for (int i = 0; i < list.size(); i++) {
            String tempName = list.get(i).name;
            if (name.equals(tempName)) {
                temp = list.get(i);
            }
        }
        return temp;
    }

    /**
     * refreshCategories 数据同步接口
     */
    @Override
    public void refreshCategories() {
        HandleCategoryInfoInput input = new HandleCategoryInfoInput();
        // extPathType and onlyHot are passed to the server as given; with returnWholeTree the
        // response carries each top-level category's children inside it.
        input.ext.put("extPathType", "1");
        input.ext.put("onlyHot","1");
        input.ext.put("returnWholeTree","1"); //返回完整的树状结构，子节点一并返回
        LocaleUtils.setInputLocale(context, input);
        ApiClient.getInstance().handleCategoryInfo(input, new ApiCallback<QueryCategoryInfoResp>() {
            @Override
            public void onSuccess(QueryCategoryInfoResp result, String responseId) {
                // An empty or missing list leaves the cache untouched and posts nothing, so
                // subscribers get no message in that case.
                if (result.categoryInfoList != null && result.categoryInfoList.size() > 0) {
                    List<SboCategoryInfo> tempCategoryList = result.categoryInfoList;
                    SboCategoryInfo temp;
                    List<SboCategoryInfo> list = new ArrayList<>();
                    // Flattens the tree one level deep, each top-level category followed by its
                    // direct children: 2 parents with 3 children each give 8 rows, while the
                    // posted message carries only the 2 parents. Children of children are not
                    // added to this list.
                    for (int i = 0; i < tempCategoryList.size(); i++) {
                        temp = tempCategoryList.get(i);
                        if(temp.nameInfo !=null && temp.nameInfo.size()>0){
                            // nameInfo is serialised with Gson into nameInfoString; when nameInfo
                            // is null or empty that field keeps whatever the response gave it.
                            Gson gson = new Gson();
                            temp.nameInfoString = gson.toJson(temp.nameInfo);
                        }
                        list.add(temp);
                        // A category sent without a child list gets an empty one, which the
                        // subscribers walk too.
                        if (temp.categoryInfoList == null) {
                            temp.categoryInfoList = new ArrayList<>();
                        }
                        List<SboCategoryInfo> children = temp.categoryInfoList;
                        for(int j=0;j<children.size();j++){
                            temp = children.get(j);
                            if (temp.nameInfo != null && temp.nameInfo.size() > 0) {
                                Gson gson = new Gson();
                                temp.nameInfoString = gson.toJson(temp.nameInfo);
                            }
                            list.add(temp);
                        }
                    }

                    /**清空表数据用于添加新数据**/
                    StringBuilder sb = new StringBuilder();
                    // Deletes every cached row whose type is not "-1", leaving the rows
                    // syncCategories manages; the value is bound through the ? placeholder.
                    sb.append("DELETE FROM ").append("SBO_CATEGORY_INFO").append(" WHERE ").append(SboCategoryInfoDao.Properties.Type.columnName).append("!=").append("?");
                    getDaoSession().getSboCategoryInfoDao().getDatabase().execSQL(sb.toString(), new String[]{"-1"});
                    if (list.size() > 0) {
                        // insertInTx writes all rows in a single transaction.
                        getDaoSession().getSboCategoryInfoDao().insertInTx(list);
                    }
                    Message msg = new Message();
                    // Success posts this code with the top-level list as obj; failure broadcasts a
                    // different code with no data.
                    msg.what = 285212673;
                    msg.obj = tempCategoryList;
                    postMessage(msg);
                }

            }

            @Override
            public void onFailure(okhttp3.Call call, Exception e, String responseId) {
                broadcast(285212674);
            }
        });
    }

    /**
     * loadDataBundle 获取流量包列表
     * @param mcc 为空时不按mcc过滤
     */
    @Override
    public void loadDataBundle(final String mcc) {
        String loginToken = UserSessionManager.getInstance().getLoginToken();
        final GetDataBundleInput input = new GetDataBundleInput();
        input.accessToken = loginToken;
        // Asks for the first 50 bundles with status 1, starting at index 0, for the logged-in
        // user's token.
        input.status = 1;
        input.count = 50;
        input.beginIndex = 0;
        if (!TextUtils.isEmpty(mcc)) {
            input.mcc = mcc;
        }
        LocaleUtils.setInputLocale(context, input);
        ApiClient.getInstance().getDataBundle(input, new ApiCallback<DataBundleResp>() {
            @Override
            public void onSuccess(DataBundleResp result, String responseId) {
                Message msg = new Message();
                msg.what = 268435500;
                Bundle b = new Bundle();
                b.putParcelable("data", result);
                // The requested mcc, possibly null, is sent back with the response so the receiver
                // can tell which query it answers.
                b.putString("mcc", mcc);
                msg.obj = b;
                postMessage(msg);
            }

            @Override
            public void onFailure(okhttp3.Call call, Exception e, String responseId) {
                broadcast(268435497);
            }
        });
    }

    /**
     * 根据objectId,name获取分类信息
     * @param addIfNoExist 未使用
     * @param input 信息
     * @param what 消息标识
     */
    @Override
    public void handleCategory(boolean addIfNoExist, HandleCategoryInfoInput input, final int what) {
        // The input is sent exactly as the caller built it, with no locale added, and addIfNoExist
        // is never read. Success and failure both post a message whose arg1 is the caller's what,
        // so concurrent lookups can be told apart; on failure obj holds the exception.
        ApiClient.getInstance().handleCategoryInfo(input, new ApiCallback<QueryCategoryInfoResp>() {

            @Override
            public void onSuccess(QueryCategoryInfoResp t, String responseId) {
                Message msg = new Message();
                msg.what = 268435480;
                msg.obj = t;
                msg.arg1 = what;
                postMessage(msg);
            }

            @Override
            public void onFailure(okhttp3.Call call, Exception e, String responseId) {
                Message msg = new Message();
                msg.what = 268435481;
                msg.obj = e;
                msg.arg1 = what;
                postMessage(msg);
            }
        });
    }

    /**
     * 同步商品分类
     */
    @Override
    public void syncCategories() {
        HandleCategoryInfoInput input = new HandleCategoryInfoInput();
        // Unlike refreshCategories, this request sends only extPathType, and the response is
        // stored as returned, without flattening children or serialising nameInfo.
        input.ext.put("extPathType", "1");
        LocaleUtils.setInputLocale(context, input);
        ApiClient.getInstance().handleCategoryInfo(input, new ApiCallback<QueryCategoryInfoResp>() {
            @Override
            public void onSuccess(QueryCategoryInfoResp result, String responseId) {
                // cache categories
                if (result != null) {
                    List<SboCategoryInfo> list = result.categoryInfoList;

                    StringBuilder sb = new StringBuilder();
                    // Clears only the rows whose type is "-1" before inserting; refreshCategories
                    // clears the rest. A null list still runs the delete, leaving that part of the
                    // table empty.
                    sb.append("DELETE FROM ").append("SBO_CATEGORY_INFO").append(" WHERE ").append(SboCategoryInfoDao.Properties.Type.columnName).append("=").append("?");
                    getDaoSession().getSboCategoryInfoDao().getDatabase().execSQL(sb.toString(), new String[]{"-1"});
                    if (list != null && list.size() > 0) {
                        getDaoSession().getSboCategoryInfoDao().insertInTx(list);
                    }
                }
            }

            // A failed sync is ignored: no message is sent and the cache keeps its old rows.
            @Override
            public void onFailure(okhttp3.Call call, Exception e, String responseId) {

            }
        });
    }

    /**
     * 缓存中查找名称对应的分类信息，缓存中没有时从云端查询
     * @param addIfNoExist 未使用
     * @param input 信息
     * @param what 消息标识
     */
    @Override
    public void handleCategoryByName(boolean addIfNoExist, final HandleCategoryInfoInput input, final int what) {
        // Looks the name up in the local cache first; a hit skips the name query and fetches the
        // first matching row by its objectId instead. The locale-based choice made for what 100
        // below applies only on a cache miss.
        List<SboCategoryInfo> list = getDaoSession().getSboCategoryInfoDao().queryRaw("WHERE NAME=?", input.name);
        if (list != null && list.size() > 0) {
            HandleCategoryInfoInput byIdInput = new HandleCategoryInfoInput();
            byIdInput.objectId = list.get(0).objectId;
            byIdInput.ext.put("extPathType", "1");
            handleCategory(true, byIdInput, what);
        } else {
            // On a cache miss the caller's input goes to the server unchanged.
            ApiClient.getInstance().handleCategoryInfo(input, new ApiCallback<QueryCategoryInfoResp>() {
                @Override
                public void onSuccess(QueryCategoryInfoResp result, String responseId) {
                    if (result.categoryInfoList != null && result.categoryInfoList.size() > 0) {

                        LangInfo langInfo = LocaleUtils.getLocaleLangInfo(context);
                        SboCategoryInfo tempCategory = null;
                        // For what 100 the home-page category is chosen by the locale's country,
                        // so HK looks for nameZhHant and FR for nameEn; any other what takes the
                        // first returned category.
                        if (100 == what ) {
                            if ("CN".equals(langInfo.country)) { // zh - CN
                                tempCategory = findCategoryByName(result.categoryInfoList, nameZhHans);
                            } else if ("HK".equals(langInfo.country)) {  // zh - hant - HK.
                                tempCategory = findCategoryByName(result.categoryInfoList, nameZhHant);
                            } else {
                                tempCategory = findCategoryByName(result.categoryInfoList, nameEn);
                            }
                        }else{
                            tempCategory = result.categoryInfoList.get(0);
                        }
                        // No home-page category for the locale is reported like an empty result.
                        if (tempCategory == null) {
                            Message msg = new Message();
                            msg.what = 268435481;
                            msg.arg1 = what;
                            postMessage(msg);
                            return;
                        }

                        // The chosen category is fetched again by objectId, and its result reaches
                        // the caller through handleCategory's messages with the same what.
                        HandleCategoryInfoInput byIdInput = new HandleCategoryInfoInput();
                        byIdInput.objectId = tempCategory.objectId;
                        byIdInput.ext.put("extPathType", "1");
                        handleCategory(true, byIdInput, what);
                    } else {
                        // An empty response is reported with the failure code, but unlike a
                        // network failure it leaves obj null.
                        Message msg = new Message();
                        msg.what = 268435481;
                        msg.arg1 = what;
                        postMessage(msg);
                    }
                }

                @Override
                public void onFailure(okhttp3.Call call, Exception e, String responseId) {
                    Message msg = new Message();
                    msg.what = 268435481;
                    msg.obj = e;
                    msg.arg1 = what;
                    postMessage(msg);
                }
            });
        }
    }

    /**
     * 缓存中查找商品分类，缓存为空时重新同步
     * @return 缓存中的分类数据
     */
    @Override
    public List<SboCategoryInfo> getCategories() {
        // Reads only top-level categories, those whose parentId is "0".
        List<SboCategoryInfo> list = getDaoSession().getSboCategoryInfoDao().queryBuilder().where(SboCategoryInfoDao.Properties.ParentId.eq("0")).list();
        // An empty cache starts an asynchronous refresh and still returns the empty list; the data
        // arrives later through refreshCategories' message, not through this return value.
        if (list.size() == 0) {
            refreshCategories();
        }
        return list;
    }

    public DaoSession getDaoSession() {
        if (daoSession == null) {
            // Assumes the application context is a MyApplication, which owns the shared
            // DaoSession.
            MyApplication app = (MyApplication)MyApplication.getContext();
            daoSession = app.getDaoSession();
        }
        return daoSession;
    }
}
