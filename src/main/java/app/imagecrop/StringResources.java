/*
 * Groups int constants under fixed names so code can refer to them without the literal values.
 * Each is static final with a constant initializer, so javac copies the value into every class
 * that uses it, and a change here takes effect only where those classes are compiled again.
 */
package app.imagecrop;

/**
 * Declared abstract, so it cannot be instantiated; callers use only its static fields.
 */
public abstract class StringResources {
   /**
    * The abc_ entries come first, then two unprefixed ones, then the crop_image_ group and one
    * pick_image_ entry; the values are not in ascending order, so nothing may rely on their order.
    */
   public static final int abc_action_bar_home_description = 2131886243;
   public static final int abc_action_bar_up_description = 2131886244;
   public static final int abc_action_menu_overflow_description = 2131886245;
   public static final int abc_action_mode_done = 2131886246;
   public static final int abc_activity_chooser_view_see_all = 2131886247;
   public static final int abc_activitychooserview_choose_application = 2131886248;
   public static final int abc_capital_off = 2131886249;
   public static final int abc_capital_on = 2131886250;
   public static final int abc_menu_alt_shortcut_label = 2131886251;
   public static final int abc_menu_ctrl_shortcut_label = 2131886252;
   public static final int abc_menu_delete_shortcut_label = 2131886253;
   public static final int abc_menu_enter_shortcut_label = 2131886254;
   public static final int abc_menu_function_shortcut_label = 2131886255;
   public static final int abc_menu_meta_shortcut_label = 2131886256;
   public static final int abc_menu_shift_shortcut_label = 2131886257;
   public static final int abc_menu_space_shortcut_label = 2131886258;
   public static final int abc_menu_sym_shortcut_label = 2131886259;
   public static final int abc_prepend_shortcut_label = 2131886260;
   public static final int abc_search_hint = 2131886261;
   public static final int abc_searchview_description_clear = 2131886262;
   public static final int abc_searchview_description_query = 2131886263;
   public static final int abc_searchview_description_search = 2131886264;
   public static final int abc_searchview_description_submit = 2131886265;
   public static final int abc_searchview_description_voice = 2131886266;
   public static final int abc_shareactionprovider_share_with = 2131886267;
   public static final int abc_shareactionprovider_share_with_application = 2131886268;
   public static final int abc_toolbar_collapse_description = 2131886269;
   public static final int search_menu_title = 2131887638;
   public static final int status_bar_notification_info_overflow = 2131887699;
   /**
    * Each crop_image_ value is one above the previous, from crop_image_activity_no_permissions
    * through crop_image_menu_rotate_right.
    */
   public static final int crop_image_activity_no_permissions = 2131886515;
   public static final int crop_image_activity_title = 2131886516;
   public static final int crop_image_menu_crop = 2131886517;
   public static final int crop_image_menu_flip = 2131886518;
   public static final int crop_image_menu_flip_horizontally = 2131886519;
   public static final int crop_image_menu_flip_vertically = 2131886520;
   public static final int crop_image_menu_rotate_left = 2131886521;
   public static final int crop_image_menu_rotate_right = 2131886522;
   public static final int pick_image_intent_chooser_title = 2131887550;
}
