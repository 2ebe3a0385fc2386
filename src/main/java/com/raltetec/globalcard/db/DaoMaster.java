/*
 * greenDAO master for schema version 1 with a single table. The constructor registers
 * SboCategoryInfoDao, which gives the config map that each new DaoSession clones. DevOpenHelper
 * builds the table on first open and rebuilds it whenever the stored version differs from
 * SCHEMA_VERSION.
 */
package com.raltetec.globalcard.db;

import android.content.Context;

import org.greenrobot.greendao.AbstractDaoMaster;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseOpenHelper;
import org.greenrobot.greendao.identityscope.IdentityScopeType;

/**
 * greenDAO master of schema version 1: creates the tables and the sessions.
 */
public class DaoMaster extends AbstractDaoMaster {

    /**
     * Raising this makes DevOpenHelper drop and recreate the table on the next open, which
     * discards its rows.
     */
    public static final int SCHEMA_VERSION = 1;

    /**
     * A new DAO must be added here, in dropAllTables and in the constructor's registration.
     */
    public static void createAllTables(Database db, boolean ifNotExists) {
        SboCategoryInfoDao.createTable(db, ifNotExists);
    }

    public static void dropAllTables(Database db, boolean ifExists) {
        SboCategoryInfoDao.dropTable(db, ifExists);
    }

    public DaoMaster(Database db) {
        super(db, SCHEMA_VERSION);
        registerDaoClass(SboCategoryInfoDao.class);
    }

    @Override
    public DaoSession newSession() {
        // By default each session has its own identity scope.
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    @Override
    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }

    /**
     * Drops all tables on upgrade; the table is only a cache of server data.
     */
    public static class DevOpenHelper extends DatabaseOpenHelper {

        public DevOpenHelper(Context context, String name) {
            super(context, name, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(Database db) {
            createAllTables(db, false);
        }

        @Override
        public void onUpgrade(Database db, int oldVersion, int newVersion) {
            // Drops every table with IF EXISTS before recreating it, so an upgrade starts from
            // empty tables.
            dropAllTables(db, true);
            onCreate(db);
        }
    }
}
