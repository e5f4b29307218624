package at.grabner.circleprogress;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import java.text.DecimalFormat;

/**
 * Stand-in for the circle-progress library's view: a ring with a bar whose sweep is the value out
 * of 100, the value written in the middle (with a "%" unit while the unit is visible).
 */
public class CircleProgressView extends View {

    /**
     * The maximum is fixed at 100 in this stub, whereas the circle-progress library lets it be
     * changed with setMaxValue.
     */
    public static final float MAX_VALUE = 100f;

    public float value;

    public boolean unitVisible = true;

    public float textScale = 1f;

    public int spinBarColor = Color.BLUE;

    public int[] barColors = {Color.BLUE};

    public final DecimalFormat decimalFormat = new DecimalFormat("0");

    private final Paint rimPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();

    public CircleProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        rimPaint.setStyle(Paint.Style.STROKE);
        rimPaint.setColor(0x22000000);
        barPaint.setStyle(Paint.Style.STROKE);
        barPaint.setStrokeCap(Paint.Cap.ROUND);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setColor(Color.BLACK);
    }

    /** Sets the value (kept within 0..100) and redraws. */
    public void setValue(float value) {
        this.value = Math.max(0f, Math.min(MAX_VALUE, value));
        invalidate();
    }

    public void setUnitVisible(boolean unitVisible) {
        this.unitVisible = unitVisible;
        invalidate();
    }

    /** Scales the value's text; 0 hides it. */
    public void setTextScale(float textScale) {
        this.textScale = textScale;
        invalidate();
    }

    public void setSpinBarColor(int color) {
        spinBarColor = color;
        invalidate();
    }

    public void setBarColor(int... colors) {
        barColors = colors;
        invalidate();
    }

    /** The format of the value's text. */
    public DecimalFormat getDecimalFormat() {
        return decimalFormat;
    }

    /** The value's text as drawn: the formatted value, with "%" while the unit is visible. */
    public String getText() {
        return decimalFormat.format(value) + (unitVisible ? "%" : "");
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float size = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(),
                getHeight() - getPaddingTop() - getPaddingBottom());
        if (size <= 0) {
            return;
        }
        float stroke = size / 10f;
        float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - size) / 2f;
        float top = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom() - size) / 2f;
        bounds.set(left + stroke / 2, top + stroke / 2, left + size - stroke / 2, top + size - stroke / 2);
        rimPaint.setStrokeWidth(stroke);
        barPaint.setStrokeWidth(stroke);
        // Only the first bar colour is drawn here; the library blends several bar colours into a
        // gradient along the bar.
        barPaint.setColor(barColors.length > 0 ? barColors[0] : spinBarColor);
        canvas.drawArc(bounds, 0, 360, false, rimPaint);
        canvas.drawArc(bounds, -90, 360f * value / MAX_VALUE, false, barPaint);
        if (textScale > 0) {
            textPaint.setTextSize(size / 4f * textScale);
            canvas.drawText(getText(), bounds.centerX(),
                    bounds.centerY() - (textPaint.descent() + textPaint.ascent()) / 2, textPaint);
        }
    }
}
