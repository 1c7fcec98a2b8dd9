package app.view.ids;

import app.R;

/** Layout resource ids. */
public final class LayoutRes {

    public final static int about_screen_link_cell = R.layout.about_screen_link_cell;
    public final static int about_screen_regular_cell = R.layout.about_screen_regular_cell;
    public final static int activity_about = R.layout.activity_about;
    public final static int activity_account_management = R.layout.activity_account_management;
    public final static int activity_add_camera_scan = R.layout.activity_add_camera_scan;
    public final static int activity_add_wireless_setup_info = R.layout.activity_add_wireless_setup_info;
    public final static int activity_camera_group_detail = R.layout.activity_camera_group_detail;
    public final static int activity_camera_group_list = R.layout.activity_camera_group_list;
    public final static int activity_camera_label_details = R.layout.activity_camera_label_details;
    public final static int activity_camera_labels = R.layout.activity_camera_labels;
    public final static int activity_camera_mdarea = R.layout.activity_camera_mdarea;
    public final static int activity_camera_settings = R.layout.activity_camera_settings;
    public final static int activity_edge_analytic = R.layout.activity_edge_analytic;
    public final static int activity_edge_storage = R.layout.activity_edge_storage;
    public final static int activity_edit_user_profile = R.layout.activity_edit_user_profile;
    public final static int activity_feedback = R.layout.activity_feedback;
    public final static int activity_login = R.layout.activity_login;
    public final static int activity_main_base_drawer = R.layout.activity_main_base_drawer;
    public final static int activity_md_areas = R.layout.activity_md_areas;
    public final static int activity_nas_list_settings = R.layout.activity_nas_list_settings;
    public final static int activity_notification_setting = R.layout.activity_notification_setting;
    public final static int activity_password_reset = R.layout.activity_password_reset;
    public final static int activity_plan = R.layout.activity_plan;
    public final static int activity_qr_code_generator = R.layout.activity_qr_code_generator;
    public final static int activity_qr_code_reader2 = R.layout.activity_qr_code_reader2;
    public final static int activity_schedule_entry = R.layout.activity_schedule_entry;
    public final static int activity_schedule_profile = R.layout.activity_schedule_profile;
    public final static int activity_schedules = R.layout.activity_schedules;
    public final static int activity_screen_slide = R.layout.activity_screen_slide;
    public final static int activity_settings = R.layout.activity_settings;
    public final static int activity_upgrade_center_item = R.layout.activity_upgrade_center_item;
    public final static int camera_details_action_cell = R.layout.camera_details_action_cell;
    public final static int camera_details_button_cell = R.layout.camera_details_button_cell;
    public final static int camera_details_delete_all_cell = R.layout.camera_details_delete_all_cell;
    public final static int camera_details_delete_camera_cell = R.layout.camera_details_delete_camera_cell;
    public final static int camera_details_network_settings_cell = R.layout.camera_details_network_settings_cell;
    public final static int camera_details_password_field_cell = R.layout.camera_details_password_field_cell;
    public final static int camera_details_reconfigure_camera_cell = R.layout.camera_details_reconfigure_camera_cell;
    public final static int camera_details_section_cell = R.layout.camera_details_section_cell;
    public final static int camera_details_selector_cell = R.layout.camera_details_selector_cell;
    public final static int camera_details_slider_cell = R.layout.camera_details_slider_cell;
    public final static int camera_details_switch_cell = R.layout.camera_details_switch_cell;
    public final static int camera_details_test_connection_cell = R.layout.camera_details_test_connection_cell;
    public final static int camera_details_text_cell = R.layout.camera_details_text_cell;
    public final static int camera_details_text_field_cell = R.layout.camera_details_text_field_cell;
    public final static int camera_details_wireless_settings_cell = R.layout.camera_details_wireless_settings_cell;
    public final static int cc_password_strength = R.layout.cc_password_strength;
    public final static int cc_selector_activity = R.layout.cc_selector_activity;
    public final static int layout_basic_list_view = R.layout.layout_basic_list_view;
    public final static int layout_basic_list_view_spinner = R.layout.layout_basic_list_view_spinner;
    public final static int qr_code_reader_view = R.layout.qr_code_reader_view;
    public final static int toolbar = R.layout.toolbar;
    public final static int upgrade_center_toolbar = R.layout.upgrade_center_toolbar;
    public final static int view_media_playback = R.layout.view_media_playback;
}
