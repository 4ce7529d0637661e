/*
 * Shows the exam target categories as a vertical list of image tiles and lets the user pick one,
 * which is handed to the presenter before the screen closes. On creation the presenter's cached
 * exams are shown straight away. When none are cached, the presenter is asked to show the exam
 * picker instead, and showExams, part of the view contract, also fills the list as a callback. The
 * presenter is the shared state: it supplies the exams and receives the chosen target. The refresh
 * button of the error view asks it for the picker again; that view replaces the list in the layout
 * when there is nothing to show or a request fails.
 */
package com.melsanor.qbank;

import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.welbefen.lib.base2.BaseActivity;
import com.welbefen.lib.contract.PresenterContracts;
import com.welbefen.lib.pulltorefresh.CommonViewHolder;
import com.welbefen.lib.pulltorefresh.adapter.BaseRecyclerAdapter;
import com.welbefen.lib.pulltorefresh.adapter.SingleLayoutAdapter;
import com.welbefen.lib.rx.network.ApiException;
import com.welbefen.util.ActivityLauncher;
import com.melsanor.qbank.bean.Exams;
import com.melsanor.qbank.bean.Target;
import com.melsanor.qbank.contract.ExamContract;
import com.melsanor.qbank.presenter.ExamPresenter;
import com.melsanor.qbank.utils.DebugLogger;
import com.melsanor.qbank.utils.ToolbarMenuHelper;

import java.util.List;

/**
 * 考试类别的选择页
 *
 */
public class TargetChooserNewActivity extends BaseActivity implements ExamContract.View2 {
    @BindView(R.id.recyclerTarget)
    RecyclerView recyclerTarget;
    @BindView(R.id.tvTargetTip)
    TextView mTvTargetTip;
    private ToolbarMenuHelper titleBar;
    private SingleLayoutAdapter adapter;
    /**
     * Assigned only in addPresenters, so onCreate's read of the cached exams relies on that having
     * run first.
     */
    private ExamPresenter presenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_target_chooser2);
        ButterKnife.bind(this);
        initTitleBar();
        // Must come before the exams are read below, since showExams writes into the adapter
        // created here.
        initRecyclerView();

        // A cached result is shown at once; with none, the presenter is asked to show the picker
        // instead.
        final Exams exams = presenter.getExams();
        if (exams == null) {
            presenter.showExamPicker();
        } else {
            showExams(exams);
        }
    }

    private void initTitleBar() {
        // Created on the first call and reused afterwards, so repeated calls only reset the title
        // and back button.
        if (titleBar == null)
            titleBar = new ToolbarMenuHelper<>(this, getWindow().getDecorView());
        titleBar.setTitle(getString(R.string.title_target_type));
        titleBar.setNavigationButton(R.drawable.ic_back, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    private void initRecyclerView() {
        // Starts with no data; rows arrive through replaceData in showExams. Each row shows the
        // target's image, with its short name as a text label that stays visible only while no
        // image has loaded.
        adapter = new SingleLayoutAdapter<Target>(this, R.layout.item_target_image_only, null) {
            @Override
            protected void convert(CommonViewHolder holder, final Target target, int position) {

                // The target is stored as the button's tag and its short name as its text.
                holder.setTag(R.id.btn, target);
                holder.setText(R.id.btn, target.getMiniName());
                // Held final so the Glide listener below can toggle it once the image request
                // settles.
                final TextView label = (TextView) holder.getView(R.id.btn);

                // The same default background serves as placeholder and error image, so a failed
                // load leaves the default tile with the name label over it.
                com.bumptech.glide.Glide.with(TargetChooserNewActivity.this).load(target.getMiniImgUrl())
                        .apply(new RequestOptions()
                                .placeholder(R.drawable.bg_target_default)
                                .error(R.drawable.bg_target_default)
                        )
                        .listener(new RequestListener<Drawable>() {
                            @Override
                            public boolean onLoadFailed(@Nullable GlideException e, Object model, com.bumptech.glide.request.target.Target<Drawable> target, boolean isFirstResource) {
                                // On failure the name stays visible to identify the tile.
                                label.setVisibility(View.VISIBLE);
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(Drawable resource, Object model, com.bumptech.glide.request.target.Target<Drawable> target, com.bumptech.glide.load.DataSource dataSource, boolean isFirstResource) {
                                label.setVisibility(View.GONE);
                                return false;// 必须返回false, 否则它不会自动显示
                            }
                        }).into((ImageView) holder.getView(R.id.imgLogo));
            }
        };

        adapter.setOnItemClickListener(new BaseRecyclerAdapter.ItemClickListener() {
            @Override
            public void onItemClick(View view, CommonViewHolder holder, int position, Object obj) {
                // Clicks that carry no Target are ignored, leaving the screen open.
                if (obj == null || !(obj instanceof Target))
                    return;
                DebugLogger.log("TargetChooserNewActivity onItemClick", obj);
                // The chosen target goes to the presenter, then the chooser closes.
                presenter.setTarget((Target) obj);
                finish();
            }

            @Override
            public boolean onItemLongClick(View view, CommonViewHolder holder, int position, Object obj) {
                // Long clicks are not consumed.
                return false;
            }
        });
        recyclerTarget.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        recyclerTarget.setAdapter(adapter);
    }

    @Override
    protected void addPresenters(List<PresenterContracts.BaseView> presenters) {
        // Registered in the base activity's list; this is the only place the presenter field is
        // assigned.
        presenter = new ExamPresenter<>(getApplicationContext());
        presenters.add(presenter);
    }

    @Override
    public void showExams(Exams exam) {
        // Only a non-null, non-empty exam list replaces the loading state. An empty list falls to
        // the empty-list error view, whose blank button name hides the refresh button.
        if (exam != null && exam.getExams() != null && exam.getExams().size() > 0) {
            hideLoading();
            adapter.replaceData(exam.getExams());
        } else {
            showErrorView(R.drawable.ic_error_empty_list, getString(R.string.error_tip_empty), "", 0);
        }
    }

    @Override
    public void showTargetLoadError() {

    }

    @Override
    public void openApplyConditions() {
        final Exams exam = presenter.getExams();
        if (exam != null && !TextUtils.isEmpty(exam.getApplyCondUrl())) {
            // Opens the apply-conditions page in NewsBrowserActivity with the URL as data and a
            // visible title bar; with no exams or an empty URL, nothing happens.
            new ActivityLauncher.Builder(this)
                    .setTargetClass(NewsBrowserActivity.class)
                    .setData(Uri.parse(exam.getApplyCondUrl()))
                    .putBoolean("KEY_POST", false)
                    .putString("KEY_TITLE",  getString(R.string.title_conditions))
                    .putBoolean("KEY_TITLE_VISIBLE", true)
                    .putBoolean("KEY_TOOLBAR_VISIBLE", false)
                    .putBoolean("KEY_SHARE_VISIBLE", false)
                    .build()
                    .start();
        }
    }

    @Override
    public void onUnexpectedError(ApiException e) {
        // A non-empty button text makes the error view offer a refresh that asks the presenter for
        // the picker again.
        showErrorView(R.drawable.ic_error_network, getString(R.string.error_tip_newwork), getString(R.string.error_btn_text_refresh), 0);
    }

    public void showErrorView(int imgResId, String errorText, String btnName, int errorBgColor) {
        // Inflated once and reused on later calls, so only texts, image and listeners change.
        if (errorView == null) {
            errorView = LayoutInflater.from(getBaseContext()).inflate(R.layout.layout_error, null);
        }
        final TextView tvError = (TextView) errorView.findViewById(R.id.tvError);
        final TextView tvRefresh = (TextView) errorView.findViewById(R.id.tvRefresh);
        final ImageView imgError = (ImageView) errorView.findViewById(R.id.imgError);

        if (tvError != null) {
            tvError.setText(errorText);
            // Zero keeps the current background; any other colour goes on the grandparent of the
            // error text.
            if (0 != errorBgColor) {
                final View errorBg = (View) tvError.getParent().getParent();
                errorBg.setBackgroundColor(errorBgColor);
            }
        }

        if (imgError != null) {
            imgError.setImageResource(imgResId);
            imgError.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    //点击图标时
                }
            });
        }
        // An empty button name hides refresh and removes any click handler from the whole error
        // view.
        if (TextUtils.isEmpty(btnName)) {
            tvRefresh.setVisibility(View.GONE);
            errorView.setOnClickListener(null);
        } else {
            tvRefresh.setText(btnName);
            tvRefresh.setVisibility(View.VISIBLE);
            tvRefresh.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    presenter.showExamPicker();
                }
            });
        }
        // The list is swapped out only once; a repeat call while the error view is visible just
        // updates its content.
        if (!errorView.isShown()) {
            replaceView(recyclerTarget, errorView);
        }

    }
}
