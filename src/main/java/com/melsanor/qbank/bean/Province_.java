package com.melsanor.qbank.bean;

import io.objectbox.annotation.a.c_2;
import io.objectbox.d_2;
import io.objectbox.i;
import io.objectbox.internal.b_2;

/**
 * ObjectBox metadata for Province. Entity id 9 and property ids 3, 1 and 2 match the Province
 * block in MyObjectBox.getModel().
 */
public final class Province_ implements d_2<Province> {
    public static final String __DB_NAME = "Province";
    
    public static final int __ENTITY_ID = 9;
    
    public static final String __ENTITY_NAME = "Province";
    
    public static final Class<Province> __ENTITY_CLASS = Province.class;
    
    public static final b_2<Province> __CURSOR_FACTORY = new ProvinceCursor.Factory();
    
    @c_2
    static final ProvinceIdGetter __ID_GETTER = new ProvinceIdGetter();
    
    /**
     * This is declared before the property fields, which read it during static initialisation. If
     * it were placed after them, they would see null.
     */
    public static final Province_ __INSTANCE = new Province_();
    
    /**
     * This sits at position 0 in __ALL_PROPERTIES but has model property id 3. The true argument
     * marks it as the id property.
     */
    public static final i<Province> id = new i(__INSTANCE, 0, 3, long.class, "id", true, "id");
    
    /**
     * A boxed Long, so provinceId can be null. ProvinceCursor then writes it with id 0 and value
     * 0.
     */
    public static final i<Province> provinceId = new i(__INSTANCE, 1, 1, Long.class, "provinceId");
    
    public static final i<Province> provinceName = new i(__INSTANCE, 2, 2, String.class, "provinceName");
    
    public static final i<Province>[] __ALL_PROPERTIES = new i[]{
    id,
    provinceId,
    provinceName};
    
    public static final i<Province> __ID_PROPERTY = id;
    
    @SuppressWarnings("unchecked")
    @Override
    public String getEntityName() {
        return __ENTITY_NAME;
    }

    @SuppressWarnings("unchecked")
    @Override
    public int getEntityId() {
        return __ENTITY_ID;
    }

    @SuppressWarnings("unchecked")
    @Override
    public Class<Province> getEntityClass() {
        return __ENTITY_CLASS;
    }

    @SuppressWarnings("unchecked")
    @Override
    public String getDbName() {
        return __DB_NAME;
    }

    @SuppressWarnings("unchecked")
    @Override
    public i<Province>[] getAllProperties() {
        return __ALL_PROPERTIES;
    }

    @SuppressWarnings("unchecked")
    @Override
    public i<Province> getIdProperty() {
        return __ID_PROPERTY;
    }

    @SuppressWarnings("unchecked")
    @Override
    public io.objectbox.internal.c_2<Province> getIdGetter() {
        return __ID_GETTER;
    }

    @SuppressWarnings("unchecked")
    @Override
    public b_2<Province> getCursorFactory() {
        return __CURSOR_FACTORY;
    }

    @c_2
    static final class ProvinceIdGetter implements io.objectbox.internal.c_2<Province> {
        @Override
        public long getId(Province object) {
            return object.getId();
        }
    }
}
