/*
 * Formats a distance given in metres: below 1000 it shows metres with at most one decimal,
 * otherwise kilometres with at most two. Neither uses grouping separators.
 */
package com.vellevan.ewalking.util;

import java.text.NumberFormat;

public class DistanceUtil {


	public static String getMileStr(double distance) {
		NumberFormat numberFormate;
		numberFormate = NumberFormat.getInstance();
		numberFormate.setGroupingUsed(false);
		numberFormate.setMaximumFractionDigits(2);
		return numberFormate.format(distance / 1000);
	}

	public static String getMeterStr(double distance) {
		NumberFormat numberFormate;
		numberFormate = NumberFormat.getInstance();
		numberFormate.setGroupingUsed(false);
		numberFormate.setMaximumFractionDigits(1);
		return numberFormate.format(distance);
	}

	public static String getDistanceStr(double distance) {
		// For example, 1234 gives "1.23", while 999.96 stays in the metre branch and rounds to
		// "1000".
		return distance < 1000 ? getMeterStr(distance) : getMileStr(distance);
	}
}
