/*
 * ObjectBox converter that keeps a timestamp string in the entity and epoch milliseconds in the
 * database, converting both ways through DateUtils.
 */
package com.melsanor.qbank.bean.converter;

import com.welbefen.util.DateUtils;

import io.objectbox.converter.PropertyConverter;

public class TimestampConverter implements PropertyConverter<String, Long> {
    @Override
    public String convertToEntityProperty(Long databaseValue) {
        return databaseValue == null ? null : DateUtils.formatMillis(databaseValue);
    }

    @Override
    public Long convertToDatabaseValue(String entityProperty) {
        // Any exception while parsing is printed and stored as null rather than thrown.
        try {
            return DateUtils.parseTimestamp(entityProperty).getTime();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
