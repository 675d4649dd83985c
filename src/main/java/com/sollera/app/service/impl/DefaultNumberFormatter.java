package com.sollera.app.service.impl;

import android.app.Application;

import com.sollera.app.R;
import com.sollera.app.service.NumberFormatter;

import javax.inject.Inject;

public class DefaultNumberFormatter implements NumberFormatter {

	private final Application mContext;
	private final String mTotalPostFix;

	@Inject
	public DefaultNumberFormatter(Application context) {
		mContext = context;
		mTotalPostFix = mContext.getString(R.string.total);
	}

	/**
	 * Scales number down by thousands and formats it to at most four characters,
	 * to be used with k-m-b number postfixes. Example: 1234 -> 1.23, 1234567 -> 1.23
	 * 
	 * @param value - number to format
	 * @return - formatted string
	 */
	private String formatNumber(int value) {
		// The sign is dropped here and prepended at the end, so the four-character limit applies
		// to the magnitude only: -1234 -> -1.23.
		float tempValue = Math.abs(value);

		// From 999.5 on a value would round to 1000, so it moves up one scale instead: 999700 ->
		// 1.00 (m).
		while (tempValue >= 999.5f) {
			tempValue = tempValue / 1000;
		}

		String str;
		int roundedValue = Math.round(tempValue);
		// Whole values under 1000 print bare (42). Whole scaled values keep one decimal (2000 ->
		// 2.0).
		if (roundedValue == tempValue) {
			if(Math.abs(value) < 1000)
				str = String.format("%.0f", tempValue);
			else
				str = String.format("%.1f", tempValue);
		} else {
			str = String.format("%.2f", tempValue);
			// Steps down to fewer decimals while the text is longer than four characters: 123456
			// -> 123.46, then 123.5, then 123.
			if (str.length() > 4) {
				str = String.format("%.1f", tempValue);
				if (str.length() > 4) {
					str = String.format("%.0f", tempValue);
				}
			}
		}
		// if str is still longer than 4 characters - cut it
		if (str.length() > 4) {
			int commaPos = str.indexOf(".");
			if (commaPos > 0) {
				str = str.substring(0, commaPos);
			}
		}
		
		if(value < 0 ){
			str = String.format("-%s", str);
		}
		
		return str;
	}
	
	/**
	 * Scales number down by thousands while it is 10000 or more and formats it to at most
	 * five characters, to be used with k-m number postfixes. Example: 14000 -> 14, 14423 -> 14.42
	 * 
	 * @param value - number to format
	 * @return - formatted string
	 */
	private String formatGraphNumber(double value) {
		double tempValue = Math.abs(value);

		// The threshold is 10000, not 1000, so 9999 stays as is while 14000 becomes 14.
		while (tempValue >= 10000) {
			tempValue = tempValue / 1000;
		}

		String str;
		if( tempValue == (int)tempValue) {
			str = String.format("%d", (int)tempValue);
		} else {
			str = String.format("%s", tempValue);
		}
		// if str is still longer than 5 characters - cut it
		if (str.length() > 5) {
			// Truncates rather than rounds. A trailing dot left by the cut is dropped as well.
			str = str.substring(0, 5);
			if(str.endsWith(".")) {
				str = str.substring(0, 4);
			}
		}

		//cut zeros on the end if it's like x.10
		if (str.contains(".")) {
			// Runs only when there is a dot, so the zeros in 10 are kept: 14.4023 -> 14.40 ->
			// 14.4.
			while (str.endsWith("0")) {
				str = str.substring(0, str.length() - 1);
			}
		}
		
		if(value < 0 ){
			str = String.format("-%s", str);
		}
		
		return str;
	}
	
	@Override
	public String formatDeltaNumber(int numberToFormat){
		// The suffix is added only from ±1000 on, which is where formatNumber starts scaling.
		return numberToFormat < 1000 && numberToFormat > -1000
				? String.format("%s", formatNumber(numberToFormat)) 
				: String.format("%s%s", formatNumber(numberToFormat), numberSuffix(numberToFormat));
	}
	
	@Override
	public String formatGraphScaleNumber(double numberToFormat){
		return numberToFormat < 10000 && numberToFormat > -10000
		? String.format("%s", formatGraphNumber(numberToFormat)) 
		: String.format("%s%s", formatGraphNumber(numberToFormat), graphNumberSuffix(numberToFormat));
	}
	
	@Override
	public String formatTotalNumber(int numberToFormat){
		// Always adds the suffix and the localized total word: 1500 -> 1.50k total.
		return String.format("%s%s %s", formatNumber(numberToFormat), numberSuffix(numberToFormat), mTotalPostFix);
	}
	
	/**
	 * Returns k-m-b postfix for a given number
	 * 
	 * @param number to check for postfix
	 * @return postfix
	 */
	private String numberSuffix(int number) {
		// Thresholds match the scaling loop: each factor of 1000 moves the suffix up one step, from
		// the value that would round up to 1000.
		int magnitude = Math.abs(number);
		String suffix;
		if (magnitude < 1000)
			suffix = "";
		else if (magnitude < 999500)
			suffix = "k";
		else if (magnitude < 999500000)
			suffix = "m";
		else
			suffix = "b";

		return suffix;
	}

	private String graphNumberSuffix(double number) {
		double magnitude = Math.abs(number);
		String suffix;
		if (magnitude < 10000)
			suffix = "";
		else if (magnitude < 10000000)
			suffix = "k";
		else
			suffix = "m";

		return suffix;
	}	
}
