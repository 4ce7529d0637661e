/*
 * Loads favorite questions of two kinds, struct and rehearse, page by page, and loads single
 * questions of either kind, reporting each step to the view. Each paged load method sets
 * isRefreshing and, for a first load, resets offset to 0. It then passes the fixed page size and
 * the offset to QuestionRepository along with one of two listeners built once in the constructor.
 * The listeners read isRefreshing in onStart and advance offset in onNext, so a load-more call
 * reuses whatever offset the last non-empty page left. The single-item loaders wrap their request
 * in a loading dialog.
 */
package com.melsanor.qbank.presenter;

import android.content.Context;

import com.welbefen.lib.contract.UiContract;
import com.welbefen.lib.rx.callback.ResponseCallback;
import com.welbefen.lib.rx.network.ApiException;
import com.welbefen.lib.update.presenter.BasePresenter;
import com.melsanor.qbank.bean.PageData;
import com.melsanor.qbank.bean.RehearseQuestion;
import com.melsanor.qbank.bean.StructQuestion;
import com.melsanor.qbank.contract.RehearseContract;
import com.melsanor.qbank.repository.QuestionRepository;

import java.util.List;

import io.reactivex.disposables.Disposable;

public class PagedQuestionPresenter<T extends UiContract.DialogView & RehearseContract.View2> extends BasePresenter<T> implements RehearseContract.Presenter {

    private QuestionRepository repository;

    /**
     * Created once in the constructor and reused by every struct page request, whether a first
     * load or a load-more.
     */
    private ResponseCallback<PageData<StructQuestion>> structPageListener;
    private ResponseCallback<PageData<RehearseQuestion>> rehearsePageListener;

    /**
     * Read only by the listeners' onStart: when true, showRefreshing is shown before the request
     * runs.
     */
    private boolean isRefreshing;
    /**
     * Start index of the next page to request. One field serves both list kinds, and only
     * loadStructFavorites and loadRehearseFavorites reset it to 0.
     */
    private int offset;
    /**
     * Fixed at 10 in the constructor. The listeners compare each page's length with result.size,
     * not with this field.
     */
    private int pageSize;

    public PagedQuestionPresenter(Context context) {
        super(context);
        offset = 0;
        pageSize = 10;
        repository = new QuestionRepository(context);
        structPageListener = new ResponseCallback<PageData<StructQuestion>>() {
            @Override
            public void onStart() {
                if (isRefreshing) {
                    getView().showRefreshing();
                }
            }

            @Override
            public void onCancel() {
                getView().hideRefreshing();
            }

            @Override
            public void onNext(PageData<StructQuestion> result) {
                getView().hideRefreshing();
                // A null page or missing data list only clears the refreshing and empty states.
                // offset stays as it was, so the next load-more sends the same request again.
                if (result == null || result.data == null) {
                    getView().hideEmpty();
                    return;
                }
                List<StructQuestion> items = result.data;
                // An empty page leaves offset unchanged. At offset 0 it calls showEmptyView,
                // otherwise hideEmpty.
                if (items.isEmpty()) {
                    if (result.offset == 0) {
                        getView().showEmptyView();
                    } else {
                        getView().hideEmpty();
                    }
                    return;
                }
                // A result.offset of 0 marks a first page, which replaces the list; any later page
                // is appended.
                if (result.offset == 0) {
                    getView().showStructList(items);
                } else {
                    getView().appendStructList(items);
                }
                // Built from the offset the page reports: a page at offset 10 with 10 items sets
                // offset to 20.
                offset = result.offset + result.data.size();
                // A short page (for example 7 items against size 10) calls hideEmpty; a full page
                // calls showFooterLoading.
                if (items.size() < result.size) {
                    getView().hideEmpty();
                } else {
                    getView().showFooterLoading();
                }
            }

            @Override
            public void dispatchError(ApiException e) {
                getView().hideRefreshing();
                getView().showApiError(e);
            }

            @Override
            public void onComplete() {
            }
        };

        rehearsePageListener = new ResponseCallback<PageData<RehearseQuestion>>() {
            @Override
            public void onStart() {
                if (isRefreshing) {
                    getView().showRefreshing();
                }
            }

            @Override
            public void onCancel() {
                getView().hideRefreshing();
            }

            @Override
            public void onNext(PageData<RehearseQuestion> result) {
                getView().hideRefreshing();
                if (result == null || result.data == null) {
                    getView().hideEmpty();
                    return;
                }
                List<RehearseQuestion> items = result.data;
                if (items.isEmpty()) {
                    if (result.offset == 0) {
                        getView().showEmptyView();
                    } else {
                        getView().hideEmpty();
                    }
                    return;
                }
                if (result.offset == 0) {
                    getView().showRehearseList(items);
                } else {
                    getView().appendRehearseList(items);
                }
                // Adds to the current field instead of using result.offset, so it depends on
                // loadRehearseFavorites having reset offset to 0 first. For example, 10 then 10 items
                // gives 20.
                offset += items.size();
                // Unlike the struct listener, a full page shows nothing further here.
                // loadRehearseFavorites shows the footer before its first request instead.
                if (items.size() < result.size) {
                    getView().hideEmpty();
                }
            }

            @Override
            public void dispatchError(ApiException e) {
                getView().hideRefreshing();
                getView().showApiError(e);
            }

            @Override
            public void onComplete() {
            }
        };
    }

    @Override
    public void loadRehearseFavorites(String uid) {
        isRefreshing = true;
        offset = 0;
        // Footer loading is shown before the request only on this first-load path;
        // loadStructFavorites does not call it.
        getView().showFooterLoading();
        addDisposable(repository.fetchRehearsePage(uid, offset, pageSize, rehearsePageListener));
    }

    @Override
    public void loadMoreRehearseFavorites(String uid) {
        isRefreshing = false;
        // Keeps offset as the last non-empty page left it, and with isRefreshing false onStart
        // skips showRefreshing.
        addDisposable(repository.fetchRehearsePage(uid, offset, pageSize, rehearsePageListener));
    }

    @Override
    public void loadStructFavorites(String uid) {
        isRefreshing = true;
        offset = 0;
        addDisposable(repository.fetchStructPage(uid, offset, pageSize, structPageListener));
    }

    @Override
    public void loadMoreStructFavorites(String uid) {
        isRefreshing = false;
        addDisposable(repository.fetchStructPage(uid, offset, pageSize, structPageListener));
    }

    @Override
    public void loadStruct(String uid) {
        // dismissLoadingDialog runs on every ending path: cancel, result and API error.
        Disposable temp = repository.fetchStruct(uid, new ResponseCallback<StructQuestion>() {
            @Override
            public void onStart() {
                getView().showLoadingDialog();
            }

            @Override
            public void onCancel() {
                getView().dismissLoadingDialog();
            }

            @Override
            public void onNext(StructQuestion question) {
                getView().dismissLoadingDialog();
                getView().showStruct(question);
            }

            @Override
            public void dispatchError(ApiException e) {
                getView().dismissLoadingDialog();
                getView().showApiError(e);
            }

            @Override
            public void onComplete() {

            }
        });
        // Registered with addDisposable, like the paged requests.
        addDisposable(temp);
    }

    @Override
    public void loadRehearse(String uid) {
        // Same dialog handling as loadStruct, ending in showRehearse instead.
        Disposable temp = repository.fetchRehearse(uid, new ResponseCallback<RehearseQuestion>() {
            @Override
            public void onStart() {
                getView().showLoadingDialog();
            }

            @Override
            public void onCancel() {
                getView().dismissLoadingDialog();
            }

            @Override
            public void onNext(RehearseQuestion question) {
                getView().dismissLoadingDialog();
                getView().showRehearse(question);
            }

            @Override
            public void dispatchError(ApiException e) {
                getView().dismissLoadingDialog();
                getView().showApiError(e);
            }

            @Override
            public void onComplete() {

            }
        });
        addDisposable(temp);
    }
}
