/*
 * Configures an AppCompat Toolbar found inside a weakly held root view: the title text, an
 * optional divider, the navigation button and up to two always-shown action items, each of which
 * can open a drop-down list. setTitle, setTitleWithColor or setNavigationButton look up the
 * toolbar and install it as the activity's support action bar, and the drop-down handlers later
 * anchor to that stored toolbar, so one of those three must run first. Click listeners are
 * attached to layout TextViews, and toolbar and menu clicks are forwarded to them with
 * performClick. A single PopupWindow is built lazily on first use and reused by every drop-down
 * menu.
 */
package com.melsanor.qbank.utils;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.support.annotation.StringRes;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.view.menu.ActionMenuItemView;
import android.support.v7.widget.ActionMenuView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.welbefen.logging.LogFacade;
import com.welbefen.lib.ui.AutoWrapcontentListView;
import com.github.library.bubbleview.BubbleLinearLayout;
import com.melsanor.qbank.R;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Map;

/**
 * Toolbar 菜单助手
 */
public class ToolbarMenuHelper<V extends View> {

    /**
     * Weak so this helper does not keep the root view alive; every lookup goes through get(),
     * which returns null once the view has been collected.
     */
    protected WeakReference<V> viewRef;

    /**
     * Icon argument meaning "show it, but with the default icon": ic_list for action items, or the
     * toolbar's current navigation icon for setNavigationButton.
     */
    public static final int NO_RES_ID = R.id.NO_RES;

    /**
     * Icon argument meaning "no icon": it turns the navigation button off, and in the menu methods
     * it either leaves the item without an icon or, where an icon is required, skips the item.
     */
    public static final int NO_ICON_ID = R.id.NO_ICON;

    /**
     * Must be an AppCompatActivity wherever setSupportActionBar or getSupportActionBar is used;
     * otherwise the cast throws and the calling method's catch block ends that call.
     */
    private Context context;

    /**
     * Single popup shared by all drop-down menus; it is created together with popupView by
     * whichever drop-down click comes first, and reused afterwards.
     */
    private PopupWindow     popupWindow;
    /**
     * Lists last passed to setPopupMenus.
     */
    private List<Map<String, Object>> menuList1;
    private List<Map<String, Object>> menuList2;
    /**
     * Root of the inflated popup layout, holding the bubble container and the lvMenu list; null
     * until a drop-down item is first tapped.
     */
    private View popupView;

    /**
     * Set lazily by whichever of setTitle, setTitleWithColor or setNavigationButton finds it
     * first; the drop-down handlers read it to locate their anchor.
     */
    private Toolbar toolbar;
    /**
     * Layout TextViews that own the click listeners: headerMenu1 backs the navigation button, and
     * headerMenu2 and headerMenu3 back the first and second action items.
     */
    private TextView headerMenu1;
    private TextView headerMenu2;
    private TextView headerMenu3;

    /**
     * Only stores the context and wraps the root view; no view lookup happens until a setter is
     * called.
     */
    public ToolbarMenuHelper(Context context, V view) {
        this.context = context;
        this.viewRef = new WeakReference<>(view);
    }

    /**
     * Has no try block, so if the root view has been collected, the null from get() reaches the
     * caller as a NullPointerException.
     */
    public View findView(int id) {
        return viewRef.get().findViewById(id);
    }

    /**
     * Only the first successful call finds and registers the toolbar; later calls just change the
     * text of tvTitle.
     */
    public void setTitle(String title) {
        try {
            // A layout without tvTitle is tolerated; only the text update is skipped.
            TextView textView = (TextView) viewRef.get().findViewById(R.id.tvTitle);
            if (textView != null) {
                textView.setText(title);
            }
            if (toolbar == null) {
                // If the layout has no toolbar, setTitle on null throws and the catch below
                // handles it, leaving the field null so a later call tries the lookup again.
                toolbar = (Toolbar) viewRef.get().findViewById(R.id.toolbar);
                // The Toolbar's own title is set to an empty string; the visible title comes from
                // tvTitle.
                toolbar.setTitle("");
                ((AppCompatActivity) context).setSupportActionBar(toolbar);
            }
        } catch (Exception e) {
            // Any failure, including a collected root view or a context that is not an
            // AppCompatActivity, is only printed, and the method returns normally.
            e.printStackTrace();
        }
    }

    /**
     * 设置title字体颜色
     */
    public void setTitleWithColor(String title,int color) {
        try {
            // Same steps as setTitle. The color is an ARGB int passed straight to setTextColor,
            // not a resource id, and it is applied only when tvTitle exists.
            TextView textView = (TextView) viewRef.get().findViewById(R.id.tvTitle);
            if (textView != null) {
                textView.setText(title);
                textView.setTextColor(color);
            }
            if (toolbar == null) {
                // Lazy toolbar registration identical to setTitle, so either method may be the
                // first one called.
                toolbar = (Toolbar) viewRef.get().findViewById(R.id.toolbar);
                toolbar.setTitle("");
                ((AppCompatActivity) context).setSupportActionBar(toolbar);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 设置Toolbar下划线是否可见
     */
    public void setDividerVisible(boolean visible) {
        try {
            // If the layout has no divider view, the call does nothing.
            View divider = viewRef.get().findViewById(R.id.divider);
            if (divider != null) {
                if (visible) {
                    divider.setVisibility(View.VISIBLE);
                } else {
                    // GONE rather than INVISIBLE, so a hidden divider takes up no space.
                    divider.setVisibility(View.GONE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 设置返回按钮的图标
     * @param iconResId 图标ID
     */
    public void setNavigationButton(int iconResId, View.OnClickListener listener) {
        // Relies on getSupportActionBar(). If setTitle or setTitleWithColor has not run yet, the
        // toolbar is registered here in the same way first.
        try {
            // Looked up on every call. It must exist for the listener to be reachable, because the
            // navigation click is forwarded to this view.
            headerMenu1 = (TextView) viewRef.get().findViewById(R.id.headerMenu1);
            if (toolbar == null) {
                toolbar = (Toolbar) viewRef.get().findViewById(R.id.toolbar);
                // Unlike setTitle, a missing toolbar is checked here, so the method does nothing
                // instead of throwing.
                if (toolbar != null) {
                    toolbar.setTitle("");
                    ((AppCompatActivity) context).setSupportActionBar(toolbar);
                }
            }
            if (toolbar != null) {
                // NO_ICON_ID turns the up button off entirely; any other value turns it on.
                if (iconResId == ToolbarMenuHelper.NO_ICON_ID) {
                    ((AppCompatActivity) context).getSupportActionBar().setDisplayHomeAsUpEnabled(false);
                    ((AppCompatActivity) context).getSupportActionBar().setDisplayShowHomeEnabled(false);
                } else {
                    ((AppCompatActivity) context).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                    ((AppCompatActivity) context).getSupportActionBar().setDisplayShowHomeEnabled(true);
                    // NO_RES_ID keeps whatever navigation icon the toolbar already has; a real
                    // drawable id replaces it.
                    if (iconResId != ToolbarMenuHelper.NO_RES_ID) {
                        toolbar.setNavigationIcon(iconResId);
                    }
                    // Restyles every direct ImageView or ImageButton child of the toolbar, which
                    // includes the navigation button as well as any other image children.
                    for (int i = 0; i < toolbar.getChildCount(); i++) {
                        View view = toolbar.getChildAt(i);
                        if(view instanceof ImageView || view instanceof ImageButton){
                            // Toolbar children carry Toolbar.LayoutParams, so the cast holds;
                            // centering vertically aligns the icon within the toolbar's height.
                            Toolbar.LayoutParams layoutParams = (Toolbar.LayoutParams) view.getLayoutParams();
                            layoutParams.gravity = Gravity.CENTER_VERTICAL;
                            view.setLayoutParams(layoutParams);
                            // The selector background is applied only on API 21 and above; older
                            // versions keep the default background.
                            if (Build.VERSION.SDK_INT >= 21) {
                                view.setBackgroundResource(R.drawable.selector_menu_bg);
                            }
                        }
                    }
                }
                // A null listener installs nothing, so any navigation and headerMenu1 listeners
                // from an earlier call stay in place.
                if (listener != null) {
                    if (headerMenu1 != null) {
                        headerMenu1.setOnClickListener(listener);
                    }
                    // The navigation click is routed through headerMenu1.performClick, so the
                    // listener runs with headerMenu1 as its view; if the layout has no
                    // headerMenu1, the click does nothing.
                    toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (headerMenu1 != null) {
                                headerMenu1.performClick();
                            }
                        }
                    });
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 设置Toolbar右侧菜单(无下拉列表)
     * @param menuIcon1  menu1 icon
     * @param menuTitle1 menu1 title
     * @param listener1  menu1 onClick
     * @param menuIcon2  menu2 icon
     * @param menuTitle2 menu2 title
     * @param listener2  menu2 onClick
     */
    public void setHeaderMenusByRes(int menuIcon1, @StringRes int menuTitle1, View.OnClickListener listener1,
                              int menuIcon2, @StringRes int menuTitle2, View.OnClickListener listener2) {
        // Resolves both string resources and delegates. Both ids must be valid, because getString
        // throws for an unknown id before setHeaderMenus is reached.
        setHeaderMenus(menuIcon1, context.getString(menuTitle1), listener1, menuIcon2 ,context.getString(menuTitle2), listener2);
    }

    /**
     * 设置Toolbar右侧菜单(无下拉列表)
     * @param menuIcon1  menu1 icon
     * @param menuTitle1 menu1 title
     * @param listener1  menu1 onClick
     * @param menuIcon2  menu2 icon
     * @param menuTitle2 menu2 title
     * @param listener2  menu2 onClick
     */
    public void setHeaderMenus(int menuIcon1, String menuTitle1, View.OnClickListener listener1,
                              int menuIcon2, String menuTitle2, View.OnClickListener listener2) {
        try {
            // Both TextViews are read again on each call; an action item is created only when its
            // TextView exists.
            headerMenu2 = (TextView) viewRef.get().findViewById(R.id.headerMenu2);
            headerMenu3 = (TextView) viewRef.get().findViewById(R.id.headerMenu3);
            ActionMenuView actionMenuView = (ActionMenuView) viewRef.get().findViewById(R.id.actionMenuView);
            // Without actionMenuView the call only logs and returns, leaving the current menu
            // unchanged.
            if (actionMenuView == null) {
                LogFacade.debug("Toolbar为空");
                return;
            } else {
                // Clearing first makes each call replace the items from any earlier
                // setHeaderMenus, setHeaderMenusWithPopup or setPopupMenus call instead of
                // appending to them.
                actionMenuView.getMenu().clear();
            }
            // The first item is added when there is an icon or a title. For example, (NO_ICON_ID,
            // "Save") gives a text-only item, while (NO_ICON_ID, "") or (NO_ICON_ID, null) adds
            // nothing.
            if (headerMenu2 != null && (menuIcon1 != ToolbarMenuHelper.NO_ICON_ID || !TextUtils.isEmpty(menuTitle1))) {
                headerMenu2.setText(menuTitle1 == null ? "" : menuTitle1);
                // Group 100 with order 1 places this item before the second one, which uses order
                // 2; a null title becomes an empty string.
                MenuItem menuItemProfile = actionMenuView.getMenu().add(100, R.id.headerMenu2, 1, menuTitle1 == null ? "" : menuTitle1);
                // NO_RES_ID falls back to the ic_list drawable; NO_ICON_ID leaves the item without
                // an icon.
                if (menuIcon1 == ToolbarMenuHelper.NO_RES_ID) {
                    menuItemProfile.setIcon(R.drawable.ic_list);
                } else if (menuIcon1 != ToolbarMenuHelper.NO_ICON_ID) {
                    menuItemProfile.setIcon(menuIcon1);
                }
                // API 11 and above call MenuItem directly, and the MenuItemCompat branch covers
                // older versions. ALWAYS keeps the item out of the overflow menu.
                if (Build.VERSION.SDK_INT >= 11) {
                    menuItemProfile.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                } else {
                    android.support.v4.view.MenuItemCompat.setShowAsAction(menuItemProfile, MenuItem.SHOW_AS_ACTION_ALWAYS);
                }
                // A null listener leaves the item with no click handler at all.
                if (listener1 != null && headerMenu2 != null) {
                    headerMenu2.setOnClickListener(listener1);
                    // Forwards the item click to headerMenu2, so the listener receives that
                    // TextView as its argument.
                    menuItemProfile.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
                            if (headerMenu2 != null) {
                                headerMenu2.performClick();
                            }
                            // Returning false reports the click as not consumed, so further menu
                            // handling can still run; the second item returns true instead.
                            return false;
                        }
                    });
                }
            }
            // Same rule as the first item: either an icon or a non-empty title is enough.
            if (headerMenu3 != null && (menuIcon2 != ToolbarMenuHelper.NO_ICON_ID || !TextUtils.isEmpty(menuTitle2))) {
                headerMenu3.setText(menuTitle2 == null ? "" : menuTitle2);
                MenuItem menuItemSetting = actionMenuView.getMenu().add(100, R.id.headerMenu3, 2, menuTitle2 == null ? "" : menuTitle2);
                if (menuIcon2 == ToolbarMenuHelper.NO_RES_ID) {
                    menuItemSetting.setIcon(R.drawable.ic_list);
                } else if (menuIcon2 != ToolbarMenuHelper.NO_ICON_ID) {
                    menuItemSetting.setIcon(menuIcon2);
                }
                if (Build.VERSION.SDK_INT >= 11) {
                    menuItemSetting.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                } else {
                    android.support.v4.view.MenuItemCompat.setShowAsAction(menuItemSetting, MenuItem.SHOW_AS_ACTION_ALWAYS);
                }
                if (listener2 != null && headerMenu3 != null) {
                    headerMenu3.setOnClickListener(listener2);
                    menuItemSetting.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
                            if (headerMenu3 != null) {
                                headerMenu3.performClick();
                            }
                            // true reports the click as consumed.
                            return true;
                        }
                    });
                }
            }
            // Applies selector_menu_bg to each item view. The cast expects ActionMenuItemView; a
            // child of another type throws into the catch below, and the remaining children are
            // skipped.
            for (int i = 0; i < actionMenuView.getChildCount(); i++) {
                ActionMenuItemView view = (ActionMenuItemView) actionMenuView.getChildAt(i);
                view.setBackgroundResource(R.drawable.selector_menu_bg);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 设置Mode1: 只有一个下拉菜单的Toolbar菜单
     * @param menuIcon1  menu1 icon
     * @param menuTitle1 menu1 title
     * @param listener   menu1 onClick
     * @param menuIcon2  menu2 icon
     * @param menuTitle2 menu2 title
     * @param list       下拉菜单数据
     * @param itemClickListener 列表点击事件
     */
    public void setHeaderMenusWithPopup(int menuIcon1, String menuTitle1, View.OnClickListener listener,
                                        int menuIcon2, String menuTitle2, final List<Map<String, Object>> list, final AdapterView.OnItemClickListener itemClickListener) {
        try {
            headerMenu2 = (TextView) viewRef.get().findViewById(R.id.headerMenu2);
            headerMenu3 = (TextView) viewRef.get().findViewById(R.id.headerMenu3);
            ActionMenuView actionMenuView = (ActionMenuView) viewRef.get().findViewById(R.id.actionMenuView);
            if (actionMenuView == null) {
                LogFacade.debug("Toolbar为空");
                return;
            } else {
                actionMenuView.getMenu().clear();
            }
            // The first item works as in setHeaderMenus: a plain click forwarded to headerMenu2.
            if (headerMenu2 != null && (menuIcon1 != ToolbarMenuHelper.NO_ICON_ID || !TextUtils.isEmpty(menuTitle1))) {
                headerMenu2.setText(menuTitle1 == null ? "" : menuTitle1);
                MenuItem menuItemProfile = actionMenuView.getMenu().add(100, R.id.headerMenu2, 1, menuTitle1 == null ? "" : menuTitle1);
                if (menuIcon1 == ToolbarMenuHelper.NO_RES_ID) {
                    menuItemProfile.setIcon(R.drawable.ic_list);
                } else if (menuIcon1 != ToolbarMenuHelper.NO_ICON_ID) {
                    menuItemProfile.setIcon(menuIcon1);
                }
                if (Build.VERSION.SDK_INT >= 11) {
                    menuItemProfile.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                } else {
                    android.support.v4.view.MenuItemCompat.setShowAsAction(menuItemProfile, MenuItem.SHOW_AS_ACTION_ALWAYS);
                }
                if (listener != null && headerMenu2 != null) {
                    headerMenu2.setOnClickListener(listener);
                    menuItemProfile.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
                            if (headerMenu2 != null) {
                                headerMenu2.performClick();
                            }
                            return false;
                        }
                    });
                }
            }
            // Unlike the first item, a title alone is not enough here: the drop-down item is added
            // only when menuIcon2 is not NO_ICON_ID.
            if (headerMenu3 != null && (menuIcon2 != ToolbarMenuHelper.NO_ICON_ID)) {
                headerMenu3.setText(menuTitle2 == null ? "" : menuTitle2);
                MenuItem menuItemSetting = actionMenuView.getMenu().add(100, R.id.headerMenu3, 2, menuTitle2 == null ? "" : menuTitle2);
                if (menuIcon2 == ToolbarMenuHelper.NO_RES_ID) {
                    menuItemSetting.setIcon(R.drawable.ic_list);
                } else if (menuIcon2 != ToolbarMenuHelper.NO_ICON_ID) {
                    menuItemSetting.setIcon(menuIcon2);
                }
                if (Build.VERSION.SDK_INT >= 11) {
                    menuItemSetting.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                } else {
                    android.support.v4.view.MenuItemCompat.setShowAsAction(menuItemSetting, MenuItem.SHOW_AS_ACTION_ALWAYS);
                }
                // A null or empty list leaves the item visible but without a click handler.
                if (list != null && !list.isEmpty()) {
                    menuItemSetting.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
                            // Built once and kept in the shared fields. If setPopupMenus already
                            // built the popup, it is reused with that method's settings and this
                            // branch is skipped.
                            if (popupView == null || popupWindow == null) {
                                popupView = LayoutInflater.from(context).inflate(R.layout.popup_actionbar_menu_list, null);
                                // MATCH_PARENT in both directions lets popupView fill the popup,
                                // so a tap outside the list lands on popupView, whose click
                                // listener dismisses the popup.
                                popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                                popupWindow.setAnimationStyle(R.anim.alpha_in);
                                popupWindow.setOutsideTouchable(true);
                                popupWindow.setFocusable(true);
                                popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                                    @Override
                                    public void onDismiss() {

                                    }
                                });
                                popupView.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        popupWindow.dismiss();
                                    }
                                });
                            }
                            // Runs on every click: the bubble drawable is set up again and the
                            // list layout is reset before new data is bound.
                            BubbleLinearLayout bubbleLinearLayout = (BubbleLinearLayout)popupView.findViewById(R.id.bubbleLinearLayout);
                            bubbleLinearLayout.setUpBubbleDrawable();
                            AutoWrapcontentListView listView = (AutoWrapcontentListView) popupView.findViewById(R.id.lvMenu);
                            listView.resetLayout();
                            // SimpleAdapter binds each row map's "ICON" value to imgItem and its
                            // "TITLE" value to tvItemName, using the header_menu_list_item layout.
                            listView.setAdapter(new SimpleAdapter(context, list,
                                    R.layout.header_menu_list_item, new String[]{"ICON", "TITLE"},
                                    new int[]{R.id.imgItem, R.id.tvItemName}));
                            // The caller's listener receives positions into list, so the list
                            // order decides which row is which.
                            listView.setOnItemClickListener(itemClickListener);
                            // Anchored under the second item inside the toolbar's actionMenuView.
                            // This reads the toolbar field, so setTitle, setTitleWithColor or
                            // setNavigationButton must have found the toolbar before the item is
                            // tapped.
                            popupWindow.showAsDropDown(toolbar.findViewById(R.id.actionMenuView).findViewById(R.id.headerMenu3));
                            return true;
                        }
                    });
                }
            }

            for (int i = 0; i < actionMenuView.getChildCount(); i++) {
                ActionMenuItemView view = (ActionMenuItemView) actionMenuView.getChildAt(i);
                view.setBackgroundResource(R.drawable.selector_menu_bg);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 设置Mode2: Toolbar菜单带下拉列表，使用listView
     * @param menuIcon1  menu1 icon
     * @param menuTitle1 menu1 title
     * @param list1      列表数据
     * @param itemClickListener1 列表点击事件
     * @param menuIcon2  menu2 icon
     * @param menuTitle2 menu2 title
     * @param list2      列表数据
     * @param itemClickListener2 列表点击事件
     */
    public void setPopupMenusByRes(int menuIcon1, int menuTitle1, List<Map<String, Object>> list1, final AdapterView.OnItemClickListener itemClickListener1,
                                   int menuIcon2, int menuTitle2, List<Map<String, Object>> list2, final AdapterView.OnItemClickListener itemClickListener2) {
        // Resolves both string resources and delegates; an unknown id throws from getString before
        // setPopupMenus runs.
        setPopupMenus(menuIcon1, context.getString(menuTitle1), list1, itemClickListener1 ,menuIcon2, context.getString(menuTitle2),list2, itemClickListener2);
    }

    /**
     * 设置Mode2: Toolbar菜单带下拉列表，使用listView
     * @param menuIcon1  menu1 icon
     * @param menuTitle1 menu1 title
     * @param list1      列表数据
     * @param itemClickListener1 列表点击事件
     * @param menuIcon2  menu2 icon
     * @param menuTitle2 menu2 title
     * @param list2      列表数据
     * @param itemClickListener2 列表点击事件
     */
    public void setPopupMenus(int menuIcon1, String menuTitle1, final List<Map<String, Object>> list1, final AdapterView.OnItemClickListener itemClickListener1,
                                   int menuIcon2, String menuTitle2, final List<Map<String, Object>> list2, final AdapterView.OnItemClickListener itemClickListener2) {
        try {
            headerMenu2 = (TextView) viewRef.get().findViewById(R.id.headerMenu2);
            headerMenu3 = (TextView) viewRef.get().findViewById(R.id.headerMenu3);
            // Only stored in the fields; the click handlers below use the final parameters
            // directly.
            menuList1 = list1;
            menuList2 = list2;
            ActionMenuView actionMenuView = (ActionMenuView) viewRef.get().findViewById(R.id.actionMenuView);
            if (actionMenuView == null) {
                LogFacade.debug("Toolbar为空");
                return;
            } else {
                actionMenuView.getMenu().clear();
            }
            // In this method both items require an icon argument other than NO_ICON_ID; a title
            // alone adds nothing.
            if (headerMenu2 != null && menuIcon1 != ToolbarMenuHelper.NO_ICON_ID) {
                headerMenu2.setText(menuTitle1 == null ? "" : menuTitle1);
                MenuItem menuItemProfile = actionMenuView.getMenu().add(100, R.id.headerMenu2, 1, menuTitle1 == null ? "" : menuTitle1);
                if (menuIcon1 == ToolbarMenuHelper.NO_RES_ID) {
                    menuItemProfile.setIcon(R.drawable.ic_list);
                } else if (menuIcon1 != ToolbarMenuHelper.NO_ICON_ID) {
                    menuItemProfile.setIcon(menuIcon1);
                }
                if (Build.VERSION.SDK_INT >= 11) {
                    menuItemProfile.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                } else {
                    android.support.v4.view.MenuItemCompat.setShowAsAction(menuItemProfile, MenuItem.SHOW_AS_ACTION_ALWAYS);
                }
                // Without a non-empty list1, the first item gets no click handler.
                if (list1 != null && !list1.isEmpty()) {
                    menuItemProfile.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
                            if (popupView == null || popupWindow == null) {
                                popupView = LayoutInflater.from(context).inflate(R.layout.popup_actionbar_menu_list, null);
                                popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                                // The empty BitmapDrawable background is set only when this
                                // handler is the one that builds the shared popup.
                                popupWindow.setBackgroundDrawable(new BitmapDrawable());
                                popupWindow.setOutsideTouchable(true);
                                popupWindow.setFocusable(true);
                                popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                                    @Override
                                    public void onDismiss() {

                                    }
                                });
                                popupView.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        popupWindow.dismiss();
                                    }
                                });
                            }
                            AutoWrapcontentListView listView = (AutoWrapcontentListView) popupView.findViewById(R.id.lvMenu);
                            // The scale animation is loaded and attached to the list on each
                            // click, before list1 is bound.
                            Animation animation = AnimationUtils.loadAnimation(context, R.anim.anim_scale_top_right);
                            listView.setAnimation(animation);
                            listView.setAdapter(new SimpleAdapter(context, list1,
                                    R.layout.header_menu_list_item, new String[]{"ICON", "TITLE"},
                                    new int[]{R.id.imgItem, R.id.tvItemName}));
                            listView.setOnItemClickListener(itemClickListener1);
                            // This list hangs below the whole actionMenuView rather than below its
                            // own item; it also requires the toolbar field to be set beforehand.
                            popupWindow.showAsDropDown(toolbar.findViewById(R.id.actionMenuView));
                            return true;
                        }
                    });
                }
            }
            if (headerMenu3 != null && menuIcon2 != ToolbarMenuHelper.NO_ICON_ID) {
                headerMenu3.setText(menuTitle2 == null ? "" : menuTitle2);
                MenuItem menuItemSetting = actionMenuView.getMenu().add(100, R.id.headerMenu3, 2, menuTitle2 == null ? "" : menuTitle2);
                if (menuIcon2 == ToolbarMenuHelper.NO_RES_ID) {
                    menuItemSetting.setIcon(R.drawable.ic_list);
                } else if (menuIcon2 != ToolbarMenuHelper.NO_ICON_ID) {
                    menuItemSetting.setIcon(menuIcon2);
                }
                if (Build.VERSION.SDK_INT >= 11) {
                    menuItemSetting.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                } else {
                    android.support.v4.view.MenuItemCompat.setShowAsAction(menuItemSetting, MenuItem.SHOW_AS_ACTION_ALWAYS);
                }
                // Same lazy build as above but without the background drawable, so whichever item
                // is tapped first decides how the shared popup is configured.
                if (list2 != null && !list2.isEmpty()) {
                    menuItemSetting.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
                            if (popupView == null || popupWindow == null) {
                                popupView = LayoutInflater.from(context).inflate(R.layout.popup_actionbar_menu_list, null);
                                popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                                popupWindow.setOutsideTouchable(true);
                                popupWindow.setFocusable(true);
                                popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                                    @Override
                                    public void onDismiss() {

                                    }
                                });
                                popupView.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        popupWindow.dismiss();
                                    }
                                });
                            }
                            AutoWrapcontentListView listView = (AutoWrapcontentListView) popupView.findViewById(R.id.lvMenu);
                            listView.setAdapter(new SimpleAdapter(context, list2,
                                    R.layout.header_menu_list_item, new String[]{"ICON", "TITLE"},
                                    new int[]{R.id.imgItem, R.id.tvItemName}));
                            listView.setOnItemClickListener(itemClickListener2);
                            // Anchored under the second item, as in setHeaderMenusWithPopup.
                            popupWindow.showAsDropDown(toolbar.findViewById(R.id.actionMenuView).findViewById(R.id.headerMenu3));
                            return true;
                        }
                    });
                }
            }
            // Same item restyling as in setHeaderMenus.
            for (int i = 0; i < actionMenuView.getChildCount(); i++) {
                ActionMenuItemView view = (ActionMenuItemView) actionMenuView.getChildAt(i);
                view.setBackgroundResource(R.drawable.selector_menu_bg);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void dismissPopup() {
        // Does nothing if no popup has been built yet or if it is not on screen.
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    /**
     * 设置下拉列表样式
     * @param resBg      背景
     * @param resDivider listView分割线
     */
    public void setPopupStyle(int resBg, int resDivider) {
        // popupView exists only after a drop-down item has been tapped once, so this must be
        // called after that. The style goes onto the shared list and stays for later drop-downs.
        AutoWrapcontentListView listView = (AutoWrapcontentListView) popupView.findViewById(R.id.lvMenu);
        // A value of 0 or below skips that part; for example, setPopupStyle(0, dividerId) changes
        // only the divider.
        if (resBg > 0) {
            listView.setBackgroundResource(resBg);
        }
        if (resDivider > 0) {
            // The divider drawable is loaded from the resource id through Resources.getDrawable.
            listView.setDivider(context.getResources().getDrawable(resDivider));
        }
    }
}
