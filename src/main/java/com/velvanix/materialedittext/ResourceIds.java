/*
 * Holds a flat table of named int identifiers as public static final fields, which other code
 * reads by name. Most fields take their value from a literal in the declaration, so they are
 * compile-time constants. The six met_ fields are blank finals that get their values in the static
 * block instead, so they are not constant expressions. The class declares no methods, and nothing
 * in it changes a field after class initialization.
 */
package com.velvanix.materialedittext;

public final class ResourceIds {
    /**
     * Assigns the six blank final met_ fields when the class is initialized. Java allows these
     * simple assignments even though the declarations appear later in the text. Each blank final
     * must be assigned exactly once here, or the class does not compile. Because these fields are
     * not constant expressions, other classes read them from this class at run time rather than
     * having them inlined. They also cannot serve as case labels in a switch.
     */
    static
    {
        // The values assigned here run from 2131296404 to 2131296409, which fills the gap between
        // message and multiply in the literal fields. The assignment order differs from the
        // declaration order further down.
        met_edittext_wrap = 2131296405;
        met_label = 2131296409;
        met_indicator = 2131296407;
        met_indicator_text = 2131296408;
        met_icon = 2131296406;
        met_card = 2131296404;
    }

    /**
     * Literal-valued fields are compile-time constants, so code in other classes gets the number
     * copied in when it is compiled. Changing a value here therefore requires recompiling every
     * class that uses it. Across the literal fields the numbers rise strictly in declaration
     * order, which makes a clash easy to spot when adding an entry.
     */
    public static final int action_bar = 2131296295;
    public static final int action_bar_activity_content = 2131296296;
    public static final int action_bar_container = 2131296297;
    public static final int action_bar_root = 2131296298;
    public static final int action_bar_spinner = 2131296299;
    public static final int action_bar_subtitle = 2131296300;
    public static final int action_bar_title = 2131296301;
    public static final int action_container = 2131296302;
    public static final int action_context_bar = 2131296303;
    public static final int action_divider = 2131296304;
    public static final int action_image = 2131296305;
    public static final int action_menu_divider = 2131296306;
    public static final int action_menu_presenter = 2131296307;
    public static final int action_mode_bar = 2131296308;
    public static final int action_mode_bar_stub = 2131296309;
    public static final int action_mode_close_button = 2131296310;
    public static final int action_text = 2131296311;
    public static final int actions = 2131296312;
    public static final int activity_chooser_view_content = 2131296313;
    public static final int add = 2131296314;
     /**
      * The sequence skips some numbers, for example 2131296315 between add and alertTitle. No
      * field in this class holds the skipped numbers.
      */
     public static final int alertTitle = 2131296316;
    public static final int async = 2131296319;
    public static final int blocking = 2131296322;
    public static final int bottom = 2131296324;
    public static final int buttonPanel = 2131296325;
    public static final int checkbox = 2131296329;
    public static final int chronometer = 2131296331;
    public static final int content = 2131296336;
    public static final int contentPanel = 2131296337;
    public static final int correct = 2131296339;
    public static final int custom = 2131296340;
    public static final int customPanel = 2131296341;
    public static final int decor_content_parent = 2131296343;
    public static final int default_activity_button = 2131296344;
    public static final int edit_query = 2131296358;
    public static final int end = 2131296359;
    public static final int expand_activities_button = 2131296363;
    public static final int expanded_menu = 2131296364;
    public static final int forever = 2131296375;
    public static final int gone = 2131296377;
    public static final int group_divider = 2131296378;
    public static final int hidden = 2131296379;
    public static final int hideOnFocusLoss = 2131296380;
    public static final int home = 2131296381;
    public static final int icon = 2131296383;
    public static final int icon_group = 2131296385;
    public static final int image = 2131296387;
    public static final int incorrect = 2131296388;
    public static final int info = 2131296389;
    public static final int italic = 2131296390;
    public static final int left = 2131296394;
    public static final int line1 = 2131296395;
    public static final int line3 = 2131296396;
    public static final int listMode = 2131296397;
    public static final int list_item = 2131296398;
    public static final int message = 2131296403;

    /**
     * These are declared final without an initializer, and their only assignment is in the static
     * block at the top of the class. Removing or duplicating one of those assignments breaks
     * compilation.
     */
    public static final int met_edittext_wrap;
    public static final int met_label;
    public static final int met_indicator;
    public static final int met_indicator_text;
    public static final int met_icon;
    public static final int met_card;

    /**
     * The ascending literal sequence resumes here after the gap that the met_ values fill.
     */
    public static final int multiply = 2131296415;
    public static final int none = 2131296427;
    public static final int normal = 2131296428;
    public static final int notification_background = 2131296429;
    public static final int notification_main_column = 2131296430;
    public static final int notification_main_column_container = 2131296431;
    public static final int parentPanel = 2131296437;
    public static final int progress_circular = 2131296445;
    public static final int progress_horizontal = 2131296446;
    public static final int radio = 2131296447;
    public static final int revealInstant = 2131296449;
    public static final int revealOnClick = 2131296450;
    public static final int right = 2131296451;
    public static final int right_icon = 2131296452;
    public static final int right_side = 2131296453;
    public static final int screen = 2131296457;
    public static final int scrollIndicatorDown = 2131296459;
    public static final int scrollIndicatorUp = 2131296460;
    public static final int scrollView = 2131296461;
    public static final int search_badge = 2131296463;
    public static final int search_bar = 2131296464;
    public static final int search_button = 2131296465;
    public static final int search_close_btn = 2131296466;
    public static final int search_edit_frame = 2131296467;
    public static final int search_go_btn = 2131296468;
    public static final int search_mag_icon = 2131296469;
    public static final int search_plate = 2131296470;
    public static final int search_src_text = 2131296471;
    public static final int search_voice_btn = 2131296472;
    public static final int select_dialog_listview = 2131296475;
    public static final int shortcut = 2131296478;
    public static final int spacer = 2131296487;
    public static final int split_action_bar = 2131296489;
    public static final int src_atop = 2131296490;
    public static final int src_in = 2131296491;
    public static final int src_over = 2131296492;
    public static final int start = 2131296493;
    public static final int submenuarrow = 2131296495;
    public static final int submit_area = 2131296496;
    public static final int tabMode = 2131296499;
    public static final int tag_transition_group = 2131296513;
    public static final int tag_unhandled_key_event_manager = 2131296514;
    public static final int tag_unhandled_key_listeners = 2131296515;
    public static final int text = 2131296516;
    public static final int text2 = 2131296517;
    public static final int textSpacerNoButtons = 2131296518;
    public static final int textSpacerNoTitle = 2131296519;
    public static final int time = 2131296526;
    public static final int title = 2131296527;
    public static final int titleDividerNoCustom = 2131296528;
    public static final int title_template = 2131296529;
    public static final int top = 2131296530;
    public static final int topPanel = 2131296531;
    public static final int undefined = 2131296539;
    public static final int uniform = 2131296540;
    public static final int up = 2131296542;
    /**
     * This is the largest value in the table. An entry appended after it with a smaller number
     * would break the ascending order that every other literal field keeps.
     */
    public static final int wrap_content = 2131296547;

}
