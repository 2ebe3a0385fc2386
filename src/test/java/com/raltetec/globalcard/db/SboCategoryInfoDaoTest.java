/*
 * Stores three categories through the greenDAO session that MyApplication exposes, then reads them
 * back by query builder, raw WHERE clause and full load, so the column mapping, the serialized
 * nameInfo list included, is checked from write to read.
 */
package com.raltetec.globalcard.db;

import static org.junit.Assert.assertEquals;

import com.raltetec.globalcard.apigw.entity.DialectInfo;
import com.raltetec.globalcard.apigw.entity.LangInfo;
import com.raltetec.globalcard.apigw.entity.SboCategoryInfo;
import com.raltetec.globalcard.moudle.MyApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

/**
 * The category cache as CategoryPresenter uses it: a flat list stored in one transaction, the
 * top level read back by parentId "0", a lookup by name, and the delete by type.
 */
@RunWith(RobolectricTestRunner.class)
public class SboCategoryInfoDaoTest {

    /**
     * isleaf follows from the parent: a parentId of "0" marks a top-level node and gives 0, any
     * other parent gives 1, so Japan under "1" gets isleaf 1.
     */
    private static SboCategoryInfo category(String objectId, String name, String parentId, String type) {
        SboCategoryInfo info = new SboCategoryInfo();
        info.objectId = objectId;
        info.name = name;
        info.parentId = parentId;
        info.type = type;
        info.isleaf = "0".equals(parentId) ? 0 : 1;
        return info;
    }

    @Test
    public void categoriesComeBackAsStored() {
        // The DAO comes from the application's own session, so rows go to the app's database under
        // Robolectric.
        SboCategoryInfoDao dao = ((MyApplication) RuntimeEnvironment.getApplication()).getDaoSession().getSboCategoryInfoDao();
        SboCategoryInfo asia = category("1", "Asia", "0", "0");
        DialectInfo chinese = new DialectInfo(new LangInfo("CN"));
        chinese.value = "亚洲";
        asia.nameInfo = Arrays.asList(chinese);
        // nameInfoString is set by hand next to nameInfo, and both are compared after the read.
        asia.nameInfoString = "[{\"value\":\"亚洲\"}]";
        dao.insertInTx(Arrays.asList(asia, category("11", "Japan", "1", "0"), category("9", "Banner", "0", "-1")));

        // Asia and Banner both have parentId "0", so two rows come back; Japan, under "1", does
        // not.
        List<SboCategoryInfo> top = dao.queryBuilder().where(SboCategoryInfoDao.Properties.ParentId.eq("0")).list();
        assertEquals(2, top.size());
        // The first row is expected to be Asia, the first of the two inserted.
        SboCategoryInfo read = top.get(0);
        assertEquals("1", read.objectId);
        assertEquals("Asia", read.getName());
        assertEquals("0", read.type);
        assertEquals("亚洲", read.nameInfo.get(0).value);
        assertEquals("CN", read.nameInfo.get(0).langInfo.country);
        assertEquals(asia.nameInfoString, read.nameInfoString);

        // queryRaw takes the clause that follows the SELECT, here a WHERE with one bound
        // parameter.
        List<SboCategoryInfo> japan = dao.queryRaw("WHERE NAME=?", "Japan");
        assertEquals("1", japan.get(0).parentId);
        assertEquals(1, japan.get(0).isleaf);

        // Deletes every row whose type is not "-1": Asia and Japan (type "0") go and Banner (type
        // "-1") stays, leaving one row. The column name comes from the generated Properties, so
        // the SQL follows the mapping.
        dao.getDatabase().execSQL("DELETE FROM SBO_CATEGORY_INFO WHERE " + SboCategoryInfoDao.Properties.Type.columnName + "!=?", new String[]{"-1"});
        List<SboCategoryInfo> left = dao.loadAll();
        assertEquals(1, left.size());
        assertEquals("Banner", left.get(0).name);
    }
}
