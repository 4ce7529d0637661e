package com.melsanor.qbank.adapter;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.welbefen.logging.LogFacade;
import com.melsanor.qbank.bean.UserAnswers;
import com.melsanor.qbank.fragment.WebFragment;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Pager that reuses WebFragment instances. A fragment destroyed off screen goes back into a pool,
 * and the next getItem takes one out, whatever the position.
 */
public class WebFragmentPagerAdapter extends FragmentPagerAdapter {

    private List<WebFragment> fragments;
    private List<UserAnswers> answers;
    int itemCount = 0;
    private LinkedList<WebFragment> fragmentPool = new LinkedList<>();
    public WebFragmentPagerAdapter(FragmentManager fm, List<WebFragment> mFrags, List<UserAnswers> ans) {
        super(fm);
        if(mFrags == null){
            fragments = new ArrayList<>();
        }
        else{
            fragments = mFrags;
        }
        // push adds to the head, so the last fragment supplied is polled first.
        for(WebFragment fragment: fragments){
            fragmentPool.push(fragment);
        }
        if(ans == null){
            answers = new ArrayList<>();
        }
        else{
            answers = ans;
        }
        // The page count follows the size of the answers list, not the number of fragments.
        itemCount = answers.size();
    }
    @Override
    public Fragment getItem(final int position) {

        String link= "http://www.huanqiu.com";

        // A pooled fragment is returned as it is and keeps the arguments it was created with. Only
        // a new fragment gets the URL and the hidden title and toolbar flags.
        // A pooled fragment that already carries a tag still belongs to the manager and is skipped.
        WebFragment webFragment = fragmentPool.poll();
        while(webFragment != null && webFragment.getTag() != null){
            webFragment = fragmentPool.poll();
        }
        LogFacade.error("position = "+position);
        if(webFragment!=null){
            LogFacade.error("pop = "+position);
        }
        else{
            LogFacade.error("new = "+position);
            LogFacade.error("创建新的WEB");
            webFragment = WebFragment.newInstance();
            Bundle bundle = new Bundle();
            bundle.putString("KEY_URL", link);
            bundle.putBoolean("KEY_TITLE_VISIBLE",false);
            bundle.putBoolean("KEY_TOOLBAR_VISIBLE", false);
            webFragment.setArguments(bundle);
            // A new fragment is recorded in fragments but reaches the pool only once it is
            // destroyed.
            fragments.add(webFragment);
        }

        return webFragment;
    }

    /**
     * POSITION_NONE makes the pager drop and recreate every page on notifyDataSetChanged.
     */
    @Override
    public int getItemPosition(@NonNull Object object) {
        return PagerAdapter.POSITION_NONE;
    }



    @Override
    public int getCount() {
        return itemCount;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        return super.instantiateItem(container, position);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        super.destroyItem(container, position, object);

        // The cast relies on every page object being a WebFragment, since getItem only returns
        // those.
        WebFragment mFragment = (WebFragment)object;
        fragmentPool.addLast(mFragment);
        LogFacade.error("position = " + position + ",mFragment.size() = " + fragments.size()+",list.size()="+fragmentPool.size());
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        return super.isViewFromObject(view, o);
    }


    /**
     * Returns the position. FragmentPagerAdapter builds its fragment tag from this id, so a
     * detached fragment is found again by its tag and reattached.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }
}
