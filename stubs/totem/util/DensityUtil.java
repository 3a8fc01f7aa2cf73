/*
 * Stand-in for the "totem" utility library's DensityUtil, written for this project (not the real library).
 */
package totem.util;

import android.content.Context;

public class DensityUtil {

	/**
	 * Converts density-independent pixels to pixels, rounded.
	 */
	public static int dip2px(Context context, float dpValue) {
		float density = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * density + 0.5f);
	}
}
