package net.ixvino.artiplayer;

public final class R {
    public static final class anim {
        public static final int linear_interpolator=2130968576;
        public static final int loading=2130968577;
    }
    public static final class color {
        public static final int colorAccent=2131493062;
        public static final int colorPrimary=2131493063;
        public static final int colorPrimaryDark=2131493064;
    }
    public static final class dimen {
        public static final int activity_horizontal_margin=2131165201;
        public static final int activity_vertical_margin=2131165212;
        public static final int loading_popup_h=2131165256;
        public static final int loading_popup_w=2131165257;
        public static final int pin_size=2131165258;
        public static final int player_bar_margin_tb=2131165259;
        public static final int progress_bar_brand_icon_size=2131165260;
        public static final int progress_bar_button_margin_side=2131165261;
        public static final int progress_bar_button_w=2131165262;
        public static final int progress_bar_controls_h=2131165263;
        public static final int progress_bar_inner_items_margin=2131165264;
        public static final int progress_bar_inner_items_padding=2131165265;
        public static final int progress_bar_logo_margin_right=2131165266;
        public static final int progress_bar_margin_bottom=2131165185;
        public static final int progress_bar_margin_top=2131165186;
        public static final int progress_bar_maxHeight=2131165187;
        public static final int progress_bar_maxWidth=2131165188;
        public static final int progress_bar_minHeight=2131165189;
        public static final int progress_bar_minWidth=2131165190;
        public static final int progress_bar_padding_left=2131165191;
        public static final int progress_bar_padding_right=2131165192;
        public static final int txt_size_player_bar=2131165272;
        public static final int txt_size_time=2131165193;
    }
    public static final class drawable {
        public static final int brand_icon=2130837632;
        public static final int ic_launcher=2130837783;
        public static final int ic_pause=2130837785;
        public static final int ic_pause_indicator=2130837786;
        public static final int ic_pause_pressed=2130837787;
        public static final int ic_play=2130837788;
        public static final int ic_play_indicator=2130837789;
        public static final int ic_play_pressed=2130837790;
        public static final int loading_spinner=2130837797;
        public static final int progress_bar_design=2130837832;
        public static final int transparent_pin=2130837874;
    }
    public static final class id {
        public static final int activity_main=2131559065;
        public static final int ad_display_view=2131558406;
        public static final int ad_video_frame=2131558643;
        public static final int brand_icon=2131558884;
        public static final int brand_name=2131558885;
        public static final int durationTime=2131558883;
        public static final int event_log=2131558407;
        public static final int hdk_plugin_webview=2131558408;
        public static final int imgPopupLoading=2131558886;
        public static final int pause_btn=2131558881;
        public static final int play_btn=2131558880;
        public static final int playedTime=2131558882;
        public static final int progress_bar=2131558887;
        public static final int video_view=2131559066;
    }
    public static final class layout {
        public static final int ad_frame=2130903077;
        public static final int fake_activity=2130903104;
        public static final int player_bar=2130903143;
        public static final int popup_loading=2130903144;
        public static final int progress_bar=2130903145;
        public static final int video_activity=2130903229;
    }
    public static final class string {
        public static final int action_uuid=2131099740;
        public static final int brand_landing_page=2131099746;
        public static final int brand_name=2131099747;
        public static final int default_time=2131099760;
    }
    public static final class style {
        public static final int PlayerBarText=2131361853;
        public static final int Theme_Transparent=2131361882;
    }
}
