/*
 * Checks whether text looks like an email address, rejecting null or empty input before the
 * Android email pattern is tried.
 */
package com.lanneto.joomo.utils;

import android.text.TextUtils;
import android.util.Patterns;

public class FormatValidator {

	
	public static boolean validateEmail(final String email)
	{
		return (!TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS
				.matcher(email).matches());
	}
}
