/*
 * ObjectBox converter that stores MediaFile.MediaType as its string form. Null or empty text reads
 * back as null, and a null type is stored as null. Other values go through toString and
 * fromString, so those two must round-trip.
 */
package com.melsanor.qbank.bean.converter;

import android.text.TextUtils;

import io.objectbox.converter.PropertyConverter;

import org.wordpress.android.util.helpers.MediaFile;

public class MediaTypeConverter implements PropertyConverter<MediaFile.MediaType, String> {
    @Override
    public MediaFile.MediaType convertToEntityProperty(String input) {
        return TextUtils.isEmpty(input) ? null : MediaFile.MediaType.fromString(input);
    }

    @Override
    public String convertToDatabaseValue(MediaFile.MediaType entityProperty) {
        return entityProperty == null ? null : entityProperty.toString();
    }
}
