package net.cs30.elva.chatservice;

public final class R {
    private R() {}

    public static final class attr {
        /**  defines the line color of the EditText. 
         Must be a color value, in the form of "#rgb", "#argb", "#rrggbb", or "#aarrggbb".
         */
        public static final int lineColorEt=2130837733;

        private attr() {}
    }
    public static final class color {
        public static final int start_button_color=2130968717;
        public static final int transparent=2130968725;
        public static final int urlColor=2130968726;

        private color() {}
    }
    public static final class drawable {
        public static final int ab_shadow_line=2131099648;
        public static final int amin_pgbar=2131099724;
        public static final int button_border=2131099728;
        public static final int cai_has_clicked=2131099729;
        public static final int chat_bot_addpic=2131099730;
        public static final int chat_bot_conversation=2131099731;
        public static final int chat_bot_fake_option=2131099732;
        public static final int chat_bot_head_2=2131099733;
        public static final int chat_bot_input_new1=2131099734;
        public static final int chat_bot_msg_bg_left=2131099735;
        public static final int chat_bot_msg_bg_right=2131099736;
        public static final int chat_bot_send=2131099737;
        public static final int chat_bot_title_manu=2131099738;
        public static final int chat_voice=2131099739;
        public static final int default_guide_elva=2131099785;
        public static final int default_player_elva=2131099786;
        public static final int ding_has_clicked=2131099789;
        public static final int ecs_backarrow=2131099790;
        public static final int ecs_text_bg_1=2131099791;
        public static final int evaluate_submit=2131099792;
        public static final int ic_launcher=2131100002;
        public static final int imageviewboundshape=2131100007;
        public static final int loading_01=2131100008;
        public static final int loading_02=2131100009;
        public static final int loading_03=2131100010;
        public static final int loading_04=2131100011;
        public static final int loading_05=2131100012;
        public static final int loading_06=2131100013;
        public static final int loading_07=2131100014;
        public static final int loading_08=2131100015;
        public static final int loading_09=2131100016;
        public static final int loading_10=2131100017;
        public static final int loading_11=2131100018;
        public static final int loading_12=2131100019;
        public static final int more=2131100031;
        public static final int zfcg=2131100053;

        private drawable() {}
    }
    public static final class dimen {
        public static final int activity_horizontal_margin=2131034179;
        public static final int activity_vertical_margin=2131034180;

        private dimen() {}
    }
    public static final class id {
        public static final int ab__action_bar_top=2131165184;
        public static final int ab__action_bar_top_bg=2131165185;
        public static final int ab__bottom_area=2131165186;
        public static final int ab__btn_back=2131165187;
        public static final int ab__btn_conversation=2131165188;
        public static final int ab__btn_manu=2131165189;
        public static final int ab__btn_msg=2131165190;
        public static final int ab__chat_word_voice=2131165191;
        public static final int ab__critic_bad=2131165192;
        public static final int ab__critic_good=2131165193;
        public static final int ab__critic_result=2131165194;
        public static final int ab__critic_result2=2131165195;
        public static final int ab__faq_bottom_area=2131165196;
        public static final int ab__faq_contact_us_button=2131165197;
        public static final int ab__faq_helpful_button=2131165198;
        public static final int ab__faq_list=2131165199;
        public static final int ab__faq_list_container=2131165200;
        public static final int ab__faq_list_ll=2131165201;
        public static final int ab__faq_list_rl=2131165202;
        public static final int ab__faq_list_tv=2131165203;
        public static final int ab__faq_power=2131165204;
        public static final int ab__faq_progressbar=2131165205;
        public static final int ab__faq_question_footer=2131165206;
        public static final int ab__faq_question_footer_message=2131165207;
        public static final int ab__faq_textView=2131165208;
        public static final int ab__faq_unhelpful_button=2131165209;
        public static final int ab__faq_web_container=2131165210;
        public static final int ab__faq_web_main=2131165211;
        public static final int ab__func_bar=2131165212;
        public static final int ab__input_edit=2131165213;
        public static final int ab__input_send_btn=2131165214;
        public static final int ab__input_send_btnParent=2131165215;
        public static final int ab__main_title=2131165216;
        public static final int ab__msg_action_area=2131165217;
        public static final int ab__msg_critic=2131165218;
        public static final int ab__msg_critic_main=2131165219;
        public static final int ab__msg_critic_result=2131165220;
        public static final int ab__msg_critic_result2=2131165221;
        public static final int ab__msg_left_content=2131165222;
        public static final int ab__msg_left_main=2131165223;
        public static final int ab__msg_left_name=2131165224;
        public static final int ab__msg_left_option=2131165225;
        public static final int ab__msg_left_time_layout=2131165226;
        public static final int ab__msg_left_timestr=2131165227;
        public static final int ab__msg_left_url=2131165228;
        public static final int ab__msg_left_url2=2131165229;
        public static final int ab__msg_list=2131165230;
        public static final int ab__msg_list_container=2131165231;
        public static final int ab__msg_middle_main=2131165232;
        public static final int ab__msg_middle_text=2131165233;
        public static final int ab__msg_right_content=2131165234;
        public static final int ab__msg_right_name=2131165235;
        public static final int ab__msg_right_time_layout=2131165236;
        public static final int ab__msg_right_timestr=2131165237;
        public static final int ab__msg_web_progress=2131165238;
        public static final int ab__open_album=2131165239;
        public static final int ab__open_albumParent=2131165240;
        public static final int ab__power=2131165241;
        public static final int ab__progress_main=2131165242;
        public static final int ab__reply_bad=2131165243;
        public static final int ab__reply_good=2131165244;
        public static final int ab__reply_layout=2131165245;
        public static final int ab__title=2131165246;
        public static final int ab__upload_img=2131165247;
        public static final int ab__webview_container=2131165248;
        public static final int ab__webview_main=2131165249;
        public static final int ab_line_shadow=2131165250;
        public static final int action_settings=2131165268;
        public static final int imageView=2131165421;
        public static final int imageView1=2131165422;
        public static final int imageView1Parent=2131165423;
        public static final int imageView2=2131165424;
        public static final int imageViewFull=2131165425;
        public static final int ll_evaluation_detail=2131165445;
        public static final int ll_evaluation_tv=2131165446;
        public static final int msg_ll=2131165464;
        public static final int ratingBar1=2131165505;
        public static final int rg_evaluation=2131165520;
        public static final int rl__msg_up=2131165524;
        public static final int rl_btn_evaluation=2131165525;
        public static final int rl_evaluation=2131165526;
        public static final int rl_evaluation2=2131165527;
        public static final int rl_id1=2131165528;
        public static final int rl_id2=2131165529;
        public static final int rl_line_shadow2=2131165530;
        public static final int textView=2131165585;
        public static final int textView2=2131165586;
        public static final int tv_evaluation=2131165605;
        public static final int tv_evaluation_hated=2131165606;
        public static final int tv_evaluation_loved=2131165607;
        public static final int type16=2131165609;
        public static final int upload_image_prog=2131165613;
        public static final int xzspfw=2131165637;
        public static final int xzspfw_content=2131165638;
        public static final int xzspfw_img=2131165639;
        public static final int xzspfw_parent=2131165640;
        public static final int xzspfw_title=2131165641;

        private id() {}
    }
    public static final class layout {
        public static final int ab__evaluation=2131296256;
        public static final int ab__faq=2131296257;
        public static final int ab__faq_list=2131296258;
        public static final int ab__main_message=2131296259;
        public static final int ab__msg_left=2131296260;
        public static final int ab__msg_middle=2131296261;
        public static final int ab__msg_right=2131296262;

        private layout() {}
    }
    public static final class menu {
        public static final int menu_chat_main=2131361792;

        private menu() {}
    }
    public static final class string {
        public static final int action_link_introduction=2131427347;
        public static final int action_settings=2131427348;
        public static final int answer_satisfy=2131427350;
        public static final int app_name=2131427353;
        public static final int break_off_remind=2131427363;
        public static final int elva__help_header=2131427409;
        public static final int elva__question_header=2131427410;
        public static final int goto_Elva=2131427431;
        public static final int hello_world=2131427432;
        public static final int main_title=2131427441;
        public static final int mark_helpful_toast=2131427442;
        public static final int mark_no=2131427443;
        public static final int mark_unhelpful_toast=2131427444;
        public static final int mark_yes=2131427445;
        public static final int mark_yes_no_question=2131427446;
        public static final int net_work_error=2131427452;
        public static final int no_more_than_chars=2131427462;
        public static final int no_png_upload=2131427463;
        public static final int permission_denied_message=2131427469;
        public static final int self_service_interface=2131427507;
        public static final int setting=2131427508;
        public static final int smaller_picture=2131427511;
        public static final int test_send1=2131427531;
        public static final int test_send2=2131427532;
        public static final int test_send3=2131427533;

        private string() {}
    }
    public static final class style {
        /** 
    Base application theme.
         */
        public static final int AppBaseTheme=2131492869;
        /** 
    Application theme.
         */
        public static final int AppTheme=2131492870;
        public static final int textview_allgrade_content=2131493255;

        private style() {}
    }
    public static final class styleable {
        /** 
            <p>Includes the following attributes:</p>
            <table>
            <colgroup align="left" />
            <colgroup align="left" />
            <tr><th>Attribute</th><th>Description</th></tr>
            <tr><td>{@link #LineEditeText_lineColorEt net.cs30.elva.chatservice:lineColorEt}</td><td> defines the line color of the EditText. 
         Must be a color value, in the form of "#rgb", "#argb", "#rrggbb", or "#aarrggbb".
         </td></tr>
            </table>
         */
        public static final int[] LineEditeText={
            2130837733
        };
        /**
          <p>This symbol is the offset where the {@link net.cs30.elva.chatservice.R.attr#lineColorEt}
          attribute's value can be found in the {@link #LineEditeText} array.


          <p>Must be a color value, in the form of "#rgb", "#argb", "#rrggbb", or "#aarrggbb".
          
          @attr name net.cs30.elva.chatservice:lineColorEt
        */
        public static final int LineEditeText_lineColorEt=0;

        private styleable() {}
    }
}
