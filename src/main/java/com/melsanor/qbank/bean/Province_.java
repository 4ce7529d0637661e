/*
 * Describes the Province entity to ObjectBox: entity id 9, its three property handles, the id
 * property, an id getter and the ProvinceCursor factory. MyObjectBox.builder registers __INSTANCE,
 * and ProvinceCursor reads its property ids and id getter from here. These numbers must agree with
 * the Province block in MyObjectBox.getModel.
 */
package com.melsanor.qbank.bean;

import io.objectbox.annotation.apihint.Internal;
import io.objectbox.EntityInfo;
import io.objectbox.Property;
import io.objectbox.internal.CursorFactory;

public final class Province_ implements EntityInfo<Province> {
    public static final String __DB_NAME = "Province";
    
    public static final int __ENTITY_ID = 9;
    
    public static final String __ENTITY_NAME = "Province";
    
    public static final Class<Province> __ENTITY_CLASS = Province.class;
    
    public static final CursorFactory<Province> __CURSOR_FACTORY = new ProvinceCursor.Factory();
    
    @Internal
    static final ProvinceIdGetter __ID_GETTER = new ProvinceIdGetter();
    
    /**
     * Must be initialized before the Property fields, which pass it to their constructors; static
     * fields run in text order.
     */
    public static final Province_ __INSTANCE = new Province_();
    
    /**
     * The id is at position 0 but has model id 3, while provinceId and provinceName hold model ids
     * 1 and 2; position and id need not match.
     */
    public static final Property<Province> id = new Property(__INSTANCE, 0, 3, long.class, "id", true, "id");
    
    public static final Property<Province> provinceId = new Property(__INSTANCE, 1, 1, Long.class, "provinceId");
    
    public static final Property<Province> provinceName = new Property(__INSTANCE, 2, 2, String.class, "provinceName");
    
    /**
     * The order follows each property's position argument: 0 is id, 1 is provinceId and 2 is
     * provinceName.
     */
    public static final Property<Province>[] __ALL_PROPERTIES = new Property[]{
    id,
    provinceId,
    provinceName};
    
    public static final Property<Province> __ID_PROPERTY = id;
    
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
    public Property<Province>[] getAllProperties() {
        return __ALL_PROPERTIES;
    }

    @SuppressWarnings("unchecked")
    @Override
    public Property<Province> getIdProperty() {
        return __ID_PROPERTY;
    }

    @SuppressWarnings("unchecked")
    @Override
    public io.objectbox.internal.IdGetter<Province> getIdGetter() {
        return __ID_GETTER;
    }

    @SuppressWarnings("unchecked")
    @Override
    public CursorFactory<Province> getCursorFactory() {
        return __CURSOR_FACTORY;
    }

    @Internal
    static final class ProvinceIdGetter implements io.objectbox.internal.IdGetter<Province> {
        @Override
        public long getId(Province object) {
            return object.getId();
        }
    }
}
