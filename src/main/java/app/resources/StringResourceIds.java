/*
 * Holds fixed integer identifiers for string resources. push_cat_body and push_cat_head are
 * assigned in a static block, so unlike the others they are not compile-time constants and are
 * read at run time.
 */
package app.resources;

public abstract class StringResourceIds {
  public static final int hms_apk_not_installed_hints = 2131887257;

  public static final int hms_bindfaildlg_message = 2131887258;

  public static final int hms_bindfaildlg_title = 2131887259;

  public static final int hms_confirm = 2131887260;

  public static final int hms_is_spoof = 2131887261;

  public static final int hms_spoof_hints = 2131887265;

  public static final int push_cat_body;

  public static final int push_cat_head;

  static {
    push_cat_body = 2131887574;
    push_cat_head = 2131887575;
  }
}
