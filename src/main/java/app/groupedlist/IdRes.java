/*
 * Gives view names fixed int identifiers. TitleDetailRow passes two of them to findViewById to
 * find the title label and the content area in its inflated layout. Most fields are compile-time
 * constants inlined into the classes that read them. The five grouped_list_* fields are filled by
 * the static initializer and read from this class at runtime. Values rise in declaration order
 * with gaps, and no two fields share one.
 */
package app.groupedlist;

/**
 * Only static members, so the class acts as a name-to-number table and holds no per-instance
 * state.
 */
public final class IdRes {
    /**
     * Each initializer here is a constant expression, so every class that reads one compiles in
     * the number. After changing a value, recompile those classes or they keep the old id.
     */
    public static final int action_bar = 2131230773;
    public static final int action_bar_activity_content = 2131230774;
    public static final int action_bar_container = 2131230775;
    public static final int action_bar_root = 2131230776;
    public static final int action_bar_spinner = 2131230777;
    public static final int action_bar_subtitle = 2131230778;
    public static final int action_bar_title = 2131230779;
    /**
     * Values jump here, from 2131230779 on the line above to 2131230785, so ids cannot be derived
     * by counting from a neighbour.
     */
    public static final int action_container = 2131230785;
    public static final int action_context_bar = 2131230786;
    public static final int action_divider = 2131230791;
    public static final int action_image = 2131230796;
    public static final int action_menu_divider = 2131230798;
    public static final int action_menu_presenter = 2131230799;
    public static final int action_mode_bar = 2131230800;
    public static final int action_mode_bar_stub = 2131230801;
    public static final int action_mode_close_button = 2131230802;
    public static final int action_text = 2131230808;
    public static final int actions = 2131230810;
    public static final int activity_chooser_view_content = 2131230811;
    public static final int add = 2131230812;
    public static final int alertTitle = 2131230821;
    public static final int async = 2131230826;
    public static final int auto = 2131230827;
    public static final int blocking = 2131230830;
    public static final int bottom = 2131230831;
    public static final int buttonPanel = 2131230834;
    public static final int center = 2131230840;
    public static final int checkbox = 2131230846;
    public static final int chronometer = 2131230848;
    public static final int container = 2131230861;
    public static final int content = 2131230862;
    public static final int contentPanel = 2131230863;
    public static final int coordinator = 2131230864;
    public static final int custom = 2131230885;
    public static final int customPanel = 2131230886;
    public static final int decor_content_parent = 2131230889;
    public static final int default_activity_button = 2131230890;
    public static final int design_bottom_sheet = 2131230891;
    public static final int design_menu_item_action_area = 2131230892;
    public static final int design_menu_item_action_area_stub = 2131230893;
    public static final int design_menu_item_text = 2131230894;
    public static final int design_navigation_view = 2131230895;
    public static final int edit_query = 2131230909;
    public static final int end = 2131230911;
    public static final int expand_activities_button = 2131230925;
    public static final int expanded_menu = 2131230926;
    public static final int fill = 2131230933;
    public static final int filled = 2131230936;
    public static final int fixed = 2131230940;
    public static final int forever = 2131230947;
    public static final int ghost_view = 2131230948;
    public static final int gone = 2131230949;
    /**
     * group_divider at 2131230951 and home at 2131230967 bracket the values the static block gives
     * the grouped_list_* fields, 2131230957 to 2131230961, so the class stays in ascending order.
     */
    public static final int group_divider = 2131230951;
    /**
     * Blank final: with no initializer it is not a constant variable. It is neither inlined into
     * readers nor usable as a switch case label, and the first read triggers this class's static
     * initializer.
     */
    public static final int grouped_list_button;
    public static final int grouped_list_content_row_root;
    public static final int grouped_list_recycler_view;
    /**
     * TitleDetailRow.createContent looks this id up and casts the result to ViewGroup, then hands
     * it to fillContent. The view bearing this id in that layout must therefore be a ViewGroup, or
     * the cast fails at runtime.
     */
    public static final int grouped_list_row_content;
    /**
     * TitleDetailRow.createContent looks this id up and casts the result to TextView, and bind
     * later sets its text from getTitle.
     */
    public static final int grouped_list_row_label;
    public static final int home = 2131230967;
    public static final int icon = 2131230970;
    public static final int icon_group = 2131230971;
    public static final int image = 2131230974;
    public static final int info = 2131230975;
    public static final int invisible = 2131230976;
    public static final int italic = 2131230979;
    public static final int item_touch_helper_previous_elevation = 2131230980;
    public static final int labeled = 2131230983;
    public static final int largeLabel = 2131230984;
    public static final int left = 2131230985;
    public static final int line1 = 2131230987;
    public static final int line3 = 2131230988;
    public static final int listMode = 2131230989;
    public static final int list_item = 2131230990;
    public static final int masked = 2131230991;
    public static final int message = 2131230995;
    public static final int mini = 2131230997;
    public static final int mtrl_child_content_container = 2131230998;
    public static final int mtrl_internal_children_alpha_tag = 2131230999;
    public static final int multiply = 2131231000;
    public static final int navigation_header_container = 2131231001;
    public static final int none = 2131231009;
    public static final int normal = 2131231010;
    public static final int notification_background = 2131231011;
    public static final int notification_main_column = 2131231012;
    public static final int notification_main_column_container = 2131231013;
    public static final int outline = 2131231020;
    public static final int packed = 2131231022;
    public static final int parallax = 2131231024;
    public static final int parent = 2131231025;
    public static final int parentPanel = 2131231026;
    public static final int parent_matrix = 2131231027;
    public static final int percent = 2131231037;
    public static final int pin = 2131231045;
    public static final int progress_circular = 2131231065;
    public static final int progress_horizontal = 2131231066;
    public static final int radio = 2131231067;
    public static final int right = 2131231069;
    public static final int right_icon = 2131231070;
    public static final int right_side = 2131231071;
    public static final int save_image_matrix = 2131231089;
    public static final int save_non_transition_alpha = 2131231090;
    public static final int save_scale_type = 2131231091;
    public static final int screen = 2131231092;
    public static final int scrollIndicatorDown = 2131231094;
    public static final int scrollIndicatorUp = 2131231095;
    public static final int scrollView = 2131231096;
    public static final int scrollable = 2131231097;
    public static final int search_badge = 2131231098;
    public static final int search_bar = 2131231099;
    public static final int search_button = 2131231100;
    public static final int search_close_btn = 2131231101;
    public static final int search_edit_frame = 2131231102;
    public static final int search_go_btn = 2131231103;
    public static final int search_mag_icon = 2131231104;
    public static final int search_plate = 2131231105;
    public static final int search_src_text = 2131231106;
    public static final int search_voice_btn = 2131231107;
    public static final int select_dialog_listview = 2131231108;
    public static final int selected = 2131231109;
    public static final int shortcut = 2131231110;
    public static final int smallLabel = 2131231114;
    public static final int snackbar_action = 2131231115;
    public static final int snackbar_text = 2131231116;
    public static final int spacer = 2131231119;
    public static final int split_action_bar = 2131231120;
    public static final int spread = 2131231121;
    public static final int spread_inside = 2131231122;
    public static final int src_atop = 2131231123;
    public static final int src_in = 2131231124;
    public static final int src_over = 2131231125;
    public static final int start = 2131231127;
    public static final int stretch = 2131231129;
    public static final int submenuarrow = 2131231130;
    public static final int submit_area = 2131231131;
    public static final int tabMode = 2131231152;
    public static final int tag_transition_group = 2131231165;
    public static final int tag_unhandled_key_event_manager = 2131231166;
    public static final int tag_unhandled_key_listeners = 2131231167;
    /**
     * Lowercase text and text2 sit apart from textSpacerNoButtons only by name; their values
     * 2131231168 and 2131231169 are consecutive but unrelated in meaning as far as this class
     * shows.
     */
    public static final int text = 2131231168;
    public static final int text2 = 2131231169;
    public static final int textSpacerNoButtons = 2131231170;
    public static final int textSpacerNoTitle = 2131231171;
    public static final int text_input_password_toggle = 2131231173;
    public static final int textinput_counter = 2131231175;
    public static final int textinput_error = 2131231176;
    public static final int textinput_helper_text = 2131231177;
    public static final int time = 2131231178;
    public static final int title = 2131231179;
    public static final int titleDividerNoCustom = 2131231180;
    public static final int title_template = 2131231181;
    public static final int top = 2131231182;
    public static final int topPanel = 2131231183;
    public static final int touch_outside = 2131231184;
    public static final int transition_current_scene = 2131231185;
    public static final int transition_layout_save = 2131231186;
    public static final int transition_position = 2131231187;
    public static final int transition_scene_layoutid_cache = 2131231188;
    public static final int transition_transform = 2131231189;
    public static final int uniform = 2131231191;
    public static final int unlabeled = 2131231192;
    public static final int up = 2131231193;
    public static final int view_offset_helper = 2131231195;
    public static final int visible = 2131231197;
    public static final int wrap = 2131231205;
    public static final int wrap_content = 2131231206;

    static {
        // Sets each of the five blank finals exactly once, as Java requires. Dropping a line here,
        // or assigning a field twice, is a compile error.
        grouped_list_button = 2131230957;
        grouped_list_content_row_root = 2131230958;
        grouped_list_recycler_view = 2131230959;
        grouped_list_row_content = 2131230960;
        grouped_list_row_label = 2131230961;
    }
}
