/*
 * Fixed int identifiers kept as static fields of a class with no instance members, so callers only
 * read them through the class. Most are compile-time constants that javac copies into the classes
 * that read them, so changing one of those needs the readers recompiled. The four blank finals set
 * in the static block are read through the field instead, and reading one loads this class. No two
 * fields share a value, so the constant ones can sit side by side as case labels in one switch.
 */
package app.ids;

public abstract class ViewIds {

    /**
     * The 32 accessibility_custom_action_ values form one unbroken run from 2131296476 to
     * 2131296507, handed out in text order of the names rather than numeric order: _0 is
     * 2131296476, _1 is 2131296477, _10 is 2131296478, and _2 only comes at 2131296488, twelve
     * past _0. So a value cannot be found by adding the suffix to _0.
     */
    public static final int accessibility_custom_action_0 = 2131296476;
    public static final int accessibility_custom_action_1 = 2131296477;
    public static final int accessibility_custom_action_10 = 2131296478;
    public static final int accessibility_custom_action_11 = 2131296479;
    public static final int accessibility_custom_action_12 = 2131296480;
    public static final int accessibility_custom_action_13 = 2131296481;
    public static final int accessibility_custom_action_14 = 2131296482;
    public static final int accessibility_custom_action_15 = 2131296483;
    public static final int accessibility_custom_action_16 = 2131296484;
    public static final int accessibility_custom_action_17 = 2131296485;
    public static final int accessibility_custom_action_18 = 2131296486;
    public static final int accessibility_custom_action_19 = 2131296487;
    public static final int accessibility_custom_action_2 = 2131296488;
    public static final int accessibility_custom_action_20 = 2131296489;
    public static final int accessibility_custom_action_21 = 2131296490;
    public static final int accessibility_custom_action_22 = 2131296491;
    public static final int accessibility_custom_action_23 = 2131296492;
    public static final int accessibility_custom_action_24 = 2131296493;
    public static final int accessibility_custom_action_25 = 2131296494;
    public static final int accessibility_custom_action_26 = 2131296495;
    public static final int accessibility_custom_action_27 = 2131296496;
    public static final int accessibility_custom_action_28 = 2131296497;
    public static final int accessibility_custom_action_29 = 2131296498;
    public static final int accessibility_custom_action_3 = 2131296499;
    public static final int accessibility_custom_action_30 = 2131296500;
    public static final int accessibility_custom_action_31 = 2131296501;
    public static final int accessibility_custom_action_4 = 2131296502;
    public static final int accessibility_custom_action_5 = 2131296503;
    public static final int accessibility_custom_action_6 = 2131296504;
    public static final int accessibility_custom_action_7 = 2131296505;
    public static final int accessibility_custom_action_8 = 2131296506;
    public static final int accessibility_custom_action_9 = 2131296507;
    /**
     * Declared after the custom-action run but numbered just below it: 2131296475 is one less than
     * accessibility_custom_action_0, so the block 2131296475 to 2131296507 is used with no gaps.
     */
    public static final int accessibility_action_clickable_span = 2131296475;
    /**
     * From here to wave the names are in character-code order, where digits and capitals sort
     * before the underscore (action0 before action_bar, listMode before list_item), and the values
     * rise in that same order from 2131296521 to 2131298596. The run has gaps: action_context_bar
     * is 2131296535 and action_divider is 2131296537, with no field at 2131296536.
     */
    public static final int action0 = 2131296521;
    public static final int action_bar = 2131296527;
    public static final int action_bar_activity_content = 2131296528;
    public static final int action_bar_container = 2131296529;
    public static final int action_bar_root = 2131296530;
    public static final int action_bar_spinner = 2131296531;
    public static final int action_bar_subtitle = 2131296532;
    public static final int action_bar_title = 2131296533;
    public static final int action_container = 2131296534;
    public static final int action_context_bar = 2131296535;
    public static final int action_divider = 2131296537;
    public static final int action_image = 2131296538;
    public static final int action_menu_divider = 2131296539;
    public static final int action_menu_presenter = 2131296540;
    public static final int action_mode_bar = 2131296541;
    public static final int action_mode_bar_stub = 2131296542;
    public static final int action_mode_close_button = 2131296543;
    public static final int action_text = 2131296546;
    public static final int actions = 2131296548;
    public static final int activity_chooser_view_content = 2131296556;
    public static final int add = 2131296558;
    public static final int afterRelease = 2131296618;
    public static final int alertTitle = 2131296638;
    public static final int async = 2131296704;
    public static final int bevel = 2131296788;
    public static final int blocking = 2131296789;
    public static final int bottom = 2131296795;
    public static final int butt = 2131296812;
    public static final int buttonPanel = 2131296820;
    public static final int cancel_action = 2131296837;
    public static final int checkbox = 2131296904;
    public static final int checked = 2131296905;
    public static final int chronometer = 2131296966;
    public static final int content = 2131297021;
    public static final int contentPanel = 2131297022;
    public static final int custom = 2131297055;
    public static final int customPanel = 2131297056;
    public static final int decor_content_parent = 2131297081;
    public static final int default_activity_button = 2131297083;
    public static final int dialog_button = 2131297115;
    public static final int edit_query = 2131297187;
    public static final int end = 2131297214;
    public static final int end_padder = 2131297220;
    public static final int expand_activities_button = 2131297240;
    public static final int expanded_menu = 2131297243;
    public static final int forever = 2131297282;
    public static final int fragment_container_view_tag = 2131297290;
    public static final int group_divider = 2131297345;
    public static final int home = 2131297362;
    public static final int icon = 2131297397;
    public static final int icon_group = 2131297400;
    public static final int image = 2131297408;
    public static final int info = 2131297437;
    public static final int italic = 2131297458;
    public static final int item_touch_helper_previous_elevation = 2131297463;
    public static final int large = 2131297494;
    public static final int left = 2131297519;
    /**
     * line1 and line3 are 2131297529 and 2131297530, consecutive values with no line2 between
     * them, so the digit in the name is not an offset.
     */
    public static final int line1 = 2131297529;
    public static final int line3 = 2131297530;
    public static final int listMode = 2131297540;
    public static final int list_item = 2131297551;
    public static final int locale = 2131297682;
    public static final int ltr = 2131297691;
    public static final int match_view = 2131297754;
    public static final int media_actions = 2131297776;
    public static final int message = 2131297779;
    public static final int mini = 2131297785;
    public static final int miter = 2131297790;
    public static final int multiply = 2131297830;
    public static final int none = 2131297935;
    public static final int normal = 2131297936;
    public static final int notification_background = 2131297952;
    public static final int notification_main_column = 2131297956;
    public static final int notification_main_column_container = 2131297957;
    public static final int off = 2131297961;
    public static final int on = 2131297967;
    public static final int oval = 2131298005;
    public static final int parentPanel = 2131298018;
    public static final int progress_circular = 2131298081;
    public static final int progress_horizontal = 2131298082;
    public static final int radio = 2131298093;
    public static final int rectangle = 2131298106;
    public static final int right = 2131298158;
    public static final int right_icon = 2131298161;
    public static final int right_side = 2131298162;
    public static final int round = 2131298166;
    public static final int rtl = 2131298175;
    public static final int screen = 2131298188;
    public static final int scrollIndicatorDown = 2131298190;
    public static final int scrollIndicatorUp = 2131298191;
    public static final int scrollView = 2131298192;
    /**
     * The nine fields from search_badge to search_src_text lie between 2131298199 and 2131298208
     * with 2131298201 left out, and search_voice_btn then jumps to 2131298222.
     */
    public static final int search_badge = 2131298199;
    public static final int search_bar = 2131298200;
    public static final int search_button = 2131298202;
    public static final int search_close_btn = 2131298203;
    public static final int search_edit_frame = 2131298204;
    public static final int search_go_btn = 2131298205;
    public static final int search_mag_icon = 2131298206;
    public static final int search_plate = 2131298207;
    public static final int search_src_text = 2131298208;
    public static final int search_voice_btn = 2131298222;
    public static final int select_dialog_listview = 2131298227;
    public static final int shortcut = 2131298244;
    public static final int spacer = 2131298273;
    public static final int special_effects_controller_view_tag = 2131298278;
    public static final int split_action_bar = 2131298283;
    public static final int square = 2131298299;
    public static final int src_atop = 2131298300;
    public static final int src_in = 2131298301;
    public static final int src_over = 2131298302;
    public static final int start = 2131298304;
    public static final int status_bar_latest_event_content = 2131298322;
    public static final int submenuarrow = 2131298327;
    public static final int submit_area = 2131298331;
    public static final int tabMode = 2131298341;
    /**
     * The 13 tag_ fields take the consecutive values 2131298343 to 2131298355 in declaration
     * order.
     */
    public static final int tag_accessibility_actions = 2131298343;
    public static final int tag_accessibility_clickable_spans = 2131298344;
    public static final int tag_accessibility_heading = 2131298345;
    public static final int tag_accessibility_pane_title = 2131298346;
    public static final int tag_on_apply_window_listener = 2131298347;
    public static final int tag_on_receive_content_listener = 2131298348;
    public static final int tag_on_receive_content_mime_types = 2131298349;
    public static final int tag_screen_reader_focusable = 2131298350;
    public static final int tag_state_description = 2131298351;
    public static final int tag_transition_group = 2131298352;
    public static final int tag_unhandled_key_event_manager = 2131298353;
    public static final int tag_unhandled_key_listeners = 2131298354;
    public static final int tag_window_insets_animation_callback = 2131298355;
    public static final int text = 2131298361;
    public static final int text2 = 2131298363;
    public static final int textSpacerNoButtons = 2131298366;
    public static final int textSpacerNoTitle = 2131298367;
    public static final int time = 2131298407;
    public static final int title = 2131298415;
    public static final int titleDividerNoCustom = 2131298417;
    public static final int title_template = 2131298421;
    public static final int top = 2131298447;
    public static final int topPanel = 2131298449;
    public static final int touch = 2131298460;
    public static final int unchecked = 2131298524;
    public static final int uniform = 2131298525;
    public static final int untilRelease = 2131298527;
    public static final int up = 2131298535;
    /**
     * The four view_tree_ fields are consecutive, 2131298588 to 2131298591.
     */
    public static final int view_tree_lifecycle_owner = 2131298588;
    public static final int view_tree_on_back_pressed_dispatcher_owner = 2131298589;
    public static final int view_tree_saved_state_registry_owner = 2131298590;
    public static final int view_tree_view_model_store_owner = 2131298591;
    public static final int visible_removing_fragment_view_tag = 2131298593;
    public static final int wave = 2131298596;
    /**
     * The mixed-case position names from here on break the ascending order: Left_Middle is
     * 2131296327 while wave just above is 2131298596. Top_Left, Top_Middle and Top_Right, though
     * declared apart, hold the consecutive values 2131296462, 2131296463 and 2131296464.
     */
    public static final int Left_Middle = 2131296327;
    public static final int Top_Left = 2131296462;
    public static final int Top_Right = 2131296464;
    public static final int Center = 2131296280;
    /**
     * Bottom_Left, Bottom_Middle and Bottom_Right are 2131296273 to 2131296275, the smallest
     * values in the class, with Center at 2131296280 just above them.
     */
    public static final int Bottom_Left = 2131296273;
    public static final int Bottom_Middle = 2131296274;
    public static final int Bottom_Right = 2131296275;
    /**
     * Blank finals with no initializer: the static block must assign each exactly once or
     * compilation fails, and because they are not constant expressions they cannot be used as case
     * labels in a switch, unlike the fields with initializers.
     */
    public static final int fabArcMenu;
    public static final int layArcMenu;
    public static final int arcmenu_item_layout;
    public static final int imgPlusIcon;
    public static final int Top_Middle = 2131296463;
    public static final int Right_Middle = 2131296427;
    /**
     * wrap_content, 2131298629, is the largest value in the class and is declared last, after the
     * mixed-case group rather than in the ascending run.
     */
    public static final int wrap_content = 2131298629;

    // Assigned at class initialization, so these are not compile-time constants.
    static {
        // The assignment order here differs from the declaration order; none of these reads
        // another, so the order changes no value. Each value falls into a gap of the ascending
        // run, for example fabArcMenu 2131297260 lies between expanded_menu 2131297243 and forever
        // 2131297282.
        arcmenu_item_layout = 2131296699;
        fabArcMenu = 2131297260;
        imgPlusIcon = 2131297417;
        layArcMenu = 2131297503;
    }
}
