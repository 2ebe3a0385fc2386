/*
 * Category record whose categoryInfoList holds child records of the same class, so instances can
 * form a tree; name is public and also exposed through getName and setName.
 */
package com.raltetec.globalcard.apigw.entity;

import java.util.List;

/**
 * greenDAO entity stored in table SBO_CATEGORY_INFO through the hand-written db.SboCategoryInfoDao.
 */
public class SboCategoryInfo {

    public String objectId;
    public String name;
    public String desc;
    public String filepath;
    public String parentId;
    public String type;
    public int isleaf;
    public List<DialectInfo> nameInfo;
    public String nameInfoString;
    public List<DialectInfo> descInfo;
    public List<SboCategoryInfo> categoryInfoList;

    public SboCategoryInfo() {
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
