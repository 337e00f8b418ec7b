package com.galmevo.airplug.sub;

public final class R {

  public static final class string {
        public static final int pdc_jcx_ele_v=0x7f080708;

        public static final int pdc_jcx_err=0x7f080709;

        public static final int pdc_jcx_err_no=0x7f08070a;

        public static final int pdc_jcx_info=0x7f08070b;

        public static final int pdc_jcx_info_sn=0x7f08070c;

        public static final int pdc_jcx_info_version_hare=0x7f08070d;

        public static final int pdc_jcx_info_version_soft=0x7f08070e;

        public static final int pdc_jcx_info_wifi=0x7f08070f;

        public static final int pdc_jcx_info_wifi_prefix=0x7f080710;

        public static final int pdc_jcx_rate=0x7f080711;

        public static final int pdc_jcx_rate_factor=0x7f080712;

        public static final int pdc_jcx_reactive_energy=0x7f080713;

        public static final int pdc_jcx_reactive_power=0x7f080714;

        public static final int pdc_jcx_tab_err=0x7f080715;

        public static final int pdc_jcx_tab_realtime=0x7f080716;

        public static final int pdc_jcx_work_ok=0x7f080717;

        public static final int period_set=0x7f080718;

        public static final int period_setting=0x7f080719;

        public static final int period_settings=0x7f080d89;

        public static final int period_timer_cross_day=0x7f08071a;

        public static final int period_timer_no_set=0x7f08071b;

        public static final int phone_adddevice_fail=0x7f08071c;

        public static final int phone_adddevice_ok=0x7f08071d;

        public static final int phone_adddevice_samesn=0x7f08071e;

        public static final int phone_adddevice_title=0x7f08071f;

        public static final int phone_declare_title=0x7f080720;

        public static final int phone_delete_device_fail=0x7f080721;

        public static final int phone_main_title=0x7f080722;

        public static final int phone_more_exit=0x7f080723;

        public static final int phone_more_modpwd=0x7f080724;

        public static final int phone_more_problems=0x7f080725;

        public static final int phone_name_tip=0x7f080726;

        public static final int phone_no_device=0x7f080727;

        public static final int phone_notify_alarm=0x7f080728;

        public static final int phone_number=0x7f080729;

        public static final int phone_register_hasuser=0x7f08072a;

        public static final int picture_pick_color_remind=0x7f08072b;

        public static final int piece=0x7f08072c;

        public static final int ple_input_linkage_name=0x7f080d8a;

        public static final int ple_select_linkage_dev=0x7f08072d;

        public static final int ple_select_then_dev=0x7f08072e;

        public static final int please_choose=0x7f08072f;

        public static final int plug_begin=0x7f080730;

        public static final int plug_begin_ele=0x7f080731;

        public static final int plug_clean_power=0x7f080732;

        public static final int plug_current=0x7f080733;

        public static final int plug_exec=0x7f080734;

        public static final int plug_first_timer=0x7f080735;

        public static final int plug_kwh=0x7f080736;

        public static final int plug_last=0x7f080737;

        public static final int plug_modinfo_barcode_empty=0x7f080738;

        public static final int plug_modinfo_title=0x7f080739;

        public static final int plug_need=0x7f08073a;

        public static final int plug_no_periar=0x7f08073b;

        public static final int plug_null_timer=0x7f08073c;

        public static final int plug_off=0x7f08073d;

        public static final int plug_on=0x7f08073e;

        public static final int plug_perio_power=0x7f08073f;

        public static final int plug_power=0x7f080740;

        public static final int plug_power_on=0x7f080741;

        public static final int plug_rest=0x7f080742;

        public static final int plug_switch=0x7f080743;

        public static final int plug_time_add=0x7f080744;

        public static final int plug_time_del=0x7f080745;

        public static final int plug_time_edit=0x7f080746;

        public static final int plug_timer=0x7f080747;

        public static final int plug_timer_closed=0x7f080748;

        public static final int plug_timer_list=0x7f080749;

        public static final int plug_timer_list_title=0x7f08074a;

        public static final int plug_timer_name=0x7f08074b;

        public static final int plug_timer_none=0x7f08074c;

        public static final int plug_to_next=0x7f08074d;

        public static final int plug_total_power=0x7f08074e;

        public static final int plug_voltage=0x7f08074f;

        public static final int plug_work=0x7f080750;

        public static final int pm=0x7f080751;

        public static final int pop_kind_remind=0x7f080752;

        public static final int pop_menu_bind_curtain=0x7f080753;

        public static final int pop_menu_change_to_leftright=0x7f080754;

        public static final int pop_menu_change_to_updown=0x7f080755;

        public static final int positive_ok=0x7f080756;

        public static final int prepare_data=0x7f080757;

        public static final int press_recongnise_remote_controller=0x7f080758;

        public static final int privacy_policy=0x7f080759;

        public static final int privacy_policy_new_location=0x7f08075a;

        public static final int privacy_policy_old_location=0x7f08075b;

        public static final int process_matching=0x7f08075c;

        public static final int prompt_latelyrecord=0x7f08075d;

        public static final int province=0x7f08075e;

        public static final int pry_alarm=0x7f08075f;

        public static final int publish_time=0x7f080760;

        public static final int pull_to_refresh=0x7f080761;

        public static final int push_message=0x7f080762;

        public static final int push_switch=0x7f080763;

        public static final int push_warn_notify=0x7f080764;

        public static final int pwd_unlock=0x7f080765;

        public static final int ql_about_adress=0x7f080766;

        public static final int ql_about_company=0x7f080767;

        public static final int ql_about_info=0x7f080768;

        public static final int ql_about_mail=0x7f080769;

        public static final int ql_about_model=0x7f08076a;

        public static final int ql_about_name=0x7f08076b;

        public static final int ql_about_tel=0x7f08076c;

        public static final int ql_devname=0x7f08076d;

        public static final int ql_set_alarm=0x7f08076e;

        public static final int ql_set_alarm_desp=0x7f08076f;

        public static final int ql_set_alarm_morethan=0x7f080770;

        public static final int ql_set_alarm_push_title=0x7f080771;

        public static final int ql_set_freez=0x7f080772;

        public static final int ql_set_freez_desp=0x7f080773;

        public static final int ql_set_safe=0x7f080774;

        public static final int ql_set_safe_desp=0x7f080775;

        public static final int ql_tab_dev=0x7f080776;

        public static final int ql_tab_set=0x7f080777;

        public static final int ql_tab_time=0x7f080778;

        public static final int qp_control_title=0x7f080779;

        public static final int qp_pbj_action_despapce=0x7f08077a;

        public static final int qp_pbj_antion_freg=0x7f08077b;

        public static final int qp_pbj_antion_geaer=0x7f08077c;

        public static final int qp_pbj_antion_hot_temper=0x7f08077d;

        public static final int qp_pbj_antion_hot_time=0x7f08077e;

        public static final int qp_pbj_antion_mix_time=0x7f08077f;

        public static final int qp_pbj_antion_mode=0x7f080780;

        public static final int qp_pbj_custom=0x7f080781;

        public static final int qp_pbj_diy=0x7f080782;

        public static final int qp_pbj_dj_canel=0x7f080783;

        public static final int qp_pbj_dj_msg1=0x7f080784;

        public static final int qp_pbj_dj_msg2=0x7f080785;

        public static final int qp_pbj_dj_ok=0x7f080786;

        public static final int qp_pbj_hot=0x7f080787;

        public static final int qp_pbj_mix=0x7f080788;

        public static final int qpp_next_timer_desp=0x7f080789;

        public static final int qpp_scene_name=0x7f08078a;

        public static final int qpp_show_cur_count=0x7f08078b;

        public static final int qpp_show_cur_temper=0x7f08078c;

        public static final int qpp_stat_cooking=0x7f08078d;

        public static final int qpp_stat_exec=0x7f08078e;

        public static final int qpp_stat_idle=0x7f08078f;

        public static final int qpp_stat_temp=0x7f080790;

        public static final int qr_auth_err_dev_not_in_com=0x7f080791;

        public static final int qr_auth_err_no_authority=0x7f080792;

        public static final int qr_auth_err_unknown=0x7f080793;

        public static final int qr_auth_fail=0x7f080794;

        public static final int qr_auth_success=0x7f080795;

        public static final int qr_code_overdue=0x7f080796;

        public static final int qr_pick_from_album=0x7f080797;

        public static final int qr_recognise_fail=0x7f080798;

        public static final int qr_recognising=0x7f080799;

        public static final int quick_btn_def_away_from_home=0x7f080d8b;

        public static final int quick_btn_def_name=0x7f08079a;

        public static final int quick_btn_def_rest=0x7f080d8c;

        public static final int quick_btn_def_return_home=0x7f080d8d;

        public static final int quick_btn_edit_name_hint=0x7f08079b;

        public static final int quick_btn_edit_no_sel_tips=0x7f08079c;

        public static final int quick_btn_edit_title=0x7f08079d;

        public static final int quick_btn_execute_fail=0x7f08079e;

        public static final int quick_btn_execute_success=0x7f08079f;

        public static final int quick_btn_sel_dev_tips=0x7f0807a0;

        public static final int quick_btn_select_title=0x7f0807a1;

        public static final int quik_add_config_tip=0x7f0807a2;

        public static final int quik_add_suc=0x7f0807a3;

        public static final int quik_begin_config=0x7f0807a4;

        public static final int quik_cancle=0x7f0807a5;

        public static final int quik_config_begin=0x7f0807a6;

        public static final int quik_config_close_wifi_failure=0x7f0807a7;

        public static final int quik_config_community_confict_msg=0x7f0807a8;

        public static final int quik_config_comp=0x7f0807a9;

        public static final int quik_config_completed=0x7f0807aa;

        public static final int quik_config_no_voice=0x7f0807ab;

        public static final int quik_config_no_voice_cont=0x7f0807ac;

        public static final int quik_config_null_ssid=0x7f0807ad;

        public static final int quik_config_open_wifi_failure=0x7f0807ae;

        public static final int quik_config_step_tip=0x7f0807af;

        public static final int quik_config_step_tip2=0x7f0807b0;

        public static final int quik_config_suc=0x7f0807b1;

        public static final int quik_confige_fail=0x7f0807b2;

        public static final int quik_configer=0x7f0807b3;

        public static final int quik_configer_pre=0x7f0807b4;

        public static final int quik_configing=0x7f0807b5;

        public static final int quik_no_wifi=0x7f0807b6;

        public static final int quik_one=0x7f0807b7;

        public static final int quik_pwd=0x7f0807b8;

        public static final int quik_ssid=0x7f0807b9;

        public static final int quik_succes=0x7f0807ba;

        public static final int quik_two=0x7f0807bb;

        public static final int rank_list=0x7f0807bc;

        public static final int rank_share_url=0x7f0807bd;

        public static final int rank_title=0x7f0807be;

        public static final int reboot_app_now=0x7f0807bf;

        public static final int recongnise_fail=0x7f0807c0;

        public static final int recongnise_fail_reason=0x7f0807c1;

        public static final int recongnise_success=0x7f0807c2;

        public static final int record_change_camera=0x7f0807c3;

        public static final int record_set_time=0x7f0807c4;

        public static final int refreshing=0x7f0807c5;

        public static final int release_to_refresh=0x7f0807c6;

        public static final int remember_pwd=0x7f0807c7;

        public static final int remind_content=0x7f0807c8;

        public static final int remind_content1=0x7f0807c9;

        public static final int remind_content1_title=0x7f0807ca;

        public static final int remind_content2=0x7f0807cb;

        public static final int remind_content2_title=0x7f0807cc;

        public static final int remind_content3=0x7f0807cd;

        public static final int remind_content3_title=0x7f0807ce;

        public static final int remind_later=0x7f0807cf;

        public static final int remote_control=0x7f0807d0;

        public static final int remote_controller_manage=0x7f0807d1;

        public static final int remote_unlock=0x7f0807d2;

        public static final int removeItem=0x7f0807d3;

        public static final int restore_factory=0x7f0807d4;

        public static final int restore_icon=0x7f0807d5;

        public static final int retry_match=0x7f0807d6;

        public static final int rf_alarm=0x7f0807d7;

        public static final int rf_alarm_info_body=0x7f0807d8;

        public static final int rf_alarm_info_close=0x7f0807d9;

        public static final int rf_alarm_info_destroy=0x7f0807da;

        public static final int rf_alarm_info_destroy_door=0x7f0807db;

        public static final int rf_alarm_info_destroy_lock=0x7f0807dc;

        public static final int rf_alarm_info_open=0x7f0807dd;

        public static final int rf_alarm_info_power=0x7f0807de;

        public static final int rf_alarm_info_xx=0x7f0807df;

        public static final int rf_alarminfo_unknow=0x7f0807e0;

        public static final int rf_all_dev_bind=0x7f0807e1;

        public static final int rf_bind_remind=0x7f0807e2;

        public static final int rf_dhx_page_title=0x7f0807e3;

        public static final int rf_dhx_path_four=0x7f080d8e;

        public static final int rf_dhx_path_one=0x7f0807e4;

        public static final int rf_dhx_path_three=0x7f0807e5;

        public static final int rf_dhx_path_two=0x7f0807e6;

        public static final int rf_dhx_switch_all_off=0x7f0807e7;

        public static final int rf_dhx_switch_all_on=0x7f0807e8;

        public static final int rf_dhx_switch_off=0x7f0807e9;

        public static final int rf_dhx_switch_on=0x7f0807ea;

        public static final int rf_dhx_switch_slide_off=0x7f0807eb;

        public static final int rf_dhx_switch_slide_on=0x7f0807ec;

        public static final int rf_dhx_switch_whitch=0x7f0807ed;

        public static final int rf_dhx_switch_whitch_span=0x7f080de6;

        public static final int rf_door=0x7f0807ee;

        public static final int rf_door_dev=0x7f0807ef;

        public static final int rf_ds_month=0x7f0807f0;

        public static final int rf_ds_protect_fail=0x7f0807f1;

        public static final int rf_ds_protect_msg=0x7f0807f2;

        public static final int rf_ds_protect_remind=0x7f0807f3;

        public static final int rf_ds_status_close=0x7f0807f4;

        public static final int rf_ds_status_name=0x7f0807f5;

        public static final int rf_ds_status_open=0x7f0807f6;

        public static final int rf_ds_status_vib=0x7f0807f7;

        public static final int rf_ds_switch_proteced=0x7f0807f8;

        public static final int rf_ds_switch_unproteced=0x7f0807f9;

        public static final int rf_ds_year_month=0x7f0807fa;

        public static final int rf_ds_year_none=0x7f0807fb;

        public static final int rf_g1_desp=0x7f0807fc;

        public static final int rf_g1_level=0x7f080d8f;

        public static final int rf_g1_name=0x7f0807fd;

        public static final int rf_g1_unit=0x7f0807fe;

        public static final int rf_gatelock_dev=0x7f0807ff;

        public static final int rf_gateway=0x7f080800;

        public static final int rf_group_del=0x7f080801;

        public static final int rf_group_edit=0x7f080802;

        public static final int rf_group_empty=0x7f080803;

        public static final int rf_group_gw_nolight=0x7f080804;

        public static final int rf_group_login_status=0x7f080805;

        public static final int rf_group_offline=0x7f080806;

        public static final int rf_group_rename=0x7f080807;

        public static final int rf_group_tyle_unkown=0x7f080808;

        public static final int rf_gw_auto_bind=0x7f080809;

        public static final int rf_gw_auto_bind_close=0x7f08080a;

        public static final int rf_gw_auto_bind_open=0x7f08080b;

        public static final int rf_gw_bind=0x7f08080c;

        public static final int rf_gw_channel=0x7f08080d;

        public static final int rf_gw_channel_no_input=0x7f08080e;

        public static final int rf_gw_channel_support=0x7f08080f;

        public static final int rf_gw_channel_switch=0x7f080810;

        public static final int rf_gw_compat=0x7f080811;

        public static final int rf_gw_compat_def=0x7f080812;

        public static final int rf_gw_compat_level=0x7f080813;

        public static final int rf_gw_compat_switch=0x7f080814;

        public static final int rf_gw_delete_all=0x7f080815;

        public static final int rf_gw_deleteall=0x7f080816;

        public static final int rf_gw_deleteall_msg=0x7f080817;

        public static final int rf_gw_find_new_single_slave=0x7f080818;

        public static final int rf_gw_find_new_slave=0x7f080819;

        public static final int rf_gw_linkalarm=0x7f080d90;

        public static final int rf_gw_remind_upgrade=0x7f08081a;

        public static final int rf_gw_remind_upgrading=0x7f08081b;

        public static final int rf_gw_remind_upgrading_prepare=0x7f08081c;

        public static final int rf_gw_s3_dev_add=0x7f08081d;

        public static final int rf_gw_s3_new_dev=0x7f08081e;

        public static final int rf_gw_s3_wifi_config_stat_connect_err=0x7f08081f;

        public static final int rf_gw_s3_wifi_config_stat_connected=0x7f080820;

        public static final int rf_gw_s3_wifi_config_stat_connecting=0x7f080821;

        public static final int rf_gw_s3_wifi_config_stat_getting_ip=0x7f080822;

        public static final int rf_gw_s3_wifi_config_stat_no_config=0x7f080823;

        public static final int rf_gw_s3_wifi_config_stat_uplink_err=0x7f080824;

        public static final int rf_gw_s3_wifi_management=0x7f080825;

        public static final int rf_gw_s3_wifi_management_config=0x7f080826;

        public static final int rf_gw_s3_wifi_management_reconfig=0x7f080827;

        public static final int rf_gw_s4_ap_config=0x7f080828;

        public static final int rf_gw_s4_ap_config_advanced=0x7f080829;

        public static final int rf_gw_s4_ap_config_channal=0x7f08082a;

        public static final int rf_gw_s4_ap_config_encrypt=0x7f08082b;

        public static final int rf_gw_s4_ap_config_enronmental_pro=0x7f08082c;

        public static final int rf_gw_s4_ap_config_normal=0x7f08082d;

        public static final int rf_gw_s4_ap_config_throug=0x7f08082e;

        public static final int rf_gw_s4_ap_config_wifi_channal=0x7f08082f;

        public static final int rf_gw_s4_config_dhcp_address_pool=0x7f080830;

        public static final int rf_gw_s4_config_error_DNS=0x7f080831;

        public static final int rf_gw_s4_config_error_end_ip=0x7f080832;

        public static final int rf_gw_s4_config_error_getway=0x7f080833;

        public static final int rf_gw_s4_config_error_ip=0x7f080834;

        public static final int rf_gw_s4_config_error_mask=0x7f080835;

        public static final int rf_gw_s4_config_error_no_account=0x7f080836;

        public static final int rf_gw_s4_config_error_no_password=0x7f080837;

        public static final int rf_gw_s4_config_error_no_wifipsd=0x7f080838;

        public static final int rf_gw_s4_config_error_no_wifipsd_short=0x7f080839;

        public static final int rf_gw_s4_config_error_no_wifissid=0x7f08083a;

        public static final int rf_gw_s4_config_error_not_match=0x7f08083b;

        public static final int rf_gw_s4_config_error_start_ip=0x7f08083c;

        public static final int rf_gw_s4_config_inside_lease_12=0x7f08083d;

        public static final int rf_gw_s4_config_inside_lease_18=0x7f08083e;

        public static final int rf_gw_s4_config_inside_lease_24=0x7f08083f;

        public static final int rf_gw_s4_config_inside_lease_6=0x7f080840;

        public static final int rf_gw_s4_config_inside_lease_all=0x7f080841;

        public static final int rf_gw_s4_config_inside_lease_any=0x7f080842;

        public static final int rf_gw_s4_config_setting_line=0x7f080843;

        public static final int rf_gw_s4_config_setting_wireless=0x7f080844;

        public static final int rf_gw_s4_inside_end_ip=0x7f080845;

        public static final int rf_gw_s4_inside_ip_hire_time=0x7f080846;

        public static final int rf_gw_s4_inside_setting=0x7f080847;

        public static final int rf_gw_s4_inside_start_ip=0x7f080848;

        public static final int rf_gw_s4_inside_wifi_ip=0x7f080849;

        public static final int rf_gw_s4_inside_wifi_mask=0x7f08084a;

        public static final int rf_gw_s4_network_params=0x7f08084b;

        public static final int rf_gw_s4_oudside_mode_dhcp=0x7f08084c;

        public static final int rf_gw_s4_outside_broad_account=0x7f08084d;

        public static final int rf_gw_s4_outside_broad_password=0x7f08084e;

        public static final int rf_gw_s4_outside_getaway=0x7f08084f;

        public static final int rf_gw_s4_outside_ip_address=0x7f080850;

        public static final int rf_gw_s4_outside_ip_mask=0x7f080851;

        public static final int rf_gw_s4_outside_mode_ppoe=0x7f080852;

        public static final int rf_gw_s4_outside_mode_static=0x7f080853;

        public static final int rf_gw_s4_outside_peer_address=0x7f080854;

        public static final int rf_gw_s4_outside_perferred_dns=0x7f080855;

        public static final int rf_gw_s4_outside_setting=0x7f080856;

        public static final int rf_gw_s4_outside_spare_dns=0x7f080857;

        public static final int rf_gw_s4_wifi_password=0x7f080858;

        public static final int rf_gw_s4_wifi_relay=0x7f080859;

        public static final int rf_gw_s4_wifi_setting=0x7f08085a;

        public static final int rf_gw_s4_wifi_ssid=0x7f08085b;

        public static final int rf_gw_s4_wired_port=0x7f08085c;

        public static final int rf_hm_his_bottom_key=0x7f08085d;

        public static final int rf_hm_his_edit_desp=0x7f08085e;

        public static final int rf_hm_his_edit_title=0x7f08085f;

        public static final int rf_hm_his_exe_desp=0x7f080860;

        public static final int rf_hm_his_exe_title=0x7f080861;

        public static final int rf_hm_his_key=0x7f080862;

        public static final int rf_hm_his_left_key=0x7f080863;

        public static final int rf_hm_his_pick_icon=0x7f080864;

        public static final int rf_hm_his_rename_desp=0x7f080865;

        public static final int rf_hm_his_rename_title=0x7f080866;

        public static final int rf_hm_his_right_key=0x7f080867;

        public static final int rf_hm_his_top_key=0x7f080868;

        public static final int rf_hm_scenectrl_edit_desp=0x7f080869;

        public static final int rf_hm_scenectrl_edit_msg=0x7f08086a;

        public static final int rf_hm_scenectrl_edit_none_btn=0x7f08086b;

        public static final int rf_hm_scenectrl_edit_remind=0x7f08086c;

        public static final int rf_hm_scenectrl_linkage_list=0x7f08086d;

        public static final int rf_hm_scenectrl_name=0x7f08086e;

        public static final int rf_hm_scenectrl_name_input=0x7f08086f;

        public static final int rf_hm_scenectrl_name_none=0x7f080870;

        public static final int rf_hm_scenectrl_none=0x7f080871;

        public static final int rf_induct_his_short=0x7f080d91;

        public static final int rf_induct_num_desp=0x7f080d92;

        public static final int rf_induct_nums_desp=0x7f080d93;

        public static final int rf_induction_count_title=0x7f080872;

        public static final int rf_induction_count_unit=0x7f080873;

        public static final int rf_induction_dev=0x7f080874;

        public static final int rf_induction_settime=0x7f080875;

        public static final int rf_induction_settime_set=0x7f080876;

        public static final int rf_kate_dev=0x7f080877;

        public static final int rf_lhx_page_title=0x7f080d94;

        public static final int rf_light_alert_mode1=0x7f080878;

        public static final int rf_light_alert_mode2=0x7f080879;

        public static final int rf_light_alert_mode_sync=0x7f08087a;

        public static final int rf_light_all=0x7f08087b;

        public static final int rf_light_dev=0x7f08087c;

        public static final int rf_light_mode_layer=0x7f08087d;

        public static final int rf_light_mode_rgb=0x7f08087e;

        public static final int rf_light_mode_sync=0x7f08087f;

        public static final int rf_light_mode_wc=0x7f080880;

        public static final int rf_light_neuter=0x7f080881;

        public static final int rf_light_not_support_rgb=0x7f080882;

        public static final int rf_light_power_switch_delay=0x7f080d95;

        public static final int rf_light_power_switch_delay_close=0x7f080d96;

        public static final int rf_light_power_switch_delay_high=0x7f080d97;

        public static final int rf_light_power_switch_delay_low=0x7f080d98;

        public static final int rf_light_power_switch_delay_mid=0x7f080d99;

        public static final int rf_light_string_fast=0x7f080883;
  }
}
