/*
 * Stand-in for the "totem" widget library's SwitchButton, written for this project (not the real library).
 */
package totem.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.CompoundButton;

/**
 * An on/off switch drawn in code: a rounded track (green when on, grey when off) with a round knob at the
 * matching end. A click toggles it; setChecked notifies the OnCheckedChangeListener as CompoundButton does.
 */
public class SwitchButton extends CompoundButton {

	private static final int COLOR_ON = Color.rgb(0x4c, 0xd9, 0x64);
	private static final int COLOR_OFF = Color.rgb(0xcc, 0xcc, 0xcc);
	private static final float DEFAULT_WIDTH_DP = 52;
	private static final float DEFAULT_HEIGHT_DP = 30;

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF track = new RectF();

	public SwitchButton(Context context) {
		this(context, null);
	}

	public SwitchButton(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public SwitchButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setClickable(true);
		setFocusable(true);
		setButtonDrawable(null);
		setBackgroundDrawable(null);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float density = getResources().getDisplayMetrics().density;
		int width = resolveSize((int) (DEFAULT_WIDTH_DP * density + 0.5f) + getPaddingLeft() + getPaddingRight(),
				widthMeasureSpec);
		int height = resolveSize((int) (DEFAULT_HEIGHT_DP * density + 0.5f) + getPaddingTop() + getPaddingBottom(),
				heightMeasureSpec);
		setMeasuredDimension(width, height);
	}

	@Override
	public void setChecked(boolean checked) {
		super.setChecked(checked);
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float left = getPaddingLeft();
		float top = getPaddingTop();
		float right = getWidth() - getPaddingRight();
		float bottom = getHeight() - getPaddingBottom();
		if (right <= left || bottom <= top) {
			return;
		}
		float height = bottom - top;
		float radius = height / 2f;
		track.set(left, top, right, bottom);

		paint.setStyle(Paint.Style.FILL);
		paint.setColor(isChecked() ? COLOR_ON : COLOR_OFF);
		if (!isEnabled()) {
			paint.setAlpha(0x80);
		}
		canvas.drawRoundRect(track, radius, radius, paint);

		float inset = height * 0.08f;
		float knobRadius = radius - inset;
		float cx = isChecked() ? right - radius : left + radius;
		paint.setColor(isPressed() ? Color.rgb(0xee, 0xee, 0xee) : Color.WHITE);
		canvas.drawCircle(cx, top + radius, knobRadius, paint);
	}
}
