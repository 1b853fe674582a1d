/*
 * Loads a string resource and replaces the BRANDING_TITLE, BRANDING_PLATFORM and BRANDING_BRAND
 * placeholders with the branded resource strings; needs ApplicationEx to be created first.
 */
package com.zentaro.gpstracker.common;

import android.content.Context;

public class Branding {

	public static String getString(int resourceID) {

		Context context = ApplicationEx.getApplication();
		String val = context.getString(resourceID);

		val = val.replace("BRANDING_TITLE", context.getString(R.string.Branded_Title));
		val = val.replace("BRANDING_PLATFORM", context.getString(R.string.Branded_Platform));
		val = val.replace("BRANDING_BRAND", context.getString(R.string.Branded_Brand));
		return val;
	}
}
