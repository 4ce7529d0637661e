/*
 * Shows a pull-to-refresh list of articles under three fixed headers: a "考试必看" title, a four-image
 * banner and a "热点资讯" title. Data comes from ArticlePresenterImpl, which answers through the
 * ArticleContract.View2 callbacks below. The view tree, listeners and bus subscription are built
 * once in onCreateView and cached in rootView. Pulling down calls presenter.refresh, reaching the
 * last item calls presenter.loadMore, and a TargetChangeEvent that carries a new exam id also
 * refreshes. Empty and failure states swap the list for a shared error view, and presenter,
 * assigned in addPresenters, is used by every refresh path.
 */
package com.melsanor.qbank.fragment;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.MessageQueue;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.welbefen.util.ActivityLauncher;
import com.welbefen.util.DensityUtils;
import com.welbefen.logging.LogFacade;
import com.welbefen.lib.analytics.Analytics;
import com.welbefen.lib.contract.PresenterContracts;
import com.welbefen.lib.base2.BaseFragment;
import com.welbefen.lib.pulltorefresh.CommonViewHolder;
import com.welbefen.lib.pulltorefresh.UltimateRecyclerView;
import com.welbefen.lib.pulltorefresh.WrapRecyclerView;
import com.welbefen.lib.pulltorefresh.adapter.BaseRecyclerAdapter;
import com.welbefen.lib.pulltorefresh.adapter.SingleLayoutAdapter;
import com.welbefen.lib.pulltorefresh.view.FooterLoadingLayout;
import com.welbefen.lib.pulltorefresh.view.SectionItemDecoration;
import com.welbefen.lib.rx.network.ApiException;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.kw.rxbus.RxBus;
import com.melsanor.qbank.MainActivity;
import com.melsanor.qbank.NewsBrowserActivity;
import com.melsanor.qbank.R;
import com.melsanor.qbank.bean.ArticleInfo;
import com.melsanor.qbank.bean.event.TargetChangeEvent;
import com.melsanor.qbank.constant.QbankConstants;
import com.melsanor.qbank.contract.ArticleContract;
import com.melsanor.qbank.presenter.ArticlePresenterImpl;
import com.melsanor.qbank.utils.ToolbarMenuHelper;

import java.util.List;
import java.util.concurrent.TimeUnit;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

/**
 * 资讯
 */
public class NewsFragment extends BaseFragment implements ArticleContract.View2 {

    /**
     * Set by ButterKnife.bind in onCreateView, so it is null before the first view creation; the
     * binding's unbind sets it back to null.
     */
    @BindView(R.id.ultimateRecyclerView)
    UltimateRecyclerView mRecyclerView;

    /**
     * Cached root view. Once it is non-null, later onCreateView calls return it as is, so headers,
     * listeners and the RxBus subscription are not added a second time.
     */
    private View rootView;
    private WrapRecyclerView listView;
    /**
     * Holds only the article rows; the header views are added to listView, not to this adapter. It
     * starts with null data and is filled later through showAricles3 and appendAricles.
     */
    private SingleLayoutAdapter<ArticleInfo> adapter;
    /**
     * Serves as both the load-more indicator and the flag that onLastItemVisible checks before
     * asking for another page.
     */
    private FooterLoadingLayout footerView;
    private ArticlePresenterImpl presenter;

    /**
     * Subscription to TargetChangeEvent created in onCreateView and released in onDestroy.
     */
    private Disposable subscription;
    /**
     * Exam id of the current target, null until the first TargetChangeEvent with a non-empty id.
     * It is used in analytics labels and to ignore events for the exam already shown.
     */
    private String examId;

    /**
     * Second header view; showSearchResults3 fills its four ImageViews on each call.
     */
    private View bannerView;

    public static NewsFragment newInstance() {
        NewsFragment fragment = new NewsFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_news, container, false);
            ButterKnife.bind(this, rootView);
            new ToolbarMenuHelper<>(getActivity(), rootView).setTitle("资讯");

            footerView = new FooterLoadingLayout(getActivity());
            footerView.setShowCat(false);
            // The footer is installed before the refreshable view is taken, so the list comes up
            // with the loading footer already attached.
            mRecyclerView.setSecondFooterLayout(footerView);

            listView = mRecyclerView.getRefreshableView();

            listView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));

            // Headers are added in order title, banner, title, and they appear above the article
            // rows in that order.
            View item = inflater.inflate(R.layout.news_header_item, null);
            TextView title = (TextView) item.findViewById(R.id.tvTitle);
            title.setText("考试必看");
            listView.addHeaderView(item);

            bannerView = inflater.inflate(R.layout.news_header_banner_item, null);
            // A view inflated with a null parent has no layout params, so MATCH_PARENT width is
            // set here to make the banner span the list.
            RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            bannerView.setLayoutParams(params);
            listView.addHeaderView(bannerView);

            View item2 = inflater.inflate(R.layout.news_header_item, null);
            TextView title2 = (TextView) item2.findViewById(R.id.tvTitle);
            title2.setText("热点资讯");
            listView.addHeaderView(item2);

            // Each row shows only the article title and its publish time.
            adapter = new SingleLayoutAdapter<ArticleInfo>(getActivity(), R.layout.news_content_item, null) {
                @Override
                protected void convert(CommonViewHolder holder, final ArticleInfo item, int position) {
                    holder.setText(R.id.tvTitle, item.getTitle());
                    holder.setText(R.id.tvSubTitle, item.getPublishTime());
                }
            };
            adapter.setOnItemClickListener(new BaseRecyclerAdapter.ItemClickListener<ArticleInfo>() {
                @Override
                public void onItemClick(View view, CommonViewHolder holder, int position, ArticleInfo data) {

                    // The label joins examId and the info id, for example examId "12" and info id
                    // "345" give "资讯_点击最近更新_12_345"; before any target event, examId prints as
                    // "null".
                    Analytics.onEvent(getContext(),
                            "news_latest", "资讯_点击最近更新_" + examId + "_" + data.getInfoId());

                    openArticle(data);
                }

                @Override
                public boolean onItemLongClick(View view, CommonViewHolder holder, int position, ArticleInfo data) {
                    // Returning false leaves the long press unconsumed.
                    return false;
                }
            });
            // 添加分类上占位装饰
            SectionItemDecoration decoration = new SectionItemDecoration() {
                @Override
                public SectionStyle createSection(int position, int totalCount) {
                    // Each section draws a 1dp line in #E4E4E4 above the item, inset by 15dp
                    // (converted to pixels) at both the left and the right end.
                    SolidSection sectionStyle = new SolidSection() {
                        @Override
                        public void draw(Canvas c, int left, int top, int right, int bottom) {
                            int offset = DensityUtils.dpToPx(getActivity(), 15);
                            super.draw(c, left + offset, top, right - offset, bottom);
                        }
                    };
                    sectionStyle.color = Color.parseColor("#E4E4E4");
                    sectionStyle.top = DensityUtils.dpToPx(getActivity(), 1);
                    return sectionStyle;
                }
            };
            listView.addItemDecoration(decoration);

            //给recyclerview设置adapter
            listView.setAdapter(adapter);
            //给recyclerview设置刷新事件
            mRecyclerView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<WrapRecyclerView>() {
                @Override
                public void onRefresh(PullToRefreshBase<WrapRecyclerView> refreshView) {
                    //下拉刷新的方法
                    presenter.refresh();
                }
            });
            //给recyclerview设置滚动监听器
            mRecyclerView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
                @Override
                public void onLastItemVisible() {
                    //此方法会在条目划到最后一个时回调
                    boolean hasData = footerView.isLoading();
                    LogFacade.error("是否还有更多数据 " + hasData + mRecyclerView.getState());
                    if (hasData) {
                        presenter.loadMore();
                    }
                }
            });

            // throttleFirst passes the first event and drops any others that arrive within the
            // next 1000 ms, so only the first of several quick target changes is acted on.
            subscription = RxBus.getDefault().toObservable(TargetChangeEvent.class).throttleFirst(1000L, TimeUnit.MILLISECONDS)

                    .subscribeOn(AndroidSchedulers.mainThread())

                    .subscribe(new Consumer<TargetChangeEvent>() {
                        @Override
                        public void accept(TargetChangeEvent targetChangeEvent) throws Exception {

                            // 考试目标变化时重新加载
                            if (targetChangeEvent.target != null &&
                                    !TextUtils.isEmpty(targetChangeEvent.target.getExamId()) &&
                                    !targetChangeEvent.target.getExamId().equals(examId)) {

                                // The id is stored before refresh, so a repeated event for the
                                // same exam fails the equals check above and does not reload.
                                examId = targetChangeEvent.target.getExamId();

                                presenter.refresh();
                            }
                        }
                    });

            // 主线程空闲时开始刷新
            Looper.myQueue().addIdleHandler(new MessageQueue.IdleHandler() {
                @Override
                public boolean queueIdle() {
                    // Returning false removes the handler after one run, so the first automatic
                    // refresh starts once, when the main thread has no pending work.
                    mRecyclerView.setRefreshing();
                    return false;
                }
            });
        }
        return rootView;
    }

    @Override
    protected void addPresenters(List<PresenterContracts.BaseView> baseViews) {
        // Created with the hosting activity and appended to the list passed in; every refresh and
        // loadMore call in this class goes through this instance.
        presenter = new ArticlePresenterImpl(getActivity());
        baseViews.add(presenter);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // The analytics event fires on every switch to visible. A refresh starts only when the
        // host is MainActivity and it reports the news page as visible.
        if (isVisibleToUser) {

            Analytics.onEvent(getActivity(), "news_news",
                    "资讯_进入资讯首页");

            FragmentActivity activity = getActivity();
            if (activity != null && activity instanceof MainActivity &&
                    ((MainActivity) activity).isNewsPageVisible()) {
                mRecyclerView.setRefreshing();
            }
        }
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the bus subscription made in onCreateView.
        RxBus.getDefault().unregister(subscription);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void hideLoading() {
        // Clears the loading flag and ends the pull-refresh animation before the base class
        // handles the rest.
        mRecyclerView.setLoading(false);
        mRecyclerView.onRefreshComplete();
        super.hideLoading();
    }

    @Override
    public void showLoading() {
        // Marks the list as loading and shows the pull-refresh indicator, as if the user had
        // pulled down.
        mRecyclerView.setLoading(true);
        mRecyclerView.setRefreshing();
    }

    @Override
    public void showAricles3(List<ArticleInfo> articles) {
        // Reads the inner adapter behind the list's wrapping adapter. addData adds the given
        // articles to the rows already shown.
        SingleLayoutAdapter adapter = (SingleLayoutAdapter) mRecyclerView.getRefreshableView()
                .getAdapter().getInnerAdapter();

        adapter.addData(articles);
    }

    @Override
    public void appendAricles(List<ArticleInfo> articles) {

        // replaceData swaps out every current row for the given list.
        SingleLayoutAdapter adapter = (SingleLayoutAdapter) mRecyclerView.getRefreshableView()
                .getAdapter().getInnerAdapter();

        adapter.replaceData(articles);
    }

    @Override
    public void showSearchResults3(List<ArticleInfo> results) {
        // The four banner images are looked up again on each call from the cached banner header.
        ImageView bgBanner1 = (ImageView) bannerView.findViewById(R.id.bgBanner1);
        ImageView bgBanner2 = (ImageView) bannerView.findViewById(R.id.bgBanner2);
        ImageView bgBanner3 = (ImageView) bannerView.findViewById(R.id.bgBanner3);
        ImageView bgBanner4 = (ImageView) bannerView.findViewById(R.id.bgBanner4);

        ImageView[] banners = {bgBanner1, bgBanner2, bgBanner3, bgBanner4};

        View.OnClickListener onBannerClick = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The article is read from the tag stored under the key R.id.bgBanner1. When no
                // article is found there, the click does nothing.
                ArticleInfo info = (ArticleInfo) view.getTag(R.id.bgBanner1);
                if (info != null) {

                    Analytics.onEvent(getActivity(),
                            "news_important", "资讯_点击考试必看_" + examId + "_" + info.getInfoId());

                    openArticle(info);

                }
            }
        };

        // A null list counts as empty, so all four banners are hidden. With 2 results, banners 0
        // and 1 are shown and banners 2 and 3 are gone, and any results past the fourth are
        // ignored.
        int size = results != null ? results.size() : 0;
        for (int i=0; i<4; i++) {
            if (i<size) {
                // Glide shows bg_banner_default until the image at the article's image URL loads.
                Glide.with(getActivity()).load(results.get(i).getImgUrl())
                        .apply(new RequestOptions().placeholder(R.drawable.bg_banner_default))
                        .into(banners[i]);
                banners[i].setVisibility(View.VISIBLE);
                banners[i].setTag(R.id.bgBanner1, results.get(i));
            } else {
                banners[i].setTag(null);
                banners[i].setVisibility(View.GONE);
            }
            // The same listener goes on all four banners on each call, shown or hidden.
            banners[i].setOnClickListener(onBannerClick);
        }
    }

    private void openArticle(ArticleInfo data) {

        // Opens NewsBrowserActivity on the URL built from the article's info id, with the detail
        // title shown, the toolbar hidden and sharing enabled.
        new ActivityLauncher.Builder(getActivity())
                .setTargetClass(NewsBrowserActivity.class)
                .setData(Uri.parse(QbankConstants.newsUrl(data.getInfoId())))
                .putBoolean("KEY_POST", false).putString("KEY_TITLE", getString(R.string.title_news_detail))
                .putBoolean("KEY_TITLE_VISIBLE", true)
                .putBoolean("KEY_TOOLBAR_VISIBLE", false)
                .putBoolean("KEY_SHARE_VISIBLE", true)
                .build().start();
    }

    @Override
    public void showFooter() {
        // footerView exists only after onCreateView, so calls that arrive earlier are ignored.
        if (footerView != null) {
            footerView.startLoading();
        }
    }

    @Override
    public void setFooterEnd() {
        if (footerView != null) {
            footerView.showEnd();
        }
        // The empty check uses the article adapter's count, not the list's wrapping adapter, so
        // the header views are not counted. With no articles it shows the empty-list image and
        // hides the reload button by passing "".
        if (adapter.getItemCount() == 0) {
            showArticleDetail(R.drawable.ic_error_empty_list, getString(R.string.error_tip_empty),
                    "", 0);
        }
    }

    @Override
    public void onUnexpectedError(ApiException e) {
        // Shows the network error with a reload button. Passing a bgColor of 0 leaves the error
        // view's background unchanged.
        showArticleDetail(R.drawable.ic_error_network, getString(R.string.error_tip_newwork),
                getString(R.string.error_btn_text_reload), 0);
    }

    @Override
    public void onError(ApiException e) {
        // Handled the same way as onUnexpectedError.
        showArticleDetail(R.drawable.ic_error_network, getString(R.string.error_tip_newwork),
                getString(R.string.error_btn_text_reload), 0);
    }

    @Override
    public void showArticleDetail(int errorImgResId, String errorTip, String btnText, int bgColor) {
        // errorView is inflated once and then reused. Its empty click listener consumes taps so
        // they do not reach the views behind it.
        if (errorView == null) {
            errorView = LayoutInflater.from(getActivity()).inflate(R.layout.layout_error, null);
            // 拦截点击
            errorView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                }
            });
        }
        TextView tvError = (TextView) errorView.findViewById(R.id.tvError);
        TextView tvRefresh = (TextView) errorView.findViewById(R.id.tvRefresh);
        ImageView imgError = (ImageView) errorView.findViewById(R.id.imgError);
        if (tvError != null) {
            tvError.setText(errorTip);
            // A bgColor of 0 means keep the background. Any other value colours the grandparent of
            // tvError.
            if (bgColor != 0) {
                ((View) tvError.getParent().getParent()).setBackgroundColor(bgColor);
            }
        }
        if (imgError != null) {
            imgError.setImageResource(errorImgResId);
            // 拦截点击
            imgError.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                }
            });
        }
        // With no button text, the reload button is hidden and the error view's tap-consuming
        // listener is removed.
        if (TextUtils.isEmpty(btnText)) {
            tvRefresh.setVisibility(View.GONE);
            errorView.setOnClickListener(null);
        } else {
            tvRefresh.setText(btnText);
            tvRefresh.setVisibility(View.VISIBLE);
            tvRefresh.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Reload asks the presenter for a fresh first page.
                    presenter.refresh();
                }
            });
        }
        // isShown is false until the error view is on screen, so replaceView swaps the list out
        // only once. Later calls just update the text, image and button.
        if (!errorView.isShown()) {
            replaceView(mRecyclerView, errorView);
        }
    }

    @Override
    public void showMessage3(String msg) {
        // The message is handed to MainActivity.markNewsRead; for any other host activity it is
        // dropped.
        FragmentActivity activity = getActivity();
        if (activity != null && activity instanceof MainActivity) {
            ((MainActivity) activity).markNewsRead(msg);
        }
    }

    @Override
    public void showToast(String msg) {
        super.showToast(msg);
    }
}
