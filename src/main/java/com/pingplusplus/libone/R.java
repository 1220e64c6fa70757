package com.pingplusplus.libone;

public final class R {

    public static final class color {
        public static final int pingpp_common_text_color = 2131099648;
    }

    public static final class drawable {
        public static final int ic_launcher = 2130837593;
        public static final int pingpp_alipay = 2130837606;
        public static final int pingpp_baidu = 2130837607;
        public static final int pingpp_common_pay_button_blue = 2130837608;
        public static final int pingpp_common_pay_button_green = 2130837609;
        public static final int pingpp_common_pay_channel_btton = 2130837610;
        public static final int pingpp_done = 2130837611;
        public static final int pingpp_failed = 2130837612;
        public static final int pingpp_shopping = 2130837613;
        public static final int pingpp_success = 2130837614;
        public static final int pingpp_unionpay = 2130837615;
        public static final int pingpp_wechat = 2130837616;
    }

    public static final class id {
        public static final int alipayButton = 2131493018;
        public static final int bfbButton = 2131493020;
        public static final int bill_layout = 2131493023;
        public static final int bill_list = 2131493017;
        public static final int button = 2131493024;
        public static final int category_name = 2131493026;
        public static final int count = 2131493028;
        public static final int error_msg = 2131493025;
        public static final int lable_order_number = 2131493013;
        public static final int lable_order_total_money = 2131493015;
        public static final int name = 2131493027;
        public static final int textView8 = 2131493022;
        public static final int textview_order_number = 2131493014;
        public static final int textview_total_money = 2131493016;
        public static final int title = 2131492918;
        public static final int upmpButton = 2131493021;
        public static final int wechatButton = 2131493019;
    }

    public static final class layout {
        public static final int pingpp_activity_pay = 2130903086;
        public static final int pingpp_activity_pay_failed = 2130903087;
        public static final int pingpp_activity_pay_successed = 2130903088;
        public static final int pingpp_bill_item = 2130903089;
    }

    public static final class string {
        public static final int pingpp_alipay = 2131165194;
        public static final int pingpp_back_activity_pay = 2131165192;
        public static final int pingpp_bfb = 2131165196;
        public static final int pingpp_continue_buy = 2131165199;
        public static final int pingpp_copyright = 2131165193;
        public static final int pingpp_create_bill = 2131165187;
        public static final int pingpp_label_amount = 2131165189;
        public static final int pingpp_label_bill_name = 2131165188;
        public static final int pingpp_pay_failed = 2131165191;
        public static final int pingpp_prompt_pay_falied = 2131165198;
        public static final int pingpp_title_activity_pay = 2131165184;
        public static final int pingpp_title_activity_pay_failed = 2131165190;
        public static final int pingpp_title_activity_pay_filed = 2131165185;
        public static final int pingpp_title_activity_success = 2131165186;
        public static final int pingpp_upmp = 2131165197;
        public static final int pingpp_wechar = 2131165195;
    }

    public static final class style {
        public static final int Theme = 2131230720;
    }
}
