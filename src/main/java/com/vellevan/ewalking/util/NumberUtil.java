/*
 * Shortens step counts of 10000 or more to ten-thousands with one truncated decimal and a "w"
 * suffix, so "123456" becomes "12.3w". Null and smaller values pass through unchanged.
 */
package com.vellevan.ewalking.util;

import java.text.DecimalFormat;

public class NumberUtil {
	public static final DecimalFormat df1 = new DecimalFormat("#.#");
	
	public static String dfStepNumberByWan(String result){
		
		if(result == null){
			return result;
		}
		
		if(Integer.valueOf(result) >= 10000) {
			
			result = result.substring(0 , result.length()-4) + "."+result.charAt(result.length()-4) + "w";
			
			return result;
			
		} else {
			return result;
		}
	}
}
