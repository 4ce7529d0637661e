/*
 * Writes Province objects into an ObjectBox store. put gathers the name and provinceId with their
 * property ids from Province_, and hands them with the current id to one native collect call. It
 * then stores the returned id back on the entity, and Province_ exposes the Factory as its cursor
 * factory.
 */
package com.melsanor.qbank.bean;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.annotation.apihint.Internal;
import io.objectbox.internal.CursorFactory;

public final class ProvinceCursor extends Cursor<Province> {
    private final static Province_.ProvinceIdGetter ID_GETTER = Province_.__ID_GETTER;

    /**
     * Resolved from Province_: provinceId has model id 1 and provinceName model id 2.
     */
    private final static int __ID_provinceId = Province_.provinceId.id;
    private final static int __ID_provinceName = Province_.provinceName.id;

    public ProvinceCursor(Transaction tx, long cursor, BoxStore boxStore) {
        super(tx, cursor, Province_.__INSTANCE, boxStore);
    }

    @Override
    public final long getId(Province entity) {
        return ID_GETTER.getId(entity);
    }

    /**
     * Puts the given entity and stores the assigned ID on it (new entities get a new ID), returning that ID.
     */
    @Override
    public final long put(Province entity) {

        String provinceName = entity.getProvinceName();

        int provinceNameFlag = provinceName != null ? __ID_provinceName : 0;

        Long provinceId = entity.getProvinceId();
        // A null provinceId gets flag 0 and value 0, so the boxed Long is never unboxed; passing
        // it unguarded would throw a NullPointerException.
        int provinceIdFlag = provinceId != null ? __ID_provinceId : 0;

        // The 3 marks this single call as both the first and the last of the put; a zero property
        // id leaves a slot unused, so only the first string slot and the first long slot can carry
        // data.
        long __assignedId = collect313311(cursor, entity.getId(), 3, provinceNameFlag, provinceName, 0, null, 0, null, 0, null, provinceIdFlag, provinceIdFlag != 0 ? provinceId : 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0);
        entity.setId(__assignedId);


        return __assignedId;
    }

    @Internal
    static final class Factory implements CursorFactory<Province> {
        @Override
        public Cursor<Province> createCursor(Transaction tx, long cursor, BoxStore boxStoreForEntities) {
            return new ProvinceCursor(tx, cursor, boxStoreForEntities);
        }
    }
}
