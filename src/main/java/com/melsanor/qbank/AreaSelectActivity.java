/*
 * Lets the user pick a city in two steps: a list of provinces, then the cities of the tapped
 * province, both shown in one RecyclerView through a single delegate. AreaPresenter does the
 * loading and saving and calls back into showProvinces, showCities and showCity. showingProvinces
 * tracks which list is on screen, so back and the toolbar arrow either return to the cached
 * provinces or close the screen. Choosing a city hands it to the presenter, and the screen closes
 * only when showCity reports success.
 */
package com.melsanor.qbank;

import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.welbefen.util.DensityUtils;
import com.welbefen.lib.base2.BaseActivity;
import com.welbefen.lib.contract.PresenterContracts;
import com.welbefen.lib.pulltorefresh.CommonViewHolder;
import com.welbefen.lib.pulltorefresh.adapter.BaseRecyclerAdapter;
import com.welbefen.lib.pulltorefresh.delegate.ItemViewDelegate;
import com.welbefen.lib.pulltorefresh.view.SectionItemDecoration;
import com.melsanor.qbank.bean.City;
import com.melsanor.qbank.bean.Province;
import com.melsanor.qbank.contract.CityContract;
import com.melsanor.qbank.presenter.AreaPresenter;
import com.melsanor.qbank.utils.ToolbarMenuHelper;

import java.util.List;

public class AreaSelectActivity extends BaseActivity implements CityContract.View2 {


    @BindView(R.id.rvArea)
    RecyclerView rvArea;
    private BaseRecyclerAdapter adapter;
    private AreaPresenter presenter;

    /**
     * True while provinces are on screen. showProvinces sets it, showCities clears it and
     * navigateBack reads it.
     */
    private boolean showingProvinces;
    /**
     * The last province list shown, kept so that stepping back from cities needs no reload.
     */
    private List provinces;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_area_select);
        ButterKnife.bind(this);

        setupViews();

        // Depends on presenter, which is assigned only in addPresenters.
        presenter.loadProvinces();

        // Also set here so that navigateBack closes the screen even if no province list has
        // arrived yet.
        showingProvinces = true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is always consumed; navigateBack decides between stepping back to provinces and
        // finishing.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            // 当前是显示城市且执行返回按钮，则返回到省份
            navigateBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void setupViews() {
        ToolbarMenuHelper toolbarHelper = new ToolbarMenuHelper(this, getWindow().getDecorView());
        toolbarHelper.setTitle(getString(R.string.title_area));
        toolbarHelper.setNavigationButton(R.drawable.ic_back, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                navigateBack();
            }
        });
        toolbarHelper.setDividerVisible(true);

        rvArea.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));

        // Each row gets a 1dp #E4E4E4 line along its bottom, drawn starting 12dp in from the left
        // edge.
        SectionItemDecoration itemDecoration = new SectionItemDecoration() {
            @Override
            public SectionStyle createSection(int position, int itemViewType) {
                SolidSection solidSection = new SolidSection() {
                    @Override
                    public void draw(Canvas canvas, int left, int top, int right, int bottom) {
                        super.draw(canvas, left + DensityUtils.dpToPx(AreaSelectActivity.this, 12), top, right, bottom);
                    }
                };
                solidSection.color = Color.parseColor("#E4E4E4");
                solidSection.bottom = DensityUtils.dpToPx(AreaSelectActivity.this, 1);
                return solidSection;
            }
        };
        rvArea.addItemDecoration(itemDecoration);


        adapter = new BaseRecyclerAdapter<>(this, null);
        adapter.addItemViewDelegate(new ItemViewDelegate() {
            @Override
            public int getItemViewLayoutId() {
                return R.layout.setting_item;
            }

            @Override
            public boolean isForViewType(Object item, int position) {
                // One delegate serves both levels; ivMore is visible only on province rows, which
                // lead to another list.
                return item instanceof Province || item instanceof City;
            }

            @Override
            public void convert(CommonViewHolder holder, Object item, int position) {
                if (item instanceof Province) {
                    holder.setText(R.id.tvTitle, ((Province) item).getProvinceName());
                    holder.setVisible(R.id.ivMore, true);
                } else if (item instanceof City) {
                    holder.setText(R.id.tvTitle, ((City) item).getCityName());
                    holder.setVisible(R.id.ivMore, false);
                }
            }
        });
        adapter.setOnItemClickListener(new BaseRecyclerAdapter.ItemClickListener() {
            @Override
            public void onItemClick(View view, CommonViewHolder holder, int position, Object data) {
                // A province tap asks for that province's cities by id; a city tap asks the
                // presenter to save the city, answered through showCity.
                if (data instanceof Province) {
                    presenter.loadCities(((Province) data).getProvinceId());
                } else if (data instanceof City) {
                    presenter.selectCity((City) data);
                }
            }

            @Override
            public boolean onItemLongClick(View view, CommonViewHolder holder, int position, Object data) {
                return false;
            }
        });

        rvArea.setAdapter(adapter);
    }

    private void navigateBack() {
        if (showingProvinces) {
            finish();
        } else {
            // Restores the cached list through showProvinces, which also sets showingProvinces
            // back to true.
            showProvinces(provinces);
        }
    }

    @Override
    public void showProvinces(List<Province> provinces2) {
        showingProvinces = true;
        adapter.replaceData(provinces2);
        this.provinces = provinces2;
    }

    @Override
    public void showCities(List<City> cities) {
        showingProvinces = false;
        adapter.replaceData(cities);
    }

    @Override
    public void showCity(City city, boolean success) {
        // On failure the city list stays open, so another city can be tried.
        if (success) {
            showToast(getString(R.string.tip_city_save_success));
            finish();
        } else {
            showToast(getString(R.string.tip_city_save_failed));
        }
    }

    @Override
    protected void addPresenters(List<PresenterContracts.BaseView> presenters) {
        presenters.add(presenter = new AreaPresenter(this));
    }
}
