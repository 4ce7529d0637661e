/*
 * ObjectBox converter that persists one UserAnswers object as Gson JSON text. Both directions
 * create the shared Gson on first use. Null input maps to null, as does empty text on read, and
 * any Gson exception is printed and turned into null, so a bad column gives a null property
 * instead of a failed load.
 */
package com.melsanor.qbank.bean.converter;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.melsanor.qbank.bean.UserAnswers;

import io.objectbox.converter.PropertyConverter;

import java.lang.reflect.Type;

public class UserAnswerConverter implements PropertyConverter<UserAnswers, String> {
    /**
     * Created by whichever conversion runs first and reused afterwards.
     */
    Gson gson = null;

    @Override
    public UserAnswers convertToEntityProperty(String json) {
        if (gson == null) {
            gson = new Gson();
        }
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            // The anonymous TypeToken subclass captures the target type for Gson.
            Type type = new TypeToken<UserAnswers>(){}.getType();
            return gson.fromJson(json, type);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public String convertToDatabaseValue(UserAnswers entityProperty) {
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
