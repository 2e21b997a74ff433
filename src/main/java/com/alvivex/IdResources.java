/*
 * Holds a flat table of named int identifiers, one public static final field per name, and does no
 * work beyond storing them. Most fields are compile-time constants that javac copies into every
 * class that reads them. Five are blank finals set in the static initializer, so reading any of
 * those first initializes this class. The values rise strictly in the same order as the names,
 * from 2131296269 to 2131297307, a range that does not overlap the values in StringResources.
 */
package com.alvivex;

/**
 * Declared final so it cannot be subclassed, and every member is static, so callers read the
 * fields through the class name rather than through an instance.
 */
public final class IdResources {
	/**
	 * The public constructor creates an object with no state of its own, and no field depends on
	 * an instance existing.
	 */
	public IdResources() {}
	
	/**
	 * Changing a constant value here does not reach callers that are already compiled, because the
	 * number was inlined into them, so they must be rebuilt too.
	 */
	public static final int action_bar = 2131296269;
	public static final int action_bar_activity_content = 2131296270;
	public static final int action_bar_container = 2131296271;
	public static final int action_bar_root = 2131296272;
	public static final int action_bar_spinner = 2131296273;
	public static final int action_bar_subtitle = 2131296274;
	public static final int action_bar_title = 2131296275;
	public static final int action_container = 2131296276;
	public static final int action_context_bar = 2131296277;
	public static final int action_divider = 2131296278;
	/**
	 * The sequence has gaps: action_divider is 2131296278 and action_image is 2131296282, so an
	 * identifier cannot be derived from its position in this list.
	 */
	public static final int action_image = 2131296282;
	public static final int action_menu_divider = 2131296283;
	public static final int action_menu_presenter = 2131296284;
	public static final int action_mode_bar = 2131296285;
	public static final int action_mode_bar_stub = 2131296286;
	public static final int action_mode_close_button = 2131296287;
	public static final int action_text = 2131296295;
	public static final int actions = 2131296296;
	public static final int activity_chooser_view_content = 2131296298;
	public static final int add = 2131296303;
	public static final int alertTitle = 2131296324;
	public static final int async = 2131296338;
	public static final int blocking = 2131296364;
	public static final int bottom = 2131296365;
	public static final int buttonPanel = 2131296389;
	public static final int checkbox = 2131296420;
	public static final int chronometer = 2131296422;
	public static final int container_color_indicater = 2131296470;
	public static final int container_color_indicater_ = 2131296471;
	public static final int content = 2131296483;
	public static final int contentPanel = 2131296486;
	public static final int custom = 2131296506;
	public static final int customPanel = 2131296507;
	public static final int decor_content_parent = 2131296527;
	public static final int default_activity_button = 2131296531;
	public static final int edit_query = 2131296599;
	/**
	 * As a blank final it must be assigned exactly once in the static initializer, or the class
	 * fails to compile. It is not a constant expression, so it cannot serve as a switch case
	 * label.
	 */
	public static final int edit_text_color_code;
	public static final int end = 2131296613;
	public static final int expand_activities_button = 2131296622;
	public static final int expanded_menu = 2131296624;
	public static final int forever = 2131296640;
	public static final int group_divider = 2131296667;
	public static final int home = 2131296679;
	public static final int icon = 2131296682;
	public static final int icon_group = 2131296684;
	public static final int image = 2131296690;
	public static final int info = 2131296727;
	public static final int italic = 2131296737;
	public static final int left = 2131296767;
	public static final int line1 = 2131296772;
	public static final int line3 = 2131296773;
	public static final int listMode = 2131296774;
	public static final int list_item = 2131296775;
	public static final int message = 2131296806;
	public static final int multiply = 2131296821;
	public static final int none = 2131296835;
	public static final int normal = 2131296836;
	public static final int notification_background = 2131296838;
	public static final int notification_main_column = 2131296839;
	public static final int notification_main_column_container = 2131296840;
	public static final int parentPanel = 2131296866;
	public static final int progress_circular = 2131296955;
	public static final int progress_horizontal = 2131296956;
	public static final int radio = 2131296978;
	public static final int right = 2131296996;
	public static final int right_icon = 2131296997;
	public static final int right_side = 2131296998;
	public static final int screen = 2131297043;
	public static final int scrollIndicatorDown = 2131297045;
	public static final int scrollIndicatorUp = 2131297046;
	public static final int scrollView = 2131297047;
	public static final int search_badge = 2131297049;
	public static final int search_bar = 2131297050;
	public static final int search_button = 2131297051;
	public static final int search_close_btn = 2131297054;
	public static final int search_edit_frame = 2131297055;
	public static final int search_go_btn = 2131297056;
	public static final int search_mag_icon = 2131297057;
	public static final int search_plate = 2131297058;
	public static final int search_src_text = 2131297059;
	public static final int search_voice_btn = 2131297060;
	/**
	 * Its value 2131297074 comes from the static block and falls between search_voice_btn and
	 * select_dialog_listview, keeping the ascending order intact.
	 */
	public static final int seek_bar_alpha;
	public static final int select_dialog_listview = 2131297075;
	public static final int shortcut = 2131297090;
	public static final int spacer = 2131297125;
	public static final int split_action_bar = 2131297144;
	public static final int src_atop = 2131297147;
	public static final int src_in = 2131297148;
	public static final int src_over = 2131297149;
	public static final int start = 2131297152;
	public static final int submenuarrow = 2131297174;
	public static final int submit_area = 2131297175;
	public static final int tabMode = 2131297185;
	public static final int tag_transition_group = 2131297187;
	public static final int tag_unhandled_key_event_manager = 2131297188;
	public static final int tag_unhandled_key_listeners = 2131297189;
	public static final int text = 2131297193;
	public static final int text2 = 2131297194;
	public static final int textSpacerNoButtons = 2131297199;
	public static final int textSpacerNoTitle = 2131297200;
	public static final int text_color_code_params;
	public static final int time = 2131297207;
	public static final int title = 2131297208;
	public static final int titleDividerNoCustom = 2131297209;
	public static final int title_template = 2131297218;
	public static final int top = 2131297230;
	public static final int topPanel = 2131297231;
	public static final int uniform = 2131297270;
	public static final int up = 2131297273;
	/**
	 * view_color_indicater and view_color_picker get the consecutive values 2131297290 and
	 * 2131297291 from the static initializer.
	 */
	public static final int view_color_indicater;
	public static final int view_color_picker;
	/**
	 * The largest value in the table, 2131297307, is 16186340 below Integer.MAX_VALUE, so every
	 * entry fits in a signed int without wrapping negative.
	 */
	public static final int wrap_content = 2131297307;

	// Assigned at class initialization, so these are not compile-time constants
	static {
		// Each assignment runs once, when the JVM first initializes the class. A new blank final
		// added above needs its own line here, or the class will not compile.
		edit_text_color_code = 2131296600;
		seek_bar_alpha = 2131297074;
		text_color_code_params = 2131297202;
		view_color_indicater = 2131297290;
		view_color_picker = 2131297291;
	}
}
