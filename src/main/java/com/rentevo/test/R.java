package com.rentevo.test;

public final class R
{
        public static final class anim
        {
                public static final int fade=0x7f040000;
                public static final int hold=0x7f040001;
                public static final int slide_down=0x7f040002;
                public static final int slide_up=0x7f040003;
        }
        public static final class color
        {
                public static final int live_background=0x7f08001b;
                public static final int live_background_gray=0x7f08001c;
                public static final int live_background_lite_gray=0x7f08001d;
                public static final int live_button_background=0x7f08001e;
                public static final int live_cell_background=0x7f08001f;
                public static final int live_cell_press=0x7f080014;
                public static final int live_dark_36=0x7f080013;
                public static final int live_gray_4d=0x7f08000b;
                public static final int live_gray_60=0x7f080012;
                public static final int live_gray_63=0x7f080009;
                public static final int live_gray_6e=0x7f080008;
                public static final int live_gray_70=0x7f080011;
                public static final int live_gray_94=0x7f08000c;
                public static final int live_gray_a1=0x7f08000e;
                public static final int live_gray_b1=0x7f080010;
                public static final int live_gray_c7=0x7f08000f;
                public static final int live_gray_e3=0x7f080007;
                public static final int live_gray_f2=0x7f08000a;
                public static final int live_gray_list_header=0x7f08000d;
                public static final int live_green=0x7f080015;
                public static final int live_text_black=0x7f080020;
                public static final int live_text_gray=0x7f080021;
                public static final int live_text_lite_gray=0x7f080022;
                public static final int solid_blue=0x7f080017;
                public static final int solid_green=0x7f080018;
                public static final int solid_red=0x7f080016;
                public static final int solid_white=0x7f08001a;
                public static final int solid_yellow=0x7f080019;
        }
        public static final class drawable
        {
                public static final int bi_button=0x7f020000;
                public static final int blue=0x7f02003c;
                public static final int bottom_bar=0x7f020001;
                public static final int bottom_bg=0x7f020002;
                public static final int fb_logo=0x7f020023;
                public static final int green=0x7f02003d;
                public static final int icon=0x7f020026;
                public static final int live_button_a_selector=0x7f02002b;
                public static final int live_button_b_selector=0x7f02002c;
                public static final int live_button_c_selector=0x7f02002d;
                public static final int live_button_d_selector=0x7f02002e;
                public static final int live_button_friends1=0x7f02002f;
                public static final int live_button_friends2=0x7f020030;
                public static final int live_button_games1=0x7f020031;
                public static final int live_button_games2=0x7f020032;
                public static final int live_button_home1=0x7f020033;
                public static final int live_button_home2=0x7f020034;
                public static final int live_button_mypage1=0x7f020035;
                public static final int live_button_mypage2=0x7f020036;
                public static final int live_login_base=0x7f020037;
                public static final int title=0x7f020038;
                public static final int red=0x7f02003b;
                public static final int screen_background_black=0x7f02003f;
                public static final int translucent_background=0x7f020040;
                public static final int transparent2_background=0x7f020042;
                public static final int transparent_background=0x7f020041;
                public static final int yellow=0x7f02003e;
        }
        public static final class id
        {
                public static final int FrameWelcomback=0x7f06003b;
                public static final int IconWelcomback=0x7f06003c;
                public static final int LiveLayout=0x7f060031;
                public static final int LiveLoginWeb=0x7f06002e;
                public static final int LiveWeb=0x7f060032;
                public static final int WelcomText=0x7f06003d;
                public static final int buttonA=0x7f060034;
                public static final int buttonB=0x7f060035;
                public static final int buttonC=0x7f060036;
                public static final int buttonD=0x7f060037;
                public static final int buttonLive=0x7f06003a;
                public static final int facebook=0x7f06002f;
                public static final int frameLayout1=0x7f060030;
                public static final int radioGroupMain=0x7f060033;
        }
        public static final class layout
        {
                public static final int live_login=0x7f030011;
                public static final int live_main=0x7f030012;
                public static final int main=0x7f030013;
                public static final int progressbar=0x7f030014;
        }
        public static final class string
        {
                public static final int app_name=0x7f090019;
                public static final int live_close_message=0x7f09001e;
                public static final int live_close_no=0x7f09001c;
                public static final int live_close_title=0x7f09001d;
                public static final int live_close_yes=0x7f09001b;
                public static final int live_image_limit=0x7f09001f;
                public static final int live_info_net=0x7f09001a;
                public static final int live_welcom=0x7f090020;
                public static final int rooting_exit=0x7f090021;
        }
        public static final class style
        {
                public static final int Transparent=0x7f0a0002;
        }
}
