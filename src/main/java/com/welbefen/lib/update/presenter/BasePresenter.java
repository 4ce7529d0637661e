/*
 * Keeps a view through a WeakReference and gathers Rx disposables for a presenter. attachView and
 * detachView set and drop the view, while getView and isActive read it and give null or false once
 * it is gone. Disposables go into a CompositeDisposable that is created on first use and is
 * cleared by onDestroy.
 */
package com.welbefen.lib.update.presenter;

import android.content.Context;

import com.welbefen.lib.contract.PresenterContracts;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.lang.ref.WeakReference;

public class BasePresenter<V> implements PresenterContracts.BaseView<V> {

    private CompositeDisposable disposables;

    /**
     * A weak reference, so the presenter does not keep the view from being garbage-collected.
     */
    protected WeakReference<V> view;
    protected Context context;

    public BasePresenter(Context context) {
        this.context = context;
    }

    @Override
    public void attachView(V result) {
        // A second call replaces the earlier reference without clearing it.
        this.view = new WeakReference<>(result);
    }

    @Override
    public void detachView() {
        // After this, getView returns null and isActive returns false until attachView runs again.
        if (view != null) {
            view.clear();
            view = null;
        }
    }

    @Override
    public V getView() {
        return view == null? null: view.get();
    }

    @Override
    public Context getViewContext() {
        return context;
    }

    @Override
    public boolean isActive() {
        return view != null && view.get() != null;
    }

    @Override
    public void removeDisposable(Disposable disposable) {
        // Does nothing while disposables is null. It is only created by addDisposable with a
        // non-null argument.
        if (disposables != null && disposable != null) {
            disposables.delete(disposable);
            // delete only removes the disposable from the composite, so it is disposed here
            // explicitly.
            disposable.dispose();
        }
    }

    @Override
    public void onDestroy() {
        if (disposables != null) {
            // clear disposes every disposable held and leaves the composite usable for later
            // additions.
            disposables.clear();
        }
    }

    @Override
    public void addDisposable(Disposable disposable) {
        if (disposable != null) {
            // Created lazily; a null argument never creates it.
            if (disposables == null) {
                disposables = new CompositeDisposable();
            }
            disposables.add(disposable);
        }
    }
}
