package app.device;

import com.fenrevan.android.mename.R;

/**
 * The attribute array that the app's custom views read from their layout tags
 * (res/values/attrs_base.xml, declare-styleable "language"). The views read it by index:
 * 0 mv_bgColor, 1 mv_borderColor, 2 mv_borderWidth, 3 mv_cornerRadius, 4 mv_isBold,
 * 5 mv_isCentered, 6 mv_isColon, 7 mv_isOutlined, 8 mv_isRounded, 9 mv_mandatory,
 * 10 mv_oneLine, 11 mv_singleLine, 12 mv_textKey (the dictionary key of the text or hint),
 * 13 mv_txtColor.
 */
public abstract class StyleableIds {
    public static final int[] language = R.styleable.language;
}
