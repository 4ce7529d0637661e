/*
 * ObjectBox converter that persists a List of UserAnswers as Gson JSON text. It mirrors the
 * single-answer converter: a lazily made Gson, null for null input or empty text on read, and
 * exceptions printed and turned into null.
 */
package com.melsanor.qbank.bean.converter;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.melsanor.qbank.bean.UserAnswers;

import io.objectbox.converter.PropertyConverter;

import java.lang.reflect.Type;
import java.util.List;

public class UserAnswerListConverter implements PropertyConverter<List<UserAnswers>, String> {
    /**
     * Created by whichever conversion runs first and reused afterwards.
     */
    Gson gson = null;

    @Override
    public List<UserAnswers> convertToEntityProperty(String json) {
        if (gson == null) {
            gson = new Gson();
        }
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            // The anonymous TypeToken keeps the generic element type, so Gson builds UserAnswers
            // elements rather than generic maps.
            Type type = new TypeToken<List<UserAnswers>>(){}.getType();
            return gson.fromJson(json, type);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public String convertToDatabaseValue(List<UserAnswers> entityProperty) {
        if (gson == null) {
            gson = new Gson();
        }
        try {
            return entityProperty == null ? null : gson.toJson(entityProperty);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
