package com.welbefen.lib.analytics;

public final class R {
    public static final class string {
        public static final int app_name = 0x7f0f0036;
    }
    public static final class style {
        public static final int Theme_UMDefault = 0x7f10019e;
        public static final int umeng_socialize_popup_dialog = 0x7f10025e;
    }
    public static final class layout {
        public static final int socialize_share_menu_item=0x7f0c00fd;
        public static final int umeng_socialize_oauth_dialog=0x7f0c0101;
    }
    public static final class id{
        public static final int progress_bar_parent=0x7f0901a8;
        public static final int socialize_image_view=0x7f090211;
        public static final int socialize_text_view=0x7f090212;
        public static final int umeng_back=0x7f0902c4;
        public static final int umeng_share_btn=0x7f0902c5;
        public static final int umeng_socialize_follow=0x7f0902c6;
        public static final int umeng_socialize_follow_check=0x7f0902c7;
        public static final int umeng_socialize_titlebar=0x7f0902c8;
        public static final int umeng_title=0x7f0902c9;
        public static final int webView=0x7f0902da;
    }
    public static final class drawable {
        public static final int umeng_socialize_back_icon=0x7f0802b4;
        public static final int umeng_socialize_btn_bg=0x7f0802b5;
        public static final int umeng_socialize_copy=0x7f0802b6;
        public static final int umeng_socialize_copyurl=0x7f0802b7;
        public static final int umeng_socialize_delete=0x7f0802b8;
        public static final int umeng_socialize_edit_bg=0x7f0802b9;
        public static final int umeng_socialize_fav=0x7f0802ba;
        public static final int umeng_socialize_menu_default=0x7f0802bb;
        public static final int umeng_socialize_more=0x7f0802bc;
        public static final int umeng_socialize_qq=0x7f0802bd;
        public static final int umeng_socialize_qzone=0x7f0802be;
        public static final int umeng_socialize_share_music=0x7f0802bf;
        public static final int umeng_socialize_share_video=0x7f0802c0;
        public static final int umeng_socialize_share_web=0x7f0802c1;
        public static final int umeng_socialize_wechat=0x7f0802c2;
        public static final int umeng_socialize_wxcircle=0x7f0802c3;
    }
}
