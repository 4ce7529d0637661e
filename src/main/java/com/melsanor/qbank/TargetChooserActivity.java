/*
 * Lets the user pick an exam target from a list loaded through ExamPresenter, then opens
 * MainActivity. A tip view opens the exam's application-conditions page in a browser activity. The
 * view-contract callbacks showExams and onUnexpectedError either fill the list or swap it for an
 * error view. That error view's refresh button reloads through the presenter.
 */
package com.melsanor.qbank;

import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.welbefen.util.ActivityLauncher;
import com.welbefen.lib.contract.PresenterContracts;
import com.welbefen.lib.base2.BaseActivity;
import com.welbefen.lib.pulltorefresh.CommonViewHolder;
import com.welbefen.lib.pulltorefresh.adapter.BaseRecyclerAdapter;
import com.welbefen.lib.pulltorefresh.adapter.SingleLayoutAdapter;
import com.welbefen.lib.rx.network.ApiException;
import com.jakewharton.rxbinding2.view.RxView;
import com.melsanor.qbank.bean.Exams;
import com.melsanor.qbank.bean.Target;
import com.melsanor.qbank.contract.ExamContract;
import com.melsanor.qbank.presenter.ExamPresenter;

import io.reactivex.functions.Consumer;

import java.util.List;
import java.util.concurrent.TimeUnit;

public class TargetChooserActivity extends BaseActivity implements ExamContract.View2 {


    @BindView(R.id.recyclerTarget)
    RecyclerView recyclerTarget;
    private ExamPresenter presenter;
    private SingleLayoutAdapter adapter;
    @BindView(R.id.tvTargetTip)
    TextView mTvTargetTip;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_target_chooser);
        ButterKnife.bind(this);
        // The adapter must exist before the load starts so showExams has something to hand the
        // data to.
        setupRecycler();
        // presenter is assigned only in addPresenters, which must have run before this call.
        presenter.showExamPicker();
        // Every value this chain delivers ends in openApplyConditions, which opens the conditions
        // page.
        RxView.clicks(mTvTargetTip)
                .throttleFirst(1 * 1000, TimeUnit.MILLISECONDS)
                .subscribeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Object>() {
                    // throttleFirst passes the first click in each 1000 ms window and drops the
                    // rest, so rapid taps open the page once.
                    @Override
                    public void accept(Object o) throws Exception {
                        openApplyConditions();
                    }
                });
    }

    private void setupRecycler() {
        // Starts without data. Each row stores its Target as the button's tag and shows the exam
        // name.
        adapter = new SingleLayoutAdapter<Target>(this, R.layout.item_target, null) {
            @Override
            protected void convert(CommonViewHolder holder, Target data, int position) {
                holder.setTag(R.id.btn, data);
                holder.setText(R.id.btn, data.getExamName());
            }
        };
        adapter.setOnItemClickListener(new BaseRecyclerAdapter.ItemClickListener() {
            @Override
            public void onItemClick(View v, CommonViewHolder holder, int position, Object data) {
                // Only Target items act. The choice goes to the presenter before MainActivity is
                // launched and this screen finishes.
                if (data != null && data instanceof Target) {
                    presenter.setTarget((Target) data);
                    new ActivityLauncher.Builder(TargetChooserActivity.this)
                            .setTargetClass(MainActivity.class)
                            .setFinish(true)
                            .build()
                            .start();
                }
            }

            @Override
            public boolean onItemLongClick(View v, CommonViewHolder holder, int position, Object data) {
                // Returning false leaves long presses unhandled.
                return false;
            }
        });
        recyclerTarget.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        recyclerTarget.setAdapter(adapter);
    }

    @Override
    protected void addPresenters(List<PresenterContracts.BaseView> presenters) {
        presenter = new ExamPresenter<>(getApplicationContext());
        presenters.add(presenter);
    }

    @Override
    public void showExams(Exams exams) {
        // Only a non-null, non-empty exam list is shown. Otherwise the empty-list error appears
        // with blank button text, which hides the refresh button.
        if (exams != null && exams.getExams() != null && exams.getExams().size() > 0) {
            hideLoading();
            adapter.setData(exams.getExams());
        } else {
            showErrorView(R.drawable.ic_error_empty_list, getString(R.string.error_tip_empty), "", 0);
        }
    }

    @Override
    public void showTargetLoadError() {

    }

    @Override
    public void openApplyConditions() {
        // Reads the exams the presenter holds. When there are none, or the URL is empty, nothing
        // opens.
        Exams exams = presenter.getExams();
        if (exams != null && !TextUtils.isEmpty(exams.getApplyCondUrl())) {
            // The URL is passed as intent data. The extras set the conditions title and hide the
            // toolbar and share controls.
            new ActivityLauncher.Builder(this)
                    .setTargetClass(NewsBrowserActivity.class)
                    .setData(Uri.parse(exams.getApplyCondUrl()))
                    .putBoolean("KEY_POST", false)
                    .putString("KEY_TITLE", getString(R.string.title_conditions))
                    .putBoolean("KEY_TITLE_VISIBLE", true)
                    .putBoolean("KEY_TOOLBAR_VISIBLE", false)
                    .putBoolean("KEY_SHARE_VISIBLE", false)
                    .build()
                    .start();
        }
    }

    @Override
    public void onUnexpectedError(ApiException e) {
        // Network failures get a refresh button, whose click calls showExamPicker again.
        showErrorView(R.drawable.ic_error_network, getString(R.string.error_tip_newwork), getString(R.string.error_btn_text_refresh), 0);
    }

    /**
     * res is the image, tip the message, and btnText the refresh label (empty hides it). A
     * backgroundColor of 0 leaves the background unchanged.
     */
    public void showErrorView(int res, String tip, String btnText, int backgroundColor) {
        if (errorView == null) {
            // Inflated on first use and reused for every later error.
            errorView = LayoutInflater.from(getBaseContext()).inflate(R.layout.layout_error, null);
        }
        TextView tvError = (TextView) errorView.findViewById(R.id.tvError);
        TextView tvRefresh = (TextView) errorView.findViewById(R.id.tvRefresh);
        ImageView imageView = (ImageView) errorView.findViewById(R.id.imgError);
        if (tvError != null) {
            tvError.setText(tip);
            if (backgroundColor != 0) {
                // The colour goes on tvError's grandparent, so layout_error must nest tvError two
                // levels below the view to be coloured.
                View root = (View) tvError.getParent().getParent();
                root.setBackgroundColor(backgroundColor);
            }
        }
        if (imageView != null) {
            imageView.setImageResource(res);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
        }
        if (TextUtils.isEmpty(btnText)) {
            // tvRefresh is used without a null check, so layout_error must contain R.id.tvRefresh.
            tvRefresh.setVisibility(View.GONE);
            errorView.setOnClickListener(null);
        } else {
            tvRefresh.setText(btnText);
            tvRefresh.setVisibility(View.VISIBLE);
            tvRefresh.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    presenter.showExamPicker();
                }
            });
        }
        // Only swapped in when not already on screen, so a repeated error just updates the shown
        // view's text and image.
        if (!errorView.isShown()) {
            replaceView(recyclerTarget, errorView);
        }
    }

}
