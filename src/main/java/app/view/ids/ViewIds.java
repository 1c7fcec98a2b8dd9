/*
 * Gives each view id a name as a public static final int in a final class with no methods and no
 * state to set up, so any code can read an id at any time without calling anything first. The
 * values rise from each field to the next, so no two are equal. The names follow String.compareTo
 * order, with capitals ahead of lowercase letters, except for one field noted below. Each field is
 * a compile-time constant that javac copies into every class using it, so a changed number reaches
 * those classes only when they are recompiled as well.
 */
package app.view.ids;

/** View resource ids. */
public final class ViewIds {

    /**
     * Names that begin with a capital letter come first because String.compareTo ranks every
     * uppercase letter below every lowercase one. That is why RightTop (2131427344) is followed
     * directly by aSlider (2131427347), and why no name starting with R sits near the lowercase r
     * names further down. A new capitalised field keeps values and names rising together only if
     * it is placed in this leading block.
     */
    public final static int Accelerate = 2131427329;

    /**
     * A name that is a prefix of a longer one sorts first, so Accelerate (2131427329) precedes
     * AccelerateDecelerate (2131427330). The same rule places button before button3, slider before
     * sliderValue and wrap before wrap_content later in the class.
     */
    public final static int AccelerateDecelerate = 2131427330;

    public final static int CCFieldSlider = 2131427331;

    /**
     * Neighbouring values need not differ by one: CCFieldSwitch is 2131427332, while the next
     * field, Decelerate, is 2131427334. Code must never reach one id by adding an offset to
     * another, because a step like this one would land on a number that no field here holds. Each
     * id must be read through its own name.
     */
    public final static int CCFieldSwitch = 2131427332;

    public final static int Decelerate = 2131427334;

    public final static int FeedbackForm = 2131427336;

    public final static int FeedbackLinearLayout = 2131427337;

    public final static int LeftBottom = 2131427338;

    public final static int LeftTop = 2131427339;

    public final static int Linear = 2131427340;

    /**
     * PlanList (2131427342) and planList (2131427943, declared much further down) differ only in
     * the case of their first letter. Java names are case-sensitive, so both compile, and writing
     * one where the other is meant raises no error yet hands a different id to whatever receives
     * it.
     */
    public final static int PlanList = 2131427342;

    public final static int RightBottom = 2131427343;

    public final static int RightTop = 2131427344;

    /**
     * The five fields from aSlider to aValue take the consecutive values 2131427347 to 2131427351.
     * That run is not a rule of the class, since CCFieldSwitch and Decelerate above already step
     * by two, so code should not rely on it.
     */
    public final static int aSlider = 2131427347;

    public final static int aSliderValue = 2131427348;

    public final static int aSwitch = 2131427349;

    public final static int aTitle = 2131427350;

    public final static int aValue = 2131427351;

    public final static int about = 2131427352;

    /**
     * Every field is final, so assigning to one anywhere is a compile error. Each is also public
     * and static, so any class can read it as, for example,
     * ViewIds.accessibility_action_clickable_span without creating an instance.
     */
    public final static int accessibility_action_clickable_span = 2131427353;

    /**
     * The numbered accessibility_custom_action fields follow text order, not numeric order. After
     * _0 (2131427354) and _1 (2131427355) come _10 through _19, so _10 is 2131427356 and _19 is
     * 2131427365. A loop that computes the id for action n as the value of _0 plus n would return
     * _10's id for n = 2, so a lookup by number must map each number to its named field.
     */
    public final static int accessibility_custom_action_0 = 2131427354;

    public final static int accessibility_custom_action_1 = 2131427355;

    public final static int accessibility_custom_action_10 = 2131427356;

    public final static int accessibility_custom_action_11 = 2131427357;

    public final static int accessibility_custom_action_12 = 2131427358;

    public final static int accessibility_custom_action_13 = 2131427359;

    public final static int accessibility_custom_action_14 = 2131427360;

    public final static int accessibility_custom_action_15 = 2131427361;

    public final static int accessibility_custom_action_16 = 2131427362;

    public final static int accessibility_custom_action_17 = 2131427363;

    public final static int accessibility_custom_action_18 = 2131427364;

    public final static int accessibility_custom_action_19 = 2131427365;

    /**
     * _2 takes 2131427366, one past _19, and is followed by _20 to _29 (2131427367 to 2131427376).
     * The same text ordering repeats for each leading digit, so the single-digit names are
     * scattered through this run rather than grouped at its start.
     */
    public final static int accessibility_custom_action_2 = 2131427366;

    public final static int accessibility_custom_action_20 = 2131427367;

    public final static int accessibility_custom_action_21 = 2131427368;

    public final static int accessibility_custom_action_22 = 2131427369;

    public final static int accessibility_custom_action_23 = 2131427370;

    public final static int accessibility_custom_action_24 = 2131427371;

    public final static int accessibility_custom_action_25 = 2131427372;

    public final static int accessibility_custom_action_26 = 2131427373;

    public final static int accessibility_custom_action_27 = 2131427374;

    public final static int accessibility_custom_action_28 = 2131427375;

    public final static int accessibility_custom_action_29 = 2131427376;

    /**
     * _3 (2131427377) has only _30 and _31 after it, because the numbering stops at 31. From _4
     * onward no longer name shares a suffix's prefix, so _4 to _9 run straight from 2131427380 to
     * 2131427385.
     */
    public final static int accessibility_custom_action_3 = 2131427377;

    public final static int accessibility_custom_action_30 = 2131427378;

    public final static int accessibility_custom_action_31 = 2131427379;

    public final static int accessibility_custom_action_4 = 2131427380;

    public final static int accessibility_custom_action_5 = 2131427381;

    public final static int accessibility_custom_action_6 = 2131427382;

    public final static int accessibility_custom_action_7 = 2131427383;

    public final static int accessibility_custom_action_8 = 2131427384;

    public final static int accessibility_custom_action_9 = 2131427385;

    /**
     * action0 comes before every action_ name because the digit 0 has a lower character code than
     * the underscore. In the same way addAllButton and addOnText precede add_camera_action_button,
     * since capital letters also rank below the underscore. actions, whose next character is a
     * lowercase s, comes after all of the action_ names.
     */
    public final static int action0 = 2131427386;

    /**
     * The action_ fields run from 2131427387 to 2131427427 with no step larger than one, a block
     * of 41 ids, and actions follows at 2131427428. A field added with an action_ name would have
     * to fit inside that block to keep the rising order.
     */
    public final static int action_add_camera_label = 2131427387;

    public final static int action_add_nas = 2131427388;

    public final static int action_add_notification_email = 2131427389;

    public final static int action_add_schedule = 2131427390;

    public final static int action_bar = 2131427391;

    public final static int action_bar_activity_content = 2131427392;

    public final static int action_bar_container = 2131427393;

    public final static int action_bar_root = 2131427394;

    public final static int action_bar_spinner = 2131427395;

    public final static int action_bar_subtitle = 2131427396;

    public final static int action_bar_title = 2131427397;

    public final static int action_close = 2131427398;

    public final static int action_container = 2131427399;

    public final static int action_context_bar = 2131427400;

    public final static int action_delete = 2131427401;

    public final static int action_delete_camera = 2131427402;

    public final static int action_delete_camera_label = 2131427403;

    public final static int action_delete_media = 2131427404;

    public final static int action_delete_notification_email = 2131427405;

    public final static int action_delete_schedule = 2131427406;

    public final static int action_divider = 2131427407;

    public final static int action_download_media = 2131427408;

    public final static int action_edit_camera = 2131427409;

    public final static int action_image = 2131427410;

    public final static int action_menu_divider = 2131427411;

    public final static int action_menu_presenter = 2131427412;

    public final static int action_mode_bar = 2131427413;

    public final static int action_mode_bar_stub = 2131427414;

    public final static int action_mode_close_button = 2131427415;

    public final static int action_more_options = 2131427416;

    public final static int action_save = 2131427417;

    public final static int action_save_camera_label = 2131427418;

    public final static int action_save_schedule = 2131427419;

    public final static int action_save_wireless = 2131427420;

    public final static int action_show_fisheye_perimeter = 2131427421;

    public final static int action_show_fisheye_ptz = 2131427422;

    public final static int action_show_fisheye_quad = 2131427423;

    public final static int action_show_storage_location = 2131427424;

    public final static int action_show_tutorial = 2131427425;

    public final static int action_text = 2131427426;

    public final static int action_udp_scan = 2131427427;

    public final static int actions = 2131427428;

    public final static int activity_chooser_view_content = 2131427429;

    public final static int activity_ethernet_help = 2131427430;

    public final static int activity_screen_view_pager_parent = 2131427431;

    public final static int add = 2131427432;

    public final static int addAllButton = 2131427433;

    public final static int addOnText = 2131427434;

    public final static int add_camera_action_button = 2131427435;

    public final static int add_camera_layout = 2131427436;

    public final static int adjust_height = 2131427437;

    public final static int adjust_width = 2131427438;

    public final static int alertTitle = 2131427439;

    public final static int all_day_checkbox = 2131427441;

    public final static int all_day_label = 2131427442;

    public final static int always = 2131427443;

    public final static int amPm = 2131427444;

    public final static int areasOverlay = 2131427445;

    public final static int arrow_image_view = 2131427446;

    public final static int async = 2131427447;

    public final static int auto = 2131427448;

    public final static int back_button = 2131427449;

    public final static int badgeIcon = 2131427450;

    public final static int basic_checkbox = 2131427452;

    public final static int basic_list_view = 2131427453;

    public final static int basic_list_view_text_view = 2131427454;

    public final static int basic_next = 2131427455;

    public final static int basic_text_field = 2131427456;

    public final static int beginning = 2131427457;

    public final static int blocking = 2131427458;

    public final static int borderView = 2131427459;

    public final static int bottom = 2131427460;

    public final static int bottomButton = 2131427461;

    public final static int bottomButton2 = 2131427462;

    public final static int bottomLine = 2131427463;

    public final static int bottomText = 2131427464;

    /**
     * Several separate ids share the stem button: button (2131427465), button3 (2131427466),
     * buttonContainer (2131427467) and button_container (2131427469), with buttonPanel between the
     * last two. buttonContainer and button_container differ only by case and an underscore, so a
     * slip between them compiles and selects a different id.
     */
    public final static int button = 2131427465;

    public final static int button3 = 2131427466;

    public final static int buttonContainer = 2131427467;

    public final static int buttonPanel = 2131427468;

    public final static int button_container = 2131427469;

    public final static int cameraAssignmentLayout = 2131427470;

    public final static int cameraInfo = 2131427471;

    public final static int cameraInfoTitle = 2131427472;

    public final static int cameraLimitText = 2131427473;

    public final static int cameraNameLabel = 2131427474;

    public final static int cameraNameTextField = 2131427475;

    public final static int cameraPreview = 2131427476;

    public final static int camera_assignment = 2131427477;

    public final static int camera_icon_image = 2131427478;

    public final static int camera_info_settings_change_password_button = 2131427479;

    /**
     * The flip, mirror and wdr settings each have a label, layout and switch id in that name
     * order, taking three consecutive values per setting. flip uses 2131427480 to 2131427482,
     * mirror 2131427484 to 2131427486 and wdr 2131427488 to 2131427490. The layout id is therefore
     * the middle value of each triple, not the first.
     */
    public final static int camera_info_settings_flip_label = 2131427480;

    public final static int camera_info_settings_flip_layout = 2131427481;

    public final static int camera_info_settings_flip_switch = 2131427482;

    public final static int camera_info_settings_focus_button = 2131427483;

    public final static int camera_info_settings_mirror_label = 2131427484;

    public final static int camera_info_settings_mirror_layout = 2131427485;

    public final static int camera_info_settings_mirror_switch = 2131427486;

    public final static int camera_info_settings_snapshot_image_view = 2131427487;

    public final static int camera_info_settings_wdr_label = 2131427488;

    public final static int camera_info_settings_wdr_layout = 2131427489;

    public final static int camera_info_settings_wdr_switch = 2131427490;

    /**
     * The wisestream group has layout, next, title and value ids (2131427491 to 2131427494) and no
     * switch, so it does not follow the label, layout, switch pattern of the settings just above
     * it.
     */
    public final static int camera_info_settings_wisestream_layout = 2131427491;

    public final static int camera_info_settings_wisestream_next = 2131427492;

    public final static int camera_info_settings_wisestream_title = 2131427493;

    public final static int camera_info_settings_wisestream_value = 2131427494;

    public final static int camera_label_name = 2131427495;

    public final static int camera_label_name_label = 2131427496;

    public final static int camera_label_name_layout = 2131427497;

    public final static int camera_labels_descriptor_row = 2131427498;

    public final static int camera_labels_list = 2131427499;

    public final static int camera_labels_next = 2131427500;

    public final static int camera_labels_row = 2131427501;

    public final static int camera_list_amcrest = 2131427502;

    /**
     * Most camera_list fields pair a value id with a _label id one higher, as capture_mode
     * (2131427503) and capture_mode_label (2131427504) do. The pattern breaks for port. port is
     * 2131427520, but port_aux (2131427521) and port_aux_label (2131427522) sort in between
     * because a precedes l. That leaves port_label at 2131427523, three above port.
     */
    public final static int camera_list_capture_mode = 2131427503;

    public final static int camera_list_capture_mode_label = 2131427504;

    public final static int camera_list_email_label = 2131427505;

    public final static int camera_list_email_off = 2131427506;

    public final static int camera_list_email_on = 2131427507;

    public final static int camera_list_grid = 2131427508;

    public final static int camera_list_image_appearance = 2131427509;

    public final static int camera_list_image_appearance_label = 2131427510;

    public final static int camera_list_ip = 2131427511;

    public final static int camera_list_ip_label = 2131427512;

    public final static int camera_list_md = 2131427513;

    public final static int camera_list_md_label = 2131427514;

    public final static int camera_list_name = 2131427515;

    public final static int camera_list_netcam = 2131427516;

    public final static int camera_list_next = 2131427517;

    public final static int camera_list_path = 2131427518;

    public final static int camera_list_path_label = 2131427519;

    public final static int camera_list_port = 2131427520;

    public final static int camera_list_port_aux = 2131427521;

    public final static int camera_list_port_aux_label = 2131427522;

    public final static int camera_list_port_label = 2131427523;

    public final static int camera_list_quality = 2131427524;

    public final static int camera_list_quality_label = 2131427525;

    public final static int camera_list_sensitivity = 2131427526;

    public final static int camera_list_sensitivity_label = 2131427527;

    public final static int camera_list_username = 2131427528;

    public final static int camera_list_username_label = 2131427529;

    public final static int camera_list_webcam = 2131427530;

    public final static int camera_md_graph_view = 2131427531;

    public final static int camera_mdarea_view = 2131427532;

    public final static int camera_name_text_view = 2131427533;

    public final static int camera_no_events_text_view = 2131427534;

    public final static int camera_settings_recycler_view = 2131427535;

    public final static int camera_settings_section_table = 2131427536;

    public final static int camera_settings_table = 2131427537;

    public final static int camera_view = 2131427538;

    public final static int cameras_grid_view = 2131427539;

    public final static int cameras_list = 2131427540;

    public final static int cameras_off_notice_fa_icon = 2131427541;

    public final static int cameras_off_notice_label = 2131427542;

    public final static int cameras_off_notice_layout = 2131427543;

    public final static int cancel_action = 2131427544;

    public final static int cardInner = 2131427545;

    public final static int cardOuter = 2131427546;

    public final static int cardView = 2131427547;

    public final static int ccfieldlistview_check = 2131427548;

    public final static int ccfieldlistview_text = 2131427549;

    public final static int ceiling = 2131427550;

    public final static int cellMessageBody = 2131427551;

    public final static int cellTitleLabel = 2131427552;

    public final static int center = 2131427553;

    public final static int centerCrop = 2131427554;

    public final static int chc_fail_warning_indicator = 2131427558;

    public final static int chc_fail_warning_layout = 2131427559;

    public final static int checkAllButton = 2131427560;

    public final static int checkUpgradeButton = 2131427561;

    public final static int checkbox = 2131427562;

    public final static int chevron = 2131427563;

    public final static int childLayout = 2131427564;

    public final static int chronometer = 2131427565;

    public final static int clRoot = 2131427566;

    public final static int clearButton = 2131427567;

    public final static int clip_range_instruction = 2131427569;

    public final static int closeButton = 2131427571;

    public final static int closeCameraButton = 2131427572;

    public final static int closeCellButton = 2131427573;

    public final static int cloudAiDisableLayout = 2131427574;

    public final static int cloudAiDisableText = 2131427575;

    public final static int cloudAiImage = 2131427576;

    public final static int cloudAiText = 2131427577;

    public final static int cloudLayout = 2131427578;

    public final static int cloudLine = 2131427579;

    public final static int cog = 2131427580;

    public final static int collapseActionView = 2131427581;

    public final static int commonTextView = 2131427582;

    public final static int connect_ethernet_button = 2131427583;

    public final static int connect_ethernet_imageview = 2131427584;

    public final static int connect_ethernet_text = 2131427585;

    /**
     * connection_result, its _label and its _layout take three consecutive values, 2131427586 to
     * 2131427588. The same result, label, layout pattern recurs for credentials_result,
     * events_result, http_port_forwarding_result, p2p_connection_result, path_result,
     * recording_result and rtsp_port_forwarding_result. Each of these is also three values in a
     * row, with the bare result name always the lowest.
     */
    public final static int connection_result = 2131427586;

    public final static int connection_result_label = 2131427587;

    public final static int connection_result_layout = 2131427588;

    public final static int constraintLayout = 2131427589;

    public final static int constraintLayout2 = 2131427590;

    public final static int container = 2131427591;

    public final static int content = 2131427592;

    public final static int contentPanel = 2131427593;

    public final static int contentView = 2131427594;

    public final static int controlLayout = 2131427595;

    public final static int coordinator = 2131427596;

    /**
     * credential_confirm_password_text_field sorts ahead of credential_password_text_field, so the
     * confirmation field has the lower value (2131427597 against 2131427598). Value order here
     * follows the names alone.
     */
    public final static int credential_confirm_password_text_field = 2131427597;

    public final static int credential_password_text_field = 2131427598;

    public final static int credential_username_text_field = 2131427599;

    public final static int credentials_result = 2131427600;

    public final static int credentials_result_label = 2131427601;

    public final static int credentials_result_layout = 2131427602;

    public final static int currentPlanText = 2131427603;

    public final static int currentSettings = 2131427604;

    public final static int current_time_layout = 2131427605;

    public final static int custom = 2131427606;

    public final static int customCellLayout = 2131427607;

    public final static int customPanel = 2131427608;

    public final static int customViewContainer = 2131427609;

    public final static int dark = 2131427610;

    public final static int decor_content_parent = 2131427611;

    public final static int default_activity_button = 2131427612;

    public final static int deleteAccountButton = 2131427613;

    public final static int deleteAllButton = 2131427614;

    public final static int description = 2131427615;

    public final static int design_bottom_sheet = 2131427616;

    public final static int design_menu_item_action_area = 2131427617;

    public final static int design_menu_item_action_area_stub = 2131427618;

    public final static int design_menu_item_text = 2131427619;

    public final static int design_navigation_view = 2131427620;

    public final static int dialogView = 2131427621;

    public final static int dialog_button = 2131427622;

    public final static int disableHome = 2131427625;

    public final static int disk_status_label = 2131427626;

    public final static int dismiss_all_tab = 2131427627;

    public final static int do_wifi_setup_button = 2131427628;

    public final static int dot = 2131427629;

    public final static int dotsIndicator = 2131427630;

    public final static int download_live_button = 2131427631;

    public final static int drawer_fa_text_view = 2131427632;

    public final static int drawer_icon_layout = 2131427633;

    public final static int drawer_image_view = 2131427634;

    public final static int drawer_layout = 2131427635;

    public final static int drawer_separator_view = 2131427636;

    public final static int drawer_text_view = 2131427637;

    public final static int dropdown_list = 2131427638;

    /**
     * galreRoChooser is the one field whose name breaks the text order, sitting between
     * dropdown_list and edge_storage_recording_switch. Its value, 2131427639, still lies between
     * theirs (2131427638 and 2131427640). Sorting these fields by value and sorting them by name
     * therefore give different sequences at this point.
     */
    public final static int galreRoChooser = 2131427639;

    public final static int edge_storage_recording_switch = 2131427640;

    public final static int editInstruction = 2131427641;

    public final static int editText = 2131427642;

    public final static int editTextParent = 2131427643;

    /**
     * The editTextTextPersonName fields with suffixes 4 to 8 hold 2131427644 to 2131427648, so
     * suffix and value rise together here. That holds only while each suffix is a single digit,
     * because a name ending in 10 would sort before the one ending in 4.
     */
    public final static int editTextTextPersonName4 = 2131427644;

    public final static int editTextTextPersonName5 = 2131427645;

    public final static int editTextTextPersonName6 = 2131427646;

    public final static int editTextTextPersonName7 = 2131427647;

    public final static int editTextTextPersonName8 = 2131427648;

    public final static int edit_account_next = 2131427649;

    /**
     * Here the descriptor row id is one above the row id (2131427651 against 2131427650), because
     * its name extends edit_account_row. Elsewhere, as for newsletter_opt_in and storage_buffer,
     * the descriptor_row name sorts first and has the lower value. The distance between the two
     * ids is not fixed either: camera_labels_descriptor_row and camera_labels_row are three apart.
     */
    public final static int edit_account_row = 2131427650;

    public final static int edit_account_row_descriptor_row = 2131427651;

    public final static int edit_query = 2131427652;

    public final static int edit_user_profile_confirm_email_input = 2131427653;

    public final static int edit_user_profile_confirm_email_label = 2131427654;

    public final static int edit_user_profile_confirm_password_input = 2131427655;

    public final static int edit_user_profile_confirm_password_label = 2131427656;

    public final static int edit_user_profile_descriptor_row = 2131427657;

    /**
     * In each edit_user_profile field group the _input id sorts before _label and _layout, so for
     * email the three values are 2131427658, 2131427659 and 2131427660. password adds
     * password_input_strength between _input and _label, which gives its four ids the values
     * 2131427665 to 2131427668.
     */
    public final static int edit_user_profile_email_input = 2131427658;

    public final static int edit_user_profile_email_label = 2131427659;

    public final static int edit_user_profile_email_layout = 2131427660;

    public final static int edit_user_profile_name_input = 2131427661;

    public final static int edit_user_profile_name_label = 2131427662;

    public final static int edit_user_profile_name_layout = 2131427663;

    public final static int edit_user_profile_next = 2131427664;

    public final static int edit_user_profile_password_input = 2131427665;

    public final static int edit_user_profile_password_input_strength = 2131427666;

    public final static int edit_user_profile_password_label = 2131427667;

    public final static int edit_user_profile_password_layout = 2131427668;

    public final static int edit_user_profile_row = 2131427669;

    /**
     * The timezone group has no _input id. Its four ids are label, layout, next and value_label
     * (2131427670 to 2131427673), so code that expects the input, label, layout shape of the
     * neighbouring groups will not find it here.
     */
    public final static int edit_user_profile_timezone_label = 2131427670;

    public final static int edit_user_profile_timezone_layout = 2131427671;

    public final static int edit_user_profile_timezone_next = 2131427672;

    public final static int edit_user_profile_timezone_value_label = 2131427673;

    public final static int edit_user_profile_username_input = 2131427674;

    public final static int edit_user_profile_username_label = 2131427675;

    public final static int edit_user_profile_username_layout = 2131427676;

    /**
     * The seven effective_day pairs follow the alphabetical order of the day names, not the order
     * of the week. friday gets 2131427677 and 2131427678, monday 2131427679 and 2131427680, and
     * sunday sits between saturday and thursday at 2131427683 and 2131427684. Code that walks the
     * days in week order must list the fields in that order itself rather than step through the
     * values. Within each pair the _layout id is one below the _toggle_button id.
     */
    public final static int effective_day_friday_layout = 2131427677;

    public final static int effective_day_friday_toggle_button = 2131427678;

    public final static int effective_day_monday_layout = 2131427679;

    public final static int effective_day_monday_toggle_button = 2131427680;

    public final static int effective_day_saturday_layout = 2131427681;

    public final static int effective_day_saturday_toggle_button = 2131427682;

    public final static int effective_day_sunday_layout = 2131427683;

    public final static int effective_day_sunday_toggle_button = 2131427684;

    public final static int effective_day_thursday_layout = 2131427685;

    public final static int effective_day_thursday_toggle_button = 2131427686;

    public final static int effective_day_tuesday_layout = 2131427687;

    public final static int effective_day_tuesday_toggle_button = 2131427688;

    public final static int effective_day_wednesday_layout = 2131427689;

    public final static int effective_day_wednesday_toggle_button = 2131427690;

    /**
     * effective_days_label and effective_days_label_layout come after all seven day pairs. Both
     * names share the prefix effective_day, and their next character, s, ranks above the
     * underscore that follows effective_day in the pair names.
     */
    public final static int effective_days_label = 2131427691;

    public final static int effective_days_label_layout = 2131427692;

    public final static int effective_time_period_label = 2131427693;

    public final static int encryptTypeLabel = 2131427694;

    public final static int encryptionText = 2131427695;

    public final static int end = 2131427696;

    public final static int end_padder = 2131427697;

    public final static int eventImage = 2131427700;

    public final static int eventImageScroll = 2131427701;

    public final static int eventListView = 2131427702;

    public final static int events_count_text_view = 2131427703;

    public final static int events_result = 2131427704;

    public final static int events_result_label = 2131427705;

    public final static int events_result_layout = 2131427706;

    public final static int expand_activities_button = 2131427708;

    public final static int expanded_menu = 2131427709;

    /**
     * These lowercase feedback_ ids are separate from FeedbackForm and FeedbackLinearLayout near
     * the top of the class (2131427336 and 2131427337), which sort among the capitalised names.
     * Searching for feedback ids by prefix must therefore check both spellings.
     */
    public final static int feedback_appdescription = 2131427710;

    public final static int feedback_email = 2131427711;

    public final static int feedback_feedbackinput = 2131427712;

    public final static int feedback_username = 2131427713;

    public final static int fill = 2131427714;

    public final static int filled = 2131427717;

    public final static int filterHeaderParent = 2131427718;

    public final static int filterLabel = 2131427719;

    public final static int filter_button = 2131427720;

    public final static int fitCenter = 2131427721;

    public final static int fitXY = 2131427722;

    public final static int fixed = 2131427723;

    public final static int forever = 2131427724;

    public final static int forgot_password_button = 2131427725;

    public final static int forgot_username_button = 2131427726;

    public final static int frame_container = 2131427727;

    public final static int from_date_text = 2131427728;

    public final static int from_text = 2131427729;

    public final static int fullscreen = 2131427730;

    public final static int fullscreen_content_controls = 2131427731;

    public final static int ghost_view = 2131427732;

    public final static int gif = 2131427733;

    public final static int gif_internal = 2131427734;

    public final static int give_us_a_review_landmine_button = 2131427735;

    public final static int give_us_a_review_landmine_main_layout = 2131427736;

    public final static int give_us_a_review_landmine_text_1 = 2131427737;

    public final static int give_us_a_review_landmine_text_2 = 2131427738;

    public final static int gone = 2131427739;

    public final static int ground = 2131427740;

    public final static int group = 2131427741;

    public final static int groupSelectorContainer = 2131427742;

    public final static int groupSelectorIcon = 2131427743;

    public final static int group_divider = 2131427744;

    public final static int groupicon = 2131427745;

    public final static int hardwareLayout = 2131427747;

    public final static int hardwareLine = 2131427748;

    public final static int hardwareList = 2131427749;

    public final static int headerLine = 2131427750;

    public final static int headerView = 2131427751;

    public final static int headingText = 2131427752;

    public final static int helpImage = 2131427753;

    public final static int helpLine = 2131427754;

    public final static int help_text_view = 2131427755;

    public final static int helppercentLayout = 2131427756;

    public final static int highlighted_view = 2131427757;

    public final static int hint = 2131427758;

    public final static int hintIcon = 2131427759;

    public final static int home = 2131427760;

    public final static int homeAsUp = 2131427761;

    public final static int hour = 2131427762;

    public final static int http_port_forwarding_result = 2131427763;

    public final static int http_port_forwarding_result_label = 2131427764;

    public final static int http_port_forwarding_result_layout = 2131427765;

    public final static int icon = 2131427766;

    public final static int iconImage = 2131427767;

    public final static int icon_group = 2131427768;

    public final static int icon_only = 2131427769;

    public final static int ifRoom = 2131427770;

    public final static int image = 2131427771;

    public final static int imageBG = 2131427772;

    public final static int imageButton = 2131427773;

    public final static int imageContainer = 2131427774;

    public final static int imageView = 2131427775;

    public final static int imageView2 = 2131427776;

    public final static int imageView3 = 2131427777;

    public final static int indicator = 2131427778;

    public final static int info = 2131427779;

    public final static int infoLabel = 2131427780;

    public final static int innerButtonContainer = 2131427781;

    public final static int invisible = 2131427782;

    public final static int italic = 2131427783;

    public final static int item_touch_helper_previous_elevation = 2131427784;

    public final static int labelLayout = 2131427785;

    public final static int labelName = 2131427786;

    public final static int labelSelect = 2131427787;

    public final static int labelText = 2131427788;

    public final static int label_list_next = 2131427789;

    public final static int labeled = 2131427790;

    public final static int landing_spacer = 2131427791;

    public final static int largeLabel = 2131427792;

    public final static int left = 2131427793;

    public final static int light = 2131427794;

    public final static int line = 2131427795;

    public final static int line1 = 2131427796;

    public final static int line3 = 2131427797;

    public final static int linearlayout = 2131427798;

    public final static int list = 2131427799;

    public final static int listMode = 2131427800;

    public final static int list_item = 2131427801;

    public final static int live_view_list_name = 2131427802;

    public final static int live_view_list_netcam = 2131427803;

    public final static int live_view_list_spinner = 2131427804;

    public final static int live_view_list_type = 2131427805;

    public final static int live_view_list_webcam = 2131427806;

    public final static int lockButton = 2131427807;

    /**
     * login_MFA has the lowest value of the login_ ids, 2131427808, because the capital M ranks
     * below every lowercase letter that begins the other suffixes.
     */
    public final static int login_MFA = 2131427808;

    public final static int login_form = 2131427809;

    public final static int login_layout = 2131427810;

    public final static int login_main_layout = 2131427811;

    public final static int login_password = 2131427812;

    public final static int login_username = 2131427813;

    public final static int logo_image = 2131427814;

    public final static int logo_image_layout = 2131427815;

    public final static int logo_image_small = 2131427816;

    public final static int low_bandwidth_banner = 2131427817;

    public final static int low_bandwidth_banner_text_view = 2131427818;

    public final static int low_bandwidth_close_button = 2131427819;

    public final static int low_bandwidth_more_info_button = 2131427820;

    public final static int mainLayout = 2131427821;

    public final static int manageLabelsButton = 2131427822;

    public final static int masked = 2131427823;

    public final static int mdAreaSquare = 2131427824;

    public final static int media_actions = 2131427825;

    public final static int media_control_bar_layout = 2131427826;

    public final static int media_playback_blackout_view = 2131427827;

    public final static int media_playback_image_view = 2131427828;

    public final static int media_playback_layout = 2131427829;

    public final static int media_playback_progress_indicator_layout = 2131427830;

    public final static int media_playback_snapshot_view = 2131427831;

    public final static int media_playback_view = 2131427832;

    public final static int mediacontroller_progress = 2131427833;

    public final static int message = 2131427834;

    public final static int middle = 2131427835;

    public final static int mini = 2131427836;

    public final static int minute = 2131427837;

    public final static int mtrl_child_content_container = 2131427838;

    public final static int mtrl_internal_children_alpha_tag = 2131427839;

    public final static int multiply = 2131427840;

    public final static int muteIcon = 2131427841;

    public final static int mytext = 2131427842;

    public final static int name = 2131427843;

    public final static int nasButton = 2131427844;

    public final static int nas_list = 2131427845;

    public final static int nas_test_button = 2131427846;

    public final static int navList = 2131427847;

    public final static int navigation_header_container = 2131427848;

    public final static int network_list_encryption_title_label = 2131427849;

    public final static int network_list_item_horizontal_center = 2131427850;

    public final static int never = 2131427851;

    public final static int newLiveButtonLayout = 2131427852;

    public final static int newsletter_opt_in_descriptor_row = 2131427853;

    public final static int newsletter_opt_in_row = 2131427854;

    public final static int newsletter_opt_in_switch = 2131427855;

    /**
     * nextButton (2131427856) and next_button (2131427857) are adjacent but distinct ids, and the
     * capital B ranks below the underscore, which fixes their order. Either name compiles anywhere
     * an int id is accepted, so only the exact spelling tells which one is meant.
     */
    public final static int nextButton = 2131427856;

    public final static int next_button = 2131427857;

    public final static int noCameraView = 2131427858;

    public final static int noCamerasView = 2131427859;

    public final static int noEventText = 2131427860;

    public final static int noFiltersParent = 2131427861;

    public final static int noFiltersText = 2131427862;

    public final static int noQualityLabel = 2131427863;

    /**
     * Both no_camera_ and no_cameras_ prefixes exist. no_camera_add_camera_button is 2131427864
     * and no_cameras_add_camera_label is 2131427870. Every no_camera_ name, including the
     * no_camera_labels group, ranks ahead of no_cameras_ because the underscore is below s.
     */
    public final static int no_camera_add_camera_button = 2131427864;

    public final static int no_camera_label_icon = 2131427865;

    public final static int no_camera_labels_add_camera_label_button = 2131427866;

    public final static int no_camera_labels_add_camera_label_label = 2131427867;

    public final static int no_camera_labels_added_layout = 2131427868;

    public final static int no_camera_labels_added_spacer = 2131427869;

    public final static int no_cameras_add_camera_label = 2131427870;

    public final static int no_cameras_added_layout = 2131427871;

    public final static int no_cameras_added_spacer = 2131427872;

    public final static int no_nas_list_added_layout = 2131427873;

    public final static int no_nas_list_button = 2131427874;

    public final static int no_nas_list_icon = 2131427875;

    public final static int no_nas_list_label = 2131427876;

    public final static int no_preview_available = 2131427877;

    public final static int no_schedule_icon = 2131427878;

    public final static int no_schedules_add_schedule_button = 2131427879;

    public final static int no_schedules_add_schedule_label = 2131427880;

    public final static int no_schedules_added_layout = 2131427881;

    public final static int no_schedules_added_spacer = 2131427882;

    public final static int none = 2131427883;

    public final static int normal = 2131427884;

    public final static int notification_background = 2131427885;

    public final static int notification_center_title = 2131427886;

    public final static int notification_center_title_tab_bar = 2131427887;

    public final static int notification_emails_descriptor_row = 2131427888;

    public final static int notification_emails_next = 2131427889;

    public final static int notification_emails_row = 2131427890;

    public final static int notification_main_column = 2131427891;

    public final static int notification_main_column_container = 2131427892;

    public final static int okButton = 2131427893;

    public final static int optionLayout = 2131427894;

    public final static int optionList = 2131427895;

    public final static int outline = 2131427896;

    public final static int overflow_add_camera = 2131427897;

    public final static int overflow_logout = 2131427898;

    public final static int overflow_motion_schedule = 2131427899;

    public final static int overflow_refresh = 2131427900;

    public final static int overflow_settings = 2131427901;

    public final static int p2p_connection_result = 2131427902;

    public final static int p2p_connection_result_label = 2131427903;

    public final static int p2p_connection_result_layout = 2131427904;

    public final static int packed = 2131427905;

    public final static int pageContainer = 2131427906;

    public final static int pager = 2131427907;

    public final static int parallax = 2131427908;

    public final static int parent = 2131427909;

    public final static int parentPanel = 2131427910;

    public final static int parentView = 2131427911;

    public final static int parentViewInner = 2131427912;

    public final static int parent_matrix = 2131427913;

    /**
     * password (2131427914) and password2 (2131427915) come before the password_reset_ group,
     * since the digit 2 ranks below the underscore. passwordlabel, whose next letter l ranks above
     * the underscore, comes after the whole group at 2131427931.
     */
    public final static int password = 2131427914;

    public final static int password2 = 2131427915;

    public final static int password_reset_confirm_layout = 2131427916;

    public final static int password_reset_confirm_username_input = 2131427917;

    public final static int password_reset_confirm_username_layout = 2131427918;

    public final static int password_reset_confirm_verification_code_input = 2131427919;

    public final static int password_reset_confirm_verification_code_layout = 2131427920;

    public final static int password_reset_email_input = 2131427921;

    public final static int password_reset_email_layout = 2131427922;

    public final static int password_reset_message_label = 2131427923;

    public final static int password_reset_set_confirm_password_input = 2131427924;

    public final static int password_reset_set_confirm_password_layout = 2131427925;

    public final static int password_reset_set_layout = 2131427926;

    public final static int password_reset_set_password_input = 2131427927;

    public final static int password_reset_set_password_layout = 2131427928;

    public final static int password_reset_set_password_strength = 2131427929;

    public final static int password_reset_submit_button = 2131427930;

    public final static int passwordlabel = 2131427931;

    public final static int path_result = 2131427932;

    public final static int path_result_label = 2131427933;

    public final static int path_result_layout = 2131427934;

    public final static int pause = 2131427935;

    public final static int percent = 2131427936;

    public final static int percentLayout = 2131427937;

    public final static int percentRelativeLayout = 2131427938;

    public final static int perimeter = 2131427939;

    public final static int perimeter_custom = 2131427940;

    public final static int pin = 2131427941;

    public final static int planInformationLayout = 2131427942;

    public final static int planList = 2131427943;

    public final static int planText = 2131427944;

    public final static int plan_information = 2131427945;

    public final static int position = 2131427946;

    public final static int profileName = 2131427947;

    public final static int profileScheduleLayout = 2131427948;

    public final static int profileSelect = 2131427949;

    public final static int profile_add_entry_button = 2131427950;

    public final static int profile_cameras_label = 2131427951;

    public final static int profile_cameras_next = 2131427952;

    public final static int profile_cameras_selected_label = 2131427953;

    public final static int profile_delete_entry_button = 2131427954;

    public final static int profile_entries_label = 2131427955;

    public final static int profile_list = 2131427956;

    public final static int profile_list_next = 2131427957;

    public final static int profile_name = 2131427958;

    public final static int profile_name_label = 2131427959;

    public final static int progressView = 2131427960;

    public final static int progress_circular = 2131427961;

    public final static int progress_horizontal = 2131427962;

    public final static int ptz = 2131427963;

    /**
     * The ptz_button_ fields follow the text order bottom, in, layout, left, out, right, top,
     * zoom_parent (2131427964 to 2131427971). As a result, the four direction buttons are in no
     * compass order, and in and out are separated by layout and left. Code that pairs a direction
     * with its button must name each field. The ptz_indicator_ ids below keep the same bottom,
     * left, right, top order.
     */
    public final static int ptz_button_bottom = 2131427964;

    public final static int ptz_button_in = 2131427965;

    public final static int ptz_button_layout = 2131427966;

    public final static int ptz_button_left = 2131427967;

    public final static int ptz_button_out = 2131427968;

    public final static int ptz_button_right = 2131427969;

    public final static int ptz_button_top = 2131427970;

    public final static int ptz_button_zoom_parent = 2131427971;

    public final static int ptz_go_to_home_button = 2131427972;

    public final static int ptz_indicator_bottom = 2131427973;

    public final static int ptz_indicator_left = 2131427974;

    public final static int ptz_indicator_right = 2131427975;

    public final static int ptz_indicator_top = 2131427976;

    public final static int ptz_set_home_button = 2131427977;

    public final static int pulse_layout = 2131427978;

    public final static int qrCodeImage = 2131427979;

    public final static int qrView = 2131427980;

    public final static int quad = 2131427981;

    /**
     * qualityImage and qualityImageView, and qualityText and qualityTextView, are four distinct
     * ids (2131427982 to 2131427985). Each shorter name is a separate id, not an alias of the
     * longer one that starts with it.
     */
    public final static int qualityImage = 2131427982;

    public final static int qualityImageView = 2131427983;

    public final static int qualityText = 2131427984;

    public final static int qualityTextView = 2131427985;

    public final static int radio = 2131427986;

    public final static int recordingCameraName = 2131427987;

    public final static int recordingDate = 2131427988;

    public final static int recordingLength = 2131427989;

    public final static int recordingSelect = 2131427990;

    public final static int recording_list_spinner = 2131427991;

    public final static int recording_result = 2131427992;

    public final static int recording_result_label = 2131427993;

    public final static int recording_result_layout = 2131427994;

    /**
     * recyclerView (2131427995) and recyclerview (2131427996) differ only in the case of one
     * letter, and the capital V sorts first. Because the fields are compile-time constants with
     * distinct values, both can appear as separate case labels in a single switch; two fields
     * sharing one value would make such a switch fail to compile.
     */
    public final static int recyclerView = 2131427995;

    public final static int recyclerview = 2131427996;

    public final static int redundant_disk_status_progress_bar = 2131427997;

    public final static int redundant_disk_usage_label = 2131427998;

    public final static int redundant_storage_label = 2131427999;

    public final static int register_button = 2131428000;

    public final static int right = 2131428001;

    public final static int right_button = 2131428002;

    public final static int right_button_2 = 2131428003;

    public final static int right_icon = 2131428004;

    public final static int right_side = 2131428005;

    public final static int rootLayout = 2131428006;

    /**
     * The row_camera_settings ids are grouped by field kind: action, ftp_text_field, list_field,
     * password_field, section, slider_field, switch_field and text_field. Each kind's ids are
     * consecutive, spanning 2131428007 to 2131428022 overall. list_field and switch_field each
     * have three ids, while action and slider_field have only a label.
     */
    public final static int row_camera_settings_action_label = 2131428007;

    public final static int row_camera_settings_ftp_text_field_field = 2131428008;

    public final static int row_camera_settings_ftp_text_field_label = 2131428009;

    public final static int row_camera_settings_list_field_label = 2131428010;

    public final static int row_camera_settings_list_field_next = 2131428011;

    public final static int row_camera_settings_list_field_selection_label = 2131428012;

    public final static int row_camera_settings_password_field_field = 2131428013;

    public final static int row_camera_settings_password_field_label = 2131428014;

    public final static int row_camera_settings_section_label = 2131428015;

    public final static int row_camera_settings_section_next = 2131428016;

    public final static int row_camera_settings_slider_field_label = 2131428017;

    public final static int row_camera_settings_switch_field_label = 2131428018;

    public final static int row_camera_settings_switch_field_slider = 2131428019;

    public final static int row_camera_settings_switch_field_switch = 2131428020;

    public final static int row_camera_settings_text_field_field = 2131428021;

    public final static int row_camera_settings_text_field_label = 2131428022;

    public final static int rtsp_port_forwarding_result = 2131428023;

    public final static int rtsp_port_forwarding_result_label = 2131428024;

    public final static int rtsp_port_forwarding_result_layout = 2131428025;

    public final static int save_image_matrix = 2131428026;

    public final static int save_non_transition_alpha = 2131428027;

    public final static int save_scale_type = 2131428028;

    public final static int scanButton = 2131428029;

    public final static int scheduleDays = 2131428030;

    public final static int scheduleSelect = 2131428031;

    public final static int scheduleTime = 2131428032;

    public final static int schedule_cameras_layout = 2131428033;

    public final static int schedule_list = 2131428034;

    public final static int schedule_list_next = 2131428035;

    public final static int schedule_name_layout = 2131428036;

    public final static int screen = 2131428037;

    public final static int scrollIndicatorDown = 2131428039;

    public final static int scrollIndicatorUp = 2131428040;

    public final static int scrollView = 2131428041;

    public final static int scrollable = 2131428042;

    /**
     * sd_card_format_button and sd_card_unmount_button (2131428043 and 2131428044) precede
     * sdcardButton (2131428045), because the underscore ranks below c. The sdk_camera_ group
     * follows sdcardButton, since c ranks below k.
     */
    public final static int sd_card_format_button = 2131428043;

    public final static int sd_card_unmount_button = 2131428044;

    public final static int sdcardButton = 2131428045;

    public final static int sdk_camera_image_layout = 2131428046;

    public final static int sdk_camera_info_icon = 2131428047;

    public final static int sdk_camera_info_info_view = 2131428048;

    public final static int sdk_camera_info_settings_button = 2131428049;

    public final static int sdk_camera_snapshot_image_view = 2131428050;

    public final static int sdk_camera_spinner = 2131428051;

    /**
     * searchGroup and searchView precede the search_ ids, and searchbar (2131428067) follows all
     * of them. That puts searchbar twelve values past search_bar (2131428055), even though the two
     * names differ by a single underscore.
     */
    public final static int searchGroup = 2131428052;

    public final static int searchView = 2131428053;

    public final static int search_badge = 2131428054;

    public final static int search_bar = 2131428055;

    public final static int search_button = 2131428056;

    public final static int search_close_btn = 2131428057;

    public final static int search_edit_frame = 2131428058;

    public final static int search_edit_text = 2131428059;

    public final static int search_go_btn = 2131428060;

    public final static int search_list_view = 2131428061;

    public final static int search_mag_icon = 2131428062;

    public final static int search_plate = 2131428063;

    public final static int search_select_list = 2131428064;

    public final static int search_src_text = 2131428065;

    public final static int search_voice_btn = 2131428066;

    public final static int searchbar = 2131428067;

    public final static int seconds = 2131428068;

    public final static int section_header_text = 2131428069;

    public final static int seeArticleButton = 2131428070;

    public final static int selectButton = 2131428071;

    public final static int select_dialog_listview = 2131428072;

    public final static int selected = 2131428073;

    public final static int selecttogglebutton = 2131428074;

    public final static int send_button = 2131428075;

    public final static int seperator = 2131428076;

    public final static int shortcut = 2131428077;

    public final static int showCustom = 2131428078;

    public final static int showHome = 2131428079;

    public final static int showTitle = 2131428080;

    public final static int sign_in_button = 2131428081;

    public final static int sign_up_button = 2131428082;

    public final static int skip_tutorial_button = 2131428083;

    public final static int skip_wifi_setup_button = 2131428084;

    public final static int slider = 2131428085;

    public final static int sliderValue = 2131428086;

    public final static int smallLabel = 2131428087;

    public final static int snackbar_action = 2131428088;

    public final static int snackbar_text = 2131428089;

    public final static int snapshot = 2131428092;

    public final static int spacer = 2131428093;

    public final static int spinnerLayout = 2131428094;

    public final static int split_action_bar = 2131428095;

    public final static int spread = 2131428096;

    public final static int spread_inside = 2131428097;

    public final static int spring_dot = 2131428098;

    public final static int square = 2131428099;

    public final static int src_atop = 2131428100;

    public final static int src_in = 2131428101;

    public final static int src_over = 2131428102;

    /**
     * ssidLabel (2131428103) and ssidlabel (2131428105) are distinct ids that differ only by case,
     * with ssidText between them. T ranks above L but below every lowercase letter, which places
     * ssidText in the middle.
     */
    public final static int ssidLabel = 2131428103;

    public final static int ssidText = 2131428104;

    public final static int ssidlabel = 2131428105;

    public final static int standard = 2131428106;

    public final static int start = 2131428107;

    public final static int start_to_end_label = 2131428108;

    public final static int status_bar_latest_event_content = 2131428109;

    public final static int sticky = 2131428110;

    public final static int stickyParent = 2131428111;

    public final static int stickyParentLine = 2131428112;

    public final static int storage_buffer_descriptor_row = 2131428113;

    public final static int storage_buffer_row = 2131428114;

    public final static int storage_buffer_switch = 2131428115;

    public final static int storage_settings_table = 2131428116;

    public final static int stretch = 2131428117;

    public final static int string_selector_check = 2131428118;

    public final static int string_selector_text_view = 2131428119;

    public final static int subTitle = 2131428120;

    public final static int submenuarrow = 2131428121;

    public final static int submit_area = 2131428122;

    public final static int support_person_view = 2131428123;

    public final static int swipe = 2131428124;

    public final static int swipe_refresh_layout = 2131428125;

    public final static int tabContainer = 2131428126;

    public final static int tabMode = 2131428127;

    public final static int tag_accessibility_actions = 2131428128;

    public final static int tag_accessibility_clickable_spans = 2131428129;

    public final static int tag_accessibility_heading = 2131428130;

    public final static int tag_accessibility_pane_title = 2131428131;

    public final static int tag_screen_reader_focusable = 2131428132;

    public final static int tag_transition_group = 2131428133;

    public final static int tag_unhandled_key_event_manager = 2131428134;

    public final static int tag_unhandled_key_listeners = 2131428135;

    public final static int test_result_extra_message = 2131428136;

    public final static int text = 2131428137;

    public final static int text1 = 2131428138;

    public final static int text2 = 2131428139;

    public final static int textCurrentPlan = 2131428140;

    public final static int textDate = 2131428141;

    public final static int textField = 2131428142;

    public final static int textSpacerNoButtons = 2131428143;

    public final static int textSpacerNoTitle = 2131428144;

    public final static int textView = 2131428146;

    public final static int text_input_password_toggle = 2131428147;

    public final static int textinput_counter = 2131428148;

    public final static int textinput_error = 2131428149;

    public final static int textinput_helper_text = 2131428150;

    public final static int textparent = 2131428151;

    public final static int time = 2131428152;

    public final static int timePicker = 2131428153;

    public final static int timeTextView = 2131428154;

    public final static int time_current = 2131428155;

    /**
     * Every time_end_at id comes before the matching time_start_at id because e ranks below s. The
     * end hour spinner is 2131428158 and the start hour spinner is 2131428162, four higher, since
     * each side has four ids in the order ampm_switch, colon_label, hour_spinner, minute_spinner.
     */
    public final static int time_end_at_ampm_switch = 2131428156;

    public final static int time_end_at_colon_label = 2131428157;

    public final static int time_end_at_hour_spinner = 2131428158;

    public final static int time_end_at_minute_spinner = 2131428159;

    public final static int time_start_at_ampm_switch = 2131428160;

    public final static int time_start_at_colon_label = 2131428161;

    public final static int time_start_at_hour_spinner = 2131428162;

    public final static int time_start_at_minute_spinner = 2131428163;

    /**
     * The timeline ids fall into two runs. timelineSeekContainer, timelineText and timelineToggle
     * (2131428164 to 2131428166) sort first because capitals rank below the underscore. The
     * timeline_ ids follow from 2131428167 to 2131428184.
     */
    public final static int timelineSeekContainer = 2131428164;

    public final static int timelineText = 2131428165;

    public final static int timelineToggle = 2131428166;

    public final static int timeline_bottom_layout = 2131428167;

    public final static int timeline_calendar_view = 2131428168;

    public final static int timeline_current_date_text_view = 2131428169;

    public final static int timeline_current_time_layout = 2131428170;

    public final static int timeline_current_time_text_view = 2131428171;

    public final static int timeline_live_button = 2131428172;

    public final static int timeline_loading_overlay_layout = 2131428173;

    public final static int timeline_loading_overlay_spinner = 2131428174;

    public final static int timeline_loading_overlay_view = 2131428175;

    public final static int timeline_next_button = 2131428176;

    public final static int timeline_open_date_selector_button = 2131428177;

    public final static int timeline_play_button = 2131428178;

    public final static int timeline_playback_controls_layout = 2131428179;

    public final static int timeline_previous_button = 2131428180;

    public final static int timeline_time_picker = 2131428181;

    public final static int timeline_top_layout = 2131428182;

    public final static int timeline_two_way_audio = 2131428183;

    public final static int timeline_view = 2131428184;

    /**
     * title (2131428185) is followed by titleDividerNoCustom and titleText, and then by
     * title_template at 2131428188, three above title. The capital letters in the two middle names
     * rank below the underscore, which puts them first.
     */
    public final static int title = 2131428185;

    public final static int titleDividerNoCustom = 2131428186;

    public final static int titleText = 2131428187;

    public final static int title_template = 2131428188;

    public final static int to_date_text = 2131428189;

    public final static int to_text = 2131428190;

    public final static int toggle = 2131428191;

    public final static int top = 2131428192;

    public final static int topHeader = 2131428193;

    public final static int topHeadingList = 2131428194;

    public final static int topPanel = 2131428195;

    public final static int touch_outside = 2131428196;

    public final static int transition_current_scene = 2131428197;

    public final static int transition_layout_save = 2131428198;

    public final static int transition_position = 2131428199;

    public final static int transition_scene_layoutid_cache = 2131428200;

    public final static int transition_transform = 2131428201;

    public final static int transparentLayout = 2131428202;

    public final static int transparentView = 2131428203;

    public final static int transparent_background_layout = 2131428204;

    public final static int trash = 2131428205;

    public final static int udp_scan_add_cameras_button = 2131428206;

    public final static int udp_scan_done_button = 2131428207;

    public final static int udp_scan_list_view = 2131428208;

    public final static int udp_scan_no_cameras_view = 2131428209;

    public final static int udp_scan_spacer = 2131428210;

    public final static int underline = 2131428211;

    public final static int uniform = 2131428212;

    public final static int unlabeled = 2131428213;

    public final static int up = 2131428214;

    public final static int useLogo = 2131428215;

    /**
     * user_registration_email and user_registration_email2 are 2131428216 and 2131428217. The
     * password ids sit further on: password is 2131428220, password2 is 2131428221 and
     * password_strength is 2131428222, with form and name between email2 and password.
     */
    public final static int user_registration_email = 2131428216;

    public final static int user_registration_email2 = 2131428217;

    public final static int user_registration_form = 2131428218;

    public final static int user_registration_name = 2131428219;

    public final static int user_registration_password = 2131428220;

    public final static int user_registration_password2 = 2131428221;

    public final static int user_registration_password_strength = 2131428222;

    public final static int user_registration_username = 2131428223;

    public final static int username_recovery_input = 2131428224;

    public final static int username_recovery_message_label = 2131428225;

    public final static int username_recovery_submit_button = 2131428226;

    public final static int value = 2131428227;

    public final static int view = 2131428228;

    public final static int viewPager = 2131428229;

    public final static int view_offset_helper = 2131428230;

    public final static int view_slide_up = 2131428231;

    public final static int view_slide_up_layout = 2131428232;

    public final static int view_slide_up_table = 2131428233;

    public final static int visible = 2131428234;

    public final static int wall = 2131428235;

    public final static int wide = 2131428236;

    public final static int wifi_capable_setup_note = 2131428237;

    /**
     * wirelessList, wirelessListHeader and wirelessListParent (2131428238 to 2131428240) come
     * before wireless_network_list (2131428241) because capital letters rank below the underscore.
     * As a result, wirelessList and wireless_network_list, two ids with similar names, are three
     * values apart.
     */
    public final static int wirelessList = 2131428238;

    public final static int wirelessListHeader = 2131428239;

    public final static int wirelessListParent = 2131428240;

    public final static int wireless_network_list = 2131428241;

    public final static int wireless_network_list_label = 2131428242;

    public final static int wireless_network_list_no_scan = 2131428243;

    public final static int wireless_network_scan_button = 2131428244;

    public final static int wireless_settings_encrypt_type_label = 2131428245;

    public final static int wireless_settings_encrypt_type_layout = 2131428246;

    public final static int wireless_settings_encrypt_type_next = 2131428247;

    public final static int wireless_settings_encrypt_type_selected_label = 2131428248;

    /**
     * ssid_password sorts after ssid_layout. The ssid ids proper (2131428249 to 2131428251) are
     * therefore followed by the three ssid_password ids (2131428252 to 2131428254), not
     * interleaved with them.
     */
    public final static int wireless_settings_ssid = 2131428249;

    public final static int wireless_settings_ssid_label = 2131428250;

    public final static int wireless_settings_ssid_layout = 2131428251;

    public final static int wireless_settings_ssid_password = 2131428252;

    public final static int wireless_settings_ssid_password_label = 2131428253;

    public final static int wireless_settings_ssid_password_layout = 2131428254;

    public final static int withText = 2131428255;

    public final static int worm_dot = 2131428256;

    public final static int wrap = 2131428257;

    public final static int wrap_content = 2131428258;

    /**
     * The zxing_ ids form the last block, 2131428259 to 2131428271. Every value in the class lies
     * between 2131427329 and 2131428271, so all are positive and below Integer.MAX_VALUE
     * (2147483647), and each fits the declared int type without overflow.
     */
    public final static int zxing_back_button = 2131428259;

    public final static int zxing_barcode_scanner = 2131428260;

    public final static int zxing_barcode_surface = 2131428261;

    public final static int zxing_camera_closed = 2131428262;

    public final static int zxing_camera_error = 2131428263;

    public final static int zxing_decode = 2131428264;

    public final static int zxing_decode_failed = 2131428265;

    public final static int zxing_decode_succeeded = 2131428266;

    public final static int zxing_possible_result_points = 2131428267;

    public final static int zxing_preview_failed = 2131428268;

    public final static int zxing_prewiew_size_ready = 2131428269;

    public final static int zxing_status_view = 2131428270;

    /**
     * zxing_viewfinder_view has the largest value, 2131428271. A new field whose name sorts after
     * it needs a value above that number to keep the values rising in declaration order.
     */
    public final static int zxing_viewfinder_view = 2131428271;
}
