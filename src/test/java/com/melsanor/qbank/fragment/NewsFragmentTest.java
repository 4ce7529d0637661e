/*
 * Robolectric tests of NewsFragment in a bare AppCompatActivity. They check that banners and
 * articles load and that clicks open NewsBrowserActivity with the item's news URL. They also check
 * that an exam whose list is empty shows the empty-state text, that an exam without banner
 * articles hides the banners, and that a jump to the end of an UltimateRecyclerView fires its
 * last-item listener. The TARGET_ID preference chooses the exam and is written before show, which
 * builds the host and returns the fragment's view.
 */
package com.melsanor.qbank.fragment;

import static com.melsanor.qbank.AzdTest.nextStarted;
import static com.melsanor.qbank.AzdTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.view.View;
import android.widget.TextView;

import com.melsanor.qbank.MineTestAccess;
import com.melsanor.qbank.NewsBrowserActivity;
import com.melsanor.qbank.R;
import com.melsanor.qbank.constant.QbankConstants;
import com.melsanor.qbank.testing.AppTestRunner;
import com.welbefen.common.util.PreferenceHelper;
import com.welbefen.lib.pulltorefresh.UltimateRecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * The news page (NewsFragment over ArticlePresenterImpl). No screen of this version hosts it, so a
 * plain activity does here.
 */
@RunWith(AppTestRunner.class)
public class NewsFragmentTest {
    /**
     * The application Robolectric made for this test, used for preferences and for catching
     * started activities.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    private View show() {
        ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class);
        // An AppCompat theme must be set before setup() runs onCreate, so it is applied to the
        // not-yet-created activity.
        controller.get().setTheme(R.style.AppTheme_NoActionBar);
        AppCompatActivity host = controller.setup().get();
        NewsFragment news = new NewsFragment();
        // commitNow makes getView non-null when show returns.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, news).commitNow();
        return news.getView();
    }

    @Test
    public void listsBannersAndArticlesAndOpensAnArticle() throws Exception {
        View page = show();
        // The first banner must carry its tag and an article row must exist; banner 1 is clicked
        // next.
        waitFor("articles", 10, () -> page.findViewById(R.id.bgBanner1) != null
                && page.findViewById(R.id.bgBanner1).getTag(R.id.bgBanner1) != null && page.findViewById(R.id.tvSubTitle) != null);
        View banner1 = page.findViewById(R.id.bgBanner1);
        // For the default exam, the second banner is shown and the third is hidden.
        assertEquals(View.VISIBLE, page.findViewById(R.id.bgBanner2).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.bgBanner3).getVisibility());

        MineTestAccess.onScreen(banner1).performClick();
        Intent banner = nextStarted(app, NewsBrowserActivity.class, 5);
        assertEquals(QbankConstants.newsUrl("8002"), banner.getDataString());
        View row = page.findViewById(R.id.tvSubTitle);
        // Walks up from the subtitle text to the view whose parent is the RecyclerView, so the
        // click lands on the row itself.
        while (!(row.getParent() instanceof RecyclerView)) {
            row = (View) row.getParent();
        }
        row.performClick();
        Intent article = nextStarted(app, NewsBrowserActivity.class, 5);
        assertEquals(QbankConstants.newsUrl("8006"), article.getDataString());
        assertEquals(app.getString(R.string.title_news_detail), article.getStringExtra("KEY_TITLE"));
    }

    @Test
    public void anEmptyLastPageShowsTheEndAndTheEmptyState() throws Exception {
        // Written before show, so this exam is the one in place when the page starts.
        new PreferenceHelper(app).putString("TARGET_ID", "{\"examId\":\"3\"}");
        View page = show();
        // The error view is looked up from the root view, so a match outside the fragment's own
        // tree also counts.
        waitFor("empty state", 10, () -> page.getRootView().findViewById(R.id.tvError) != null);
        assertEquals(app.getString(R.string.error_tip_empty),
                ((TextView) page.getRootView().findViewById(R.id.tvError)).getText().toString());
    }

    @Test
    public void anExamWithoutBannerArticlesShowsNoBanners() throws Exception {
        new PreferenceHelper(app).putString("TARGET_ID", "{\"examId\":\"2\"}");
        View page = show();
        waitFor("articles", 10, () -> page.findViewById(R.id.bgBanner1) != null && page.findViewById(R.id.tvSubTitle) != null);
        // With no banner articles, the first and fourth banner views are both hidden.
        assertEquals(View.GONE, page.findViewById(R.id.bgBanner1).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.bgBanner4).getVisibility());
    }

    /** A fling that jumps to the end of a long list still asks for the next page, as the news list's load-more does. */
    @Test
    public void aFlingToTheEndOfTheListAsksForMore() {
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // The RecyclerView inside the wrapper holds the layout manager and adapter; the listener
        // is set on the wrapper.
        UltimateRecyclerView list = new UltimateRecyclerView(host, (AttributeSet) null);
        RecyclerView rows = list.getRefreshableView();
        rows.setLayoutManager(new LinearLayoutManager(host));
        rows.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                TextView row = new TextView(parent.getContext());
                // Rows are 100 pixels tall, so 50 rows span 5000 pixels and a 1000-pixel list
                // first shows about 10 of them, far from the last.
                row.setHeight(100);
                return new RecyclerView.ViewHolder(row) {
                };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                ((TextView) holder.itemView).setText("row " + position);
            }

            @Override
            public int getItemCount() {
                return 50;
            }
        });
        AtomicInteger asked = new AtomicInteger();
        // The counter goes up each time the listener fires.
        list.setOnLastItemVisibleListener(asked::incrementAndGet);
        host.setContentView(list);
        // Measured and laid out by hand at 720 by 1000 so the list has a size; this first pass, at
        // the top, must not fire the listener.
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 1000);
        assertEquals(0, asked.get());

        // scrollToPosition takes effect on the next layout pass, which the second measure and
        // layout supply, jumping straight to row 49.
        rows.scrollToPosition(rows.getAdapter().getItemCount() - 1);
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 1000);
        assertTrue(asked.get() > 0);
    }
}
