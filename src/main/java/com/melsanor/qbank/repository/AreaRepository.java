/*
 * Serves province and city lists for choosing an exam city. Fetch methods load the lists from the
 * qbank service through subscribeWithLogging. Get and save methods read and write the ObjectBox
 * boxes taken from CustomApplication. A preference timestamp, written by clearCache and compared
 * by isLoaded against a seven-day window, lets callers decide when the stored lists are old.
 * saveProvinces empties both boxes, so cities have to be saved after their provinces.
 */
package com.melsanor.qbank.repository;

import android.content.Context;

import com.welbefen.common.util.PreferenceHelper;
import com.welbefen.lib.rx.BaseResult;
import com.welbefen.lib.rx.callback.ResponseCallback;
import com.welbefen.lib.rx.network.ApiServiceFactory;
import com.welbefen.lib.rx.network.CallbackObserver;
import com.welbefen.lib.rx.network.ErrorFunction;
import com.welbefen.lib.rx.network.MapValueFunction;
import com.welbefen.lib.rx.network.ResultFunction;
import com.melsanor.qbank.CustomApplication;
import com.melsanor.qbank.api.QbankApi;
import com.melsanor.qbank.bean.City;
import com.melsanor.qbank.bean.City_;
import com.melsanor.qbank.bean.Province;
import com.melsanor.qbank.contract.CityContract;

import io.reactivex.Flowable;
import io.reactivex.subscribers.ResourceSubscriber;

import java.util.List;

public class AreaRepository extends BaseRepository implements CityContract.Model {
    private PreferenceHelper prefs;

    /**
     * Seven days in milliseconds: 1000*60*60*24 = 86,400,000 still fits in an int, and the
     * trailing 7L makes the last multiplication long math, giving 604,800,000.
     */
    private static final Long CACHE_EXPIRE_MS = 1000 * 60 * 60 * 24 * 7L; //7天过期
    private static final String AREA_CACHE_TIME_KEY = "AREA_INFO_CACHE_TIME";

    public AreaRepository(Context ctx) {
        super(ctx);

        provinceBox = ((CustomApplication) ctx.getApplicationContext()).getProvinceBox();
        cityBox = ((CustomApplication) ctx.getApplicationContext()).getCityBox();
        prefs = new PreferenceHelper(ctx);
    }

    /**
     * Both boxes are assigned in the constructor from the application object, so the application
     * context must be a CustomApplication or the cast fails.
     */
    private io.objectbox.Box<Province> provinceBox;
    private io.objectbox.Box<City> cityBox;

    @Override
    public ResourceSubscriber fetchProvinces(ResponseCallback<List<Province>> callback) {
        return subscribeWithLogging(ApiServiceFactory.INSTANCE.createService(getContext(),
                "https://ntce.qbank.example/ntce-c/",
                QbankApi.class).getProvinces()
                .map(new MapValueFunction<List<Province>>("provinces"))
                .onErrorResumeNext(new ErrorFunction()),
                new CallbackObserver<>(callback));
    }

    @Override
    public List<Province> getProvinces() {
        return provinceBox.getAll();
    }

    @Override
    public ResourceSubscriber fetchCities(Long provinceId, ResponseCallback<List<City>> callback) {
        return subscribeWithLogging(ApiServiceFactory.INSTANCE.createService(getContext(),
                "https://ntce.qbank.example/ntce-c/",
                QbankApi.class).getCities(provinceId)
                .map(new MapValueFunction<List<City>>("cities"))
                .onErrorResumeNext(new ErrorFunction()),
                new CallbackObserver<>(callback));
    }

    @Override
    public List<City> getCities(Long provinceId) {
        // Filters the city box on provinceId, so a province whose cities were never saved yields
        // no entries.
        return cityBox.query()
                .equal(City_.provinceId, provinceId)
                .build()
                .find();
    }

    @Override
    public void saveProvinces(List<Province> provinces) {
        // Clearing cities together with provinces drops cities of provinces that may no longer be
        // listed; any saveCities call must come after this one or its data is wiped.
        provinceBox.removeAll();
        cityBox.removeAll();
        provinceBox.put(provinces);
    }

    @Override
    public void saveCities(List<City> provinces) {
        // Puts the given City list (the parameter is named provinces) without removing existing
        // cities, so lists for several provinces build up until the next saveProvinces.
        cityBox.put(provinces);
    }

    @Override
    public ResourceSubscriber fetchCity(City city, ResponseCallback<City> callback) {
        // Zips the caller's city with the setExamCity reply, so the callback receives that same
        // City once the server call emits; the server's string result is discarded in apply.
        return subscribeWithLogging(
                Flowable.zip(Flowable.just(city),
                        ApiServiceFactory.INSTANCE.createService(getContext(),
                                "https://ntce.qbank.example/ntce-c/",
                                QbankApi.class).setExamCity(city.getCityId())
                                .map(new ResultFunction())
                                .onErrorResumeNext(new ErrorFunction()),
                        new io.reactivex.functions.BiFunction<City, BaseResult<String>, City>() {

                            @Override
                            public City apply(City city, BaseResult<String> stringBaseResult) throws Exception {
                                return city;
                            }
                        }), new CallbackObserver<>(callback));
    }

    @Override
    public boolean isLoaded() {
        // True once at least CACHE_EXPIRE_MS has passed since the stored time: stored 1,000 and
        // now 604,801,000 differ by exactly 604,800,000, so it returns true; one millisecond
        // earlier it returns false.
        long timeStamp = prefs.getLong(AREA_CACHE_TIME_KEY);
        return (System.currentTimeMillis() - timeStamp) >= CACHE_EXPIRE_MS;
    }

    @Override
    public void clearCache() {
        // Stamps the current time, which makes isLoaded return false for the next seven days;
        // nothing is removed from the boxes here.
        prefs.putLong(AREA_CACHE_TIME_KEY, System.currentTimeMillis());
    }
}
