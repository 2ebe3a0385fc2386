/*
 * greenDAO session that holds one SboCategoryInfoDao built from the master's config map, giving
 * each session its own identity scope.
 */
package com.raltetec.globalcard.db;

import com.raltetec.globalcard.apigw.entity.SboCategoryInfo;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

import java.util.Map;

/**
 * greenDAO session holding the app's DAOs.
 */
public class DaoSession extends AbstractDaoSession {

    private final SboCategoryInfoDao sboCategoryInfoDao;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> daoConfigMap) {
        super(db);
        // Cloned so this session's identity scope is separate from other sessions'; get returns
        // null, and clone throws, if DaoMaster did not register the class.
        DaoConfig sboCategoryInfoDaoConfig = daoConfigMap.get(SboCategoryInfoDao.class).clone();
        sboCategoryInfoDaoConfig.initIdentityScope(type);
        sboCategoryInfoDao = new SboCategoryInfoDao(sboCategoryInfoDaoConfig, this);
        // Registered under the entity class, so the session's generic calls for SboCategoryInfo
        // reach this DAO.
        registerDao(SboCategoryInfo.class, sboCategoryInfoDao);
    }

    public SboCategoryInfoDao getSboCategoryInfoDao() {
        return sboCategoryInfoDao;
    }
}
