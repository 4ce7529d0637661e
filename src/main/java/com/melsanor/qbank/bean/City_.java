/*
 * Static ObjectBox metadata for City: entity name and id, the four property descriptors, which one
 * is the id, and the id getter and cursor factory the store uses. CityCursor reads its property
 * ids from the descriptors declared here.
 */
package com.melsanor.qbank.bean;

import io.objectbox.EntityInfo;
import io.objectbox.Property;
import io.objectbox.annotation.apihint.Internal;
import io.objectbox.internal.CursorFactory;
import io.objectbox.internal.IdGetter;

/**
 * City 实体的 ObjectBox 元数据
 */
public final class City_ implements EntityInfo<City> {

    public static final String __DB_NAME = "City";

    public static final int __ENTITY_ID = 8;

    public static final String __ENTITY_NAME = "City";

    public static final Class<City> __ENTITY_CLASS = City.class;

    /**
     * Shared by every transaction; each call to its createCursor returns a new CityCursor.
     */
    public static final CursorFactory<City> __CURSOR_FACTORY = new CityCursor.Factory();

    @Internal
    static final CityIdGetter __ID_GETTER = new CityIdGetter();

    //属性ID常量，以避免对特定的列名称的依赖
    public final static City_ __INSTANCE = new City_();
    /**
     * These descriptors take __INSTANCE as their owner, and static fields initialise in textual
     * order, so __INSTANCE must stay declared above them. The integer after __INSTANCE is the
     * position in __ALL_PROPERTIES; the next is the property id: id sits at position 0 with
     * property id 4.
     */
    public final static Property<City>
            id = new Property<City>(__INSTANCE, 0, 4, long.class, "id", true, "id"),
            cityId = new Property<City>(__INSTANCE, 1, 1, Long.class, "cityId"),
            provinceId = new Property<City>(__INSTANCE, 2, 2, Long.class, "provinceId"),
            cityName = new Property<City>(__INSTANCE, 3, 3, String.class, "cityName");

    /**
     * Order follows each descriptor's position argument, 0 through 3.
     */
    public final static Property<City>[] __ALL_PROPERTIES = new Property[]{
            id,
            cityId,
            provinceId,
            cityName
    };

    /**
     * The long id field, marked true as the id property in its descriptor above.
     */
    public final static Property<City> __ID_PROPERTY = id;


    @Override
    public String getEntityName() {
        return __ENTITY_NAME;
    }

    @Override
    public int getEntityId() {
        return __ENTITY_ID;
    }

    @Override
    public Class<City> getEntityClass() {
        return __ENTITY_CLASS;
    }

    @Override
    public String getDbName() {
        return __DB_NAME;
    }

    @Override
    public Property<City>[] getAllProperties() {
        return __ALL_PROPERTIES;
    }

    @Override
    public Property<City> getIdProperty() {
        return __ID_PROPERTY;
    }

    @Override
    public IdGetter<City> getIdGetter() {
        return __ID_GETTER;
    }

    @Override
    public CursorFactory<City> getCursorFactory() {
        return __CURSOR_FACTORY;
    }

    @Internal
    static final class CityIdGetter implements IdGetter<City> {
        @Override
        public long getId(City object) {
            // Reads the entity's own id; CityCursor calls this for getId.
            return object.getId();
        }
    }
}
