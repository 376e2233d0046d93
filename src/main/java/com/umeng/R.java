package com.umeng;

public final class R {
    private R() {}
    
    public static final class string {
        private string() {}

        public static final int app_name=0x7f0f002d;
        public static final int umeng_socialize_sharetodouban=0x7f0f010c;
        public static final int umeng_socialize_sharetolinkin=0x7f0f010d;
        public static final int umeng_socialize_sharetorenren=0x7f0f010e;
        public static final int umeng_socialize_sharetosina=0x7f0f010f;
        public static final int umeng_socialize_sharetotencent=0x7f0f0110;
        public static final int umeng_socialize_sharetotwitter=0x7f0f0111;
    }

    public static final class style {
        private style() {}

        public static final int Theme_UMDefault=0x7f100177;
        public static final int umeng_socialize_popup_dialog=0x7f100229;
    }

    public static final class layout {
        private layout() {}

        public static final int socialize_share_menu_item=0x7f0c00ab;
        public static final int umeng_socialize_oauth_dialog=0x7f0c00f8;
        public static final int umeng_socialize_share=0x7f0c00f9;
    }

    public static final class id {
        private id() {}

        public static final int progress_bar_parent=0x7f0901ab;
        public static final int root=0x7f0901ec;
        public static final int socialize_image_view=0x7f09022a;
        public static final int socialize_text_view=0x7f09022b;
        public static final int umeng_back=0x7f09039e;
        public static final int umeng_del=0x7f09039f;
        public static final int umeng_image_edge=0x7f0903a0;
        public static final int umeng_share_btn=0x7f0903a1;
        public static final int umeng_share_icon=0x7f0903a2;
        public static final int umeng_socialize_follow=0x7f0903a3;
        public static final int umeng_socialize_follow_check=0x7f0903a4;
        public static final int umeng_socialize_share_bottom_area=0x7f0903a5;
        public static final int umeng_socialize_share_edittext=0x7f0903a6;
        public static final int umeng_socialize_share_titlebar=0x7f0903a7;
        public static final int umeng_socialize_share_word_num=0x7f0903a8;
        public static final int umeng_socialize_titlebar=0x7f0903a9;
        public static final int umeng_title=0x7f0903aa;
        public static final int umeng_web_title=0x7f0903ab;
        public static final int webView=0x7f090407;
    }

    public static final class drawable {
        private drawable() {}

        public static final int umeng_socialize_back_icon=0x7f0801ff;
        public static final int umeng_socialize_btn_bg=0x7f080200;
        public static final int umeng_socialize_copy=0x7f080201;
        public static final int umeng_socialize_copyurl=0x7f080202;
        public static final int umeng_socialize_delete=0x7f080203;
        public static final int umeng_socialize_edit_bg=0x7f080204;
        public static final int umeng_socialize_menu_default=0x7f080206;
        public static final int umeng_socialize_more=0x7f080207;
        public static final int umeng_socialize_share_music=0x7f08020a;
        public static final int umeng_socialize_share_video=0x7f08020b;
        public static final int umeng_socialize_share_web=0x7f08020c;
    }


}
