package com.ellavex.KingBoxing19717;

public final class R {
    public static final class anim {
        public static final int linear_interpolator=0x7f040000;
        public static final int progress=0x7f040001;
        public static final int rotate_infinity=0x7f040002;
    }
    public static final class array {
        public static final int alerts=0x7f050000;
    }
    public static final class attr {
    }
    public static final class color {
        public static final int radio_colors=0x7f070000;
    }
    public static final class drawable {
        public static final int actionbar_compat_separator=0x7f020000;
        public static final int arrow_right=0x7f020001;
        public static final int black=0x7f02003a;
        public static final int button_black_item=0x7f020002;
        public static final int button_light_item=0x7f020003;
        public static final int cancel=0x7f020004;
        public static final int delete=0x7f020005;
        public static final int event_mark=0x7f020006;
        public static final int facebook_icon=0x7f020007;
        public static final int icon=0x7f020008;
        public static final int load_photo=0x7f020009;
        public static final int login=0x7f02000a;
        public static final int login_button=0x7f02000b;
        public static final int login_down=0x7f02000c;
        public static final int logout=0x7f02000d;
        public static final int logout_button=0x7f02000e;
        public static final int logout_down=0x7f02000f;
        public static final int main_menu=0x7f020010;
        public static final int phone_icon=0x7f020011;
        public static final int price_button=0x7f020012;
        public static final int rotate_left=0x7f020013;
        public static final int rotate_right=0x7f020014;
        public static final int rss_32=0x7f020015;
        public static final int segment_button=0x7f020016;
        public static final int segment_grey=0x7f020017;
        public static final int segment_grey_focus=0x7f020018;
        public static final int segment_grey_press=0x7f020019;
        public static final int segment_radio_grey_left=0x7f02001a;
        public static final int segment_radio_grey_left_focus=0x7f02001b;
        public static final int segment_radio_grey_left_press=0x7f02001c;
        public static final int segment_radio_grey_middle=0x7f02001d;
        public static final int segment_radio_grey_middle_focus=0x7f02001e;
        public static final int segment_radio_grey_middle_press=0x7f02001f;
        public static final int segment_radio_grey_right=0x7f020020;
        public static final int segment_radio_grey_right_focus=0x7f020021;
        public static final int segment_radio_grey_right_press=0x7f020022;
        public static final int segment_radio_left=0x7f020023;
        public static final int segment_radio_middle=0x7f020024;
        public static final int segment_radio_right=0x7f020025;
        public static final int segment_radio_white_left=0x7f020026;
        public static final int segment_radio_white_left_focus=0x7f020027;
        public static final int segment_radio_white_left_press=0x7f020028;
        public static final int segment_radio_white_middle=0x7f020029;
        public static final int segment_radio_white_middle_focus=0x7f02002a;
        public static final int segment_radio_white_middle_press=0x7f02002b;
        public static final int segment_radio_white_right=0x7f02002c;
        public static final int segment_radio_white_right_focus=0x7f02002d;
        public static final int segment_radio_white_right_press=0x7f02002e;
        public static final int segment_white=0x7f02002f;
        public static final int segment_white_focus=0x7f020030;
        public static final int share=0x7f020031;
        public static final int spinner_black_48=0x7f020032;
        public static final int spinner_white_48=0x7f020033;
        public static final int splash=0x7f020034;
        public static final int table_background_image=0x7f020035;
        public static final int web_icon=0x7f020036;
        public static final int white=0x7f020039;
        public static final int zoom_in=0x7f020037;
        public static final int zoom_out=0x7f020038;
    }
    public static final class id {
        public static final int absolute_layout=0x7f080010;
        public static final int activity_title=0x7f08002f;
        public static final int back_photo=0x7f080000;
        public static final int back_photo_button_camera=0x7f080007;
        public static final int back_photo_button_gallery=0x7f080006;
        public static final int back_photo_button_next=0x7f080008;
        public static final int backgrPfotoUnderStick=0x7f080011;
        public static final int backgr_photo_absolute=0x7f080002;
        public static final int backgr_photo_for_buttons=0x7f080005;
        public static final int backgr_screenshort_for_buttons=0x7f08001f;
        public static final int backgr_stickers_container=0x7f080013;
        public static final int backgr_touch=0x7f080004;
        public static final int backgr_view_for_touch=0x7f080001;
        public static final int button_cancel=0x7f08000e;
        public static final int button_left_rotate=0x7f08000c;
        public static final int button_right_rotate=0x7f08000d;
        public static final int button_zoom_in=0x7f08000a;
        public static final int button_zoom_out=0x7f08000b;
        public static final int firstRow=0x7f080030;
        public static final int foregrBig=0x7f08001d;
        public static final int foregr_button_cancel=0x7f080028;
        public static final int foregr_button_left_rotate=0x7f080026;
        public static final int foregr_button_right_rotate=0x7f080027;
        public static final int foregr_button_zoom_in=0x7f080024;
        public static final int foregr_button_zoom_out=0x7f080025;
        public static final int foregr_frame=0x7f08001a;
        public static final int foregr_linear_menu=0x7f080023;
        public static final int foregr_photo_absolute=0x7f08001b;
        public static final int foregr_photo_button_camera=0x7f080021;
        public static final int foregr_photo_button_gallery=0x7f080020;
        public static final int foregr_photo_button_paste=0x7f080022;
        public static final int foregr_print_screen_view=0x7f080035;
        public static final int foregr_touch=0x7f08001e;
        public static final int frameLayout=0x7f08002d;
        public static final int frame_general_container=0x7f08000f;
        public static final int imageBackgrPhoto=0x7f080003;
        public static final int imageLeft=0x7f08002a;
        public static final int imagePhoto=0x7f08001c;
        public static final int imageRight=0x7f08002b;
        public static final int layout_twoPicture=0x7f080029;
        public static final int linear_menu=0x7f080009;
        public static final int mainLayout=0x7f08002c;
        public static final int moreButton=0x7f080034;
        public static final int moreRow=0x7f080033;
        public static final int scroll=0x7f080012;
        public static final int secondRow=0x7f080031;
        public static final int stick_button_delete=0x7f080019;
        public static final int stick_button_left_rotate=0x7f080017;
        public static final int stick_button_right_rotate=0x7f080018;
        public static final int stick_button_zoom_in=0x7f080015;
        public static final int stick_button_zoom_out=0x7f080016;
        public static final int stick_linear_menu=0x7f080014;
        public static final int thirdRow=0x7f080032;
        public static final int title_layout=0x7f08002e;
    }
    public static final class layout {
        public static final int backgr_photo=0x7f030000;
        public static final int backgr_stickers=0x7f030001;
        public static final int foregr_photo=0x7f030002;
        public static final int foreground_item=0x7f030003;
        public static final int main=0x7f030004;
        public static final int screenshort=0x7f030005;
    }
    public static final class string {
        public static final int app_id=0x7f060003;
        public static final int app_id_title=0x7f060002;
        public static final int app_info=0x7f060011;
        public static final int app_launch_uri=0x7f06000b;
        public static final int app_loading_alert_message=0x7f060028;
        public static final int app_loading_alert_title=0x7f060027;
        public static final int app_name=0x7f060001;
        public static final int conf_extension=0x7f060022;
        public static final int contact=0x7f06001d;
        public static final int contents=0x7f06001a;
        public static final int data_loading_alert_message=0x7f06002a;
        public static final int data_loading_alert_title=0x7f060029;
        public static final int device_id_title=0x7f06000a;
        public static final int dialog_upload_text=0x7f06003b;
        public static final int dialog_upload_text_library=0x7f06003c;
        public static final int event_date_format=0x7f060023;
        public static final int events=0x7f06001c;
        public static final int facebook_api_key=0x7f060007;
        public static final int facebook_app_id=0x7f060006;
        public static final int force_menu_items_color=0x7f060025;
        public static final int forms=0x7f06001f;
        public static final int get_modules=0x7f060010;
        public static final int hello=0x7f060031;
        public static final int imagemashup=0x7f060021;
        public static final int launcher_outline_icons=0x7f060030;
        public static final int loading_alert_background_color=0x7f06002b;
        public static final int loading_alert_foreground_color=0x7f06002c;
        public static final int mail_script=0x7f060026;
        public static final int map_api_key=0x7f060024;
        public static final int menus=0x7f06001e;
        public static final int module=0x7f06000f;
        public static final int photos_cover_flow=0x7f060014;
        public static final int photos_grid=0x7f060013;
        public static final int photos_list=0x7f060012;
        public static final int request=0x7f06000d;
        public static final int request_string=0x7f060038;
        public static final int rss_list=0x7f060018;
        public static final int security_key=0x7f060005;
        public static final int security_key_title=0x7f060004;
        public static final int server_root=0x7f060000;
        public static final int share_string=0x7f060032;
        public static final int sharing_dialog_background_color=0x7f06002d;
        public static final int sharing_dialog_button_color=0x7f06002e;
        public static final int sharing_dialog_text_color=0x7f06002f;
        public static final int social_links=0x7f06001b;
        public static final int soundboard=0x7f060020;
        public static final int sub_request=0x7f06000e;
        public static final int text_backgr=0x7f060035;
        public static final int text_facebook=0x7f060039;
        public static final int text_foregr=0x7f060034;
        public static final int text_newphoto=0x7f060037;
        public static final int text_photo=0x7f060036;
        public static final int text_stick=0x7f060033;
        public static final int twitter_consumer_key=0x7f060008;
        public static final int twitter_consumer_secret=0x7f060009;
        public static final int update_request_uri=0x7f06000c;
        public static final int upload=0x7f06003a;
        public static final int url=0x7f060019;
        public static final int videos_cover_flow=0x7f060017;
        public static final int videos_grid=0x7f060016;
        public static final int videos_list=0x7f060015;
    }
    public static final class styleable {
        public static final int[] CompoundButton = { 0x01010107 };
        public static final int CompoundButton_android_button = 0;
    }
}
