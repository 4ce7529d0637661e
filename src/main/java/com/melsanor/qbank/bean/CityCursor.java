/*
 * ObjectBox cursor that writes City entities using property ids cached from the City_ metadata.
 * put flattens one entity into a single native collect call and writes the id it returns back onto
 * the entity. The nested Factory is the one City_ exposes as its cursor factory.
 */
package com.melsanor.qbank.bean;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.annotation.apihint.Internal;
import io.objectbox.internal.CursorFactory;

/**
 * ObjectBox Cursor：使用实体类属性的ID常量代替列名，以避免对特定的列名称的依赖
 */
public final class CityCursor extends Cursor<City> {

    /**
     * Copied from City_ during class initialisation, so City_ must already have built its id
     * getter.
     */
    private final static City_.CityIdGetter ID_GETTER = City_.__ID_GETTER;

    private final static int __ID_cityId = City_.cityId.id;
    private final static int __ID_provinceId = City_.provinceId.id;
    private final static int __ID_cityName = City_.cityName.id;

    public CityCursor(Transaction transaction, long handle, BoxStore boxStore) {
        super(transaction, handle, City_.__INSTANCE, boxStore);
    }

    @Override
    public final long getId(City entity) {
        return ID_GETTER.getId(entity);
    }

    @Override
    public final long put(City entity) {

        String cityName = entity.getCityName();
        // A property id of 0 tells the collect call to skip that slot, so a null cityName, cityId
        // or provinceId is not written.
        int __id3 = cityName != null ? __ID_cityName : 0;


        Long cityId = entity.getCityId();
        int __id = cityId != null ? __ID_cityId : 0;
        Long provinceId = entity.getProvinceId();
        int __id2 = provinceId != null ? __ID_provinceId : 0;
        // All three City properties fit in one call, so the entity id goes in here and the
        // returned value is the id the store assigned.
        long __assignedId = collect313311(this.cursor, entity.getId(), 3, __id3, cityName, 0, null, 0, null, 0, null,
                __id, __id != 0 ? cityId : 0, __id2, __id2 != 0 ? provinceId : 0, 0, 0,
                0, 0, 0, 0, 0, 0, 0, 0, 0, 0);
        // Writing the id back lets the caller see the assigned id on the same object it passed in.
        entity.setId(__assignedId);
        return __assignedId;
    }

    @Internal
    static final class Factory implements CursorFactory<City> {
        @Override
        public Cursor<City> createCursor(Transaction tx, long cursorHandle, BoxStore boxStoreForEntities) {
            return new CityCursor(tx, cursorHandle, boxStoreForEntities);
        }
    }
}
