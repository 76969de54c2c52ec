/*
 * Gathers integer identifiers under readable names, so other code can refer to each entry by its
 * name instead of by a raw number.
 */
package zendesk.belvedere.strings;

/**
 * Every member is static, so callers read the values through the class name, for example
 * StringIds.abc_search_hint, without creating an instance.
 */
final public class StringIds {

    /**
     * Each field is a static final int set from a literal, which makes it a compile-time constant.
     * Java copies the value into any class that uses it, so a changed number here only reaches
     * code that is recompiled.
     */
    static final public int abc_action_bar_home_description                 = 2131820544;
    static final public int abc_action_bar_up_description                   = 2131820545;
    static final public int abc_action_menu_overflow_description            = 2131820546;
    static final public int abc_action_mode_done                            = 2131820547;
    static final public int abc_activity_chooser_view_see_all               = 2131820548;
    static final public int abc_activitychooserview_choose_application      = 2131820549;
    static final public int abc_capital_off                                 = 2131820550;
    static final public int abc_capital_on                                  = 2131820551;
    static final public int abc_font_family_body_1_material                 = 2131820552;
    static final public int abc_font_family_body_2_material                 = 2131820553;
    static final public int abc_font_family_button_material                 = 2131820554;
    static final public int abc_font_family_caption_material                = 2131820555;
    static final public int abc_font_family_display_1_material              = 2131820556;
    static final public int abc_font_family_display_2_material              = 2131820557;
    static final public int abc_font_family_display_3_material              = 2131820558;
    static final public int abc_font_family_display_4_material              = 2131820559;
    static final public int abc_font_family_headline_material               = 2131820560;
    static final public int abc_font_family_menu_material                   = 2131820561;
    static final public int abc_font_family_subhead_material                = 2131820562;
    static final public int abc_font_family_title_material                  = 2131820563;
    /**
     * The numbers jump here from 2131820563 to 2131820574, so the sequence has gaps. Don't derive
     * one constant from another by adding an offset: abc_font_family_title_material + 1 gives
     * 2131820564, which matches no constant in this class.
     */
    static final public int abc_search_hint                                 = 2131820574;
    static final public int abc_searchview_description_clear                = 2131820575;
    static final public int abc_searchview_description_query                = 2131820576;
    static final public int abc_searchview_description_search               = 2131820577;
    static final public int abc_searchview_description_submit               = 2131820578;
    static final public int abc_searchview_description_voice                = 2131820579;
    static final public int abc_shareactionprovider_share_with              = 2131820580;
    static final public int abc_shareactionprovider_share_with_application  = 2131820581;
    static final public int abc_toolbar_collapse_description                = 2131820582;
    static final public int appbar_scrolling_view_behavior                  = 2131820632;

    // Belvedere
    static final public int belvedere_sdk_fpa_suffix_v2 = 2131820665;
    /**
     * This group is not in numeric order: belvedere_dialog_camera is 2131820651, yet it comes
     * after a constant set to 2131820665. Checked across the whole class, no two constants share a
     * value, so each can serve as a distinct key. They can also be switch case labels, where Java
     * rejects duplicate values at compile time.
     */
    static final public int belvedere_dialog_camera = 2131820651;
    static final public int belvedere_dialog_gallery = 2131820652;
    static final public int belvedere_permissions_denied = 2131820661;
    static final public int belvedere_fam_desc_open_google_photos = 2131820657;
    static final public int belvedere_fam_desc_open_gallery = 2131820656;
    static final public int belvedere_fam_desc_collapse_fam = 2131820654;
    static final public int belvedere_fam_desc_expand_fam = 2131820655;
    static final public int belvedere_image_stream_title = 2131820659;
    static final public int belvedere_image_stream_file_too_large = 2131820658;
    static final public int belvedere_image_stream_unknown_app = 2131820660;
    static final public int belvedere_stream_item_camera_tile_desc = 2131820666;
    static final public int belvedere_toolbar_desc_collapse = 2131820671;
    static final public int belvedere_stream_item_select_image_desc = 2131820668;
    static final public int belvedere_stream_item_unselect_image_desc = 2131820670;
    static final public int belvedere_stream_item_select_file_desc = 2131820667;
    static final public int belvedere_stream_item_unselect_file_desc = 2131820669;

    /**
     * The remaining entries rise in value but are widely spaced, from 2131820675 up to 2131821560.
     */
    static final public int bottom_sheet_behavior                           = 2131820675;
    static final public int character_counter_pattern                       = 2131820781;
    /**
     * These five names take the consecutive values 2131821238 through 2131821242, the only run of
     * adjacent numbers in this last group.
     */
    static final public int password_toggle_content_description             = 2131821238;
    static final public int path_password_eye                               = 2131821239;
    static final public int path_password_eye_mask_strike_through           = 2131821240;
    static final public int path_password_eye_mask_visible                  = 2131821241;
    static final public int path_password_strike_through                    = 2131821242;
    static final public int search_menu_title                               = 2131821515;
    /**
     * The largest value in the class. A new constant placed anywhere must keep every value
     * distinct for the switch-label use above to stay valid.
     */
    static final public int status_bar_notification_info_overflow           = 2131821560;
}
