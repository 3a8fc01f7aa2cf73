/*
 * Stand-in for the "totem" utility library's ViewUtil, written for this project (not the real library).
 */
package totem.util;

import android.view.View;
import android.view.ViewGroup;

public class ViewUtil {

	/**
	 * Sets the pressed state on the view and on all its descendants.
	 */
	public static void setViewPressed(View view, boolean pressed) {
		if (view == null) {
			return;
		}
		view.setPressed(pressed);
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				setViewPressed(group.getChildAt(i), pressed);
			}
		}
	}

	/**
	 * Sets the selected state on the view and on all its descendants.
	 */
	public static void setViewSelected(View view, boolean selected) {
		if (view == null) {
			return;
		}
		view.setSelected(selected);
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				setViewSelected(group.getChildAt(i), selected);
			}
		}
	}
}
