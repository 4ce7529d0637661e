// Stand-in for Umeng share's ShareBoardConfig (the share board's look): not the SDK itself. The
// stand-in ShareAction shows no board, so the settings are only accepted.
package com.umeng.socialize.shareboard;

public class ShareBoardConfig {
    public static final int BG_SHAPE_NONE = 0;
    public static final int BG_SHAPE_CIRCULAR = 1;
    public static final int BG_SHAPE_ROUNDED_SQUARE = 2;

    public ShareBoardConfig setShareboardBackgroundColor(int color) {
        return this;
    }

    public ShareBoardConfig setTitleText(String text) {
        return this;
    }

    public ShareBoardConfig setTitleTextColor(int color) {
        return this;
    }

    public ShareBoardConfig setMenuItemBackgroundShape(int shape, int radius) {
        return this;
    }

    public ShareBoardConfig setMenuItemTextColor(int color) {
        return this;
    }

    public ShareBoardConfig setIndicatorVisibility(boolean visible) {
        return this;
    }

    public ShareBoardConfig setStatusBarHeight(int height) {
        return this;
    }

    public ShareBoardConfig setCancelButtonText(String text) {
        return this;
    }

    public ShareBoardConfig setCancelButtonBackground(int color) {
        return this;
    }

    public ShareBoardConfig setCancelButtonTextColor(int color) {
        return this;
    }
}
