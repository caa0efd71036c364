package com.example;

public final class R {
    private R() {
    }

    public static final class color {

        
        public static int black = 0x7f020002;

        
        public static int purple_200 = 0x7f020012;

        
        public static int purple_500 = 0x7f020013;

        
        public static int purple_700 = 0x7f020014;

        
        public static int teal_200 = 0x7f020015;

        
        public static int teal_700 = 0x7f020016;

        
        public static int white = 0x7f020019;


        private color() {
        }
    }

    public static final class drawable {

        
        public static int ic_launcher_background = 0x7f04001c;

        
        public static int ic_launcher_foreground = 0x7f04001d;

        
        public static int netsanj_logo = 0x7f04001e;

        
        public static int netwise_logo = 0x7f04001f;

        
        public static int widget_bg = 0x7f04002d;

        
        public static int widget_bg_mini = 0x7f04002e;

        
        public static int widget_bg_speed = 0x7f04002f;

        
        public static int widget_bg_tiny = 0x7f040030;

        
        public static int widget_progress_bar = 0x7f040031;


        private drawable() {
        }
    }

    public static final class id {

        
        public static int header_layout = 0x7f050033;

        
        public static int middle_layout = 0x7f050041;

        
        public static int mini_widget_container = 0x7f050042;

        
        public static int mini_widget_root = 0x7f050043;

        
        public static int mini_widget_text_container = 0x7f050044;

        
        public static int speed_widget_download = 0x7f05004e;

        
        public static int speed_widget_root = 0x7f05004f;

        
        public static int speed_widget_title = 0x7f050050;

        
        public static int speed_widget_upload = 0x7f050051;

        
        public static int tiny_widget_container = 0x7f050065;

        
        public static int tiny_widget_root = 0x7f050066;

        
        public static int tiny_widget_text_container = 0x7f050067;

        
        public static int widget_app_label = 0x7f05006f;

        
        public static int widget_expiry_text = 0x7f050070;

        
        public static int widget_mini_background_img = 0x7f050071;

        
        public static int widget_mini_label = 0x7f050072;

        
        public static int widget_mini_unit = 0x7f050073;

        
        public static int widget_mini_value = 0x7f050074;

        
        public static int widget_package_title = 0x7f050075;

        
        public static int widget_percent_text = 0x7f050076;

        
        public static int widget_progress = 0x7f050077;

        
        public static int widget_remaining_text = 0x7f050078;

        
        public static int widget_tiny_background_img = 0x7f050079;

        
        public static int widget_tiny_label = 0x7f05007a;

        
        public static int widget_tiny_unit = 0x7f05007b;

        
        public static int widget_tiny_value = 0x7f05007c;

        
        public static int widget_title = 0x7f05007d;


        private id() {
        }
    }

    public static final class layout {

        
        public static int netsanj_mini_widget_layout = 0x7f070003;

        
        public static int netsanj_speed_widget_layout = 0x7f070004;

        
        public static int netsanj_tiny_widget_layout = 0x7f070005;

        
        public static int netsanj_widget_layout = 0x7f070006;


        private layout() {
        }
    }

    public static final class mipmap {

        
        public static int ic_launcher = 0x7f080000;

        
        public static int ic_launcher_round = 0x7f080001;


        private mipmap() {
        }
    }

    public static final class string {

        
        public static int app_name = 0x7f0a0001;


        private string() {
        }
    }

    public static final class style {

        
        public static int Theme_MyApplication = 0x7f0b000a;


        private style() {
        }
    }

    public static final class xml {

        
        public static int backup_rules = 0x7f0d0000;

        
        public static int data_extraction_rules = 0x7f0d0001;

        
        public static int file_paths = 0x7f0d0002;

        
        public static int netsanj_mini_widget_info = 0x7f0d0003;

        
        public static int netsanj_speed_widget_info = 0x7f0d0004;

        
        public static int netsanj_tiny_widget_info = 0x7f0d0005;

        
        public static int netsanj_widget_info = 0x7f0d0006;


        private xml() {
        }
    }


}
