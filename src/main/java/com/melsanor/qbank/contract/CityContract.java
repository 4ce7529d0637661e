/*
 * Declares the roles for picking a province and then a city. The model pairs callback-based
 * fetches with synchronous get and save methods, clearCache and isLoaded for the same province and
 * city lists; the presenter loads provinces, loads cities for one province and selects a city; the
 * view shows either list or one chosen city.
 */
package com.melsanor.qbank.contract;

import com.welbefen.lib.rx.callback.ResponseCallback;
import com.melsanor.qbank.bean.City;
import com.melsanor.qbank.bean.Province;

import java.util.List;

/**
 * <p>Description: 行政区划</p>
 *
 */
public interface CityContract
{
    interface Presenter
    {
        void loadProvinces();
        /**
         * Cities are requested per province, keyed by the same boxed Long id that fetchCities and
         * getCities take.
         */
        void loadCities(Long provinceId);
        void selectCity(City city);
    }

    interface Model
    {
        boolean isLoaded();

        io.reactivex.subscribers.ResourceSubscriber fetchProvinces(ResponseCallback<List<Province>> callback);
        io.reactivex.subscribers.ResourceSubscriber fetchCity(City city, ResponseCallback<City> callback);
        io.reactivex.subscribers.ResourceSubscriber fetchCities(Long provinceId, ResponseCallback<List<City>> callback);


        List<Province> getProvinces();
        List<City> getCities(Long provinceId);

        void saveCities(List<City> cities);
        void saveProvinces(List<Province> provinces);

        void clearCache();
    }

    interface View2
    {
        void showProvinces(List<Province> provinces);
        void showCities(List<City> cities);
        void showCity(City city, boolean defaulted);
    }
}
