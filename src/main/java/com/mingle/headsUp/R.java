package com.mingle.headsUp;

public final class R {

    public static final class attr {
        public static final int border_color = 2130968648;
        public static final int border_width = 2130968649;
        public static final int coordinatorLayoutStyle = 2130968711;
        public static final int font = 2130968783;
        public static final int fontProviderAuthority = 2130968786;
        public static final int fontProviderCerts = 2130968787;
        public static final int fontProviderFetchStrategy = 2130968788;
        public static final int fontProviderFetchTimeout = 2130968789;
        public static final int fontProviderPackage = 2130968790;
        public static final int fontProviderQuery = 2130968791;
        public static final int fontStyle = 2130968792;
        public static final int fontWeight = 2130968793;
        public static final int keylines = 2130968843;
        public static final int layout_anchor = 2130968846;
        public static final int layout_anchorGravity = 2130968847;
        public static final int layout_behavior = 2130968848;
        public static final int layout_dodgeInsetEdges = 2130968851;
        public static final int layout_insetEdge = 2130968852;
        public static final int layout_keyline = 2130968853;
        public static final int statusBarBackground = 2130969023;
    }

    public static final class bool {
        public static final int abc_action_bar_embed_tabs = 2131034112;
    }

    public static final class color {
        public static final int gray = 2131099768;
        public static final int md_grey_300 = 2131099945;
        public static final int notification_action_color_filter = 2131100107;
        public static final int notification_icon_bg_color = 2131100108;
        public static final int notification_material_background_media_default_color = 2131100109;
        public static final int primary_text_default_material_dark = 2131100118;
        public static final int ripple_material_light = 2131100123;
        public static final int secondary_text_default_material_dark = 2131100124;
        public static final int secondary_text_default_material_light = 2131100125;
        public static final int transparency = 2131100146;
        public static final int white = 2131100166;
    }

    public static final class dimen {
        public static final int activity_horizontal_margin = 2131165259;
        public static final int activity_vertical_margin = 2131165260;
        public static final int compat_button_inset_horizontal_material = 2131165266;
        public static final int compat_button_inset_vertical_material = 2131165267;
        public static final int compat_button_padding_horizontal_material = 2131165268;
        public static final int compat_button_padding_vertical_material = 2131165269;
        public static final int compat_control_corner_material = 2131165270;
        public static final int notification_action_icon_size = 2131165487;
        public static final int notification_action_text_size = 2131165488;
        public static final int notification_big_circle_margin = 2131165489;
        public static final int notification_content_margin_start = 2131165490;
        public static final int notification_large_icon_height = 2131165491;
        public static final int notification_large_icon_width = 2131165492;
        public static final int notification_main_column_padding_top = 2131165493;
        public static final int notification_media_narrow_margin = 2131165494;
        public static final int notification_right_icon_size = 2131165495;
        public static final int notification_right_side_padding_top = 2131165496;
        public static final int notification_small_icon_background_padding = 2131165497;
        public static final int notification_small_icon_size_as_large = 2131165498;
        public static final int notification_subtext_size = 2131165499;
        public static final int notification_top_pad = 2131165500;
        public static final int notification_top_pad_large_text = 2131165501;
    }

    public static final class drawable {
        public static final int bg_transparency_to_grey = 2131230820;
        public static final int notification_action_background = 2131230928;
        public static final int notification_bg = 2131230929;
        public static final int notification_bg2 = 2131230930;
        public static final int notification_bg3 = 2131230931;
        public static final int notification_bg_low = 2131230932;
        public static final int notification_bg_low_normal = 2131230933;
        public static final int notification_bg_low_pressed = 2131230934;
        public static final int notification_bg_normal = 2131230935;
        public static final int notification_bg_normal_pressed = 2131230936;
        public static final int notification_icon_background = 2131230937;
        public static final int notification_template_icon_bg = 2131230938;
        public static final int notification_template_icon_low_bg = 2131230939;
        public static final int notification_tile_bg = 2131230940;
        public static final int notify_panel_notification_icon_bg = 2131230941;
    }

    public static final class id {
        public static final int action0 = 2131296278;
        public static final int action_container = 2131296286;
        public static final int action_divider = 2131296288;
        public static final int action_image = 2131296289;
        public static final int action_settings = 2131296295;
        public static final int action_text = 2131296296;
        public static final int actions = 2131296297;
        public static final int async = 2131296309;
        public static final int blocking = 2131296313;
        public static final int bottom = 2131296315;
        public static final int cancel_action = 2131296322;
        public static final int chronometer = 2131296328;
        public static final int end = 2131296385;
        public static final int end_padder = 2131296386;
        public static final int forever = 2131296407;
        public static final int icon = 2131296413;
        public static final int iconIM = 2131296414;
        public static final int icon_group = 2131296415;
        public static final int info = 2131296423;
        public static final int italic = 2131296426;
        public static final int left = 2131296450;
        public static final int line = 2131296452;
        public static final int line1 = 2131296453;
        public static final int line3 = 2131296454;
        public static final int media_actions = 2131296534;
        public static final int menu1 = 2131296535;
        public static final int menu2 = 2131296536;
        public static final int menu3 = 2131296537;
        public static final int menuIM1 = 2131296538;
        public static final int menuIM2 = 2131296539;
        public static final int menuIM3 = 2131296540;
        public static final int menuL = 2131296541;
        public static final int menuText1 = 2131296542;
        public static final int menuText2 = 2131296543;
        public static final int menuText3 = 2131296544;
        public static final int messageTV = 2131296551;
        public static final int none = 2131296559;
        public static final int normal = 2131296560;
        public static final int notification_background = 2131296561;
        public static final int notification_main_column = 2131296562;
        public static final int notification_main_column_container = 2131296563;
        public static final int right = 2131296576;
        public static final int right_icon = 2131296577;
        public static final int right_side = 2131296578;
        public static final int rootView = 2131296579;
        public static final int start = 2131296625;
        public static final int status_bar_latest_event_content = 2131296626;
        public static final int tag_transition_group = 2131296632;
        public static final int text = 2131296633;
        public static final int text2 = 2131296634;
        public static final int time = 2131296642;
        public static final int timeTV = 2131296643;
        public static final int title = 2131296644;
        public static final int titleTV = 2131296646;
        public static final int top = 2131296650;
    }

    public static final class integer {
        public static final int cancel_button_image_alpha = 2131361796;
        public static final int status_bar_notification_info_maxnum = 2131361809;
    }

    public static final class layout {
        public static final int notification = 2131492978;
        public static final int notification_action = 2131492979;
        public static final int notification_action_tombstone = 2131492980;
        public static final int notification_bg = 2131492981;
        public static final int notification_media_action = 2131492982;
        public static final int notification_media_cancel_action = 2131492983;
        public static final int notification_template_big_media = 2131492984;
        public static final int notification_template_big_media_custom = 2131492985;
        public static final int notification_template_big_media_narrow = 2131492986;
        public static final int notification_template_big_media_narrow_custom = 2131492987;
        public static final int notification_template_custom_big = 2131492988;
        public static final int notification_template_icon_group = 2131492989;
        public static final int notification_template_lines_media = 2131492990;
        public static final int notification_template_media = 2131492991;
        public static final int notification_template_media_custom = 2131492992;
        public static final int notification_template_part_chronometer = 2131492993;
        public static final int notification_template_part_time = 2131492994;
    }

    public static final class menu {
        public static final int my = 2131558403;
    }

    public static final class string {
        public static final int action_settings = 2131689501;
        public static final int app_name = 2131689502;
        public static final int hello_world = 2131689601;
        public static final int status_bar_notification_info_overflow = 2131689731;
    }

    public static final class style {
        public static final int TextAppearance_Compat_Notification = 2131755317;
        public static final int TextAppearance_Compat_Notification_Info = 2131755318;
        public static final int TextAppearance_Compat_Notification_Info_Media = 2131755319;
        public static final int TextAppearance_Compat_Notification_Line2 = 2131755320;
        public static final int TextAppearance_Compat_Notification_Line2_Media = 2131755321;
        public static final int TextAppearance_Compat_Notification_Media = 2131755322;
        public static final int TextAppearance_Compat_Notification_Time = 2131755323;
        public static final int TextAppearance_Compat_Notification_Time_Media = 2131755324;
        public static final int TextAppearance_Compat_Notification_Title = 2131755325;
        public static final int TextAppearance_Compat_Notification_Title_Media = 2131755326;
        public static final int Widget_Compat_NotificationActionContainer = 2131755446;
        public static final int Widget_Compat_NotificationActionText = 2131755447;
        public static final int Widget_Support_CoordinatorLayout = 2131755472;
    }

    public static final class styleable {
        public static final int CircleImageView_border_color = 0;
        public static final int CircleImageView_border_width = 1;
        public static final int CoordinatorLayout_Layout_android_layout_gravity = 0;
        public static final int CoordinatorLayout_Layout_layout_anchor = 1;
        public static final int CoordinatorLayout_Layout_layout_anchorGravity = 2;
        public static final int CoordinatorLayout_Layout_layout_behavior = 3;
        public static final int CoordinatorLayout_Layout_layout_dodgeInsetEdges = 4;
        public static final int CoordinatorLayout_Layout_layout_insetEdge = 5;
        public static final int CoordinatorLayout_Layout_layout_keyline = 6;
        public static final int CoordinatorLayout_keylines = 0;
        public static final int CoordinatorLayout_statusBarBackground = 1;
        public static final int FontFamilyFont_android_font = 0;
        public static final int FontFamilyFont_android_fontStyle = 2;
        public static final int FontFamilyFont_android_fontWeight = 1;
        public static final int FontFamilyFont_font = 3;
        public static final int FontFamilyFont_fontStyle = 4;
        public static final int FontFamilyFont_fontWeight = 5;
        public static final int FontFamily_fontProviderAuthority = 0;
        public static final int FontFamily_fontProviderCerts = 1;
        public static final int FontFamily_fontProviderFetchStrategy = 2;
        public static final int FontFamily_fontProviderFetchTimeout = 3;
        public static final int FontFamily_fontProviderPackage = 4;
        public static final int FontFamily_fontProviderQuery = 5;
        public static final int[] CircleImageView = {2130968648, 2130968649};
        public static final int[] CoordinatorLayout = {2130968843, 2130969023};
        public static final int[] CoordinatorLayout_Layout = {16842931, 2130968846, 2130968847, 2130968848, 2130968851, 2130968852, 2130968853};
        public static final int[] FontFamily = {2130968786, 2130968787, 2130968788, 2130968789, 2130968790, 2130968791};
        public static final int[] FontFamilyFont = {16844082, 16844083, 16844095, 2130968783, 2130968792, 2130968793};
    }
}
