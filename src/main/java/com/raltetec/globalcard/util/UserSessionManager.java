/*
 * Holds the signed-in user's data in a singleton that pairs an in-memory map with the "config"
 * SharedPreferences file. init must run with a context before the first getInstance, or the
 * constructor throws. The user record is stored as JSON under USER_INFO: getUserInfo reads the map
 * first, then parses the preference, and creates and saves an empty record if neither has one.
 * Each setter changes one field and rewrites the whole record through saveUserInfo, while
 * getString and putString handle plain strings in the same map-then-preferences order.
 */
package com.raltetec.globalcard.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.raltetec.globalcard.apigw.entity.AccountInfo;
import com.raltetec.globalcard.apigw.entity.IdentityInfo;
import com.raltetec.globalcard.apigw.response.HIMSILocationResp;
import com.raltetec.globalcard.apigw.response.UserInfoResp;

import java.util.HashMap;
import java.util.List;

/**
 * 管理用户信息
 */
public class UserSessionManager {
    /**
     * The application context is kept so the singleton holds no activity.
     */
    private static Context appContext;
    private static UserSessionManager instance;
    /**
     * Keyed like the preferences, with parsed objects or strings as values; HISMI_LOCATION lives
     * only here and is gone when the process ends.
     */
    private HashMap<String, Object> cache;
    private Gson gson;
    private SharedPreferences preferences;

    private UserSessionManager() {
        if (appContext == null) {
            // Reached when getInstance runs before init.
            throw new RuntimeException("not call init,please init it");
        }
        preferences = appContext.getSharedPreferences("config", Context.MODE_PRIVATE);
        cache = new HashMap<>();
        gson = new Gson();
    }

    public static UserSessionManager getInstance() {
        if (instance == null) instance = new UserSessionManager();
        return instance;
    }

    public static void init(Context context) {
        appContext = context.getApplicationContext();
    }

    private UserInfoResp getCachedUserInfo() {
        UserInfoResp userInfo = null;
        // Once the map has an entry it wins over preferences, so the JSON is parsed again only
        // through loadUserInfoFromPrefs.
        if (cache.containsKey("USER_INFO")) {
            userInfo = (UserInfoResp) cache.get("USER_INFO");
        } else {
            if (preferences.contains("USER_INFO")) {
                String jsonText = preferences.getString("USER_INFO", "");
                // An empty stored string returns null and leaves the map untouched, and
                // getUserInfo then replaces it with an empty record.
                if (!TextUtils.isEmpty(jsonText)) {
                    userInfo = gson.fromJson(jsonText, UserInfoResp.class);
                    cache.put("USER_INFO", userInfo);
                }
            }
        }
        return userInfo;
    }

    /**
     * Only the first identity is searched; among its accounts the last one with accountType 102
     * wins, and "" comes back when none match. userInfo must not be null.
     */
    public String getAccountName(UserInfoResp userInfo) {
        String accountName = "";
        List<IdentityInfo> identityInfoList = userInfo.identityInfoList;
        if (identityInfoList != null && identityInfoList.size() > 0) {
            List<AccountInfo> accountInfoList = identityInfoList.get(0).accountInfoList;
            if (accountInfoList != null && accountInfoList.size() > 0) {
                for (AccountInfo info : accountInfoList) {
                    accountName = 102 == info.accountType ? info.accountName : accountName;
                }
            }
        }

        return accountName;
    }

    public String getString(String key) {
        String val;
        if (cache.containsKey(key)) {
            // The cast expects a String, while IS_REMEMBER_PWD and USER_INFO hold other types in
            // the map.
            val = (String) cache.get(key);
        } else {
            // A missing key gives "" without caching, and a stored empty string is not cached
            // either, so it is read from preferences again next time.
            if (!preferences.contains(key)) {
                val = "";
            } else {
                val = preferences.getString(key, "");
                if (!TextUtils.isEmpty(val)) cache.put(key, val);
            }
        }

        return val;

    }

    public void setHimsiLocation(HIMSILocationResp resp) {
        cache.put("HISMI_LOCATION", resp);
    }

    /**
     * The map is updated at once and the preference written by apply, so reads in this process see
     * the new value immediately.
     */
    public void putString(String key, String value) {
        cache.put(key, value);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(key, value);
        editor.apply();
    }

    /**
     * 设置记住密码
     *
     * @param rememberPwd
     */
    public void setRememberPwd(boolean rememberPwd) {
        // isRememberPwd reads only preferences, not this map entry.
        cache.put("IS_REMEMBER_PWD", rememberPwd);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("IS_REMEMBER_PWD", rememberPwd);
        editor.apply();
    }

    public String getOpenId() {
        UserInfoResp userInfoResp = getUserInfo();
        return userInfoResp.openId;
    }

    /**
     * A null argument becomes an empty record, so USER_INFO holds a non-null value after every
     * save.
     */
    public void saveUserInfo(UserInfoResp userInfoEntity) {
        //缓存
        if (userInfoEntity == null) userInfoEntity = new UserInfoResp();
        cache.put("USER_INFO", userInfoEntity);
        //持久化
        String jsonText = gson.toJson(userInfoEntity);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("USER_INFO", jsonText);
        editor.apply();
    }

    public void setOpenId(String openId) {
        UserInfoResp userInfo = getUserInfo();
        userInfo.openId = openId;
        saveUserInfo(userInfo);
    }

    public String getUuidToken() {
        UserInfoResp userInfoResp = getUserInfo();
        return userInfoResp.uuidToken;
    }

    /**
     * 合并 userInfo
     *
     * @param userInfoResp
     */
    public void mergeUserInfo(UserInfoResp userInfoResp) {
        // Fills the incoming record's empty openId, phone, phonePwd, phoneToken, uuidToken and
        // phoneCode, and userStatus when it is 0, from the current record; the incoming object is
        // changed in place, and saving it is up to the caller.
        if (userInfoResp == null) userInfoResp = new UserInfoResp();
        UserInfoResp userInfoOld = getUserInfo();
        //OpenId
        if (TextUtils.isEmpty(userInfoResp.openId)) {
            userInfoResp.openId = userInfoOld.openId;
        }
        if (TextUtils.isEmpty(userInfoResp.phone)) {
            //phone
            userInfoResp.phone = userInfoOld.phone;
        }
        if (TextUtils.isEmpty(userInfoResp.phonePwd)) {
            //phonePwd
            userInfoResp.phonePwd = userInfoOld.phonePwd;
        }
        if (TextUtils.isEmpty(userInfoResp.phoneToken)) {
            //phoneToken
            userInfoResp.phoneToken = userInfoOld.phoneToken;
        }
        if (TextUtils.isEmpty(userInfoResp.uuidToken)) {
            //uuidToken
            userInfoResp.uuidToken = userInfoOld.uuidToken;
        }
        if (userInfoResp.userStatus == 0) {
            //userStatus
            userInfoResp.userStatus = userInfoOld.userStatus;
        }
        if (TextUtils.isEmpty(userInfoResp.phoneCode)) {
            //phoneCode
            userInfoResp.phoneCode = userInfoOld.phoneCode;
        }
    }

    public void setPhoneToken(String phoneToken) {
        UserInfoResp userInfo = getUserInfo();
        userInfo.phoneToken = phoneToken;
        saveUserInfo(userInfo);
    }

    public String getPhoneToken() {
        UserInfoResp userInfoResp = getUserInfo();
        return userInfoResp.phoneToken;
    }

    public void setUuidToken(String uuidToken) {
        UserInfoResp userInfo = getUserInfo();
        userInfo.uuidToken = uuidToken;
        saveUserInfo(userInfo);
    }


    public String getLoginToken() {
        // userStatus 1 picks the phone token; any other value, including the default 0, picks the
        // uuid token.
        return getUserInfo().userStatus == 1 ? getPhoneToken() : getUuidToken();
    }

    public void setHimsi(String himsi) {
        UserInfoResp userInfo = getUserInfo();
        userInfo.himsi = himsi;
        saveUserInfo(userInfo);
    }

    public String getHimsi() {
        UserInfoResp userInfoResp = getUserInfo();
        return userInfoResp.himsi;
    }

    public void setLastRefreshTime(String refreshTime) {
        putString("last_refresh_time", refreshTime);
    }

    public UserInfoResp getUserInfo() {
        // A missing record is created empty and persisted, so callers such as getOpenId can
        // dereference the result directly.
        UserInfoResp userInfoResp = getCachedUserInfo();
        if (userInfoResp == null) {
            userInfoResp = new UserInfoResp();
            saveUserInfo(userInfoResp);
        }
        return userInfoResp;
    }

    public String getFullPhone() {
        UserInfoResp userInfoResp = getUserInfo();
        //strip a leading + from phoneCode
        String pc = userInfoResp.phoneCode;
        if (TextUtils.isEmpty(pc)) pc = "";
        // A missing phone is set to "" on the record itself, in memory only.
        if (TextUtils.isEmpty(userInfoResp.phone)) userInfoResp.phone = "";
        // The leading "+" is removed from phoneCode, e.g. "+44" and "12345" give "4412345"; with
        // no code only the phone is returned.
        return (TextUtils.isEmpty(pc) ? "" : (pc.startsWith("+") ? pc.substring(1) : pc)) + userInfoResp.phone;
    }

    /**
     * Preferences are read every time and the result overwrites the map entry; null comes back
     * when nothing is stored, unlike getUserInfo.
     */
    public UserInfoResp loadUserInfoFromPrefs() {
        UserInfoResp userInfo = null;
        if (preferences.contains("USER_INFO")) {
            String jsonText = preferences.getString("USER_INFO", "");
            if (!TextUtils.isEmpty(jsonText)) {
                userInfo = gson.fromJson(jsonText, UserInfoResp.class);
                cache.put("USER_INFO", userInfo);
            }
        }
        return userInfo;
    }

    /**
     * 获取是否记住了密码
     */
    public boolean isRememberPwd() {
        // False when the flag was never set.
        return preferences.getBoolean("IS_REMEMBER_PWD", false);
    }

    public HIMSILocationResp getHimsiLocation() {
        // Null until setHimsiLocation has run in this process.
        return cache !=null ? (HIMSILocationResp) cache.get("HISMI_LOCATION") : null;
    }
}
