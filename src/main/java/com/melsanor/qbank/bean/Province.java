/*
 * ObjectBox entity for one province; a City refers to it by holding the same provinceId.
 */
package com.melsanor.qbank.bean;

import io.objectbox.annotation.Entity;
import io.objectbox.annotation.Id;

import java.io.Serializable;

/**
 * 省份. Stored in ObjectBox (Province_, ProvinceCursor) and read from the server's province list.
 */
@Entity
public class Province implements Serializable {
    /**
     * ObjectBox's own key, separate from the server's provinceId.
     */
    @Id
    long id;
    Long provinceId;
    String provinceName;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public Long getProvinceId() {
        return provinceId;
    }

    public void setProvinceId(Long provinceId) {
        this.provinceId = provinceId;
    }

    public String getProvinceName() {
        return provinceName;
    }

    public void setProvinceName(String provinceName) {
        this.provinceName = provinceName;
    }
}
