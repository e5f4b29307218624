/*
 * Holds fixed integer layout resource identifiers, mostly for notification templates plus a
 * sliding menu layout, as compile-time constants. The class is abstract and has only static
 * fields, so code reads the values directly without creating an instance. The values must match
 * the identifiers of the packaged resources they name.
 */
package resourceids;

public abstract class LayoutIds {
    public static final int notification_action = 2131493196;
    public static final int notification_action_tombstone = 2131493197;
    public static final int notification_media_action = 2131493199;
    public static final int notification_media_cancel_action = 2131493200;
    public static final int notification_template_big_media = 2131493202;
    public static final int notification_template_big_media_custom = 2131493203;
    public static final int notification_template_big_media_narrow = 2131493204;
    public static final int notification_template_big_media_narrow_custom = 2131493205;
    public static final int notification_template_custom_big = 2131493206;
    public static final int notification_template_icon_group = 2131493207;
    public static final int notification_template_lines_media = 2131493208;
    public static final int notification_template_media = 2131493209;
    public static final int notification_template_media_custom = 2131493210;
    public static final int notification_template_part_chronometer = 2131493211;
    public static final int notification_template_part_time = 2131493212;
    public static final int slidingmenumain = 2131493257;
}
