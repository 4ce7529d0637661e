package com.melsanor.qbank.bean.converter;

import android.text.TextUtils;

import io.objectbox.converter.PropertyConverter;

import org.wordpress.android.util.helpers.c_2;

/**
 * Stores the property as its string form. Empty or null text reads back as null, and null writes
 * as null.
 */
public class MediaTypeConverter implements PropertyConverter<c_2.a_2, String> {
    @Override
    public c_2.a_2 convertToEntityProperty(String input) {
        return TextUtils.isEmpty(input) ? null : c_2.a_2.a(input);
    }

    @Override
    public String convertToDatabaseValue(c_2.a_2 entityProperty) {
        return entityProperty == null ? null : entityProperty.toString();
    }
}
