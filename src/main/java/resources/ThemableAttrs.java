package resources;

import com.fenrevan.android.mename.R;

/**
 * The attribute array of a themable view (res/values/attrs_base.xml, declare-styleable
 * "ThemableView"): v_styleId names the style array of the view.
 */
public abstract class ThemableAttrs {
    public static final int[] ThemableView = R.styleable.ThemableView;
    public static final int ThemableView_v_styleId = R.styleable.ThemableView_v_styleId;
}
