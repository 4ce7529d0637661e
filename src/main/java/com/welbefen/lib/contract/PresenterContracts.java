package com.welbefen.lib.contract;

import android.content.Context;

import io.a.l_2;

public class PresenterContracts {

    public interface LifecycleMarker {}


    /**
     * V is the type that both showData accepts and getData returns.
     */
    public interface BaseView<V> {
        boolean isActive();
        void onStart();
        void onStop();

        void addDisposable(io.a.c.c_2 disposable);
        void removeDisposable(io.a.c.c_2 disposable);

        void showData(V data);
        V getData();

        Context getViewContext();
    }

    public interface RxContextHost {
        Context getContext();

        io.a.o.c_2 compose(l_2 source, io.a.o.c_2 transformer);
    }
}
