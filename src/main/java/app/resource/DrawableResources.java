/*
 * Holds a fixed table of named int identifiers for drawable entries in a final class with no
 * methods, so callers only read its static fields. Most fields get their value from a constant
 * initializer. Twelve are blank finals that the static initializer assigns when the class is
 * initialized. If each blank final's value is put back in its declared place, the values strictly
 * increase down the list, so every name maps to a distinct number.
 */
package app.resource;

public final class DrawableResources {
	/**
	 * The abc_ group runs by ones from 2131230775 here to 2131230853 at abc_vector_test:
	 * 2131230853 minus 2131230775 is 78, plus one gives 79, which matches its 79 fields.
	 */
	public static final int abc_ab_share_pack_mtrl_alpha = 2131230775;
	public static final int abc_action_bar_item_background_material = 2131230776;
	public static final int abc_btn_borderless_material = 2131230777;
	public static final int abc_btn_check_material = 2131230778;
	public static final int abc_btn_check_material_anim = 2131230779;
	public static final int abc_btn_check_to_on_mtrl_000 = 2131230780;
	public static final int abc_btn_check_to_on_mtrl_015 = 2131230781;
	public static final int abc_btn_colored_material = 2131230782;
	public static final int abc_btn_default_mtrl_shape = 2131230783;
	public static final int abc_btn_radio_material = 2131230784;
	public static final int abc_btn_radio_material_anim = 2131230785;
	public static final int abc_btn_radio_to_on_mtrl_000 = 2131230786;
	public static final int abc_btn_radio_to_on_mtrl_015 = 2131230787;
	public static final int abc_btn_switch_to_on_mtrl_00001 = 2131230788;
	public static final int abc_btn_switch_to_on_mtrl_00012 = 2131230789;
	public static final int abc_cab_background_internal_bg = 2131230790;
	public static final int abc_cab_background_top_material = 2131230791;
	public static final int abc_cab_background_top_mtrl_alpha = 2131230792;
	public static final int abc_control_background_material = 2131230793;
	public static final int abc_dialog_material_background = 2131230794;
	public static final int abc_edit_text_material = 2131230795;
	public static final int abc_ic_ab_back_material = 2131230796;
	public static final int abc_ic_arrow_drop_right_black_24dp = 2131230797;
	public static final int abc_ic_clear_material = 2131230798;
	public static final int abc_ic_commit_search_api_mtrl_alpha = 2131230799;
	public static final int abc_ic_go_search_api_material = 2131230800;
	public static final int abc_ic_menu_copy_mtrl_am_alpha = 2131230801;
	public static final int abc_ic_menu_cut_mtrl_alpha = 2131230802;
	public static final int abc_ic_menu_overflow_material = 2131230803;
	public static final int abc_ic_menu_paste_mtrl_am_alpha = 2131230804;
	public static final int abc_ic_menu_selectall_mtrl_alpha = 2131230805;
	public static final int abc_ic_menu_share_mtrl_alpha = 2131230806;
	public static final int abc_ic_search_api_material = 2131230807;
	public static final int abc_ic_voice_search_api_material = 2131230808;
	public static final int abc_item_background_holo_dark = 2131230809;
	public static final int abc_item_background_holo_light = 2131230810;
	public static final int abc_list_divider_material = 2131230811;
	public static final int abc_list_divider_mtrl_alpha = 2131230812;
	public static final int abc_list_focused_holo = 2131230813;
	public static final int abc_list_longpressed_holo = 2131230814;
	public static final int abc_list_pressed_holo_dark = 2131230815;
	public static final int abc_list_pressed_holo_light = 2131230816;
	public static final int abc_list_selector_background_transition_holo_dark = 2131230817;
	public static final int abc_list_selector_background_transition_holo_light = 2131230818;
	public static final int abc_list_selector_disabled_holo_dark = 2131230819;
	public static final int abc_list_selector_disabled_holo_light = 2131230820;
	public static final int abc_list_selector_holo_dark = 2131230821;
	public static final int abc_list_selector_holo_light = 2131230822;
	public static final int abc_menu_hardkey_panel_mtrl_mult = 2131230823;
	public static final int abc_popup_background_mtrl_mult = 2131230824;
	public static final int abc_ratingbar_indicator_material = 2131230825;
	public static final int abc_ratingbar_material = 2131230826;
	public static final int abc_ratingbar_small_material = 2131230827;
	public static final int abc_scrubber_control_off_mtrl_alpha = 2131230828;
	public static final int abc_scrubber_control_to_pressed_mtrl_000 = 2131230829;
	public static final int abc_scrubber_control_to_pressed_mtrl_005 = 2131230830;
	public static final int abc_scrubber_primary_mtrl_alpha = 2131230831;
	public static final int abc_scrubber_track_mtrl_alpha = 2131230832;
	public static final int abc_seekbar_thumb_material = 2131230833;
	public static final int abc_seekbar_tick_mark_material = 2131230834;
	public static final int abc_seekbar_track_material = 2131230835;
	public static final int abc_spinner_mtrl_am_alpha = 2131230836;
	public static final int abc_spinner_textfield_background_material = 2131230837;
	public static final int abc_star_black_48dp = 2131230838;
	public static final int abc_star_half_black_48dp = 2131230839;
	public static final int abc_switch_thumb_material = 2131230840;
	public static final int abc_switch_track_mtrl_alpha = 2131230841;
	public static final int abc_tab_indicator_material = 2131230842;
	public static final int abc_tab_indicator_mtrl_alpha = 2131230843;
	public static final int abc_text_cursor_material = 2131230844;
	public static final int abc_text_select_handle_left_mtrl = 2131230845;
	public static final int abc_text_select_handle_middle_mtrl = 2131230846;
	public static final int abc_text_select_handle_right_mtrl = 2131230847;
	public static final int abc_textfield_activated_mtrl_alpha = 2131230848;
	public static final int abc_textfield_default_mtrl_alpha = 2131230849;
	public static final int abc_textfield_search_activated_mtrl_alpha = 2131230850;
	public static final int abc_textfield_search_default_mtrl_alpha = 2131230851;
	public static final int abc_textfield_search_material = 2131230852;
	public static final int abc_vector_test = 2131230853;
	/**
	 * Numbering jumps here from 2131230853 to 2131231016, a gap of 163. Values only need to stay
	 * distinct and in order, not contiguous, so a gap between groups is allowed.
	 */
	public static final int avd_hide_password = 2131231016;
	public static final int avd_show_password = 2131231017;
	/**
	 * These eight fields run by ones from 2131231145 to 2131231152. A further jump to 2131231289
	 * follows at design_fab_background.
	 */
	public static final int btn_checkbox_checked_mtrl = 2131231145;
	public static final int btn_checkbox_checked_to_unchecked_mtrl_animation = 2131231146;
	public static final int btn_checkbox_unchecked_mtrl = 2131231147;
	public static final int btn_checkbox_unchecked_to_checked_mtrl_animation = 2131231148;
	public static final int btn_radio_off_mtrl = 2131231149;
	public static final int btn_radio_off_to_on_mtrl_animation = 2131231150;
	public static final int btn_radio_on_mtrl = 2131231151;
	public static final int btn_radio_on_to_off_mtrl_animation = 2131231152;
	public static final int design_fab_background = 2131231289;
	public static final int design_ic_visibility = 2131231290;
	public static final int design_ic_visibility_off = 2131231291;
	/**
	 * Blank final assigned 2131231292 in the static block. That fills the single slot between
	 * design_ic_visibility_off at 2131231291 and design_snackbar_background at 2131231293. Because
	 * it is not a constant variable, callers read it at run time, and it cannot be used as a
	 * switch case label.
	 */
	public static final int design_password_eye;
	public static final int design_snackbar_background = 2131231293;
	/**
	 * Assigned 2131231484 in the static block, one below ic_clear_black_24 at 2131231485. The run
	 * then climbs by ones to 2131231494 at ic_mtrl_chip_close_circle.
	 */
	public static final int ic_arrow_back_black_24;
	public static final int ic_clear_black_24 = 2131231485;
	public static final int ic_clock_black_24dp = 2131231486;
	public static final int ic_keyboard_black_24dp = 2131231487;
	public static final int ic_m3_chip_check = 2131231488;
	public static final int ic_m3_chip_checked_circle = 2131231489;
	public static final int ic_m3_chip_close = 2131231490;
	public static final int ic_mtrl_checked_circle = 2131231491;
	public static final int ic_mtrl_chip_checked_black = 2131231492;
	public static final int ic_mtrl_chip_checked_circle = 2131231493;
	public static final int ic_mtrl_chip_close_circle = 2131231494;
	/**
	 * Assigned 2131231498 in the static block. The values 2131231495 to 2131231497 fall between
	 * its neighbours and belong to no field in this class.
	 */
	public static final int ic_search_black_24;
	/**
	 * This run of eleven fields covers 2131231613 to 2131231623. The next value, at
	 * material_cursor_drawable, skips ahead to 2131231629.
	 */
	public static final int m3_avd_hide_password = 2131231613;
	public static final int m3_avd_show_password = 2131231614;
	public static final int m3_bottom_sheet_drag_handle = 2131231615;
	public static final int m3_password_eye = 2131231616;
	public static final int m3_popupmenu_background_overlay = 2131231617;
	public static final int m3_radiobutton_ripple = 2131231618;
	public static final int m3_selection_control_ripple = 2131231619;
	public static final int m3_tabs_background = 2131231620;
	public static final int m3_tabs_line_indicator = 2131231621;
	public static final int m3_tabs_rounded_line_indicator = 2131231622;
	public static final int m3_tabs_transparent_background = 2131231623;
	public static final int material_cursor_drawable = 2131231629;
	/**
	 * Assigned 2131231630 in the static block. Literal and blank-final fields alternate here:
	 * 2131231629, 2131231630, 2131231631, 2131231632, then 2131231633, with no gaps.
	 */
	public static final int material_ic_calendar_black_24dp;
	public static final int material_ic_clear_black_24dp = 2131231631;
	public static final int material_ic_edit_black_24dp;
	public static final int material_ic_keyboard_arrow_left_black_24dp = 2131231633;
	public static final int material_ic_keyboard_arrow_next_black_24dp = 2131231634;
	public static final int material_ic_keyboard_arrow_previous_black_24dp = 2131231635;
	public static final int material_ic_keyboard_arrow_right_black_24dp = 2131231636;
	public static final int material_ic_menu_arrow_down_black_24dp = 2131231637;
	public static final int material_ic_menu_arrow_up_black_24dp = 2131231638;
	public static final int mtrl_bottomsheet_drag_handle = 2131231671;
	/**
	 * These three blank finals take 2131231672, 2131231673 and 2131231674 from the static block.
	 * They sit between mtrl_bottomsheet_drag_handle at 2131231671 and the literal 2131231675 that
	 * follows.
	 */
	public static final int mtrl_checkbox_button;
	public static final int mtrl_checkbox_button_checked_unchecked;
	public static final int mtrl_checkbox_button_icon;
	public static final int mtrl_checkbox_button_icon_checked_indeterminate = 2131231675;
	public static final int mtrl_checkbox_button_icon_checked_unchecked = 2131231676;
	public static final int mtrl_checkbox_button_icon_indeterminate_checked = 2131231677;
	public static final int mtrl_checkbox_button_icon_indeterminate_unchecked = 2131231678;
	public static final int mtrl_checkbox_button_icon_unchecked_checked = 2131231679;
	public static final int mtrl_checkbox_button_icon_unchecked_indeterminate = 2131231680;
	public static final int mtrl_checkbox_button_unchecked_checked = 2131231681;
	public static final int mtrl_dialog_background = 2131231682;
	/**
	 * Together with the next line this takes 2131231683 and 2131231684 from the static block. That
	 * continues directly from mtrl_dialog_background at 2131231682 and leads to 2131231685 at
	 * mtrl_ic_arrow_drop_up.
	 */
	public static final int mtrl_dropdown_arrow;
	public static final int mtrl_ic_arrow_drop_down;
	public static final int mtrl_ic_arrow_drop_up = 2131231685;
	/**
	 * Assigned 2131231686 in the static block. From the next line the literals run by ones:
	 * 2131231687 at mtrl_ic_check_mark plus 20 steps gives 2131231707 at
	 * mtrl_tabs_default_indicator.
	 */
	public static final int mtrl_ic_cancel;
	public static final int mtrl_ic_check_mark = 2131231687;
	public static final int mtrl_ic_checkbox_checked = 2131231688;
	public static final int mtrl_ic_checkbox_unchecked = 2131231689;
	public static final int mtrl_ic_error = 2131231690;
	public static final int mtrl_ic_indeterminate = 2131231691;
	public static final int mtrl_navigation_bar_item_background = 2131231692;
	public static final int mtrl_popupmenu_background = 2131231693;
	public static final int mtrl_popupmenu_background_overlay = 2131231694;
	public static final int mtrl_switch_thumb = 2131231695;
	public static final int mtrl_switch_thumb_checked = 2131231696;
	public static final int mtrl_switch_thumb_checked_pressed = 2131231697;
	public static final int mtrl_switch_thumb_checked_unchecked = 2131231698;
	public static final int mtrl_switch_thumb_pressed = 2131231699;
	public static final int mtrl_switch_thumb_pressed_checked = 2131231700;
	public static final int mtrl_switch_thumb_pressed_unchecked = 2131231701;
	public static final int mtrl_switch_thumb_unchecked = 2131231702;
	public static final int mtrl_switch_thumb_unchecked_checked = 2131231703;
	public static final int mtrl_switch_thumb_unchecked_pressed = 2131231704;
	public static final int mtrl_switch_track = 2131231705;
	public static final int mtrl_switch_track_decoration = 2131231706;
	public static final int mtrl_tabs_default_indicator = 2131231707;
	/**
	 * Assigned 2131231711 in the static block, leaving 2131231708 to 2131231710 unused by this
	 * class after 2131231707.
	 */
	public static final int navigation_empty_icon;
	/**
	 * The notification fields run by ones from 2131231753 to 2131231760. They resume at
	 * 2131231763, so 2131231761 and 2131231762 belong to no field here.
	 */
	public static final int notification_action_background = 2131231753;
	public static final int notification_bg = 2131231754;
	public static final int notification_bg_low = 2131231755;
	public static final int notification_bg_low_normal = 2131231756;
	public static final int notification_bg_low_pressed = 2131231757;
	public static final int notification_bg_normal = 2131231758;
	public static final int notification_bg_normal_pressed = 2131231759;
	public static final int notification_icon_background = 2131231760;
	public static final int notification_template_icon_bg = 2131231763;
	public static final int notification_template_icon_low_bg = 2131231764;
	public static final int notification_tile_bg = 2131231765;
	public static final int notify_panel_notification_icon_bg = 2131231766;
	/**
	 * Numbering jumps from 2131231766 to 2131231991 here, then to 2131231996 and 2131231997 for
	 * the last two fields.
	 */
	public static final int test_level_drawable = 2131231991;
	public static final int tooltip_frame_dark = 2131231996;
	public static final int tooltip_frame_light = 2131231997;

	static {
		// Assigns each of the twelve blank finals exactly once, in the same order they are
		// declared. Java rejects the class if any blank final is left unassigned or assigned
		// twice. This block runs when the class is initialized, so a read of any of these fields
		// from another class happens only after it has run.
		design_password_eye = 2131231292;
		ic_arrow_back_black_24 = 2131231484;
		ic_search_black_24 = 2131231498;
		material_ic_calendar_black_24dp = 2131231630;
		material_ic_edit_black_24dp = 2131231632;
		mtrl_checkbox_button = 2131231672;
		mtrl_checkbox_button_checked_unchecked = 2131231673;
		mtrl_checkbox_button_icon = 2131231674;
		mtrl_dropdown_arrow = 2131231683;
		mtrl_ic_arrow_drop_down = 2131231684;
		mtrl_ic_cancel = 2131231686;
		navigation_empty_icon = 2131231711;
	}
}
