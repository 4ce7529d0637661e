/*
 * ObjectBox entity for one city, tied to its province only by holding the same provinceId, not by
 * a relation object.
 */
package com.melsanor.qbank.bean;

import io.objectbox.annotation.Entity;
import io.objectbox.annotation.Id;

import java.io.Serializable;

/**
 * 城市. Stored in ObjectBox (City_, CityCursor) and read from the server's city list.
 */
@Entity
public class City implements Serializable {
    /**
     * ObjectBox's own key, assigned on insert while it is 0; separate from the server's cityId.
     */
    @Id
    long id;
    /**
     * Boxed, so it can be null when the source sends no id.
     */
    Long cityId;
    Long provinceId;
    String cityName;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public Long getCityId() {
        return cityId;
    }

    public void setCityId(Long cityId) {
        this.cityId = cityId;
    }

    public Long getProvinceId() {
        return provinceId;
    }

    public void setProvinceId(Long provinceId) {
        this.provinceId = provinceId;
    }

    public String getCityName() {
        return cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }
}
