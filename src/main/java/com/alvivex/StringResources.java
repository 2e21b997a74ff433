/*
 * Holds named int identifiers for strings as public static final fields and does no work itself.
 * All but three are compile-time constants inlined into callers. callback_implement_msg_alvivex,
 * color_fmt and color_param_fmt are set in the static initializer, so reading them initializes
 * this class. Values rise strictly in name order from 2131755009 to 2131755677.
 */
package com.alvivex;

/**
 * Final and all-static, so it cannot be subclassed and its fields are read through the class name.
 */
public final class StringResources {
	public StringResources() {}
	
	/**
	 * The abc_ entries run without gaps from 2131755009 to 2131755047, one value per name, but the
	 * list as a whole is not contiguous.
	 */
	public static final int abc_action_bar_home_description = 2131755009;
	public static final int abc_action_bar_up_description = 2131755010;
	public static final int abc_action_menu_overflow_description = 2131755011;
	public static final int abc_action_mode_done = 2131755012;
	public static final int abc_activity_chooser_view_see_all = 2131755013;
	public static final int abc_activitychooserview_choose_application = 2131755014;
	public static final int abc_capital_off = 2131755015;
	public static final int abc_capital_on = 2131755016;
	public static final int abc_font_family_body_1_material = 2131755017;
	public static final int abc_font_family_body_2_material = 2131755018;
	public static final int abc_font_family_button_material = 2131755019;
	public static final int abc_font_family_caption_material = 2131755020;
	public static final int abc_font_family_display_1_material = 2131755021;
	public static final int abc_font_family_display_2_material = 2131755022;
	public static final int abc_font_family_display_3_material = 2131755023;
	public static final int abc_font_family_display_4_material = 2131755024;
	public static final int abc_font_family_headline_material = 2131755025;
	public static final int abc_font_family_menu_material = 2131755026;
	public static final int abc_font_family_subhead_material = 2131755027;
	public static final int abc_font_family_title_material = 2131755028;
	public static final int abc_menu_alt_shortcut_label = 2131755029;
	public static final int abc_menu_ctrl_shortcut_label = 2131755030;
	public static final int abc_menu_delete_shortcut_label = 2131755031;
	public static final int abc_menu_enter_shortcut_label = 2131755032;
	public static final int abc_menu_function_shortcut_label = 2131755033;
	public static final int abc_menu_meta_shortcut_label = 2131755034;
	public static final int abc_menu_shift_shortcut_label = 2131755035;
	public static final int abc_menu_space_shortcut_label = 2131755036;
	public static final int abc_menu_sym_shortcut_label = 2131755037;
	public static final int abc_prepend_shortcut_label = 2131755038;
	public static final int abc_search_hint = 2131755039;
	public static final int abc_searchview_description_clear = 2131755040;
	public static final int abc_searchview_description_query = 2131755041;
	public static final int abc_searchview_description_search = 2131755042;
	public static final int abc_searchview_description_submit = 2131755043;
	public static final int abc_searchview_description_voice = 2131755044;
	public static final int abc_shareactionprovider_share_with = 2131755045;
	public static final int abc_shareactionprovider_share_with_application = 2131755046;
	public static final int abc_toolbar_collapse_description = 2131755047;
	/**
	 * As a blank final it is not a constant expression, so it cannot label a switch case, and its
	 * value is read at run time.
	 */
	public static final int callback_implement_msg_alvivex;
	public static final int color_fmt;
	public static final int color_param_fmt;
	/**
	 * search_menu_title jumps to 2131755641 after color_param_fmt at 2131755165, so identifiers
	 * cannot be computed by offset.
	 */
	public static final int search_menu_title = 2131755641;
	public static final int status_bar_notification_info_overflow = 2131755677;

	// Assigned at class initialization, so these are not compile-time constants
	static {
		// Each field must be assigned exactly once here. Changing these values reaches existing
		// callers without recompiling them, unlike the inlined constants.
		callback_implement_msg_alvivex = 2131755139;
		color_fmt = 2131755164;
		color_param_fmt = 2131755165;
	}
}
