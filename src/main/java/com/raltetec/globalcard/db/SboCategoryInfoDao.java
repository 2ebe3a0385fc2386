/*
 * Maps SboCategoryInfo to ten table columns. A column's place is fixed by its Property ordinal,
 * and that same order runs through the CREATE TABLE text, columnValues and the readEntity offsets.
 * nameInfo and descInfo go through DialectInfoConvert in both directions. Writes bind every value
 * by that order, and reads fill the fields from the cursor at the same offsets. There is no key
 * column, so every key method returns null or false.
 */
package com.raltetec.globalcard.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.raltetec.globalcard.apigw.entity.DialectInfoConvert;
import com.raltetec.globalcard.apigw.entity.SboCategoryInfo;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "SBO_CATEGORY_INFO", in the form greenDAO generates. The entity has no key, and
 * its child list categoryInfoList is not stored.
 */
public class SboCategoryInfoDao extends AbstractDao<SboCategoryInfo, Void> {

    public static final String TABLENAME = "SBO_CATEGORY_INFO";

    public static class Properties {
        public final static Property ObjectId = new Property(0, String.class, "objectId", false, "OBJECT_ID");
        public final static Property Name = new Property(1, String.class, "name", false, "NAME");
        public final static Property Desc = new Property(2, String.class, "desc", false, "DESC");
        public final static Property Filepath = new Property(3, String.class, "filepath", false, "FILEPATH");
        public final static Property ParentId = new Property(4, String.class, "parentId", false, "PARENT_ID");
        public final static Property Type = new Property(5, String.class, "type", false, "TYPE");
        /**
         * The only non-text column and the only NOT NULL one; the other nine accept NULL.
         */
        public final static Property Isleaf = new Property(6, int.class, "isleaf", false, "ISLEAF");
        public final static Property NameInfo = new Property(7, String.class, "nameInfo", false, "NAME_INFO");
        public final static Property NameInfoString = new Property(8, String.class, "nameInfoString", false, "NAME_INFO_STRING");
        public final static Property DescInfo = new Property(9, String.class, "descInfo", false, "DESC_INFO");
    }

    /**
     * Turns nameInfo and descInfo into stored text and back.
     */
    private final DialectInfoConvert dialectConverter = new DialectInfoConvert();

    public SboCategoryInfoDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    public static void createTable(Database db, boolean ifNotExists) {
        // Column order must match the Property ordinals; adding a column also needs columnValues,
        // readEntity and SCHEMA_VERSION changed.
        db.execSQL("CREATE TABLE " + (ifNotExists ? "IF NOT EXISTS " : "") + "\"SBO_CATEGORY_INFO\" ("
                + "\"OBJECT_ID\" TEXT,\"NAME\" TEXT,\"DESC\" TEXT,\"FILEPATH\" TEXT,\"PARENT_ID\" TEXT,"
                + "\"TYPE\" TEXT,\"ISLEAF\" INTEGER NOT NULL,\"NAME_INFO\" TEXT,\"NAME_INFO_STRING\" TEXT,"
                + "\"DESC_INFO\" TEXT);");
    }

    public static void dropTable(Database db, boolean ifExists) {
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"SBO_CATEGORY_INFO\"");
    }

    // Column values in property order; a null leaves its column NULL
    private Object[] columnValues(SboCategoryInfo entity) {
        // isleaf is cast to long so the bind loops choose bindLong; every other entry must be a
        // String or null, since the loops cast any non-Long value to String, which includes the
        // converter's output.
        return new Object[]{entity.objectId, entity.name, entity.desc, entity.filepath, entity.parentId,
                entity.type, (long) entity.isleaf, dialectConverter.convertToDatabaseValue(entity.nameInfo),
                entity.nameInfoString, dialectConverter.convertToDatabaseValue(entity.descInfo)};
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, SboCategoryInfo entity) {
        // Clearing first matters because null values are skipped; without it a reused statement
        // would keep the previous entity's value in that slot.
        stmt.clearBindings();
        Object[] values = columnValues(entity);
        for (int i = 0; i < values.length; i++) {
            // Statement parameters are 1-based, so value i goes to parameter i + 1.
            if (values[i] instanceof Long) {
                stmt.bindLong(i + 1, (Long) values[i]);
            } else if (values[i] != null) {
                stmt.bindString(i + 1, (String) values[i]);
            }
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, SboCategoryInfo entity) {
        stmt.clearBindings();
        Object[] values = columnValues(entity);
        for (int i = 0; i < values.length; i++) {
            if (values[i] instanceof Long) {
                stmt.bindLong(i + 1, (Long) values[i]);
            } else if (values[i] != null) {
                stmt.bindString(i + 1, (String) values[i]);
            }
        }
    }

    @Override
    public Void readKey(Cursor cursor, int offset) {
        return null;
    }

    @Override
    public SboCategoryInfo readEntity(Cursor cursor, int offset) {
        SboCategoryInfo entity = new SboCategoryInfo();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, SboCategoryInfo entity, int offset) {
        // offset is where this entity's first column sits in the cursor; the next nine follow in
        // Property order.
        entity.objectId = cursor.getString(offset);
        entity.name = cursor.getString(offset + 1);
        entity.desc = cursor.getString(offset + 2);
        entity.filepath = cursor.getString(offset + 3);
        entity.parentId = cursor.getString(offset + 4);
        entity.type = cursor.getString(offset + 5);
        // Read with getInt, which matches the NOT NULL integer column.
        entity.isleaf = cursor.getInt(offset + 6);
        // The stored text is turned back into the nameInfo object; descInfo below works the same
        // way.
        entity.nameInfo = dialectConverter.convertToEntityProperty(cursor.getString(offset + 7));
        entity.nameInfoString = cursor.getString(offset + 8);
        entity.descInfo = dialectConverter.convertToEntityProperty(cursor.getString(offset + 9));
    }

    @Override
    protected final Void updateKeyAfterInsert(SboCategoryInfo entity, long rowId) {
        return null;
    }

    @Override
    public Void getKey(SboCategoryInfo entity) {
        return null;
    }

    @Override
    public boolean hasKey(SboCategoryInfo entity) {
        // Every entity reports that it has no key.
        return false;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
}
