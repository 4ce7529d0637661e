/*
 * Adds a menu to the config contract: each interface here extends its ConfigContract counterpart
 * and adds one method, so a menu implementation must also meet every config method.
 */
package com.melsanor.qbank.contract;

import android.view.View;

import com.welbefen.lib.rx.callback.ResponseCallback;
import com.melsanor.qbank.bean.MenuInfo;

import java.util.List;

/**
 * <p>Description: 菜单</p>
 *
 */
public interface MenuContract
{
    interface Model extends ConfigContract.Model
    {
        /**
         * forceRefresh is passed with each request, and the list arrives as MenuInfo through the
         * callback.
         */
        io.reactivex.subscribers.ResourceSubscriber fetchMenu(boolean forceRefresh, ResponseCallback<List<MenuInfo>> callback);
    }

    interface Presenter extends ConfigContract.Presenter
    {
        void loadMenu(boolean anim);
    }

    interface View2 extends ConfigContract.View2
    {
        void showMenu(List<MenuInfo> menuList);
        View getMenuView();
    }
}
