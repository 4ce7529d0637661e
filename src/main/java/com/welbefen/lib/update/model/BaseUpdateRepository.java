package com.welbefen.lib.update.model;

import android.content.Context;

import com.welbefen.lib.contract.PresenterContracts;

import io.reactivex.Flowable;
import io.reactivex.subscribers.ResourceSubscriber;

/**
 * Base of the repositories: holds the Context and wires a request stream to its subscriber,
 * which is returned as the Disposable the presenter keeps.
 */
public class BaseUpdateRepository implements PresenterContracts.RxContextHost {
    protected Context context;

    public BaseUpdateRepository(Context context) {
        this.context = context;
    }

    @Override
    public Context getContext() {
        return context;
    }

    @Override
    public ResourceSubscriber subscribeWithLogging(Flowable source, ResourceSubscriber subscriber) {
        return (ResourceSubscriber) source.subscribeWith(subscriber);
    }
}
