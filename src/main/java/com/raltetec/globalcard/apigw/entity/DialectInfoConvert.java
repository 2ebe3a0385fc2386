/*
 * greenDAO property converter that stores a List of DialectInfo as a single Gson JSON string and
 * parses it back. A null or empty list is stored as null, and null reads back as null, so an empty
 * list comes back as null rather than empty. A new Gson is created on each call.
 */
package com.raltetec.globalcard.apigw.entity;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.greenrobot.greendao.converter.PropertyConverter;

import java.util.List;

public class DialectInfoConvert implements PropertyConverter<List<DialectInfo>, String> {
    public String convertToDatabaseValue(List<DialectInfo> entityProperty) {
        if (entityProperty == null || entityProperty.size() == 0) {
            return null;
        } else {
            Gson gson = new Gson();
            return gson.toJson(entityProperty);
        }
    }

    public List<DialectInfo> convertToEntityProperty(String databaseValue) {
        if (databaseValue == null) {
            return null;
        } else {
            Gson gson = new Gson();
            return gson.fromJson(databaseValue, new TypeToken<List<DialectInfo>>() {
            }.getType());
        }
    }
}
