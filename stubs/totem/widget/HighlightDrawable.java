/*
 * Stand-in for the "totem" widget library's HighlightDrawable, written for this project (not the real library).
 */
package totem.widget;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * Draws a base drawable, tinted with a highlight colour filter while pressed (or focused).
 */
public class HighlightDrawable extends Drawable {

	private final ColorFilter highlight;
	private final Drawable base;
	private ColorFilter userFilter;
	private boolean highlighted;

	public HighlightDrawable(ColorFilter highlight, Drawable base) {
		this.highlight = highlight;
		// mutate, so that the filter does not reach other drawables loaded from the same resource
		this.base = base == null ? null : base.mutate();
		applyFilter();
	}

	@Override
	public void draw(Canvas canvas) {
		if (base == null) {
			return;
		}
		base.draw(canvas);
	}

	@Override
	protected void onBoundsChange(Rect bounds) {
		if (base != null) {
			base.setBounds(bounds);
		}
	}

	@Override
	public boolean isStateful() {
		return true;
	}

	@Override
	protected boolean onStateChange(int[] state) {
		boolean pressed = false;
		for (int s : state) {
			if (s == android.R.attr.state_pressed || s == android.R.attr.state_focused) {
				pressed = true;
			}
		}
		if (base != null && base.isStateful()) {
			base.setState(state);
		}
		if (pressed != highlighted) {
			highlighted = pressed;
			applyFilter();
			invalidateSelf();
			return true;
		}
		return false;
	}

	@Override
	public int getIntrinsicWidth() {
		return base == null ? -1 : base.getIntrinsicWidth();
	}

	@Override
	public int getIntrinsicHeight() {
		return base == null ? -1 : base.getIntrinsicHeight();
	}

	@Override
	public boolean getPadding(Rect padding) {
		return base != null ? base.getPadding(padding) : super.getPadding(padding);
	}

	@Override
	public void setAlpha(int alpha) {
		if (base != null) {
			base.setAlpha(alpha);
		}
	}

	@Override
	public void setColorFilter(ColorFilter cf) {
		userFilter = cf;
		applyFilter();
		invalidateSelf();
	}

	@Override
	public int getOpacity() {
		return base == null ? PixelFormat.TRANSPARENT : base.getOpacity();
	}

	private void applyFilter() {
		if (base != null) {
			base.setColorFilter(highlighted ? highlight : userFilter);
		}
	}
}
