/*
 * ObjectBox converter that stores Note.UPLOAD_STATE as an integer through getValue and fromValue.
 */
package com.melsanor.qbank.bean.converter;

import com.melsanor.qbank.bean.note.Note;

import io.objectbox.converter.PropertyConverter;

public class UploadStateConverter implements PropertyConverter<Note.UPLOAD_STATE, Integer> {

    @Override
    public Note.UPLOAD_STATE convertToEntityProperty(Integer databaseValue) {
        // A null column reads back as UPLOADING.
        return databaseValue == null ? Note.UPLOAD_STATE.UPLOADING : Note.UPLOAD_STATE.fromValue(databaseValue);
    }

    @Override
    public Integer convertToDatabaseValue(Note.UPLOAD_STATE entityProperty) {
        // A null state is written as 1, so this column never receives null from this converter.
        return entityProperty == null ? 1
                : entityProperty.getValue();
    }
}
