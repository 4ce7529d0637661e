/*
 * Loads province and city lists and resolves a chosen city for a view that also shows dialogs and
 * API errors, using a CityContract.Model backed by AreaRepository. loadProvinces and loadCities
 * first try the repository's stored lists and fall back to a network fetch, whose result is shown
 * and then saved. selectCity fetches the details of a city that has an id, and on success
 * broadcasts an AreaSelectEvent on RxBus so subscribers elsewhere receive the choice.
 */
package com.melsanor.qbank.presenter;

import android.content.Context;

import com.welbefen.lib.contract.UiContract;
import com.welbefen.lib.update.presenter.BasePresenter;
import com.welbefen.lib.rx.callback.ResponseCallback;
import com.welbefen.lib.rx.network.ApiException;
import com.kw.rxbus.RxBus;
import com.melsanor.qbank.bean.City;
import com.melsanor.qbank.bean.Province;
import com.melsanor.qbank.bean.event.AreaSelectEvent;
import com.melsanor.qbank.contract.CityContract;
import com.melsanor.qbank.repository.AreaRepository;

import java.util.List;

public class AreaPresenter<T extends UiContract.DialogView & CityContract.View2> extends BasePresenter<T> implements CityContract.Presenter {


    private CityContract.Model repository;

    public AreaPresenter(Context context) {
        super(context);
        repository = new AreaRepository(context);
    }

    @Override
    public void loadProvinces() {
        // The stored list is used only when isLoaded() returns false and the list is non-empty. In
        // every other case, including an empty stored list, the fetch below runs.
        if (!repository.isLoaded()) {
            List<Province> provinces = repository.getProvinces();
            if (provinces.size() > 0) {
                getView().showProvinces(provinces);
                return;
            }
        }
        addDisposable(repository.fetchProvinces(new ResponseCallback<List<Province>>() {
            @Override
            public void onRequestStart() {
            }

            @Override
            public void onCancel() {

            }

            @Override
            public void onRequestFinished(List<Province> result) {
                getView().showProvinces(result);
                // The view gets the list first. The list is then saved, and clearCache is called
                // on the repository.
                repository.saveProvinces(result);
                repository.clearCache();
            }

            @Override
            public void onRequestError(ApiException ex) {
                getView().showApiError(ex);
            }

            @Override
            public void onRequestCompleted() {
            }
        }));
    }

    @Override
    public void loadCities(Long provinceId) {
        if (!repository.isLoaded()) {
            List<City> cities = repository.getCities(provinceId);
            if (cities.size() > 0) {
                getView().showCities(cities);
                return;
            }
        }
        addDisposable(repository.fetchCities(provinceId, new ResponseCallback<List<City>>() {
            @Override
            public void onRequestStart() {
            }

            @Override
            public void onCancel() {

            }

            @Override
            public void onRequestFinished(List<City> result) {
                // Stamps every fetched city with the requested provinceId before it is saved. A
                // null or empty list skips the loop but is still shown and saved.
                if (result != null&&result.size()>0) {
                    for (City city : result) {
                        city.setProvinceId(provinceId);
                    }
                }
                getView().showCities(result);
                repository.saveCities(result);
            }

            @Override
            public void onRequestError(ApiException ex) {
                getView().showApiError(ex);
            }

            @Override
            public void onRequestCompleted() {
            }
        }));
    }


    @Override
    public void selectCity(City city) {
        // Only a city with a non-null id is fetched. A null city, or one without an id, goes
        // straight to showCity with false.
        if (city!=null&&city.getCityId()!=null){
        addDisposable(repository.fetchCity(city, new ResponseCallback<City>() {
            @Override
            public void onRequestStart() {

            }

            @Override
            public void onCancel() {

            }

            // This parameter shadows the method's city, so the view and the event receive the
            // fetched object, not the one passed in.
            @Override
            public void onRequestFinished(City city) {
                getView().dismissLoadingDialog();
                getView().showCity(city, true);
                RxBus.getDefault().post(new AreaSelectEvent(city));
            }

            @Override
            public void onRequestError(ApiException ex) {
                getView().dismissLoadingDialog();
                getView().showCity(null, false);
                getView().showApiError(ex);

            }

            @Override
            public void onRequestCompleted() {

            }
        }));
        }else{
            getView().showCity(city, false);
        }
    }
}
