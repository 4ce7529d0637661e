/*
 * Loads chapter lists and pages of papers through ChapterPaperRepository and feeds them to the
 * view. All chapter loads share one callback and all paper loads share another, and both are built
 * once in the constructor. Paging state lives in the loading flag and in offset. The first-page
 * methods reset offset to 0, the load-more methods reuse it, and paperCallback moves it to the end
 * of each page it receives. The synchronized paper-load methods set loading and do nothing while
 * it is set; the callbacks' success, error and cancel handlers clear it.
 */
package com.melsanor.qbank.presenter;

import android.content.Context;

import com.welbefen.lib.contract.UiContract;
import com.welbefen.lib.update.presenter.BasePresenter;
import com.welbefen.lib.rx.callback.ResponseCallback;
import com.welbefen.lib.rx.network.ApiException;
import com.melsanor.qbank.bean.Chapter;
import com.melsanor.qbank.bean.PageData;
import com.melsanor.qbank.bean.Paper;
import com.melsanor.qbank.contract.PaperContract;
import com.melsanor.qbank.repository.ChapterPaperRepository;

import java.util.List;

public class PaperPresenter<T extends UiContract.DialogView & PaperContract.View2>
        extends BasePresenter<T>
        implements PaperContract.Presenter {

    /**
     * Set by the paper-load methods and cleared by the success, error and cancel handlers of both
     * callbacks.
     */
    private boolean loading;
    /**
     * Start index of the next page request: reset to 0 by the first-page loads and moved to the
     * end of each received page by paperCallback.
     */
    private int offset = 0;
    /**
     * Number of items asked for in every paper request.
     */
    private int pageSize = 10;
    private ChapterPaperRepository repository;
    /**
     * Built once and reused by every chapter load, so all three chapter sources report to the view
     * in the same way.
     */
    private ResponseCallback chapterCallback;
    private ResponseCallback paperCallback;

    public PaperPresenter(Context context) {
        super(context);
        repository = new ChapterPaperRepository(context);
        chapterCallback = new ResponseCallback<List<Chapter>>() {
            @Override
            public void onNetworkError() {
                // The error view appears only while loading is set; otherwise a network error
                // shows nothing.
                if (loading) {
                    getView().showError2();
                }
            }

            @Override
            public void onCancel() {
                getView().hideRefreshing();
                loading = false;
            }

            @Override
            public void onSuccess(List<Chapter> list) {
                getView().hideRefreshing();
                getView().showChapters(list);
                loading = false;
            }

            @Override
            public void onError(ApiException result) {
                getView().hideRefreshing();
                getView().showApiError(result);
                loading = false;
            }

            @Override
            public void onFinish() {
            }
        };
        // Shared by the mock and real paper loads, so both kinds page through the same offset
        // field.
        paperCallback = new ResponseCallback<PageData<Paper>>() {
            @Override
            public void onNetworkError() {
                if (loading) {
                    getView().showError2();
                }
            }

            @Override
            public void onCancel() {
                getView().hideRefreshing();
                loading = false;
            }

            @Override
            public void onSuccess(PageData<Paper> pageData) {
                getView().hideRefreshing();
                if (pageData != null && pageData.data != null) {
                    List<Paper> papers = pageData.data;
                    // An empty list shows the empty state and leaves offset unchanged.
                    if (papers.isEmpty()) {
                        getView().showEmpty3();
                    } else {
                        // A page that starts at offset 0 replaces the list, and any later page is
                        // appended to it.
                        if (pageData.offset == 0) {
                            getView().showPapers(papers);
                        } else {
                            getView().appendPapers(papers);
                        }

                        // Example: a page at offset 10 holding 10 papers moves the next request to
                        // offset 20.
                        offset = pageData.offset + pageData.data.size();
                        // A page with fewer papers than pageData.size counts as the last one, so
                        // the empty marker is shown after the papers. For example, 4 papers
                        // against a size of 10 ends the list.
                        if (papers.size() < pageData.size) {
                            getView().showEmpty3();
                        }
                    }
                    loading = false;
                } else {
                    // A null page or null list is shown as empty, and loading is cleared.
                    getView().showEmpty3();
                    loading = false;
                }
            }

            @Override
            public void onError(ApiException result) {
                getView().hideRefreshing();
                getView().showApiError(result);
                loading = false;
            }

            @Override
            public void onFinish() {
            }
        };
    }

    @Override
    public void loadChapters(String id) {
        // Chapter loads neither check nor set loading, so they can start while a paper load is
        // running.
        addDisposable(repository.fetchChapters(id, chapterCallback));
    }

    @Override
    public void loadWrongChapters(String id) {
        addDisposable(repository.fetchChapterList(id, chapterCallback));
    }

    @Override
    public void loadFavoriteChapters(String id) {
        addDisposable(repository.fetchPaperChapters(id, chapterCallback));
    }

    @Override
    public synchronized void loadMockPapers(String id) {
        // The check and the set happen under the presenter's lock, so two callers cannot both
        // start a load.
        if (!loading) {
            loading = true;
            // Starts over from the first page, so the callback will replace the list rather than
            // append to it.
            offset = 0;
            getView().showFooterLoading();

            addDisposable(repository.fetchPapers(id, offset, pageSize, paperCallback));
        }
    }

    /**
     * Fetches the next page from the stored offset. It does nothing while a load is running, so
     * it cannot overlap a running load.
     */
    @Override
    public synchronized void loadMoreMockPapers(String id) {
        if (!loading) {
            loading = true;

            // Requests the page that starts where the last received page ended.
            addDisposable(repository.fetchPapers(id, offset, pageSize, paperCallback));
        }
    }

    /**
     * Same as loadMockPapers, but through fetchMorePapers.
     */
    @Override
    public synchronized void loadRealPapers(String id) {
        if (!loading) {
            loading = true;
            offset = 0;
            getView().showFooterLoading();

            addDisposable(repository.fetchMorePapers(id, offset, pageSize, paperCallback));
        }
    }

    /**
     * Same as loadMoreMockPapers, but through fetchMorePapers.
     */
    @Override
    public synchronized void loadMoreRealPapers(String id) {
        if (!loading) {
            loading = true;

            addDisposable(repository.fetchMorePapers(id, offset, pageSize, paperCallback));
        }
    }

}
